/*
 * Receives the outcome of a contact load: the contact maps, or the exception.
 */
package app.contacts;

import java.util.List;
import java.util.Map;

public interface ContactCallback {
  void onContactsLoaded(List<Map<String, Object>> contacts);

  void onError(Exception e);
}
