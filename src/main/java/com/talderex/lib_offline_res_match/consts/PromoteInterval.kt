/*
 * Options for how often a prompt is shown, each with an Int code from 0 to 2.
 */
package com.talderex.lib_offline_res_match.consts

enum class PromoteInterval(val value: Int) {
    /**
     * 每次APP重启都提示
     */
    EVERY_APP_RESTART(0),

    /**
     * 每天提示一次
     */
    EVERY_DAY_ONE_TIME(1),

    /**
     * 针对此版本只提示一次
     */
    ONLY_ONE_TIME_FOR_THIS_VERSION(2)
}
