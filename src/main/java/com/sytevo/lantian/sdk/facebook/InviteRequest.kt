/*
 * Sends the ids a user invited, together with the game role's id, server, locale and extra fields.
 * invite builds the parameter map and hands it to requestAsync. The reply arrives in
 * notifyCallback: code 500200 shows the error code on the activity and skips the callback, and any
 * other code turns the reply's "list" array into a list of Ints for onResult.
 */
package com.sytevo.lantian.sdk.facebook

import android.app.Activity
import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.HttpRequester
import com.sytevo.lantian.sdk.TQGameUser
import com.sytevo.lantian.sdk.YQConstants
import com.sytevo.lantian.vhaiw.ui.QWActivity
import org.json.JSONArray
import org.json.JSONObject

/**
 * Posts invite results to the oninvite path, using the host and port SyteVo holds when this object
 * is built.
 */
class InviteRequest(activity: QWActivity) : HttpRequester(), YQConstants {

    /**
     * Kept so that notifyCallback can show error codes on the activity.
     */
    private val activity3: Activity

    init {
        this.activity3 = activity

        val s = SyteVo.getInstance().getmRequestHost()
        val port = SyteVo.getInstance().getmRequestPort()
        super.init(activity, s, port, "/platform/activity/facebook/oninvite")
    }

    fun invite(aUserId: String, uuid: String?, mGameUser: TQGameUser, to: List<String>) {
        val params = HashMap<String, String>()

        params["userid"] = aUserId
        params["gameUserid"] = mGameUser.roleId
        params["serverid"] = mGameUser.serverId
        params["locale"] = mGameUser.locale
        params["extra"] = mGameUser.extra
        val size = to.size
        // The ids are copied to an array and then joined with commas: ["a","b","c"] becomes
        // "a,b,c", and an empty list sends "".
        val idStr = Array(size) { i -> to[i] }
        var v = ""
        for (id in idStr) {
            if (v != "") {
                v += ","
            }
            v += id
        }
        params["inviteto"] = v
        // An empty string is sent when no suffix is configured.
        params["gameSuffix"] =
            SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: ""

        super.requestAsync(params)
    }

    override fun notifyCallback(code: Int, data: Any?) {
        var resultCode = code
        val resultData: Any?

        if (500200 == code) {
            val errorMap: Map<String, Any> = data as Map<String, Any>

            resultCode = errorMap["code"] as Int
            val errorMessage = errorMap["message"] as String?

            DeviceInfoHelper.showErrorCode(activity3, resultCode)

            return
        } else {
            // Success data must be a JSONObject with a "list" array of ints. A missing key, a
            // wrong type or a non-int element throws here, so the callback is not reached; the
            // array [3, 7] becomes the list [3, 7].
            val json = data as JSONObject

            val listArr = json["list"] as JSONArray
            val list = ArrayList<Int>()
            val size = listArr.length()
            for (i in 0 until size) {
                list.add(listArr.getInt(i))
            }

            resultData = list
        }
        val result = this.callback
        result?.onResult(resultCode, resultData)
    }
}
