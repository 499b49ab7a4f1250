/*
 * Relays success, error and end-of-stream events to whatever sink the Flutter event channel's
 * current listener supplies. The constructor registers a stream handler whose onListen stores that
 * sink and whose onCancel clears it. Events sent while no listener is attached are dropped.
 */
package app.contacts;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

public class ContactEventSink implements EventChannel.EventSink {

  /**
   * Null before the first listen and again after cancel.
   */
  private EventChannel.EventSink sink;

  public ContactEventSink(BinaryMessenger messenger, String eventChannelName) {
    final EventChannel event = new EventChannel(messenger, eventChannelName);
    event.setStreamHandler(new EventChannel.StreamHandler() {
      @Override
      public void onListen(Object arguments, EventChannel.EventSink eventSink) {
        setSink(ContactEventSink.this, eventSink);
      }

      @Override
      public void onCancel(Object arguments) {
        setSink(ContactEventSink.this, null);
      }
    });
  }

  /**
   * Swaps the delegate for the given wrapper; passing null detaches it.
   */
  static void setSink(ContactEventSink sink, EventChannel.EventSink eventSink) {
    sink.sink = eventSink;
  }

  @Override
  public void endOfStream() {
    // Reads the field once, so the null check and the call use the same sink even if cancel clears
    // the field in between.
    EventChannel.EventSink current = sink;
    if (current != null) {
      current.endOfStream();
    }
  }

  @Override
  public void error(String errorCode, String errorMessage, Object errorDetails) {
    EventChannel.EventSink current = sink;
    if (current != null) {
      current.error(errorCode, errorMessage, errorDetails);
    }
  }

  @Override
  public void success(Object event) {
    EventChannel.EventSink current = sink;
    if (current != null) {
      current.success(event);
    }
  }
}
