package com.ixmeto.webview.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.core.graphics.ColorUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The SDK screens' title bar: a centred title, a refresh button and a right text button.
 */
class XsToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * textSize is in sp, so the title follows the system font scale.
     */
    private val title = TextView(context).apply { textSize = 17f; setTextColor(Color.BLACK) }
    private val refresh = Button(context).apply { text = "刷新" }
    private val rightText = Button(context).apply { text = "更多" }

    init {
        // Centred in the whole bar, not between the buttons, so a long title can run under them.
        addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(LinearLayout(context).apply {
            addView(refresh)
            addView(rightText)
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL))
    }

    fun setOnClickRefreshListener(listener: (View) -> Unit) = refresh.setOnClickListener(listener)

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; with GONE the refresh button moves to the right edge.
     */
    fun setRightTextButtonVisibility(visibility: Int) {
        rightText.visibility = visibility
    }

    /** Whether [color] takes dark text and icons on it, as a light background does. */
    fun isDarkColor(color: String) = ColorUtils.calculateLuminance(Color.parseColor(color)) > 0.5

    /**
     * Unlike setToolbarColor, a string parseColor can't read throws IllegalArgumentException here.
     */
    fun setTitleColor(color: String) = title.setTextColor(Color.parseColor(color))

    /** A value that is not a colour leaves the toolbar's colour as it is, as the status bar's does. */
    fun setToolbarColor(color: String) {
        runCatching { Color.parseColor(color) }.onSuccess { setBackgroundColor(it) }
    }

    fun setRefreshButtonVisibility(visibility: Int) {
        refresh.visibility = visibility
    }

    fun setTitle(text: String) {
        title.text = text
    }
}
