/*
 * Holds one process-wide Context for the library; calling context() before init throws, because
 * the lateinit field is still unset.
 */
package com.talderex.lib_offline_res_match.context

import android.content.Context

/**
 * 上下文依赖
 * 在使用库之前必须调用初始化接口ContextDep.init此类方法进行初始化
 */
object ContextDep {
    private lateinit var application: Context

    /**
     * 初始化ApplicationContext
     * 在使用库之前必须调用此方法进行初始化
     * 这里强烈建议在Application中进行调用
     */
    fun init(context: Context) {
        application = context
    }

    /**
     * 获取ApplicationContext
     */
    fun context(): Context {
        // Returns the stored context's application context, not the object passed in.
        return application.applicationContext
    }
}
