/*
 * Routes URLs opened from a web page fragment to registered jump-type listeners through a lazily
 * created singleton. onJumpResult parses the URL and returns false when called off the main thread
 * or when the host is whitelisted. Otherwise it offers the URL to each listener whose isForType
 * accepts its scheme and authority. The whitelist is a string set stored through SPUtils under
 * spKey, and a default host is written whenever the stored set is read back empty.
 */
package com.braranor.web_container.commu

import android.net.Uri
import android.os.Looper

import com.blankj.utilcode.util.SPUtils
import com.braranor.web_container.core.WebPageFragment
import com.braranor.web_container.inters.JsCallJavaActions

class JumpLinkHelper private constructor() {

    companion object {
        @Volatile
        private var mInstance: JumpLinkHelper? = null

        /**
         * Double-checked locking: the volatile field lets later reads skip the lock once the
         * instance exists.
         */
        val instance: JumpLinkHelper
            get() {
                if (mInstance == null) {
                    synchronized(JumpLinkHelper::class.java) {
                        if (mInstance == null) {
                            mInstance = JumpLinkHelper()
                        }
                    }
                }
                return mInstance!!
            }
    }

    // 监听器接口
    interface JumpTypeListener {
        val name: String // 表征共业务名称

        // 判断是否是这段链接是否是这类型
        fun isForType(scheme: String, authority: String): Boolean

        // 响应跳转
        fun onJump(
            ctx: WebPageFragment,
            url: String,
            authority: String,
            path: String,
            action: JsCallJavaActions,
            needNewPage: Boolean = false
        ): Boolean
    }

    /**
     * Insertion order is kept; addJumpType skips a listener already present by equals.
     */
    private val listeners = ArrayList<JumpTypeListener>()

    fun onJumpResult(
        ctx: WebPageFragment, url: String,
        action: JsCallJavaActions, needNewPage: Boolean = false
    ): Boolean {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return false
        }
        var result = false
        val uri = Uri.parse(url)
        val scheme = uri.scheme ?: ""
        val path = uri.path ?: ""
        val host = uri.host ?: ""
        val authority = uri.authority ?: ""
        // 判断是否是白名单
        if (getWhiteHostList().contains(host)) {
            return false
        }
        // Every matching listener is called, and result keeps only the last one's return value, so
        // an earlier true can be overwritten by a later false.
        listeners.forEach {
            if (it.isForType(scheme, authority)) {
                result = it.onJump(ctx, url, authority, path, action, needNewPage)
            }
        }
        return result
    }

    /**
     * 增加跳转的类型
     *
     * */
    fun addJumpType(lis: JumpTypeListener) {
        if (!listeners.contains(lis)) listeners.add(lis)
    }

    val spKey: String = "whiteHostList"

    public fun getWhiteHostList(): Set<String> {
        val res = SPUtils.getInstance().getStringSet(spKey)
        // 增加一个默认的白名单
        if (res.size == 0) {
            addWhiteHost("pages.example")
            return SPUtils.getInstance().getStringSet(spKey)
        } else {
            return res
        }
    }

    /**
     * 增加白名单的地址（服务器域名）
     * @param host 服务器域名
     *
     *
     * */
    fun addWhiteHost(host: String): Boolean {
        val list = SPUtils.getInstance().getStringSet(spKey)
        if (list.contains(host)) {
            return false
        } else {
            // plus builds a new set containing the host, and that new set replaces the stored one.
            SPUtils.getInstance().put(spKey, list.plus(host))
            return true
        }
    }

    fun removeWhiteHostList(host: String): Boolean {
        val list = SPUtils.getInstance().getStringSet(spKey)
        if (list.contains(host)) {
            SPUtils.getInstance().put(spKey, list.minus(host))
            return true
        } else {
            return false
        }
    }

}
