/*
 * Shows an activity popup with a title, a downloaded image and a go button. It is built either
 * from an argument map, where an activity-type value picks which group of SDK config values
 * supplies the title, image URL, button text, link and activity id, or from those values passed in
 * directly. onCreate fills the layout and wires the buttons. Tapping go sends an activity request
 * with the app, user, role and server ids, then opens the link in HNWLoaderActivity, while close
 * dismisses the dialog.
 */
package com.sytevo.lantian.sdk

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.sytevo.lantian.sdk.facebook.ActivityRequest
import com.sytevo.lantian.sdk.facebook.Share
import com.sytevo.lantian.vhaiw.resourceloader.ResourceLoader
import com.sytevo.lantian.vhaiw.ui.ActivityDialog
import com.sytevo.lantian.vhaiw.ui.QWActivity

class DLActivityDialog : ActivityDialog {
    private var mUser: LTUser? = null
    private var mGameUser: TQGameUser? = null
    private var title: String? = null
    private var contentimageUrl: String? = null
    private var goBTN_title: String? = null
    private var ok_link: String? = null
    private var gameRole: String?=null
    private var serverID: String?=null
    private var activityId: String?=null
    private var mShare: Share? = null

    /**
     * Reads the share, user and game user from the map by the ARG_ keys in the companion object; a
     * value of the wrong type throws ClassCastException on the cast.
     */
    constructor(aActivity: QWActivity, aArgs: HashMap<String, Any>) : super(aActivity, R.style.mosdk_style_update_tipDialog) {
        this.activity = aActivity
        this.mShare = aArgs[ARG_ASHARE] as Share?
        this.mUser = aArgs[ARG_AUSER] as LTUser?
        this.mGameUser = aArgs[ARG_AGAMEUSER] as TQGameUser?
        val sdk = SyteVo.getInstance()
        // Any type other than the two model constants, including a missing one, leaves title,
        // image URL, button text, link and activity id null.
        val Activity_type = aArgs[ARG_Activity_type] as String?
        when (Activity_type) {
            Activity_type_model2
            -> {
                this.title = sdk.getValue("mosdk_model_model2_title")
                this.contentimageUrl = sdk.getValue("mosdk_model_model2_image")
                this.goBTN_title = sdk.getValue("mosdk_model_model2_buttonword")
                this.ok_link = sdk.getValue("mosdk_model_model2_link")
                this.activityId=sdk.getValue("mosdk_model_model2_activityId")
            }
            Activity_type_model3
            -> {
                this.title = sdk.getValue("mosdk_model_model3_title")
                this.contentimageUrl = sdk.getValue("mosdk_model_model3_image")
                this.goBTN_title = sdk.getValue("mosdk_model_model3_buttonword")
                this.ok_link = sdk.getValue("mosdk_model_model3_link")
                this.activityId=sdk.getValue("mosdk_model_model3_activityId")
            }
            else -> {
            }
        }
        // The game user is required: a missing ARG_AGAMEUSER entry throws NullPointerException
        // here, after the config lookups have already run.
        this.serverID=this.mGameUser!!.serverId
        this.gameRole=this.mGameUser!!.roleId
    }
    /**
     * Takes the display values directly; role and server must be non-null here, while the map
     * constructor takes them from the game user.
     */
    constructor(activity: QWActivity, title: String?, contentimageUrl: String?, goBTN_title: String?, ok_link: String?, gameRole: String, serverid: String, activityId: String?) : super(activity, R.style.mosdk_style_update_tipDialog) {
        this.activity = activity
        this.title = title
        this.contentimageUrl = contentimageUrl
        this.goBTN_title = goBTN_title
        this.ok_link = ok_link
        this.gameRole = gameRole
        this.serverID = serverid
        this.activityId=activityId
    }

    /**
     * The extra key must match the one HNWLoaderActivity reads; a null or empty URL makes that
     * activity fall back to its default page.
     */
    private fun open(aUrl: String?) {
        val localIntent = Intent(activity.applicationContext, HNWLoaderActivity::class.java)
        val localBundle = Bundle()
        localBundle.putString("urlforload", aUrl)
        localIntent.putExtras(localBundle)
        activity.startActivity(localIntent)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.mosdk_activity_form_layout)
        var v: ImageView?

        v = findViewById(R.id.mosdk_activity_two_dot_image_0) as ImageView?
        if (v != null) {
            // Slot 0 gets the background drawable and slots 1 and 2 share the dot drawable; a view
            // missing from the layout is skipped.
            v.setImageDrawable(ResourceLoader.getDrawable(activity, "mosdk_activity_two_bg_image"))
        }
        v = findViewById(R.id.mosdk_activity_two_dot_image_1) as ImageView?
        if (v != null) {
            v.setImageDrawable(ResourceLoader.getDrawable(activity, "mosdk_activity_two_dot_image"))
        }
        v = findViewById(R.id.mosdk_activity_two_dot_image_2) as ImageView?
        if (v != null) {
            v.setImageDrawable(ResourceLoader.getDrawable(activity, "mosdk_activity_two_dot_image"))
        }


        val btnCloseBg = ResourceLoader.getDrawable(activity, "mosdk_activity_two_close_btn_bg")
        // The close button is looked up twice, here as a plain View to set its background and
        // below as a Button for its click handler.
        val closeView = findViewById(R.id.mosdk_id_activity_model2_close_btn) as android.view.View?
        if (closeView != null) closeView.setBackground(btnCloseBg)


        //标题
        val title_textview = findViewById(R.id.mosdk_id_activity_model2_title) as TextView
        title_textview.setText(title)

        val btnClose = findViewById(R.id.mosdk_id_activity_model2_close_btn) as Button
        btnClose.setOnClickListener { dismiss() }

        // the content image is downloaded from its URL
        val imageView_content= findViewById(R.id.mosdk_id_activity_model2_content_imageview) as ImageView

        // The task reports through ImageViewListener, which is handed the content view to fill.
        var task= ImageDownloadTask(activity)
        task.setListener( ImageViewListener(imageView_content))
        task.load(contentimageUrl)

        val sdk = SyteVo.getInstance()

        val buttongo = findViewById(R.id.mosdk_id_activity_model2_go_btn) as Button
        buttongo.setText(goBTN_title)
        // All ids are read when the button is tapped, not in onCreate, so config or user changes
        // made after the dialog opens are used.
        buttongo.setOnClickListener {
            val app_id=sdk.getValue("mosdk_morlia_app_id")
            val atvi_id=activityId
            val app_bundleId=activity.getPackageName()
            // Throws NullPointerException if no SDK user is set at tap time; app_id!! below does
            // the same when the app id config value is missing.
            val user_openId=sdk.getUser()!!.id
            val game_roleId=gameRole
            val game_serverId=serverID

            val mActivityRequest = ActivityRequest(activity)

            mActivityRequest.setListener(RequestListener());
            mActivityRequest.requestActivity(app_id!!,atvi_id,app_bundleId,user_openId,game_roleId,game_serverId)


            // The link is opened on every tap once requestActivity returns; nothing here waits for
            // RequestListener.
            open(ok_link)
        }
    }

    /**
     * These are the map keys read by the first constructor and the two activity-type values it
     * recognises.
     */
    companion object {
        const val ARG_ASHARE = "arg.sns.share"
        const val ARG_AUSER = "arg.sns.user"
        const val ARG_AGAMEUSER = "arg.sns.gameuser"
        const val ARG_Activity_type = "arg.sns.ARG_Activity_type"
        const val Activity_type_model2 = "Activity_type_model2"
        const val Activity_type_model3 = "Activity_type_model3"
    }
}
