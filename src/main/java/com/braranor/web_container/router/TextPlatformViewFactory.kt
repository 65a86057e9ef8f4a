/*
 * Supplies Flutter with a native view. Each create call builds a new TextView with fixed demo
 * text, ignores viewId and args, and returns it wrapped as a PlatformView.
 */
package com.braranor.web_container.router

import android.content.Context
import android.view.View
import android.widget.TextView
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class TextPlatformViewFactory(createArgsCodec: MessageCodec<Any>) : PlatformViewFactory(createArgsCodec) {
    override fun create(context: Context, viewId: Int, args: Any): PlatformView {
        return TextPlatformView(context)
    }

    private class TextPlatformView(context: Context) : PlatformView {
        private val platformTv: TextView

        init {
            platformTv = TextView(context);
            platformTv.text = "PlatformView Demo";
        }

        override fun getView(): View {
            return platformTv;
        }

        /**
         * The TextView is held only by this PlatformView, so no other resource is released here.
         */
        override fun dispose() {
        }
    }
}
