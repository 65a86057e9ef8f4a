package com.ixmeto.webview

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.xs_plate_stone.AppHost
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

/** G3 to G6: the screens of the older versions, each opened by its intent. */
@RunWith(RobolectricTestRunner::class)
class OlderScreensTest {

    @Test
    fun logActivityListsFiltersAndCopiesTheLog() {
        XsLog.debug("load module home")
        XsLog.debug("load module mine")
        val host = AppHost()
        val screen = host.open(LogActivity::class.java, Intent(host.app, LogActivity::class.java))
        val list = screen.findViewById<RecyclerView>(R.id.rvLog)
        fun shown(): List<String> {
            list.measure(0, 0); list.layout(0, 0, 1080, 1920)
            return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        }
        assertEquals(listOf("load module home", "load module mine"), shown().filter { it.startsWith("load module") })
        screen.findViewById<EditText>(R.id.etLog).setText("mine")
        assertEquals(listOf("load module mine"), shown())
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
        NativeWebActivity.startWithUrl(host.app, "https://m.example.com/help")
        val screen = host.openStarted().single() as NativeWebActivity
        val container = screen.findViewById<ViewGroup>(com.example.xs_plate_stone.R.id.webContainer)
        assertEquals("https://m.example.com/help", shadowOf(container.getChildAt(0) as WebView).lastLoadedUrl)
        assertEquals(View.VISIBLE, screen.findViewById<View>(com.example.xs_plate_stone.R.id.xsToolbar).visibility)
    }
}
