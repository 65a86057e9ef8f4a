/*
 * Reads and writes settings from two private SharedPreferences files: one holds the last version,
 * and the other holds grape settings whose keys carry the "grape_setting." prefix. Both files are
 * opened when the object is first touched, so applicationContext must be ready by then.
 */
package com.ixmeto.offlinemodule.internal.utilities

import android.content.Context
import android.content.SharedPreferences

import com.ixmeto.offlinemodule.applicationContext

object SpUtil {

    private val moduleSp = applicationContext.getSharedPreferences(
        "offline_module_preference",
        Context.MODE_PRIVATE
    )

    private const val MODULE_KEY_GLOBAL_ENV = "last_version"

    private var grapeSp: SharedPreferences = applicationContext.getSharedPreferences(
        "xs_shared_preference",
        Context.MODE_PRIVATE
    )

    private const val GRAPE_KEY_PREFIX = "grape_setting."

    const val GRAPE_KEY_GLOBAL_ENV = "global_env"
    const val GRAPE_KEY_GLOBAL_GRAY = "global_gray"

    private fun getString(k: String, defaultString: String? = null, sp: SharedPreferences = moduleSp) : String? {
        return sp.getString(k, defaultString)
    }

    private fun setString(k : String, v : String?, sp : SharedPreferences = moduleSp) {
        // apply() updates memory at once and writes to disk asynchronously, so a read right after
        // sees the new value.
        sp.edit().putString(k, v).apply()
    }

    fun getLastVersion(): String? {
        return getString(MODULE_KEY_GLOBAL_ENV)
    }

    fun setLastVersion(value: String) {
        setString(MODULE_KEY_GLOBAL_ENV, value)
    }

    fun getGrapeStringSetting(key: String, defaultString: String? = null): String? {
        return getString(GRAPE_KEY_PREFIX + key, defaultString, grapeSp)
    }

    /**
     * For moduleId "m1", reads grape_setting.m1_gray and falls back to grape_setting.global_gray
     * when that is absent.
     */
    fun getGrayPayload(moduleId: String): String? {
        return getGrapeStringSetting("${moduleId}_gray") ?: getGrapeStringSetting(
            GRAPE_KEY_GLOBAL_GRAY)
    }

    fun getGrapeAgreement(): Boolean {
        // Unlike the other grape reads, this key has no prefix, and it defaults to false.
        return grapeSp.getBoolean("key_agreement", false)
    }

    fun getGrapeEnv(): String {
        // Falls back to DEFAULT_ENV_NAME ("prod") when no env is stored.
        return getGrapeStringSetting(GRAPE_KEY_GLOBAL_ENV) ?: DEFAULT_ENV_NAME
    }

}
