/*
 * Receives the file reader's result for a preview and only logs it under the openLocalFileTag tag.
 */
package com.braranor.web_container.delegate

import com.tencent.smtt.sdk.ValueCallback
import com.braranor.web_container.core.ContainerLogPrintHelper

object PreviewFileCallback : ValueCallback<String> {
    override fun onReceiveValue(s: String?) {
        ContainerLogPrintHelper.d("openLocalFileTag", "callbackCode->$s")
    }
}
