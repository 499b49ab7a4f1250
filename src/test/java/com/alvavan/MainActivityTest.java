/*
 * Starts MainActivity through Dart and checks both what the activity sets up itself and what each
 * channel replies. The window must carry FLAG_SECURE and every channel must answer.
 * getLocalTimeZone must follow the default zone, and installTimestamp must give the package's
 * first install time. The preferences channel must store, read and remove string lists, and
 * checkBandwidth must rate the active network.
 */
package com.alvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Dart dart;

    @Before
    public void start() {
        dart = new Dart();
    }

    @Test
    public void startSecuresTheWindowAndEveryChannelAnswers() {
        // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays.
        assertTrue((dart.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals(0, dart.call(Dart.FACEBOOK, "updateAutoLogEventsEnabled").value);
        assertEquals(TimeZone.getDefault().getID(), dart.call(Dart.AUDIO, "getLocalTimeZone").value);
        // One call per channel; these lines only check that each replies, and the values are
        // checked in the tests below.
        assertNotNull(dart.call(Dart.CONTACTS, "installTimestamp").value);
        assertEquals(Collections.emptyList(), dart.call(Dart.PREFERENCES, "getStringList", "key", "k").value);
        assertNotNull(dart.call(Dart.BANDWIDTH, "checkBandwidth").value);
    }

    @Test
    public void getLocalTimeZoneRepliesTheDefaultTimeZone() {
        TimeZone before = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            assertEquals("Asia/Kolkata", dart.call(Dart.AUDIO, "getLocalTimeZone").value);
        } finally {
            // The previous default is restored in finally, so later tests in the same JVM keep
            // their zone even if the assertion fails.
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void installTimestampRepliesTheFirstInstallTime() {
        // The shadow package manager's stored info is changed in place, so the activity reads this
        // value as the install time.
        shadowOf(dart.activity.getPackageManager())
                .getInternalMutablePackageInfo(dart.activity.getPackageName()).firstInstallTime = 1_700_000_000_000L;
        assertEquals(1_700_000_000_000L, dart.call(Dart.CONTACTS, "installTimestamp").value);
    }

    @Test
    public void stringListsAreStoredReadAndRemoved() {
        assertEquals(true, dart.call(Dart.PREFERENCES, "setStringList", "key", "k", "value", Arrays.asList("a", "b")).value);
        assertEquals(Arrays.asList("a", "b"), dart.call(Dart.PREFERENCES, "getStringList", "key", "k").value);
        // remove also replies true, and afterwards the key reads as an empty list, not null.
        assertEquals(true, dart.call(Dart.PREFERENCES, "remove", "key", "k").value);
        assertEquals(Collections.emptyList(), dart.call(Dart.PREFERENCES, "getStringList", "key", "k").value);

        // A value stored without the list prefix reads as no list.
        dart.activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .edit().putString("plain", "a,b").commit();
        assertEquals(Collections.emptyList(), dart.call(Dart.PREFERENCES, "getStringList", "key", "plain").value);
    }

    @Test
    public void checkBandwidthIsGoodOnWifiAndFastMobileOnly() {
        // Wi-Fi counts as good whatever its subtype; mobile is good on LTE and bad on EDGE; no
        // active network at all is bad.
        assertEquals("good", bandwidthOn(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals("good", bandwidthOn(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals("bad", bandwidthOn(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        shadowOf(connectivityManager()).setActiveNetworkInfo(null);
        assertEquals("bad", dart.call(Dart.BANDWIDTH, "checkBandwidth").value);
    }

    private Object bandwidthOn(int type, int subtype) {
        // Makes a connected network of the given type and subtype the active one, then asks the
        // channel for its rating.
        shadowOf(connectivityManager()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
        return dart.call(Dart.BANDWIDTH, "checkBandwidth").value;
    }

    private ConnectivityManager connectivityManager() {
        return (ConnectivityManager) dart.activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
