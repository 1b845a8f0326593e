// Stand-in for the Facebook SDK (com.facebook), obfuscated and real names; see FacebookDevice.
package com.facebook.g0;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookDevice;

import java.math.BigDecimal;
import java.util.Currency;

/** AppEventsLogger: e() logPurchase; b.a() activateApp, b.g() newLogger. */
public class g {
    public void e(BigDecimal amount, Currency currency) {
        synchronized (FacebookDevice.loggedPurchases) {
            FacebookDevice.loggedPurchases.add(amount.toPlainString() + " " + currency.getCurrencyCode());
        }
    }

    public static class b {
        public static void a(Application application) {
            FacebookDevice.activated = application;
        }

        public static g g(Context context) {
            return new g();
        }
    }
}
