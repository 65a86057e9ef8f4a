/*
 * Mutable result of getModuleRes: url, resolved resource, mime type, encoding.
 */
package com.ixmeto.offlinemodule

data class ResourceResult(
    var url: String,
    var resource: String? = null,
    var mimeType: String? = null,
    var encoding: String? = null
)
