/*
 * A process-wide singleton maps string keys to LiveData channels, creating each one on first
 * request, so posters and observers meet by using the same key. Sticky channels and fresh-only
 * channels live in separate maps, so one key names two unrelated channels. Typed and untyped
 * getters share a map, and the cast to T is unchecked.
 */
package com.talderex.lib_offline_res_match.livedatabus

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * 消息总线：按key取频道，posters与observers使用同一个key（见LiveDataConst）
 * DefaultChannel: 粘性，新的observer会收到最后一次的值
 * AliveOwnerChannel: 只发给发送时已在观察的owner，后来的observer收不到之前的值
 */
class LiveDataBus private constructor() {

    private val defaultChannels = HashMap<String, MutableLiveData<*>>()
    private val aliveOwnerChannels = HashMap<String, MutableLiveData<*>>()

    fun getDefaultChannel(key: String): MutableLiveData<Any?> = getDefaultChannel<Any?>(key)

    @JvmName("getTypedDefaultChannel")
    @Suppress("UNCHECKED_CAST")
    fun <T> getDefaultChannel(key: String): MutableLiveData<T> = synchronized(defaultChannels) {
        defaultChannels.getOrPut(key) { MutableLiveData<T>() } as MutableLiveData<T>
    }

    fun getAliveOwnerChannel(key: String): MutableLiveData<Any?> = getAliveOwnerChannel<Any?>(key)

    @JvmName("getTypedAliveOwnerChannel")
    @Suppress("UNCHECKED_CAST")
    fun <T> getAliveOwnerChannel(key: String): MutableLiveData<T> = synchronized(aliveOwnerChannels) {
        aliveOwnerChannels.getOrPut(key) { AliveOwnerLiveData<T>() } as MutableLiveData<T>
    }

    private class AliveOwnerLiveData<T> : MutableLiveData<T>() {
        private var version = 0

        override fun setValue(value: T) {
            version++
            super.setValue(value)
        }

        override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
            val since = version
            // The observer records the version at registration and forwards only later values. For
            // example, if it registers at version 3, the value LiveData replays is dropped, and
            // the next setValue (version 4) is forwarded.
            super.observe(owner, Observer { if (version > since) observer.onChanged(it) })
        }
    }

    companion object {
        private val bus = LiveDataBus()

        @JvmStatic
        fun get(): LiveDataBus = bus
    }
}
