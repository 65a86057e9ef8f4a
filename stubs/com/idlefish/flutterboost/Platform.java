// Stand-in for FlutterBoost 1.x: the configuration that ConfigBuilder builds.
package com.idlefish.flutterboost;

import android.app.Application;
import android.content.Context;
import com.idlefish.flutterboost.interfaces.INativeRouter;
import io.flutter.embedding.android.FlutterView;
import java.util.Map;

public class Platform {
    final Application application;
    final INativeRouter router;
    final boolean isDebug;
    final int whenEngineStart;
    /**
     * Never read in this stub; FlutterBoost draws its pages in this render mode.
     */
    final FlutterView.RenderMode renderMode;
    final FlutterBoost.BoostLifecycleListener lifecycleListener;

    Platform(Application application, INativeRouter router, boolean isDebug, int whenEngineStart,
             FlutterView.RenderMode renderMode, FlutterBoost.BoostLifecycleListener lifecycleListener) {
        this.application = application;
        this.router = router;
        this.isDebug = isDebug;
        this.whenEngineStart = whenEngineStart;
        this.renderMode = renderMode;
        this.lifecycleListener = lifecycleListener;
    }

    public void openContainer(Context context, String url, Map<String, Object> urlParams, int requestCode, Map<String, Object> exts) {
        router.openContainer(context, url, urlParams, requestCode, exts);
    }
}
