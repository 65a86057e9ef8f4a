/*
 * Callback that receives either an Exception on failure or a typed result T on success.
 */
package com.talderex.lib_offline_res_match.base

/**
 * 网络请求回调
 */
interface HttpCallback<T> {
    fun onFailure(e: Exception)
    fun onSuccess(result: T)
}
