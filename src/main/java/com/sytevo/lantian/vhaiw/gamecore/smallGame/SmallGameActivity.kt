/*
 * Shows a full-screen, untitled WebView with JavaScript enabled, loading the page from the config
 * key mosdk_game_control_small_game_url, and swallows the back key.
 */
package com.sytevo.lantian.vhaiw.gamecore.smallGame

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.sdk.YQConstants

class SmallGameActivity : Activity(), YQConstants {
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because Android requires window features to be
        // requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        var manager: SyteVo = SyteVo.getInstance()
        // Falls back to -1, Android's unspecified orientation, when the config gives no value.
        setRequestedOrientation(manager.getInt("mosdk_app_screen_modifiers", -1))

        setContentView(R.layout.mosdk_game_controll_small_game_activity)

        var mWebView: WebView? = null

        mWebView = findViewById<View>(R.id.mosdk_g_csg_lview) as WebView
        val webSettings: WebSettings? = mWebView!!.getSettings()
        webSettings!!.setJavaScriptEnabled(true)
        //设置支持JS
        mWebView!!.setWebViewClient(WebViewClient())
        var smURL: String? = manager.getValue("mosdk_game_control_small_game_url")
        //加载网页
        if (smURL != null) {
            mWebView!!.loadUrl(smURL)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Consumes back, so that key cannot close the activity; other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
