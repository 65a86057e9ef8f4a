package com.braranor.web_container.bean

/**
 * 生物验证回调
 */
data class BiologicalAuthenticationResult(val resString: String)
