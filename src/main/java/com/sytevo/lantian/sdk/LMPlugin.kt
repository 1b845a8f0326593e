/*
 * Contract for a plugin: identity and version getters, init and activate or deactivate hooks that
 * return a Boolean, teardown calls, and hooks that receive forwarded activity results and new
 * intents.
 */
package com.sytevo.lantian.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent

interface LMPlugin {
    fun pluginId(): String?

    fun pluginName(): String?

    fun pluginVersion(): String?

    fun pluginInVersion(): String?

    fun pluginInit(app: Context?): Boolean

    fun pluginActived(app: Context?): Boolean

    fun pluginInactived(app: Context?): Boolean

    fun pluginOnDestroy(context: Context?)

    fun pluginDestory()

    fun pluginActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?): Boolean

    fun pluginNewIntent(activity: Activity?, intent: Intent?): Boolean
}
