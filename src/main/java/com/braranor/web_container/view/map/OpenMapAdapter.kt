/*
 * Shows a list of DataWithActionBean rows. Each bound row gets the bean's text and a click
 * listener that runs its action. setData only replaces the stored list and makes no notify call,
 * and a null list yields zero rows.
 */
package com.braranor.web_container.view.map

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.offline.function.commlib.R

class OpenMapAdapter : RecyclerView.Adapter<ViewHolder>() {
    private var mData: List<DataWithActionBean>? = null

    fun setData(data: List<DataWithActionBean>?) {
        mData = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_open_map, null)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        mData?.let { data ->
            holder.mTextView.text = data[position].data
            //列表最后一个虚线缺失
            if( position == itemCount - 1){
                holder.mLine.visibility = View.GONE
            }
            holder.mTextView.setOnClickListener {
                // The listener reads data[position] using the position captured when the row was
                // bound.
                data[position].action()
            }
        }
    }

    override fun getItemCount(): Int {
        // Null data counts as zero rows, so nothing is bound before setData.
        return mData?.size ?: 0
    }
}
