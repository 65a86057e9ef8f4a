/*
 * Detects a blank page in an X5WebView by counting pure white pixels in a half-size snapshot taken
 * two seconds after a request, and calls the callback when more than 99% are white. startCheck
 * throttles requests through checkTime, moves to ThreadPool and arms a one-shot Timer. The timer
 * task takes the snapshot, and the snapshot's completion block passes the bitmap to
 * checkOnSubThread, which counts the pixels, decides and recycles the bitmap.
 */
package com.braranor.web_container.util

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import com.talderex.lib_offline_res_match.util.ThreadPool
import com.braranor.web_container.core.X5WebView
import java.util.Timer
import java.util.TimerTask

object BlankCheckUtil {

    private var whitePixelCount = 0

    var checkTime: Long = 0

    fun startCheck(activity: Activity?, webView: X5WebView, url: String, callback: () -> Unit) {
        // Requests arriving within 2000 ms of the last accepted one are dropped; with checkTime at
        // its initial 0 the first call passes.
        if (System.currentTimeMillis() - checkTime <= 2000) return
        checkTime = System.currentTimeMillis()

        ThreadPool.getInstance()?.execute(object : Runnable {
            override fun run() {
                val timer = Timer()
                val time = object : TimerTask() {
                    override fun run() {
                        // 只跑这一次：让计时线程在任务结束后退出
                        timer.cancel()
                        try {

                            // Leaves the timer task without a snapshot when the activity is gone
                            // or closing once the 2000 ms delay ends.
                            if (activity == null || activity.isDestroyed || activity.isFinishing) return

                            var bitmap: Bitmap
                            val x5WebViewExtension = webView.x5WebViewExtension
                            if (x5WebViewExtension != null) {
                                // A view under 2 px wide or tall gives a zero dimension,
                                // createBitmap throws, and the catch below logs it; when the
                                // extension is null nothing is captured and the callback never
                                // fires.
                                bitmap =
                                    Bitmap.createBitmap(
                                        webView.width / 2,
                                        webView.height / 2,
                                        Bitmap.Config.ARGB_8888
                                    )
                                x5WebViewExtension.snapshotVisible(
                                    bitmap,
                                    false,
                                    false,
                                    false,
                                    false,
                                    0.5f,
                                    0.5f
                                ) {
                                    checkOnSubThread(bitmap, url, callback)
                                }
                            }
                        } catch (e: Exception) {
                            Log.e("X5WebViewTag", e.toString())
                        }
                    }
                }
                timer.schedule(time, 2000)
            }
        })
    }

    private fun checkOnSubThread(bitmap: Bitmap, url: String,
                                 callback: () -> Unit) {
        var bitmap1 = bitmap
        val width: Int = bitmap1.width
        val height: Int = bitmap1.height
        whitePixelCount = 0
        for (oy in (0 until width)) {
            for (ox in (0 until height)) {
                if (bitmap1.getPixel(oy, ox) == Color.WHITE) {
                    ++whitePixelCount
                }
            }
        }
        if (whitePixelCount > 0) {
            // For a 540x960 view the bitmap is 270x480, or 129600 pixels, so the callback needs
            // more than 128304 white ones; with no white pixel nothing is logged.
            val value: Float = whitePixelCount * 100f / width / height.toFloat()
            Log.d("X5WebViewTag", "手动检测白屏 " + url + " rate:" + value)
            // 进行业务逻辑
            if (value > 99) callback()
        }
        bitmap1.recycle()
    }



}
