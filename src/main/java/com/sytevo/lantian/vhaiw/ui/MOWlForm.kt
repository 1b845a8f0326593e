/*
 * Hosts a WebView dialog with back and close buttons and a title bar. It is built only when the
 * args hold a WlListener under "arg.listener" and a String under "arg.url". Otherwise only the
 * layout is set and the view fields stay null. Back button, back key and back press all end in the
 * listener's onBackRequested, and close ends in onCloseRequested. The form neither navigates nor
 * dismisses itself, so those decisions belong to the listener, which can call goBack. The
 * @JavascriptInterface methods are the ones a WebView can expose to page scripts; they load URLs,
 * run script, toggle buttons, set the title and forward messages to the listener.
 */
package com.sytevo.lantian.vhaiw.ui

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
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

/**
 * 应用内WebView
 */

class MOWlForm(activity: QWActivity?,
               aArgs: HashMap<String, Any>) : ActivityDialog(activity!!), YQConstants {

    private var mWlView: WebView? = null

    private var mBack: ImageButton?=null

    private var mClose: ImageButton?=null

    private var mTitleView: TextView ?=null

    private var mListener: WlListener? = null

    init {
        setContentView(R.layout.mosdk_platform_wl)
        var o = aArgs["arg.listener"]
        if (null != o)
            if (o is WlListener) {
                mListener = o
                o = aArgs["arg.url"]
                if(null != o) if (o is String) {
                    val url:String = o
                    // back--------------------------------------
                    var btn: ImageButton = findViewById(R.id.mosdk_id_back)
                    var img: Drawable? = ResourceLoader.getDrawable(context, "mosdk_platform_back")
                    btn.setImageDrawable(img)
                    mBack = btn
                    mBack?.setOnClickListener(object:View.OnClickListener{
                        override fun onClick(view: View?) {
                            onBack()
                        }
                    })
                    // close-----------------------------------------
                    btn = findViewById(R.id.mosdk_id_close)
                    img = ResourceLoader.getDrawable(context, "mosdk_platform_close")
                    btn.setImageDrawable(img)
                    mClose = btn
                    mClose?.setOnClickListener(object:View.OnClickListener{
                        override fun onClick(view: View?) {
                            onClose()
                        }
                    })
                    // title-----------------------------------------
                    mTitleView = findViewById(R.id.mosdk_tb_title)
                    //web-------------------------------------------
                    mWlView = findViewById(R.id.mosdk_wv_wl)
                    // Each title the page reports is copied into the title bar. This overwrites
                    // any text set earlier through setTitle.
                    mWlView!!.webChromeClient = TitleChromeClient(mTitleView!!)
                    mWlView!!.webViewClient = UrlLoadingClient()
                    var settings = mWlView!!.settings
                    settings.javaScriptEnabled = true
                    // onCreated runs before the first load, so the listener can set up the form
                    // first.
                    mListener?.onCreated(this)
                    // An empty URL leaves the view blank.
                    if(url.isNotEmpty()) load(url)
                }
            }
    }

    @JavascriptInterface
    fun onBack() {
        mListener?.onBackRequested(this)
    }

    @JavascriptInterface
    fun onClose() {
        mListener?.onCloseRequested(this)
    }
    @JavascriptInterface
    fun goBack():Boolean=mWlView?.let {
        if(it.canGoBack()){
            it.goBack()
            true
        }else
            false
    } ?: false

    @JavascriptInterface
    fun canGoBack():Boolean?=mWlView?.canGoBack()
    @JavascriptInterface
    fun load(url:String?){
        // A null or empty URL is ignored.
        if (null == url || url.isEmpty()) return
        mWlView?.let {
            it.loadUrl(url)
        }
    }

    @JavascriptInterface
    fun javascript(s: String?){
        mWlView?.let {
            // The "javascript:" prefix makes loadUrl run the text as script in the current page. A
            // null s becomes the text "javascript:null" by string concatenation.
            it.loadUrl("javascript:" + s)
        }
    }
    @JavascriptInterface
    fun showBackButton(show:Boolean){
        var code: Int = if (show) View.VISIBLE else View.INVISIBLE
        // This throws if the form was built without a listener and URL. INVISIBLE keeps the
        // button's space in the layout.
        mBack!!.visibility = code
    }
    @JavascriptInterface
    fun showCloseButton(show:Boolean){
        var code: Int = if (show) View.VISIBLE else View.INVISIBLE
        mClose!!.visibility = code
    }
    @JavascriptInterface
    fun showToast(msg:String?){
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
    }
    @JavascriptInterface
    fun setTitle(title: String?){
        // A null title is shown as an empty string.
        mTitleView!!.text = if (null == title) "" else title
    }
    @JavascriptInterface
    fun onMessage(message:String?){
        mListener?.onMessageReceived(this, message)
    }

    /**
     * The back key is consumed and returns true, so super never sees it. Other keys follow the
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                onBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onBackPressed() {
        // super is not called, so a back press only notifies the listener.
        onBack()
    }

    interface WlListener {
        fun onCreated(form: MOWlForm)

        fun onMessageReceived(form: MOWlForm, mes: String?)

        fun onBackRequested(form: MOWlForm)

        fun onCloseRequested(form: MOWlForm)
    }


    class TitleChromeClient(private val titleView: TextView) : WebChromeClient() {

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            titleView.text = title
        }
    }

    class UrlLoadingClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Loading the URL in the same view and returning true keeps link navigation inside
            // this WebView.
            view.loadUrl(url)
            return true
        }
    }

}
