/*
 * Prompt display styles, each mapped to an Int code from 0 to 2.
 */
package com.talderex.lib_offline_res_match.consts

enum class PromptStyle(val value:Int) {
    /**
     * 静默模式
     */
    SILENCE(0),

    /**
     * 弹出提示窗
     */
    POP(1),

    /**
     * 强制更新
     */
    FORCE(2),
}
