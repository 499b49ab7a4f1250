/*
 * Wraps one Facebook SDK app-events logger, made from the given context, and turns the app's
 * purchase, registration, push-token, cart and checkout calls into the SDK's standard events. Cart
 * and checkout share one parameter bundle holding currency and product id. User id, install
 * referrer and user data go through the SDK's static setters, so they apply to every logger in the
 * process, not only this instance.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Logs the app's events through the Facebook SDK's app-events logger.
 */
public class FacebookLogger {

    private final AppEventsLogger logger;

    public FacebookLogger(Context context) {
        logger = AppEventsLogger.newLogger(context);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        logger.logPurchase(purchaseAmount, currency);
    }

    public void logRegistrationCompleted() {
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
    }

    public void logPushNotificationTokenObtained() {
        logger.logEvent(AppEventsConstants.EVENT_NAME_PUSH_TOKEN_OBTAINED);
    }

    public void logItemAddedToCart(Double value, String currency, String productId) {
        // value is passed as the event's amount to sum, and the currency and product id go as
        // parameters.
        logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, value, productParameters(currency, productId));
    }

    public void logCheckoutInitiated(Double value, String currency, String productId) {
        logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, value, productParameters(currency, productId));
    }

    public void flush() {
        logger.flush();
    }

    public void setUserId(String userId) {
        // Static call: it does not use this instance's logger.
        AppEventsLogger.setUserID(userId);
    }

    public void setInstallReferrer(String installReferrer) {
        AppEventsLogger.setInstallReferrer(installReferrer);
    }

    public void setUserData(String gender, String city, String country) {
        // Only gender, city and country are given; the other seven user-data fields of this SDK
        // call are passed as null.
        AppEventsLogger.setUserData(null, null, null, null, null, gender, city, null, null, country);
    }

    /**
     * Puts the currency under the SDK's currency key and the product id under its content-id key,
     * for both the cart and checkout events.
     */
    private static Bundle productParameters(String currency, String productId) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);
        return parameters;
    }
}
