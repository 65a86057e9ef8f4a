package com.braranor.web_container.core

/**
 * 页面样式，value与Flutter和H5传来的style一致
 */
enum class WebPageStyle(val value: Int) {
    /** 普通的导航条标题头 */
    NAVIGATION(0),

    /** mini样式标题头 */
    MINI_PROGRAM(1),

    /** 完全没有任何标题头，只有webView */
    FULL_SCREEN(2),

    /** 无标题头，webView顶部留出状态栏高度 */
    STATUE_BAR_PADDING(3),
}
