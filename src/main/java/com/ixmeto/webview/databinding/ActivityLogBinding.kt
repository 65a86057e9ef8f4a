/*
 * Inflates the log screen's layout without a parent and looks up each view by id, keeping them as
 * typed fields.
 */
package com.ixmeto.webview.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixmeto.webview.R
import com.ixmeto.webview.view.XsToolbar

/**
 * View binding of activity_log.xml, written by hand.
 */
class ActivityLogBinding private constructor(
    val root: View,
    val xsToolbar: XsToolbar,
    val rvLog: RecyclerView,
    val etLog: EditText,
    val swLog: CompoundButton,
    val ivTop: ImageView,
    val ivBottom: ImageView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityLogBinding {
            // With no parent, the root's layout_ attributes from the XML are not applied. The
            // caller attaches root itself, for example through setContentView.
            val root = inflater.inflate(R.layout.activity_log, null, false)
            // Each id must exist in activity_log for its field to be filled.
            return ActivityLogBinding(
                root, root.findViewById(R.id.xsToolbar), root.findViewById(R.id.rvLog), root.findViewById(R.id.etLog),
                root.findViewById(R.id.swLog), root.findViewById(R.id.ivTop), root.findViewById(R.id.ivBottom)
            )
        }
    }
}
