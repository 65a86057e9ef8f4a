package app.core.library.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

/**
 * A small bar with close and refresh, for pages shown without a title bar.
 */
class ToolbarView(context: Context) : LinearLayout(context) {

    private val close = Button(context).apply { text = "关闭" }
    private val refresh = Button(context).apply { text = "刷新" }

    init {
        // END gravity packs the buttons at the end. Refresh is added first, so close comes last.
        gravity = Gravity.END
        addView(refresh)
        addView(close)
    }

    fun setOnCloseClickListener(listener: (View) -> Unit) = close.setOnClickListener(listener)

    fun setOnRefreshClickListener(listener: (View) -> Unit) = refresh.setOnClickListener(listener)
}
