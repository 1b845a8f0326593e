/*
 * Sends form-encoded POST requests on a background thread and delivers the outcome on the thread
 * that called init. init must run first, because it stores the endpoint settings, the activity and
 * the ResponseHandler. Each request shows loading and calls sendRequest on a new Thread, which
 * fills a map and returns a status code; both are posted as a Message. ResponseHandler passes the
 * Message to dispatchResult. dispatchResult hides loading and then either hands the data to the
 * callback through notifyCallback or passes an error key to DeviceInfoHelper.showErrorKey.
 */
package com.sytevo.lantian.sdk

import android.os.Handler
import android.os.Message
import com.sytevo.lantian.vhaiw.ui.QWActivity
import org.json.JSONException
import org.json.JSONObject

open class HttpRequester {
    /**
     * Set to this by init; the request threads call sendRequest through it.
     */
    private var parent: HttpRequester? = null
    private var activity: QWActivity? = null
    private var baseUrl: String? = null
    private var appType = 0
    private var token: String? = null
    private var handler:ResponseHandler? = null

    var callback: ResultCallback? = null
        private set

    fun setCallback(callback: ResultCallback?) {
        this.callback = callback
    }

    /**
     * Routes by the status code from sendRequest. Only 0 and 500200 reach notifyCallback; 100101,
     * 100100, 100103 and any other code go to showErrorKey with a matching key.
     */
    private fun dispatchResult(what: Int, obj: Any?) {
        QWActivity.hideLoading()

        when (what) {
            0 -> {
                if (callback != null) {
                    // The map comes from sendRequest; for status 0 its "data" entry is a
                    // JSONObject, or null when the response had none.
                    val map = obj as HashMap<String, Any?>
                    try {
                        if (map.containsKey("data")) {
                            if (map["data"] == null) {
                                notifyCallback(what, null)
                            } else {
                                notifyCallback(what, map["data"])
                            }
                        } else {
                            notifyCallback(what, null)
                        }
                    } catch (e: JSONException) {
                        DeviceInfoHelper.showErrorKey(activity, "mosdk_str_i_data_error")
                    }
                }
                return
            }
            100101 -> {
                DeviceInfoHelper.showErrorKey(activity, "mosdk_str_i_data_error")
                return
            }
            100100 -> {
                DeviceInfoHelper.showErrorKey(activity, "mosdk_str_i_network_error")
                return
            }
            500200 -> {
                try {
                    // Forwards the whole map, which holds "code" (the server's ret value) and
                    // "message".
                    notifyCallback(500200, obj)
                    return
                } catch (e: JSONException) {
                    return
                }
            }
            100103 -> {
                DeviceInfoHelper.showErrorKey(activity, "mosdk_str_i_args_error")
                return
            }
            else -> {
                DeviceInfoHelper.showErrorKey(activity, "mosdk_str_i_unknown_error")
                return
            }
        }
    }

    fun init(
        activity: QWActivity?,
        baseUrl: String?,
        appType: Int,
        token: String?
    ) {
        parent = this
        this.activity = activity
        this.baseUrl = baseUrl
        this.appType = appType
        this.token = token
        // Handler() binds to the Looper of the calling thread, so init must run on a thread that
        // has one, normally the main thread. Results are delivered there.
        handler = ResponseHandler(parent!!)
    }

    /**
     * Requires init first: activity is dereferenced with !!. The appId parameter is included by
     * default.
     */
    fun requestAsync(paramsMap: Map<String, String>?) {
        activity!!.showLoading("")

        object : Thread() {
            override fun run() {
                var result: Int
                val targetMap:MutableMap<String, Any?> = HashMap()
                result = parent!!.sendRequest(targetMap, paramsMap)
                // Message.obtain(handler) sets the handler as target, so sendToTarget queues the
                // result on the handler's thread.
                val message: Message = Message.obtain(handler)
                message.what = result
                message.obj = targetMap
                message.sendToTarget()
            }
        }.start()
    }

    /**
     * Same as requestAsync, but passing false leaves out the appId parameter.
     */
    fun requestAsyncWith(paramsMap: Map<String, String>?, appIdIncluded: Boolean) {
        activity!!.showLoading("")

        object : Thread() {
            override fun run() {
                var result: Int
                val targetMap:MutableMap<String, Any?> = HashMap()
                result =
                    parent!!.sendRequest(targetMap, paramsMap, appIdIncluded)
                val message: Message = Message.obtain(handler)
                message.what = result
                message.obj = targetMap
                message.sendToTarget()
            }
        }.start()
    }

    /**
     * Open so subclasses can change how results are delivered; by default it calls
     * callback.onResult with the code and data.
     */
    @Throws(JSONException::class)
    protected open fun notifyCallback(code: Int, data: Any?) {
        callback!!.onResult(code, data)
    }

    constructor()

    // Returns 0 on success, 500200 when the server reports an error, 100101 for an unreadable response and 100100 for no response
    private fun sendRequest(
        targetMap: MutableMap<String, Any?>,
        paramsMap: Map<String, String>?,
        appIdIncluded: Boolean = true
    ):Int {
        var result: Int
        val paramStr: String
        val sb: StringBuilder

        val defaultSytevo: SyteVo = SyteVo.getInstance()
        val appId = defaultSytevo.getValue("mosdk_morlia_app_id")
        sb = StringBuilder()

        if (appIdIncluded) {
            // The body always starts with "&". Example: appId "7", params {a: "b c"} gives
            // "&appId=7&a=b+c": values are URL-encoded.
            sb.append("&appId=").append(appId)
        }

        if (paramsMap != null) {
            for (entry in paramsMap.entries) {
                val key = entry.key!!
                val value = entry.value!!
                val keyValuePairStr = "&$key="
                sb.append(keyValuePairStr)
                sb.append(DeviceInfoHelper.urlEncode(value))
            }
        }

        paramStr = sb.toString()

        // Sends the body as POST to the baseUrl, appType and token given to init.
        val responseStr: String? =
            DeviceInfoHelper.sendHttpRequest("POST", true, baseUrl, appType, token, "", paramStr)
        if (responseStr == null || responseStr.isEmpty()) {
            result = 100100
        } else {
            try {
                // The response must be JSON with an int "ret" and a string "error"; if either is
                // missing, JSONException gives 100101. For example, {"ret":5,"error":"x"} stores
                // code 5 and message "x" and returns 500200.
                val obj: JSONObject = JSONObject(responseStr)
                val errcode: Int = obj.getInt("ret")
                val error: String = obj.getString("error")

                if (errcode != 0) {
                    targetMap["code"] = errcode
                    targetMap["message"] = error
                    result = 500200
                } else {
                    // A "data" value that is not a JSON object also throws, which turns a success
                    // into 100101.
                    targetMap["data"] = if (obj.has("data")) obj.getJSONObject("data") else null
                    result = 0
                }
            } catch (e: JSONException) {
                result = 100101
            }
        }

        return result
    }

    private class ResponseHandler(aParent: HttpRequester) : Handler() {
        private var owner: HttpRequester = aParent

        override fun handleMessage(aMsg: Message) {
            val what = aMsg.what
            val obj: Any = aMsg.obj
            owner.dispatchResult(what, obj)
        }
    }
}
