/*
 * Holds three strings; only textContent can be changed after construction.
 */
package com.braranor.web_container.bean

data class JsCallJavaInputFormat(
    val needNativeInput: String,
    var textContent: String,
    val dataTypeAuthor: String
)
