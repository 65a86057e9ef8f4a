/*
 * Wraps the dialog_progress layout in a RelativeLayout so that a loading message can be shown and
 * hidden. Every constructor inflates that layout into this view and caches the loading_message
 * text view. setLoadingMessage and setViewVisibility therefore work right after construction.
 */
package com.braranor.web_container.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.offline.function.commlib.R

class LoadingProgress : RelativeLayout {
    private lateinit var mView: View
    private lateinit var tvLoading: TextView

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView()
    }

    private fun initView() {
        mView = LayoutInflater.from(context).inflate(R.layout.dialog_progress, this, true)
        tvLoading = mView.findViewById(R.id.loading_message)
    }


    /**
     * 新增配置扩写文案
     */
    fun setLoadingMessage(msg: String) {
        tvLoading.text = msg
    }

    /**
     * 调整显现
     * @param visibility 0 可见，8不可见
     */
    fun setViewVisibility(visibility: Int) {
        // With attachToRoot true, inflate returns the root, so mView is this layout itself and the
        // visibility applies to the whole widget.
        mView.visibility = visibility
    }
}
