/*
 * Handles resource-update prompt events for the current page, passing a reload of its web view to
 * the prompt utility when the event matches.
 */
package com.braranor.web_container.core

import androidx.lifecycle.Observer
import com.talderex.lib_offline_res_match.bean.PromptBean
import com.talderex.lib_offline_res_match.core.util.ResUpdatePromptPopUtil
import com.talderex.lib_offline_res_match.core.util.UrlPureUtil

class ResUpdatePromptObserver(
    private val fragment: WebPageFragment,
) : Observer<Any?> {
    override fun onChanged(it: Any?) {
        // Every emitted value must be a PromptBean; a null or other type makes the cast throw.
        val bean = it as PromptBean
        // Matches when the stripped page URL contains the stripped entry URL, compared
        // case-sensitively.
        if (UrlPureUtil.getPureEnterUrl(fragment.oriUrl)
                .contains(UrlPureUtil.getPureEnterUrl(bean.enterUrl), false)
        ) {
            // Nothing happens once the fragment is detached from its activity.
            fragment.activity?.let { activity ->
                ResUpdatePromptPopUtil.dealWithPromptInterval(bean, activity) {
                    fragment.mWebView.reload()
                }
            }
        }
    }
}
