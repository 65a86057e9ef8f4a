/*
 * Draws a progress bar with a white percentage label that follows the filled end. setProgress
 * first computes the ratio and label text, then lets the base class update, so each later onDraw
 * reads both fields to place and draw the label.
 */
package com.ixmeto.base.upgrade

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.ProgressBar

class XsVersionProgressBar: ProgressBar {
    private var textPaint: Paint = Paint()
    private var progressRatio = 0.0f
    private var progressText = "0%"
    /**
     * Reused by every onDraw to hold the label's measured bounds.
     */
    var rect = Rect()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        textPaint.isAntiAlias = true
        textPaint.color = Color.WHITE
    }
    constructor(context: Context) : super(context) {
        textPaint.isAntiAlias = true
        textPaint.color = Color.WHITE
    }

    private fun setText(progress: Int) {
        // With max 200 and progress 50, the ratio is 0.25; the float multiply keeps integer
        // division from truncating it to zero.
        progressRatio = progress*1.0f/max
        var progressRatioFormat = (progressRatio*100).toInt()
        progressText = "$progressRatioFormat%"
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        this.textPaint.getTextBounds(progressText, 0, progressText.length, rect)
        // Ends the label 35 pixels before the filled end; at low progress x goes negative and the
        // label runs off the left edge.
        var x = (width*progressRatio).toInt() - rect.right - 35  //文本的 x 坐标
        val y = (height*0.8).toInt()
        textPaint.textSize = height*0.8f
        canvas.drawText("$progressText", x.toFloat(), y.toFloat(), textPaint)
    }

    @Synchronized
    override fun setProgress(progress: Int) {
        setText(progress)
        super.setProgress(progress)
    }
}
