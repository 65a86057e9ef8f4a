package com.braranor.web_container.delegate

import com.braranor.web_container.router.NativePageRegister
import com.braranor.web_container.router.PageRouter

val ScanCodeAction: () -> Unit = {
    PageRouter.openPageByUrl("sample://nativePage", PageRouter.generateParamMap(NativePageRegister.PrePageName.NATIVE_SCAN_QRCODE.name, null))
}
