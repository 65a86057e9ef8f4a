// Stand-in for the vivo push SDK (a push service, not served; used only on vivo phones). Off a vivo phone the service is not supported: turning push on answers state 101.
package com.vivo.push;

import android.content.Context;
import android.os.Build;

public class PushClient {
    private static PushClient instance;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public void initialize() {
    }

    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void turnOnPush(IPushActionListener listener) {
        listener.onStateChanged(isSupport() ? 0 : 101);
    }

    public String getRegId() {
        // Always empty here; the SDK returns the registration id.
        return "";
    }
}
