/*
 * Builds MainActivity with Robolectric and talks to its Flutter engine's binary messenger as the
 * Dart side would. call builds a MethodCall from key/value pairs, sends it and runs the main
 * looper until the Reply is filled. listen attaches a sink to the audio event stream that appends
 * each event to events. The channel names must match those the activity serves.
 */
package com.alvavan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The hosts' part for the tests and the example: the Android host starts MainActivity, and the
 * Dart side calls its channels, each call with a Result of its own, and listens on the audio
 * event stream.
 */
class Dart {
    static final String FACEBOOK = "com.alvavan/facebook_app_events_channel_method";
    static final String AUDIO = "com.alvavan/audio_events_channel_method";
    static final String CONTACTS = "com.alvavan/contacts";
    static final String PREFERENCES = "com.alvavan/image_picker";
    static final String BANDWIDTH = "com.alvavan/bandwidth_connectivity_manager";

    /**
     * setup() runs the activity through create, start and resume, so its engine and channels exist
     * before any call.
     */
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity activity = controller.get();
    final BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    /** The events of the audio stream, once listen has been called. */
    final List<Object> events = new CopyOnWriteArrayList<>();

    /** What a method call replied. */
    static class Reply implements MethodChannel.Result {
        /**
         * volatile, so a reply written on another thread is seen by runMainLooperUntil's check.
         */
        volatile boolean done;
        Object value;
        String errorCode;

        @Override
        public void success(Object result) {
            value = result;
            done = true;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            // Only the code is kept; the message and details are dropped and value stays null.
            this.errorCode = errorCode;
            done = true;
        }

        @Override
        public void notImplemented() {
            errorCode = "notImplemented";
            done = true;
        }
    }

    void listen() {
        messenger.listen("com.alvavan/audio_events_channel_stream", null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                events.add(event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                // An error is stored as its code string, next to ordinary events; endOfStream adds
                // nothing.
                events.add(errorCode);
            }

            @Override
            public void endOfStream() {
            }
        });
    }

    /** Calls the method with the arguments given as key, value, ... and waits for its reply. */
    Reply call(String channel, String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        // Arguments come in pairs. An odd count throws ArrayIndexOutOfBoundsException, and a
        // repeated key keeps its last value. For example, ("key", "k", "value", list) gives
        // {key=k, value=list}.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Reply reply = new Reply();
        messenger.invokeMethod(channel, new MethodCall(method, arguments), reply);
        // The reply may come from posted main-looper work or from a worker thread posting to it,
        // so the loop keeps running that work until done is set.
        runMainLooperUntil(() -> reply.done);
        // Still not done here means the 60 s deadline passed.
        if (!reply.done) {
            throw new AssertionError(method + " did not reply");
        }
        return reply;
    }

    /** Runs the main looper's work, as the app's main thread would, until the condition holds or 60 s pass. */
    static void runMainLooperUntil(java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60_000;
        // The condition is checked first, so one that already holds returns at once without
        // idling.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The pause gives worker threads time to post their results before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
