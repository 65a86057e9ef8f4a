/*
 * The setProgress and showError methods both make the cover visible and decide whether the bar or
 * the reload button shows. The hide method only hides the whole cover, so the next call sets its
 * content again.
 */
package app.common.library.widget

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Covers the mini program while it loads: a progress bar with its step, or the load error with a
 * reload button.
 */
class LoadingView(context: Context) : FrameLayout(context) {

    /**
     * Horizontal and scaled 0 to 100, so setProgress(40, text) fills 40 percent of the bar.
     */
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
    private val message = TextView(context).apply { gravity = Gravity.CENTER; setTextColor(Color.DKGRAY) }
    /**
     * Starts hidden and only appears when showError gets a callback.
     */
    private val reload = Button(context).apply { text = "重新加载"; visibility = View.GONE }

    init {
        setBackgroundColor(Color.WHITE)
        // Clickable, so touches on the cover are consumed and don't reach the page beneath it.
        isClickable = true
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(progressBar, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            addView(message)
            addView(reload)
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply { setMargins(48, 0, 48, 0) })
    }

    fun setProgress(progress: Int, text: String) {
        progressBar.progress = progress
        progressBar.visibility = View.VISIBLE
        message.text = text
        // Hides any reload button left over from an earlier error.
        reload.visibility = View.GONE
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }

    /** Shows [text]; with [onReload] a reload button that runs it. */
    fun showError(text: String, onReload: ((View) -> Unit)? = null) {
        progressBar.visibility = View.GONE
        message.text = text
        // A null callback hides the button and also clears its listener, so a reload from an
        // earlier error can no longer fire.
        reload.visibility = if (onReload == null) View.GONE else View.VISIBLE
        reload.setOnClickListener(onReload)
        visibility = View.VISIBLE
    }
}
