/*
 * Uploads a local file as a multipart POST to a feedback endpoint and writes tagged log lines
 * through MatchLogPrintHelper. doUpload checks that the file exists and builds a map from the user
 * id, file name, mobile and version. It passes that map to upload, which sends it both as request
 * headers and as form fields and enqueues the call on a lazily built shared OkHttpClient. The
 * result goes to success and failure lambdas that only log. doUpload sets autoDeleteSrcFile, so
 * the source file is deleted after a successful response with a body.
 */
package com.talderex.lib_offline_res_match.core.util

import android.util.Log
import com.blankj.utilcode.util.AppUtils
import com.talderex.lib_offline_res_match.core.MatchLogPrintHelper
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

object TalderexLogUtil {
    /**
     * Built on first use and reused by every upload; only the connect and write timeouts are set,
     * so reads keep OkHttp's default.
     */
    private val mOkHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)//设置连接超时时间
                .writeTimeout(150, TimeUnit.SECONDS)//设置写入超时时间
                .build()
    }

    /**
     * Both callbacks run on OkHttp's dispatcher thread, not the caller's, because the call is
     * enqueued; any of the four known keys missing from headerMap becomes an empty form field.
     */
    private fun upload(
        file: File,
        appId: String,
        url: String,
        headerMap: Map<String, String>,//里面塞入userId、userName、mobile、version等请求头
        succCallback: (resJson: String, fileName: String, fileSize: Long) -> Unit,
        failCallback: (msg: String) -> Unit,
        autoDeleteSrcFile: Boolean = false
    ) {
        val mediaType = MediaType.parse("multipart/form-data")
        // 文件名
        val fileName = file.path.substring(file.path.lastIndexOf("/") + 1)
        val requestBody: RequestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("feedbackFile", fileName, RequestBody.create(mediaType, file))
                .addFormDataPart("appId", appId) //Post方式提交的数据
                .addFormDataPart("userId", headerMap["userId"] ?: "") //Post方式提交的数据
                .addFormDataPart("userName", headerMap["userName"] ?: "") //Post方式提交的数据
                .addFormDataPart("mobile", headerMap["mobile"] ?: "") //Post方式提交的数据
                .addFormDataPart("version", headerMap["version"] ?: "") //Post方式提交的数据
                .build()
        val request: Request = Request.Builder()
                .apply {
                    // Every map entry is also sent as a header, not only as a form field.
                    headerMap.forEach {
                        addHeader(it.key, it.value)
                    }
                }
                .url(url)
                .post(requestBody)
                .build()
        mOkHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                failCallback(e.toString())
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    // A successful response with a null body returns here, so neither callback
                    // runs and the file is kept.
                    val result: String = (response.body() ?: return).string()
                    MatchLogPrintHelper.d("doUploadTag", result)
                    // The length is read before the optional delete, so it is the size that was
                    // uploaded.
                    succCallback(result, fileName, file.length())
                    if (autoDeleteSrcFile) {
                        // Deletion runs only after the success callback returns; if it fails, that
                        // is only logged.
                        val isDeleteSuccess = file.delete()
                        MatchLogPrintHelper.d("doUploadTag", "原文件${file.absolutePath} 删除 ${if (isDeleteSuccess) "成功" else "失败"}")
                    } else {
                        MatchLogPrintHelper.d("doUploadTag", "不必删除原文件 ${file.absolutePath}")
                    }
                } else {
                    System.out.println(response.code())
                    // The message is the status code plus the body object's toString, not the
                    // response text.
                    failCallback("${response.code()} ${response.body().toString()}")
                }
            }
        })
    }

    /**
     * @param userId 使用人ID
     * @param file 上传文件
     * @param mobile 手机号码
     * @param uploadUrl 上传后台url
     */
    fun doUpload(
        userId: String,
        file: File,
        mobile: String,
        version: String,
        uploadUrl: String = "https://feedback.example/api/upload/addFeedback"
    ) {
        MatchLogPrintHelper.d("doUploadTag", "收到上传请求${file.absolutePath}")
        // Missing paths and directories return before any request is built.
        if (!file.exists() || !file.isFile) {
            MatchLogPrintHelper.d("doUploadTag", "日志文件不存在,不用上传")
            return
        }

        // userName is filled with the file's name; these values become both headers and form parts
        // in upload.
        val headerMap = mapOf(
            Pair("userId", userId),
            Pair("userName", file.name),
            Pair("mobile", mobile),
            Pair("version", version)
        )
        upload(
            file,
            AppUtils.getAppPackageName(),
            uploadUrl,
            headerMap,
            { resJson: String, fileName: String, fileSize: Long ->
                MatchLogPrintHelper.d("doUploadTag", "上传成功 ${file.absolutePath} 大小为:${fileSize} 返回json是:${resJson}")
            },
            { msg: String ->
                MatchLogPrintHelper.d("doUploadTag", "上传失败  ${file.absolutePath} 原因是：${msg}")
            },
            autoDeleteSrcFile = true
        )
    }

    /**
     * These three methods differ only in tag; an exception from the helper is caught and reported
     * via Log.e, so it never reaches the caller.
     */
    fun logStartUpEvent(content: String) {
        try {
            MatchLogPrintHelper.d("talderex_StartUpEvent", content)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("talderex_StartUpEvent", "写入日志时发生异常：$e")
        }
    }

    fun logResUpdateEvent(content: String) {
        try {
            MatchLogPrintHelper.d("talderex_ResUpdateEvent", content)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("talderex_ResUpdateEvent", "写入日志时发生异常：$e")
        }
    }

    fun logResMatchEvent(content: String) {
        try {
            MatchLogPrintHelper.d("talderex_ResMatchEvent", content)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("talderex_ResMatchEvent", "写入日志时发生异常：$e")
        }
    }
}
