// Stand-in for the Facebook SDK (com.facebook); see FacebookDevice.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookDevice;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    public void logPurchase(BigDecimal amount, Currency currency) {
        synchronized (FacebookDevice.loggedPurchases) {
            // Kept in memory only; the SDK sends it as an app event.
            FacebookDevice.loggedPurchases.add(amount.toPlainString() + " " + currency.getCurrencyCode());
        }
    }

    public static void activateApp(Application application) {
        FacebookDevice.activated = application;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }
}
