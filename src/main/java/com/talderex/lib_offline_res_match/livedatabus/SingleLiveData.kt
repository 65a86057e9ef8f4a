package com.talderex.lib_offline_res_match.livedatabus

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.talderex.lib_offline_res_match.core.MatchLogPrintHelper

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Each value set is delivered once: setting a value arms the pending flag, and the first delivery
 * takes it.
 */
class SingleLiveData<T> : MutableLiveData<T>() {
    private val mPending = AtomicBoolean(true)
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Every observer gets the same wrapper around the one shared flag, so a second observer
        // can only log this warning and may never be notified.
        if (hasActiveObservers()) {
            MatchLogPrintHelper.d("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.")
        }
        // Wrap the observer so a change is passed on only while the pending flag is still set
        super.observe(owner) { t ->
            if (mPending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        }
    }

    override fun setValue(value: T?) {
        mPending.set(true)
        super.setValue(value)
    }
}
