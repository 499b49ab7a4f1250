/*
 * Checks listContacts on the contacts channel against the platform's contacts provider, set up by
 * Robolectric. Without READ_CONTACTS the reply is an empty list. With it, only contacts that have
 * numbers are listed, sorted by name, each with its id as a string and its numbers in order. It
 * also checks the JSON form of a ContactQuery row, and that a missing provider gives error code
 * "1".
 */
package com.alvavan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import app.contacts.ContactQuery;

import com.android.providers.contacts.ContactsProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private Dart dart;

    @Before
    public void start() {
        dart = new Dart();
    }

    @Test
    public void listContactsRepliesThoseWithPhonesByNameOnlyWithReadContacts() {
        // Registers the provider under the contacts authority so the resolver's queries reach it;
        // the second test leaves this out.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ContentResolver resolver = dart.activity.getContentResolver();
        long zoe = insert(resolver, "Zoe", "5551", "5552");
        // Max has no number, so he must not be listed.
        insert(resolver, "Max");
        long ann = insert(resolver, "Ann", "5553");
        // With no permission granted yet the reply is an empty list, not an error.
        assertEquals(Collections.emptyList(), dart.call(Dart.CONTACTS, "listContacts").value);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Ann comes before Zoe even though Zoe was inserted first.
        List<Map<String, Object>> expected = Arrays.asList(
                Map.of("contactId", ann + "", "name", "Ann", "phoneNumbers", List.of("5553")),
                Map.of("contactId", zoe + "", "name", "Zoe", "phoneNumbers", List.of("5551", "5552")));
        assertEquals(expected, dart.call(Dart.CONTACTS, "listContacts").value);
        // Element 2 of queryContacts is Zoe, and its toString is JSON with the id as a string and
        // the numbers in insertion order.
        assertEquals("{\"contactId\":\"" + zoe + "\",\"name\":\"Zoe\",\"phoneNumbers\":[\"5551\",\"5552\"]}",
                ContactQuery.queryContacts(resolver).get(2).toString());
    }

    @Test
    public void listContactsRepliesAnErrorWithoutAProvider() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // With the permission but no provider the query fails, and the channel replies error code
        // "1".
        assertEquals("1", dart.call(Dart.CONTACTS, "listContacts").errorCode);
    }

    /**
     * Inserts a contact with a lookup key taken from the lowercase name, then one phone row per
     * number, linked by the new contact's id. Returns that id.
     */
    private static long insert(ContentResolver resolver, String name, String... numbers) {
        ContentValues contact = new ContentValues();
        contact.put(Contacts.DISPLAY_NAME, name);
        contact.put(Contacts.LOOKUP_KEY, name.toLowerCase());
        long id = ContentUris.parseId(resolver.insert(Contacts.CONTENT_URI, contact));
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put(Phone.CONTACT_ID, id);
            phone.put(Phone.NUMBER, number);
            resolver.insert(Phone.CONTENT_URI, phone);
        }
        return id;
    }
}
