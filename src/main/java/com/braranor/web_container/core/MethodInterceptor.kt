/*
 * Holds one shared mutable map from string keys to callback-taking handlers.
 */
package com.braranor.web_container.core

class MethodInterceptor {

    companion object {
        val filterActionMap = mutableMapOf<String, (params: Map<String, Any?>, cb: (String) -> Unit) -> Unit>()
    }

}
