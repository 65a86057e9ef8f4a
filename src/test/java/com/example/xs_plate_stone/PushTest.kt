/*
 * Exercises the push plugin over the "xs_push_plugin" channel. Init, bind and unbind are reported
 * to a MockWebServer. The push SDK's PushManager callbacks are passed on to Dart. A push service
 * asks for notification permission once a register id exists. Notification taps are routed through
 * RouteActivity to whichever engine hosts the app. setUp starts the server before the host, so
 * baseUrl and BIND_ALIAS can point at it. A DartExecutor call listener collects the app's calls to
 * Dart on "xs_push_plugin_android" and is cleared in tearDown.
 */
package com.example.xs_plate_stone

import android.content.Intent
import com.heytap.msp.push.HeytapPushManager
import com.igexin.sdk.PushManager
import com.igexin.sdk.message.BindAliasCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.ixmeto.xs_push_plugin.Config
import com.ixmeto.xs_push_plugin.route.RouteActivity
import com.ixmeto.xs_push_plugin.vendor.XsPushService
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config as RobolectricConfig
import org.robolectric.shadows.ShadowBuild

/** Runs in name order: the first test sees the plugin before any initPushSDK of this process. */
@RunWith(RobolectricTestRunner::class)
@RobolectricConfig(shadows = [RecordingWebView::class])
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class PushTest {

    private lateinit var host: AppHost
    private val server = MockWebServer()
    /**
     * Method and arguments of each call to Dart, in the order they were made.
     */
    private val toDart = mutableListOf<Pair<String, Any?>>()

    @Before
    fun setUp() {
        // Every request gets "{}" until the twenty queued responses are used up.
        repeat(20) { server.enqueue(MockResponse().setBody("{}")) }
        server.start()
        host = AppHost().start()
        // Dart's side of whichever engine the bridge is on (a notification tap starts its own)
        io.flutter.embedding.engine.dart.DartExecutor.setCallListener { channel, call -> if (channel == "xs_push_plugin_android") toDart.add(call.method to call.arguments) }
        // Set after the host starts; alias bind reports go to /alias on this server.
        Config.BIND_ALIAS = server.url("/alias").toString()
    }

    @After
    fun tearDown() {
        // The listener is static, so it is cleared before the next test registers its own list.
        io.flutter.embedding.engine.dart.DartExecutor.setCallListener(null)
        host.close()
        server.shutdown()
    }

    /**
     * Goes to the launcher's main engine unless a test opens another.
     */
    private fun call(method: String, args: Any? = null) = host.callDart(PUSH, method, args)

    /**
     * baseUrl is the server root, so the device and message reports arrive at /report/... paths on
     * it.
     */
    private fun init() = call("initPushSDK", mapOf("pushAppId" to "push-app", "appVersion" to "1.0.0", "appID" to "ID", "appKey" to "KEY",
        "masterSecret" to "SECRET", "deviceId" to "dev-1", "baseUrl" to server.url("/").toString()))

    /**
     * Waits up to 5 s for the next request in arrival order. The !! turns a timeout's null into a
     * test failure.
     */
    private fun request(): RecordedRequest = server.takeRequest(5, TimeUnit.SECONDS)!!

    @Test
    fun a_channelRefusesBindBeforeInitThenInitsBindsUnbindsAndSwitches() {
        // Before init, bindUser is answered with an error naming the missing call.
        assertEquals("error:  you must call 'initPushSDK' before 'bindUser'", call("bindUser", mapOf("userId" to "u")).toString())

        assertEquals(true, init().value)
        // init reports the device, with the given deviceId, as the first request.
        val device = request()
        assertEquals("/report/device", device.path)
        assertTrue(device.body.readUtf8().contains("\"deviceId\":\"dev-1\""))
        assertEquals(true, call("bindUser", mapOf("userId" to "u", "bizType" to "b", "token" to "t")).value)
        assertEquals("/report/device/bind", request().path)
        assertEquals(true, call("unbindUser").value)
        // unbind needs no arguments. Its report carries the userId given to the earlier bindUser.
        assertTrue(request().let { it.path == "/report/device/unbind" && it.body.readUtf8().contains("\"userId\":\"u\"") })

        // turnOffPush and turnOnPush switch what isPushTurnedOn answers.
        call("turnOffPush")
        assertEquals(false, call("isPushTurnedOn").value)
        call("turnOnPush")
        assertEquals(true, call("isPushTurnedOn").value)
        assertEquals(true, call("setHwBadgeNum", mapOf("badgeNum" to 3)).value)
        assertEquals(true, call("setDebugLogger", mapOf("TAG" to "PUSH")).value)
        assertTrue((call("getPlatformVersion").value as String).startsWith("Android "))
        val uri = call("generateIntentUri", mapOf("pkg" to host.app.packageName, "msgId" to 7, "pushType" to 1, "payLoad" to "p")).value as String
        val intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME)
        // The msgId given as the number 7 comes back as a Long extra, and payLoad comes back as
        // the "payload" extra.
        assertEquals(7L to "p", intent.getLongExtra("msgId", 0) to intent.getStringExtra("payload"))
    }

    @Test
    fun b_serviceCallbacksReachDartAndAreReported() {
        init()
        // Takes init's report, so later request() calls see only what follows.
        request()
        call("bindUser", mapOf("userId" to "u", "bizType" to "b", "token" to "t", "alias" to "al"))
        request()
        val push = PushManager.getInstance()
        // Each deliver feeds the SDK one callback kind; all seven must reach Dart in this order.
        push.deliver(host.app, PushManager.CLIENT_ID, "cid-1")
        push.deliver(host.app, PushManager.MESSAGE_DATA, GTTransmitMessage("{\"msgId\":5}".toByteArray(), "task", "m1", "p1"))
        push.deliver(host.app, PushManager.NOTIFICATION_ARRIVED, GTNotificationMessage("title", "content", "m2", "task2"))
        push.deliver(host.app, PushManager.NOTIFICATION_CLICKED, GTNotificationMessage("title", "content", "m2", "task2"))
        push.deliver(host.app, PushManager.ONLINE_STATE, true)
        push.deliver(host.app, PushManager.COMMAND_RESULT, BindAliasCmdMessage("sn", "0"))
        push.deliver(host.app, PushManager.SERVICE_PID, 123)
        // Runs any screens and posted work the callbacks started before the checks.
        host.openStarted()
        host.idle()

        assertEquals(listOf("onReceiveClientId", "onReceiveMessageData", "onNotificationMessageArrived", "onNotificationMessageClicked",
            "onReceiveOnlineState", "onReceiveCommandResult", "onReceiveServicePid"), toDart.map { it.first })
        assertEquals("cid-1", toDart[0].second)
        assertEquals("{\"msgId\":5}", (toDart[1].second as Map<*, *>)["payload"])
        // The bind alias command result reaches Dart as a map with only an action.
        assertEquals(mapOf("action" to 10010), toDart[5].second)
        // Four more reports follow. Their order is not fixed, so each is looked for with any.
        val reports = (1..4).map { request() }.map { it.path to it.body.readUtf8() }
        assertTrue(reports.any { it.first == "/alias" && it.second.contains("\"alias\":\"al\"") })
        assertTrue(reports.any { it.first == "/report/message/event" && it.second.contains("\"msgId\":5") })
    }

    @Test
    fun c_pushServiceAsksForNotificationsOnceOppoRegistered() {
        ShadowBuild.setManufacturer("OPPO")
        // Resets the static state that earlier tests may have left.
        HeytapPushManager.registerId = ""
        HeytapPushManager.notificationPermissionRequested = false
        val service = Robolectric.buildService(XsPushService::class.java).create().startCommand(0, 1)
        // With an empty register id, 3 s pass without the permission being requested.
        host.idle(3_000)
        assertFalse(HeytapPushManager.notificationPermissionRequested)
        HeytapPushManager.registerId = "reg-1"
        // Once a register id is set, the request comes within 2 s more.
        host.idle(2_000)
        assertTrue(HeytapPushManager.notificationPermissionRequested)
        service.destroy()
    }

    @Test
    fun d_tappedNotificationIsReportedAndHandedToTheRunningApp() {
        init()
        request()
        val uri = call("generateIntentUri", mapOf("pkg" to host.app.packageName, "msgId" to 9, "pushType" to 1, "payLoad" to "open")).value as String
        // the app runs: the tap and later events go to its engine, not the tapped screen's own
        val running = mutableListOf<Pair<String, Any?>>()
        // Dart's side of the push channel on the app's running engine: it records each call and
        // answers null.
        host.mainEngine.dartExecutor.setDartHandler("xs_push_plugin_android") { call, result -> running.add(call.method to call.arguments); result.success(null) }

        // Opens RouteActivity with the tapped notification's intent.
        val route = host.open(RouteActivity::class.java, Intent.parseUri(uri, Intent.URI_INTENT_SCHEME))

        // The tap is reported as a message event with action "mc" and the msgId from the URI.
        val report = request()
        assertEquals("/report/message/event", report.path)
        assertTrue(report.body.readUtf8().let { it.contains("\"action\":\"mc\"") && it.contains("\"msgId\":9") })
        val clicked = running.single { it.first == "onNotificationMessageClicked" }.second as Map<*, *>
        // msgId arrives as a Long while pushType stays an Int.
        assertEquals(listOf(9L, 1, "open"), listOf(clicked["msgId"], clicked["pushType"], clicked["payload"]))
        // With the app running, RouteActivity hands the tap over and finishes.
        assertTrue(route.isFinishing)
        host.openStarted()
        PushManager.getInstance().deliver(host.app, PushManager.ONLINE_STATE, true)
        host.openStarted()
        host.idle()
        // Events after the tap also go to the running engine's handler.
        assertEquals("onReceiveOnlineState" to true, running.last())
    }

    @Test
    fun e_tapsAfterTheAppsScreenClosedStartItAgainAndReachIt() {
        init()
        request()
        // Two tap intents for msgId 7 and 8. FLAG_ACTIVITY_NEW_TASK is needed because they are
        // started from the application context.
        val taps = listOf(7, 8).map { Intent.parseUri(call("generateIntentUri", mapOf("pkg" to host.app.packageName, "msgId" to it, "pushType" to 1,
            "payLoad" to "open")).value as String, Intent.URI_INTENT_SCHEME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
        // the app's screen closes; the process lives on
        host.main.finish()
        host.openStarted()

        host.app.startActivity(taps[0])
        // The first tap starts exactly one RouteActivity.
        val route = host.openStarted().single() as RouteActivity
        // the second tap comes to the screen that now hosts the app
        host.app.startActivity(taps[1])
        host.openStarted()

        // This time RouteActivity hosts the app and stays open.
        assertFalse(route.isFinishing)
        // Both taps reach Dart in order, through the engine RouteActivity started.
        assertEquals(listOf(7L, 8L), toDart.filter { it.first == "onNotificationMessageClicked" }.map { (it.second as Map<*, *>)["msgId"] })
        // Each tap is reported once with action "mc".
        assertTrue(listOf(request(), request()).all { it.body.readUtf8().contains("\"action\":\"mc\"") })
    }

    companion object {
        /**
         * The plugin's channel name. HostAppTest calls it too.
         */
        const val PUSH = "xs_push_plugin"
    }
}
