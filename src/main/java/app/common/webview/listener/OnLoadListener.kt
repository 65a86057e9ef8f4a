/*
 * Receives a mini program page's title, progress, error, finish and start events.
 */
package app.common.webview.listener

interface OnLoadListener {
    fun onReceivedTitle(title: String)

    fun onProgress(progress: Int)

    fun onLoadError(message: String)

    fun onLoadFinish(url: String)

    fun onLoadStart(url: String)
}
