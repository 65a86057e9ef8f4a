/*
 * Holds an unread query response: code, message, integer data and success flag.
 */
package com.ixmeto.commlib.net.bean

data class QueryUnreadEntity(
    val code: Int,
    val message: String,
    val data: Int,
    val success: Boolean
)
