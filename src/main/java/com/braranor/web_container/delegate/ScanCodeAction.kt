/*
 * Holds a lambda that routes to NATIVE_PAGE_URL with a parameter map naming NATIVE_SCAN_QRCODE and
 * null as its second argument.
 */
package com.braranor.web_container.delegate

import com.braranor.web_container.router.NativePageRegister
import com.braranor.web_container.router.PageRouter
import com.braranor.web_container.router.RouterConst

val ScanCodeAction: () -> Unit = {
    PageRouter.openPageByUrl(RouterConst.NATIVE_PAGE_URL, PageRouter.generateParamMap(NativePageRegister.PrePageName.NATIVE_SCAN_QRCODE.name, null))
}
