// Stand-in for the Google Mobile Ads Flutter plugin (an ad service, not rebuilt): it keeps the
// native ad factories per engine and id, for the plugin's side to ask for one.
package io.flutter.plugins.googlemobileads;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import io.flutter.embedding.engine.FlutterEngine;

public class GoogleMobileAdsPlugin {

    private static final Map<FlutterEngine, Map<String, NativeAdFactory>> factories = new WeakHashMap<>();

    public interface NativeAdFactory {
        NativeAdView createNativeAd(NativeAd nativeAd, Map<String, Object> customOptions);
    }

    public static boolean registerNativeAdFactory(FlutterEngine engine, String factoryId, NativeAdFactory nativeAdFactory) {
        // This stub accepts any new id, while the real plugin returns false when it is not
        // registered on the engine.
        Map<String, NativeAdFactory> engineFactories = factories.computeIfAbsent(engine, e -> new HashMap<>());
        return engineFactories.putIfAbsent(factoryId, nativeAdFactory) == null;
    }

    public static NativeAdFactory unregisterNativeAdFactory(FlutterEngine engine, String factoryId) {
        Map<String, NativeAdFactory> engineFactories = factories.get(engine);
        return engineFactories == null ? null : engineFactories.remove(factoryId);
    }

    /** The plugin's side: the factory registered for the engine under the id, or null. */
    public static NativeAdFactory getNativeAdFactory(FlutterEngine engine, String factoryId) {
        Map<String, NativeAdFactory> engineFactories = factories.get(engine);
        return engineFactories == null ? null : engineFactories.get(factoryId);
    }
}
