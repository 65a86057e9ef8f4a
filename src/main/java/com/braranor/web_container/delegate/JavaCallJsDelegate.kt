/*
 * Calls the page script's webViewWillAppear through the fragment's javaCallJs, passing inited as a
 * one-entry map under the key inited.
 */
package com.braranor.web_container.delegate

import com.braranor.web_container.core.WebPageFragment
import com.braranor.web_container.inters.JavaCallJsActions

/**
 * Java采用主动调用JS暴露的方法来实现Java与JS的通信
 */
class JavaCallJsDelegate(private val webPageFragment: WebPageFragment) : JavaCallJsActions {

    override fun loginNotify() {
    }

    override fun webViewWillAppear(inited: Int) {
        webPageFragment.javaCallJs("webViewWillAppear", mapOf(Pair("inited", inited)))
    }

    override fun signOutNotify() {
    }

}
