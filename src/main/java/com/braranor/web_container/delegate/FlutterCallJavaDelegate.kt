/*
 * Forwards login and sign-out notices to the page script by calling the fragment's javaCallJs with
 * the method name and an empty argument map.
 */
package com.braranor.web_container.delegate

import com.braranor.web_container.core.WebPageFragment
import com.braranor.web_container.inters.FlutterCallJavaActions

/**
 * Java采用主动调用JS暴露的方法来实现Java与JS的通信
 */
class FlutterCallJavaDelegate(private val webPageFragment: WebPageFragment) : FlutterCallJavaActions {

    override fun loginNotify() {
        webPageFragment.javaCallJs("loginNotify", emptyMap())
    }

    override fun signOutNotify() {
        webPageFragment.javaCallJs("signOutNotify", emptyMap())
    }

}
