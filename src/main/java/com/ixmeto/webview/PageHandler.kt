package com.ixmeto.webview

import android.app.Activity

/**
 * What a screen of the SDK hands its page's requests to (PageHandlerProvider).
 */
open class PageHandler(val activity: Activity)
