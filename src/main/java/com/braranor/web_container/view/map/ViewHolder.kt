package com.braranor.web_container.view.map

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.offline.function.commlib.R

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var mTextView: TextView
    var mLine :View

    /**
     * Both ids must exist in the item layout or construction fails.
     */
    init {
        mTextView = itemView.findViewById(R.id.text_content)
        mLine = itemView.findViewById(R.id.v_line)
    }
}
