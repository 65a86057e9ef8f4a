package app.core.webview

/** Whether the web screens show a loading dialog; off unless the app turns it on. */
object LoadingConfig {
    /**
     * A global flag for every web screen. Code reads it through isEnabled.
     */
    var enabled = false

    fun isEnabled() = enabled
}
