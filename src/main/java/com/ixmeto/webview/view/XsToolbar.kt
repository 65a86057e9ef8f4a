package com.ixmeto.webview.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

/**
 * The SDK screens' title bar: a centred title and a refresh button.
 */
class XsToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val title = TextView(context).apply { textSize = 17f; setTextColor(Color.BLACK) }
    private val refresh = Button(context).apply { text = "刷新" }

    init {
        addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(refresh, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL))
    }

    fun setToolbarColor(color: String) = setBackgroundColor(Color.parseColor(color))

    fun setRefreshButtonVisibility(visibility: Int) {
        refresh.visibility = visibility
    }

    fun setTitle(text: String) {
        title.text = text
    }
}
