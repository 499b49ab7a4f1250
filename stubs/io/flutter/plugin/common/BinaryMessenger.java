// Stand-in for the Flutter engine's BinaryMessenger (not served), with no codec: it keeps each
// channel's handler by the channel's name, and the Dart side (example, tests) calls a method or
// listens on a stream through it.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {

    final Map<String, Object> handlers = new HashMap<>();

    /** Dart calls a method on a channel; with no handler there, the method is not implemented. */
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = (MethodChannel.MethodCallHandler) handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            // The handler runs on the caller's thread, where Flutter delivers calls on the
            // platform thread.
            handler.onMethodCall(call, result);
        }
    }

    /** Dart listens on a stream. */
    public void listen(String channel, Object arguments, EventChannel.EventSink events) {
        ((EventChannel.StreamHandler) handlers.get(channel)).onListen(arguments, events);
    }
}
