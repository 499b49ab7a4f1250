/*
 * Prints the replies of four calls made through Dart: the local time zone, the bandwidth check,
 * and a string list stored under "recent" and then read back. It asserts nothing, so it shows the
 * reply values rather than testing them.
 */
package com.alvavan;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example of README.md, not run by the plain test command: the Android host starts
 * MainActivity, and Dart calls a few of its methods; each reply is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        Dart dart = new Dart();
        System.out.println("getLocalTimeZone: " + dart.call(Dart.AUDIO, "getLocalTimeZone").value);
        System.out.println("checkBandwidth: " + dart.call(Dart.BANDWIDTH, "checkBandwidth").value);
        System.out.println("setStringList: " + dart.call(Dart.PREFERENCES, "setStringList",
                "key", "recent", "value", Arrays.asList("photo-1.jpg", "photo-2.jpg")).value);
        // Reads back the list just stored under the same key.
        System.out.println("getStringList: " + dart.call(Dart.PREFERENCES, "getStringList", "key", "recent").value);
    }
}
