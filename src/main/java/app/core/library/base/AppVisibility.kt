package app.core.library.base

/**
 * Counts the web screens that are started, to tell when the app goes to the background (none left)
 * and when it comes back.
 */
object AppVisibility {
    private var started = 0
    /**
     * Starts false, so the very first screen's start isn't reported as coming back.
     */
    private var inBackground = false

    /** A screen started: true when the app comes back from the background with it. */
    fun onScreenStarted(): Boolean {
        // Post-increment: the check sees the count before this start, so only a start from zero
        // can return true.
        if (started++ == 0 && inBackground) {
            inBackground = false
            return true
        }
        return false
    }

    /** A screen stopped: true when it was the last, so the app goes to the background. */
    fun onScreenStopped(): Boolean {
        // Pre-decrement: true when this stop leaves no screen started.
        if (--started == 0) {
            inBackground = true
            return true
        }
        return false
    }
}
