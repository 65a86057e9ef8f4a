/*
 * Binds each MyPoiItem to a row: address goes to the title and subTitle to the subtitle. Tapping
 * the row container passes that item to the callback.
 */
package com.braranor.web_container.page.map

import com.chad.library.adapter.base.BaseQuickAdapter

class PoiAdapter(layoutResId: Int, data: List<MyPoiItem>, clickFun: (MyPoiItem) -> Unit) : BaseQuickAdapter<MyPoiItem, MyViewHolder>(layoutResId, data) {

    private val mClickFun: (MyPoiItem) -> Unit = clickFun

    override fun convert(holder: MyViewHolder, item: MyPoiItem) {
        with (holder) {
            textTitle.text = item.address
            textSubTitle.text = item.subTitle
            llItemMain.setOnClickListener {
                mClickFun(item)
            }
        }
    }
}
