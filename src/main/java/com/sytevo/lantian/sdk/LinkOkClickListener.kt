/*
 * Dialog button handler that opens its stored link in the given activity through
 * DeviceInfoHelper.openUrl; a null or empty link does nothing.
 */
package com.sytevo.lantian.sdk

import android.app.Activity
import android.content.DialogInterface

class LinkOkClickListener(private val link: String?, private val activity: Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val link = this.link
        if (!link.isNullOrEmpty()) {
            DeviceInfoHelper.openUrl(this.activity, link)
        }
    }
}
