/*
 * Builds a request to the common activity path for a user, game role and server, posts it, and
 * shows a loading indicator on the activity while it runs. The host and port are read from SyteVo
 * when the object is built and handed to HttpTask's init. The reply comes back through
 * dispatchCallback. Code 500200 shows the server's error code on the activity and returns without
 * calling back. Any other code reaches the callback with null data.
 */
package com.sytevo.lantian.sdk.facebook

import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.HttpTask
import com.sytevo.lantian.sdk.YQConstants
import com.sytevo.lantian.vhaiw.ui.QWActivity
import org.json.JSONObject

class ActivityRequest(private val activity: QWActivity) : HttpTask(), YQConstants {

    init {
        val s = SyteVo.getInstance().getmRequestHost()
        val port = SyteVo.getInstance().getmRequestPort()
        super.init(activity, s, port, "/platform/activity/commonacitvity")
    }

    fun requestActivity(
        moAppID: String,
        productID: String?,
        packageName: String?,
        userId: String,
        roleID: String?,
        serverID: String?
    ) {
        val params = HashMap<String, String>()

        params["app"] = moAppID
        // Null optional ids are left out of the map rather than sent empty, because params holds
        // only non-null Strings.
        if (null != productID) {
            params["activityId"] = productID
        }
        if (null != packageName) {
            params["package"] = packageName
        }
        params["userId"] = userId
        if (null != roleID) {
            params["gameUserId"] = roleID
        }
        if (null != serverID) {
            params["serverId"] = serverID
        }
        // When the suffix value is missing, an empty string is sent, so the key is always present.
        params["gameSuffix"] =
            SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: ""

        // The loading indicator is shown with an empty message before the post starts.
        activity.showLoading("")

        super.post(params)
    }

    override fun dispatchCallback(code: Int, data: Any?) {
        var resultCode = code
        val resultData: Any?

        if (500200 == code) {
            val errorMap: Map<String, Any> = data as Map<String, Any>
            resultCode = errorMap["code"] as Int
            val errorMessage = errorMap["message"] as String?
            DeviceInfoHelper.showErrorCode(activity, resultCode)
            return
        } else {
            // The success data is unused (HttpTask passes none), and onResult gets null data.
            val _data = data as JSONObject?
            resultData = null
        }

        // With no callback set, the result is dropped.
        val result = this.callback
        result?.onResult(resultCode, resultData)
    }
}
