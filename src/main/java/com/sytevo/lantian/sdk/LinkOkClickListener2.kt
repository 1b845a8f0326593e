/*
 * Dialog OK-button handler for a QWActivity, used by showTipDialogWithUser, that opens the stored
 * link through DeviceInfoHelper.openUrl unless the link is null or empty.
 */
package com.sytevo.lantian.sdk

import android.content.DialogInterface
import com.sytevo.lantian.vhaiw.ui.QWActivity

class LinkOkClickListener2(private val link: String?, private val activity: QWActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val link = this.link
        if (!link.isNullOrEmpty()) {
            DeviceInfoHelper.openUrl(this.activity, link)
        }
    }
}
