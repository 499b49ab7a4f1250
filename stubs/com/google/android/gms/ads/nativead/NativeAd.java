// Stand-in for the Google Mobile Ads SDK's NativeAd (an ad service, not rebuilt): an ad with a
// headline.
package com.google.android.gms.ads.nativead;

public class NativeAd {

    private final String headline;

    /**
     * Made from a headline alone; the SDK's NativeAd is abstract and comes from an ad loader.
     */
    public NativeAd(String headline) {
        this.headline = headline;
    }

    public String getHeadline() {
        return headline;
    }
}
