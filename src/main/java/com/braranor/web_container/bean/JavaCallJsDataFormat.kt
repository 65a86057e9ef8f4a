/*
 * Holds a name with an optional map of string-keyed arguments.
 */
package com.braranor.web_container.bean

data class JavaCallJsDataFormat(
    val name: String,
    val args: Map<String, Any>?
)
