package com.ixmeto.commlib.consts

/**
 * 应用内sp的key
 */
object SpConst {
    /**
     * 是否第一次启动应用
     */
    const val KEY_FIRST_LAUNCH = "ume_app_first_launch_key"

    /**
     * 是否同意隐私政策
     */
    const val KEY_AGREE_PRIVACY = "ume_app_agree_privacy_key"

    /**
     * 启动Flutter页面的时间间隔
     */
    const val OPEN_FLUTTER_ACTIVITY_INTERVAL = 1000

    /**
     * 双击退出的时间间隔
     */
    const val DOUBLE_BACK_EXIT_TIME = 1000
}
