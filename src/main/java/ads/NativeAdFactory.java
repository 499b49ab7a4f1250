/*
 * Gives the Google Mobile Ads Flutter plugin a view for each native ad. It inflates the native_ad
 * layout, writes the ad's headline into its headline text view, registers that view and binds the
 * ad, then returns the view for the plugin to show.
 */
package ads;

import android.view.LayoutInflater;
import android.widget.TextView;

import com.alvavan.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.Map;

import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin;

/**
 * Builds the view of a native ad: the ad's headline, bound to the ad.
 */
public class NativeAdFactory implements GoogleMobileAdsPlugin.NativeAdFactory {

    private final LayoutInflater layoutInflater;

    public NativeAdFactory(LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
    }

    @Override
    public NativeAdView createNativeAd(NativeAd nativeAd, Map<String, Object> customOptions) {
        // Inflated with no parent, so the layout's own root comes back; that root must be a
        // NativeAdView or the cast throws ClassCastException.
        NativeAdView adView = (NativeAdView) layoutInflater.inflate(R.layout.native_ad, null);
        TextView headlineView = adView.findViewById(R.id.ad_headline);
        headlineView.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headlineView);
        // The ad is attached only after its headline view is registered, the order the Mobile Ads
        // SDK asks for.
        adView.setNativeAd(nativeAd);
        return adView;
    }
}
