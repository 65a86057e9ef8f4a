package com.braranor.web_container.router

/** 路由常量封装
 */
object RouterConst {
    /** 参数中key为query的部分，
     * 其中的 jumpTag 指代的是 本地 路由的页面标识；
     * jumpParams 则为 传给跳转页面的参数；
     * @see com.braranor.web_container.router.NativePageRegister
     */

    // 原生页面地址前缀
    const val NATIVE_PAGE_URL = "sample://nativePage";

    // 参数Key
    const val TAG_QUERY = "query";

    // 定位界面标识
    const val NATIVE_JUMP_TAG = "jumpTag";

    // 传递参数
    const val NATIVE_JUMP_PARAM = "jumpParams";
}
