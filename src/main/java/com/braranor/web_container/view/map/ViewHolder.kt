package com.braranor.web_container.view.map

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.offline.function.commlib.R

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var mTextView: TextView
    var mLine :View

    /**
     * Both ids must exist in the item layout or the casts fail at construction.
     */
    init {
        mTextView = itemView.findViewById<View>(R.id.text_content) as TextView
        mLine = itemView.findViewById<View>(R.id.v_line) as View
    }
}
