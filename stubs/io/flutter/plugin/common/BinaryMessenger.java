// Stand-in for the Flutter embedding: the link between the app's channels and the Dart side. The
// stand-in carries method calls as objects instead of encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sends a call to the Dart side's handler of the channel; its answer goes to reply. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);

    /** Sets (or, with null, clears) the app's handler of the channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
