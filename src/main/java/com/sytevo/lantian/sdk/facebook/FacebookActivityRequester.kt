/*
 * Fetches a user's Facebook activity state from the SyteVo server and turns the reply into three
 * LikeInfo tiers for the caller's callback. The constructor points the HttpRequester base at the
 * server's host, port and path. requestActivity sends the request asynchronously, and the base
 * later calls notifyCallback with a code and data. Error code 500200 shows an error and returns
 * without calling the callback.
 */
package com.sytevo.lantian.sdk.facebook

import android.app.Activity
import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.HttpRequester
import com.sytevo.lantian.sdk.TQGameUser
import com.sytevo.lantian.sdk.YQConstants
import com.sytevo.lantian.vhaiw.ui.QWActivity
import org.json.JSONObject

class FacebookActivityRequester(activity: QWActivity) : HttpRequester(),YQConstants {

    private var qwActivity : Activity = activity

    /**
     * Every request goes to the SyteVo host and port at the facebook activity path.
     */
    init {

        val sdk = SyteVo.getInstance()
        val host = sdk.getmRequestHost()
        val port = sdk.getmRequestPort()

        init(activity, host, port, "/platform/activity/facebook/activity")
    }

    fun requestActivity(aUserId:String, tUserId:String?, gameUser: TQGameUser) {

        val params = HashMap<String, String>()
        params.put("userid", aUserId);
        params.put("serverid", gameUser.getServerId());
        val gameSuffix = SyteVo.getInstance().getValue("mosdk_morlia_app_suffix")
        // A missing suffix is sent as an empty string, so the key is always present.
        params.put("gameSuffix", gameSuffix ?: "");
        requestAsync(params);
    }

    override fun notifyCallback(aCode: Int, data: Any?) {

        var status = aCode
        var message:String?
        if (500200 == status) {
            // On error, data is a Map and its "code" replaces aCode before the error is shown.
            val _data = data as Map<String,Any?>
            status = _data["code"] as Int;
            message = _data["message"] as String?
            DeviceInfoHelper.showErrorCode(qwActivity, status)
            return;
        }
        // On success, data is a JSONObject with tiers "1", "2" and "3" plus an int "fblike". A
        // missing key throws JSONException.
        val _data = data as JSONObject
        val l1 = _data["1"] as JSONObject
        val l2 = _data["2"] as JSONObject
        val l3 = _data["3"] as JSONObject
        val fblike = _data["fblike"] as Int
        // 解析数据
        val map = HashMap<String,Any>()

        val myLike1 = LikeInfo()
        myLike1.parse(l1)
        // Only tier "1" carries the fblike value. The other two keep 0.
        myLike1.fblike = fblike

        val myLike2 = LikeInfo()
        myLike2.parse(l2)

        val myLike3 = LikeInfo()
        myLike3.parse(l3)

        map.put("1", myLike1)
        map.put("2", myLike2)
        map.put("3", myLike3)

        // status is still aCode on this path. The map goes to the callback only if one is set.
        callback?.onResult(status,map as Any?)


    }
}
