package app.core.webview.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * The thin load bar under the title bar: the page's progress, and a secondary part from a fraction.
 */
class WebProgressBar(context: Context, attrs: AttributeSet?) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {

    var isLoading = false

    /** 1 while loading, 2 once the page finished. */
    var currentState = 0

    init {
        max = 100
    }

    fun setProgress(fraction: Float) {
        // The fraction scales to max. For example, 0.35f gives a secondary progress of 35 out of
        // 100.
        secondaryProgress = (fraction * max).toInt()
    }

    /** Whether the bar runs without a known progress. */
    fun setProgress(indeterminate: Boolean) {
        // While indeterminate, the bar ignores its progress values.
        isIndeterminate = indeterminate
    }
}
