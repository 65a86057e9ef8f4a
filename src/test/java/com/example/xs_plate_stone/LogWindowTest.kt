/*
 * Checks the floating log window opened by Dart's openNiceLog. A small bubble window can be
 * dragged or tapped, and a tap swaps it for a list window that loads log lines and filters them by
 * tag. closeNiceLog removes both. Windows are taken from Robolectric's window manager shadow and
 * told apart by the view id each contains. List rows are read only after forcing a 480 x 1600
 * layout. tearDown calls closeNiceLog before closing the host, so the log service does not carry
 * into the next test.
 */
package com.example.xs_plate_stone

import android.content.Context
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import com.offline.function.commlib.R
import com.talderex.lib_offline_res_match.service.FloatingLogService
import com.talderex.lib_offline_res_match.util.LogOutputUtil
import org.junit.After
import org.junit.Assert.assertEquals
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
class LogWindowTest {

    /**
     * Assigned in setUp before each test.
     */
    private lateinit var host: AppHost

    @Before
    fun setUp() {
        host = AppHost().start()
    }

    @After
    fun tearDown() {
        // Runs even when a test stops partway, so the log window never stays open past its test.
        host.callDart(HostAppTest.WEB, "closeNiceLog")
        host.close()
    }

    /** The windows shown: added and still attached (Robolectric also lists a view added twice twice). */
    private fun windows(): List<View> = host.idle().let { org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowWindowManagerImpl>(
        host.app.getSystemService(Context.WINDOW_SERVICE)).views.distinct().filter { it.isAttachedToWindow } }

    /** The rows the list shows, laid out as on a screen. */
    private fun rows(big: View): List<String> {
        // Nothing lays the detached window out in the test, so it is measured and laid out at an
        // exact 480 x 1600. Only then does the RecyclerView create child rows.
        big.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        big.layout(0, 0, 480, 1600)
        val list = big.findViewById<RecyclerView>(R.id.rv_logs)
        // Reads the text of each row currently laid out, top to bottom. Rows that do not fit in
        // 1600 px are not counted.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<android.widget.TextView>(R.id.tv_log_content).text.toString() }
    }

    @Test
    fun bubbleOpensTheListWhichFetchesAndFiltersTheLog() {
        // The bubble is an overlay window, which needs the overlay permission.
        ShadowSettings.setCanDrawOverlays(true)
        host.callDart(HostAppTest.WEB, "openNiceLog")
        // single() requires exactly one window holding the bubble.
        val bubble = windows().single { it.findViewById<View>(R.id.cl_switch_small) != null }
        // the system restarts the sticky service with no intent: the bubble stays
        (host.services.values.map { it.get() }.single { it is FloatingLogService } as android.app.Service).onStartCommand(null, android.app.Service.START_FLAG_RETRY, 2)
        // a drag moves the bubble and opens nothing
        val button = bubble.findViewById<View>(R.id.cl_switch_small)
        // the bubble follows the finger: on the screen (raw) it moves, on the bubble it stays put
        fun touch(action: Int, rawX: Float) = button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, rawX, 10f, 0).apply { offsetLocation(10f - rawX, 0f) })
        // The bubble's x before the drag.
        val x = (bubble.layoutParams as WindowManager.LayoutParams).x
        // The finger goes down at raw x 10, moves to 110 and lifts at 110. Each event is shifted
        // back to x 10 on the view, e.g. raw 110 gets offset -100.
        touch(android.view.MotionEvent.ACTION_DOWN, 10f); touch(android.view.MotionEvent.ACTION_MOVE, 110f); touch(android.view.MotionEvent.ACTION_UP, 110f)
        // The bubble moves by the raw distance, 110 - 10 = 100.
        assertEquals(x + 100, (bubble.layoutParams as WindowManager.LayoutParams).x)
        // The bubble is still showing, so the drag did not open the list.
        assertTrue(windows().any { it === bubble })
        bubble.findViewById<View>(R.id.cl_switch_small).performClick()
        val big = windows().single { it.findViewById<View>(R.id.rv_logs) != null }
        // While the list shows, the bubble is hidden.
        assertTrue(windows().none { it.findViewById<View>(R.id.cl_switch_small) != null })

        // an entry of several lines (a stack trace) comes first
        LogOutputUtil.writeExactLogByLine("CrashTag", "boom\n\tat x.y(Native Method)")
        LogOutputUtil.writeExactLogByLine("OfflinePackageUtilTag", "package ready")
        LogOutputUtil.writeExactLogByLine("openPageByUrlTag", "page opened")
        // btn_logcat loads the log. Rows appear later, so the check below polls for at most 5 s
        // until there are two.
        big.findViewById<View>(R.id.btn_logcat).performClick()
        val end = System.currentTimeMillis() + 5_000
        while (rows(big).size < 2 && System.currentTimeMillis() < end) host.idle(20)
        // The two one-line entries are the last rows, in the order written.
        assertTrue(rows(big).takeLast(2).let { it[0].endsWith("package ready") && it[1].endsWith("page opened") })

        big.findViewById<View>(R.id.btn_offline).performClick()
        // btn_offline filters the rows to those carrying the offline package tag.
        assertTrue(rows(big).all { it.contains("OfflinePackageUtilTag") })
        big.findViewById<View>(R.id.tv_close).performClick()
        assertTrue(windows().none { it.findViewById<View>(R.id.rv_logs) != null })
        // Closing the list brings the bubble back.
        assertTrue(windows().any { it.findViewById<View>(R.id.cl_switch_small) != null })
        // closed: the service goes, and its bubble with it
        host.callDart(HostAppTest.WEB, "closeNiceLog")
        assertTrue(windows().none { it.findViewById<View>(R.id.cl_switch_small) != null })
    }
}
