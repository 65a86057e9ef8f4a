/*
 * A dialog built in code: a centered vertical layout with a spinner above fixed text, padded 48
 * pixels on each side. It can't be cancelled by back or outside taps, so callers must dismiss it.
 */
package shared.platform.common.widget

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * 加载中的对话框
 */
class LoadingDialog(activity: Activity) : Dialog(activity) {
    init {
        setCancelable(false)
        setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(48, 48, 48, 48)
            addView(ProgressBar(activity))
            addView(TextView(activity).apply { text = "加载中..." })
        })
    }
}
