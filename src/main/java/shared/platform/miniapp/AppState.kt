package shared.platform.miniapp

/** The mini program platform's state for the process: one instance. */
class AppState private constructor() {
    companion object {
        /**
         * lazy is synchronized by default, so all threads share one instance.
         */
        val instance by lazy { AppState() }
    }
}
