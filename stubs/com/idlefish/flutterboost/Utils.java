// Stand-in for FlutterBoost 1.x: the URL helper the native router uses.
package com.idlefish.flutterboost;

import java.util.Map;

public class Utils {
    /** The url with the params appended as its query, key=value joined by '&'. */
    public static String assembleUrl(String url, Map<String, Object> urlParams) {
        StringBuilder target = new StringBuilder(url);
        if (urlParams == null) {
            return target.toString();
        }
        for (Map.Entry<String, Object> entry : urlParams.entrySet()) {
            target.append(target.indexOf("?") < 0 ? '?' : '&');
            target.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return target.toString();
    }
}
