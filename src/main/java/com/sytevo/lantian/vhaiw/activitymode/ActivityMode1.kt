/*
 * Shows a dialog for one configured activity and reports the user's tap on it to the server. The
 * constructor takes the SDK user and game user from the argument map, and onCreate reads the
 * button text, description and image URL from SyteVo and wires the buttons. Tapping the main
 * button builds an ActivityRequest from the app ID, activity ID, package name and user IDs, then
 * opens the configured activity URL in HNWLoaderActivity. The desIsAppeared flag is shared by the
 * show and close description buttons so that the panel toggles consistently. The close button and
 * the back key both go through close().
 */
package com.sytevo.lantian.vhaiw.activitymode

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.HNWLoaderActivity
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.ImageDownloadTask
import com.sytevo.lantian.sdk.ImageViewListener
import com.sytevo.lantian.sdk.LTUser
import com.sytevo.lantian.sdk.NamedCallback
import com.sytevo.lantian.sdk.ResultCallback
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.sdk.TQGameUser
import com.sytevo.lantian.sdk.YQConstants
import com.sytevo.lantian.vhaiw.resourceloader.ResourceLoader
import com.sytevo.lantian.vhaiw.ui.ActivityDialog
import com.sytevo.lantian.vhaiw.ui.QWActivity

/**
 * Dialog for one configured activity. Its title, image, description and button text are read from
 * SyteVo.getValue under the keys below.
 */
class ActivityMode1 : ActivityDialog, YQConstants {
    /**
     * Keys for the constructor's argument map; only ARG_AUSER and ARG_AGAMEUSER are read in this
     * class.
     */
    companion object {
        const val AD_NAME = "fbshare"
        const val ARG_AGAMEUSER = "arg.sns.gameuser"
        const val ARG_ASHARE = "arg.sns.share"
        const val ARG_AUSER = "arg.sns.user"
        const val TAG = "SnsView"
    }

    /**
     * Each key below is passed to SyteVo.getValue, either when onCreate builds the dialog or when
     * the main button is tapped.
     */
    private val mosdk_fw_ca_title = "mosdk_fw_ca_title"

    //活动内容显示区域图片的链接值
    private val mosdk_fw_ca_content_image_url = "mosdk_fw_ca_content_image_url"

    //活动按钮标题
    private val mosdk_fw_ca_rewardBtn_title = "mosdk_fw_ca_rewardBtn_title"

    //活动说明按钮标题
    private val mosdk_fw_ca_activity_description_btn_title = "mosdk_fw_ca_activity_description_btn_title"


    //活动说明内容
    private val mosdk_fw_ca_activity_description = "mosdk_fw_ca_activity_description"

    //活动网页连接
    private val mosdk_fw_ca_activity_url = "mosdk_fw_ca_activity_url"

    //活动 ID
    private val mosdk_fw_ca_activity_id = "mosdk_fw_ca_activity_id"

    //活动成功后返回的文本字符串（暂时没用 ）
    private val mosdk_fw_ca_activity_success_tip = "mosdk_fw_ca_activity_success_tip"

    //活动失败后返回的文本字符串（暂时没有用）
    private val mosdk_fw_ca_activity_fail_tip = "mosdk_fw_ca_activity_fail_tip"


    /**
     * Host activity; it starts HNWLoaderActivity, supplies the package name and is handed to
     * ActivityRequest.
     */
    private val mActivity:QWActivity

    private val mContext: Context

    /**
     * Taken from the constructor's argument map; it stays null when the key is absent.
     */
    var mUser:LTUser ?= null

    var mGameUser:TQGameUser ?= null


    /**
     * Lets the single show button act as a toggle for the description panel.
     */
    private var desIsAppeared: Boolean = false

    var tableTypes: Array<String>?=null

    /**
     * Returns whatever SyteVo holds under the title key, passed through unchanged.
     */
    private fun getTitle(s:String):String? {
        var ret:String?= null
        ret = SyteVo.getInstance().getValue(mosdk_fw_ca_title)
        return ret
    }

    /**
     * Linear scan for the first entry equal to s; it returns 0 when nothing matches, so a miss
     * looks like a match at index 0. Example: with ["a","b"], "b" gives 1 and "c" gives 0.
     * tableTypes must be set first, since the !! throws on null.
     */
    private fun getIndex(s:String):Int {
        var index:Int = 0
        for (i in 0..tableTypes!!.size-1) {
            if (tableTypes?.get(i)?.equals(s) == true) {
                index = i
                break
            }
        }
        return index
    }

    /**
     * The URL travels to HNWLoaderActivity under the "urlforload" extra; a null URL is still put
     * into the bundle.
     */
    private fun open(s:String?) {
        val intent:Intent = Intent(mActivity.applicationContext, HNWLoaderActivity::class.java)
        val bundle:Bundle = Bundle()
        bundle.putString("urlforload", s)
        intent.putExtras(bundle)
        mActivity.startActivity(intent)
    }

    /**
     * The dialog style is looked up by the resource name "CustomDialog". A missing argument key
     * yields null, but a value of another type makes the cast throw.
     */
    constructor(aActivity:QWActivity, aArgs:HashMap<String,Any>) : super(aActivity, DeviceInfoHelper.getStyleResource(aActivity, "CustomDialog")) {
        mActivity = aActivity

        mContext = getContext()

        mUser = aArgs.get(ARG_AUSER) as LTUser?

        mGameUser = aArgs.get(ARG_AGAMEUSER) as TQGameUser?
    }

    /**
     * Re-enables the SDK float window before dismissing, for both the close button and the back
     * key.
     */
    fun close() {
        SyteVo.getInstance().enableFloatWondowToShow(mActivity)
        activity.dismiss()
    }

    override fun onBackPressed() {
        close()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mosdk_common_activity_mode1_layout)

        //设置关闭活动对话框按键
        val closeActivityButton: Button = findViewById(R.id.id_mosdk_activity_close_activity_btn)
        closeActivityButton.background = ResourceLoader.getDrawable(context, "mosdk_common_activity_close_actvity_btn_bg")

        closeActivityButton.setOnClickListener() {
            close()
        }

        //设置跳转活动链接按钮
        val sytevo:SyteVo = SyteVo.getInstance()
        // The text is read once at creation, so a later change of the value does not reach an open
        // dialog.
        var btnTitle:String ?= sytevo.getValue(mosdk_fw_ca_rewardBtn_title)

        val gotoActivityButton: Button = findViewById(R.id.id_mosdk_activity_mode1_goto_activity_btn)
        gotoActivityButton.text = btnTitle
        // The request is sent only when an app ID is configured, but once the user is read the
        // activity URL is opened either way.
        gotoActivityButton.setOnClickListener() {
            //请求活动
            var moAppID:String ?= sytevo.getValue("mosdk_morlia_app_id")
            //活动 ID
            var activityId:String ?= sytevo.getValue(mosdk_fw_ca_activity_id)
            //包名
            var packageName:String = mActivity.packageName

            // Tapping needs a logged-in SyteVo user; otherwise the !! throws here. Without a game
            // user the request goes without role and server.
            var userId:String = sytevo.getUser()!!.getID()
            //游戏角色 ID
            var gameUserId:String ?= mGameUser?.getRoleId()
            //游戏服务器 ID
            var serverId:String ?= mGameUser?.getServerId()


            // A new request is built on every tap; its callback is reached only for result code 0
            // (see ActivityRequest.notifyCallback).
            var request:ActivityRequest = ActivityRequest(mActivity)
            request.setCallback(object : ResultCallback {
                override fun onResult(code: Int, result: Any?) {
                }
            })

            if (moAppID != null) {
                request.sendActivityRequest(moAppID,activityId,packageName,userId,gameUserId,serverId)
            }

            var url:String ?= sytevo.getValue(mosdk_fw_ca_activity_url)
            open(url)
        }

        //设置活动说明布局

        var description:RelativeLayout = findViewById(R.id.id_mosdk_activity_mode1_decription_view)

        sytevo.getValue(mosdk_fw_ca_activity_description_btn_title)
        var description_content:String? = sytevo.getValue(mosdk_fw_ca_activity_description)
        var description_content_textview:TextView = findViewById(R.id.id_mosdk_activity_mode1_description_content_textview)
        description_content_textview.text = description_content
        // Each time the dialog is created, the toggle starts by treating the panel as hidden.
        desIsAppeared = false

        var showDescriptionBtn:Button = findViewById(R.id.id_mosdk_activity_mode1_show_description_btn)
        showDescriptionBtn.background = ResourceLoader.getDrawable(context, "mosdk_common_activity_show_actvity_des_btn_bg")
        // Alternates visibility: the first tap shows the panel, the next hides it, and so on.
        showDescriptionBtn.setOnClickListener() {
            if (desIsAppeared) {
                description.visibility = View.GONE
            } else {
                description.visibility = View.VISIBLE
            }
            desIsAppeared = !desIsAppeared
        }

        var closeDescriptionBtn:Button = findViewById(R.id.id_mosdk_activity_mode1_close_descripyion_btn)
        closeDescriptionBtn.background = ResourceLoader.getDrawable(context, "mosdk_common_activity_close_actvity_des_btn_bg")
        // Also resets the flag, so the next tap on the show button opens the panel again.
        closeDescriptionBtn.setOnClickListener() {
            description.visibility = View.GONE
            desIsAppeared = false
        }

        var contentImageView:ImageView = findViewById(R.id.id_mosdk_activity_mode1_content_image_view)
        var imageDownloadTask:ImageDownloadTask = ImageDownloadTask(getActivity())
        // The listener puts the downloaded image into the content view.
        imageDownloadTask.setListener(ImageViewListener(contentImageView))
        var imageUrl:String? = sytevo.getValue(mosdk_fw_ca_content_image_url)
        // A null or empty configured URL is replaced by a fixed default image URL.
        if (imageUrl == null  || imageUrl.length==0) {
            imageUrl = "http://img5.duitang.com/uploads/item/201411/26/20141126144404_dc5Qk.png"
        }
        imageDownloadTask.load(imageUrl)
    }


    override fun onStop() {
        super.onStop()
    }

    override fun show() {
        super.show()
    }
}
