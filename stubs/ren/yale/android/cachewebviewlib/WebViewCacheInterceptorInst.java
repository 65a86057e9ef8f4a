// Stand-in for CacheWebView (not served). The app never initialises its cache, and an
// uninitialised interceptor caches nothing: every request goes to the network (null).
package ren.yale.android.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return null;
    }
}
