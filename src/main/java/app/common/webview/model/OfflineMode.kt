package app.common.webview.model

/** How a mini program loads: from its URL, from its offline module, or the module with the URL as fallback. */
enum class OfflineMode {
    ONLINE,
    OFFLINE,
    AUTO
}
