/*
 * A BroadcastReceiver that watches package add and remove broadcasts and calls InstallCallback
 * only when the package matches pluginPackageName. Registering it with a suitable intent filter is
 * left to its user.
 */
package com.sytevo.lantian.vhaiw.wyzf

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class PluginInstallListener
    (private val callback: InstallCallback?, private val pluginPackageName: String) :
    BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action: String? = intent.action
        val data: String?
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            data = intent.dataString
            // For package broadcasts dataString is a "package:" URI.
            if (data == "package:$pluginPackageName") {
                callback?.onPackageAdded(data)
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            data = intent.dataString
            if (data == "package:$pluginPackageName") {
                callback?.onPackageRemoved(data)
            }
        }
    }

    // Receives the matched "package:" string; any other action or package never reaches it.
    interface InstallCallback {
        fun onPackageAdded(packageName: String?)
        fun onPackageRemoved(packageName: String?)
    }
}
