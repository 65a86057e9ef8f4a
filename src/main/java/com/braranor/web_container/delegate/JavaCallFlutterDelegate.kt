/*
 * Answers needLogin and getUserInfo by delegating to one NativeSpecialAction stored in the
 * companion, so initSpecialActions must run before either method is called.
 */
package com.braranor.web_container.delegate

import com.braranor.web_container.core.WebPageFragment
import com.braranor.web_container.inters.JavaCallFlutterActions

class JavaCallFlutterDelegate(private val webPageFragment: WebPageFragment) : JavaCallFlutterActions {

    interface NativeSpecialAction {
        fun needLogin()
        fun getUserInfo(): String
    }

    companion object {
        /**
         * This field is shared by all delegate instances, and each initSpecialActions call
         * replaces it; reading it before the first call throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var nativeSpecialActions: NativeSpecialAction

        fun initSpecialActions(nativeSpecialActions: NativeSpecialAction) {
            this.nativeSpecialActions = nativeSpecialActions
        }
    }

    override fun needLogin() {
        // The login request is dropped while the fragment's context is null.
        if (webPageFragment.context != null) {
            nativeSpecialActions?.needLogin()
        }
    }

    /**
     * mapParams is ignored; the result comes straight from the registered action.
     */
    override fun getUserInfo(mapParams: String): String {
        return nativeSpecialActions.getUserInfo()
    }

}
