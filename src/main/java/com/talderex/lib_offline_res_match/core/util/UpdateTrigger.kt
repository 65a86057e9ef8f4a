/*
 * Keeps a fallback timer that fires again maxDuration after the latest trigger and limits triggers
 * to one per minDuration; all three methods synchronize on the same object lock.
 */
package com.talderex.lib_offline_res_match.core.util

import com.talderex.lib_offline_res_match.core.controller.ResUpdateController
import java.util.Timer
import java.util.TimerTask

internal object UpdateTrigger {

    private var lastTriggerTime = 0L
    var minDuration = 1 * 60 * 1000L

    var maxDuration = 2 * 60 * 1000L//兜底触发

    @Synchronized
    fun offlineUpdateLogicStart() {
        stopTimer()
        startTimer()
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - lastTriggerTime > minDuration) {
            lastTriggerTime = currentTimeMillis
            ResUpdateController.log("offlineUpdateLogic 触发新的离线包更新逻辑")
        } else {
            ResUpdateController.log("offlineUpdateLogic CD 没到，不能触发")
        }
    }

    private var timerRunning = false
    private var countDownTimer = Timer()

    @Synchronized
    fun startTimer() {
        if (timerRunning) return

        timerRunning = true
        // A cancelled java.util.Timer cannot schedule again, so each start creates a new one.
        countDownTimer = Timer()
        countDownTimer.schedule(object : TimerTask() {
            override fun run() {
                offlineUpdateLogicStart()
            }
        }, maxDuration)
    }

    @Synchronized
    fun stopTimer() {
        countDownTimer.cancel()
        timerRunning = false
    }
}
