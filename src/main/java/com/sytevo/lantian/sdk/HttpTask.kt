/*
 * Sends a form-style POST to a configured host off the calling thread and turns the JSON reply
 * into a result code handled on the thread that called init. init must run first, because it
 * stores the target and builds the Handler. post shows a loading indicator and runs request on a
 * new thread, which fills a map. The code and map then travel by Message to onResult, which hides
 * the indicator and either calls dispatchCallback or shows an error string key.
 */
package com.sytevo.lantian.sdk

import android.os.Handler
import android.os.Message
import com.sytevo.lantian.vhaiw.ui.QWActivity
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

open class HttpTask {
    private var baseUrl: String? = null
    var callback: ResultCallback? = null

    fun setListener(listener: ResultCallback?) {
        callback = listener
    }
    private var port = 0
    private var path: String? = null
    private var activity: QWActivity? = null
    private var self: HttpTask? = null
    private var handler: ResultHandler? = null

    /**
     * Open so a subclass can reshape the data; onResult calls it only after checking that callback
     * is non-null.
     */
    protected open fun dispatchCallback(code: Int, data: Any?) {
        callback!!.onResult(code, data)
    }

    fun post(map: Map<String, String>?) {
        activity!!.showLoading("")
        object : Thread() {
            override fun run() {
                val retVal = HashMap<String, Any>()
                val errorCode = self!!.request(retVal, map)
                val message = Message.obtain(handler)
                message.what = errorCode
                message.obj = retVal
                message.sendToTarget()
            }
        }.start()
    }

    /**
     * Code 0 passes the map's "data" entry, or null when there is none, to dispatchCallback. Code
     * 500200 shows the server state stored under "code". Codes 100100, 100101 and 100103 show
     * fixed error keys, and any other code shows the unknown-error key.
     */
    fun onResult(aCode: Int, aObj: Any) {
        QWActivity.hideLoading()
        when (aCode) {
            0 ->
                if (callback != null) {
                    val retVal = aObj as HashMap<*, *>
                    try {
                        if (retVal.containsKey("data")) {
                            val data = retVal["data"]
                            dispatchCallback(aCode, data)
                        } else {
                            dispatchCallback(aCode, null)
                        }
                    } catch (e: JSONException) {
                        DeviceInfoHelper.showErrorKey(activity, "mosdk_str_i_data_error")
                    }
                }
            100100 -> DeviceInfoHelper.showErrorKey(activity, "mosdk_str_i_network_error")
            100101 -> DeviceInfoHelper.showErrorKey(activity, "mosdk_str_i_data_error")
            100103 -> DeviceInfoHelper.showErrorKey(activity, "mosdk_str_i_args_error")
            500200 -> {
                val retMap = aObj as HashMap<*, *>
                val code = retMap["code"] as Int?
                DeviceInfoHelper.showErrorCode(activity, code!!)
            }
            else -> DeviceInfoHelper.showErrorKey(activity, "mosdk_str_i_unknown_error")
        }
    }

    /**
     * Builds the body as "&key=value" pairs with values not encoded, so {a=1, b=2} gives
     * "&a=1&b=2". Returns 100100 for a null or empty reply, 100101 when the reply is not JSON or
     * lacks an integer state, 0 when state is 0, and 500200 otherwise, with the state and message
     * stored in map.
     */
    private fun request(map: MutableMap<String, Any>, paramsMap: Map<String, String>?): Int {
        SyteVo.getInstance()
        val host = baseUrl
        val port = port
        val path = path
        val method = "POST"
        val header = ""
        val aSb = StringBuilder()
        if (paramsMap != null) {
            for ((key, value) in paramsMap) {
                aSb.append("&$key=")
                aSb.append(value)
            }
        }
        val bodyStr = aSb.toString()
        val response =
                DeviceInfoHelper.sendHttpRequest(method, true, host, port, path, header, bodyStr)
        if (response == null || response.isEmpty()) {
            return 100100
        }
        return try {
            val json = JSONObject(response)
            val errorState = json.getInt("state")
            map["code"] = errorState
            if (errorState == 0) {
                0
            } else {
                val message = json.getString("message")
                map["code"] = errorState
                map["message"] = message
                500200
            }
        } catch (e: JSONException) {
            100101
        }
    }

    fun init(
        activity: QWActivity?,
        baseUrl: String?,
        port: Int,
        path: String?
    ) {
        this.activity = activity
        this.baseUrl = baseUrl
        this.port = port
        this.path = path
        self = this
        // Handler() binds to the Looper of the calling thread, so init must run on a thread that
        // has a Looper, normally the main one, and onResult then runs there.
        handler = ResultHandler(self!!)
    }

    internal class ResultHandler
    (private val mHttp: HttpTask) : Handler() {
        override fun handleMessage(aMsg: Message) {
            mHttp.onResult(aMsg.what, aMsg.obj)
        }

    }
}
