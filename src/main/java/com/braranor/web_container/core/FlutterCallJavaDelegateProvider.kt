/*
 * Factory that builds a new FlutterCallJavaDelegate bound to the given fragment each time it is
 * invoked.
 */
package com.braranor.web_container.core

import com.braranor.web_container.delegate.FlutterCallJavaDelegate

private class FlutterCallJavaDelegateProvider(
    private val fragment: WebPageFragment,
) : () -> FlutterCallJavaDelegate {
    override fun invoke(): FlutterCallJavaDelegate {
        return FlutterCallJavaDelegate(fragment)
    }
}
