/*
 * Measures milliseconds between startTimer and stopTimer through one shared startTime field.
 */
package com.braranor.web_container.util

/**
 * 临时类，用于粗略计算一段时间
 *
 * 支持多次调用
 *
 */
object TimeCostCalculateUtil {
    var startTime = 0L
    fun startTimer() {
        startTime = System.currentTimeMillis()
    }

    fun stopTimer(): Long {
        // Zero means not started, so stopping twice returns 0.
        if (startTime == 0L) {
            return 0
        }
        val timeCost = System.currentTimeMillis() - startTime
        startTime = 0
        return timeCost
    }
}
