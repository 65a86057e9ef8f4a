package com.braranor.web_container.core

private class PageFinishedReloadAction(
    private val client: WebPageFragment.MyWebViewClient,
) : () -> Unit {
    /**
     * Schedules a reload on the owning fragment after 2000 ms.
     */
    override fun invoke() {
        client.fragment.triggerReloadDelay(2000L)
    }
}
