/*
 * The states a module load passes through. LOADING carries a changing progress value, while Failed
 * reports 0 together with its reason.
 */
package com.ixmeto.offlinemodule.internal.data.loader

/**
 * A module load as ModuleContext.state() reports it; progress runs from 0 to 100.
 */
sealed class LoadState(val progress: Int) {

    object IDLE : LoadState(0)

    class LOADING(progress: Int, val progressDesc: String) : LoadState(progress) {
        /**
         * LOADING is not a data class, so this spells its values out for the logs.
         */
        override fun toString() = "LOADING(progress=$progress, progressDesc=$progressDesc)"
    }

    object Succeed : LoadState(100)

    class Failed(val failedReason: FailedReason) : LoadState(0) {
        override fun toString() = "Failed(${failedReason.javaClass.simpleName}: ${failedReason.message})"
    }
}
