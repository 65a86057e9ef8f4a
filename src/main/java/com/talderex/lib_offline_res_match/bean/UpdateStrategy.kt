/*
 * Mutable prompt settings made of a style code, an interval and a message, defaulting to zero or
 * empty.
 */
package com.talderex.lib_offline_res_match.bean

class UpdateStrategy {
    var promptStyle: Int = 0
    var promptInterval: Int = 0
    var promptMessage: String = ""
}
