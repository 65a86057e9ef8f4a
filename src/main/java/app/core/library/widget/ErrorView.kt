/*
 * The two overlays are independent. The showProgress and hideProgress methods touch only the top
 * bar, and showError touches only the centered panel. The panel hides itself when retry is
 * pressed, before the action runs.
 */
package app.core.library.widget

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
 * Lies over the page: a thin progress bar at the top, and the load error with a retry button.
 */
class ErrorView(context: Context) : FrameLayout(context) {

    /**
     * Scaled 0 to 100, so showProgress(30) fills 30 percent of the strip.
     */
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
    private val message = TextView(context).apply { gravity = Gravity.CENTER; setTextColor(Color.DKGRAY) }
    private val retry = Button(context).apply { text = "重试" }
    private val errorPanel = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        setBackgroundColor(Color.WHITE)
        // Clickable, so taps on the error panel don't fall through to the page underneath.
        isClickable = true
        visibility = View.GONE
        addView(message)
        addView(retry, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(errorPanel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Six pixels high and pinned to the top. It is added after the panel, so it draws above
        // it.
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, 6, Gravity.TOP))
    }

    fun showProgress(progress: Int) {
        progressBar.progress = progress
        progressBar.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    /** Shows [msg]; with [retryAction] a retry button that hides the error and runs it. */
    fun showError(msg: String, retryAction: (() -> Unit)? = null) {
        message.text = msg
        // The click listener is replaced on every call, so the button runs only the latest
        // retryAction. With no action, the button is hidden.
        retry.visibility = if (retryAction == null) View.GONE else View.VISIBLE
        retry.setOnClickListener {
            errorPanel.visibility = View.GONE
            retryAction?.invoke()
        }
        errorPanel.visibility = View.VISIBLE
    }
}
