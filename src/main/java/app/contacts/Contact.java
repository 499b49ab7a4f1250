/*
 * Holds one contact's id, display name and phone-number list, and exposes them either as a map
 * keyed "contactId", "name" and "phoneNumbers" or as a JSON-style string.
 */
package app.contacts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Contact {
  private final String contactId;
  private final String name;
  private final List<String> phoneNumbers;


  Contact(String contactId, String name, List<String> phoneNumbers) {
    this.contactId = contactId;
    this.name = name;
    this.phoneNumbers = phoneNumbers;
  }

  public boolean hasPhoneNumbers() {
    return phoneNumbers.size() > 0;
  }


  public Map<String, Object> toMap() {
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("contactId", contactId);
    map.put("name", name);
    // The map stores the same list object the contact holds, so later changes to that list show
    // through the map.
    map.put("phoneNumbers", phoneNumbers);
    return map;
  }

  @Override
  public String toString() {

    StringBuilder builder = new StringBuilder();
    for (String number : phoneNumbers) {
      // Only the first number goes in without a leading comma, so two numbers render as "a","b".
      if (builder.length() == 0) {
        builder.append("\"" + number + "\"");
        continue;
      }
      builder.append(",");
      builder.append("\"" + number + "\"");

    }
    String str = "{\"contactId\":\"" + contactId + "\"," +
        "\"name\":\"" + name + "\"," +
        "\"phoneNumbers\":[" + builder + "]}";
    // Every toString call also prints the string to standard output.
    System.out.println(str);
    return str;
  }
}
