/*
 * Sends a password-reset request for an account and passes the server's reply to the inherited
 * callback. The constructor points the requester at the reset path on the SDK's configured host
 * and port. resetPassword fills in the form and starts the async call, and notifyCallback receives
 * the result.
 */
package com.sytevo.lantian.vhaiw.account.verification

import android.app.Activity
import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.HttpRequester
import com.sytevo.lantian.sdk.YQConstants
import com.sytevo.lantian.sdk.ZRError
import com.sytevo.lantian.vhaiw.ui.QWActivity

class ResetPasswordRequest(aActivity: QWActivity) : HttpRequester(), YQConstants {

    /**
     * Kept so that notifyCallback can turn a server error code into a localized message.
     */
    private val activity: Activity

    init {
        activity = aActivity

        val host = SyteVo.getInstance().getmRequestHost()
        val port = SyteVo.getInstance().getmRequestPort()
        val urlPath = "/platform/phone/new/resetPassword"
        init(aActivity, host, port, urlPath)
    }

    fun resetPassword(account: String?, newPassword: String?) {
        val map = HashMap<String, String>()
        if (account != null) {
            map["account"] = account
        }
        if (newPassword != null) {
            map["newpassword"] = newPassword
        }
        // A null account or password is left out of the form, but gameSuffix is always sent, as an
        // empty string when the config value is missing.
        var gameSuffix = SyteVo.getInstance().getValue("mosdk_morlia_app_suffix")
        if (gameSuffix == null) {
            gameSuffix = ""
        }
        map["gameSuffix"] = gameSuffix
        requestAsyncWith(map, false)
    }

    override fun notifyCallback(resultCode: Int, data: Any?) {
        if (resultCode == 0) {
            callback?.onResult(resultCode, data)
        } else if (500200 == resultCode) {
            // 有code的情况， 读取错误信息
            val result = data as HashMap<String, Any>
            // For result 500200, data must be a map with an Int "code" entry; that code, not
            // resultCode, picks the localized message.
            val code = result["code"] as Int
            val message = DeviceInfoHelper.getErrorMessage(activity, code)
            callback?.onError(ZRError(resultCode, message))
        } else {
            // 出错只给提示
            callback?.onError(ZRError(resultCode, ""))
        }
    }
}
