/*
 * Keeps integer counters per key in the private "morlia_facebook_cache" preferences file, where a
 * missing key reads as 0 and addCount adds to the stored value; hasFlag is a bit test that ignores
 * its context.
 */
package com.sytevo.lantian.sdk.facebook

import android.content.Context
import android.content.SharedPreferences

object FacebookCache {
    @JvmStatic
    fun getCount(aContext: Context, key: String?): Int {
        val sp: SharedPreferences =
            aContext.getSharedPreferences("morlia_facebook_cache", Context.MODE_PRIVATE)

        return sp.getInt(key, 0)
    }

    fun matchesCount(aContext: Context, key: String?, count: Int): Boolean {
        val currentCount = getCount(aContext, key)

        return currentCount == count
    }

    @JvmStatic
    fun addCount(aContext: Context, key: String?, count: Int) {
        val sp: SharedPreferences =
            aContext.getSharedPreferences("morlia_facebook_cache", Context.MODE_PRIVATE)
        val editor = sp.edit()

        val currentCount = getCount(aContext, key)

        // The read and the write are separate steps, so a stored 2 plus a count of 3 writes 5;
        // apply saves without blocking.
        editor.putInt(key, currentCount + count)
        editor.apply()
    }

    @JvmStatic
    fun hasFlag(context: Context?, key: Int, keyMask: Int): Boolean {
        // With key 6 (binary 110), mask 2 gives 2 and returns true, and mask 1 gives 0 and returns
        // false.
        return (keyMask and key) > 0
    }
}
