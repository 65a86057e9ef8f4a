/*
 * Chooses whether ModuleContext.load asks its loader to try local or remote first.
 */
package com.ixmeto.offlinemodule

enum class LoadMode {
    LOCAL_FIRST,
    REMOTE_FIRST
}
