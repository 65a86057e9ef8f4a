/*
 * Customizes the JzvdStd player so the back button stays visible in normal screen mode and
 * pressing it closes the hosting NativePlayVideoActivity.
 */
package com.braranor.web_container.page

import android.content.Context
import android.util.AttributeSet
import android.view.View
import cn.jzvd.JzvdStd

class MyJzvdStd : JzvdStd {
    constructor(context: Context) : super(context)

    constructor(context: Context, attr: AttributeSet) : super(context, attr)


    override fun setScreenNormal() {
        super.setScreenNormal()
        backButton.visibility=View.VISIBLE
    }

    override fun clickBack() {
                // There is no super call, so in any other host context a back press does nothing.
                if (this@MyJzvdStd.context is NativePlayVideoActivity) {
                    (this@MyJzvdStd.context as NativePlayVideoActivity).finish()
                }
    }

}
