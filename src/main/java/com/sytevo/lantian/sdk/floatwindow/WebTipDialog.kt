/*
 * Shows a dialog that holds a close button and a JavaScript-enabled WebView, which loads a URL
 * read from the SyteVo instance. The WebView's margins depend on the screen orientation and are
 * converted from dp to pixels with the display density. The close button re-enables the float
 * window through SyteVo before it dismisses the dialog, so the float window can come back once the
 * dialog is gone.
 */
package com.sytevo.lantian.sdk.floatwindow

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.RelativeLayout
import android.webkit.WebView
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.vhaiw.resourceloader.ResourceLoader

class WebTipDialog (private val activity: Activity) : Dialog(activity, R.style.mosdk_style_update_tipDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mosdk_sv_activity_layout)
        val buttonClose = findViewById<View>(R.id.id_mosdk_fw_sv_close_button) as Button
        buttonClose.background = ResourceLoader.getDrawable(activity, "mosdk_fw_close_sv_bg")
        buttonClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // This runs only from the close button, so dismissing the dialog any other way,
                // such as with the back key, does not re-enable the float window.
                SyteVo.getInstance().enableFloatWondowToShow(activity)
                this@WebTipDialog.dismiss()
            }
        })
        // Density turns dp into pixels. At density 2.0, 25 dp gives ceil(50.0) = 50 px and 150 dp
        // gives 300 px. Ceiling rounds fractional results up, so at 1.5, 25 dp is 37.5, which
        // becomes 38.
        val scale = activity.resources.displayMetrics.density
        var marginLeft = 0
        var marginRight = 0
        var marginBottom = 0
        var marginTop = 0
        // Any orientation other than landscape or portrait, such as undefined, leaves all four
        // margins at zero.
        if (activity.resources.configuration.orientation ==
            Configuration.ORIENTATION_LANDSCAPE
        ) { //横屏
            marginTop = 0
            marginLeft = 0
            marginRight = 0
            marginBottom = Math.ceil(25 * scale.toDouble()).toInt()
        } else if (activity.resources.configuration.orientation ==
            Configuration.ORIENTATION_PORTRAIT
        ) { //竖屏
            marginLeft = Math.ceil(25 * scale.toDouble()).toInt()
            marginRight = Math.ceil(25 * scale.toDouble()).toInt()
            marginBottom = Math.ceil(150 * scale.toDouble()).toInt()
            marginTop = Math.ceil(150 * scale.toDouble()).toInt()
        }
        val webView = findViewById<View>(R.id.id_mosdk_fw_sv_lview) as WebView
        val webSettings  = webView.settings
        webSettings.javaScriptEnabled = true
        // The params are built from the plain ViewGroup params, so only width and height are
        // copied; the margins set below replace any from the layout.
        val layoutParams = RelativeLayout.LayoutParams(
            webView.getLayoutParams()
        )
        layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom)
        webView.setLayoutParams(layoutParams)
        // With a plain WebViewClient, links open inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(WebViewClient())
        // If no value is stored under this key, a fixed fallback address is loaded instead.
        val loadUrl = SyteVo.getInstance().getValue("mosdk_fw_sv_wv_url")
        webView.loadUrl(loadUrl ?: "https://www.baidu.com")
    }
}
