/*
 * Shows a web page full screen. It reads the URL from the "urlforload" extra set by
 * DLActivityDialog.open, falls back to a fixed default address when the URL is missing or empty,
 * and loads it in a WebView with JavaScript enabled.
 */
package com.sytevo.lantian.sdk

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

class HNWLoaderActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mosdk_wl_layout)
        //获取目标链接
        val intent = getIntent()
        val bundle = intent.getExtras()
        // Throws NullPointerException if the intent carries no extras at all.
        var getUrlForLoad = bundle!!.getString("urlforload")
        if (getUrlForLoad == null || getUrlForLoad.length == 0)
            getUrlForLoad = "https://www.baidu.com"
        //显示
        val wv = findViewById(R.id.mosdk_id_wl_activity) as WebView
        val settings = wv.getSettings()
        settings.setJavaScriptEnabled(true)
        val webViewClient = WebViewClient()
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        wv.setWebViewClient(webViewClient)
        wv.loadUrl(getUrlForLoad)
    }


}
