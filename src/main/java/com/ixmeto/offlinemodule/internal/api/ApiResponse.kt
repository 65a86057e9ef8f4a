/*
 * Wraps each server reply as a status code, a message and a typed payload.
 */
package com.ixmeto.offlinemodule.internal.api

internal data class ApiResponse<out T>(
    val code: Int,
    val message: String,
    val data: T
)
