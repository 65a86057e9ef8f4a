/*
 * Text view that cycles its text through empty, one, two and three dots while attached to a
 * window. Attaching builds and starts an endless ValueAnimator. Detaching cancels it and clears
 * the field, so each reattach builds a fresh animator.
 */
package com.braranor.web_container.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class LoadingDotView : AppCompatTextView {
    private var anim: ValueAnimator? = null //控制Loadinh图在可见是循环播放   ,不可见的情况取消播放防止资源浪费
    private val dots = arrayOf("", ".", "..", "...", "") //这边自定义view 使用的是一个文本来充当的。时间文件中个文本的变化来
    // 控制lodingTu图的变化

    constructor(context: Context?) : super(context!!) {}
    /**
     * Each constructor unwraps the nullable context with !!, so a null context throws at
     * construction.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {}
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr) {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnim()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnim()
    }

    private fun startAnim() {
        if (anim == null) {
            // Animates indices 0 to 4 over 1500 ms and restarts. Each update shows dots[i], so
            // values 0 and 4 both give empty text, a blank spell at each cycle boundary.
            anim = ValueAnimator.ofInt(0, 4)
            anim?.setDuration(1500)
            anim?.repeatCount = ValueAnimator.INFINITE
            anim?.repeatMode = ValueAnimator.RESTART

            anim?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val i: Int = animation.getAnimatedValue() as Int
                    val s: String = dots[i]
                    setText(s)
                }
            })
        }
        anim!!.start()
    }

    private fun cancelAnim() {
        if (anim != null) {
            anim!!.cancel()
            anim = null
        }
    }
}
