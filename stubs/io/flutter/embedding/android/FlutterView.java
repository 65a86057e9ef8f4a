// Stand-in for the Flutter embedding: only the render modes that FlutterBoost's config names.
package io.flutter.embedding.android;

public class FlutterView {
    public enum RenderMode {
        surface,
        texture,
        image
    }
}
