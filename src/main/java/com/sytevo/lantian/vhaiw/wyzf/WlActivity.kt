/*
 * A full-screen page that builds an HTTPS query URL from the intent extras and SDK configuration,
 * then loads it in a WebView with JavaScript enabled. The host comes from the
 * "mosdk_activity_call_back_host" setting, with a built-in fallback. The close button only
 * finishes the activity; the page itself does everything else.
 */
package com.sytevo.lantian.vhaiw.wyzf

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.sdk.YQConstants
import com.sytevo.lantian.vhaiw.resourceloader.ResourceLoader

class WlActivity : Activity(), YQConstants {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView; requesting them afterward
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.mosdk_wyzf_activity_web_view)

        val intent = intent
        // The intent must carry extras; the !! throws and the activity fails to start otherwise.
        val bundle = intent.extras!!
        val moappid = bundle.getString("moappid")
        val language = bundle.getString("language")
        val gameRole = bundle.getString("gameRole")
        val gameServer = bundle.getString("gameServer")
        val channel = bundle.getString("channel")
        val productid = bundle.getString("productid")
        var productnumber = bundle.getString("number")
        val userId = bundle.getString("userId")
        // A missing or empty number becomes "", so the query carries "productnumber=" with no
        // value.
        if (productnumber == null || productnumber.isEmpty()) {
            productnumber = ""
        }
        val extra1 = bundle.getString("arg.extra.1")
        if (extra1 == null || extra1?.isEmpty() == true) {
        }
        val extra2 = bundle.getString("arg.extra.2")
        if (extra2 == null || extra2?.isEmpty() == true) {
        }

        // Missing or empty extra values become "" before encoding, giving "extra1=" and "extra2="
        // with empty values.
        val extra1Encode = bundle.getString("arg.extra.1")
        val extra1Encode2 =
            if (extra1Encode == null || extra1Encode.isEmpty()) "" else extra1Encode
        val extra2Encode = bundle.getString("arg.extra.2")
        val extra2Encode2 =
            if (extra2Encode == null || extra2Encode.isEmpty()) "" else extra2Encode


        val host = SyteVo.getInstance().getValue("mosdk_activity_call_back_host")
        var cbhost = "callback.host.example"
        // Only a non-empty configured host replaces the fallback.
        if (host != null && !host.isEmpty()) {
            cbhost = host
        }
        val sb = StringBuffer("https://")
        sb.append(cbhost).append("/platform/a/c").append("?appId=")
            .append(moappid).append("&locale=").append(language).append("&roleName=")
            .append(DeviceInfoHelper.urlEncode(gameRole)).append("&serverId=")
            .append(DeviceInfoHelper.urlEncode(gameServer)).append("&channel=")
            .append(channel).append("&productId=").append(productid).append("&productnumber=")
            .append(productnumber).append("&platform=android").append("&extra1=")
            .append(DeviceInfoHelper.urlEncode(extra1Encode2)).append("&extra2=")
            .append(DeviceInfoHelper.urlEncode(extra2Encode2)).append("&userId=")
            .append(userId ?: "")
        val radiaGameSuffix =
            SyteVo.getInstance().getValue("mosdk_morlia_app_suffix")
        // A missing suffix setting adds "gameSuffix=" with an empty value.
        sb.append("&gameSuffix=").append(radiaGameSuffix ?: "")
        val mUrl = sb.toString()


        (findViewById<View>(R.id.mosdk_pt_id_btn_close) as Button).background =
            ResourceLoader.loadDrawable(applicationContext, "mosdk_wyzf_colse_activity_btn_image")
        val closeButton = findViewById<Button>(R.id.mosdk_pt_id_btn_close)
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        val activity = this
        val webview = activity.findViewById<WebView>(R.id.mosdk_pt_id_wlview)
        val wlsettings = webview.settings
        wlsettings.javaScriptEnabled = true
        // A plain WebViewClient makes links and redirects load inside this WebView rather than
        // opening another app.
        webview.webViewClient = WebViewClient()
        webview.loadUrl(mUrl)
    }
}
