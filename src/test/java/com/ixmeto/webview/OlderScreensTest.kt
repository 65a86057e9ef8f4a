/*
 * Drives three screens under Robolectric through the AppHost helper: the log screen's list, text
 * filter, copy-on-click and error-only switch; a native web screen started from a URL; and a web
 * screen whose page load, progress, load error with retry and back press are pushed through the
 * WebView's own client callbacks. Each test builds its own AppHost. The last test installs a
 * handler on the process-wide ExtensionManager and sets it back to null before its final checks.
 */
package com.ixmeto.webview

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.xs_plate_stone.AppHost
import com.example.xs_plate_stone.mainFrameRequest
import com.example.xs_plate_stone.viewTree
import com.ixmeto.library.utils.XsLog
import com.ixmeto.webview.activity.LogActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.ixlelin.template.activity.NativeWebActivity
import android.view.ViewGroup
import android.view.View
import android.webkit.WebView
import android.webkit.WebResourceError
import android.widget.Button
import app.core.webview.XsWebView
import app.core.webview.extension.ExtensionHandler
import app.core.webview.extension.ExtensionManager
import app.core.webview.view.WebProgressBar
import org.junit.Assert.assertTrue
import com.ixmeto.webview.activity.WebViewActivity

/** The screens of the older versions, each opened by its intent. */
@RunWith(RobolectricTestRunner::class)
class OlderScreensTest {

    @Test
    fun logActivityListsFiltersAndCopiesTheLog() {
        // Both lines are logged before the screen opens, so the list must show entries logged
        // earlier, not only ones logged while it is visible.
        XsLog.debug("load module home")
        XsLog.debug("load module mine")
        val host = AppHost()
        val screen = host.open(LogActivity::class.java, Intent(host.app, LogActivity::class.java))
        val list = screen.findViewById<RecyclerView>(R.id.rvLog)
        // The RecyclerView is not attached to a drawn window, so it is measured and laid out by
        // hand in a 1080x1920 frame to make it bind rows; only rows that fit in that frame are
        // counted.
        fun shown(): List<String> {
            list.measure(0, 0); list.layout(0, 0, 1080, 1920)
            return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        }
        // Other log lines may already be present, so only the two lines logged here are compared,
        // and in the order they were logged.
        assertEquals(listOf("load module home", "load module mine"), shown().filter { it.startsWith("load module") })
        // Typing into the field narrows the list at once, with no button; after it only the line
        // containing "mine" is left.
        screen.findViewById<EditText>(R.id.etLog).setText("mine")
        assertEquals(listOf("load module mine"), shown())
        // Row 0 is the only row left, so clicking it must put exactly that line's text on the
        // system clipboard.
        list.getChildAt(0).performClick()
        val clipboard = host.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("load module mine", clipboard.primaryClip!!.getItemAt(0).text)
        // the error log: nothing logged as an error
        screen.findViewById<Switch>(R.id.swLog).isChecked = true
        assertEquals(emptyList<String>(), shown())
    }

    @Test
    fun nativeWebActivityLoadsItsUrl() {
        val host = AppHost()
        // The screen is started from the application context, and openStarted hands back what was
        // started; single() fails unless exactly one activity was started.
        NativeWebActivity.startWithUrl(host.app, "https://m.example.com/help")
        val screen = host.openStarted().single() as NativeWebActivity
        val container = screen.findViewById<ViewGroup>(com.example.xs_plate_stone.R.id.webContainer)
        // The WebView is the container's first child, and its shadow records the last URL given to
        // loadUrl.
        assertEquals("https://m.example.com/help", shadowOf(container.getChildAt(0) as WebView).lastLoadedUrl)
        // no script over plain http into the secure page
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, (container.getChildAt(0) as WebView).settings.mixedContentMode)
        assertEquals(View.VISIBLE, screen.findViewById<View>(com.example.xs_plate_stone.R.id.xsToolbar).visibility)
    }

    @Test
    fun webViewActivityLoadsAPageAndShowsItsErrorWithARetry() {
        val host = AppHost()
        // the app's extension hears the screen's lifecycle
        val heard = mutableListOf<String>()
        // The handler is set before the screen opens so that onCreated is heard; because
        // ExtensionManager.get() is shared, it is set back to null near the end of the test.
        ExtensionManager.get().handler = object : ExtensionHandler {
            override fun onCreated() { heard.add("created") }
            override fun onStarted() { heard.add("started") }
            override fun onStopped() { heard.add("stopped") }
            override fun onDestroyed() { heard.add("destroyed") }
            override fun onBackPressed() { heard.add("back") }
            // Reports every activity result as handled, without recording it.
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) = true
        }
        // a toolbar colour that is not a colour leaves the bar as it is
        val screen = host.open(WebViewActivity::class.java, Intent(host.app, WebViewActivity::class.java).putExtra("key_url", "https://m.example.com/page")
            .putExtra("key_page_config", WebViewActivity.PageConfig(toolbarColor = "dark-blue")))
        val container = screen.findViewById<ViewGroup>(com.example.xs_plate_stone.R.id.flContainer)
        // XsWebView is a wrapper, and the platform WebView is reached through its view property.
        val page = (container.getChildAt(0) as XsWebView).view as WebView
        assertEquals("https://m.example.com/page", shadowOf(page).lastLoadedUrl)
        assertEquals(View.VISIBLE, screen.findViewById<View>(com.example.xs_plate_stone.R.id.xsToolbar).visibility)
        // The chrome client's progress callback is invoked directly, and the progress bar must
        // then read the same value, 40.
        shadowOf(page).webChromeClient.onProgressChanged(page, 40)
        assertEquals(40, screen.findViewById<WebProgressBar>(com.example.xs_plate_stone.R.id.webProgress).progress)

        val request = mainFrameRequest("https://m.example.com/page")
        val error = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // Feeding the error through the page's own WebViewClient puts an error view into the
        // container as its second child, beside the page.
        shadowOf(page).webViewClient.onReceivedError(page, request, error)
        val errorView = container.getChildAt(1) as ViewGroup
        // Only views that are actually shown count, so parts of the error layout that exist but
        // are hidden are ignored.
        fun shown(): List<View> = viewTree(errorView).filter { it.isShown }
        assertEquals(listOf("net::ERR_NAME_NOT_RESOLVED", "重试"), shown().filterIsInstance<TextView>().map { it.text.toString() })
        // Clicking the one shown button (the retry) must hide every text of the error view,
        // leaving the shown list empty.
        shown().filterIsInstance<Button>().single().performClick()
        assertEquals(emptyList<String>(), shown().filterIsInstance<TextView>().map { it.text.toString() })

        screen.onBackPressed()
        ExtensionManager.get().handler = null
        // The handler hears no stop or destroy here: the activity is only finishing, not yet
        // stopped or destroyed.
        assertEquals(listOf("created", "started", "back"), heard)
        assertTrue(screen.isFinishing)
    }
}
