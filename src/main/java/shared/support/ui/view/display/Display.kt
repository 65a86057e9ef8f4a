package shared.support.ui.view.display

import android.app.Activity

/**
 * The height of the status bar in pixels (0 where the system gives none).
 */
val Activity.statusBarHeight: Int
    get() {
        // getIdentifier gives 0 when the framework has no such dimen.
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
