// Stand-in for the Flutter embedding: the v1 plugin registrar type that an old registerWith names.
package io.flutter.plugin.common;

import android.content.Context;

public interface PluginRegistry {
    interface Registrar {
        BinaryMessenger messenger();

        Context activeContext();
    }
}
