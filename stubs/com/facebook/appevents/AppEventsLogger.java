// Stand-in for the Facebook SDK's AppEventsLogger (an ad-measurement service, not rebuilt): each
// member that analytics.FacebookLogger calls writes what it gets to android.util.Log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i(TAG, eventName);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, eventName + " " + valueToSum + " " + parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i(TAG, "purchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }

    public void flush() {
        Log.i(TAG, "flush");
    }

    public static void setUserID(String userID) {
        Log.i(TAG, "userID " + userID);
    }

    public static void setInstallReferrer(String referrer) {
        Log.i(TAG, "installReferrer " + referrer);
    }

    public static void setUserData(String email, String firstName, String lastName, String phone,
                                   String dateOfBirth, String gender, String city, String state,
                                   String zip, String country) {
        // Only gender, city and country are logged; the SDK keeps every field as user data.
        Log.i(TAG, "userData " + gender + " " + city + " " + country);
    }
}
