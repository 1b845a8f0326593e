/*
 * Tracks Wi-Fi signal strength as a level from 0 to 4 for polling through GetWifiSignal. Regist
 * registers one shared receiver for RSSI change broadcasts. Each broadcast reads the current
 * connection's RSSI and stores its level in a static string, which stays null until the first
 * broadcast. Unregist detaches the receiver but keeps the instance, so a later Regist reuses it.
 */
package com.zalvorix.gamesdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkWifiSignal extends BroadcastReceiver {
    private static NetworkWifiSignal _instance = null;

    private int level = 0;
    private static String wifiSignal;

    public static void Regist(Context context){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        context.registerReceiver(getInstance(),intentFilter);
    }
    public static void Unregist(Context context){
        if (_instance != null) {
            context.unregisterReceiver(_instance);
        }
    }

    private static NetworkWifiSignal getInstance() {
        if (_instance == null) {
            _instance = new NetworkWifiSignal();
        }
        return _instance;
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        WifiManager wifiManager = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);
        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // calculateSignalLevel buckets the RSSI into 5 levels; for example, a strong signal near
        // -50 dBm gives 4.
        level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(),5);
        wifiSignal = String.valueOf(level);
    }

    public static String GetWifiSignal() {
        return wifiSignal;
    }
}
