package app.contacts;

import android.content.ContentResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Encapsulates Contact query and retrieval of their contact data and notifying callback
 * with success and error response.
 */
public class ContactFetcher {

  private final Executor executor;

  public ContactFetcher(Executor executor) {
    this.executor = executor;
  }

  /**
   * Runs on the executor thread. Any exception from the query, such as a missing column, goes to
   * onError.
   */
  private void deliverContacts(ContentResolver contentResolver, ContactCallback callback) {
    try {
      List<Map<String, Object>> contacts = collectContacts(contentResolver);
      callback.onContactsLoaded(contacts);
    } catch (Exception e) {
      callback.onError(e);
    }
  }

  private List<Map<String, Object>> collectContacts(ContentResolver contentResolver) {
    List<Contact> contacts = ContactQuery.queryContacts(contentResolver);

    System.out.println("number of contact retrieved " + contacts.size());
    List<Map<String, Object>> contactList = new ArrayList<Map<String, Object>>(contacts.size());
    for (int i = 0; i < contacts.size(); i++) {
      Contact contact = contacts.get(i);
      // Contacts without phone numbers are left out, so the result can be smaller than the query.
      if (contact.hasPhoneNumbers()) {
        contactList.add(contact.toMap());
      }
    }
    return contactList;
  }


  /**
   * Asynchronously loads contacts; the provided callback will be notified with the result or
   * the error.
   */
  public void fetchContacts(final ContentResolver contentResolver,
                            final ContactCallback callback) {


    // Both callback methods run on the executor's thread, not the caller's.
    executor.execute(new Runnable() {
      @Override
      public void run() {
        deliverContacts(contentResolver, callback);
      }
    });
  }


}
