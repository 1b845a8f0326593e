/*
 * A single shared instance copies each matching asset into a private file, encrypting it with the
 * client key, and sets isLoaded after all are written. An IOException stops the loop, keeps files
 * already written and leaves isLoaded false. resolveFilePath returns null until loadJson has
 * written the named file.
 */
package com.sytevo.lantian.vhaiw.resourceloader

import android.content.Context
import com.sytevo.lantian.sdk.account.ClientParams
import com.sytevo.lantian.sdk.account.CryptoUtil
import java.io.File
import java.io.IOException

/**
 * Prepares the SDK's json data: each asset named mosdk_*.json (the phone codes) is stored
 * encrypted with getKey() under the same name in the app's files dir, where readers open it.
 */
class DLJsonTool private constructor() {
    /**
     * Volatile so another thread sees the flag loadJson sets.
     */
    @Volatile
    var isLoaded = false
        private set

    fun loadJson(context: Context?) {
        context ?: return
        try {
            val names = context.assets.list("") ?: emptyArray()
            for (name in names) {
                if (!name.startsWith("mosdk_") || !name.endsWith(".json")) continue
                val plain = context.assets.open(name).bufferedReader().use { it.readText() }
                // MODE_PRIVATE replaces an existing file, so a repeated load overwrites earlier
                // output.
                context.openFileOutput(name, Context.MODE_PRIVATE).use {
                    it.write(CryptoUtil.encrypt(plain, getKey()).toByteArray())
                }
            }
            isLoaded = true
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    companion object {
        private val instance = DLJsonTool()

        @JvmStatic
        fun shared(): DLJsonTool = instance

        /** The name to open with openFileInput, or null while the file is not prepared. */
        @JvmStatic
        fun resolveFilePath(context: Context, name: String): String? =
            if (File(context.filesDir, name).exists()) name else null

        @JvmStatic
        fun getKey(): String = ClientParams.getKey()
    }
}
