/*
 * Inflates a fresh error layout on each call, using the fragment's context and no parent view.
 */
package com.braranor.web_container.core

import android.view.LayoutInflater
import android.view.View
import com.offline.function.commlib.R

class ErrorViewProvider(
    private val fragment: WebPageFragment,
) : () -> View {
    override fun invoke(): View {
        return LayoutInflater.from(fragment.context).inflate(R.layout.my_webview_error, null, false)
    }
}
