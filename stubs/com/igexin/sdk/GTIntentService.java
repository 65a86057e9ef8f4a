// Stand-in for Getui's push SDK (a push service, not served): the app's receiver of the push service's events. The SDK starts it with one event per
// intent (see PushManager.deliver), and it hands each one to the matching callback.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    static final String EXTRA_EVENT = "gt_event";
    static final String EXTRA_VALUE = "gt_value";

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Object value = intent == null ? null : intent.getSerializableExtra(EXTRA_VALUE);
        String event = intent == null ? "" : String.valueOf(intent.getStringExtra(EXTRA_EVENT));
        switch (event) {
            case PushManager.SERVICE_PID:
                onReceiveServicePid(this, (Integer) value);
                break;
            case PushManager.MESSAGE_DATA:
                onReceiveMessageData(this, (GTTransmitMessage) value);
                break;
            case PushManager.CLIENT_ID:
                onReceiveClientId(this, (String) value);
                break;
            case PushManager.ONLINE_STATE:
                onReceiveOnlineState(this, (Boolean) value);
                break;
            case PushManager.COMMAND_RESULT:
                onReceiveCommandResult(this, (GTCmdMessage) value);
                break;
            case PushManager.NOTIFICATION_ARRIVED:
                onNotificationMessageArrived(this, (GTNotificationMessage) value);
                break;
            case PushManager.NOTIFICATION_CLICKED:
                onNotificationMessageClicked(this, (GTNotificationMessage) value);
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
