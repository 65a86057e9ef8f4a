/*
 * Immutable refresh data made of a statue flag, a URL and a progress string, compared by value.
 */
package com.talderex.lib_offline_res_match.bean

data class RefreshBean(
    val statue: Boolean,
    val url: String,
    val progress: String,
)
