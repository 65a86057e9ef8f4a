/*
 * Tracks live activities through lifecycle callbacks on the application: each created activity is
 * appended to a shared list and removed when it is destroyed, and each change is logged. Tracking
 * begins only when initLifeCycleCallbacks is called, so activities created earlier are never
 * recorded. The getters return the activities newest first.
 */
package com.braranor.web_container.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.braranor.web_container.core.ContainerLogPrintHelper

/**
 * Activity Stack 工具类
 */
object ActivityStackUtil {
    // 存储所有的 Activity Stack
    private val activityStack: MutableList<Activity> = mutableListOf();
    const val TAG = "ActivityStackUtilTag"
    fun loopActivityRecords() {
        for (activity in activityStack) {
            ContainerLogPrintHelper.d("loopActivityRecords", activity.toString())
        }
    }

    fun getCurrentStack(): List<Activity>{
        // reversed() returns a new list, so later lifecycle events do not change what the caller
        // received.
        return activityStack.reversed()
    }
    
    /**
     * Same newest-first order as getCurrentStack, copied into a fresh mutable list.
     */
    fun getCurrentStackClone(): List<Activity> {
        val clone = mutableListOf<Activity>()
        clone.addAll(activityStack.reversed())
        return clone
    }

    // 初始化的时候 添加回调
    fun initLifeCycleCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activityStack.add(activity)
                ContainerLogPrintHelper.d(TAG, activity.toString() + "-> Created: || 一共有： ${activityStack.size}")
                loopActivityRecords()
            }
            override fun onActivityStarted(activity: Activity) {
            }
            override fun onActivityResumed(activity: Activity) {
            }
            override fun onActivityPaused(activity: Activity) {
            }
            override fun onActivityStopped(activity: Activity) {
            }
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }
            override fun onActivityDestroyed(activity: Activity) {
                // Removes the first matching entry; an activity that was never added leaves the
                // list unchanged.
                activityStack.remove(activity)
                ContainerLogPrintHelper.d(TAG, activity.toString() + "-> Destroyed || 一共有： ${activityStack.size}")
            }

        })
    }
}
