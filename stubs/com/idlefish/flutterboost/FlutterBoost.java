// Stand-in for FlutterBoost 1.x (a Flutter plugin, not served): one shared engine for the Flutter
// pages, created at init (IMMEDIATELY) or on first use, with the app's plugins registered and the
// lifecycle listener told. Its "flutter_boost" channel takes the Dart side's openPage
// {url, urlParams, exts, requestCode} and hands it to the app's INativeRouter.
package com.idlefish.flutterboost;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import com.idlefish.flutterboost.interfaces.INativeRouter;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import java.util.HashMap;
import java.util.Map;

public class FlutterBoost {
    private static FlutterBoost instance;

    private Platform platform;
    private FlutterEngine engine;
    private Activity currentActivity;

    public static synchronized FlutterBoost instance() {
        if (instance == null) {
            instance = new FlutterBoost();
        }
        return instance;
    }

    public void init(Platform platform) {
        this.platform = platform;
        engine = null;
        platform.application.registerActivityLifecycleCallbacks(new ActivityTracker());
        // Unlike FlutterBoost 1.x, where ANY_ACTIVITY_CREATED starts the engine once an activity
        // is created, this stub's ActivityTracker only records activities. With that setting the
        // engine is built at the first engineProvider call, such as from
        // BoostFlutterActivity.onCreate.
        if (platform.whenEngineStart == ConfigBuilder.IMMEDIATELY) {
            engineProvider();
        }
    }

    public Platform platform() {
        return platform;
    }

    public synchronized FlutterEngine engineProvider() {
        if (engine == null) {
            BoostLifecycleListener listener = platform.lifecycleListener;
            if (listener != null) {
                listener.beforeCreateEngine();
            }
            engine = new FlutterEngine(platform.application);
            FlutterActivity.registerGeneratedPlugins(engine);
            if (listener != null) {
                listener.onPluginsRegistered();
            }
            new MethodChannel(engine.getDartExecutor(), "flutter_boost").setMethodCallHandler((call, result) -> {
                // Only openPage is answered here. Every other call that FlutterBoost 1.x's Dart
                // side makes on this channel gets notImplemented.
                if (!"openPage".equals(call.method)) {
                    result.notImplemented();
                    return;
                }
                Map<String, Object> args = call.arguments();
                Context context = currentActivity != null ? currentActivity : platform.application;
                Object requestCode = args.get("requestCode");
                platform.openContainer(context, (String) args.get("url"), mapOrEmpty(args.get("urlParams")),
                        requestCode instanceof Integer ? (Integer) requestCode : 0, mapOrEmpty(args.get("exts")));
                result.success(null);
            });
            if (listener != null) {
                listener.onEngineCreated();
            }
        }
        return engine;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> mapOrEmpty(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new HashMap<>();
    }

    public interface BoostLifecycleListener {
        void beforeCreateEngine();

        void onEngineCreated();

        void onPluginsRegistered();

        void onEngineDestroy();
    }

    public static class ConfigBuilder {
        public static final int IMMEDIATELY = 0;
        public static final int ANY_ACTIVITY_CREATED = 1;

        private final Application application;
        private final INativeRouter router;
        private boolean isDebug;
        private int whenEngineStart = ANY_ACTIVITY_CREATED;
        private FlutterView.RenderMode renderMode = FlutterView.RenderMode.texture;
        private BoostLifecycleListener lifecycleListener;

        public ConfigBuilder(Application application, INativeRouter router) {
            this.application = application;
            this.router = router;
        }

        public ConfigBuilder isDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public ConfigBuilder whenEngineStart(int whenEngineStart) {
            this.whenEngineStart = whenEngineStart;
            return this;
        }

        public ConfigBuilder renderMode(FlutterView.RenderMode renderMode) {
            this.renderMode = renderMode;
            return this;
        }

        public ConfigBuilder lifecycleListener(BoostLifecycleListener lifecycleListener) {
            this.lifecycleListener = lifecycleListener;
            return this;
        }

        public Platform build() {
            return new Platform(application, router, isDebug, whenEngineStart, renderMode, lifecycleListener);
        }
    }

    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }
    }
}
