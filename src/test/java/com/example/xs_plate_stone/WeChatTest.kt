/*
 * Checks that the sharing, mini program and payment bridge actions hand off to the WeChat app, and
 * that WeChat's payment answer is broadcast inside the app. setUp registers WeChatProvider under
 * the SDK's provider authority. It also installs a com.tencent.mm package signed with the
 * certificate the SDK holds, read by reflection. sentToWeChat posts one bridge call and waits
 * until an intent for that package is recorded. Each request object is then rebuilt from that
 * intent's extras and compared field by field. The payment test runs the other way, opening
 * WXPayEntryActivity with an answer built as the app would send it.
 */
package com.example.xs_plate_stone

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.braranor.web_container.page.NativeWebViewActivity
import com.ixmeto.wxapi.WXPayEntryActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class WeChatTest {

    private lateinit var host: AppHost
    private lateinit var page: NativeWebViewActivity

    /** The WeChat app's provider that the SDK asks to launch a mini program. */
    class WeChatProvider : android.content.ContentProvider() {
        override fun onCreate() = true
        /**
         * Each query records its selection arguments, which is how the mini-program test sees what
         * the SDK sent. It answers with an empty one-column cursor.
         */
        override fun query(uri: android.net.Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): android.database.Cursor? {
            queries.add(args.orEmpty().toList())
            return android.database.MatrixCursor(arrayOf("result"))
        }
        override fun getType(uri: android.net.Uri): String? = null
        override fun insert(uri: android.net.Uri, values: android.content.ContentValues?): android.net.Uri? = null
        override fun delete(uri: android.net.Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: android.net.Uri, values: android.content.ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            /**
             * Kept in the companion and never cleared, so entries build up across calls and tests
             * read only the last one.
             */
            val queries = mutableListOf<List<String>>()
        }
    }

    @Before
    fun setUp() {
        host = AppHost().start()
        // The provider is registered under the authority the SDK queries; the mini-program check
        // depends on the query reaching it.
        org.robolectric.Robolectric.setupContentProvider(WeChatProvider::class.java, "com.tencent.mm.sdk.comm.provider")
        // The WeChat app, signed as the SDK checks (the SDK keeps WeChat's certificate)
        val certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        // installPackage with signatures is deprecated API. The application meta-data carries the
        // pay entry class name under the key shown.
        @Suppress("DEPRECATION")
        shadowOf(host.app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(android.content.pm.Signature(certificate))
            applicationInfo = android.content.pm.ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                metaData = android.os.Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity") }
            }
        })
        host.callDart(HostAppTest.ROUTER, "openPage", mapOf("url" to "http://h5.test/page", "style" to 0))
        page = host.topPage()
    }

    @After
    fun tearDown() = host.close()

    /**
     * Earlier intents are cleared first, so first{} can only find the hand-off from this call.
     */
    private fun sentToWeChat(name: String, args: String): Intent {
        host.external.clear()
        host.postBridge(page, """{"id":1,"name":"$name","args":$args}""")
        // Polls for up to 5 s, idling 20 ms and flushing started intents each round. If no intent
        // for the package appears, first{} throws NoSuchElementException.
        val end = System.currentTimeMillis() + 5_000
        while (host.external.none { it.component?.packageName == "com.tencent.mm" } && System.currentTimeMillis() < end) {
            host.idle(20)
            host.openStarted()
        }
        return host.external.first { it.component?.packageName == "com.tencent.mm" }
    }

    @Test
    fun sharesAndMiniProgramReachWeChat() {
        // scene 1 from the page must come through unchanged in Req.scene.
        val web = sentToWeChat("webpageShareToWx", """{"title":"t","description":"d","webpageUrl":"http://h5.test/s","scene":1}""")
        val req = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req(web.extras)
        assertEquals(1, req.scene)
        assertEquals("t" to "http://h5.test/s", req.message.title to (req.message.mediaObject as com.tencent.mm.opensdk.modelmsg.WXWebpageObject).webpageUrl)

        val text = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req(sentToWeChat("textShareToWx", """{"text":"hello","scene":0}""").extras)
        assertEquals("hello", (text.message.mediaObject as com.tencent.mm.opensdk.modelmsg.WXTextObject).text)

        val picture = java.io.File(host.app.cacheDir, "share.png").apply {
            outputStream().use { android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        }
        // A 200 by 200 local PNG given by path must arrive as an image object with non-empty
        // thumbnail bytes.
        val image = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req(sentToWeChat("imageShareToWx", """{"imageUrl":"${picture.path}","scene":0}""").extras)
        assertTrue(image.message.mediaObject is com.tencent.mm.opensdk.modelmsg.WXImageObject)
        assertTrue(image.message.thumbData.isNotEmpty())

        // The mini program goes through the provider query rather than an intent, so it is checked
        // in WeChatProvider.queries after 200 ms of idling. type 2 arrives there as the string
        // "2".
        host.postBridge(page, """{"id":2,"name":"openWxMiniProgram","args":{"userName":"gh_1","path":"pages/a","type":2}}""")
        host.idle(200)
        assertTrue(WeChatProvider.queries.last().containsAll(listOf("gh_1", "pages/a", "2")))

        val pay = com.tencent.mm.opensdk.modelpay.PayReq()
        pay.fromBundle(sentToWeChat("requestWxPay", """{"partnerId":"p","prepayId":"pp","nonceStr":"n","timeStamp":"1","sign":"s"}""").extras)
        // The page never sends a package value; the action fills in Sign=WXPay itself.
        assertEquals(listOf("p", "pp", "Sign=WXPay"), listOf(pay.partnerId, pay.prepayId, pay.packageValue))
    }

    @Test
    fun payAnswerIsBroadcast() {
        val received = mutableListOf<Intent>()
        // Listens on the local broadcast action that carries the payment result; the action string
        // must match exactly for anything to arrive.
        LocalBroadcastManager.getInstance(host.app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received.add(intent) }
        }, IntentFilter("com.ixmeto.action.localBoradcast.wxApyResult"))
        // An answer with code -2; that code is what the broadcast must carry.
        val resp = com.tencent.mm.opensdk.modelpay.PayResp().apply { errCode = -2; errStr = "cancel" }
        // The WeChat app's answer, with the checksum its SDK protocol carries
        val content = "weixin://sendresp?appid=WX_APP_ID_PLACEHOLDER"
        // A static method is called by reflection with the content, the SDK version number and the
        // package name. The bytes it returns are sent as _mmessage_checksum.
        val checksum = Class.forName("com.tencent.mm.opensdk.channel.a.a").getDeclaredMethod("a", String::class.java, Int::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(null, content, 0x27000D00, "com.tencent.mm") as ByteArray
        // The extras mirror an incoming answer: the response bundle, command type, token key,
        // message content, SDK version, sending package and checksum.
        val answer = Intent(host.app, WXPayEntryActivity::class.java).putExtras(android.os.Bundle().also { resp.toBundle(it) })
            .putExtra("_wxapi_command_type", resp.type).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 0x27000D00)
            .putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("_mmessage_checksum", checksum)
        val payPage = host.open(WXPayEntryActivity::class.java, answer)
        // single() requires exactly one broadcast. errcode defaults to 0 when missing, so a
        // broadcast without it would also fail.
        assertEquals(-2, received.single().getIntExtra("errcode", 0))
        assertEquals(true, payPage.isFinishing)
    }
}
