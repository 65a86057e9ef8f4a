/*
 * Declares the WeChat operations the app uses: app payment, mini program payment and launch, and
 * sharing a webpage, text or image. Scenes and mini program types are passed as plain integers,
 * and each call takes a Context.
 */
package com.braranor.wxpay

import android.content.Context
import android.graphics.Bitmap

interface WxInterfaces {
    fun sendPayRequest(context: Context, mapParam : Map<String, Any>)

    fun sendMineProgramPayRequest(context: Context, mapParam: Map<String, Any>, miniAppId: String)

    fun openMiniProgram(context: Context, userName: String, path: String, type: Int)

    fun sendShareRequest(context: Context, title: String, description: String, webpageUrl: String, scene: Int, bitmap: Bitmap? = null)

    fun sendShareRequestText(context: Context, text: String, scene: Int)

    fun sendShareRequestImage(context: Context, imageUrl: String, scene: Int)

}
