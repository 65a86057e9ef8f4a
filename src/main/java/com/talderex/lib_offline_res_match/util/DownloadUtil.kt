/*
 * Downloads a URL to a file with OkHttp, reporting progress, success or failure through an
 * OnDownloadListener. A lazily created singleton owns one OkHttpClient that all downloads share.
 * download enqueues the request. The callback then checks the status, prepares the save directory,
 * streams the body into the file and reports back. When no file name is given, getNameFromUrl
 * builds one from the URL's MD5 and its last path segment.
 */
package com.talderex.lib_offline_res_match.util

import com.talderex.lib_offline_res_match.core.MatchLogPrintHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL

/**
 * Des:用于下载
 */
class DownloadUtil private constructor() {


    /**
     * 下载管理类 单例
     */
    companion object {
        private var downloadUtil: DownloadUtil? = null

        /**
         * Creates the instance on the first call and returns that same one afterwards.
         */
        fun get(): DownloadUtil {
            if (downloadUtil == null) {
                downloadUtil = DownloadUtil()
            }
            return downloadUtil!!
        }

        /**
         * 根据url获取待下载文件名
         *
         * @return 下载文件名
         */
        fun getNameFromUrl(url: String): String {
            val netUrl = URL(url)
            return "${Md5Utils.getMD5(url)}_${netUrl.path.substring(netUrl.path.lastIndexOf("/") + 1)}"
        }
    }

    private val okHttpClient: OkHttpClient = OkHttpClient()

    /**
     * 下载文件
     *
     * @param url     目标url
     * @param saveDir 存放目录
     * @param listener 下载监听
     * @param saveFileName 保存的文件名（为空则根据url生成）
     */
    fun download(
        url: String,
        saveDir: String,
        listener: OnDownloadListener,
        saveFileName: String = ""
    ) {
        // Only URLs starting with "http" go on; others are logged and dropped without calling the
        // listener.
        if (!url.startsWith("http") && !url.startsWith("https")) {
            MatchLogPrintHelper.d("DownloadUtilTag", "下载地址无效:$url")
            return
        }
        val request = Request.Builder().url(url).build()
        // enqueue returns at once, and the listener methods are called from OkHttp's callback
        // thread, not the caller's.
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener.onDownloadFailed(e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                // An error status (404...) is a failure: its body is not the file
                if (!response.isSuccessful) {
                    response.close()
                    listener.onDownloadFailed("code${response.code()}")
                    return
                }
                var inputStream: InputStream? = null
                val bytes = ByteArray(2048)
                var output: FileOutputStream? = null
                val savePath = isExistDir(saveDir)
                response.body()?.let {
                    try {
                        inputStream = it.byteStream()
                        val total = it.contentLength()
                        val hasBeenRead: Long = 0
                        val fileName = if (saveFileName.isEmpty()) {
                            getNameFromUrl(url)
                        } else {
                            saveFileName
                        }
                        val file = File(savePath, fileName)
                        // FileOutputStream replaces any existing file with the same name.
                        output = FileOutputStream(file)
                        var readSize: Int
                        var totalSize: Long = hasBeenRead //used to cal the download progress.
                        while (inputStream!!.read(bytes).also { readSize = it } != -1) {
                            output!!.write(bytes, 0, readSize)
                            totalSize += readSize
                            // Progress is the bytes read so far over Content-Length, as a
                            // percentage: after 2048 of 4096 bytes it reports 50.
                            val progress = (totalSize * 1.0f / total * 100).toInt()
                            listener.onDownloading(progress)
                        }
                        output!!.flush()
                        // A missing content-type header is passed on as an empty string.
                        val contentType = response.header("content-type")?:""
                        listener.onDownloadSuccess(file.absolutePath,contentType)
                    } catch (e: Exception) {
                        // Any error while opening, reading or writing is reported as a failure
                        // with the exception text.
                        listener.onDownloadFailed(e.toString())
                    } finally {
                        // Close errors are swallowed so they cannot replace the success or failure
                        // already reported.
                        try {
                            inputStream?.close()
                        } catch (e: IOException) {
                        }
                        try {
                            output?.close()
                        } catch (e: IOException) {
                        }
                    }
                }
            }
        })
    }

    /**
     * @param saveDir
     * @return
     * @throws IOException 判断下载目录是否存在
     */
    private fun isExistDir(saveDir: String): String {
        var downloadFile = File(saveDir)
        // mkdirs returns false both when the directory already exists and when it could not be
        // made.
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile()
        }
        return downloadFile.absolutePath
    }

    /**
     * Implemented by callers: on success, onDownloading fires once per chunk read, then
     * onDownloadSuccess fires once with the file's absolute path.
     */
    interface OnDownloadListener {
        /**
         * 下载成功
         */
        fun onDownloadSuccess(path:String,contentType:String)

        /**
         * @param progress 下载进度
         */
        fun onDownloading(progress: Int)

        /**
         * 下载失败
         */
        fun onDownloadFailed(eStr:String)
    }

}
