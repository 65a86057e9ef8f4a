@file:JvmName("OfflineModuleAppKt")

package com.ixmeto.offlinemodule

import android.app.Application
import android.content.Context

/**
 * The singleton Application instance.
 */
lateinit var application: Application

/**
 * The current Application version name.
 */
lateinit var appVersion: String

/**
 * The singleton Application context.
 */
lateinit var applicationContext: Context
