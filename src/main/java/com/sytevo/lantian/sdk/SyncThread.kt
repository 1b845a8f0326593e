/*
 * Background thread that loads the AasConfig and posts it, with the activity, as "arg.return" and
 * "arg.activity" to the "slot.alc.sync" slot.
 */
package com.sytevo.lantian.sdk

import android.app.Activity
import com.sytevo.lantian.vhaiw.ads.AasConfig

internal class SyncThread(private val activity: Activity, private val sdk: SyteVo) : Thread() {
    override fun run() {
        val aas: AasConfig? = AasConfig.load(activity)
        val data = HashMap<String, Any?>()
        data["arg.return"] = aas
        data["arg.activity"] = activity
        sdk.slotMessage("slot.alc.sync", data)
    }
}
