/*
 * A page class plus its required permissions, empty by default.
 */
package com.braranor.web_container.router

data class PagePkg(
    val clz: Class<*>,
    val permissionList: List<String> = emptyList()
)
