/*
 * Holds the parsed form of a Dart action reply.
 */
package com.ixmeto.offline.web_container.plugins

data class ResultModel(val status: String, val result: Map<String, String>)
