/*
 * Drives the native screens a web page reaches through its bridge (map picker, video player, QR
 * scanner and image browser) inside Robolectric, with a fresh AppHost for each test. setUp grants
 * the camera, audio, storage and location permissions, then opens one web page through the router
 * channel and keeps it as page. post sends bridge messages to that page. The tests then read the
 * activities that appear in host.opened, the intents in host.external, and the scripts that
 * RecordingWebView records. Answers to the page are matched by the call id they contain.
 * DecodingMediaStore stands in for the platform's MediaStore bitmap loading, so album pictures
 * keep their pixels.
 */
package com.example.xs_plate_stone

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.braranor.web_container.page.NativePlayVideoActivity
import com.braranor.web_container.page.NativeWebViewActivity
import com.braranor.web_container.page.PrePermissionActivity
import com.braranor.web_container.page.ScanQRcodeActivity
import com.braranor.web_container.page.map.MapActivity
import com.ixmeto.scanlib.XsScanActivity
import com.offline.function.commlib.R
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class, DecodingMediaStore::class])
class ScreensTest {

    private lateinit var host: AppHost
    private lateinit var page: NativeWebViewActivity

    @Before
    fun setUp() {
        host = AppHost().start()
        // Every permission the screens use is granted before the page opens, so the tests in this
        // class only exercise the granted path; refusal is covered by
        // openCameraAsksThePersonForThePermissions in WebPageTest.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Style 0 opens the page with its full title bar, as
        // pageOpensWithItsBarSendsItsEventsAndShowsTheErrorPage checks for the same style.
        host.callDart(HostAppTest.ROUTER, "openPage", mapOf("url" to "http://h5.test/page", "style" to 0))
        page = host.topPage()
    }

    @After
    fun tearDown() = host.close()

    /**
     * The message is built by string templating, so args must already be JSON text and name is
     * inserted as it stands, without escaping.
     */
    private fun post(id: Int, name: String, args: String) = host.postBridge(page, """{"id":$id,"name":"$name","args":$args}""")

    /**
     * Robolectric runs no layout pass here, and without one RecyclerView binds no rows, so
     * findViewHolderForAdapterPosition returns null. Measuring and laying out the decor view at an
     * exact 480 by 800 makes the visible rows exist.
     */
    private fun <T : Activity> layout(activity: T): T {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
        return activity
    }

    /**
     * The file is named after the text's hash, so the same text always maps to the same path and a
     * later call overwrites it with an identical picture. The quality value of 100 does not matter
     * for PNG, which is lossless.
     */
    private fun qrImage(text: String) = File(host.app.cacheDir, "qr-${text.hashCode()}.png").apply {
        outputStream().use { QrCodes.bitmap(text).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The page asks for a point within [radius] metres of where the device is; the map, laid out with its nearby points. */
    private fun openMap(radius: String): MapActivity {
        // A GPS provider is enabled and a fix is simulated before the page asks, so the map has a
        // position to centre its circle and nearby search on.
        val manager = host.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.2745; longitude = 120.1648 })
        post(1, "locationMapSelect", """{"radius":"$radius"}""")
        // The map is laid out once so its views exist, given 100 ms of looper time for the nearby
        // search to answer, then laid out again so the rows that search filled get view holders.
        val map = layout(host.opened.last() as MapActivity)
        host.idle(100)
        return layout(map)
    }

    @Test
    fun mapListsNearbyPointsAndAnswersThePickedOne() {
        val map = openMap("500")
        val rows = map.findViewById<RecyclerView>(R.id.rvPoi)
        // Titles come from bound view holders, so this only sees rows created by the latest layout
        // pass; every call follows a layout(map).
        fun titles() = (0 until rows.adapter!!.itemCount).map {
            (rows.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<android.widget.TextView>(R.id.text_title)).text.toString() }
        assertEquals(listOf("西湖文化广场", "武林广场"), titles())
        // a keyword narrows the nearby points
        map.findViewById<android.widget.EditText>(R.id.etSearch).apply { setText("武林") }.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        host.idle(100)
        layout(map)
        assertEquals(listOf("武林广场"), titles())

        // The one remaining row is picked. The map must finish and send a success callback for id
        // 1 whose text holds the title followed by its bracketed, hyphen-joined suffix.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ll_item_main).performClick()
        host.idle()
        assertTrue(map.isFinishing)
        assertTrue(RecordingWebView.scripts.any { it.contains("id:1, status:true") && it.contains("武林广场(杭州市-下城区-体育场路)") })
    }

    @Test
    fun mapRefusesAPointOutsideItsCircle() {
        // 武林广场 lies about 290 m away: inside the search bound, outside a 100 m circle
        val map = openMap("100")
        val rows = map.findViewById<RecyclerView>(R.id.rvPoi)
        // single() fails unless exactly one row has that title, so the point must still be listed
        // even though it lies outside the 100 m radius.
        val row = (0 until rows.adapter!!.itemCount).map { rows.findViewHolderForAdapterPosition(it)!!.itemView }
            .single { it.findViewById<android.widget.TextView>(R.id.text_title).text == "武林广场" }
        row.findViewById<View>(R.id.ll_item_main).performClick()
        host.idle()
        // A refused pick leaves the map open and runs no script for id 1, so the page gets neither
        // a success nor a failure.
        assertFalse(map.isFinishing)
        assertTrue(RecordingWebView.scripts.none { it.contains("id:1,") })
    }

    @Test
    fun videoPlaysThroughTheCacheWithItsPosterAndBackCloses() {
        // An empty coverImage is sent; the player must still load the given url as its data
        // source.
        post(1, "playVideo", """{"name":"v","url":"http://h5.test/v.mp4","coverImage":""}""")
        val player = host.opened.last() as NativePlayVideoActivity
        val video = player.findViewById<cn.jzvd.JzvdStd>(R.id.jz_video)
        assertEquals("http://h5.test/v.mp4", video.jzDataSource.currentUrl.toString())
        // The player's own back button finishes the activity.
        video.backButton.performClick()
        assertTrue(player.isFinishing)
        // from Dart, with no poster given: the poster is the video's frame
        val jump = mapOf(com.braranor.web_container.router.RouterConst.NATIVE_JUMP_TAG to "NATIVE_PLAY_VIDEO",
            com.braranor.web_container.router.RouterConst.NATIVE_JUMP_PARAM to """{"name":"v","url":"http://h5.test/w.mp4"}""")
        // This time the request comes from Dart through flutter_boost's openPage on the boost
        // engine. The native jump tag and its JSON parameters are nested under urlParams.query,
        // and no coverImage key is sent at all.
        host.callDart("flutter_boost", "openPage", mapOf("url" to "sample://nativePage", "urlParams" to mapOf("query" to jump)), host.boostEngine)
        val fromDart = host.opened.last() as NativePlayVideoActivity
        assertEquals("http://h5.test/w.mp4", fromDart.findViewById<cn.jzvd.JzvdStd>(R.id.jz_video).jzDataSource.currentUrl.toString())
    }

    @Test
    fun mapTappedBeforeTheFirstLocationKeepsItsList() {
        // no location yet: the person pans the map, its nearby points fill the list
        post(1, "locationMapSelect", """{"radius":"500"}""")
        // No fix is simulated in this test, so the map opens with no device location.
        val map = layout(host.opened.last() as MapActivity)
        host.idle(100)
        // The camera is moved to the same coordinates that openMap simulates as a GPS fix, so the
        // list fills from that centre rather than from a location.
        map.findViewById<com.amap.api.maps.MapView>(R.id.mapView).map.moveCamera(
            com.amap.api.maps.CameraUpdateFactory.changeLatLng(com.amap.api.maps.model.LatLng(30.2745, 120.1648)))
        host.idle(100)
        layout(map)
        val rows = map.findViewById<RecyclerView>(R.id.rvPoi)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ll_item_main).performClick()
        host.idle()
        // Even the first listed point is refused here: the map stays open and the page gets no
        // answer for id 1.
        assertFalse(map.isFinishing)
        assertTrue(RecordingWebView.scripts.none { it.contains("id:1,") })
    }

    @Test
    fun scannerDecodesAnImageAndSaysWhenThereIsNoCode() {
        // The imgPath extra makes the scanner decode a file instead of camera frames. The decoded
        // text is then opened as a web page whose url is that text.
        host.open(ScanQRcodeActivity::class.java, Intent(host.app, ScanQRcodeActivity::class.java).putExtra("imgPath", qrImage("http://h5.test/from-image").path))
        // openStarted hands over what the scanner started, so the new page becomes topPage.
        host.openStarted()
        assertEquals("http://h5.test/from-image", host.topPage().url)

        // A blank 50 by 50 bitmap holds no code to find.
        val blank = File(host.app.cacheDir, "blank.png").apply {
            outputStream().use { android.graphics.Bitmap.createBitmap(50, 50, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        }
        val noCode = host.open(ScanQRcodeActivity::class.java, Intent(host.app, ScanQRcodeActivity::class.java).putExtra("imgPath", blank.path))
        // With no code, openStarted returns an empty list, so nothing was started, and the scanner
        // finishes itself.
        assertTrue(host.openStarted().isEmpty())
        assertTrue(noCode.isFinishing)
    }

    @Test
    fun shortcutAsksPermissionsThenScansAndOpensTheText() {
        // the launcher's shortcut, as the launcher reads it from the app's launcher activity
        val launcher = host.app.packageManager.getActivityInfo(android.content.ComponentName(host.app, MainActivity::class.java), android.content.pm.PackageManager.GET_META_DATA)
        val shortcuts = launcher.loadXmlMetaData(host.app.packageManager, "android.app.shortcuts")!!
        // The parser advances one event at a time until the first element named intent. Its
        // targetClass attribute names the activity the shortcut starts.
        while (shortcuts.name != "intent") shortcuts.next()
        val target = shortcuts.getAttributeValue("http://schemas.android.com/apk/res/android", "targetClass")
        // Starting the activity by the class name taken from the XML checks that the shortcut
        // really targets a PrePermissionActivity. With the permissions already granted, it
        // finishes at once after starting the scanner.
        val pre = host.open(PrePermissionActivity::class.java, Intent().setClassName(host.app, target))
        assertTrue(pre.isFinishing)
        host.openStarted()
        val scanner = host.opened.last() as XsScanActivity
        // A frame holding a QR code is pushed straight into the scanner's frame analysis, with no
        // camera involved.
        scanner.cameraScan.onFrame(QrCodes.bitmap("http://h5.test/shortcut"))
        // deliverResult passes the scanner's result back to the activity that started it, and the
        // decoded url opens as a page.
        host.deliverResult(scanner)
        assertEquals("http://h5.test/shortcut", host.topPage().url)
    }

    @Test
    fun scannerReadsTheCodeOfAPictureFromTheAlbum() {
        host.open(PrePermissionActivity::class.java, Intent(host.app, PrePermissionActivity::class.java))
        host.openStarted()
        val scanner = host.opened.last() as XsScanActivity
        // The album button leads to an ACTION_PICK intent that leaves the app, so it is recorded
        // in host.external rather than opened.
        scanner.findViewById<View>(R.id.btn_openalbum).performClick()
        host.openStarted()
        assertEquals(Intent.ACTION_PICK, host.external.last().action)
        val picked = android.net.Uri.fromFile(qrImage("http://h5.test/album"))
        // receiveResult plays the picker's answer, a file Uri of a QR picture, back into the
        // scanner. DecodingMediaStore lets that Uri load as a real bitmap.
        shadowOf(scanner).receiveResult(host.external.last(), Activity.RESULT_OK, Intent().setData(picked))
        host.deliverResult(scanner)
        assertEquals("http://h5.test/album", host.topPage().url)
    }

    @Test
    fun imageBrowserPagesLongPressSavesAndScans() {
        val image = qrImage("http://h5.test/in-image")
        // start is a zero-based index. With two images, start 1 shows the second one, so the tag
        // reads 2/2.
        post(1, "imageBrowser", """{"start":1,"images":["${image.path}","${image.path}"]}""")
        val pager = page.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager)
        assertEquals(2 to 1, pager.adapter!!.count to pager.currentItem)
        assertEquals("2/2", page.findViewById<android.widget.TextView>(R.id.tv_tag).text)
        fun longPress(): android.app.Dialog {
            layout(page)
            // coerceAtMost keeps the index within the child count, because ViewPager holds views
            // only for pages near the current one.
            val photo = pager.getChildAt(pager.currentItem.coerceAtMost(pager.childCount - 1))
            // A down event, a second of looper time, then an up event at the same point make a
            // long press.
            photo.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100f, 100f, 0))
            host.idle(1_000)
            photo.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1_000, android.view.MotionEvent.ACTION_UP, 100f, 100f, 0))
            host.idle()
            return org.robolectric.shadows.ShadowDialog.getLatestDialog()
        }
        val dialog = longPress()
        // A local file offers no save option, while the scan option reads the code in the picture
        // and opens its url.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_save_img).visibility)
        dialog.findViewById<View>(R.id.tv_scan_img).performClick()
        host.openStarted()
        assertEquals("http://h5.test/in-image", host.topPage().url)

        // a picture from the network can be saved
        val server = okhttp3.mockwebserver.MockWebServer()
        // Every request gets the QR picture's bytes as image/png, whatever path it asks for.
        server.dispatcher = object : okhttp3.mockwebserver.Dispatcher() {
            override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest) =
                okhttp3.mockwebserver.MockResponse().setHeader("Content-Type", "image/png").setBody(okio.Buffer().write(image.readBytes()))
        }
        // With a single network image, start 0 is the only valid index.
        post(2, "imageBrowser", """{"start":0,"images":["${server.url("/shop/code.png")}"]}""")
        longPress().findViewById<View>(R.id.tv_save_img).performClick()
        // Saving completes off the main thread, so the test polls up to 100 times. Each round
        // idles the looper 20 ms and sleeps 20 ms, about 4 s in all, until a file of the picture's
        // length appears.
        val saved = File(host.app.cacheDir, "ume/download")
        for (i in 0 until 100) {
            if (saved.listFiles().orEmpty().any { it.length() == image.length() }) break
            host.idle(20); Thread.sleep(20)
        }
        server.shutdown()
        // After polling, the saved file is compared byte for byte, not only by length.
        assertTrue(saved.listFiles().orEmpty().any { it.readBytes().contentEquals(image.readBytes()) })
    }
}

/** The media store decodes a picture's pixels, as the platform does (Robolectric's own shadow makes a blank one). */
@org.robolectric.annotation.Implements(android.provider.MediaStore.Images.Media::class)
class DecodingMediaStore {
    companion object {
        @JvmStatic
        @org.robolectric.annotation.Implementation
        fun getBitmap(resolver: android.content.ContentResolver, uri: android.net.Uri): android.graphics.Bitmap =
            resolver.openInputStream(uri)!!.use { android.graphics.BitmapFactory.decodeStream(it) }
    }
}
