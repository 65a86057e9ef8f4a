/*
 * Factory returning a new JavaCallJsDelegate bound to the fragment on every invocation.
 */
package com.braranor.web_container.core

import com.braranor.web_container.delegate.JavaCallJsDelegate

private class JavaCallJsDelegateProvider(
    private val fragment: WebPageFragment,
) : () -> JavaCallJsDelegate {
    override fun invoke(): JavaCallJsDelegate {
        return JavaCallJsDelegate(fragment)
    }
}
