/*
 * A lazily created singleton wraps one cached thread pool. It reuses idle threads and otherwise
 * adds new ones without limit, so tasks never wait in a queue. getInstance never returns null.
 */
package com.talderex.lib_offline_res_match.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 公共线程池，后台任务（下载、读文件、日志）共用
 */
class ThreadPool private constructor() {

    private val executor: ExecutorService = Executors.newCachedThreadPool()

    fun execute(runnable: Runnable) {
        executor.execute(runnable)
    }

    companion object {
        private val pool by lazy { ThreadPool() }

        @JvmStatic
        fun getInstance(): ThreadPool? = pool
    }
}
