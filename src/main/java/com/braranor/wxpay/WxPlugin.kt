/*
 * Implements WxInterfaces on the WeChat OpenSDK. Every public method first calls initApiInstance,
 * which creates the shared api field once. Each method then fills a request object (a PayReq, a
 * mini program launch request or a SendMessageToWX request) from its arguments and hands it to
 * api.sendReq. Share requests take a transaction string from buildTransaction. The image share
 * loads a file and builds a thumbnail, and it catches any failure and logs it.
 */
package com.braranor.wxpay

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.FileInputStream

import net.sourceforge.simcpux.Util

class WxPlugin : WxInterfaces {
    /**
     * Created lazily by initApiInstance and reused by every later request.
     */
    private var api: IWXAPI? = null
    // 要分享的会话类型：SendMessageToWX.Req.WXSceneSession 分享给微信好友
    // SendMessageToWX.Req.WXSceneTimeline 朋友圈
    // SendMessageToWX.Req.WXSceneFavorite 收藏
    private var mTargetScene: Int = 0

    /**
     * Edge length in pixels of the square thumbnail for image shares; a 600x400 image becomes
     * 150x150, so the aspect ratio is not kept.
     */
    private val THUMB_SIZE = 150

    override fun sendPayRequest(context: Context, mapParam: Map<String, Any>) {
        initApiInstance(context)

        val appId = "WX_APP_ID_PLACEHOLDER"

        // A separate API object is created here and registered with appId, while the PayReq itself
        // is sent through the shared api field.
        val iwxapi = WXAPIFactory.createWXAPI(context, null)
        iwxapi.registerApp(appId)

        val req: PayReq = PayReq()
        req.appId = appId
        // A missing key becomes an empty string; a present value that is not a String throws
        // ClassCastException, because the cast runs before the elvis operator.
        req.partnerId = mapParam["partnerId"] as String? ?: ""
        req.prepayId = mapParam["prepayId"] as String? ?: ""
        req.packageValue = "Sign=WXPay"
        req.nonceStr = mapParam["nonceStr"] as String? ?: ""
        req.timeStamp = mapParam["timeStamp"] as String? ?: ""
        req.sign = mapParam["sign"] as String? ?: ""
        api?.sendReq(req)
    }

    override fun sendMineProgramPayRequest(context: Context, mapParam: Map<String, Any>, miniAppId: String) {
        initApiInstance(context)

        val req = WXLaunchMiniProgram.Req()
        req.userName = miniAppId
        val orderId = (mapParam["orderId"] as String? ?: "")
        val userId = (mapParam["userId"] as String? ?: "")
        val ticketExp = mapParam["ticketExp"] as String? ?: ""
        // Values are interpolated directly; with an empty map the path ends in
        // orderId=&userId=&tradeClientType=ANDROID&ticketExp=.
        req.path = "pages/order/apppay/apppay?orderId=$orderId&userId=$userId&tradeClientType=ANDROID&ticketExp=$ticketExp"
        req.miniprogramType = 2
        api?.sendReq(req)
    }

    override fun openMiniProgram(context: Context, usernName: String, path: String, type: Int) {
        initApiInstance(context)

        val req = WXLaunchMiniProgram.Req()
        req.userName = usernName
        req.path = path
        req.miniprogramType = type
        api?.sendReq(req)
    }

    /**
     * Creates api only on the first call; later calls keep that instance even if a different
     * Context is passed.
     */
    private fun initApiInstance(context: Context) {
        if (api == null) {
            val appId = "WX_APP_ID_PLACEHOLDER"
            api = WXAPIFactory.createWXAPI(context, appId)
        }
    }

    override fun sendShareRequest(context: Context, title: String, description: String,
                                  webpageUrl: String, scene: Int, bitmap: Bitmap?) {
        initApiInstance(context)

        val webpage = WXWebpageObject()
        webpage.webpageUrl = webpageUrl

        val msg = WXMediaMessage(webpage)
        msg.title = title
        // A thumbnail is attached only when a bitmap was given; otherwise the message has none.
        bitmap?.let { thumb -> msg.setThumbImage(thumb) }
        msg.description = description
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = scene
        api?.sendReq(req)
    }

    override fun sendShareRequestText(context: Context, text: String, scene: Int) {
        initApiInstance(context)

        // 构建WXTextObject：发送文本消息的媒体数据
        val textObj = WXTextObject()
        textObj.text = text

        // 构建WXMediaMessage：消息体
        val msg = WXMediaMessage()
        msg.mediaObject = textObj
        msg.description = text

        // 构建Request和SendMessageToWX.Req：请求结构体，请求对象
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("text")
        req.message = msg
        req.scene = scene
        api?.sendReq(req)
    }

    override fun sendShareRequestImage(context: Context, imageUrl: String, scene: Int) {
        initApiInstance(context)

        // Any failure, such as a missing file or an image that cannot be decoded, is caught below,
        // so no request is sent and only a log line appears.
        try {
            // 初始化WXImageObject和WXMediaMessage对象
            val file = FileInputStream(imageUrl)
            val bmp = BitmapFactory.decodeStream(file)
            val imgObj = WXImageObject(bmp)
            val msg = WXMediaMessage()
            msg.mediaObject = imgObj

            // 设置缩略图
            val thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true)
            // Recycled only after both the image object and the scaled thumbnail have been made
            // from it.
            bmp.recycle()
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true)

            // 构建Request和SendMessageToWX.Req：请求结构体，请求对象
            val req = SendMessageToWX.Req()
            req.transaction = buildTransaction("img")
            req.message = msg
            req.scene = scene
            api?.sendReq(req)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("sendShareRequestImage", "分享图片时发生错误：$e")
        }
    }

    /**
     * Appends the current time in milliseconds to the type, so "img" at 12345 ms gives "img12345";
     * a null type yields the bare number.
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

}
