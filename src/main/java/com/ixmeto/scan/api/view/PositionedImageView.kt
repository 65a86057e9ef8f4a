/*
 * An image view that stores the latest touch coordinates on every touch event and, on click,
 * reports them minus a per-axis offset. That offset is set in setImageBitmap as half the gap
 * between the real screen size and the bitmap size, which matches a bitmap centered on the full
 * screen. Until a bitmap is set, both offsets stay zero.
 */
package com.ixmeto.scan.api.view

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import com.ixmeto.scan.base.util.log.LogUtil

class PositionedImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    var touchX = 0F

    var touchY = 0F

    var offsetX = 0

    var offsetY = 0

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Stored before super handles the event, so a click fired on ACTION_UP reads the release
        // position.
        touchX = event.x
        touchY = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                LogUtil.log("起始位置：(${event.x}, ${event.y})")
            }
            MotionEvent.ACTION_MOVE -> {
                LogUtil.log("实时位置：(${event.x}, ${event.y})")
            }
        }
        return super.onTouchEvent(event)
    }

    private fun getScreenSize(): Pair<Int, Int> {
        // Requires the view's context to be an Activity.
        val wm = (context as Activity).windowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getRealSize(size)
        val x = size.x
        val y = size.y

        LogUtil.log("屏幕高度信息：x = $x,y = $y")

        return Pair(x, y)
    }

    // Reports the last touch position relative to the centered bitmap.
    fun setOnClickListener(listener: PositionListener<Float, Float>) {
        super.setOnClickListener {
            listener.onPosition(touchX - offsetX, touchY - offsetY)
        }
    }

    override fun setImageBitmap(bm: Bitmap) {
        super.setImageBitmap(bm)
        // For example, screen height 2400 and bitmap height 1000 give offsetY 700; integer
        // division drops any half pixel.
        offsetY = (getScreenSize().second - bm.height) / 2
        offsetX = (getScreenSize().first - bm.width) / 2
    }

    interface PositionListener<P1, P2> : Function<Unit> {
        fun onPosition(x: P1, y: P2)
    }
}
