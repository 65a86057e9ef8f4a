/*
 * Factory that creates a new JavaCallFlutterDelegate for the given fragment each time it is
 * invoked.
 */
package com.braranor.web_container.core

import com.braranor.web_container.delegate.JavaCallFlutterDelegate

private class JavaCallFlutterDelegateProvider(
    private val fragment: WebPageFragment,
) : () -> JavaCallFlutterDelegate {
    override fun invoke(): JavaCallFlutterDelegate {
        return JavaCallFlutterDelegate(fragment)
    }
}
