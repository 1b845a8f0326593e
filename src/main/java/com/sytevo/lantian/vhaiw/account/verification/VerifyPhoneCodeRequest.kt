/*
 * Checks a verification code tied to a phone number and area code at the checkverificationcode
 * endpoint. Host and port are taken from SyteVo once, when the object is built. submit fills the
 * parameter map and starts the asynchronous request. notifyCallback forwards success data
 * unchanged and wraps failures in ZRError, with a localized message only for 500200.
 */
package com.sytevo.lantian.vhaiw.account.verification

import android.app.Activity
import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.HttpRequester
import com.sytevo.lantian.sdk.ZRError
import com.sytevo.lantian.vhaiw.ui.QWActivity

internal class VerifyPhoneCodeRequest(aActivity: QWActivity) : HttpRequester() {
    private val activity: Activity = aActivity

    init {
        val host = SyteVo.getInstance().getmRequestHost()
        val port = SyteVo.getInstance().getmRequestPort()
        // This path is all lower case, unlike the mixed-case path used by VerifyCodeRequest, and
        // it is sent exactly as written.
        init(aActivity,
            host,
            port,
            "/platform/phone/new/checkverificationcode")
    }

    // phoneCode: The country code of Phone Number
    fun submit(account: String?, aPhoneNumber: String?, phoneCode: String, verificationCode: String?) {
        val params = HashMap<String, String>()
        if (account != null) {
            params["account"] = account
        }

        // The area code is always sent, even when the phone number is null and left out. "+44"
        // becomes "44".
        params["areaCode"] = phoneCode.substring(if (phoneCode.startsWith("+")) 1 else 0)
        if (aPhoneNumber != null) {
            params["phoneNumber"] = aPhoneNumber
        }

        if (verificationCode != null) {
            params["verificationcode"] = verificationCode
        }
        // The game suffix falls back to "" when it is not configured.
        params["gameSuffix"] = SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: ""
        requestAsyncWith(params, false)
    }

    override fun notifyCallback(aCode: Int, aDataObject: Any?) {
        if (aCode == 0) {
            // 正常返回
            val callback = callback
            callback?.onResult(aCode, aDataObject)

        } else if (500200 == aCode) {
            // CodeError
            val data = aDataObject as HashMap<*, *>
            val errCode = data["code"] as Int
            val msg = DeviceInfoHelper.getErrorMessage(activity, errCode)
            val callback = callback
            callback?.onError(ZRError(aCode, msg))
        } else {
            // 服务器返回错误
            val callback = callback
            callback?.onError(ZRError(aCode, ""))
        }
    }
}
