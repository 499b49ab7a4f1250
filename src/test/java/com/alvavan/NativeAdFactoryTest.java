/*
 * Checks that the native ad factory registered under cyNativeAdFactory on the activity's engine
 * turns a NativeAd into a bound view, and that destroying the activity removes that factory again.
 */
package com.alvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.Collections;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdFactoryTest {

    @Test
    public void theRegisteredFactoryShowsTheAdUntilTheEngineIsCleanedUp() {
        Dart dart = new Dart();
        FlutterEngine engine = dart.activity.getFlutterEngine();
        NativeAd ad = new NativeAd("Fresh bread");

        NativeAdView view = GoogleMobileAdsPlugin.getNativeAdFactory(engine, "cyNativeAdFactory")
                .createNativeAd(ad, Collections.emptyMap());

        // The factory is expected to inflate a layout that holds R.id.ad_headline and to fill it
        // from the ad's headline.
        TextView headline = view.findViewById(R.id.ad_headline);
        assertEquals("Fresh bread", headline.getText().toString());
        // Filling the text is not enough: the same TextView must also be set as the view's
        // headline view, and the ad must be bound to the view.
        assertSame(headline, view.getHeadlineView());
        assertSame(ad, view.getNativeAd());

        // Destroying through the controller runs the activity's teardown, and afterwards a lookup
        // with the same engine and name gives null.
        dart.controller.destroy();
        assertNull(GoogleMobileAdsPlugin.getNativeAdFactory(engine, "cyNativeAdFactory"));
    }
}
