package com.example.xs_plate_stone

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.braranor.web_container.core.WebViewJavaScriptFunctionOfficial
import com.braranor.web_container.page.NativeWebViewActivity
import com.idlefish.flutterboost.FlutterBoost
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWebView

/**
 * The Android side of a device for the tests and the launcher: starts the app as the system does,
 * opens the activities it starts, plays a loaded page's renderer (page finished), and lets the Dart
 * side call the app's channels.
 */
class AppHost {
    init {
        // A device has its android_id before the app starts (robolectric.properties makes the app
        // lazily, at the line below). It answers Settings.System's moved android_id from
        // Settings.Secure; Robolectric doesn't. Robolectric keeps settings without a resolver.
        android.provider.Settings.Secure.putString(null, android.provider.Settings.Secure.ANDROID_ID, ANDROID_ID)
        android.provider.Settings.System.putString(null, android.provider.Settings.Secure.ANDROID_ID, ANDROID_ID)
        // A new process has no file roots of an earlier one: X5's FileProvider keeps them statically (field c)
        (com.tencent.smtt.utils.FileProvider::class.java.getDeclaredField("c").apply { isAccessible = true }.get(null) as MutableMap<*, *>?)?.clear()
    }

    val app = RuntimeEnvironment.getApplication()
    /** The screens the manifest declares, read before Robolectric adds each screen it builds. */
    private val declared = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!.map { it.name }
    /**
     * Screens in the order they opened; the last unfinished one is on top.
     */
    val controllers = mutableListOf<ActivityController<out Activity>>()
    /**
     * Keyed by component, so starting a running service again replaces its controller.
     */
    val services = mutableMapOf<android.content.ComponentName, ServiceController<out android.app.Service>>()
    /**
     * Every screen ever opened, destroyed ones included.
     */
    val opened = mutableListOf<Activity>()

    /** Intents the app sent to other apps (browser, dialer, maps, settings...). */
    val external = mutableListOf<Intent>()
    lateinit var main: MainActivity

    fun start(): AppHost {
        // One JVM runs many tests, each with a new Application: utilcode keeps the first one
        // statically unless it is pointed at the new one, as a real process never needs.
        com.blankj.utilcode.util.Utils.init(app)
        // scripts is static across tests; cleared so each test sees only its own.
        RecordingWebView.scripts.clear()
        // FileDownloader downloads in its service, which the system runs in its own process
        bindService(com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService::class.java)
        // Opened last, once utilcode and the download service are ready.
        main = open(MainActivity::class.java, Intent(app, MainActivity::class.java)) as MainActivity
        return this
    }

    /**
     * Creates the content providers the manifest declares, as the system does when the process
     * starts (Robolectric doesn't): WorkManager's start-up and the offline module's installer.
     * Once per JVM, which plays one process.
     */
    @OptIn(androidx.room.ExperimentalRoomApi::class)
    fun startProviders(): AppHost {
        // The process runs under the package's name, on a validated network (WorkManager runs its
        // work only in the app's main process, and network-bound work on a validated network)
        app.applicationInfo.processName = app.packageName
        val connectivity = app.getSystemService(android.net.ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // providersStarted is top-level, so providers are made once however many AppHosts a JVM
        // builds.
        if (!providersStarted) {
            // Room's multi-instance invalidation binds its service: the system hands over the declared one
            bindService(androidx.room.MultiInstanceInvalidationService::class.java)
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
            }
            providersStarted = true
        }
        return this
    }

    /** The system hands a bound service's binder to those who bind it by its intent. */
    private fun bindService(type: Class<out android.app.Service>) {
        val service = Robolectric.setupService(type)
        val intent = Intent(app, type)
        // Hands the service's binder to binds made with this intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, android.content.ComponentName(app, type), service.onBind(intent))
    }

    /**
     * Points the offline module at a module server: the setting grape_setting.qt_server_url, in the
     * preferences of the app the module was launched with (the process's first).
     */
    fun setModuleServer(url: String): AppHost {
        // commit writes synchronously, so the module reads the new server at once.
        com.ixmeto.offlinemodule.applicationContext.getSharedPreferences("xs_shared_preference", 0).edit()
            .putString("grape_setting.qt_server_url", url).commit()
        return this
    }

    /**
     * Throws when MainActivity has no engine.
     */
    val mainEngine: FlutterEngine get() = main.flutterEngine!!
    val boostEngine: FlutterEngine get() = FlutterBoost.instance().engineProvider()

    /** The Dart side calls a channel method of the engine; the reply, once the main thread is idle. */
    fun callDart(channel: String, method: String, args: Any? = null, engine: FlutterEngine = mainEngine): Reply {
        val reply = Reply()
        // The handler may answer later; check reply.answered before its value.
        engine.dartExecutor.callFromDart(channel, method, args, reply)
        idle()
        // Screens the method started are opened before the reply is returned.
        openStarted()
        return reply
    }

    fun idle(millis: Long = 0) {
        // Advances the clock by millis, running tasks as they fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        // Then runs whatever is due at the new time, including work those tasks posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun <T : Activity> open(type: Class<T>, intent: Intent): T {
        // setup runs create, start, postCreate and resume, and makes the screen visible.
        val controller = Robolectric.buildActivity(type, intent).setup()
        // The new screen covers the others; it is added only after, so it isn't paused.
        controllers.forEach { if (!it.get().isFinishing) it.pause() }
        controllers.add(controller)
        opened.add(controller.get())
        idle()
        (controller.get() as? NativeWebViewActivity)?.let { pageFinished(it) }
        return controller.get()
    }

    /**
     * Opens every activity (and starts every service) the app has started since the last look, and
     * destroys the services it stopped, as the system would.
     */
    fun openStarted(): List<Activity> {
        // Only this call's screens; open() also adds them to the property of the same name.
        val opened = mutableListOf<Activity>()
        // Screens that finished are taken down before anything new opens.
        controllers.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { destroy(it) }
        while (true) {
            // Each poll removes the entry, so the loop drains the queue.
            val service = shadowOf(app).nextStartedService ?: break
            val type = Class.forName(service.component!!.className).asSubclass(android.app.Service::class.java)
            // Created, then given its first start command (flags 0, startId 1).
            services[service.component!!] = Robolectric.buildService(type, service).create().startCommand(0, 1)
        }
        while (true) {
            val stopped = shadowOf(app).nextStoppedService ?: break
            // A stop for a service not started here finds nothing to destroy.
            services.remove(stopped.component)?.destroy()
        }
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            // An implicit intent goes to the app's own screen when its filter takes it (a deep link)
            val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
                ?.let { android.content.ComponentName(it.packageName, it.name) }
            // Intents for other apps are recorded, not opened.
            if (component == null || component.packageName != app.packageName) {
                external.add(intent)
                continue
            }
            // A device starts only a declared screen; a running singleTask screen takes the intent
            // itself, and the screens above it close
            if (component.className !in declared) throw android.content.ActivityNotFoundException("$component is not declared in the manifest")
            val type = Class.forName(component.className).asSubclass(Activity::class.java)
            // The topmost unfinished instance of that screen, if any.
            val running = controllers.lastOrNull { it.get().javaClass == type && !it.get().isFinishing }
            // Other launch modes always open a new instance.
            if (running != null && app.packageManager.getActivityInfo(component, 0).launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK) {
                // Screens above it only finish here; the next look destroys them.
                controllers.drop(controllers.indexOf(running) + 1).forEach { it.get().finish() }
                running.newIntent(intent)
                idle()
                continue
            }
            opened.add(open(type, intent))
        }
        return opened
    }

    /**
     * Throws NoSuchElementException when no web screen is open.
     */
    fun topPage(): NativeWebViewActivity =
        controllers.map { it.get() }.last { it is NativeWebViewActivity && !it.isFinishing } as NativeWebViewActivity

    /** The system WebView under the page's X5 view (X5 runs on it without its own core). */
    fun systemWebView(page: NativeWebViewActivity): android.webkit.WebView =
        page.webPageFragment.getWebView().view as android.webkit.WebView

    /** The page's renderer reports the page as loaded. */
    fun pageFinished(page: NativeWebViewActivity) {
        val webView = systemWebView(page)
        // The page's current URL is reported as the one that finished.
        shadowOf(webView).webViewClient.onPageFinished(webView, page.webPageFragment.getWebView().url)
        idle()
    }

    /** The page's script posts a message to XSBridge; the scripts the page is given back. */
    fun postBridge(page: NativeWebViewActivity, message: String, waitMillis: Long = 0): List<String> {
        val scripts = RecordingWebView.scripts
        // Scripts before this index came from earlier messages.
        val before = scripts.size
        val bridge = shadowOf(systemWebView(page)).getJavascriptInterface("XSBridge") as WebViewJavaScriptFunctionOfficial
        // The page's script runs on the WebView's JavaBridge thread, not the main one
        val javaBridge = Thread({ bridge.postMessage(message) }, "JavaBridge").apply { start() }
        // The main looper keeps running while it waits, so work the bridge posts to the main
        // thread is run.
        while (javaBridge.isAlive) {
            idle()
            Thread.sleep(2)
        }
        idle(waitMillis)
        openStarted()
        // Copied, since the list keeps growing after this returns.
        return scripts.subList(before, scripts.size).toList()
    }

    /** The page's callback script for a bridge message id, once it comes (the action may answer later). */
    fun awaitCallback(id: Int, seconds: Int = 10): String {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            // Whitespace is stripped, so "{ id: 3, ..." matches id 3, and the comma keeps 30 from
            // matching.
            RecordingWebView.scripts.toList().firstOrNull { it.replace(Regex("\\s"), "").startsWith("XSBridge.Core.callbackJs({id:$id,") }?.let { return it }
            // Advances the clock 20 ms so delayed answers fall due.
            idle(20)
            openStarted()
        }
        // Thrown after seconds of real time, not clock time.
        throw AssertionError("no answer for $id")
    }

    /** A screen that finished with a result: the system hands it to the screen that asked for it. */
    fun deliverResult(finished: Activity) {
        val shadow = shadowOf(finished)
        // Asked from the top down; receiveResult fails for a screen that never asked with this
        // intent, and the first that accepts takes it.
        for (caller in controllers.map { it.get() }.filter { it !== finished && !it.isFinishing }.reversed()) {
            val delivered = runCatching { shadowOf(caller).receiveResult(finished.intent, shadow.resultCode, shadow.resultIntent) }
            if (delivered.isSuccess) break
        }
        idle()
        openStarted()
    }

    /** The system's permission dialog: the person allows or refuses all it asks, and the screen that asked gets the answer. */
    fun answerPermissions(asking: Activity, allow: Boolean): List<String> {
        // The request is found among the external intents, as it is not one of the app's screens.
        val request = external.last { it.action == "android.content.pm.action.REQUEST_PERMISSIONS" }
        val names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        // Refusing grants nothing and leaves earlier grants in place.
        if (allow) shadowOf(app).grantPermissions(*names)
        val answer = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        shadowOf(asking).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { answer }))
        idle()
        openStarted()
        return names.toList()
    }

    /** Takes a screen down as the system does; a step it has already passed is skipped. */
    private fun destroy(controller: ActivityController<out Activity>) {
        // Each step runs on its own, so one that fails doesn't stop the rest.
        runCatching { controller.pause() }
        runCatching { controller.stop() }
        runCatching { controller.destroy() }
    }

    /** Closes every screen the run opened, so no page outlives its test. */
    fun close() {
        // Top screen first, as the stack unwinds.
        controllers.reversed().filter { !it.get().isDestroyed }.forEach { destroy(it) }
        // Runs what the screens posted on their way out: a LiveData whose post never ran would
        // hold every later post of this process
        idle()
        // channel is static; cleared so the next test's MainActivity starts without this one's.
        MainActivity.channel = null
    }

    fun screenshot(file: File) {
        val top = controllers.last { !it.get().isFinishing }.get()
        val root: View = top.window.decorView
        // createBitmap throws on a zero size, as a view not yet laid out has.
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless; the quality of 100 is ignored.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    class Reply : MethodChannel.Result {
        /**
         * Tells a success with null apart from no reply at all.
         */
        var answered = false
        var value: Any? = null
        var error: String? = null
        var notImplemented = false

        override fun success(result: Any?) {
            answered = true
            value = result
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            answered = true
            error = "$errorCode $errorMessage"
        }

        override fun notImplemented() {
            answered = true
            notImplemented = true
        }

        override fun toString() = when {
            !answered -> "no reply"
            notImplemented -> "notImplemented"
            error != null -> "error: $error"
            else -> "reply: $value"
        }
    }
}

/**
 * Top-level, so it lasts for the JVM, which plays one process.
 */
private var providersStarted = false

/**
 * A fixed android_id, the same for every run.
 */
private const val ANDROID_ID = "a1b2c3d4e5f60718"

/** Keeps every script the app gives a WebView (the framework's shadow keeps only the last). */
@Implements(android.webkit.WebView::class)
class RecordingWebView : ShadowWebView() {
    @Implementation
    override fun evaluateJavascript(script: String, callback: android.webkit.ValueCallback<String>?) {
        // Added from any thread, the bridge thread included.
        scripts.add(script)
        // The shadow's own last-script record is kept too.
        super.evaluateJavascript(script, callback)
    }

    companion object {
        /**
         * Synchronized for adds from several threads; readers copy before iterating.
         */
        val scripts: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    }
}

/** A request the page's main frame makes for [url], as the renderer hands it to the WebView's client. */
/** A view and every view under it, parents first. */
fun viewTree(view: View): List<View> =
    listOf(view) + ((view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).flatMap { viewTree(group.getChildAt(it)) } } ?: emptyList())

/**
 * A main-frame GET with no headers, no redirect and no gesture; only the URL varies.
 */
fun mainFrameRequest(url: String) = object : android.webkit.WebResourceRequest {
    override fun getUrl() = android.net.Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
