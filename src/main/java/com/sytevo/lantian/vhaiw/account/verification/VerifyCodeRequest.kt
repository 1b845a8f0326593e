/*
 * Checks a verification code for an account at the checkVerificationCode endpoint. The constructor
 * fixes the SyteVo host and port. submit sends the account, code and game suffix, leaving out null
 * values except the suffix. notifyCallback passes success data through and turns failures into
 * ZRError objects that carry the reply code.
 */
package com.sytevo.lantian.vhaiw.account.verification

import android.app.Activity
import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.HttpRequester
import com.sytevo.lantian.sdk.YQConstants
import com.sytevo.lantian.sdk.ZRError
import com.sytevo.lantian.vhaiw.ui.QWActivity

internal class VerifyCodeRequest(aActivity: QWActivity) : HttpRequester(),
    YQConstants {
    private val activity: Activity = aActivity

    init {
        val host = SyteVo.getInstance().getmRequestHost()
        val port = SyteVo.getInstance().getmRequestPort()
        init(aActivity,
            host,
            port,
            "/platform/phone/new/checkVerificationCode")
    }

    fun submit(account: String?, verificationCode: String?) {
        val params = HashMap<String, String>()
        if (account != null) {
            params["account"] = account
        }
        if (verificationCode != null) {
            // The parameter name is all lower case, unlike the camel-case endpoint path.
            params["verificationcode"] = verificationCode
        }
        params["gameSuffix"] = SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: ""

        // false is passed as the second argument, as in SendMailRequest and SendSmsRequest.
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
            callback?.onError(
                ZRError(
                    aCode,
                    msg
                )
            )
        } else {
            // 服务器返回错误
            val callback = callback
            callback?.onError(
                ZRError(
                    aCode,
                    ""
                )
            )
        }
    }
}
