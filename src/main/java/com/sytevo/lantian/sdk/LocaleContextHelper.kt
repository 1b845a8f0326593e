/*
 * Returns a context whose resources use the given locale on API 24 and above, and returns the
 * context unchanged on older versions.
 */
package com.sytevo.lantian.sdk

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import java.util.Locale

object LocaleContextHelper {
    @TargetApi(Build.VERSION_CODES.N)
    private fun createLocalizedContext(context: Context, locale: Locale): Context {
        val configuration = context.getResources().getConfiguration()
        configuration.setLocale(locale)
        // LocaleList and setLocales exist only from API 24, which is why this method is marked for
        // N and only called behind the version check.
        configuration.setLocales(LocaleList(locale))
        // createConfigurationContext returns a new context built from the modified configuration.
        return context.createConfigurationContext(configuration)
    }

    fun attachLocale(context: Context, locale: Locale): Context {
        val localizedContext: Context
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)  {
            localizedContext = createLocalizedContext(context, locale)
        } else {
            localizedContext = context
        }

        return localizedContext
    }
}
