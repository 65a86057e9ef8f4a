/*
 * Immutable prompt data; as a data class, its equality and hashing compare all five fields.
 */
package com.talderex.lib_offline_res_match.bean

data class PromptBean(
    val resMd5: String,
    val enterUrl: String,
    val interval: Int,
    val message: String,
    val projectName: String,
)
