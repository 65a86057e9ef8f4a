/*
 * Looks up the running Application by calling the hidden static ActivityThread.currentApplication
 * through reflection, returning null if any step throws.
 */
package com.ixmeto.offline.web_container.common

import android.app.Application

object ApplicationGetter {
    fun getApplicationByReflection(): Application? {
        var app: Application? = null
        try {
            val clazz = Class.forName("android.app.ActivityThread")
            val method = clazz.getMethod("currentApplication")
            app = method.invoke(null) as Application?
        } catch (e: Exception) {
        }

        return app

    }
}
