// Stand-in for the Flutter embedding: the codec type a platform view factory names. The
// stand-in passes values as objects, so nothing is encoded.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
