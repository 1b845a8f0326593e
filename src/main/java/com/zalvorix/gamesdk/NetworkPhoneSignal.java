/*
 * Keeps the latest GSM signal strength reported by the phone service in a static string for
 * polling. Regist attaches one shared listener, and each signal change overwrites the value.
 * GetPhoneSignal returns null until the first change arrives.
 */
package com.zalvorix.gamesdk;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public class NetworkPhoneSignal extends PhoneStateListener {
    private static NetworkPhoneSignal _instance = null;
    private static String phoneSignal;
    public static void Regist(Context context){
        TelephonyManager telephonyManager = (TelephonyManager)context
                .getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(getInstance(), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }
    private static NetworkPhoneSignal getInstance() {
        if (_instance == null) {
            _instance = new NetworkPhoneSignal();
        }
        return _instance;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        // getGsmSignalStrength gives an ASU value, 0 to 31 or 99 when unknown, which is stored as
        // its decimal text.
        int level = signalStrength.getGsmSignalStrength();
        phoneSignal = level + "";
    }
    public static String GetPhoneSignal(){
        return phoneSignal;
    }
}
