package app.common.webview.util

import android.graphics.Rect
import android.widget.FrameLayout

/**
 * Under an immersive status bar the window doesn't resize for the keyboard: this fits the
 * container to the part of the window left visible.
 */
class ContainerHelper(private val container: FrameLayout) {
    private var usableHeight = 0

    init {
        // Runs on every layout pass of the tree, including the one the keyboard causes.
        container.viewTreeObserver.addOnGlobalLayoutListener { fit() }
    }

    private fun fit() {
        val visible = Rect().also { container.getWindowVisibleDisplayFrame(it) }
        val top = IntArray(2).also { container.getLocationInWindow(it) }[1]
        // The height runs from the container's top to the visible bottom. With the visible bottom
        // at 1500 and the top at 200, it is 1300.
        val height = visible.bottom - top
        // Only a changed, positive height is applied. Setting layoutParams requests another
        // layout, which would otherwise repeat without end.
        if (height > 0 && height != usableHeight) {
            usableHeight = height
            container.layoutParams = container.layoutParams.apply { this.height = height }
        }
    }
}
