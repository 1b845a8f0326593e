/*
 * Hosts a WebView in a dialog with a title, a back button and a close button, set up from the
 * "arg.url" and "arg.closable" arguments. The @JavascriptInterface methods let page script load
 * pages, step through history, change the title, show toasts and buttons, and ask to close or go
 * back. The back key first walks the WebView history, then falls back to default handling. Every
 * view field is assigned only when both arguments are present and of the right type, and the other
 * methods depend on them.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.annotation.SuppressLint
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.sdk.YQConstants
import com.sytevo.lantian.vhaiw.resourceloader.ResourceLoader
import com.sytevo.lantian.vhaiw.ui.ActivityDialog
import com.sytevo.lantian.vhaiw.ui.QWActivity

/**
 * Webview definition inside a dialog.
 */
internal class WlForm @SuppressLint("SetJavaScriptEnabled") constructor(aActivity: QWActivity, aArgs: HashMap<String, Any>) : ActivityDialog(aActivity), YQConstants {
    /**
     * These are assigned only in init. Using them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mWlView: WebView
    private lateinit var mClose: ImageButton
    private lateinit var mBack: ImageButton
    private lateinit var mTV: TextView
    /**
     * Set from "arg.closable", and checked by onClose.
     */
    private var mCanClose: Boolean = false

    @JavascriptInterface
    fun load(aURL: String?) {
        // Null or empty URLs are ignored.
        if (aURL == null || aURL.length == 0)
            return
        mWlView.loadUrl(aURL)
    }

    @JavascriptInterface
    fun canGoBack(): Boolean {
        return mWlView.canGoBack()
    }

    @JavascriptInterface
    fun goBack(): Boolean {
        // Returns whether a history step was taken, and onKeyDown uses this to decide whether it
        // handled the key.
        if (mWlView.canGoBack()) {
            mWlView.goBack()
            return true
        }
        return false
    }

    @JavascriptInterface
    fun setTitle(aStr: String?) {
        // A null title shows as blank text.
        val str = aStr ?: ""
        mTV.text = str
    }

    @JavascriptInterface
    fun onClose() {
        // When the form is not closable, close requests are ignored, even if showCloseButton made
        // the button visible.
        if (!mCanClose)
            return
        activity.dismiss()
    }

    @JavascriptInterface
    fun showToast(aMessage: String?) {
        Toast.makeText(activity, aMessage, Toast.LENGTH_LONG).show()
    }

    @JavascriptInterface
    fun javascript(aCode: String?) {
        // Runs the given code in the current page through a javascript: URL.
        mWlView.loadUrl("javascript:$aCode")
    }

    @JavascriptInterface
    fun showBackButton(aShow: Boolean) {
        // INVISIBLE keeps the button's layout space, so the title does not shift.
        mBack.visibility = if (aShow) View.VISIBLE else View.INVISIBLE
    }

    @JavascriptInterface
    fun showCloseButton(aShow: Boolean) {
        mClose.visibility = if (aShow) View.VISIBLE else View.INVISIBLE
    }

    @JavascriptInterface
    fun onBack() {
        // Back is passed to the host activity only when it reports that it can go back.
        if (!activity.canBack())
            return
        activity.back()
    }

    override fun onBackPressed() {
        if (goBack())
            return
    }

    override fun onKeyDown(aKeyCode: Int, aEvent: KeyEvent): Boolean {
        // The key is consumed only when the WebView stepped back. Otherwise super handles it.
        if (KeyEvent.KEYCODE_BACK == aKeyCode) {
            if (goBack()) {
                return true
            }
        }
        return super.onKeyDown(aKeyCode, aEvent)
    }

    /**
     * Copies each page title into the header, and a later setTitle call can overwrite it.
     */
    class TitleChromeClient(private val titleView: TextView) : WebChromeClient() {
        override fun onReceivedTitle(aView: WebView, aTitle: String) {
            super.onReceivedTitle(aView, aTitle)
            titleView.text = aTitle
        }
    }

    class UrlWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(aView: WebView, aURL: String): Boolean {
            // Returning true after loading here keeps every link inside this WebView.
            aView.loadUrl(aURL)
            return true
        }
    }

    init {
        setContentView(R.layout.mosdk_form_wl)
        // Both arguments must be present and of the checked types, a String URL and a Boolean
        // flag.
        val urlArg = aArgs["arg.url"]
        // Without a URL and a closable flag the form is left unset up.
        if (urlArg != null && urlArg is String) {
            val url = urlArg
            val closableArg = aArgs["arg.closable"]
            if (closableArg != null && closableArg is Boolean) {
                val closable = closableArg
                mCanClose = closable
                val canBack = aActivity.canBack()
                mBack = findViewById<ImageButton>(R.id.mosdk_id_back)
                mBack.setImageDrawable(ResourceLoader.getDrawable(context, "mosdk_platform_back"))
                // Back button visibility is fixed from the activity's state at creation, until
                // showBackButton changes it.
                mBack.visibility = if (canBack) View.VISIBLE else View.INVISIBLE
                mBack.setOnClickListener { _ -> onBack() }
                mClose = findViewById<ImageButton>(R.id.mosdk_id_close)
                mClose.setImageDrawable(ResourceLoader.getDrawable(context, "mosdk_platform_close"))
                mClose.visibility = if (mCanClose) View.VISIBLE else View.INVISIBLE
                mClose.setOnClickListener { _ -> onClose() }
                mTV = findViewById<TextView>(R.id.mosdk_tv_title)
                mWlView = findViewById<WebView>(R.id.wvWeb)
                // Both clients are attached before the first load, so the first page's title and
                // links are handled.
                mWlView.webChromeClient = TitleChromeClient(mTV)
                mWlView.webViewClient = UrlWebViewClient()
                val webSettings = mWlView.settings
                webSettings.javaScriptEnabled = true
                if (url.length != 0)
                    load(url)
            }
        }
    }
}
