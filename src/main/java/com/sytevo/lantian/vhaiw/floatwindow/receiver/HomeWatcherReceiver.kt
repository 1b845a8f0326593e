/*
 * Every other broadcast action and every other reason value is ignored, so ordinary dialog
 * dismissals leave the float window in place.
 */
package com.sytevo.lantian.vhaiw.floatwindow.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.sytevo.lantian.sdk.floatwindow.FloatWindowManager

/**
 * Takes the float window away when the player leaves the game with the home or recent-apps key,
 * so that it does not stay over other apps.
 */
class HomeWatcherReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val reason = intent.getStringExtra("reason")
        // A missing reason extra is null and matches neither string.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS == intent.action && (reason == "homekey" || reason == "recentapps")) {
            FloatWindowManager.getInstance().stopFloatWindow(context)
        }
    }
}
