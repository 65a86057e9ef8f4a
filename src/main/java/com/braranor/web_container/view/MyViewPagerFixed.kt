/*
 * A ViewPager whose touch handling treats an IllegalArgumentException from the base class as an
 * unhandled event.
 */
package com.braranor.web_container.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * 图片浏览用的ViewPager：缩放手势中多指切换时ViewPager会抛IllegalArgumentException，这里吞掉
 */
class MyViewPagerFixed @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            // Returning false reports the event as not consumed instead of letting the exception
            // crash the app.
            false
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            // Returning false means the pager does not intercept, so the child keeps receiving the
            // gesture.
            false
        }
    }
}
