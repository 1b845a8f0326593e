/*
 * Reports that a user shared, sending the user id and the game role's id, server, locale and extra
 * fields to the onshare path through requestAsync. The reply is handled in notifyCallback. Code
 * 500200 shows the server's error code on the activity and returns without calling back. Any other
 * code reaches the callback with null data, so only the code carries meaning.
 */
package com.sytevo.lantian.sdk.facebook

import android.app.Activity
import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.HttpRequester
import com.sytevo.lantian.sdk.TQGameUser
import com.sytevo.lantian.sdk.YQConstants
import com.sytevo.lantian.vhaiw.ui.QWActivity

class ShareRequest(activity: QWActivity) : HttpRequester(), YQConstants {

    /**
     * Used to show error codes on the activity.
     */
    private val activity5: Activity

    init {
        this.activity5 = activity

        val s = SyteVo.getInstance().getmRequestHost()
        val port = SyteVo.getInstance().getmRequestPort()
        super.init(activity, s, port, "/platform/activity/facebook/onshare")
    }

    fun sendShare(aUserId: String, uuid: String?, mGameUser: TQGameUser) {
        val params = HashMap<String, String>()

        params["userid"] = aUserId
        params["gameuserid"] = mGameUser.roleId
        params["serverid"] = mGameUser.serverId
        params["locale"] = mGameUser.locale
        params["extra"] = mGameUser.extra
        params["gameSuffix"] =
            SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: ""

        super.requestAsync(params)
    }

    override fun notifyCallback(code: Int, data: Any?) {
        val resultData: Any?
        var resultCode = code

        if (500200 == code) {
            val errorMap: Map<String, Any> = data as Map<String, Any>

            // The error map must hold an Int "code"; a missing or non-Int code makes the cast
            // throw before the error is shown.
            resultCode = errorMap["code"] as Int
            val errorMessage = errorMap["message"] as String?

            DeviceInfoHelper.showErrorCode(activity5, resultCode)

            return
        } else {
            resultData = null
        }
        val result = this.callback
        result?.onResult(resultCode, resultData)
    }
}
