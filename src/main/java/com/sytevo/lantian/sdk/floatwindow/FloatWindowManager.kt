/*
 * A single shared object that starts and stops FloatWindowService and holds the callback passed to
 * it. startFloatWindow stores the callback before it starts the service, so readers of getCallback
 * see it once the service runs. stopFloatWindow stops the service but leaves the stored callback
 * in place. getInstance, getSharedInstance and sharedInstance all return the same object.
 */
package com.sytevo.lantian.sdk.floatwindow

import android.content.Context
import android.content.Intent
import com.sytevo.lantian.vhaiw.floatwindow.service.FloatWindowService

class FloatWindowManager private constructor() {
    internal var callback: FloatWindowCallback? = null
    private var listener: FloatWindowListener? = null

    fun getCallback(): FloatWindowCallback? {
        return this.callback
    }

    fun startFloatWindow(context: Context, callback: FloatWindowCallback?) {
        this.callback = callback

        val intent = Intent(context, FloatWindowService::class.java)

        // When the service is already running, Android delivers another start to it instead of
        // creating a second instance.
        context.startService(intent)
    }

    fun stopFloatWindow(context: Context) {
        val intent = Intent(context, FloatWindowService::class.java)
        context.stopService(intent)
    }

    fun setListener(listener: FloatWindowListener?) {
        this.listener = listener
    }

    companion object {
        private val instance = FloatWindowManager()

        fun getInstance(): FloatWindowManager {
            return instance
        }

        fun getSharedInstance(): FloatWindowManager {
            return getInstance()
        }

        internal val sharedInstance: FloatWindowManager
            get() = instance
    }
}
