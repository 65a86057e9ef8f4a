package com.ixmeto.library.entity

/**
 * The envelope every native answer to the page has: data, "success" or "fail", a code and a message.
 */
data class BaseResult<T>(val data: T, val status: String, val code: Int, val msg: String)
