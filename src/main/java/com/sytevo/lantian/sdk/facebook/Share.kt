/*
 * Runs the Facebook share and invite flows and opens the SDK's Facebook and activity screens
 * inside QWActivity. Each show method registers this object as a QWActivity listener, launches
 * with a case string and stores user and gameUser. QWActivity then calls onCreate2, which builds
 * the matching form from those stored values. initShare must run before share or invite, because
 * it creates the callbackManager and dialogs. Activity results reach that manager through
 * onActivityResult2 and fire shareCallback, inviteCallback or the login callback, which resumes
 * any pendingAction.
 */
package com.sytevo.lantian.sdk.facebook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.Profile
import com.facebook.gamingservices.GameRequestDialog
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.ShareApi
import com.facebook.share.Sharer
import com.facebook.share.model.GameRequestContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.sytevo.lantian.sdk.DLActivityDialog
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.LTUser
import com.sytevo.lantian.sdk.MKShare
import com.sytevo.lantian.sdk.MKShareDelegate
import com.sytevo.lantian.sdk.TQGameUser
import com.sytevo.lantian.vhaiw.activitymode.ActivityMode1
import com.sytevo.lantian.vhaiw.ui.QWActivity
import com.sytevo.lantian.vhaiw.ui.QWActivity.ActivityListener
import org.json.JSONObject

class Share : MKShare, ActivityListener {

    companion object {}

    override fun checkSnsView(): Boolean {
        return snsViewForm != null
    }

    /**
     * Closes the form and clears the field, so checkSnsView returns false afterwards.
     */
    override fun closeSnsView() {
        snsViewForm?.let {
            it.close()
            snsViewForm = null
        }
    }

    /**
     * The red dot shows when FacebookCache.matchesCount for "morlia_facebook_red" with 7 returns
     * false.
     */
    override fun havRedDot(activity: Activity?): Boolean {
        return !activity?.let {
            FacebookCache.matchesCount(it, "morlia_facebook_red", 7)
        }!!
    }

    /**
     * Succeeds only if options holds a Context under "arg.context". Otherwise it returns false and
     * leaves the stored context unchanged.
     */
    override fun init(options: Map<String, Any>?): Boolean {
        options ?: return false

        val context = options["arg.context"]
        if (context == null || context !is Context) {
            return false
        }
        this.context = context
        return true
    }

    private var context: Context? = null
    private var activity: Activity? = null


    //facebook 相关变量-----------------------------------------
    private var feedShareEnabled = false
    private var photoShareEnabled = false
    /**
     * Records a share that could not run for lack of permission. A successful login runs it, and a
     * cancel or authorization error clears it.
     */
    private var pendingAction: PendingAction = PendingAction.NONE
    private var callbackManager: CallbackManager? = null
    private var shareDialog: ShareDialog? = null
    private var inviteDialog: GameRequestDialog? = null

    //--------------------- CallbackManager -----------------------------------
    // 分享回调
    private var shareDelegate: MKShareDelegate? = null
    private var shareListener: FacebookShareListener? = null
    /**
     * Forwards to shareDelegate, which must be non-null and is set by initShare, and to the
     * optional shareListener.
     */
    private val shareCallback = object : FacebookCallback<Sharer.Result> {
        override fun onSuccess(result: Sharer.Result) {
            shareDelegate!!.onShareSuccess()
            shareListener?.onShareSuccess()
        }

        override fun onCancel() {
            shareDelegate!!.onShareCancel()
            shareListener?.onShareCancel()
        }

        override fun onError(error: FacebookException) {
            shareDelegate!!.onShareError()
            shareListener?.onShareError()
        }
    }
    /**
     * Invite results go only to shareListener, never to shareDelegate.
     */
    private val inviteCallback = object : FacebookCallback<GameRequestDialog.Result> {
        override fun onSuccess(result: GameRequestDialog.Result) {
            shareListener?.onInviteSuccess(result.requestRecipients)
        }

        override fun onCancel() {
            shareListener?.onInviteCancel()
        }

        override fun onError(error: FacebookException) {
            shareListener?.onInviteError(error)
        }

    }

    /**
     * self is the same object as this. The show methods write the user fields through it, and
     * onCreate2 reads them back.
     */
    private val self: Share = this

    //--------------------- SnsViewForm -----------------------------------
    private var snsViewForm: SnsViewForm? = null
    /**
     * Set by the show methods before launch and read in onCreate2, so they must be set before
     * QWActivity is created.
     */
    private var user: LTUser? = null
    private var gameUser: TQGameUser? = null
    /**
     * Holds the last Bundle given to invite or share. sharePhoto, shareLink and inviteFriends read
     * it, including when a pending action runs later.
     */
    private var extras: Bundle = Bundle()

    override fun invite(activity: Activity?, extras: Bundle?) {
        initShare(activity)

        // A null extras keeps the previous Bundle, but title and message come from the argument,
        // so both are null then.
        extras?.let {
            this.extras = it
        }

        val inviteTilte = extras?.getString("invite_title")
        val inviteMsg = extras?.getString("invite_msg")

        val content: GameRequestContent = GameRequestContent.Builder()
            .setTitle(inviteTilte)
            .setMessage(inviteMsg).build()

        // initShare creates the dialog. It returns early, with no dialog, when SyteVo has no
        // shareListener, and then nothing is shown.
        inviteDialog?.show(content)
    }

    override fun share(activity: Activity?, extras: Bundle?) {
        this.activity = activity
        initShare(activity)
        val action = extras?.getString("action")
        // Kotlin's nullable equals returns false for a null action, so an action other than
        // "update" or "photo" (any case) shares nothing.
        this.extras = extras!!
        if (action.equals("update", true)) {
            shareLink()
        } else if (action.equals("photo", true)) {
            sharePhoto(activity)
        }
    }

    /**
     * A null activity skips the launch but still stores the users and registers the listener.
     */
    override fun showActivityMode1View(activity: Activity?, user: LTUser?, gameUser: TQGameUser?, dataGrid: Bundle?) {
        QWActivity.addListener(this)
        if (activity != null) {
            QWActivity.launch(activity, "CASE_ACTIVITY_MODE1")
        }
        self.user = user
        self.gameUser = gameUser
    }

    override fun showFB(context: Activity?, user: LTUser?) {
        QWActivity.addListener(this)
        if (context != null) {
            QWActivity.launch(context, "case.facebook.snsview")
        }
        self.user = user
        // A role id, server or locale not reported yet is sent as "", so gameUser always holds the
        // current values, as onCreate2 needs.
        try {
            val sdk = SyteVo.getInstance()
            val player_id = sdk.getmGameRoleId()
            val server_id = sdk.getmGameServer()
            val locale = sdk.getLocale()
            self.gameUser = TQGameUser(player_id ?: "", server_id ?: "", locale ?: "")
        } catch (e: Exception) {

        }

    }

    /**
     * showModel2View and showModel3View differ only in the case string that onCreate2 maps to a
     * dialog type.
     */
    override fun showModel2View(activity: Activity?, user: LTUser?, gameUser: TQGameUser?, dataGrid: Bundle?) {
        QWActivity.addListener(this)
        if (activity != null) {
            QWActivity.launch(activity, "case.activity.model2")
        }
        self.user = user
        self.gameUser = gameUser
    }


    override fun showModel3View(activity: Activity?, user: LTUser?, gameUser: TQGameUser?, dataGrid: Bundle?) {
        QWActivity.addListener(this)
        if (activity != null) {
            QWActivity.launch(activity, "case.activity.model3")
        }
        self.user = user
        self.gameUser = gameUser
    }


    private fun sharePhoto(activity: Activity?) {
        // getInt returns 0 when "iconId" is absent.
        val drawableId = extras.getInt("iconId")
        val bitmap = BitmapFactory.decodeResource(activity!!.resources, drawableId)
        val photo = SharePhoto.Builder().setBitmap(bitmap).build()
        val photoList = ArrayList<SharePhoto>()
        photoList.add(photo)
        var builder = SharePhotoContent.Builder().setPhotos(photoList).build()
        // Tries the dialog first, then ShareApi with publish permission, and otherwise defers to a
        // login.
        if (photoShareEnabled) {
            shareDialog!!.show(builder)
        } else if (hasPublishPermission()) {
            ShareApi.share(builder, shareCallback)
        } else {
            pendingAction = PendingAction.POST_PHOTO
        }
    }


    private fun shareLink() {
        val imageUrl = extras.getString("img")
        val linkUrl = extras.getString("url")
        val profile = Profile.getCurrentProfile()

        var content: ShareLinkContent
        if (imageUrl != null) {
            content = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(linkUrl))
                .build()
        } else {
            content = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(linkUrl))
                .build()
        }


        // When the dialog can show links, it uses the default mode if publish permission is held
        // and FEED mode otherwise. Without the dialog, ShareApi also needs a current profile.
        if (feedShareEnabled) {
            if (hasPublishPermission()) {
                shareDialog!!.show(content)
            } else {
                shareDialog!!.show(content, ShareDialog.Mode.FEED)
            }
        } else if (profile != null && hasPublishPermission()) {
            ShareApi.share(content, shareCallback)
        } else {
            pendingAction = PendingAction.POST_STATUS_UPDATE
        }
    }


    private fun performPendingAction() {
        // The action is cleared before it runs, so an action that again lacks permission sets
        // pendingAction anew. For example, POST_PHOTO still without permission ends as POST_PHOTO.
        val previouslyPendingAction = pendingAction
        pendingAction = PendingAction.NONE
        when (previouslyPendingAction) {
            PendingAction.POST_PHOTO -> sharePhoto(activity)
            PendingAction.POST_STATUS_UPDATE -> shareLink()
            PendingAction.INVITE -> inviteFriends()
            PendingAction.NONE -> {
            }
        }
    }

    private fun hasPublishPermission(): Boolean {
        val accessToken = AccessToken.getCurrentAccessToken()
        // Checks the current token for the "publish_actions" permission.
        return accessToken != null && accessToken.permissions.contains("publish_actions")
    }

    /**
     * Returns without building anything when SyteVo has no shareListener. Each call replaces the
     * callbackManager and both dialogs with ones bound to the given activity. Their callbacks fire
     * only if activity results reach handleActivityResult.
     */
    fun initShare(activity: Activity?) {
        shareDelegate = SyteVo.getInstance().shareListener
        if (shareDelegate == null) {
            return
        }
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                performPendingAction()
            }

            override fun onCancel() {
                if (pendingAction != PendingAction.NONE) {
                    pendingAction = PendingAction.NONE
                }
                shareDelegate!!.onShareCancel()
            }

            override fun onError(exception: FacebookException) {
                if (pendingAction != PendingAction.NONE && exception is FacebookAuthorizationException) {
                    pendingAction = PendingAction.NONE
                }
                shareDelegate!!.onShareError()
            }
        })

        shareDialog = ShareDialog(activity)


        shareDialog!!.registerCallback(callbackManager, shareCallback)

        // These flags are re-evaluated on every initShare.
        feedShareEnabled = ShareDialog.canShow(ShareLinkContent::class.java)
        photoShareEnabled = ShareDialog.canShow(SharePhotoContent::class.java)

        inviteDialog = GameRequestDialog(activity)
        inviteDialog!!.registerCallback(callbackManager, inviteCallback)

    }


    /**
     * Does the same as closeSnsView.
     */
    fun dismissSnsView() {
        snsViewForm?.let {
            it.close()
            snsViewForm = null
        }
    }

    /**
     * Closes any form and stops receiving QWActivity callbacks.
     */
    fun onDestroy() {
        dismissSnsView()
        QWActivity.removeListener(this)
    }

    fun setShareListener(callback: FacebookShareListener?) {
        this.shareListener = callback
    }

    fun inviteFriends() {
        // Without a current access token, nothing is requested.
        val inviteMsg = extras.getString("invite_msg")
        val accessToken = AccessToken.getCurrentAccessToken()
        if (accessToken != null) {
            val parameters = Bundle()
            // Asks the Graph API for up to 50 invitable friends, and the callback runs when the
            // request completes.
            parameters.putInt("limit", 50)
            GraphRequest(
                accessToken, "/me/invitable_friends", parameters,
                HttpMethod.GET, GraphRequest.Callback {
                    try {
                        val array = JSONObject(it.rawResponse)
                        val infor = array.getJSONArray("data")
                        // Joins the ids with commas. For example, ids "a", "b" and "c" give
                        // "a,b,c", and an empty list gives "".
                        var to = ""
                        for (i in 0..(infor.length() - 1)) {
                            if (to == "") {
                                to = infor.getJSONObject(i).getString("id")
                            } else {
                                to += "," + infor.getJSONObject(i).getString("id")
                            }
                        }
                        val content: GameRequestContent = GameRequestContent.Builder()
                            .setTitle(inviteMsg)
                            .setMessage(inviteMsg)
                            .setTo(to)
                            .build()
                        inviteDialog!!.show(content)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }).executeAsync()
        }

    }

    private enum class PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE,
        INVITE
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returns false until initShare has created a manager.
        if (callbackManager != null) {
            return callbackManager!!.onActivityResult(requestCode, resultCode, data)
        }
        return false
    }



    override fun onConfigurationChanged2(activity: QWActivity?, newConfig: Configuration?) {

    }

    override fun onCreate2(activity: QWActivity?, savedInstanceState: Bundle?): Boolean {

        // Rebinds the dialogs to this QWActivity before the form is built.
        initShare(activity)
        val case = activity!!.intent.getStringExtra("case")

        // A missing, empty or unknown case returns false, and only a handled case returns true.
        if (case == null || case.isEmpty())
            return false;

        when (case) {
            "case.facebook.snsview" -> {
                val args = HashMap<String, Any>()
                args["arg.sns.share"] = self//a reference to current class
                // The snsview and model cases require user and gameUser to be set, which the
                // matching show method does.
                args["arg.sns.user"] = self.user!!
                args["arg.sns.gameuser"] = self.gameUser!!
                activity.state(SnsViewForm::class.java, args)
            }
            "case.activity.model2" -> {
                val args = HashMap<String, Any>()
                args["arg.sns.share"] = self
                args["arg.sns.user"] = self.user!!
                args["arg.sns.gameuser"] = self.gameUser!!
                args["arg.sns.ARG_Activity_type"] = "Activity_type_model2"
                activity.state(DLActivityDialog::class.java, args)
            }
            "case.activity.model3" -> {
                val args = HashMap<String, Any>()
                args["arg.sns.share"] = self
                args["arg.sns.user"] = self.user!!
                args["arg.sns.gameuser"] = self.gameUser!!
                args["arg.sns.ARG_Activity_type"] = "Activity_type_model3"
                activity.state(DLActivityDialog::class.java, args)
            }
            "CASE_ACTIVITY_MODE1" -> {
                val args = HashMap<String, Any>()
                args["arg.sns.share"] = self
                args["arg.sns.user"] = self.user!!
                // ActivityMode1 takes no game user as well
                self.gameUser?.let { args["arg.sns.gameuser"] = it }
                activity.state(ActivityMode1::class.java, args)
            }
            else -> {
                return false
            }
        }
        return true;
    }

    override fun onPause2(activity: QWActivity?) {

    }

    /**
     * Passes results to callbackManager so the Facebook dialogs and login can finish.
     */
    override fun onActivityResult2(activity: QWActivity?, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return handleActivityResult(requestCode, resultCode, data)
    }

    override fun onNewIntent2(activity: QWActivity?, intent: Intent?): Boolean {
        return false;
    }

    override fun onDestroy2(activity: QWActivity?) {
        // Only removes the listener. Unlike onDestroy, it leaves any form open.
        QWActivity.removeListener(this)
    }

    override fun onResume2(activity: QWActivity?) {

    }
}
