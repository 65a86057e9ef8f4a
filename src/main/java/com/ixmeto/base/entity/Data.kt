/*
 * Holds upgrade info; every field but minSupportVersion has a default, so only it must be given.
 */
package com.ixmeto.base.entity

data class Data(
    val appDistributionLink: String? = "",
    val changeLog: String? = "",
    val downloadPath: String? = "",
    val forceUpdate: Boolean? = false,
    val minSupportVersion: String?, //最低支持版本
    val shortVersion: String? = "0",
    val version: String? = "0.0.0"
)
