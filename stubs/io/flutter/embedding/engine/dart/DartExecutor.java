// Stand-in for the Flutter embedding: an engine's messenger, joining the app's channel handlers to
// the Dart side. The Dart code is not here: callFromDart, setDartHandler and setCallListener are
// the small API through which a test or the launcher plays it.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {

    /** Hears every call the app makes to the Dart side of any engine. */
    public interface CallListener {
        void onCall(String channel, MethodCall call);
    }

    private static volatile CallListener callListener;

    private static final MethodChannel.Result NO_REPLY = new MethodChannel.Result() {
        @Override
        public void success(Object result) {
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        @Override
        public void notImplemented() {
        }
    };

    private final Map<String, MethodChannel.MethodCallHandler> appHandlers = new ConcurrentHashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new ConcurrentHashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        CallListener listener = callListener;
        if (listener != null) {
            listener.onCall(channel, call);
        }
        // The Dart handler runs on the caller's thread and may answer within send; the engine
        // answers later, on the main thread.
        MethodChannel.MethodCallHandler handler = dartHandlers.get(channel);
        MethodChannel.Result result = decoding(reply == null ? NO_REPLY : reply);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(call.method, decoded(call.arguments)), result);
        }
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            appHandlers.remove(channel);
        } else {
            appHandlers.put(channel, handler);
        }
    }

    /** The Dart side's handler of a channel, answering the app's calls; without one they are notImplemented. */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            dartHandlers.remove(channel);
        } else {
            dartHandlers.put(channel, handler);
        }
    }

    /** The Dart side calls the app's handler of a channel, on the main thread, as the engine does. */
    public void callFromDart(String channel, String method, Object arguments, MethodChannel.Result reply) {
        Runnable call = () -> {
            MethodChannel.MethodCallHandler handler = appHandlers.get(channel);
            if (handler == null) {
                reply.notImplemented();
            } else {
                handler.onMethodCall(new MethodCall(method, decoded(arguments)), decoding(reply));
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            new Handler(Looper.getMainLooper()).post(call);
        }
    }

    /** A value as the other side gets it from the standard codec: maps are HashMaps, lists ArrayLists. */
    static Object decoded(Object value) {
        if (value instanceof Map) {
            Map<Object, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(decoded(entry.getKey()), decoded(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(decoded(item));
            }
            return list;
        }
        // Other values pass as they are; the codec makes Short and Byte Integer, Float Double, and
        // rejects types it cannot encode.
        return value;
    }

    private static MethodChannel.Result decoding(MethodChannel.Result reply) {
        return new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply.success(decoded(result));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply.error(errorCode, errorMessage, decoded(errorDetails));
            }

            @Override
            public void notImplemented() {
                reply.notImplemented();
            }
        };
    }

    public static void setCallListener(CallListener listener) {
        callListener = listener;
    }
}
