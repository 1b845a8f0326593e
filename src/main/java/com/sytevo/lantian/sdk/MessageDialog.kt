/*
 * Modal tip dialog showing a title, content text and one button whose label comes from okText. The
 * button passes actionData to DeviceInfoHelper.openUrl and does not dismiss the dialog. Touches
 * outside the dialog and the back key are both ignored, so the dialog stays open.
 */
package com.sytevo.lantian.sdk

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

class MessageDialog(
    private val activity: Activity,
    private val title: String?,
    private val content: String?,
    private val okText: String?,
    private val actionData: String?
) : Dialog(activity, R.style.mosdk_style_update_tipDialog)
{
    override fun show() {
        super.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mosdk_u_tip_form_layout)
        // Touches outside the dialog do not cancel it.
        setCanceledOnTouchOutside(false)

        val textView: TextView = findViewById(R.id.id_mosdk_u_tip_title_textView)
        textView.text = this.title

        val textView2: TextView = findViewById(R.id.id_mosdk_u_tip_content_textView)
        textView2.text = this.content

        val button: Button = findViewById(R.id.id_mosdk_u_tip_ok_button)
        button.text = this.okText
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                DeviceInfoHelper.openUrl(this@MessageDialog.activity, this@MessageDialog.actionData)
            }
        })
    }

    /**
     * The empty override swallows back presses, so the back key does not close the dialog.
     */
    override fun onBackPressed() {}
}
