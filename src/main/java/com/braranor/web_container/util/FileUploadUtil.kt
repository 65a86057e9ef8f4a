/*
 * Uploads a local file to a URL as a multipart form POST through OkHttp and reports the outcome
 * through caller-supplied callbacks. The public uploadFile wraps the path in a File and passes
 * every argument on to doUpload. doUpload builds the form parts, copies the headers and enqueues
 * the call on a new client, so results arrive asynchronously on OkHttp's callback thread rather
 * than the caller's. A separate private helper compresses an MP4 into a fixed cache file and
 * passes the output path on only when compression succeeds.
 */
package com.braranor.web_container.util

import android.text.TextUtils
import com.talderex.lib_offline_res_match.context.ContextDep
import com.ixmeto.video_compress.VideoCompress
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

object FileUploadUtil {

    private fun compressMp4(filePath: String, actionAfterCompressSucceed: (String) -> Unit) {
        // Every compression writes to this same cache path, so a later call overwrites the output
        // of an earlier one.
        val dePath = ContextDep.context().cacheDir.absolutePath + "/compressVideoTemp.mp4"//压缩后保存路径
        VideoCompress.compressVideoLow(
            filePath,
            dePath,
            object : VideoCompress.CompressListener {

                override fun onStart() {
                }

                // Only success forwards the output path; start, failure and progress do nothing,
                // so after a failed compression the caller's action never runs.
                override fun onSuccess() {
                    actionAfterCompressSucceed.invoke(dePath)
                }

                override fun onFail() {
                }

                override fun onProgress(percent: Float) {
                }
            }
        )
    }

    private fun doUpload(
        file: File,
        objectName: String,
        url: String,
        headerMap: Map<String, String>,
        succCallback: (responseData: String, fileName: String, fileSize: Long) -> Unit,
        failCallback: (errMsg: String) -> Unit,
        autoDeleteSrcFile: Boolean = false,
        fileKey: String = "file",
        watermarkParameter: String = ""
    ) {
        // Takes the text after the last slash as the file name, so "/a/b/clip.mp4" gives
        // "clip.mp4"; a path with no slash is kept whole because lastIndexOf returns -1 and the
        // substring starts at 0.
        val fileName = file.path.substring(file.path.lastIndexOf("/") + 1)
        val mediaType = MediaType.parse("multipart/form-data")
        val requestBuilder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(
                fileKey,
                fileName,
                RequestBody.create(mediaType, file)
            )
        // The optional text parts are added only when non-empty, so an empty objectName or
        // watermarkParameter sends no field at all.
        if (!TextUtils.isEmpty(objectName)) {
            requestBuilder.addFormDataPart("objectName", objectName)
        }
        if (!TextUtils.isEmpty(watermarkParameter)) {
            requestBuilder.addFormDataPart("watermarkParameter.text", watermarkParameter)
        }
        val requestBody: RequestBody = requestBuilder.build()
        val reqBuilder = Request.Builder().url(url)
        for ((key, value) in headerMap) {
            reqBuilder.addHeader(key, value)
        }
        val req: Request = reqBuilder.post(requestBody).build()
        // A new client is built for each upload, with a 100-second connect timeout and a
        // 150-second write timeout; the read timeout stays at OkHttp's default.
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(150, TimeUnit.SECONDS)
            .build()
        okHttpClient.newCall(req).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    // When the status is successful but there is no body, the method returns
                    // without calling either callback.
                    val resBody = response.body() ?: return
                    val resStr = resBody.string()
                    // The size is read before the optional delete, so deleting the source
                    // afterwards does not change the reported length.
                    succCallback.invoke(resStr, fileName, file.length())
                    if (autoDeleteSrcFile) file.delete()
                } else {
                    println(response.code())
                    // The error message is the status code, a space and the body text, for example
                    // "404 Not Found"; if there is no body, the text part reads "null".
                    failCallback.invoke((response.code().toString() + " " + response.body()?.string()))
                }
            }

            // Connection errors, timeouts and cancellation end here, and the exception's toString
            // becomes the error message.
            override fun onFailure(arg0: Call, e: IOException) {
                failCallback.invoke(e.toString())
            }
        })
    }

    /**
     * fileKey names the file part, and objectName and watermarkParameter become extra form fields
     * only when they are non-empty.
     */
    fun uploadFile(
        url: String,
        objectName: String,
        filePath: String,
        fileKey: String = "file",
        watermarkParameter: String = "",
        headerMap: Map<String, String>,
        succCallback: (responseData: String, fileName: String, fileSize: Long) -> Unit,
        failCallback: (errMsg: String) -> Unit,
        //上传成功后是否删除源文件
        autoDeleteSrcFile: Boolean = false
    ) {
        doUpload(
            File(filePath),
            objectName,
            url,
            headerMap,
            succCallback,
            failCallback,
            autoDeleteSrcFile,
            fileKey,
            watermarkParameter
        )
    }
}
