/*
 * Reports a like count for the user and game role by posting it asynchronously to the onlike path.
 * Unlike the share and invite requests, a 500200 reply becomes a ZRError that is passed to the
 * callback's onError, and nothing is shown on screen. Any other reply passes the JSON "result"
 * value to onResult, or null when that value can't be read.
 */
package com.sytevo.lantian.sdk.facebook

import android.app.Activity
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.HttpRequester
import com.sytevo.lantian.sdk.TQGameUser
import com.sytevo.lantian.sdk.YQConstants
import com.sytevo.lantian.sdk.ZRError
import com.sytevo.lantian.vhaiw.ui.QWActivity
import org.json.JSONObject

class LikeRequest(activity: QWActivity) : HttpRequester(), YQConstants {

    private val activity4: Activity

    init {
        this.activity4 = activity

        val s = SyteVo.getInstance().getmRequestHost()
        val port = SyteVo.getInstance().getmRequestPort()
        super.init(activity, s, port, "/platform/activity/facebook/onlike")
    }

    fun sendLike(aUserId: String, uuid: String?, mGameUser: TQGameUser, likeNum: Int) {
        val params = HashMap<String, String>()

        params["userid"] = aUserId
        params["gameuserid"] = mGameUser.roleId
        params["serverid"] = mGameUser.serverId
        params["locale"] = mGameUser.locale
        params["extra"] = mGameUser.extra
        // The count is sent as a decimal string, so 3 becomes "3".
        params["likenum"] = "" + likeNum
        params["gameSuffix"] =
            SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: ""

        super.requestAsync(params)
    }

    override fun notifyCallback(code: Int, data: Any?) {
        val resultData: Any?
        var resultCode = code

        if (500200 == code) {
            val errorMap: Map<String, Any> = data as Map<String, Any>

            // The message may be null, and ZRError receives it as it is.
            resultCode = errorMap["code"] as Int
            val errorMessage = errorMap["message"] as String?

            val error = ZRError(resultCode, errorMessage)
            val result = this.callback
            result?.onError(error)
            return
        } else {
            // If data is not a JSONObject, the cast throws and this catch swallows the error, so
            // neither onResult nor onError is called; an exception thrown inside onResult is
            // swallowed too.
            try {
                val json = data as JSONObject
                var result: Any? = null
                try {
                    // JSONObject.get throws when the key is absent, and the inner catch turns that
                    // into a null result.
                    result = json["result"]
                } catch (ignored: Exception) {
                }

                resultData = result
                val callback = this.callback
                callback?.onResult(resultCode, resultData)
            } catch (e: Exception) {
            }
        }
    }
}
