/*
 * Lazily creates one HttpProxyCacheServer from the application context on the first getProxy call
 * and returns that same instance afterwards, so later context arguments are ignored.
 */
package com.braranor.web_container.util

import android.content.Context

import com.danikula.videocache.HttpProxyCacheServer

object VideoProxyHandler {
    private var proxy: HttpProxyCacheServer? = null

    fun getProxy(context: Context): HttpProxyCacheServer {
        if (proxy == null) {
            proxy = newProxy(context)
        }
        return proxy!!
    }

    private fun newProxy(context: Context): HttpProxyCacheServer {
        return HttpProxyCacheServer(context.applicationContext)
    }
}
