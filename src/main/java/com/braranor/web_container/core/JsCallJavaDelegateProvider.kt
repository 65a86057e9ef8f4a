/*
 * Factory returning a fresh JsCallJavaDelegate tied to the fragment on every invocation.
 */
package com.braranor.web_container.core

import com.braranor.web_container.delegate.JsCallJavaDelegate

private class JsCallJavaDelegateProvider(
    private val fragment: WebPageFragment,
) : () -> JsCallJavaDelegate {
    override fun invoke(): JsCallJavaDelegate {
        return JsCallJavaDelegate(fragment)
    }
}
