package shared.web.ui.view

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * A blank cover shown while the screen's first frame is drawn: then it runs [onReady] and goes.
 */
class PlaceholderView(context: Context, private val onReady: () -> Unit) : FrameLayout(context) {

    init {
        setBackgroundColor(Color.WHITE)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // post runs after attaching finishes, so the white cover shows at least that long.
        post {
            (parent as? ViewGroup)?.removeView(this)
            onReady()
        }
    }
}
