/*
 * Wraps a PopupWindow that a builder configures. create() applies the collected settings once, and
 * the wrapper only shows and dismisses the window. The window is always created focusable, and its
 * width and height stay 0 unless size() is called.
 */
package com.braranor.web_container.view.map

import android.content.Context
import android.view.View
import android.widget.PopupWindow

/**
 * 以一个view为内容的弹窗
 */
class CustomPopWindow private constructor(private val popupWindow: PopupWindow) {

    fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int): CustomPopWindow {
        popupWindow.showAtLocation(parent, gravity, x, y)
        // Returns itself so showing can be chained straight after create().
        return this
    }

    fun dissmiss() {
        popupWindow.dismiss()
    }

    class PopupWindowBuilder(private val context: Context) {
        private var contentView: View? = null
        private var outsideTouchableDismiss = true
        /**
         * -1 means no style was chosen; create() then leaves the PopupWindow's own default
         * animation untouched.
         */
        private var animationStyle = -1
        private var width = 0
        private var height = 0

        fun setView(view: View): PopupWindowBuilder {
            contentView = view
            return this
        }

        fun enableOutsideTouchableDissmiss(enable: Boolean): PopupWindowBuilder {
            outsideTouchableDismiss = enable
            return this
        }

        fun setAnimationStyle(animationStyle: Int): PopupWindowBuilder {
            this.animationStyle = animationStyle
            return this
        }

        fun size(width: Int, height: Int): PopupWindowBuilder {
            this.width = width
            this.height = height
            return this
        }

        fun create(): CustomPopWindow {
            // Without setView the window gets an empty View. The final true makes the window
            // focusable.
            val popupWindow = PopupWindow(contentView ?: View(context), width, height, true)
            popupWindow.isOutsideTouchable = outsideTouchableDismiss
            if (animationStyle != -1) {
                popupWindow.animationStyle = animationStyle
            }
            return CustomPopWindow(popupWindow)
        }
    }
}
