/*
 * Token supplier singleton that returns an empty string on every call.
 */
package com.braranor.web_container.core

private object EmptyTokenProvider : () -> String {
    override fun invoke(): String {
        return ""
    }
}
