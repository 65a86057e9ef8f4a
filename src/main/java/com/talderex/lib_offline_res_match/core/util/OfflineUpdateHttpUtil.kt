/*
 * Sends offline-package update requests to a server and hands the parsed JsonRootBean to an
 * HttpCallback. The server's base URL comes from a provider registered with init; without one, it
 * comes from the value last cached in SPUtils. initGrayParamFunc supplies the extra gray
 * parameters sent with each request. Both download methods build a JSON POST and enqueue it on one
 * shared client. They report an empty URL synchronously on the caller's thread. Transport errors,
 * non-200 codes and successes are reported from OkHttp's asynchronous callback.
 */
package com.talderex.lib_offline_res_match.core.util

import android.text.TextUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.talderex.lib_offline_res_match.base.HttpCallback
import com.talderex.lib_offline_res_match.bean.JsonRootBean
import com.talderex.lib_offline_res_match.util.LogOutputUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

object OfflineUpdateHttpUtil {

    // 使用 OkHttp 或者其他网络请求库发送请求
    private val client: OkHttpClient by lazy {
        OkHttpClient()
    }
    /**
     * Stays null until init is called, which makes getOfflineUpdateUrl fall back to the cached
     * value.
     */
    private var getOfflineUpdateUrlFunc: (() -> String)? = null
    var injectGrayParamFunc: (() -> HashMap<String, Any>)? = null

    val mockData =
        "{\n" + "	\"data\": [{\n" + "		\"downloadPath\": \"https:\\/\\/cdn.example\\/custom\\/melons\\/apk\\/html-ume-homepage_1.0.7_1645079764042.zip\",\n" + "		\"fileMd5\": \"6db1c66216a8fda23cac5b262ee8f8fb\",\n" + "		\"localPath\": \"\\/data\\/user\\/0\\/com.example.offline.uat_android\\/files\\/offline\\/uat\\/temp\\/html-ume-homepage.zip\",\n" + "		\"manifest\": {\n" + "			\"effectiveDate\": \"\",\n" + "			\"embedInAppTab\": null,\n" + "			\"entryURL\": \"http:\\/\\/h5.example\\/uat\\/homepage\",\n" + "			\"expireDate\": \"\",\n" + "			\"indexFileName\": \"index.html\",\n" + "			\"indexPath\": \"dist\",\n" + "			\"projectName\": \"html-ume-homepage\",\n" + "			\"preLoadResources\": [],\n" + "			\"subRouter\": [],\n" + "			\"updateStrategy\": {\n" + "				\"promptInterval\": 1,\n" + "				\"promptMessage\": \"1. 新年皮肤下架\",\n" + "				\"promptStyle\": 1\n" + "			},\n" + "			\"version\": \"1.0.7\"\n" + "		},\n" + "		\"manifestEnvJsonContent\": \"\",\n" + "		\"manifestJsonContent\": \"\",\n" + "		\"unzipPath\": \"\\/data\\/user\\/0\\/com.example.offline.uat_android\\/files\\/offline\\/uat\\/temp\\/html-ume-homepage\"\n" + "	}],\n" + "	\"code\": 200,\n" + "	\"message\": \"请求成功\"\n" + "}"

    /**
     * When a provider is set, its result is written to SPUtils under "getOfflineUpdateUrlFunc". A
     * later run in which init has not yet been called can then read the last known URL back. With
     * no provider and nothing stored, the result is "", which the callers treat as a failure.
     */
    private fun getOfflineUpdateUrl(): String {
        val offlineUpdateUrl = if (getOfflineUpdateUrlFunc == null) {
            SPUtils.getInstance().getString("getOfflineUpdateUrlFunc", "")
        } else {
            (getOfflineUpdateUrlFunc?.invoke() ?: "").also {
                SPUtils.getInstance().put("getOfflineUpdateUrlFunc", it)
            }
        }
        return offlineUpdateUrl
    }

    fun init(getOfflineUpdateUrlFunc: () -> String) {
        OfflineUpdateHttpUtil.getOfflineUpdateUrlFunc = getOfflineUpdateUrlFunc
    }

    fun initGrayParamFunc(injectGrayParamFunc: () -> HashMap<String, Any>) {
        OfflineUpdateHttpUtil.injectGrayParamFunc = injectGrayParamFunc

    }

    fun downloadOfflinePackageByPost2(
        appId: String, appVersion: String, httpCallback: HttpCallback<JsonRootBean?>
    ) {
        val updateUrl = getOfflineUpdateUrl()

        // Fails before any request is built, and the callback runs on the calling thread rather
        // than an OkHttp thread.
        if (TextUtils.isEmpty(updateUrl)) {
            httpCallback.onFailure(RuntimeException("err:updateUrl is null"))
            return
        }

        val realUrl = "${updateUrl}/api/package-v2/versionByApp"

        // Without a provider, an empty map is sent, so "payload" serialises as {} rather than
        // being left out.
        val grayParam: Map<String, Any?>? = if (injectGrayParamFunc != null) {
            injectGrayParamFunc?.invoke()
        } else {
            emptyMap()
        }
        TalderexLogUtil.logResUpdateEvent("离线包更新url->${realUrl}")

        val paramMap = mutableMapOf<String, Any?>()
        paramMap["clientType"] = "Android"
        paramMap["appId"] = appId
        paramMap["appVersion"] = appVersion
        paramMap["payload"] = grayParam

        TalderexLogUtil.logResUpdateEvent("appId->$appId")
        TalderexLogUtil.logResUpdateEvent("appVersion->$appVersion")
        TalderexLogUtil.logResUpdateEvent("payload->$grayParam")

        // For example, appId "a" and appVersion "1.0" with no provider give
        // {"clientType":"Android","appId":"a","appVersion":"1.0","payload":{}}.
        val body: RequestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"), Gson().toJson(paramMap)
        )
        val request = Request.Builder().url(realUrl).post(body).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                httpCallback.onFailure(e)
            }

            override fun onResponse(call: Call, response: Response) {
                // string() consumes the body, so it is read exactly once here and reused for
                // logging and parsing.
                val str: String? = response.body()?.string()

                TalderexLogUtil.logResUpdateEvent("请求执行完毕 resStr->$str")
                var jsonBean: JsonRootBean? = null
                try {
                    // A parse exception leaves jsonBean null. A 200 response still reaches
                    // onSuccess, so callers must handle a null bean.
                    jsonBean = Gson().fromJson(str, JsonRootBean::class.java)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                // Only status 200 counts as success. A 304 or 500, for instance, goes to onFailure
                // even when the body parsed.
                if (response.code() == 200) {
                    httpCallback.onSuccess(jsonBean)
                } else {
                    httpCallback.onFailure(RuntimeException("downloadOfflinePackage exception:code${response.code()}"))
                }
            }
        })

    }

    fun downloadOfflinePackageByPost(
        appId: String, appVersion: String, httpCallback: HttpCallback<JsonRootBean?>
    ) {
        val updateUrl = getOfflineUpdateUrl()

        if (TextUtils.isEmpty(updateUrl)) {
            httpCallback.onFailure(RuntimeException("err:updateUrl is null"))
            return
        }

        // This older endpoint carries appId and appVersion in the query string. The body holds
        // only the gray parameters.
        val realUrl = "${updateUrl}/api/packages/listByAppId?appId=${appId}&appVersion=${appVersion}"

        // Here the gray map is sent as the whole JSON body. Without a provider, the body is an
        // empty string.
        val grayParam = if (injectGrayParamFunc != null) {
            Gson().toJson(injectGrayParamFunc?.invoke())
        } else {""}
        TalderexLogUtil.logResUpdateEvent("离线包更新url->${realUrl}")
        TalderexLogUtil.logResUpdateEvent("grayParam->${grayParam}")
        LogOutputUtil.writeExactLogByLine("downloadOfflinePackage", "grayParam->${grayParam}")

        val body: RequestBody =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), grayParam)
        val request = Request.Builder().url(realUrl).post(body).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                httpCallback.onFailure(e)
            }

            override fun onResponse(call: Call, response: Response) {
                val str: String? = response.body()?.string()

                var jsonBean: JsonRootBean? = null
                try {
                    // A missing body becomes "", for which Gson returns null. Parse exceptions are
                    // swallowed without logging, so jsonBean stays null in both cases.
                    jsonBean = Gson().fromJson(str ?: "", JsonRootBean::class.java)
                } catch (ex: Exception) {
                }

                if (response.code() == 200) {
                    httpCallback.onSuccess(jsonBean)
                } else {
                    httpCallback.onFailure(RuntimeException("downloadOfflinePackage exception:code${response.code()}"))
                }
            }
        })

    }

}
