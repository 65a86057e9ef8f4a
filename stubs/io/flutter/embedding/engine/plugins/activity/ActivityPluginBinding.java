// Stand-in for the Flutter embedding: the activity an engine's plugins are attached to.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}
