/*
 * Shows a message briefly as a toast, using the given context.
 */
package com.ixmeto.library.utils

import android.content.Context
import android.widget.Toast

object ToastUtil {
    fun show(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
