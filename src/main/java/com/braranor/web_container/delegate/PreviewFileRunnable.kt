/*
 * Opens the file at path in the QbSdk file reader, using element 0 of ActivityStackUtil's current
 * stack and reporting the result to PreviewFileCallback.
 */
package com.braranor.web_container.delegate

import com.tencent.smtt.sdk.QbSdk
import com.braranor.web_container.util.ActivityStackUtil

class PreviewFileRunnable(private val path: String) : Runnable {

    override fun run() {
        QbSdk.openFileReader(
            ActivityStackUtil.getCurrentStack()[0],
            path,
            HashMap(),
            PreviewFileCallback
        )
    }
}
