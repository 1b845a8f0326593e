/*
 * Runs as an unbound service whose lifetime controls the floating overlay. On creation it
 * registers itself as the FloatWindowManager listener, registers a HomeWatcherReceiver for
 * ACTION_CLOSE_SYSTEM_DIALOGS broadcasts, and shows the overlay through FloatViewManager with the
 * manager's callback. On destruction it undoes those steps.
 */
package com.sytevo.lantian.vhaiw.floatwindow.service

import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import com.sytevo.lantian.sdk.floatwindow.FloatViewManager
import com.sytevo.lantian.sdk.floatwindow.FloatWindowListener
import com.sytevo.lantian.sdk.floatwindow.FloatWindowManager
import com.sytevo.lantian.vhaiw.floatwindow.receiver.HomeWatcherReceiver

class FloatMonkService : Service(), FloatWindowListener {
    private var homeWatcher: HomeWatcherReceiver? = null

    private fun showFloatWindow() {
        FloatViewManager.show(this, FloatWindowManager.sharedInstance.callback)
    }

    override fun onCreate() {
        super.onCreate()
        FloatWindowManager.sharedInstance.setListener(this)
        // The receiver is kept in a field so that onDestroy can unregister this same instance.
        homeWatcher = HomeWatcherReceiver()
        registerReceiver(homeWatcher, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        showFloatWindow()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the overlay and the listener so that neither outlives the service.
        FloatViewManager.hide()
        FloatWindowManager.sharedInstance.setListener(null)
        if (homeWatcher != null) {
            unregisterReceiver(homeWatcher)
        }
    }

    /**
     * Binding returns no interface, so the service only does work when it is started.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
