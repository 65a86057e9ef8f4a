package com.ixmeto.offlinemodule.internal.data.loader

/**
 * Why a load failed; the loader sets the message shown to the user.
 */
sealed class FailedReason {

    /**
     * Empty until the loader sets it; LoadState.Failed prints it in toString.
     */
    var message: String = ""

    /** Download, install or network failure. */
    class LoadFailed : FailedReason()

    /** The module server does not know the module. */
    class NotRegistered : FailedReason()

    /** The module server has no package for the module. */
    class Unavailable : FailedReason()
}
