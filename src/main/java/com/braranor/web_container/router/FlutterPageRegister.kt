/*
 * Keeps a process-wide set of registered path strings; duplicates are ignored.
 */
package com.braranor.web_container.router

object FlutterPageRegister {

    private val set: MutableSet<String> = mutableSetOf()

    fun reg(path: String) {
        set.add(path)
    }

    internal fun contains(path: String): Boolean = set.contains(path)
}
