package com.ixmeto.library.utils

import android.content.SharedPreferences

/**
 * The SDK's shared preferences (xs_shared_preference), set by XSWebSDKInstaller at process start.
 */
object BaseSp {
    /**
     * Null until XSWebSDKInstaller sets it; every user has to handle null.
     */
    var xsSp: SharedPreferences? = null
    var xsSpEdit: SharedPreferences.Editor? = null
}
