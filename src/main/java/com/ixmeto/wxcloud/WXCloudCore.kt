/*
 * Binds an app key pair to each request, so callers pass only the method, host, path, headers,
 * body and callback; the native doRequest receives these together with the stored credentials.
 */
package com.ixmeto.wxcloud

class WXCloudCore(val appKeyId: String, val appKey: String) {
    fun request(method:String,host:String, path:String, headers:Map<String, String>, body: String, callBack: WXCloudCallBack){
        doRequest(appKeyId, appKey,method,host,path,headers,body, callBack);
    }


    private  external fun doRequest(appid: String, appKey: String,method:String,
                                     host:String,
                                     path:String,
                                     headers:Map<String, String>,
                                     jsonBodyStr: String,
                                     callBack: WXCloudCallBack)
}
