package com.sytevo.lantian.vhaiw.floatwindow.util

import android.content.Context

object PreferenceUtils {
    private fun getSpFileName(): String {
        return "fojing_sp"
    }

    @JvmStatic
    fun getPreference(context: Context, key: String?, defaultObject: Any?): Any? {
        val sp = context.getSharedPreferences(getSpFileName(), Context.MODE_PRIVATE)
        return when (defaultObject) {
            is String -> sp.getString(key, defaultObject as String?)
            is Int -> sp.getInt(key, defaultObject as Int)
            is Boolean -> sp.getBoolean(key, defaultObject as Boolean)
            is Float -> sp.getFloat(key, defaultObject as Float)
            is Long -> sp.getLong(key, defaultObject as Long)
            else -> null
        }
    }
}
