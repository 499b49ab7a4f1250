/*
 * Sends three app-event calls through the Facebook channel. It then searches the log lines that
 * the SDK's AppEventsLogger writes under Robolectric for each event's name, amount, currency and
 * product id. A purchase in a currency that is not an ISO code must throw out of the call instead
 * of replying an error.
 */
package com.alvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoggerTest {

    private Dart dart;

    @Before
    public void start() {
        dart = new Dart();
    }

    @Test
    public void eventsReachTheLoggerWithTheirValues() {
        // Each successful event call replies 0.
        assertEquals(0, dart.call(Dart.FACEBOOK, "itemPurchased", "purchaseAmount", 15, "currency", "USD").value);
        assertEquals(0, dart.call(Dart.FACEBOOK, "itemAddedToCart",
                "purchaseAmount", 7, "currency", "EUR", "productId", "p-1").value);
        assertEquals(0, dart.call(Dart.FACEBOOK, "registrationCompleted").value);

        // All messages under the AppEventsLogger tag are joined, so each check can find its text
        // anywhere in them; the joined text is also each assertion's failure message.
        String logged = ShadowLog.getLogsForTag("AppEventsLogger").stream()
                .map(item -> item.msg).collect(Collectors.joining("\n"));
        assertTrue(logged, logged.contains("purchase 15 USD"));
        // The cart amount 7 is logged as 7.0, so it reaches the logger as a double.
        assertTrue(logged, logged.contains("fb_mobile_add_to_cart 7.0"));
        assertTrue(logged, logged.contains("fb_currency=EUR") && logged.contains("fb_content_id=p-1"));
        assertTrue(logged, logged.contains("fb_mobile_complete_registration"));
    }

    @Test
    public void aPurchaseInNoIsoCurrencyThrows() {
        // The exception comes out of dart.call itself rather than being turned into an error
        // reply.
        assertThrows(IllegalArgumentException.class,
                () -> dart.call(Dart.FACEBOOK, "itemPurchased", "purchaseAmount", 15, "currency", "dollars"));
    }
}
