/*
 * Instances are made only through the Builder. It sets a spinning progress bar as the content and
 * makes the dialog non-cancellable, so neither the back key nor an outside touch dismisses it.
 */
package app.core.webview.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/** A "loading" dialog that can't be cancelled. */
class LoadingDialog private constructor(context: Context) : Dialog(context) {

    enum class Style { NORMAL }

    class Builder(private val context: Context) {
        private var style = Style.NORMAL

        fun setType(style: Style) = apply { this.style = style }

        fun build() = LoadingDialog(context).apply {
            setCancelable(false)
            setContentView(ProgressBar(context))
        }
    }
}
