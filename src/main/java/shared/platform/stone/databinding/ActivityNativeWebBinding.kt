/*
 * Inflates activity_native_web and exposes its root along with the toolbar and web container found
 * by their ids.
 */
package shared.platform.stone.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.example.xs_plate_stone.R
import com.ixmeto.webview.view.XsToolbar

/**
 * View binding of activity_native_web.xml, written by hand.
 */
class ActivityNativeWebBinding private constructor(val root: View, val xsToolbar: XsToolbar, val webContainer: ViewGroup) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityNativeWebBinding {
            // With a null parent, the root's layout_ attributes are not applied; whoever adds the
            // root to a container supplies its layout params.
            val root = inflater.inflate(R.layout.activity_native_web, null, false)
            return ActivityNativeWebBinding(root, root.findViewById(R.id.xsToolbar), root.findViewById(R.id.webContainer))
        }
    }
}
