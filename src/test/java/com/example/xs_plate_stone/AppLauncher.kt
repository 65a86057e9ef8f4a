package com.example.xs_plate_stone

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.flutter.embedding.engine.dart.DartExecutor
import java.io.File
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Starts the app under Robolectric (`mvn -q test-compile exec:java`) and plays the Dart side from
 * standard input, one JSON line each:
 * - `{"channel": "...", "method": "...", "args": ..., "engine": "main"|"boost"}`: a method call to a
 *   channel (the launcher's engine by default; "xs.flutter.io/duplex_communication" and
 *   "flutter_boost" live on FlutterBoost's); prints the reply.
 * - `{"bridge": {"id": 1, "name": "...", "args": {...}}}`: a message posted into the top web page's
 *   XSBridge; prints the scripts the page gets back.
 * - `{"screenshot": "file.png"}`: a picture of the top screen.
 * Every call the app makes to Dart is printed as it happens. Not a test: Surefire runs *Test only.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class AppLauncher {

    @Test
    fun run() {
        val gson = Gson()
        // Set before start() so that calls the app makes to Dart while starting are printed too.
        DartExecutor.setCallListener { channel, call -> println("to Dart: $channel ${call.method} ${gson.toJson(call.arguments)}") }
        val host = AppHost().startProviders().start()
        // The offline module's server (grape_setting.qt_server_url), e.g. -Doffline.module.server=http://localhost:8080/
        System.getProperty("offline.module.server")?.let { host.setModuleServer(it) }
        println("started: ${host.app.javaClass.name}, ${host.main.javaClass.name} and FlutterBoost's engine")
        // Reads until standard input closes; run() and so the process end only then.
        System.`in`.bufferedReader().forEachLine { line ->
            if (line.isNotBlank()) {
                // A bad line or a failing call is printed and skipped, and the loop reads on.
                try {
                    // Gson turns every JSON number into a Double, which is why args go through
                    // dartValue.
                    handle(host, gson.fromJson(line, Map::class.java))
                } catch (e: Exception) {
                    println("error: $e")
                }
            }
        }
    }

    private fun handle(host: AppHost, input: Map<*, *>) {
        // Counted first so that only the activities this input opened are listed afterwards.
        val openedBefore = host.opened.size
        when {
            input["channel"] != null -> {
                // An explicit "engine" wins. Without one, the BOOST_CHANNELS go to FlutterBoost's
                // engine and every other channel goes to the main engine. So
                // {"channel":"flutter_boost"} goes to boost unless "engine":"main" is given.
                val engine = if (input["engine"] == "boost" || (input["engine"] == null && input["channel"] in BOOST_CHANNELS)) host.boostEngine else host.mainEngine
                println(host.callDart(input["channel"] as String, input["method"] as String, dartValue(input["args"]), engine))
            }
            input["bridge"] != null -> {
                // The bridge object is turned back into JSON text because postBridge takes the
                // message as a string.
                host.postBridge(host.topPage(), GsonBuilder().create().toJson(input["bridge"]), 500).forEach { println("to page: $it") }
            }
            input["screenshot"] != null -> {
                host.screenshot(File(input["screenshot"] as String))
                println("saved: ${input["screenshot"]}")
            }
            else -> println("error: unknown input")
        }
        // Starts the activities this input launched, so they show up in opened.
        host.openStarted()
        host.opened.drop(openedBefore).forEach { println("opened: ${it.javaClass.name}") }
    }

    /** JSON numbers arrive as doubles; Dart sends whole numbers as ints. */
    private fun dartValue(value: Any?): Any? = when (value) {
        is Double -> if (value == Math.floor(value) && Math.abs(value) <= Int.MAX_VALUE) value.toInt() else value
        is Map<*, *> -> value.entries.associate { it.key to dartValue(it.value) }
        is List<*> -> value.map { dartValue(it) }
        else -> value
    }

    companion object {
        private val BOOST_CHANNELS = listOf("xs.flutter.io/duplex_communication", "flutter_boost")

        @JvmStatic
        fun main(args: Array<String>) {
            // The single @Test is run through JUnit so that the Robolectric runner sets up the
            // Android environment.
            val result = JUnitCore().run(AppLauncher::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            // exitProcess ends the JVM even while threads the app started are still running. The
            // exit code is 0 only if run() passed.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
