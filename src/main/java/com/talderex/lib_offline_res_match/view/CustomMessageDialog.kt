/*
 * A dialog styled by themeResId whose entire content is the given view, set once at construction.
 */
package com.talderex.lib_offline_res_match.view

import android.app.Activity
import android.app.Dialog
import android.view.View

/**
 * 以传入的view为内容的对话框
 */
class CustomMessageDialog(activity: Activity, view: View, themeResId: Int) : Dialog(activity, themeResId) {
    init {
        setContentView(view)
    }
}
