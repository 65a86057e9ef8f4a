/*
 * Runs the offline module system end to end under Robolectric, against a MockWebServer that stands
 * in for the module server. Each test calls publish to register a module version as a manifest and
 * a zip in shared maps, and the server's dispatcher answers from those maps. The load helper
 * drives a context's state flow until it succeeds or fails, and retry and waitFor poll for work
 * that finishes in the background. The tests run in name order and share one installed state and
 * one server, so later tests rely on the versions that earlier ones published and installed.
 */
package com.ixmeto.offlinemodule

import android.app.Activity
import android.content.Intent
import com.ixlelin.template.activity.BlankActivity
import com.ixlelin.template.activity.MainActivity
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import app.common.webview.model.OfflineMode
import app.core.webview.XsWebView
import com.example.xs_plate_stone.AppHost
import com.example.xs_plate_stone.mainFrameRequest
import com.ixmeto.webview.activity.MiniProgramActivity
import org.robolectric.Shadows.shadowOf
import com.google.gson.Gson
import com.ixmeto.offlinemodule.internal.data.loader.FailedReason
import com.ixmeto.offlinemodule.internal.data.loader.LoadState
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner

/**
 * The installer launches the module when the process starts; pages' modules load from
 * the module server (a MockWebServer, set as grape_setting.qt_server_url) or from what is installed.
 * The JVM plays one process, so the tests run in order on one module state.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class OfflineModuleTest {

    /**
     * SupervisorJob keeps one failed child from cancelling the others; JUnit builds a new instance
     * for each test, so each test gets its own scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @Before
    fun setUp() {
        // The server lives in the companion, so every test points the providers at the same root
        // URL.
        AppHost().startProviders().setModuleServer(server.url("/").toString())
    }

    @After
    fun tearDown() = scope.cancel()

    @Test
    fun a_launchUnpacksTheBuiltInPackageAndServesItsFiles() {
        // Nothing has been published yet, so only the built-in package can satisfy this load.
        val context = retry { OfflineModule("home", "prod", "1.0.0").of(scope) }
        val module = context.currentModule().mppManifest!!
        assertTrue(module.builtIn)
        // the page's files: by resourceMap, and by ruleMap with the query dropped
        val index = context.getModuleRes("https://home.module.example/index.html")
        assertTrue(File(index.resource!!).readText().contains("home 1.0.0"))
        assertEquals("text/html", index.mimeType)
        val script = context.getModuleRes("https://home.module.example/static/app.js?v=2")
        assertEquals("document.title = 'home 1.0.0';\n", File(script.resource!!).readText())
        assertEquals(null, context.getModuleRes("https://home.module.example/none.js").resource)
        // the built-in app manifest maps online entries to modules
        assertEquals("home", OfflineModule("https://home.module.example/index.html#/a", "prod", "").moduleId)
    }

    @Test
    fun b_remoteFirstDownloadsAndInstallsThePublishedVersion() {
        publish("home", "1.0.1")
        // An empty version lets the server's current version decide, which is 1.0.1 after the
        // publish above.
        val context = OfflineModule("home", "prod", "").of(scope)
        val states = load(context, LoadMode.REMOTE_FIRST)
        assertEquals(LoadState.Succeed, states.last())
        val progress = states.filterIsInstance<LoadState.LOADING>().map { it.progress }
        // Needs at least three LOADING states, and progress that never goes down, since only a
        // non-decreasing list equals its sorted copy.
        assertTrue(progress.toString(), progress.size >= 3 && progress == progress.sorted())
        assertEquals("1.0.1", context.currentModule().mppManifest!!.version)
        assertFalse(context.currentModule().mppManifest!!.builtIn)
        assertTrue(File(context.getModuleRes("https://home.module.example/index.html").resource!!).readText().contains("home 1.0.1"))
    }

    @Test
    fun c_localFirstServesTheInstalledVersionAndOffersTheNewOne() {
        publish("home", "1.0.2")
        val context = OfflineModule("home", "prod", "").of(scope)
        assertEquals(LoadState.Succeed, load(context, LoadMode.LOCAL_FIRST).last())
        // Test b installed 1.0.1, and local-first loading keeps it although 1.0.2 is now
        // published.
        assertEquals("1.0.1", context.currentModule().mppManifest!!.version)
        // downloaded in the background, then offered and taken on refresh (which reads the database)
        val candidate = runBlocking { withTimeout(20_000) { context.candidateModule().first() } }
        assertEquals("1.0.2", candidate.version)
        // Runs refresh on the IO dispatcher and blocks the test until it returns.
        assertEquals("1.0.2", runBlocking(Dispatchers.IO) { context.refresh() }.mppManifest!!.version)
    }

    @Test
    fun d_aModuleTheServerDoesNotKnowFails() {
        // "unknown" is never published, so the server answers code 1002.
        val failed = load(OfflineModule("unknown", "prod", "").of(scope), LoadMode.REMOTE_FIRST).last() as LoadState.Failed
        assertTrue(failed.failedReason is FailedReason.NotRegistered)
    }

    @Test
    fun e_aDownloadWhoseMd5DoesNotMatchFails() {
        // The given md5 goes into the served manifest in place of the zip's real digest.
        publish("broken", "1.0.0", md5 = "0123456789abcdef0123456789abcdef")
        val failed = load(OfflineModule("broken", "prod", "").of(scope), LoadMode.REMOTE_FIRST).last() as LoadState.Failed
        assertTrue(failed.failedReason is FailedReason.LoadFailed)
        // The message is also the assertion text, so a failure shows it.
        assertTrue(failed.failedReason.message, failed.failedReason.message.contains("MD5"))
    }

    @Test
    fun f_theCleanerKeepsTheVersionInUse() {
        val pinned = retry { OfflineModule("home", "prod", "1.0.0").of(scope) }
        // The directory that holds the built-in version's index.html.
        val builtInDir = File(pinned.getModuleRes("https://home.module.example/index.html").resource!!).parentFile!!
        publish("home", "1.0.3")
        // Installing 1.0.3 gives the cleaner a version to drop.
        assertEquals(LoadState.Succeed, load(OfflineModule("home", "prod", "").of(scope), LoadMode.REMOTE_FIRST).last())
        // prod keeps two versions: 1.0.1 goes, 1.0.0 stays while a page uses it
        val older = File(applicationContext.filesDir, "offline_module/install/prod/home/${published.getValue("home-1.0.1").md5}")
        waitFor { !older.exists() }
        assertTrue(File(builtInDir, "index.html").exists())
    }

    @Test
    fun g_aMiniProgramOpensOnlineOrFromItsModule() {
        val host = AppHost()
        // online: the module id is the page's address
        MiniProgramActivity.navigate(host.app, "https://m.example.com/mini", offlineMode = OfflineMode.ONLINE)
        // single() also checks that exactly one screen was started.
        assertEquals("https://m.example.com/mini", shadowOf(page(host.openStarted().single())).lastLoadedUrl)
        // offline: the entry of the version the module server gives, and the page's files from its package
        publish("home", "1.0.4")
        MiniProgramActivity.navigate(host.app, "home", path = "#/list")
        val page = page(host.openStarted().single())
        // Calls host.idle() before each check, until the page has loaded a URL.
        waitFor { host.idle(); shadowOf(page).lastLoadedUrl != null }
        assertEquals("https://home.module.example/index.html#/list", shadowOf(page).lastLoadedUrl)
        val request = mainFrameRequest("https://home.module.example/index.html")
        // The main-frame request is answered from the 1.0.4 package's files rather than from the
        // network.
        val response = shadowOf(page).webViewClient.shouldInterceptRequest(page, request)!!
        assertTrue(response.data.reader().readText().contains("home 1.0.4"))
        // auto: a page the module server doesn't know loads online
        MiniProgramActivity.navigate(host.app, "https://m.example.com/unpacked", offlineMode = OfflineMode.AUTO)
        val auto = page(host.openStarted().single())
        waitFor { host.idle(); shadowOf(auto).lastLoadedUrl != null }
        assertEquals("https://m.example.com/unpacked", shadowOf(auto).lastLoadedUrl)
    }

    @Test
    fun h_theTemplatesDeepLinkOpensItsMainModule() {
        val host = AppHost()
        publish("main", "1.0.0")
        host.open(BlankActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("ixlelin://open?page=orders")))
        // The screen that starts is MainActivity, and it keeps the link as its intent data.
        val screen = host.openStarted().single() as MainActivity
        assertEquals(Uri.parse("ixlelin://open?page=orders"), screen.intent.data)
        // the placeholder goes once drawn, and the main module loads with the link's query
        val page = page(screen)
        waitFor { host.idle(); shadowOf(page).lastLoadedUrl != null }
        assertEquals("https://main.module.example/index.html?page=orders", shadowOf(page).lastLoadedUrl)
        // a link without a query loads the entry as it is
        host.open(BlankActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("ixlelin://open")))
        val bare = page(host.openStarted().single())
        waitFor { host.idle(); shadowOf(bare).lastLoadedUrl != null }
        assertEquals("https://main.module.example/index.html", shadowOf(bare).lastLoadedUrl)
        // the screen started the module's sync: its worker asks the module server for the app manifest
        waitFor { host.idle(); "/module/getAppManifest" in requested }
    }

    /**
     * Throws a ClassCastException if the container's first child is not an XsWebView wrapping a
     * WebView.
     */
    private fun page(screen: Activity) =
        (screen.findViewById<ViewGroup>(com.example.xs_plate_stone.R.id.webContainer).getChildAt(0) as XsWebView).view as WebView

    /**
     * Collects the states and starts loading once IDLE is seen. Each state is emitted before the
     * check, so the final Succeed or Failed is in the list, e.g. IDLE, LOADING, Succeed. After 30
     * s the timeout throws.
     */
    private fun load(context: ModuleContext, mode: LoadMode): List<LoadState> = runBlocking {
        withTimeout(30_000) {
            context.state().transformWhile {
                emit(it)
                if (it === LoadState.IDLE) context.load(mode)
                it !is LoadState.Succeed && it !is LoadState.Failed
            }.toList()
        }
    }

    /** The installer unpacks the built-in package in the background: load until it is there. */
    private fun retry(create: () -> ModuleContext): ModuleContext {
        // At most 50 attempts, about 10 s of sleeping plus the time each load takes.
        repeat(50) {
            val context = create()
            // Builds a new context on each attempt and returns the first one that loads.
            if (load(context, LoadMode.LOCAL_FIRST).last() == LoadState.Succeed) return context
            Thread.sleep(200)
        }
        throw AssertionError("not loaded")
    }

    private fun waitFor(condition: () -> Boolean) {
        // Polls up to 100 times, 100 ms apart, about 10 s in total.
        repeat(100) { if (condition()) return; Thread.sleep(100) }
        throw AssertionError("not reached")
    }

    /**
     * manifest is what getModuleInfo serves, zip is the download's bytes, and md5 is always the
     * zip's true digest.
     */
    private class Package(val manifest: Map<String, Any?>, val zip: ByteArray, val md5: String)

    /** The module server publishes a version of a module: its manifest and its zip. */
    private fun publish(moduleId: String, version: String, md5: String? = null) {
        /**
         * Each module gets its own host, so entries and rules never overlap between modules.
         */
        val entry = "https://$moduleId.module.example/index.html"
        val manifest = mutableMapOf<String, Any?>(
            "env" to "prod", "moduleId" to moduleId, "version" to version, "entryUrl" to entry, "upgradeStrategy" to 0,
            "resourceMap" to mapOf(entry to "index.html"), "ruleMap" to mapOf("https://$moduleId.module.example/static/*" to "static/*")
        )
        /**
         * The manifest is packed before md5 and downloadPath are added, so the packed copy has
         * neither, while the served one has both.
         */
        val zip = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { out ->
                out.putNextEntry(ZipEntry("mpp.manifest")); out.write(Gson().toJson(manifest).toByteArray())
                out.putNextEntry(ZipEntry("index.html")); out.write("<html><body>$moduleId $version</body></html>".toByteArray())
            }
        }.toByteArray()
        /**
         * Lowercase hex, two digits per byte: 32 characters for the 16-byte digest.
         */
        val zipMd5 = MessageDigest.getInstance("MD5").digest(zip).joinToString("") { "%02x".format(it) }
        manifest["md5"] = md5 ?: zipMd5
        manifest["downloadPath"] = server.url("/files/$moduleId-$version.zip").toString()
        published["$moduleId-$version"] = Package(manifest, zip, zipMd5)
        /**
         * Only the latest version is served as current, but older packages stay downloadable by
         * name.
         */
        current[moduleId] = "$moduleId-$version"
    }

    companion object {
        /**
         * Every package ever published, keyed "moduleId-version".
         */
        private val published = ConcurrentHashMap<String, Package>()
        /**
         * Maps each module id to the key of its latest published version.
         */
        private val current = ConcurrentHashMap<String, String>()
        private val requested = java.util.concurrent.ConcurrentLinkedQueue<String>()

        /** One module server for the JVM: the module reads its address once per process. */
        private val server = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    val url = request.requestUrl!!
                    // Records the path before routing, so unmatched requests are logged too.
                    requested.add(url.encodedPath())
                    return when {
                        url.encodedPath() == "/module/getModuleInfo" -> {
                            // An id that was never published yields null and the 1002 answer.
                            val pkg = current[url.queryParameter("moduleId")]?.let { published[it] }
                            val body = if (pkg == null) mapOf("code" to 1002, "message" to "not registered")
                            else mapOf("code" to 0, "message" to "ok", "data" to pkg.manifest)
                            MockResponse().setBody(Gson().toJson(body))
                        }
                        url.encodedPath().startsWith("/files/") -> {
                            // Maps "/files/home-1.0.1.zip" to the key "home-1.0.1"; getValue
                            // throws for a name that was never published.
                            val pkg = published.getValue(url.encodedPath().removePrefix("/files/").removeSuffix(".zip"))
                            MockResponse().setBody(Buffer().write(pkg.zip))
                        }
                        else -> MockResponse().setResponseCode(404)
                    }
                }
            }
        }
    }
}
