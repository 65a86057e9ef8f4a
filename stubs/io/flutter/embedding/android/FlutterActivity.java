// Stand-in for the Flutter embedding: an Activity with its own engine, whose plugins are registered
// through the app's io.flutter.plugins.GeneratedPluginRegistrant. A plain view stands where the
// Flutter UI would be drawn.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Always a new engine here; the embedding can use a cached one and then leaves it alive.
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
        flutterEngine.attachToActivity(this);
        TextView flutterUi = new TextView(this);
        flutterUi.setGravity(Gravity.CENTER);
        flutterUi.setText("Flutter");
        setContentView(flutterUi);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        registerGeneratedPlugins(flutterEngine);
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onDestroy() {
        flutterEngine.detachFromActivity();
        flutterEngine.destroy();
        super.onDestroy();
    }

    /** As the embedding does: the Flutter tool's generated registrant, looked up by name. */
    public static void registerGeneratedPlugins(FlutterEngine flutterEngine) {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getDeclaredMethod("registerWith", FlutterEngine.class)
                    .invoke(null, flutterEngine);
        } catch (Exception e) {
            Log.e("FlutterActivity", "Tried to register plugins but could not find the GeneratedPluginRegistrant", e);
        }
    }
}
