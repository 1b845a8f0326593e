/*
 * Reads a single value from a private shared-preferences file, choosing the typed getter from the
 * runtime type of the default value.
 */
package com.sytevo.lantian.vhaiw.floatwindow.util

import android.content.Context

object PreferenceUtils {
    private fun getSpFileName(): String {
        return "fojing_sp"
    }

    @JvmStatic
    fun getPreference(context: Context, key: String?, defaultObject: Any?): Any? {
        val sp = context.getSharedPreferences(getSpFileName(), Context.MODE_PRIVATE)
        // The default picks the getter: 0 reads an Int and 0L reads a Long. A null or unsupported
        // default, such as a Double, returns null without reading. A stored value of another type
        // makes the typed getter throw ClassCastException.
        return when (defaultObject) {
            is String -> sp.getString(key, defaultObject)
            is Int -> sp.getInt(key, defaultObject)
            is Boolean -> sp.getBoolean(key, defaultObject)
            is Float -> sp.getFloat(key, defaultObject)
            is Long -> sp.getLong(key, defaultObject)
            else -> null
        }
    }
}
