/*
 * When invoked, calls the fragment's triggerReloadDelay with 2000 milliseconds.
 */
package com.braranor.web_container.core

class OnPageFinishedCheck(
    private val fragment: WebPageFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.triggerReloadDelay(2000L)
    }
}
