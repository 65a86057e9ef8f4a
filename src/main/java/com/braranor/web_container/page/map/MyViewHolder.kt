/*
 * Looks up the title, subtitle and clickable container views of one row layout once, when the
 * holder is built.
 */
package com.braranor.web_container.page.map

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.offline.function.commlib.R

class MyViewHolder(view: View) : BaseViewHolder(view) {
    val textTitle: TextView = view.findViewById(R.id.text_title)
    val textSubTitle: TextView = view.findViewById(R.id.text_title_sub)
    val llItemMain: View = view.findViewById(R.id.ll_item_main)
}
