/*
 * A ConstraintLayout that pads itself 10 dp on every side each time it is attached to a window,
 * adding the status bar height on top so its children clear the status bar.
 */
package com.ixmeto.commlib.view

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils

class ZTitleBarLayout : ConstraintLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(
        context, attributeSet
    )

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context, attributeSet, defStyleAttr
    )

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context, attributeSet, defStyleAttr, defStyleRes
    )

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val dp = SizeUtils.dp2px(10f)
        // Each attach overwrites any padding set earlier in XML or code.
        setPadding(dp, BarUtils.getStatusBarHeight() + dp, dp, dp)
    }
}
