/*
 * Mutable manifest model with non-null defaults for every field except preLoadResources,
 * embedInAppTab and updateStrategy, which may hold null.
 */
package com.talderex.lib_offline_res_match.bean

class Manifest {
    var projectName: String = ""
    var version: String = ""
    var entryURL: String = ""
    var subRouter: List<String> = emptyList()
    /**
     * Starts as an empty list but is typed nullable, so readers must handle null as well as empty.
     */
    var preLoadResources: List<String>? = emptyList()
    var expireDate: String = ""
    var effectiveDate: String = ""
    var indexPath: String = "dist"
    var indexFileName: String = "index.html"
    var embedInAppTab: EmbedInAppTab? = null
    var updateStrategy: UpdateStrategy? = null
}
