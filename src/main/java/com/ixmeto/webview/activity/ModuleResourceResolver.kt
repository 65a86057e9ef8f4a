/*
 * Lets the web view resolve each requested URL through the offline module's getModuleRes.
 */
package com.ixmeto.webview.activity

import app.common.webview.listener.OfflineFindResListener

import com.ixmeto.offlinemodule.ModuleContext

class ModuleResourceResolver(private val moduleContext: ModuleContext) : OfflineFindResListener {

    override fun findResource(url: String) = moduleContext.getModuleRes(url)
}
