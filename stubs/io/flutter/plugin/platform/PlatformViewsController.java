// Stand-in for the Flutter embedding: holds an engine's platform view factories. createView is
// the Dart side asking for a view of a registered type.
package io.flutter.plugin.platform;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

public class PlatformViewsController {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final PlatformViewRegistry registry = (viewTypeId, factory) -> {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    };

    public PlatformViewRegistry getRegistry() {
        return registry;
    }

    /** The Dart side creates a view of a registered type; null when no factory has that type. */
    public PlatformView createView(Context context, String viewTypeId, int viewId, Object args) {
        PlatformViewFactory factory = factories.get(viewTypeId);
        // The engine throws on an unregistered type instead.
        return factory == null ? null : factory.create(context, viewId, args);
    }
}
