/*
 * Checks a phone number's verification code at the checkPhoneVerificationCode endpoint. The SyteVo
 * host and port are read once in the constructor. submit sends the account, area code, number and
 * code, and notifyCallback maps the reply to onResult or onError.
 */
package com.sytevo.lantian.vhaiw.account.verification

import android.app.Activity
import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.HttpRequester
import com.sytevo.lantian.sdk.ZRError
import com.sytevo.lantian.vhaiw.ui.QWActivity

// 校验手机号码的验证码
internal class VerifyPhoneRequest(aActivity: QWActivity) : HttpRequester() {
    private val activity: Activity = aActivity

    init {
        val host = SyteVo.getInstance().getmRequestHost()
        val port = SyteVo.getInstance().getmRequestPort()
        init(aActivity,
            host,
            port,
            "/platform/phone/new/checkPhoneVerificationCode")
    }

    fun submit(aAccount: String?, aPhoneNumber: String?, phoneCode: String,
               aCode: String?) {
        val params = HashMap<String, String>()
        if (aAccount != null) {
            params["account"] = aAccount
        }
        // The leading plus is removed from the area code, for example "+81" becomes "81", and it
        // is sent even when the number is null.
        params["areaCode"] = phoneCode.substring(if (phoneCode.startsWith("+")) 1 else 0)
        if (aPhoneNumber != null) {
            params["phoneNumber"] = aPhoneNumber
        }

        if (aCode != null) {
            params["verificationcode"] = aCode
        }
        // No game suffix is added here, unlike the other requests, and true is passed to
        // requestAsyncWith.
        requestAsyncWith(params, true)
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
