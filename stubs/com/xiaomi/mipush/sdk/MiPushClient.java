// Stand-in for Xiaomi's MiPush SDK (a push service, not served): no registration here, so no id.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static String getRegId(Context context) {
        return null;
    }
}
