/*
 * Sends the activity report for ActivityMode1 and routes the reply. The constructor points the
 * inherited requester at the host and port from SyteVo and the endpoint path. sendActivityRequest
 * turns the IDs into query parameters and sends them asynchronously, and the requester's reply
 * arrives in notifyCallback.
 */
package com.sytevo.lantian.vhaiw.activitymode

import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.HttpRequester
import com.sytevo.lantian.sdk.NamedCallback
import com.sytevo.lantian.sdk.YQConstants
import com.sytevo.lantian.vhaiw.ui.QWActivity

/**
 * Sends activity requests to "/platform/activity/commonacitvity" on the host and port configured
 * in SyteVo.
 */
class ActivityRequest : HttpRequester, YQConstants {
    private val activity:QWActivity
    constructor(aActivity: QWActivity) {
        activity = aActivity
        var moRequestHost:String? = SyteVo.getInstance().getmRequestHost()
        var moRequestPort:Int = SyteVo.getInstance().getmRequestPort()
        init(aActivity, moRequestHost, moRequestPort, "/platform/activity/commonacitvity")
    }

    /**
     * app and userId are always sent, and the other three only when non-null; a user with no game
     * user sends only app, activityId and userId.
     */
    fun sendActivityRequest(moAppID:String,activityId:String?,packageName:String?,userId:String,gameUserId:String?,serverId:String?) {
        val queryMap:MutableMap<String, String> = mutableMapOf()
        queryMap.put("app", moAppID)
        if (activityId != null) {
            queryMap.put("activityId", activityId)
        }
        queryMap.put("userId", userId)
        if (gameUserId != null) {
            queryMap.put("gameUserId", gameUserId)
        }
        if (serverId != null) {
            queryMap.put("serverId", serverId)
        }

        requestAsync(queryMap)
    }
    /**
     * Code 500200 shows the Int under the reply map's "code" key as an error, and code 0 forwards
     * to the callback set on the request. Other codes are dropped. The 500200 branch throws if the
     * reply is not a HashMap holding an Int "code".
     */
    override fun notifyCallback(code:Int, o:Any?) {
        //请求失败，显示错误码
        if (500200 == code) {
            var errorCode:Int = (o as HashMap<String, Any>)["code"] as Int
            DeviceInfoHelper.showErrorCode(activity, errorCode)
        } else if (code == 0) {
            var callback:NamedCallback <Int, Any>?= this.callback
            if (callback != null) {
                callback.onResult(code, o)
            }
        }
    }

}
