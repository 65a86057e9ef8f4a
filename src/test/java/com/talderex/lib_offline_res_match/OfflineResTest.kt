/*
 * Exercises the offline-package library end to end under Robolectric: seeding and upgrading
 * packages on disk at startup, the update flow against a MockWebServer (version list, zip
 * download, MD5 check, unzip, activation, preloads), mapping URLs to local files, and the update
 * prompt's interval rules. setUp initialises the library's global utilities before the active
 * directory is read, and tests work on that directory and on the library's singleton state rather
 * than on fresh objects. Helpers write packages straight to disk, build zips in memory and route
 * the mock server by request path; update() turns the callback-based update request into a
 * blocking call with a 20-second limit.
 */
package com.talderex.lib_offline_res_match

import android.app.Activity
import android.os.Looper
import android.view.View
import com.talderex.lib_offline_res_match.bean.PromptBean
import com.talderex.lib_offline_res_match.context.ContextDep
import com.talderex.lib_offline_res_match.core.controller.ResMatchController
import com.talderex.lib_offline_res_match.core.controller.ResUpdateController
import com.talderex.lib_offline_res_match.core.controller.StartUpEventController
import com.talderex.lib_offline_res_match.core.util.HtmlFileRebuildUtil
import com.talderex.lib_offline_res_match.core.util.OfflinePkgSaveSpUtil
import com.talderex.lib_offline_res_match.core.util.OfflineUpdateHttpUtil
import com.talderex.lib_offline_res_match.core.util.ResUpdatePromptPopUtil
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.jsoup.Jsoup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OfflineResTest {

    /**
     * Holds "<" and "&&", so the assertion on the head script's raw data shows that injected
     * script text is written without HTML escaping.
     */
    private val headJs = "var ok = 1 < 2 && true;"
    /**
     * JUnit makes a new instance for each test, so each test gets its own server; url() starts it,
     * and tearDown shuts it down.
     */
    private val server = MockWebServer()
    private lateinit var active: File

    @Before
    fun setUp() {
        ContextDep.init(RuntimeEnvironment.getApplication())
        OfflinePkgSaveSpUtil.init { "test" }
        // The two lambdas supply the scripts that the rebuilt index_env.html carries in its head
        // and in its body, as the seeding test checks.
        HtmlFileRebuildUtil.init({ headJs }, { "window.env = 'test';" })
        active = File(OfflinePkgSaveSpUtil.activeDir)
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun startupSeedsBundledPackageWithInjectedScripts() {
        var called = false
        // The callback is checked right after init returns, so init must have finished seeding and
        // called it before returning.
        StartUpEventController.init { called = true }

        assertTrue(called)
        // the register file is read whole: its Chinese text survives the reader's 64-byte chunks
        assertTrue(File(active, "demo/meta.json").readText().contains("新版本上线了，修复了已知问题并优化了页面的加载速度，欢迎体验新的功能"))
        // index_env.html is the rebuilt copy of dist/index.html: the head script becomes the
        // head's first child, the env script the body's first child, and the page's own paragraph
        // stays.
        val doc = Jsoup.parse(File(active, "demo/dist/index_env.html").readText())
        assertEquals(headJs, doc.head().child(0).data())
        assertEquals("window.env = 'test';", doc.body().child(0).data())
        assertEquals("bundled", doc.body().select("p").text())
    }

    @Test
    fun startupUpgradesOlderActivePackageActivatesTempAndDropsExpired() {
        // An active demo at 1.0 must be replaced by the bundled demo, an active package expired in
        // 2000 removed, and a temp package at 2.0 activated.
        writePackage(active, "demo", "1.0", "<p>old</p>")
        writePackage(active, "gone", "1.0", "<p>gone</p>", expireDate = "2000.01.01 12:00")
        writePackage(File(OfflinePkgSaveSpUtil.tempDir), "fresh", "2.0", "<p>fresh</p>")
        // an expire date not in the manifest's pattern, and a temp package whose meta file is empty: both kept, the rest goes on
        writePackage(active, "odd", "1.0", "<p>odd</p>", expireDate = "2000-01-01")
        writePackage(File(OfflinePkgSaveSpUtil.tempDir), "broken", "2.0", "<p>broken</p>")
        File(OfflinePkgSaveSpUtil.tempDir, "broken/meta.json").writeText("")

        // A null callback is accepted and the same startup work runs.
        StartUpEventController.init(null)

        assertTrue(File(active, "demo/dist/index.html").readText().contains("bundled"))
        assertTrue(File(active, "odd").exists() && File(OfflinePkgSaveSpUtil.tempDir, "broken").exists())
        assertFalse(File(active, "gone").exists())
        // The temp package is moved into the active directory and rebuilt, and its temp copy is
        // gone.
        assertTrue(File(active, "fresh/dist/index_env.html").readText().contains("fresh"))
        assertFalse(File(OfflinePkgSaveSpUtil.tempDir, "fresh").exists())
    }

    @Test
    fun updateDownloadsChecksUnzipsAndActivates() {
        // A zip with one entry, served with its true MD5, so the download passes the check.
        val zip = zipOf("dist/index.html" to "<html><head></head><body>v2</body></html>")
        serve(zip, md5(zip))

        assertEquals(true to "更新结束", update())

        // The first recorded request is the version-list call; its JSON body carries the app id
        // that update() registers.
        val list = server.takeRequest()
        assertEquals("/api/package-v2/versionByApp", list.path)
        assertTrue(list.body.readUtf8().contains("\"appId\":\"com.example.app\""))
        assertTrue(File(active, "demo/dist/index.html").readText().contains("v2"))
        // A downloaded package is rebuilt with the injected head script, just as a seeded one is.
        assertTrue(File(active, "demo/dist/index_env.html").readText().contains(headJs))
    }

    @Test
    fun overlappingUpdatesEachAnswerTheirCaller() {
        val zip = zipOf("dist/index.html" to "<html><head></head><body>v2</body></html>")
        // The semaphore counts zip requests, and the latch holds each zip response, so the second
        // update starts while the first download is still open.
        val zipAsked = java.util.concurrent.Semaphore(0)
        val release = CountDownLatch(1)
        // beforeZip runs on the mock server's dispatch thread, so each zip response waits there
        // for up to 20 seconds.
        serve(zip, md5(zip)) { zipAsked.release(); release.await(20, TimeUnit.SECONDS) }
        ResUpdateController.initAppPackageNameFunc { "com.example.app" }
        val answers = java.util.concurrent.LinkedBlockingQueue<String>()

        // Dart asks while an update is still downloading
        ResUpdateController.requestNetResViaFlutter { res, tip -> answers.add("first $res $tip") }
        // Both acquires must succeed, so each caller started its own zip download.
        assertTrue(zipAsked.tryAcquire(20, TimeUnit.SECONDS))
        ResUpdateController.requestNetResViaFlutter { res, tip -> answers.add("second $res $tip") }
        assertTrue(zipAsked.tryAcquire(20, TimeUnit.SECONDS))
        release.countDown()

        // listOfNotNull turns a missing answer into a short list and a failed comparison, rather
        // than a null; sorting drops the order in which the downloads ended.
        val answered = listOfNotNull(answers.poll(20, TimeUnit.SECONDS), answers.poll(20, TimeUnit.SECONDS))
        assertEquals(listOf("first true 更新结束", "second true 更新结束"), answered.sorted())
    }

    @Test
    fun preloadedResourcesOfAnUpdateAreServed() {
        val zip = zipOf("dist/index.html" to "<html><head></head><body>v2</body></html>")
        // url() gives an absolute address on this server, which the manifest lists as a resource
        // to preload.
        val extra = server.url("/res/extra.txt").toString()
        // a prompted update (only those preload; silent and forced ones activate at once)
        serve(zip, md5(zip), preload = extra, promptStyle = 1)

        assertEquals(true to "更新结束", update())

        // Preloading can end after the update has answered, so the lookup is polled up to 100
        // times at 50 ms, about 5 seconds.
        for (i in 0 until 100) {
            if (ResMatchController.findOfflineRes(extra) != null) break
            Thread.sleep(50)
        }
        assertEquals("extra", File(ResMatchController.findOfflineRes(extra)!!.targetResPath).readText())
    }

    @Test
    fun updateWithWrongMd5IsNotActivated() {
        // The MD5 does not match the zip, yet the caller still gets true with the same tip; the
        // test then finds no active package, no unzipped temp copy and no downloaded zip left
        // behind.
        serve(zipOf("dist/index.html" to "<p>bad</p>"), "0123456789abcdef0123456789abcdef")

        assertEquals(true to "更新结束", update())

        assertFalse(File(active, "demo").exists())
        assertFalse(File(OfflinePkgSaveSpUtil.tempDir, "demo").exists())
        assertFalse(File(OfflinePkgSaveSpUtil.tempDir, "demo.zip").exists())
    }

    @Test
    fun updateAnswersForAnEmptyListAndAFailedRequest() {
        // With no dispatcher set, the server answers in queue order: the first update gets an
        // empty list and the second a 500.
        server.enqueue(MockResponse().setBody("{\"code\":200,\"message\":\"ok\",\"data\":[]}"))
        server.enqueue(MockResponse().setResponseCode(500))
        // The trailing slash is trimmed because the library adds paths that start with one, such
        // as /api/package-v2/versionByApp.
        OfflineUpdateHttpUtil.init { server.url("/").toString().trimEnd('/') }

        assertFalse(update().first)
        val failed = update()
        assertFalse(failed.first)
        // The failure tip names the HTTP status, here "code500".
        assertTrue(failed.second.contains("code500"))
    }

    @Test
    fun pageRequestsAreAnsweredFromTheActivePackage() {
        // Seeds the bundled demo package so that there is an active package to match against.
        StartUpEventController.init(null)

        // An entry URL with a query string still matches, and it is answered with the rebuilt
        // index_env.html.
        val page = ResMatchController.findOfflineRes("http://h5.test/demo?from=app")!!
        assertEquals("text/html", page.mimeType)
        assertTrue(page.targetResPath.endsWith("demo/dist/index_env.html"))
        // A URL with the project name and a version segment, on another host, maps to
        // demo/dist/app.js; the version segment is not part of the file path.
        val js = ResMatchController.findOfflineRes("http://cdn.test/demo/1.0.1/app.js")!!
        assertEquals("application/x-javascript", js.mimeType)
        assertTrue(js.targetResPath.endsWith("demo/dist/app.js"))
        assertNull(ResMatchController.findOfflineRes("http://other.test/page"))

        // A dynamic page is a file under tempFileSavePath, registered for a URL that matches no
        // package.
        val dynamic = File(OfflinePkgSaveSpUtil.tempFileSavePath + "1.html").apply { parentFile!!.mkdirs(); writeText("<p/>") }
        ResMatchController.registerDynamicPage("http://other.test/dynamic", dynamic.absolutePath)
        assertEquals(dynamic.absolutePath, ResMatchController.findOfflineRes("http://other.test/dynamic")!!.targetResPath)
    }

    @Test
    fun promptIntervalRulesAndOkActivatesThePackage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The MD5 differs on each run, so no record left for an earlier MD5 can hold back the
        // first prompt.
        val md5 = "md5-${System.nanoTime()}"
        // Resets the recorded dialogs, asks for a prompt, then advances the main looper by 600 ms
        // so that a dialog posted with a delay within that time has appeared; returns its OK
        // button, or null when no dialog was shown.
        fun prompt(bean: PromptBean, callback: () -> Unit = {}): View? {
            ShadowDialog.reset()
            ResUpdatePromptPopUtil.dealWithPromptInterval(bean, activity, callback)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            return ShadowDialog.getLatestDialog()?.findViewById(R.id.tv_ok)
        }
        // Interval 2 prompts once per MD5: the same MD5 is refused the second time, and a new MD5
        // prompts again.
        val perVersion = PromptBean(md5, "http://h5.test/demo", 2, "new", "demo")
        assertTrue(prompt(perVersion) != null)
        assertNull(prompt(perVersion))
        assertTrue(prompt(perVersion.copy(resMd5 = "$md5-next")) != null)

        // Interval 1 prompts once a day, so a second prompt in the same test is refused.
        val perDay = perVersion.copy(interval = 1)
        assertTrue(prompt(perDay) != null)
        assertNull(prompt(perDay))

        // Interval 0 prompts once per start, so a second prompt before the next start is refused.
        val perStart = perVersion.copy(interval = 0)
        assertTrue(prompt(perStart) != null)
        assertNull(prompt(perStart))
        // A new start: the same MD5 prompts again afterwards, so init clears the once-per-start
        // record.
        StartUpEventController.init(null)
        writePackage(File(OfflinePkgSaveSpUtil.tempDir), "popped", "3.0", "<p>popped</p>")
        var reloaded = false
        // OK on the prompt for "popped" activates that temp package and then calls the reload
        // callback.
        prompt(perStart.copy(projectName = "popped")) { reloaded = true }!!.performClick()

        assertTrue(reloaded)
        assertTrue(File(active, "popped/dist/index_env.html").isFile)
    }

    /**
     * Blocks until requestNetResViaFlutter answers, failing after 20 seconds; the latch also makes
     * the callback's write to answer visible to this thread.
     */
    private fun update(): Pair<Boolean, String> {
        ResUpdateController.initAppPackageNameFunc { "com.example.app" }
        val latch = CountDownLatch(1)
        var answer = false to ""
        ResUpdateController.requestNetResViaFlutter { res, tip -> answer = res to tip; latch.countDown() }
        assertTrue("no answer", latch.await(20, TimeUnit.SECONDS))
        return answer
    }

    /**
     * Routes requests by path: the version list gets a manifest whose downloadPath points back at
     * this server, /res/ paths get the text "extra", and any other path gets the zip after
     * beforeZip has run.
     */
    private fun serve(zip: ByteArray, fileMd5: String, preload: String = "", promptStyle: Int = 0, beforeZip: () -> Unit = {}) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path!!.endsWith("versionByApp")) {
                    MockResponse().setBody(
                        """{"code":200,"message":"ok","data":[{"downloadPath":"${server.url("/pkg/demo_2.0.0_7.zip")}",
                        "fileMd5":"$fileMd5","manifest":{"projectName":"demo","version":"2.0.0","entryURL":"http://h5.test/demo",
                        "preLoadResources":[${if (preload.isEmpty()) "" else "\"$preload\""}],
                        "updateStrategy":{"promptStyle":$promptStyle,"promptInterval":0,"promptMessage":""}}}]}"""
                    )
                } else if (request.path!!.startsWith("/res/")) {
                    MockResponse().setHeader("Content-Type", "text/plain").setBody("extra")
                } else {
                    beforeZip()
                    MockResponse().setBody(Buffer().write(zip))
                }
        }
        OfflineUpdateHttpUtil.init { server.url("/").toString().trimEnd('/') }
    }

    /**
     * Lays a package out on disk as name/dist/index.html, name/manifest.json and name/meta.json,
     * where meta.json wraps the manifest with the name as its fileMd5; an empty expireDate is
     * written as "".
     */
    private fun writePackage(root: File, name: String, version: String, body: String, expireDate: String = "") {
        val manifest = """{"projectName":"$name","version":"$version","entryURL":"http://h5.test/$name","expireDate":"$expireDate",
            "updateStrategy":{"promptStyle":0,"promptInterval":0,"promptMessage":""}}"""
        File(root, "$name/dist").mkdirs()
        File(root, "$name/dist/index.html").writeText("<html><head></head><body>$body</body></html>")
        File(root, "$name/manifest.json").writeText(manifest)
        File(root, "$name/meta.json").writeText("""{"fileMd5":"$name","manifest":$manifest}""")
    }

    private fun zipOf(vararg entries: Pair<String, String>): ByteArray {
        val out = ByteArrayOutputStream()
        // use() closes the zip stream, which writes the zip's central directory, so the bytes are
        // read only after this block.
        ZipOutputStream(out).use { zip ->
            entries.forEach { (name, text) ->
                zip.putNextEntry(ZipEntry(name))
                zip.write(text.toByteArray())
                zip.closeEntry()
            }
        }
        return out.toByteArray()
    }

    /**
     * Lowercase hex MD5 of 32 characters; %02x pads each byte to two digits and formats a negative
     * byte unsigned, so -1 gives "ff" and 10 gives "0a".
     */
    private fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
}
