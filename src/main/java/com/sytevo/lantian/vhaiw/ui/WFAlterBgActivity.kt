/*
 * WFAlterBgActivity is a plain activity that shows one alert chosen by its "altertype" extra: an
 * announcement dialog, a tips alert, or an update message. The tips and update alerts read their
 * texts and link from SyteVo.getValue under the same keys. Any other or missing type shows only
 * the background layout.
 */
package com.sytevo.lantian.vhaiw.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import com.sytevo.lantian.sdk.AnnouncementDialog
import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.MessageDialog
import com.sytevo.lantian.sdk.R

class WFAlterBgActivity : Activity(){

    /**
     * Set only in update mode, where the back key is then swallowed.
     */
    private var blockBack  = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mosdk_activity_alter_background)
        var setType = intent.getStringExtra("altertype")
        if("announcement".equals(setType) ){
            var dialog  = AnnouncementDialog(this)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show();
        }else if("tips".equals(setType) ){
            var sdk  = SyteVo.getInstance()
            var title = sdk.getValue("mosdk_tip_logic_title")
            var content = sdk.getValue("mosdk_tip_logic_content")
            var oktxt = sdk.getValue("mosdk_tip_logic_ok_btn_title")
            var canneltxt = sdk.getValue("mosdk_tip_logic_cancle_btn_title")
            var aLink = sdk.getValue("mosdk_tip_logic_link")
            var okdialog = AlertDialog.Builder(this).setTitle(title)
                .setMessage(content).setPositiveButton(oktxt, object : DialogInterface.OnClickListener{
                    override fun onClick(di: DialogInterface?, i: Int) {
                        // An empty or missing link makes the button close the dialog without
                        // opening anything; the activity stays open.
                        if(aLink != null && aLink.length !=0){
                            DeviceInfoHelper.openUrl(this@WFAlterBgActivity , aLink)
                        }
                    }
                })
                .setNegativeButton(canneltxt, object: DialogInterface.OnClickListener{
                    override fun onClick(di: DialogInterface?, i: Int) {
                        // Only the cancel button finishes the activity, so choosing OK leaves the
                        // empty background activity behind.
                        finish()
                    }
                })
                .create()
            okdialog.setCanceledOnTouchOutside(false)
            okdialog.show()
        }else if("update".equals(setType) ){
            // Set before the dialog appears so back is blocked for the whole time it is shown;
            // this variant has no cancel button.
            blockBack = true
            var sdk  = SyteVo.getInstance()
            var title = sdk.getValue("mosdk_tip_logic_title")
            var content = sdk.getValue("mosdk_tip_logic_content")
            var oktxt = sdk.getValue("mosdk_tip_logic_ok_btn_title")
            var alink = sdk.getValue("mosdk_tip_logic_link")
            MessageDialog(this, title, content, oktxt ,alink).show()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (blockBack && keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
