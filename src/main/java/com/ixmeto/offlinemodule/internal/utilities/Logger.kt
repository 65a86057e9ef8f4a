/*
 * Sends log messages to Android logcat and, for warnings and errors, also stores them in a log
 * file in LOG_ROOT_DIR that is later uploaded to a feedback endpoint. w and e queue each LogData
 * on writeChannel. A single consumer started in init takes entries one at a time and passes them
 * to doWrite, but only while SpUtil.getGrapeAgreement() is true. doWrite appends to the log file,
 * moves it to the upload file when the entry's type or the file size calls for it, and then has
 * doUpload post the upload file as a multipart form.
 */
package com.ixmeto.offlinemodule.internal.utilities

import android.content.pm.ApplicationInfo
import android.os.Build
import android.util.Log

import androidx.annotation.Keep

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import com.ixmeto.offlinemodule.appVersion
import com.ixmeto.offlinemodule.applicationContext
import com.ixmeto.offlinemodule.internal.api.httpClient

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody

import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal object Logger {

    const val TAG :String = "offline_module"

    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes; once an append pushes the log file past this, the file is
     * moved and uploaded whatever the entry's type.
     */
    const val MAX_BYTES = 2 * 1024 * 1024

    /**
     * SimpleDateFormat is not thread-safe; it is only reached through now(), which only doWrite
     * calls on the single consumer.
     */
    private val dateFormat: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA)
    }
    private val NEW_LINE = System.getProperty("line.separator") ?: "\n"
    /**
     * Built with no capacity, so send suspends until the consumer takes the entry; write therefore
     * sends from a launched coroutine so its caller never waits.
     */
    private val writeChannel = Channel<LogData>()

    internal const val APP_START_UPLOAD = "appStartUpload"
    internal const val CATCH_ERROR_UPLOAD = "catchErrorUpload"

    const val FEEDBACK_DEBUG_URL = "https://feedback-test.example/api/upload/addFeedback"
    const val FEEDBACK_RELEASE_URL = "https://feedback.example/api/upload/addFeedback"

    init {
        // Single consumer: log entries are written to the file one at a time
        ioScope().launch {
            // Entries taken while the agreement is false are dropped, not kept for later.
            writeChannel.consumeEach { logData ->
                if (SpUtil.getGrapeAgreement()) {
                    doWrite(logData)
                }
            }
        }
    }

    @JvmStatic
    fun d(tag : String, m: String?) {
        // A null message is ignored; d only reaches logcat and never the file.
        m?.let {
            Log.d("[$TAG][${Thread.currentThread().name}]@$tag", it)
        }
    }

    @JvmStatic
    fun w(tag : String, m: String?) {
        m?.let {
            Log.w("[$TAG][${Thread.currentThread().name}]@$tag", it)
            // No upload type is given, so this entry is only uploaded if it pushes the file past
            // MAX_BYTES.
            write(LogData("[$TAG][${Thread.currentThread().name}]@$tag: $it"))
        }
    }

    @JvmStatic
    fun e(tag : String, m: String?) {
        m?.let {
            Log.e("[$TAG][${Thread.currentThread().name}]@$tag", it)
            // CATCH_ERROR_UPLOAD makes doWrite move the log file and upload it right after this
            // entry is appended.
            write(LogData("[$TAG][${Thread.currentThread().name}]@$tag: $it", CATCH_ERROR_UPLOAD))
        }
    }

    private fun write(logData: LogData) {
        ioScope().launch {
            writeChannel.send(logData)
        }
    }

    private fun doWrite(logData: LogData) {
        val nextUploadType = logData.uploadType
        var fileWriter: FileWriter? = null
        try {
            val logFile = logFile()
            val uploadLogFile = uploadLogFile()
            if (nextUploadType == APP_START_UPLOAD) {
                // The previous log is moved aside before the banner, so the new log file starts
                // with this session's header.
                logFile.mv(uploadLogFile)
            }
            fileWriter = FileWriter(logFile, true)
            if (nextUploadType == APP_START_UPLOAD) {
                fileWriter.append("$NEW_LINE${now()} ===>   ^_^ Welcome use offline module library ^_^   <===")
                fileWriter.append("$NEW_LINE${now()} SDK_INT: " +
                        "${Build.VERSION.SDK_INT}, ${Build.BRAND}, ${Build.MODEL}, " +
                        "${applicationContext.packageName}, v$appVersion")
                fileWriter.append("$NEW_LINE${now()} ==========================================================================")
            }
            fileWriter.append("$NEW_LINE${now()} ${logData.content}")
            fileWriter.flush()
            fileWriter.close()
            // For example, a 2,097,000-byte file plus a 200-byte entry gives 2,097,200 >
            // 2,097,152, so even a plain w entry triggers a move and upload.
            val oversized = logFile.length() > MAX_BYTES
            if (nextUploadType == CATCH_ERROR_UPLOAD || oversized) {
                logFile.mv(uploadLogFile)
            }
            // The size was read before the move. The upload runs here on the single consumer, so no
            // later entry is moved onto the upload file while it is being sent.
            if (!nextUploadType.isNullOrEmpty() || oversized) {
                doUpload(nextUploadType)
            }
        } catch (ex: Exception) {
            // On any failure the writer is closed quietly, and this entry is lost with no retry.
            fileWriter?.apply {
                try {
                    flush()
                    close()
                } catch (_: Exception) {
                }
            }
        }
    }

    private fun doUpload(uploadType: String?) {
        try {
            val file = uploadLogFile()
            // Nothing is sent if the upload file fails the isLegalFile check.
            if (!file.isLegalFile()) return
            val bodyBuilder = MultipartBody.Builder()
            bodyBuilder.setType(MultipartBody.FORM)
            // The name has minute resolution, so two uploads in the same minute get the same file
            // name.
            val fileName = "${SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.CHINA).format(Date())}.txt"
            bodyBuilder.addPart(
                MultipartBody.Part.createFormData("feedbackFile",
                    fileName, RequestBody.create(MediaType.parse("application/octet-stream"), file))
            )
            bodyBuilder.addFormDataPart("appId", applicationContext.packageName)
            // Any type other than APP_START_UPLOAD, including null for oversized uploads, is
            // labelled as the error log.
            bodyBuilder.addFormDataPart("userId", if (uploadType == APP_START_UPLOAD) "offline_module_normal_log" else "offline_module_error_log")
            bodyBuilder.addFormDataPart("version", appVersion)
            val requestBody = bodyBuilder.build()
            val request: Request = Request.Builder()
                .url(if ((applicationContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) FEEDBACK_DEBUG_URL else FEEDBACK_RELEASE_URL)
                .method("POST", requestBody)
                .build()
            val uploadCall = httpClient.newCall(request)
            // This call blocks, and because it runs on the consumer, later entries wait until the
            // upload finishes.
            val response = uploadCall.execute()
            d("Logger", "uploadLogFile() -> response.isSuccessful=${response.isSuccessful}")
            if (response.isSuccessful) {
                val result = Gson().fromJson(response.body()?.string(), LogUploadResult::class.java)
                d("Logger", "uploadLogFile() -> result=$result")
                // The upload file is only deleted when the HTTP call succeeds and the JSON body
                // has code 200. Otherwise it stays on disk.
                if (result != null && result.code == 200) {
                    file.delete()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The log file and upload file share one directory, which is created when it is missing.
     */
    private fun logFile(): File {
        val dir = File(LOG_ROOT_DIR)
        if (!dir.exists()) dir.mkdirs()
        return File(dir, "offline_module_log.txt")
    }

    private fun now() : String = dateFormat.format(Date())

    private fun uploadLogFile(): File {
        val dir = File(LOG_ROOT_DIR)
        if (!dir.exists()) dir.mkdirs()
        return File(dir, "offline_module_upload.txt")
    }

    @Keep
    data class LogUploadResult(
        @SerializedName("code")
        val code: Int,
        @SerializedName("message")
        val message: String,
    )

    /**
     * With the default null uploadType, the entry is only appended, unless the size limit is
     * crossed.
     */
    data class LogData(
        val content: String = "",
        val uploadType: String? = null
    )
}

/**
 * debug only reaches logcat, log also stores the message in the file, and report stores it and
 * uploads at once.
 */
internal fun debug(tag : String, s: String?) = Logger.d(tag, s )
internal fun log(tag : String, s: String?) = Logger.w(tag,s)
internal fun report(tag : String, s: String?) = Logger.e(tag,s)
