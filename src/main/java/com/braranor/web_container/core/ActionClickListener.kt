/*
 * Wraps a no-argument lambda as a click listener, ignoring the clicked view.
 */
package com.braranor.web_container.core

import android.view.View

private class ActionClickListener(
    private val action: () -> Unit,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        action.invoke()
    }
}
