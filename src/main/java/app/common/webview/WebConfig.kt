package app.common.webview

/** Whether the mini program screens run in debug (with their console); off unless the app turns it on. */
object WebConfig {
    /**
     * A global flag for every mini program screen. Code reads it through isDebug.
     */
    var debug = false

    fun isDebug() = debug
}
