/*
 * Inflates the web page layout with no parent and looks up the toolbar, the progress bar and the
 * page container by id. The screen then sets root as its content.
 */
package app.core.webview.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.webview.view.WebProgressBar
import com.example.xs_plate_stone.R
import com.ixmeto.webview.view.XsToolbar

/**
 * View binding of web_view.xml, written by hand.
 */
class WebViewBinding private constructor(
    val root: View,
    val xsToolbar: XsToolbar,
    val webProgress: WebProgressBar,
    val flContainer: ViewGroup
) {
    companion object {
        fun inflate(inflater: LayoutInflater): WebViewBinding {
            val root = inflater.inflate(R.layout.web_view, null, false)
            return WebViewBinding(root, root.findViewById(R.id.xsToolbar), root.findViewById(R.id.webProgress), root.findViewById(R.id.flContainer))
        }
    }
}
