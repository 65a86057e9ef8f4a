/*
 * Inflates the mini program layout with no parent, so the caller attaches root itself, for example
 * as the activity's content. It then finds the toolbar and both containers by their ids once, so
 * the screen can use them directly.
 */
package app.common.webview.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.example.xs_plate_stone.R
import com.ixmeto.webview.view.XsToolbar

/**
 * View binding of activity_mini_app.xml, written by hand.
 */
class ActivityMiniAppBinding private constructor(
    val root: View,
    val xsToolbar: XsToolbar,
    val flContainer: FrameLayout,
    val webContainer: ViewGroup
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityMiniAppBinding {
            val root = inflater.inflate(R.layout.activity_mini_app, null, false)
            return ActivityMiniAppBinding(root, root.findViewById(R.id.xsToolbar), root.findViewById(R.id.flContainer), root.findViewById(R.id.webContainer))
        }
    }
}
