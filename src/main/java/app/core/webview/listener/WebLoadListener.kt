/*
 * Receives a web view's title, finish, error, start and progress events.
 */
package app.core.webview.listener

interface WebLoadListener {
    fun onTitleReceived(title: String)

    fun onLoadFinish(url: String)

    fun onError(msg: String)

    fun onLoadStart(url: String)

    fun onProgress(progress: Int)
}
