// Stand-in for OPPO/Heytap's push SDK (a push service, not served): supported on OPPO phones only.
// The registration id is the push service's to give: a run sets registerId as the service would.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;

public class HeytapPushManager {
    public static void init(Context context, boolean debug) {
    }

    public static boolean isSupportPush() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static volatile String registerId = "";
    public static volatile boolean notificationPermissionRequested;

    public static String getRegisterID() {
        return registerId;
    }

    /**
     * Only sets a flag in this stub; the SDK shows the system's notification permission request.
     */
    public static void requestNotificationPermission() {
        notificationPermissionRequested = true;
    }
}
