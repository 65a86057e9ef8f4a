/*
 * Exercises the bridge actions of the native web container from end to end. Each test posts a JSON
 * message as the page's script would, then checks one or more of: the callbackJs script sent back,
 * the views the page shows, and the intents and activities it starts. WebPageTest covers page
 * chrome, dispatch, storage, navigation and device actions on a page opened in setUp after the API
 * environment is set. WebPageDeviceTest and WebPageMediaTest grant permissions up front, await
 * answers that arrive later through awaitCallback, and use a MockWebServer for network actions.
 * QrCodes draws real QR images for the scanner paths.
 */
package com.example.xs_plate_stone

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.braranor.web_container.core.WebPageFragment
import com.braranor.web_container.page.NativeWebViewActivity
import com.offline.function.commlib.R
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class WebPageTest {

    private lateinit var host: AppHost
    private lateinit var page: NativeWebViewActivity
    private val server = MockWebServer()
    /**
     * Pre-incremented by call(), so ids start at 1; JUnit makes a new instance for each test, so
     * the count restarts per test.
     */
    private var id = 0

    @Before
    fun setUp() {
        host = AppHost().start()
        // The API environment and app id are set through the config channel before the first page
        // opens.
        host.callDart(HostAppTest.CONFIG, "setApiEnv", mapOf("env" to 2, "appId" to "app.id"))
        page = openPage("http://h5.test/page", 0)
    }

    @After
    fun tearDown() {
        // The host closes first, then the mock server shuts down; shutdown is harmless even if the
        // test never started the server.
        host.close()
        server.shutdown()
    }

    private fun openPage(url: String, style: Int): NativeWebViewActivity {
        host.callDart(HostAppTest.ROUTER, "openPage", mapOf("url" to url, "style" to style))
        return host.topPage()
    }

    /** Posts {id, name, args} as the page's script does; the one callback script it gets back. */
    private fun call(name: String, args: String = "{}", on: NativeWebViewActivity = page): String {
        // Pre-increment makes the first id 1. A test that reads id right after a call gets that
        // call's id, as pageChromeActions does.
        val callId = ++id
        val scripts = host.postBridge(on, """{"id":$callId,"name":"$name","args":$args}""")
        // single{} fails if the page got no answer for this id, or more than one, in the scripts
        // postBridge returned. Actions that answer later therefore go through awaitCallback
        // instead.
        return scripts.single { it.startsWith("XSBridge.Core.callbackJs({id:$callId,") }
    }

    /**
     * Captures everything between args: and the closing }) of a success callback. For example,
     * XSBridge.Core.callbackJs({id:5, status:true, args:{value:"v"}}) yields {value:"v"}. The !!
     * throws on a failure callback.
     */
    private fun ok(args: String) = Regex("""XSBridge\.Core\.callbackJs\(\{id:\d+, status:true, args:(.*)\}\)""").find(args)!!.groupValues[1]

    private fun view(id: Int, on: NativeWebViewActivity = page): View = on.findViewById(id)

    @Test
    fun pageOpensWithItsBarSendsItsEventsAndShowsTheErrorPage() {
        // Style 0 shows the full title bar.
        assertEquals(View.VISIBLE, view(R.id.include_title_bar).visibility)
        // a page with the bridge takes no script over plain http into a secure page
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, host.systemWebView(page).settings.mixedContentMode)
        // Opening the page already sent a webViewWillAppear event through callJsHandler.
        assertTrue(RecordingWebView.scripts.any { it.startsWith("window.XSBridge.Core.callJsHandler({\"name\":\"webViewWillAppear\"") })

        val webView = host.systemWebView(page)
        // The page's real WebViewClient is driven directly: start, a host-lookup error on the main
        // frame, then finish.
        val client = shadowOf(webView).webViewClient
        client.onPageStarted(webView, page.url, null)
        client.onReceivedError(webView, object : android.webkit.WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse(page.url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : android.webkit.WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        client.onPageFinished(webView, page.url)
        // The error view is the second child of the content frame.
        val errorView = (view(R.id.fl_webview_content) as FrameLayout).getChildAt(1)
        assertEquals(View.VISIBLE, errorView.visibility)
        // Clicking the error view hides it again.
        errorView.performClick()
        assertEquals(View.GONE, errorView.visibility)

        // With no history to go back in, onBack returns false and the activity finishes itself.
        assertFalse(page.webPageFragment.onBack())
        assertTrue(page.isFinishing)
    }

    @Test
    fun bridgeDispatchesInOrderAndAnswersMissingActions() {
        // getAppInfo is first answered natively, with version 1.0.0.
        assertEquals("XSBridge.Core.callbackJs({id:1, status:true, args:{version:\"1.0.0\"}})", call("getAppInfo"))
        // A message with no args is still answered, with the id it was sent with.
        assertEquals("XSBridge.Core.callbackJs({id:100, status:true, args:1})", host.postBridge(page, """{"id":100,"name":"getAppVersion"}""").single())
        // An unknown name is answered with status false and args null rather than left silent.
        assertEquals("XSBridge.Core.callbackJs({id:2, status:false, args:null})", call("noSuchAction"))

        // A Dart handler on the bridge channel answers every call with a success status and a
        // result map.
        host.mainEngine.dartExecutor.setDartHandler(HostAppTest.BRIDGE) { _, result -> result.success(mapOf("status" to "ResultStatus.success", "result" to mapOf("version" to "dart"))) }
        // After transmit_register_name, the same action is forwarded to Dart. Its result map comes
        // back serialised as JSON with quoted keys, unlike the native answer.
        host.callDart(HostAppTest.BRIDGE, "transmit_register_name", "getAppInfo")
        assertEquals("XSBridge.Core.callbackJs({id:3, status:true, args:{\"version\":\"dart\"}})", call("getAppInfo"))
        // transmitDeleteName removes the forwarding registered above.
        host.callDart(HostAppTest.BRIDGE, "transmitDeleteName", "getAppInfo")
    }

    @Test
    fun pageChromeActions() {
        assertTrue(call("setPageTitle", """{"title":"标题"}""").contains("status:true"))
        assertEquals("标题", (view(R.id.tv_title_mid) as TextView).text)
        call("setLeadingAction", """{"title":"返回"}""")
        // The leading action keeps the id of the call that set it, read from the counter right
        // after that call.
        val leading = id
        view(R.id.tv_left).performClick()
        host.idle()
        // Tapping the left title item answers that same id again, with empty args.
        assertEquals("XSBridge.Core.callbackJs({id:$leading, status:true, args:{}})", RecordingWebView.scripts.last())
        // Type "1" swaps the full title bar for the mini one.
        call("setPageStyle", """{"type":"1"}""")
        assertEquals(View.VISIBLE, view(R.id.include_title_bar_mini).visibility)
        assertEquals(View.GONE, view(R.id.include_title_bar).visibility)
        assertTrue(call("setStatusBarStyle", """{"style":"3"}""").contains("status:true"))
        // Only the prefix is checked, since bar heights depend on the device.
        assertTrue(ok(call("getStatusBarHeight")).startsWith("{height:"))
        assertTrue(ok(call("getNavigationBarHeight")).startsWith("{height:"))
    }

    @Test
    fun keyboardActions() {
        assertTrue(call("showKeyboard").contains("status:true"))
        assertTrue(call("hideKeyboard").contains("status:true"))
        assertTrue(call("updateKeyboardAutoAdaption", """{"auto":true}""").contains("status:true"))
    }

    @Test
    fun keyValueStorageAndSavedData() {
        // Values are stored per domain and key.
        call("saveValue", """{"domain":"d","key":"k","value":"v"}""")
        assertEquals("{value:\"v\"}", ok(call("getValue", """{"domain":"d","key":"k"}""")))
        // A plain string comes back quoted from getValueSupportObject too.
        assertEquals("{value:\"v\"}", ok(call("getValueSupportObject", """{"domain":"d","key":"k"}""")))
        call("saveValue", """{"domain":"d","key":"o","value":"{\"a\":1}"}""")
        // A stored string that parses as JSON comes back as an object, so {"a":1} is returned
        // unquoted.
        assertEquals("{value:{\"a\":1}}", ok(call("getValueSupportObject", """{"domain":"d","key":"o"}""")))
        // removeValueFor answers with the value it removed; a later getValue yields an empty
        // string.
        assertEquals("{value:\"v\"}", ok(call("removeValueFor", """{"domain":"d","key":"k"}""")))
        assertEquals("{value:\"\"}", ok(call("getValue", """{"domain":"d","key":"k"}""")))
        // a value with a quote and a backslash comes back as stored
        call("saveValue", """{"domain":"d","key":"q","value":"it's a\\b"}""")
        assertEquals("{value:\"it's a\\\\b\"}", ok(call("getValue", """{"domain":"d","key":"q"}""")))
        // clearDomain drops every key in the domain, including o.
        call("clearDomain", """{"domain":"d"}""")
        assertEquals("{value:\"\"}", ok(call("getValue", """{"domain":"d","key":"o"}""")))

        // saveData takes comma-separated decimal bytes; 255 is written as the byte -1. With no
        // name given, the file name ends in _default.png.
        val saved = File(ok(call("saveData", """{"data":"1, 2, 255"}""")).substringAfter("\"path\":\"").substringBefore("\""))
        assertTrue(saved.name.endsWith("_default.png"))
        assertEquals(listOf<Byte>(1, 2, -1), saved.readBytes().toList())
        // data that is not bytes: no file, no path
        assertEquals("{}", ok(call("saveData", """{"data":"1, x","name":"bad.bin"}""")))
        assertTrue(saved.parentFile!!.listFiles()!!.none { it.name.endsWith("bad.bin") })
    }

    @Test
    fun aPageWithoutItsParametersClosesOnBack() {
        // The activity is built directly from an intent with no url or style, bypassing the
        // router.
        val controller = org.robolectric.Robolectric.buildActivity(NativeWebViewActivity::class.java, Intent(host.app, NativeWebViewActivity::class.java)).setup()
        // Added to host.controllers, the list navigationActions reads to find every web page.
        host.controllers.add(controller)
        val bare = controller.get()
        assertTrue(bare.onBack())
        assertTrue(bare.isFinishing)
    }

    @Test
    fun navigationActions() {
        call("pushPage", """{"url":"http://h5.test/next"}""")
        val next = host.topPage()
        assertEquals("http://h5.test/next", next.url)

        // With pop gestures blocked, back is consumed: onBack returns true, the page stays open,
        // and id 50 is answered once the looper runs.
        host.postBridge(next, """{"id":50,"name":"shouldBlockPopGesture","args":{"isBlock":true}}""")
        assertTrue(next.onBack())
        host.idle()
        assertTrue(RecordingWebView.scripts.contains("XSBridge.Core.callbackJs({id:50, status:true, args:{}})"))
        assertFalse(next.isFinishing)

        // replaceCurrent finishes the calling page and opens the new url on top in its place.
        call("replaceCurrent", """{"url":"http://h5.test/replaced"}""", next)
        assertTrue(next.isFinishing)
        val replaced = host.topPage()
        assertEquals("http://h5.test/replaced", replaced.url)
        // popBackTo closes the pages above the one with that url; the first page stays open.
        call("popBackTo", """{"url":"http://h5.test/page"}""", replaced)
        assertTrue(replaced.isFinishing)
        assertFalse(page.isFinishing)
        assertTrue(call("reloadPage").contains("status:true"))
        // popBack on the first page finishes it.
        call("popBack")
        assertTrue(page.isFinishing)

        // popRoot: back to the Flutter root, every web page closes
        call("pushPage", """{"url":"http://h5.test/deeper"}""", openPage("http://h5.test/first", 0))
        call("popRoot", on = host.topPage())
        // Every web page the host tracked, including the earlier ones, must be finishing.
        assertTrue(host.controllers.map { it.get() }.filterIsInstance<NativeWebViewActivity>().all { it.isFinishing })
        assertFalse(host.main.isFinishing)
    }

    @Test
    fun appAndDeviceActions() {
        assertTrue(ok(call("getDeviceInfo")).contains("\"systemName\":\"android\""))
        // permissionId 3 follows the camera permission here: it reads false before the grant and
        // true after it.
        assertEquals("{\"permissionId\":3,\"hasPermission\":false}", ok(call("judgeHasPermission", """{"permissionId":3}""")))
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA)
        assertEquals("{\"permissionId\":3,\"hasPermission\":true}", ok(call("judgeHasPermission", """{"permissionId":3}""")))

        // An empty clipboard answers with an empty content string.
        assertEquals("{\"content\":\"\"}", ok(call("getClipboardContent")))
        call("saveClipboardContent", """{"content":"copied"}""")
        assertEquals("copied", (host.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        assertEquals("{\"content\":\"copied\"}", ok(call("getClipboardContent")))

        // Robolectric's package manager resolves no activity for the settings intent until a
        // ResolveInfo is registered for it.
        val settings = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, android.net.Uri.parse("package:${host.app.packageName}"))
        shadowOf(host.app.packageManager).addResolveInfoForIntent(settings, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.android.settings"; name = "Settings" }
        })
        call("openSysSetting")
        // The settings screen is another app, so its intent is recorded in host.external.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, host.external.last().action)
    }

    @Test
    fun openCameraAsksThePersonForThePermissions() {
        // The same message is posted twice, once to be refused and once to be allowed.
        val openCamera = """{"id":1,"name":"openCamera","args":{"type":"photo","quality":"low","videoMaxSecond":10}}"""
        host.postBridge(page, openCamera)
        // answerPermissions returns the permissions that were asked for. Refusing shows a toast
        // and opens no camera.
        assertTrue(host.answerPermissions(page, allow = false).contains(Manifest.permission.CAMERA))
        // The toast's text is found by walking its view tree.
        assertTrue(viewTree(org.robolectric.shadows.ShadowToast.getLatestToast().view!!).any { (it as? TextView)?.text == "获取权限失败" })
        assertFalse(host.opened.last() is com.braranor.web_container.page.CameraActivity)
        host.postBridge(page, openCamera)
        host.answerPermissions(page, allow = true)
        // Allowing the second request opens the camera screen.
        assertTrue(host.opened.last() is com.braranor.web_container.page.CameraActivity)
    }

    @Test
    fun otherAppsAreStartedByIntent() {
        // The url is handed to another app as an ACTION_VIEW intent.
        call("openBrowser", """{"url":"https://example.org/a"}""")
        assertEquals(Intent.ACTION_VIEW to "https://example.org/a", host.external.last().let { it.action to it.dataString })
        // The phone number opens the dialer with an ACTION_DIAL tel: intent and does not place a
        // call.
        call("makePhoneCall", """{"phoneNo":"10086"}""")
        assertEquals(Intent.ACTION_DIAL to "tel:10086", host.external.last().let { it.action to it.dataString })

        // openMapApp shows a popup list of map apps. The first row leads to an intent for one
        // package, carrying the coordinates as lat and lon.
        call("openMapApp", """{"longitude":"120.1","latitude":"30.2"}""")
        val popup = shadowOf(host.app).latestPopupWindow.contentView
        val rows = popup.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        // The popup's list is measured and laid out by hand so its first view holder exists.
        rows.measure(0, 0); rows.layout(0, 0, 480, 800)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.text_content).performClick()
        host.openStarted()
        assertEquals("com.autonavi.minimap", host.external.last().`package`)
        assertTrue(host.external.last().dataString!!.contains("lat=30.2&lon=120.1"))

        // openApp opens the app the page names when it is installed, else says so
        val partner = android.content.ComponentName("org.example.partner", "org.example.partner.MainActivity")
        // Before the package is installed, openApp starts nothing.
        val startedBefore = host.external.size
        host.postBridge(page, """{"id":90,"name":"openApp","args":{"packageId":"${partner.packageName}"}}""")
        assertEquals(startedBefore, host.external.size)
        // The package alone is not enough: a launcher activity with a MAIN and LAUNCHER filter is
        // added, so a launch intent resolves to it.
        shadowOf(host.app.packageManager).installPackage(android.content.pm.PackageInfo().apply {
            packageName = partner.packageName
            applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = partner.packageName }
        })
        shadowOf(host.app.packageManager).addActivityIfNotPresent(partner)
        shadowOf(host.app.packageManager).addIntentFilterForActivity(partner, android.content.IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        host.postBridge(page, """{"id":91,"name":"openApp","args":{"packageId":"${partner.packageName}"}}""")
        assertEquals(partner, host.external.last().component)
    }

    @Test
    fun tiPhoneActionsAndEvents() {
        // the host has no TiPhone: login gets no answer, the others answer as failed
        assertEquals(emptyList<String>(), host.postBridge(page, """{"id":1,"name":"loginTiPhone","args":{"account":"a"}}"""))
        // callTiPhone answers synchronously with a failure.
        assertEquals("XSBridge.Core.callbackJs({id:2, status:false, args:null})", host.postBridge(page, """{"id":2,"name":"callTiPhone","args":{"phone":"10086"}}""").single())
        // the phone's messages and call events reach the page
        com.talderex.lib_offline_res_match.livedatabus.LiveDataBus.get().getDefaultChannel("incomingMessageFromTiPhone").postValue(mapOf("from" to "10086"))
        host.idle()
        assertTrue(RecordingWebView.scripts.last(), RecordingWebView.scripts.last().contains("incomingMessageFromTiPhone") && RecordingWebView.scripts.last().contains("10086"))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class WebPageDeviceTest {

    private lateinit var host: AppHost
    private lateinit var page: NativeWebViewActivity
    private val server = MockWebServer()

    @Before
    fun setUp() {
        host = AppHost().start()
        // All permissions are granted up front, so these device actions never stop to ask.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        host.callDart(HostAppTest.ROUTER, "openPage", mapOf("url" to "http://h5.test/page", "style" to 0))
        page = host.topPage()
    }

    @After
    fun tearDown() {
        host.close()
        server.shutdown()
    }

    /**
     * Waits for the callback script with this id; used by actions that answer after the bridge
     * call returns.
     */
    private fun await(id: Int) = host.awaitCallback(id)

    private fun post(id: Int, name: String, args: String) = host.postBridge(page, """{"id":$id,"name":"$name","args":$args}""")

    @Test
    fun filesAndNetworkActions() {
        // MockWebServer serves enqueued responses in order: the echo, the 404, the download body
        // and the upload answer.
        server.enqueue(MockResponse().setBody("{\"echo\":1}"))
        server.enqueue(MockResponse().setResponseCode(404).setBody("{}"))
        server.enqueue(MockResponse().setBody("downloaded"))
        server.enqueue(MockResponse().setBody("{\"code\":1001,\"data\":[\"http://cdn.test/a.txt\"]}"))
        // The body object is sent as compact JSON, with its number kept numeric.
        post(1, "sendRequest", """{"url":"${server.url("/api")}","method":"POST","header":{"h":"1"},"body":{"q":"x","qty":3}}""")
        assertEquals("XSBridge.Core.callbackJs({id:1, status:true, args:{\"echo\":1}})", await(1))
        val sent = server.takeRequest()
        assertEquals("POST" to "{\"q\":\"x\",\"qty\":3}", sent.method to sent.body.readUtf8())
        // the login token goes only to the page's own host
        assertEquals(null, sent.getHeader("token"))
        post(2, "sendRequest", """{"url":"${server.url("/missing")}","method":"GET","header":{}}""")
        assertTrue(await(2).contains("status:false"))

        post(3, "download", """{"url":"${server.url("/file.txt")}"}""")
        // The download answer carries the saved path between result:' and the next quote.
        val downloaded = File(await(3).substringAfter("result:'").substringBefore("'"))
        assertEquals("downloaded", downloaded.readText())

        val local = File(host.app.filesDir, "note.txt").apply { writeText("hello") }
        post(4, "upload", """{"url":"${server.url("/upload")}","path":"${local.path}","params":{"objectName":"o"},"fileKey":"file"}""")
        // The upload answer passes on the url from the server's data array.
        assertTrue(await(4).contains("\"url\":\"http://cdn.test/a.txt\""))
        // Requests are taken in arrival order. These two are the 404 and the download, so the next
        // one is the upload, whose body must hold the file's text.
        server.takeRequest(); server.takeRequest()
        assertTrue(server.takeRequest().body.readUtf8().contains("hello"))
        // a download the server doesn't have fails
        server.enqueue(MockResponse().setResponseCode(404).setBody("missing"))
        post(10, "download", """{"url":"${server.url("/gone.txt")}"}""")
        // A failed download answers status false with an empty result.
        assertEquals("XSBridge.Core.callbackJs({id:10, status:false, args:{result:''}})", await(10))
        // The failed request is taken so later takeRequest calls stay in step.
        server.takeRequest()

        // saveExcel and saveVideo take these two responses in order; each answers with a savePath
        // to the saved body.
        server.enqueue(MockResponse().setBody("sheet"))
        server.enqueue(MockResponse().setBody("movie"))
        post(6, "saveExcel", """{"url":"${server.url("/report.xls")}"}""")
        assertEquals("sheet", File(await(6).substringAfter("\"savePath\":\"").substringBefore("\"")).readText())
        post(7, "saveVideo", """{"url":"${server.url("/clip.mp4")}"}""")
        assertEquals("movie", File(await(7).substringAfter("\"savePath\":\"").substringBefore("\"")).readText())
        val png = java.io.ByteArrayOutputStream().also { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        // savePhoto takes a base64 data URL and answers synchronously, so its script is read from
        // postBridge's return rather than awaited.
        val photo = post(8, "savePhoto", """{"image":"data:image/png;base64,${android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP)}"}""")
        assertTrue(File(photo.single { it.contains("id:8,") }.substringAfter("path:'").substringBefore("'")).length() > 0)

        // The picker lists the files of external storage by name.
        val picked = File(android.os.Environment.getExternalStorageDirectory(), "picked.txt").apply { writeText("12345") }
        post(5, "selectLocalFile", "{}")
        val picker = host.opened.last()
        // The picker's content is a bare ListView, the first child of android.R.id.content.
        val list = picker.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.widget.ListView
        // The item is clicked at the position of its name; first{} fails if picked.txt is not
        // listed.
        list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it) == "picked.txt" }, 0)
        host.deliverResult(picker)
        assertTrue(await(5).contains(picked.path))
        // with an extension, only its files (the device's type table knows pdf)
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf")
        File(android.os.Environment.getExternalStorageDirectory(), "doc.pdf").writeText("%PDF")
        post(11, "selectLocalFile", """{"fileExtension":"pdf"}""")
        val pdfs = (host.opened.last().findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.widget.ListView).adapter
        assertEquals(listOf("doc.pdf"), (0 until pdfs.count).map { pdfs.getItem(it) }.filter { !(it as String).endsWith("/") })
        // Closed without a pick, so this request is never answered in the test.
        host.opened.last().finish()

        // previewFile: downloaded into the app's folder, then handed to X5's file reader, which
        // without its own core offers the apps that view the file (shared through its provider);
        // the one picked "just once" opens it
        val reader = android.content.ComponentName("org.example.reader", "org.example.reader.View")
        // A reader activity with a VIEW filter for content URIs of application/pdf becomes one of
        // the choices.
        shadowOf(host.app.packageManager).addActivityIfNotPresent(reader)
        shadowOf(host.app.packageManager).addIntentFilterForActivity(reader, android.content.IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("content"); addDataType("application/pdf") })
        // FileDownloader asks for the first byte, then the file
        repeat(2) { server.enqueue(MockResponse().setBody("report")) }
        // Reset so the wait below sees only the chooser this call opens.
        org.robolectric.shadows.ShadowDialog.reset()
        post(9, "previewFile", """{"url":"${server.url("/doc/report.pdf")}"}""")
        val folder = File(host.app.filesDir, "ume/download")
        // Polls up to 100 rounds, each 20 ms of looper time plus a 20 ms sleep, until a dialog
        // appears.
        for (i in 0 until 100) {
            if (org.robolectric.shadows.ShadowDialog.getLatestDialog() != null) break
            host.idle(20); Thread.sleep(20)
        }
        // By then the body has been saved in filesDir/ume/download under a .pdf name.
        assertEquals("report", folder.listFiles()!!.single { it.name.endsWith(".pdf") }.readText())
        val chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView
        val apps = viewTree(chooser).filterIsInstance<android.widget.ListView>().single()
        (0 until apps.childCount).map { apps.getChildAt(it) }.first { reader.className in texts(it) }.performClick()
        // The once-only button is found by its exact text.
        viewTree(chooser).first { (it as? TextView)?.text == "仅此一次" }.performClick()
        host.openStarted()
        val viewed = host.external.last()
        // The file reaches the reader as a content Uri, not as a file path.
        assertEquals(reader.packageName to "content", viewed.`package` to viewed.data?.scheme)
        // a file whose address has no extension is downloaded too
        repeat(2) { server.enqueue(MockResponse().setBody("notes")) }
        post(12, "previewFile", """{"url":"${server.url("/doc/notes")}"}""")
        for (i in 0 until 100) {
            // A name without an extension contains no dot; the loop waits for such a file holding
            // notes.
            if (folder.listFiles()!!.any { !it.name.contains('.') && it.readText() == "notes" }) break
            host.idle(20); Thread.sleep(20)
        }
        assertTrue(folder.listFiles()!!.any { !it.name.contains('.') && it.readText() == "notes" })
    }

    /**
     * Collects the text of every TextView under the view, used to find the reader's row by its
     * class name.
     */
    private fun texts(view: View): List<String> = viewTree(view).mapNotNull { (it as? TextView)?.text?.toString() }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class WebPageMediaTest {

    private lateinit var host: AppHost
    private lateinit var page: NativeWebViewActivity

    @Before
    fun setUp() {
        host = AppHost().start()
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        host.callDart(HostAppTest.ROUTER, "openPage", mapOf("url" to "http://h5.test/page", "style" to 0))
        page = host.topPage()
    }

    @After
    fun tearDown() = host.close()

    private fun await(id: Int) = host.awaitCallback(id)

    private fun post(id: Int, name: String, args: String) = host.postBridge(page, """{"id":$id,"name":"$name","args":$args}""")

    @Test
    fun mediaActions() {
        post(1, "openCamera", """{"type":"photo","quality":"low","videoMaxSecond":10}""")
        val camera = host.opened.last() as com.braranor.web_container.page.CameraActivity
        // capture() takes the photo; the answer comes later and is awaited.
        camera.findViewById<com.cjt2325.cameralibrary.JCameraView>(R.id.jcameraview).capture()
        // Whitespace is stripped from the answer before matching, so its layout does not matter.
        val photo = await(1).replace(Regex("\\s"), "")
        assertTrue(photo.contains("\"type\":\"photo\""))
        assertTrue(File(photo.substringAfter("\"path\":\"").substringBefore("\"")).isFile)
        // a capture left without a picture gets no answer
        post(5, "openCamera", """{"type":"photo","quality":"low","videoMaxSecond":10}""")
        val left = host.opened.last() as com.braranor.web_container.page.CameraActivity
        // clickLeft leaves the camera without taking a picture.
        left.findViewById<com.cjt2325.cameralibrary.JCameraView>(R.id.jcameraview).clickLeft()
        host.openStarted()
        host.idle()
        assertTrue(left.isFinishing)
        // Whitespace is stripped here too, so a reformatted callback for id 5 would still be
        // caught.
        assertTrue(RecordingWebView.scripts.none { it.replace(Regex("\\s"), "").startsWith("XSBridge.Core.callbackJs({id:5,") })

        // openPhoto: the album picks a picture, the page gets its path and thumbnail
        val picture = File(host.app.filesDir, "album.png").apply {
            outputStream().use { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        }
        // maxCount is sent as a string.
        post(4, "openPhoto", """{"type":"photo","quality":"low","maxCount":"1"}""")
        val album = host.opened.last() as com.luck.picture.lib.PictureSelectorActivity
        // The selector's result is set the way PictureSelector returns it, then the activity is
        // finished and its result delivered to the page.
        album.setResult(android.app.Activity.RESULT_OK, com.luck.picture.lib.PictureSelector.putIntentResult(arrayListOf(
            com.luck.picture.lib.entity.LocalMedia().apply { path = picture.path; realPath = picture.path })))
        album.finish()
        host.deliverResult(album)
        val picked = await(4)
        // The whole answer is the assertion message, so a failure shows it.
        assertTrue(picked, picked.contains("status:true") && picked.contains("\"path\":\"${picture.path}\"") && picked.contains("data:image/png;base64,"))
        // a video whose length can't be read, picked from an album opened without maxCount
        val clip = File(host.app.filesDir, "clip.mp4").apply { writeText("not a movie") }
        Thread.sleep(800) // the album takes no call within 800 ms of its last
        // This time no maxCount is sent.
        post(6, "openPhoto", """{"type":"video"}""")
        val videos = host.opened.last() as com.luck.picture.lib.PictureSelectorActivity
        videos.setResult(android.app.Activity.RESULT_OK, com.luck.picture.lib.PictureSelector.putIntentResult(arrayListOf(
            com.luck.picture.lib.entity.LocalMedia().apply { path = clip.path; realPath = clip.path })))
        videos.finish()
        host.deliverResult(videos)
        // A file that does not play as a video is still answered, with duration 0.
        assertTrue(await(6).replace(Regex("\\s"), "").contains("\"type\":\"video\",\"duration\":0"))

        post(2, "playVideo", """{"name":"v","url":"http://h5.test/v.mp4","coverImage":""}""")
        assertTrue(host.opened.last() is com.braranor.web_container.page.NativePlayVideoActivity)

        post(3, "imageBrowser", """{"start":0,"images":["http://h5.test/a.png","http://h5.test/b.png"]}""")
        // The image browser shows inside the page itself, not as a new activity.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.cl_img_browner).visibility)
    }

    @Test
    fun locationAction() {
        val manager = host.app.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply { latitude = 30.2; longitude = 120.1 })
        post(1, "getLocation", "{}")
        // 4.5 s of looper time lets the location request finish before the answer is awaited.
        host.idle(4_500)
        // The coordinates come back as strings.
        assertTrue(await(1).contains("\"longitude\":\"120.1\",\"latitude\":\"30.2\""))
    }

    @Test
    fun scanCodeAnswersTheCodeAndACancel() {
        post(1, "scanCode", "{}")
        val scanner = host.opened.last() as com.ixmeto.scanlib.XsScanActivity
        scanner.cameraScan.onFrame(QrCodes.bitmap("http://h5.test/scanned"))
        host.deliverResult(scanner)
        // The scanned url comes back with / escaped as \/ and an env query appended.
        assertTrue(await(1).contains("status:true, args:{result:\"http:\\/\\/h5.test\\/scanned?env="))
        // a code with a quote reaches the page as its text
        post(3, "scanCode", "{}")
        val quoted = host.opened.last() as com.ixmeto.scanlib.XsScanActivity
        quoted.cameraScan.onFrame(QrCodes.bitmap("it's"))
        host.deliverResult(quoted)
        // Even text that is not a url gets ?env= appended, and its quote passes through unchanged.
        assertTrue(await(3).contains("status:true, args:{result:\"it's?env="))

        post(2, "scanCode", "{}")
        val cancelled = host.opened.last() as com.ixmeto.scanlib.XsScanActivity
        // Closing with any view cancels: the answer has status false and an empty result.
        cancelled.onClose(View(cancelled))
        host.deliverResult(cancelled)
        assertEquals("XSBridge.Core.callbackJs({id:2, status:false, args:{result:\"\"}})", await(2))
    }

    @Test
    fun biologicalAuthenticationAnswersTheSensor() {
        post(1, "biologicalAuthentication", "{}")
        // With no detected hardware, the action answers onHwUnavailable.
        assertTrue(await(1).contains("{\"resString\":\"onHwUnavailable\"}"))
        val fingerprints = org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowFingerprintManager>(
            host.app.getSystemService(android.hardware.fingerprint.FingerprintManager::class.java))
        fingerprints.setIsHardwareDetected(true)
        // With hardware and one enrolled fingerprint, a prompt opens.
        fingerprints.setDefaultFingerprints(1)
        org.robolectric.shadows.ShadowDialog.reset()
        post(2, "biologicalAuthentication", "{}")
        val end = System.currentTimeMillis() + 5_000
        // Waits up to 5 s for the prompt dialog before reporting a successful match.
        while (org.robolectric.shadows.ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) host.idle(20)
        fingerprints.authenticationSucceeds()
        assertTrue(await(2).contains("{\"resString\":\"onSucceeded\"}"))
    }

    @Test
    fun pushAndAccountActionsReachTheHost() {
        val calls = mutableListOf<String>()
        // The handler on the web channel records each method and answers null.
        host.mainEngine.dartExecutor.setDartHandler(HostAppTest.WEB) { call, result -> calls.add(call.method); result.success(null) }
        post(1, "needLogin", "{}")
        // needLogin is forwarded to the host as a call of the same name.
        assertEquals(listOf("needLogin"), calls)
        // getUserInfo answers success with null args.
        assertEquals("XSBridge.Core.callbackJs({id:2, status:true, args:null})", post(2, "getUserInfo", "{}").single())
        // callAppUpdate answers a failure synchronously.
        assertEquals("XSBridge.Core.callbackJs({id:3, status:false, args:null})", post(3, "callAppUpdate", "{}").single())
    }
}

/** QR codes drawn as bitmaps, as a camera or a picture would show them. */
object QrCodes {
    /**
     * Encodes the text as a 300 by 300 bit matrix and copies each cell to a black or white pixel.
     * matrix[x, y] is read in the same column-row order as setPixel(x, y).
     */
    fun bitmap(text: String): android.graphics.Bitmap {
        val matrix = com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300)
        val bitmap = android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888)
        for (x in 0 until 300) for (y in 0 until 300) bitmap.setPixel(x, y, if (matrix[x, y]) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
        return bitmap
    }
}
