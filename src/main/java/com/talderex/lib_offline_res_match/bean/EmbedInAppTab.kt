/*
 * Mutable holder for a tab's index, title and two icon strings, all defaulting to zero or empty.
 */
package com.talderex.lib_offline_res_match.bean

//用于内嵌在App中的Tab
class EmbedInAppTab {
    var index: Int = 0
    var title: String = ""
    var normalIcon: String = ""
    var selectIcon: String = ""
}
