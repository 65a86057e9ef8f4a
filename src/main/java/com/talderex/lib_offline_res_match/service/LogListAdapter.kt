/*
 * Shows a list of LogBean entries in a RecyclerView, one row each, by inflating
 * adapter_log_list_float and writing a single formatted line into its tv_log_content view. The
 * adapter reads the list it was given directly, so the row count always follows that list's
 * current size.
 */
package com.talderex.lib_offline_res_match.service

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talderex.lib_offline_res_match.R

class LogListAdapter(
    private val data: List<LogBean>,
    private val mContext: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class LogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvLogContent: TextView = itemView.findViewById(R.id.tv_log_content)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated against the list (not attached), so the item root's layout params apply.
        val view = LayoutInflater.from(mContext).inflate(R.layout.adapter_log_list_float, parent, false)
        return LogViewHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates LogViewHolder.
        val view = holder as LogViewHolder
        // Example: time "12:00:01", tag "Net" and content "ok" show as "12:00:01 Net -> ok".
        view.tvLogContent.text = "${data[position].time} ${data[position].tag} -> ${data[position].content}"
    }
}
