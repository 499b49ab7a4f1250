/*
 * Reads every contact from the Android contacts provider, sorted by display name ascending. For
 * each row whose phone flag is positive, it runs a second query on phone data to collect that
 * contact's numbers. Rows without that flag get an empty list. The result is a list of Contact
 * objects in cursor order.
 */
package app.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class ContactQuery {

  /**
   * The loop reads these columns by position: index 0 is the id, 2 is the display name and 3 is
   * the phone flag.
   */
  private static final String[] projection = new String[] {
      ContactsContract.Contacts._ID,
      ContactsContract.Contacts.LOOKUP_KEY,
      ContactsContract.Contacts.DISPLAY_NAME,
      ContactsContract.Contacts.HAS_PHONE_NUMBER
  };

  public static List<Contact> queryContacts(ContentResolver resolver) {

    List<Contact> contacts = new ArrayList<Contact>();

    Cursor contactCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
        projection,
        null,
        null,
        ContactsContract.Contacts.DISPLAY_NAME + " ASC");

    // An empty result makes moveToFirst false, so the loop is skipped and an empty list is
    // returned.
    if (contactCursor.moveToFirst()) {
      do {
        long _id = contactCursor.getLong(contactCursor.getColumnIndexOrThrow(projection[0]));

        String name = contactCursor.getString(contactCursor.getColumnIndexOrThrow(projection[2]));
        // A null display name becomes an empty string, so a Contact never holds a null name from
        // this query.
        if (name == null) {
          name = "";
        }
        // The flag arrives as a string and is parsed; for example "1" leads to the phone query and
        // "0" to an empty list.
        int hasPhoneNumber = Integer.parseInt(contactCursor
            .getString(contactCursor.getColumnIndexOrThrow(projection[3])));
        if (hasPhoneNumber > 0) {
          List<String> phoneNumbers = queryPhoneNumbers(_id + "", resolver);
          Contact contact = new Contact(_id + "", name, phoneNumbers);
          contacts.add(contact);
        } else {
          Contact contact = new Contact(_id + "", name, new ArrayList<String>());
          contacts.add(contact);
        }


      } while (contactCursor.moveToNext());
    }
    contactCursor.close();

    return contacts;
  }

  private static List<String> queryPhoneNumbers(String contactId, ContentResolver contentResolver) {
    List<String> phoneNumbers = new ArrayList<String>();
    // Binds the contact id as a selection argument. A null projection returns all columns, so
    // NUMBER is then looked up by name.
    Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " =?", new String[] {
            contactId
        }, null);

    // A contact with no phone rows yields an empty list.
    if (phoneCursor.moveToFirst()) {
      do {
        phoneNumbers.add(phoneCursor
            .getString(phoneCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)));
      } while (phoneCursor.moveToNext());

    }
    phoneCursor.close();

    return phoneNumbers;

  }
}
