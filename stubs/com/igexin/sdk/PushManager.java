// Stand-in for Getui's push SDK (a push service, not served). initialize finds the app's GTIntentService subclass in the manifest;
// deliver is the push service's side: it hands an event (a client id, a pass-through message, a
// notification arrived or tapped, an online state, a command result, the service pid) to that
// service, as the SDK does when its server sends one. The push switch is kept in preferences.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import java.io.Serializable;

public class PushManager {
    public static final String SERVICE_PID = "servicePid";
    public static final String MESSAGE_DATA = "messageData";
    public static final String CLIENT_ID = "clientId";
    public static final String ONLINE_STATE = "onlineState";
    public static final String COMMAND_RESULT = "commandResult";
    public static final String NOTIFICATION_ARRIVED = "notificationArrived";
    public static final String NOTIFICATION_CLICKED = "notificationClicked";

    private static final PushManager INSTANCE = new PushManager();
    private static final String PREFS = "getui_push";

    private String intentServiceClass;
    private IUserLoggerInterface logger;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only finds the GTIntentService in this stub; the SDK also starts its service and registers
     * for a client id.
     */
    public void initialize(Context context) {
        intentServiceClass = findService(context, GTIntentService.class);
        log("initialize, intent service = " + intentServiceClass);
    }

    public void setDebugLogger(Context context, IUserLoggerInterface logger) {
        this.logger = logger;
    }

    public void checkManifest(Context context) throws GetuiPushException {
        if (findService(context, GTIntentService.class) == null) {
            throw new GetuiPushException("no GTIntentService subclass declared in the manifest");
        }
        if (findService(context, PushService.class) == null) {
            throw new GetuiPushException("no PushService subclass declared in the manifest");
        }
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean("on", true).apply();
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean("on", false).apply();
    }

    public boolean isPushTurnedOn(Context context) {
        return prefs(context).getBoolean("on", true);
    }

    public boolean setHwBadgeNum(Context context, int num) {
        // Only stored in this stub; the SDK sets the badge count on Huawei launchers.
        prefs(context).edit().putInt("badge", num).apply();
        return true;
    }

    /** The push service hands an event to the app's GTIntentService; false before initialize. */
    public boolean deliver(Context context, String event, Serializable value) {
        if (intentServiceClass == null) {
            return false;
        }
        Intent intent = new Intent().setClassName(context, intentServiceClass)
                .putExtra(GTIntentService.EXTRA_EVENT, event)
                .putExtra(GTIntentService.EXTRA_VALUE, value);
        log("deliver " + event);
        return context.startService(intent) != null;
    }

    private void log(String message) {
        if (logger != null) {
            logger.log(message);
        }
    }

    private static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String findService(Context context, Class<?> type) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            if (services == null) {
                return null;
            }
            for (ServiceInfo service : services) {
                try {
                    if (type.isAssignableFrom(Class.forName(service.name))) {
                        return service.name;
                    }
                } catch (ClassNotFoundException ignored) {
                    // a service of another library
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return null;
    }
}
