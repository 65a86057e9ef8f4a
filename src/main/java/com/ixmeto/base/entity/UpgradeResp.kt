/*
 * Wraps a Data payload with a response code and message; all three are required.
 */
package com.ixmeto.base.entity

data class UpgradeResp(
    val code: Int,
    val data: Data,
    val message: String
)
