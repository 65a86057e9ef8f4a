/*
 * Holds one log entry's time, tag and content for display.
 */
package com.talderex.lib_offline_res_match.service

data class LogBean(
    val time: String,
    val tag: String,
    val content: String
)
