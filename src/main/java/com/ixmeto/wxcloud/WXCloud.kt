/*
 * Loads wx_gateway and runs its native setup on first use, then caches one WXCloudCore per
 * appKeyId; later calls with the same id reuse it and ignore their appKey.
 */
package com.ixmeto.wxcloud

import java.util.concurrent.ConcurrentHashMap

object WXCloud {
    //加载动态库
    init {
        System.loadLibrary("wx_gateway")
        initWxCloud()
    }


    private external fun initWxCloud()


    //缓存实例map
    private val instanceMap = ConcurrentHashMap<String, WXCloudCore>()

    fun getSharedInstance(appKeyId: String, appKey: String): WXCloudCore =
        instanceMap.computeIfAbsent(appKeyId) { WXCloudCore(appKeyId, appKey) }

}
