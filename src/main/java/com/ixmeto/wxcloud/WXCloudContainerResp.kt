/*
 * Holds a container call's result: return code, HTTP status, headers and body.
 */
package com.ixmeto.wxcloud

data class WXCloudContainerResp (
        val ret: Int=0,
        val httpCode: Int=0,
        val headers: HashMap<String, String>?=null,
        val body: String?=null
)
