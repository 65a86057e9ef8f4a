/*
 * Drives the host app under Robolectric through AppHost, calling each Flutter method channel the
 * way Dart would and checking the replies, the screens opened, the scripts the recorded web view
 * ran and the requests a MockWebServer received. setUp gives every test its own AppHost, and
 * tearDown closes it and shuts down the server. Work that finishes later is awaited by polling
 * host.idle in 50 ms steps until a reply is answered or a new page is on top, for at most 15
 * seconds. servePackage queues the two responses an offline update reads in order. OneMediaStore
 * is registered as the media provider so the picture gallery lists exactly one file.
 */
package com.example.xs_plate_stone

import android.Manifest
import android.widget.ImageView
import android.widget.TextView
import com.braranor.web_container.page.CameraActivity
import com.braranor.web_container.page.NativeWebViewActivity
import com.braranor.web_container.router.NativePageRegister
import com.braranor.web_container.router.PageRouter
import com.braranor.web_container.router.RouterConst
import com.idlefish.flutterboost.containers.BoostFlutterActivity
import com.offline.function.commlib.R
import com.talderex.lib_offline_res_match.context.ContextDep
import com.talderex.lib_offline_res_match.core.util.OfflinePkgSaveSpUtil
import com.talderex.lib_offline_res_match.service.FloatingLogService
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class HostAppTest {

    /**
     * Answers requests in the order responses were enqueued, so each test queues its responses
     * before the call that triggers the request.
     */
    private val server = MockWebServer()
    /**
     * Assigned in setUp before each test.
     */
    private lateinit var host: AppHost

    @Before
    fun setUp() {
        // Each test starts a new host, so pages and Dart handlers set in one test are not reused
        // by another.
        host = AppHost().start()
    }

    @After
    fun tearDown() {
        // @After runs even when the test fails, so the host and server are released every time.
        host.close()
        server.shutdown()
    }

    /**
     * Assumes the page is already on top when callDart returns. Pages that must fetch their HTML
     * first are awaited with pageAfter instead.
     */
    private fun openPage(url: String = "http://h5.test/page", style: Int = 0): NativeWebViewActivity {
        host.callDart(ROUTER, "openPage", mapOf("url" to url, "style" to style))
        return host.topPage()
    }

    /**
     * Returns the reply even when the 15 seconds run out. A caller asserting on value then sees an
     * unanswered reply instead of hanging.
     */
    private fun awaitReply(reply: AppHost.Reply): AppHost.Reply {
        val end = System.currentTimeMillis() + 15_000
        while (!reply.answered && System.currentTimeMillis() < end) host.idle(50)
        return reply
    }

    /** The page that opens over [previous], once its HTML is fetched. */
    private fun pageAfter(previous: NativeWebViewActivity): NativeWebViewActivity {
        val end = System.currentTimeMillis() + 15_000
        // openStarted runs on each pass so that an activity started in the meantime gets created
        // and can become the top page.
        while (host.topPage() === previous && System.currentTimeMillis() < end) host.idle(50).also { host.openStarted() }
        // On a timeout this is still previous, so the caller's url assertion is what fails.
        return host.topPage()
    }

    /**
     * Builds a zip holding dist/index.html, whose body is the package name, and queues two
     * responses: the package list JSON and then the zip bytes. The update must make no other
     * request in between, because the second request always gets the zip.
     */
    private fun servePackage(name: String): String {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use {
            it.putNextEntry(ZipEntry("dist/index.html"))
            it.write("<html><head></head><body>$name</body></html>".toByteArray())
        }
        val zip = out.toByteArray()
        // Hex MD5 of the zip, two lowercase digits per byte. A byte of -1 formats as "ff", because
        // %x prints a Byte as its unsigned value.
        val md5 = MessageDigest.getInstance("MD5").digest(zip).joinToString("") { "%02x".format(it) }
        server.enqueue(MockResponse().setBody("""{"code":200,"message":"ok","data":[{"downloadPath":"${server.url("/$name.zip")}","fileMd5":"$md5",
            "manifest":{"projectName":"$name","version":"1.0.0","entryURL":"http://h5.test/$name","updateStrategy":{"promptStyle":0}}}]}"""))
        server.enqueue(MockResponse().setBody(Buffer().write(zip)))
        return server.url("/").toString().trimEnd('/')
    }

    /**
     * With no package installed, both engines answer checkLocalPackages with an empty list and
     * showOfflinePackageBean with an empty fileNames.
     */
    @Test
    fun startSetsUpTheAppAndBothEnginesWithTheirPlugins() {
        assertTrue(host.app is MyApplication)
        assertSame(host.app, ContextDep.context())
        // Creates view id 1 through the boost engine's platform view registry. The !! fails the
        // test if no view comes back for "plugins.test/view".
        val view = host.boostEngine.platformViewsController.createView(host.app, "plugins.test/view", 1, Any())!!.view
        assertEquals("PlatformView Demo", (view as TextView).text)
        assertEquals(mapOf("fileNames" to emptyList<String>()), host.callDart(DUPLEX, "showOfflinePackageBean", null, host.boostEngine).value)
        assertEquals(emptyList<String>(), host.callDart(WEB, "checkLocalPackages", null, host.boostEngine).value)
        assertEquals(emptyList<String>(), host.callDart(WEB, "checkLocalPackages").value)
        // The push plugin also answers on the boost engine, not just on the main one.
        assertTrue((host.callDart(PushTest.PUSH, "getPlatformVersion", null, host.boostEngine).value as String).startsWith("Android "))
    }

    @Test
    fun webContainerChannelStartsRunsScriptsAndTheLogWindow() {
        // startFlutterBoost answers with a fixed string.
        assertEquals("FlutterBoost初始化完毕", host.callDart(WEB, "startFlutterBoost").value)
        val page = openPage()
        // Both calls go to the web page on top. The raw script is run as given, while
        // invokeJsMethod wraps its method and args in an XSBridge callJsHandler call, which must
        // be the last script run.
        host.callDart(WEB, "evaluateRawJavaScript", "window.fromDart = 1")
        host.callDart(WEB, "invokeJsMethod", mapOf("method" to "refresh", "args" to mapOf("a" to 1)))
        assertTrue(RecordingWebView.scripts.contains("window.fromDart = 1"))
        assertTrue(RecordingWebView.scripts.last().startsWith("window.XSBridge.Core.callJsHandler({\"name\":\"refresh\""))
        // Running scripts opens no new page.
        assertSame(page, host.topPage())

        // The log window is added as an overlay window, so overlay drawing is allowed before it is
        // opened.
        ShadowSettings.setCanDrawOverlays(true)
        // Only checks that openNiceLog answered; its value is not asserted.
        assertTrue(host.callDart(WEB, "openNiceLog").answered)
        assertTrue(FloatingLogService.isStarted)
        assertEquals(null, host.callDart(WEB, "closeNiceLog").value)
        assertFalse(FloatingLogService.isStarted)
    }

    @Test
    fun configChannelPointsUpdatesAtTheHostWithTheInjectedScript() {
        // each call is answered, so Dart's awaits complete
        assertTrue(listOf(host.callDart(CONFIG, "setApiEnv", mapOf("env" to 1, "appId" to "app.id")),
            host.callDart(CONFIG, "forceSetApiHost", mapOf("host" to servePackage("news"))),
            host.callDart(CONFIG, "injectJavascript", mapOf("jsCode" to "window.injected = 1 < 2", "replacedScriptTag" to "", "replaceContent" to "")),
            host.callDart(CONFIG, "registerWebResourceCacheRule", mapOf("url" to "x"))).all { it.answered && !it.notImplemented })

        // The update runs on the boost engine and consumes both responses servePackage queued: the
        // list first and then the zip.
        val reply = awaitReply(host.callDart(DUPLEX, "updateOfflinePackage", null, host.boostEngine))

        assertEquals("true 更新结束", reply.value)
        // The env given as the number 1 is stored as the string "1".
        assertEquals("1", OfflinePkgSaveSpUtil.env)
        // The first request the server received is the package list request. Its body carries the
        // appId set through setApiEnv.
        assertTrue(server.takeRequest().body.readUtf8().contains("\"appId\":\"app.id\""))
        // The update writes index_env.html next to the unpacked index.html with the injected
        // script in it. The "<" in the script is kept as is.
        assertTrue(File(OfflinePkgSaveSpUtil.activeDir, "news/dist/index_env.html").readText().contains("window.injected = 1 < 2"))
    }

    @Test
    fun bridgeChannelHandsAPageActionToDartAndItsAnswerBack() {
        // Dart's side of the bridge channel answers with a JSON string whose result holds "t-"
        // followed by the user it was sent.
        host.mainEngine.dartExecutor.setDartHandler(BRIDGE) { call, result ->
            result.success("""{"status":"ResultStatus.success","result":{"token":"t-${(call.arguments as Map<*, *>)["user"]}"}}""")
        }
        // Registering the name makes the page's getToken action go to Dart instead of being
        // handled natively.
        assertEquals("注册拦截完成", host.callDart(BRIDGE, "transmit_register_name", "getToken").value)
        val page = openPage()

        val scripts = host.postBridge(page, """{"id":7,"name":"getToken","args":{"user":"u1"}}""")

        // The page gets a single callback script carrying the action's id 7, status true and
        // Dart's result object as args.
        assertEquals(listOf("XSBridge.Core.callbackJs({id:7, status:true, args:{\"token\":\"t-u1\"}})"), scripts)
        // Once the name is deleted, the same action is no longer passed to Dart, and the page gets
        // a single callback with status false.
        host.callDart(BRIDGE, "transmitDeleteName", "getToken")
        assertTrue(host.postBridge(page, """{"id":8,"name":"getToken"}""").single().contains("status:false"))
    }

    @Test
    fun routerChannelOpensEditsAndClosesPages() {
        // openPage answers null. The page it opens is already on top when the call returns.
        assertEquals("reply: null", host.callDart(ROUTER, "openPage", mapOf("url" to "http://h5.test/a", "style" to 1)).toString())
        val page = host.topPage()
        assertEquals("http://h5.test/a", page.url)

        // The HTML that openDynamicPage will download from /dynamic.
        server.enqueue(MockResponse().setBody("<html><body><p class='x'>old</p></body></html>"))
        // Dart answers htmlReplaceAction with the element that should replace the selected one.
        // Any other router call gets notImplemented.
        host.mainEngine.dartExecutor.setDartHandler(ROUTER) { call, result ->
            if (call.method == "htmlReplaceAction") result.success(mapOf("tagName" to "p", "text" to "new", "attributes" to mapOf("class" to "x")))
            else result.notImplemented()
        }
        val url = server.url("/dynamic").toString()
        // Downloads the URL, has Dart replace the element matched by jqSelector "p.x", and opens
        // the saved copy.
        host.callDart(ROUTER, "openDynamicPage", mapOf("url" to url, "style" to 0, "jqSelector" to "p.x"))
        val dynamic = pageAfter(page)
        assertEquals(url, dynamic.url)
        // The edited copy is saved as an .html file somewhere under filesDir/offline, with the
        // attribute written back in double quotes.
        assertTrue(File(dynamic.filesDir, "offline").walk().any { it.name.endsWith(".html") && it.readText().contains("<p class=\"x\">new</p>") })
        // nothing selected: the page opens as downloaded, Dart has nothing to edit
        server.enqueue(MockResponse().setBody("<html><body><p>as is</p></body></html>"))
        val plainUrl = server.url("/plain").toString()
        // "p.none" matches nothing in this HTML, so the page still opens.
        host.callDart(ROUTER, "openDynamicPage", mapOf("url" to plainUrl, "style" to 0, "jqSelector" to "p.none"))
        val plain = pageAfter(dynamic)
        assertEquals(plainUrl, plain.url)

        host.callDart(ROUTER, "registerNavigationCustomBtnEvent", mapOf("icon" to "http://h5.test/icon.png", "page" to "home"))
        val events = mutableListOf<String>()
        // Replaces the handler with one that only records method names and never answers, so the
        // button's tap is seen as a call to Dart.
        host.mainEngine.dartExecutor.setDartHandler(ROUTER) { call, _ -> events.add(call.method) }
        val iconPage = openPage("http://h5.test/b")
        // The custom button registered above shows as iv_right on pages opened afterwards; tapping
        // it sends its callback to Dart.
        iconPage.findViewById<ImageView>(R.id.iv_right).performClick()
        assertEquals(listOf("registerNavigationCustomBtnEventCallback"), events)

        // closePage finds the page by its URL, which here is the first page opened.
        assertTrue(host.callDart(ROUTER, "closePage", mapOf("url" to "http://h5.test/a")).answered)
        assertTrue(page.isFinishing)
        // closeAllPage finishes every page still open: the dynamic page, the plain page and the
        // icon page.
        assertTrue(host.callDart(ROUTER, "closeAllPage").answered)
        assertTrue(dynamic.isFinishing && plain.isFinishing && iconPage.isFinishing)
    }

    @Test
    fun duplexChannelAnswersAFailedUpdateAndACancelledAlbum() {
        // The package list request gets a 500, so the update fails before any download.
        server.enqueue(MockResponse().setResponseCode(500))
        host.callDart(CONFIG, "forceSetApiHost", mapOf("host" to server.url("/").toString().trimEnd('/')))

        val reply = awaitReply(host.callDart(DUPLEX, "updateOfflinePackage", null, host.boostEngine))

        // A failed update is still answered, with a value that starts with "false" followed by the
        // failure text.
        assertTrue((reply.value as String).startsWith("false 请求失败"))
        // An unknown method is either left unanswered or answered as not implemented; either is
        // accepted.
        assertTrue(host.callDart(DUPLEX, "unknown", null, host.boostEngine).let { !it.answered || it.notImplemented })

        // A web page is put on top before the album is opened.
        openPage()
        val album = host.callDart(DUPLEX, "openAlbum", null, host.boostEngine)
        val picker = host.opened.last()
        assertEquals("com.luck.picture.lib.PictureSelectorActivity", picker.javaClass.name)
        // Backing out of the picker cancels it. The album call is then answered with an empty
        // string.
        picker.onBackPressed()
        host.idle()
        assertEquals("", album.value)
    }

    @Test
    fun galleryPreviewsAPictureAndPlaysAVideo() {
        // The gallery reads the files the media store lists, so storage permissions are granted
        // first.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Writes a real 8 x 8 PNG, so the _data path that OneMediaStore reports points to a file
        // that exists.
        val picture = File(host.app.getExternalFilesDir(null), "a.png").apply {
            outputStream().use { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        }
        // the gallery opens and a tap on its thumbnail previews it (preview is on by default); it
        // takes no call or tap within 800 ms (of the clock) of its last in this process
        fun openAndTap(open: () -> Unit): android.app.Activity {
            Thread.sleep(800)
            open()
            // The gallery is the last screen opened by open().
            val grid = host.opened.last().findViewById<androidx.recyclerview.widget.RecyclerView>(com.luck.picture.lib.R.id.picture_recycler)
            val media = { grid.adapter as com.luck.picture.lib.adapter.PictureImageGridAdapter? }
            // Polls up to 200 times, about 40 ms of waiting each, until the adapter holds data and
            // every item has been laid out as a child of the grid.
            for (i in 0 until 200) { if (media()?.isDataEmpty == false && grid.childCount == media()!!.itemCount) break; host.idle(20); Thread.sleep(20) }
            Thread.sleep(800)
            // Taps the grid's last child. With the store listing one file, this is that file's
            // cell.
            grid.getChildAt(grid.childCount - 1).performClick()
            host.idle()
            // single() requires exactly one screen to be started by the tap.
            return host.openStarted().single()
        }
        // Registers for the "media" authority, so the gallery's queries read one PNG image.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", OneMediaStore(picture, "image/png"))
        val preview = openAndTap { host.callDart(DUPLEX, "openAlbum", null, host.boostEngine) }
        assertEquals("com.luck.picture.lib.PicturePreviewActivity", preview.javaClass.name)

        // Same file, now listed as video/mp4, so media_type becomes 3 and a tap plays it instead
        // of previewing it.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", OneMediaStore(picture, "video/mp4"))
        val page = openPage()
        // This time the gallery is opened from a page through the bridge's openPhoto action,
        // asking for videos.
        val player = openAndTap { host.postBridge(page, """{"id":1,"name":"openPhoto","args":{"type":"video","quality":"low","maxCount":"1"}}""") }
        assertEquals("com.luck.picture.lib.PictureVideoPlayActivity", player.javaClass.name)
    }

    @Test
    fun nativeRouterOpensFlutterPagesNativePagesAndTheWebPage() {
        // Registers "/flutter/home" as a Flutter page, so the native router opens it in a
        // BoostFlutterActivity with the url as an extra.
        host.callDart(WEB, "registerPageBuilders", mapOf("key" to "/flutter/home"))
        assertTrue(PageRouter.openPageByUrl("/flutter/home", mapOf("id" to 1)))
        host.openStarted()
        assertEquals("/flutter/home", (host.opened.last() as BoostFlutterActivity).intent.getStringExtra("url"))

        // A web URL opened from Flutter opens a web page, with urlParams appended as its query
        // string.
        host.callDart("flutter_boost", "openPage", mapOf("url" to "http://h5.test/from-flutter", "urlParams" to mapOf("q" to "1")), host.boostEngine)
        assertEquals("http://h5.test/from-flutter?q=1", host.topPage().url)

        val camera = PageRouter.generateParamMap(NativePageRegister.PrePageName.NATIVE_CAMERA_PAGE.name, mapOf("type" to "photo"))
        // No camera or audio permission has been granted yet, so this first attempt starts no
        // CameraActivity.
        PageRouter.openPageByUrl("sample://nativePage", camera)
        host.idle()
        assertFalse(host.openStarted().any { it is CameraActivity })
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        PageRouter.openPageByUrl("sample://nativePage", camera)
        // After the grant, the same request starts exactly one screen, the camera.
        assertTrue(host.openStarted().single() is CameraActivity)
        // a bare jump from Dart: only the jumpTag
        host.callDart("flutter_boost", "openPage", mapOf("url" to "sample://nativePage",
            "urlParams" to mapOf(RouterConst.TAG_QUERY to mapOf(RouterConst.NATIVE_JUMP_TAG to NativePageRegister.PrePageName.NATIVE_MAP_SELECTED_POINT.name))), host.boostEngine)
        assertTrue(host.opened.any { it is com.braranor.web_container.page.map.MapActivity })
        // a web page asked with only its url: the other settings take their defaults (dark status-bar text)
        host.callDart("flutter_boost", "openPage", mapOf("url" to "sample://nativePage", "urlParams" to mapOf(RouterConst.TAG_QUERY to mapOf(
            RouterConst.NATIVE_JUMP_TAG to NativePageRegister.PrePageName.NATIVE_WEB_VIEW.name, RouterConst.NATIVE_JUMP_PARAM to """{"url":"http://h5.test/only-url"}"""))), host.boostEngine)
        val onlyUrl = host.topPage()
        assertEquals("http://h5.test/only-url", onlyUrl.url)
        // The infix "and" binds tighter than "!=", so this tests whether the light-status-bar flag
        // is set.
        assertTrue(onlyUrl.window.decorView.systemUiVisibility and android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)
    }

    @Test
    fun nativePageAskedFromAFlutterScreenOpens() {
        // the Flutter screen (a plain Activity) is on top: utilcode's screen asks for the permissions
        val camera = PageRouter.generateParamMap(NativePageRegister.PrePageName.NATIVE_CAMERA_PAGE.name, mapOf("type" to "photo"))
        // The Flutter screen on top asks for the camera permissions through utilcode's
        // UtilsTransActivity.
        host.callDart("flutter_boost", "openPage", mapOf("url" to "sample://nativePage", "urlParams" to camera), host.boostEngine)
        // Allowing the permissions on that screen lets the camera open afterwards.
        host.answerPermissions(host.opened.last() as com.blankj.utilcode.util.UtilsTransActivity, allow = true)
        assertTrue(host.opened.last() is CameraActivity)
    }

    @Test
    fun pushActionsOfAPageReachDartThroughTheLauncherChannel() {
        val calls = mutableListOf<Pair<String, Any?>>()
        // The main engine's web container channel records each call and answers "ok".
        host.mainEngine.dartExecutor.setDartHandler(WEB) { call, result -> calls.add(call.method to call.arguments); result.success("ok") }
        val page = openPage()
        // Opening a page leaves MainActivity.channel set.
        assertNotNull(MainActivity.channel)

        val scripts = host.postBridge(page, """{"id":3,"name":"initMessagePush","args":{"appId":"push-app","isRelease":false}}""")
        host.postBridge(page, """{"id":4,"name":"bindMessageUser","args":{"userId":"u","bizType":"b","token":"t"}}""")
        host.postBridge(page, """{"id":5,"name":"unBindMessageUser","args":{}}""")

        // The bridge actions reach Dart in the order posted, with their args as maps. The empty
        // args {} of unBindMessageUser arrive as null.
        assertEquals(listOf("initMessagePush" to mapOf("appId" to "push-app", "isRelease" to false),
            "bindMessageUser" to mapOf("userId" to "u", "bizType" to "b", "token" to "t"), "unBindMessageUser" to null), calls)
        // Dart's "ok" comes back to the page inside args as result:'ok', under the action's id 3.
        assertEquals(listOf("XSBridge.Core.callbackJs({id:3, status:true, args:{result:'ok'}})"), scripts)
    }

    /**
     * Channel names the tests call. LogWindowTest uses WEB from here too.
     */
    companion object {
        const val WEB = "xs.flutter.plugin/web_container"
        const val CONFIG = "xs.flutter.plugin/web_container_config"
        const val BRIDGE = "xs.flutter.plugin/web_container_bridge"
        const val ROUTER = "xs.flutter.plugin/web_container_page_router"
        const val DUPLEX = "xs.flutter.io/duplex_communication"
    }
}

/** The device's media store holding one file: each query gets the columns it asks for. */
class OneMediaStore(private val file: File, private val mimeType: String) : android.content.ContentProvider() {
    /**
     * Nothing to set up; every query builds its row from the constructor's file and mime type.
     */
    override fun onCreate() = true
    override fun query(uri: android.net.Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): android.database.Cursor {
        // One row of values keyed by column name. media_type is 3 for a mime type starting with
        // "video" and 1 otherwise.
        val values = mapOf("_id" to 1L, "_data" to file.path, "mime_type" to mimeType, "media_type" to if (mimeType.startsWith("video")) 3 else 1,
            "width" to 8, "height" to 8, "duration" to 1_000L, "_size" to file.length(), "bucket_id" to 1L, "bucket_display_name" to "Camera",
            "_display_name" to file.name, "count" to 1)
        // A null projection returns every column in values.
        val columns = projection ?: values.keys.toTypedArray()
        // Each requested column is looked up by its text after the last space, so "count(_id) AS
        // count" reads "count" and gets 1. Columns not in values get 0.
        return android.database.MatrixCursor(columns).apply { addRow(columns.map { values[it.substringAfterLast(' ')] ?: 0 }) }
    }
    /**
     * Queries that pass their paging as a Bundle get the row only when there is no limit argument
     * or it ends in " offset 0". For example, "40 offset 40" gets an empty cursor, so the file is
     * listed once.
     */
    override fun query(uri: android.net.Uri, projection: Array<String>?, args: android.os.Bundle?, signal: android.os.CancellationSignal?) =
        // the picture is on the first page only ("<limit> offset <n>")
        query(uri, projection, null, null, null).takeIf { args?.getString("android:query-arg-sql-limit")?.endsWith(" offset 0") != false } ?: android.database.MatrixCursor(projection)
    /**
     * Reports the file's mime type for every URI.
     */
    override fun getType(uri: android.net.Uri) = mimeType
    /**
     * Writes are ignored: insert returns no URI, and delete and update change 0 rows.
     */
    override fun insert(uri: android.net.Uri, values: android.content.ContentValues?) = null
    override fun delete(uri: android.net.Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: android.net.Uri, values: android.content.ContentValues?, selection: String?, args: Array<String>?) = 0
}
