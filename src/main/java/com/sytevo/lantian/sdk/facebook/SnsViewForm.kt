/*
 * Builds and runs a tabbed dialog for social activities (like, share, invite and a configurable
 * "model1" page), driven by string values read from SyteVo.instance. On show, initUI reads a
 * comma-separated tab list, creates one header button per entry and opens tab 0. changeTab first
 * loads the activity data map from the server once, then dispatches to a builder per tab type.
 * Each builder creates its panel on the first visit, caches it in contentTab and rebuilds the
 * footer on every visit. Share and invite results arrive through the FacebookShareListener
 * callbacks, which report to the user and then notify the server.
 */
package com.sytevo.lantian.sdk.facebook

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.facebook.FacebookException
import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.DownloadManager
import com.sytevo.lantian.sdk.HNWLoaderActivity
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.ImageDownloadTask
import com.sytevo.lantian.sdk.LTUser
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.sdk.ResultCallback
import com.sytevo.lantian.sdk.TQGameUser
import com.sytevo.lantian.sdk.YQConstants
import com.sytevo.lantian.sdk.ZRError
import com.sytevo.lantian.vhaiw.ads.AdRecord
import com.sytevo.lantian.vhaiw.ptkj.ui.BindFrom
import com.sytevo.lantian.vhaiw.ptkj.ui.FormContentType
import com.sytevo.lantian.vhaiw.resourceloader.ResourceLoader
import com.sytevo.lantian.vhaiw.ui.ActivityDialog
import com.sytevo.lantian.vhaiw.ui.QWActivity
import com.sytevo.lantian.vhaiw.facebook.Plugin
import java.io.File

/**
 * Dialog whose constructor args map must hold a Share under ARG_ASHARE, since init dereferences it
 * at once. It is also the download listener and ad listener for its own ad image, and the share
 * listener for mShare. The dialog shell comes from ActivityDialog with the CustomDialog style.
 */
class SnsViewForm(aActivity: QWActivity, aArgs: HashMap<String, Any>) : ActivityDialog(aActivity, R.style.CustomDialog), YQConstants, FacebookShareListener, DownloadManager.DownloadListener, DownloadManager.AdListener {

    /**
     * ARG_* are the keys the constructor reads from aArgs. AD_NAME is the ad slot that onStop
     * cancels.
     */
    companion object {
        const val AD_NAME = "fbshare"
        const val ARG_AGAMEUSER = "arg.sns.gameuser"
        const val ARG_ASHARE = "arg.sns.share"
        const val ARG_AUSER = "arg.sns.user"
        const val TAG = "SnsView"
    }

    /**
     * ImageButton of whichever share or model1 panel was built most recently. adInfo and
     * flushImage paint into it.
     */
    private var adButton: ImageButton? = null
    /**
     * Image file shown in adButton, set either from local storage in adInfo or from a finished,
     * digest-checked download in requested.
     */
    private var file: File? = null
    /**
     * Last ad record passed to adInfo. requested compares its digest, onAdPressed opens its link
     * and onStop cancels the download of its image.
     */
    private var info: AdRecord? = null
    private val mActivity: QWActivity
    private val mContext: Context
    /**
     * Set once from the constructor args. init registers this form as its listener, so share and
     * invite outcomes come back to the on* callbacks below.
     */
    private val mShare: Share?

    private var mSnsView: View? = null
    var mUser: LTUser?
    var mGameUser: TQGameUser?

    private var redVal: Int = 0
    /**
     * Loading spinner image of the most recently built share or model1 panel. flushImage hides it
     * once a decoded bitmap is shown.
     */
    private var ivIcon: ImageView? = null
    private var scrollArrowImg: ImageView? = null
    private var contentLayout: RelativeLayout? = null
    private var footerLayout: RelativeLayout? = null

    /**
     * The description popup currently attached to fbMainContent, or null when none is open.
     * showDes and closeDes keep at most one open.
     */
    private var mDesView: RelativeLayout? = null

    private var mIsObjectLiked: Boolean = false

    private var mLikeCount: Int = 0

    /**
     * Invite progress shown in the footer. Both values are copied from the "3" entry of actData
     * only when the invite panel is first built.
     */
    private var mInviteNum: Int = 0
    private var mInviteMax: Int = 0

    /**
     * Tab type keys as they appear in the "mosdk_activity_type" config. Matching is exact, so
     * changeTab and getIndex only recognise these four spellings.
     */
    private val activity_like_type_str = "like"
    private val activity_share_type_str = "share"
    private val activity_invite_type_str = "invite"
    private val activity_mode1_type_str = "model1"

    /**
     * Tab types split from the config in the order they appear, so the position here is the tab
     * index used by getIndex.
     */
    var tableTypes: Array<String>? = null

    /**
     * Header buttons by tab index. Cleared and refilled by initUI, and restyled together by
     * changeTab.
     */
    var fbTab: MutableList<Button> = ArrayList<Button>()

    /**
     * Panels parallel to fbTab. An entry stays null until that tab is first opened, and then its
     * ScrollView is reused on later visits.
     */
    var contentTab: MutableList<ScrollView?> = ArrayList<ScrollView?>()

    var likeDataTab: List<RelativeLayout> = ArrayList<RelativeLayout>()

    var likeNumTab: List<String> = ArrayList<String>()

    /**
     * Despite the name, it holds the raw type keys, not display titles. changeTab dispatches on
     * them, and the background lookups use its size as the tab count.
     */
    var tableTitles: MutableList<String> = ArrayList<String>()

    /**
     * Server activity data keyed by string. The shown code reads key "1" for fblike and key "3"
     * for invite rewards and progress. While it is empty, changeTab requests it instead of
     * building content.
     */
    var actData: HashMap<String, LikeInfo> = HashMap<String, LikeInfo>()

    private var fbMainContent: RelativeLayout? = null
    private val metrics: DisplayMetrics
    private var fbClose: ImageView? = null

    /**
     * Copied from the "1" entry of actData each time the activity data arrives.
     */
    private var fblikeOpen: Int = 0

    /**
     * metrics is used for every dp-to-pixel conversion below. mContext takes the dialog's own
     * context rather than the activity passed in.
     */
    init {
        metrics = aActivity.resources.displayMetrics
        mActivity = aActivity
        mContext = context
        mShare = aArgs[ARG_ASHARE] as Share?
        mUser = aArgs[ARG_AUSER] as LTUser?
        mGameUser = aArgs[ARG_AGAMEUSER] as TQGameUser?
        mShare!!.setShareListener(this)
    }

    private val adClickListener: View.OnClickListener
        get() = View.OnClickListener { }

    private val shareAdClickListener: View.OnClickListener
        get() = View.OnClickListener { }

    /**
     * Back press and the close icon both end in close, so the back key dismisses the dialog
     * instead of stepping back.
     */
    override fun onBackPressed() {
        close()
    }

    //observer
    override fun requested(context: Context?, key: String?, file: File?, digest: String?) {
        // A finished download with no file is ignored, and the current image is kept.
        if (file == null) return

        val info = info
        val expectedDigest = info!!.digest
        // A null digest from the downloader is accepted as is. Only a reported digest that differs
        // from the ad record's is treated as corrupt, and that file is deleted without being
        // shown.
        if (digest != null && digest != expectedDigest) {
            file.delete()
            return
        }

        // Stored before flushImage, because flushImage reads the field rather than this parameter.
        this.file = file
        flushImage()
    }

    /**
     * Receives the ad record and styles adButton if a panel already exists. It reuses a file
     * stored under the record's digest, or else starts a download whose completion comes back
     * through requested.
     */
    override fun adInfo(activity: Activity?, info: AdRecord?) {
        if (info == null) return

        this.info = info

        val view = this.adButton
        if (view != null) {
            view.setBackgroundColor(info.bgColor)
            view.setContentDescription(info.desc)
        }

        // The stored file is looked up by the record's digest, so a previously downloaded image
        // with the same digest is shown without a new download.
        val file = DownloadManager.resolveStorageFile(activity, 63, "", info.digest)
        if (file != null && file.exists() && !file.isDirectory()) {
            this.file = file
            flushImage()
        } else {
            //from server
            val imgUrl = info.image
            val sdk = SyteVo.instance
            // This form is passed as the download listener, so the result arrives in requested,
            // which checks the digest before showing the image.
            sdk.transfer.startDownload(activity, imgUrl, 127, this)
        }
    }

    /**
     * Does nothing until both the file and adButton exist. It decodes the whole file into a
     * bitmap, and the spinner is hidden only when decoding succeeds.
     */
    private fun flushImage() {
        if (file != null) {
            val view = this.adButton
            if (view != null) {
                val file = this.file
                val bitmap = BitmapFactory.decodeFile(file!!.getAbsolutePath())
                if (bitmap != null) {
                    view.setImageBitmap(bitmap)
                    ivIcon!!.setVisibility(View.INVISIBLE)
                }
            }
        }
    }


    //dialog listener
    fun close() {
        // Dismisses through ActivityDialog's activity property. onStop then cancels any pending ad
        // and image work.
        activity.dismiss()
    }

    /**
     * Opens the ad's link with DeviceInfoHelper only when an ad record is present and its link is
     * non-empty. Otherwise the press is silently dropped.
     */
    fun onAdPressed() {
        val info = this.info ?: return

        val link = info.link
        if (link == null || link.length == 0) return

        DeviceInfoHelper.openUrl(activity, link)
    }

    //share listener
    override fun onShareSuccess() {
        val sdk = SyteVo.instance
        val message = sdk.getValue("mosdk_facebook_txt_success")
        // The success text is shown only after the server accepts the ShareRequest. A server error
        // shows nothing, even though the share itself succeeded.
        val request = ShareRequest(mActivity)
        request.setCallback(object : ResultCallback {
            override fun onResult(resultCode: Int, obj: Any?) {
                DeviceInfoHelper.showInfo(mActivity, message)
            }

            override fun onError(error: ZRError?) {}
        })
        request.sendShare(mUser!!.getID(), mUser!!.getName(), mGameUser!!)
    }

    override fun onShareCancel() {
        val sdk = SyteVo.instance
        val message = sdk.getValue("mosdk_facebook_txt_cancel")
        DeviceInfoHelper.showInfo(mActivity, message)
    }

    override fun onShareError() {
        val sdk = SyteVo.instance
        var format = sdk.getValue("mosdk_facebook_txt_error")
        // The error text is a format string with one placeholder, filled here with an empty string
        // because this callback carries no error detail.
        format = String.format(format!!, "")
        DeviceInfoHelper.showInfo(mActivity, format)
    }

    //invite listener
    override fun onInviteSuccess(userIDs: List<String>?) {
        // The success toast is shown immediately. The server InviteRequest afterwards only updates
        // data and never shows anything.
        val sdk = SyteVo.instance
        val message = sdk.getValue("mosdk_facebook_txt_success")
        DeviceInfoHelper.showInfo(mActivity, message)

        val request = InviteRequest(mActivity)
        request.setCallback(object : ResultCallback {
            override fun onResult(result: Int, obj: Any?) {
                // On server success, the returned list replaces the ureward of the invite entry
                // (key "3") in actData, so the data already in memory reflects the new rights.
                val invitedRights = obj as MutableList<Int>
                val data = actData.get("3")
                data!!.ureward = invitedRights
            }

            override fun onError(error: ZRError?) {}
        })
        request.invite(mUser!!.getID(), mUser!!.getName(), mGameUser!!, userIDs!!)
    }

    override fun onInviteCancel() {
        val sdk = SyteVo.instance
        val message = sdk.getValue("mosdk_facebook_txt_cancel")
        DeviceInfoHelper.showInfo(mActivity, message)
    }

    override fun onInviteError(errorCode: FacebookException?) {
        val sdk = SyteVo.instance
        var format = sdk.getValue("mosdk_facebook_txt_error")
        // Unlike onShareError, the placeholder is filled with the exception's text, for example
        // "null" when no exception object is given.
        format = String.format(format!!, errorCode.toString())
        DeviceInfoHelper.showInfo(mActivity, format)
    }

    /**
     * Tab buttons need real ids because each tab after the first is placed RIGHT_OF its
     * predecessor's id. On API 18 and above the platform generator is used; older levels fall back
     * to DeviceInfoHelper.nextId.
     */
    private fun getViewCustomId(): Int {
        if (Build.VERSION.SDK_INT > 17) {
            return View.generateViewId()
        }
        return DeviceInfoHelper.nextId()
    }

    override fun onStop() {
        super.onStop()

        val sdk = SyteVo.instance
        val transfer = sdk.transfer

        //cancel load ad
        transfer.cancelAd(AD_NAME)

        //cancel download
        val info = info
        // The ad slot is always cancelled. The image download is cancelled only if an ad record
        // arrived and its image download might still be running.
        if (info != null) transfer.cancelDownload(info.image)
    }

    override fun show() {
        super.show()
        // initUI runs after super.show on every show, so the content view, tabs and first panel
        // are rebuilt from the current config each time.
        initUI()
    }

    @SuppressLint("ResourceAsColor")
    fun initUI() {
        val sdk = SyteVo.instance
        // Replacing the content view discards all panels built by earlier calls. contentTab is
        // cleared below to match.
        setContentView(R.layout.mosdk_facebook_form)
        fbMainContent = findViewById<RelativeLayout>(R.id.mosdk_facebook_maincontent)
        fbMainContent!!.setBackground(ResourceLoader.loadDrawable(this.context, "dmsdk_facebook_activity_bg"))

        // A missing or empty config falls back to all four tab types in the default order.
        var tableTypeStr = sdk.getValue("mosdk_activity_type")
        if (tableTypeStr == null || tableTypeStr.length == 0) {
            tableTypeStr = "like,share,invite,model1"
        }

        // Split on bare commas without trimming. For example, "like, share" yields " share", which
        // matches no builder, so that tab gets a title of null and shows no panel.
        val types = tableTypeStr.split(",").toTypedArray()
        tableTypes = types

        val tabNum = types.size

        // Titles, tabs and panels are rebuilt from the current config each time, so stale entries
        // are cleared first.
        if (!tableTitles.isEmpty()) tableTitles.clear()
        // contentTab is reset with fbTab, so its indices stay parallel to the freshly created
        // buttons.
        fbTab.clear()
        contentTab.clear()

        val header = findViewById<RelativeLayout>(R.id.mosdk_facebook_header)
        // The 298dp header is split evenly between the tabs. With 4 tabs each one gets 74.5dp;
        // tabs after the first get 79.5dp and are pulled 5dp left over their neighbour.
        var widthDp = 298 / tabNum.toFloat()

        var item: String
        var title: String?
        var estFunc: View.OnClickListener? = null
        var btn: Button

        // For each configured type, this adds its key to tableTitles, creates a header button with
        // an id and a click handler, and reserves a null panel slot in contentTab at the same
        // index.
        for (i in 0 until tabNum) {
            item = types[i]
            tableTitles.add(i, item)
            title = getTitle(item)
            btn = Button(mActivity)
            btn.setId(getViewCustomId())
            btn.setTextSize(15f)
            val finalI = i
            // finalI is captured per iteration, so each button opens its own tab index.
            estFunc = View.OnClickListener { changeTab(finalI) }
            btn.setOnClickListener(estFunc)
            btn.setPadding(1, 1, 1, 1)
            btn.setText(title)

            // Tabs after the first overlap their left neighbour by this many pixels
            var dpVal = if (i != 0) 5 else 0
            var borderWidth = 22F
            // On a 2.0-density screen the 5dp overlap becomes 10px and the 22dp borderWidth
            // becomes 44px. borderWidth is not used further.
            dpVal = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal.toFloat(), metrics).toInt()
            borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth, metrics)
            // The width is the tab's dp share converted to pixels plus the overlap. With two tabs,
            // the second is 149dp plus 5dp wide with a -5dp left margin, so its right edge lands
            // where an unshifted 149dp tab would end.
            val lParam = RelativeLayout.LayoutParams(DeviceInfoHelper.dpToPx(mActivity, widthDp).toInt() + dpVal,  ViewGroup.LayoutParams.MATCH_PARENT)
            // The first tab anchors to the header's start and top. Every later tab, including the
            // last, sits RIGHT_OF the previous one, which is why ids must be set before this
            // point.
            if (i == 0) {
                lParam.addRule(RelativeLayout.ALIGN_PARENT_START)
                lParam.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            } else if (i == tabNum - 1) {
                lParam.addRule(RelativeLayout.RIGHT_OF, fbTab[i - 1].getId())
                lParam.leftMargin = -dpVal
            } else {
                lParam.addRule(RelativeLayout.RIGHT_OF, fbTab[i - 1].getId())
                lParam.leftMargin = -dpVal
            }
            header.addView(btn, lParam)
            fbTab.add(i, btn)
            contentTab.add(i, null)
        }

        fbClose = findViewById<ImageView>(R.id.mosdk_facebook_close)
        fbClose!!.setImageDrawable(ResourceLoader.loadDrawable(this.context, "dmsdk_facebook_activity_close_bg_b"))
        // Re-enabling the float window before closing is specific to this close icon. The back key
        // goes straight to close.
        fbClose!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                SyteVo.instance.enableFloatWondowToShow(mActivity)
                close()
            }
        })

        val content = findViewById<RelativeLayout>(R.id.mosdk_facebook_content)
        val bg = ResourceLoader.loadDrawable(this.context, "dmsdk_facebook_activty_content_bg")
        content.setBackground(bg)
        val scrollList = findViewById<RelativeLayout>(R.id.mosdk_facebook_bottom_content)

        // These two layouts are the shared containers every builder writes into: cached panels go
        // into contentLayout, and per-visit buttons go into footerLayout.
        contentLayout = content
        footerLayout = scrollList
        // Opens the first tab, which on a fresh form triggers the activity data request.
        changeTab(0)
    }

    /**
     * Restyles every tab as normal or selected, using per-position drawables and text colours. It
     * then either loads activity data first or builds the panel for the chosen tab.
     */
    private fun changeTab(tabIndex: Int) {
        var btn: Button? = null
        for (i in 0 until fbTab.size) {
            if (i != tabIndex) {
                btn = fbTab[i]
                btn.setBackground(getNormalItemBackGround(i))
                btn.setTextColor(Color.rgb(211, 198, 183))
            } else {
                btn = fbTab[i]
                btn.setBackground(getSelectedItemBackGround(i))
                btn.setTextColor(Color.rgb(136, 24, 8))
            }
        }

        // Until the server data arrives nothing is built. The callback in requestActivityData
        // calls changeTab again with the same index, and a failed request leaves actData empty, so
        // the next tab click tries again.
        if (actData.size == 0) {
            requestActivityData(tabIndex)

            return
        }

        // Dispatch uses the type key at this tab's position. A key outside the four known types
        // leaves the content area unchanged.
        val tagStr = tableTitles[tabIndex]
        if (activity_like_type_str == tagStr) {
            createLike()
        } else if (activity_share_type_str == tagStr) {
            createShare()
        } else if (activity_invite_type_str == tagStr) {
            createInvite()
        } else if (activity_mode1_type_str == tagStr) {
            creatModel1()
        }
    }

    /**
     * Builds the model1 tab: a cached panel with a downloaded image, plus a footer with an action
     * button and an explanation button.
     */
    private fun creatModel1() {
        val sdk = SyteVo.instance
        val activity = activity
        val scrollList = footerLayout

        val index = getIndex(activity_mode1_type_str)
        hideContent(index)
        scrollList!!.removeAllViews()
        hideArrow()

        // First visit creates and caches the panel. Later visits only make it visible again, so
        // the image is downloaded once per initUI.
        var customView = contentTab[index]

        if (customView != null) {
            customView.setVisibility(View.VISIBLE)
        } else {
            customView = ScrollView(activity)
            customView.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            val mainView = LayoutInflater.from(activity).inflate(R.layout.mosdk_facebook_form_share, null) as RelativeLayout
            customView.addView(mainView)
            ivIcon = mainView.findViewById<ImageView>(R.id.mosdk_id_img)
            ivIcon!!.setVisibility(View.VISIBLE)
            @SuppressLint("WrongViewCast") val spinner = ivIcon!!.background as AnimationDrawable
            spinner.start()
            adButton = mainView.findViewById<ImageButton>(R.id.mosdk_id_ad)
            adButton!!.setOnClickListener(this.adClickListener)
            DeviceInfoHelper.measureView(mainView)

            val task = ImageDownloadTask(activity)
            // This tab's own views: another tab built meanwhile takes over adButton and ivIcon.
            val icon = ivIcon!!
            val button = adButton!!
            task.setListener(object : ImageDownloadTask.ImageLoadListener {
                override fun onResult(code: Int, bmp: Bitmap?) {
                    spinner.stop()
                    icon.setVisibility(View.INVISIBLE)
                    if (code == 0) {
                        button.setImageBitmap(bmp)
                    }
                }
            })

            // Image URL from config, with a fixed fallback URL when it is empty.
            var adImageUrl = sdk.getValue("mosdk_model_model1_image")
            if (adImageUrl == null || adImageUrl.length == 0) {
                adImageUrl = "http://img5.duitang.com/uploads/item/201411/26/20141126144404_dc5Qk.png"
            }
            task.load(adImageUrl)

            // Stored at this tab's index so hideContent and the next visit find it.
            contentTab[index] = customView
            contentLayout!!.addView(customView)
        }

        val btnParam = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        btnParam.addRule(RelativeLayout.CENTER_IN_PARENT)
        btnParam.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, metrics).toInt()
        btnParam.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, metrics).toInt()

        // Footer button text comes from config and falls back to "model1" when missing or empty.
        var btnTitle: CharSequence? = sdk.getValue("mosdk_model_model1_buttonword")
        if (btnTitle == null || btnTitle.length == 0) btnTitle = "model1"
        val actionBtn = Button(activity)
        actionBtn.setBackground(ResourceLoader.loadDrawable(activity.getApplicationContext(), "dmsdk_facebook_activity_send_bg"))
        actionBtn.setText(btnTitle)
        actionBtn.setTextSize(12f)
        actionBtn.setTextColor(Color.rgb(100, 18, 4))
        actionBtn.setPadding(1, 1, 1, 1)
        actionBtn.setLayoutParams(btnParam)
        // Records the activity on the server and opens the configured link. The request's result
        // and error are both ignored.
        actionBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val appId = sdk.getValue("mosdk_morlia_app_id")
                val sdkActid = sdk.getValue("mosdk_model_model1_activityId")

                val packageName = mActivity.getPackageName()
                val userId = sdk.user!!.getID()
                val roleId = mGameUser!!.getRoleId()
                val serverId = mGameUser!!.getServerId()
                // User id comes from SyteVo.instance.user, while role and server come from
                // mGameUser passed in the args.
                val request = ActivityRequest(mActivity)
                request.setListener(object : ResultCallback {
                    override fun onResult(result: Int, obj: Any?) {}

                    override fun onError(error: ZRError?) {}
                })
                request.requestActivity(appId!!, sdkActid, packageName, userId, roleId, serverId)

                // The web page opens right after the request is sent, without waiting for its
                // result. A null link is passed through to openWebWithUrl as is.
                val adLink = sdk.getValue("mosdk_model_model1_link")
                openWebWithUrl(adLink)
            }
        })
        scrollList.addView(actionBtn)

        scrollList.addView(createExplanation(activity_mode1_type_str))
    }

    /**
     * Returns a small button that opens the description popup for a tab. The text is read once
     * here, so a later config change shows only after the footer is rebuilt on the next tab visit.
     */
    private fun createExplanation(curTabType: String): TextView {
        val sdk = SyteVo.instance
        var text: String?
        when (curTabType) {
            activity_like_type_str -> text = sdk.getValue("mosdk_facebook_txt_act_desc_like")
            activity_share_type_str -> text = sdk.getValue("mosdk_facebook_txt_act_desc_share")
            activity_mode1_type_str -> {
                text = sdk.getValue("mosdk_model_model1_describe")
                if (text == null || text.length == 0) {
                    text = "medel1描述文字"
                }
            }
            else -> text = sdk.getValue("mosdk_facebook_txt_act_desc_invite")
        }

        val desBtnWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, metrics).toInt()
        val desBtnHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, metrics).toInt()

        // The 30dp by 30dp size given to the constructor is overwritten below, so the button ends
        // up 20dp square with a 10dp end margin, vertically centred at the parent's end.
        val params = RelativeLayout.LayoutParams(desBtnWidth, desBtnHeight)
        params.rightMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, metrics).toInt()
        params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, metrics).toInt()
        params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, metrics).toInt()
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        params.addRule(RelativeLayout.ALIGN_PARENT_END)

        val desBtn = Button(mActivity)
        desBtn.setBackground(ResourceLoader.loadDrawable(mActivity.getApplicationContext(), "dmsdk_facebook_activity_show_des_btn_bg"))
        desBtn.setLayoutParams(params)
        // The click passes the text captured above, including null when a key is absent.
        desBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showDes(text)
            }
        })

        return desBtn
    }

    /**
     * 显示简介弹窗
     */
    private fun showDes(text: String?) {
        // Removing any open popup first keeps at most one popup on screen.
        closeDes()

        // Fixed 315dp by 229dp popup. On a 3.0-density screen this is 945 by 687 pixels.
        var desContentWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 315f, metrics).toInt()
        var desContentHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 229f, metrics).toInt()

        val params = RelativeLayout.LayoutParams(desContentWidth, desContentHeight)

        val mainView = LayoutInflater.from(mActivity).inflate(R.layout.mosdk_facebook_form_des, null) as RelativeLayout
        mDesView = mainView

        val desFrame = mainView.findViewById<RelativeLayout>(R.id.mosdk_facebook_des_frame)
        val desBgDrawable = ResourceLoader.loadDrawable(this.context, "dmsdk_facebook_des_content_bg")
        desFrame.setBackground(desBgDrawable)

        val closeBtn = mainView.findViewById<ImageView>(R.id.mosdk_facebook_des_close)
        val closeDrawable = ResourceLoader.loadDrawable(this.context, "dmsdk_facebook_activty_close_des_btn_bg")
        closeBtn.setImageDrawable(closeDrawable)

        mainView.setLayoutParams(params)

        val tvContent = mainView.findViewById<TextView>(R.id.mosdk_facebook_des_content)
        tvContent.setText(text)

        closeBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                closeDes()
            }
        })

        // Clicks on the close icon and on the popup background both close it. Clicks on the text
        // are absorbed by desTextClickListener.
        mainView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                closeDes()
            }
        })

        tvContent.setOnClickListener(this.desTextClickListener)

        // Added to fbMainContent after the other views, so it draws on top of the tabs and panels.
        fbMainContent!!.addView(mDesView)
    }

    //点击简介弹窗上相关文字的监听器
    private val desTextClickListener: View.OnClickListener

        get() = View.OnClickListener {
            // Consumes the click so it does not close the popup
        }

    /**
     * 关闭简介弹窗
     */
    private fun closeDes() {
        // Safe to call repeatedly. It does nothing once the popup is gone.
        if (mDesView != null) {
            fbMainContent!!.removeView(mDesView)
            mDesView = null
        }
    }

    private fun createLike() {
        val sdk = SyteVo.instance
        sdk.transfer
        val activity = activity
        val scrollList = footerLayout

        //   更新对应索引的分享红点
        if (!FacebookCache.hasFlag(mActivity, redVal, 1)) {
            // Like, share and invite use the values 1, 2 and 4 here. When the like value is not
            // yet flagged in redVal, it is added to the stored "morlia_facebook_red" count.
            FacebookCache.addCount(mActivity, "morlia_facebook_red", 1)
            // redVal is re-read after each addition, so later checks in this form use the stored
            // total rather than the starting 0.
            redVal = FacebookCache.getCount(mActivity, "morlia_facebook_red")
        }


        // getIndex returns 0 when the type is missing, but changeTab only reaches here for a type
        // present in tableTypes.
        val index = getIndex(activity_like_type_str)
        hideContent(index)
        scrollList!!.removeAllViews()
        hideArrow()

        // Same caching rule as the other tabs: the panel is created and its image requested only
        // on the first visit.
        var customView = contentTab[index]

        if (customView != null) {
            customView.setVisibility(View.VISIBLE)
        } else {
            customView = ScrollView(activity)
            customView.setLayoutParams(ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            val mainView = LayoutInflater.from(activity).inflate(R.layout.mosdk_facebook_form_like, null) as RelativeLayout
            customView.addView(mainView)

            //Init View
            val adButton = mainView.findViewById<ImageButton>(R.id.mosdk_id_ad)
            // This panel's button and spinner are locals handed to LikeImageListener, so the
            // shared adButton and ivIcon fields are left untouched.
            val progImg = mainView.findViewById<ImageView>(R.id.mosdk_id_img)
            progImg.setVisibility(View.VISIBLE)
            val spinner = progImg.background as AnimationDrawable
            spinner.start()
            DeviceInfoHelper.measureView(mainView)

            //Init Facebook Like Image AD
            val task = ImageDownloadTask(activity)
            task.setListener(SnsViewForm.LikeImageListener(adButton, spinner, progImg))

            var adImageUrl = sdk.getValue("mosdk_model_like_image")
            if (adImageUrl == null || adImageUrl.length == 0) {
                adImageUrl = "http://img5.duitang.com/uploads/item/201411/26/20141126144404_dc5Qk.png"
            }

            task.load(adImageUrl)
            contentTab[index] = customView
            contentLayout!!.addView(customView)
        }

        Plugin.instance

        var likeStr: CharSequence? = sdk.getValue("mosdk_model_like_buttonword")
        if (likeStr == null || likeStr.length == 0) {
            likeStr = "赞"
        }

        val btnParam = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        btnParam.addRule(RelativeLayout.CENTER_IN_PARENT)
        btnParam.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, metrics).toInt()
        btnParam.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, metrics).toInt()

        // A new like button replaces the footer's content on every visit, after removeAllViews
        // above.
        val likeBtn = Button(mActivity)
        likeBtn.setText(likeStr)
        likeBtn.setTextSize(12f)
        likeBtn.setTextColor(Color.rgb(100, 18, 4))//#641204
        likeBtn.setPadding(1, 1, 1, 1)
        likeBtn.setLayoutParams(btnParam)
        likeBtn.setBackground(ResourceLoader.loadDrawable(activity.getApplicationContext(), "dmsdk_facebook_activity_send_bg"))
        likeBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The server reply is a string code, read only when the result code is 0.
                val request = LikeRequest(mActivity)
                request.setCallback(object : ResultCallback {
                    override fun onResult(result: Int, obj: Any?) {
                        if (result != 0) return
                        val str_ = obj as String
                        // "1" leads to the bind-account prompt, "2" shows the success text and "3"
                        // shows the reward-received text. Any other code, or an empty configured
                        // text, shows nothing.
                        if ("1" == str_) {
                            guideUsersToBindAccounts(mUser, mActivity)
                        } else if ("2" == str_) {
                            val sdk_ = SyteVo.instance
                            val msg_ = sdk_.getValue("mosdk_facebook_txt_success")

                            if (msg_ != null && msg_.length > 0) {
                                DeviceInfoHelper.showInfo(activity, msg_)
                            }
                        } else if ("3" == str_) {
                            val sdk_ = SyteVo.instance
                            val msg_ = sdk_.getValue("mosdk_facebook_txt_like_received_success")

                            if (msg_ != null && msg_.length > 0) {
                                DeviceInfoHelper.showInfo(activity, msg_)
                            }
                        }
                    }

                    override fun onError(error: ZRError?) {
                        if (error != null) {
                            val sdk = SyteVo.instance
                            val msg = sdk.getValue("message_send_reward_failed")
                            DeviceInfoHelper.showError(mActivity, msg)
                        }
                    }
                })
                // Sends the current mLikeCount along with the user and game user. Errors show the
                // "message_send_reward_failed" text.
                request.sendLike(mUser!!.getID(), mUser!!.getName(), mGameUser!!, mLikeCount)
            }
        })

        footerLayout!!.addView(likeBtn)

        footerLayout!!.addView(createExplanation(activity_like_type_str))
    }

    private fun createShare() {
        val sdk = SyteVo.instance
        sdk.transfer
        val activity = activity
        val scrollList = footerLayout

        //   更新对应索引的分享红点
        if (!FacebookCache.hasFlag(activity, redVal, 2)) {
            // Share uses the value 2 for the same stored "morlia_facebook_red" count that like and
            // invite update.
            FacebookCache.addCount(activity, "morlia_facebook_red", 2)
            redVal = FacebookCache.getCount(activity, "morlia_facebook_red")
        }


        // Share and model1 both inflate the share layout and assign adButton and ivIcon, so the
        // fields point to whichever of the two was built last.
        val index = getIndex(activity_share_type_str)
        hideContent(index)
        scrollList!!.removeAllViews()
        hideArrow()

        var customView = contentTab[index]

        if (customView != null) {
            customView.setVisibility(View.VISIBLE)
        } else {
            customView = ScrollView(activity)
            customView.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            val mainView = LayoutInflater.from(activity).inflate(R.layout.mosdk_facebook_form_share, null) as RelativeLayout
            customView.addView(mainView)
            ivIcon = mainView.findViewById<ImageView>(R.id.mosdk_id_img)
            ivIcon!!.setVisibility(View.VISIBLE)
            val spinner = ivIcon!!.background as AnimationDrawable
            spinner.start()
            adButton = mainView.findViewById<ImageButton>(R.id.mosdk_id_ad)
            adButton!!.setOnClickListener(this.shareAdClickListener)
            DeviceInfoHelper.measureView(mainView)

            val task = ImageDownloadTask(activity)
            // This tab's own views: another tab built meanwhile takes over adButton and ivIcon.
            val icon = ivIcon!!
            val button = adButton!!
            task.setListener(object : ImageDownloadTask.ImageLoadListener {
                override fun onResult(code: Int, bmp: Bitmap?) {
                    spinner.stop()
                    icon.setVisibility(View.INVISIBLE)
                    if (code == 0) {
                        button.setImageBitmap(bmp)
                    }
                }
            })
            var adImageUrl = sdk.getValue("mosdk_model_share_image")
            if (adImageUrl == null || adImageUrl.length == 0) {
                adImageUrl = "http://img5.duitang.com/uploads/item/201411/26/20141126144404_dc5Qk.png"
            }
            task.load(adImageUrl)

            contentTab[index] = customView
            contentLayout!!.addView(customView)
        }

        val btnParam = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        btnParam.addRule(RelativeLayout.CENTER_IN_PARENT)
        btnParam.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, metrics).toInt()
        btnParam.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, metrics).toInt()

        val shareTitle = sdk.getValue("mosdk_facebook_t_share_btn")
        val actionBtn = Button(activity)
        actionBtn.setBackground(ResourceLoader.loadDrawable(activity.getApplicationContext(), "dmsdk_facebook_activity_send_bg"))
        actionBtn.setText(shareTitle)
        actionBtn.setTextSize(12f)
        actionBtn.setTextColor(Color.rgb(100, 18, 4))
        actionBtn.setPadding(1, 1, 1, 1)
        actionBtn.setLayoutParams(btnParam)
        // Fills the share bundle from Plugin.instance with action "update". The outcome returns
        // through onShareSuccess, onShareCancel or onShareError.
        actionBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val plugin = Plugin.instance
                val bundle = Bundle()
                bundle.putString("action", "update")
                bundle.putString("title", plugin!!.shareTitle)
                bundle.putString("desc", plugin.shareMessage)
                bundle.putString("img", plugin.shareImage)
                bundle.putString("url", plugin.shareUrl)
                // Uses the dialog's activity rather than mActivity as the context for the share.
                mShare!!.share(activity, bundle)
            }
        })
        scrollList.addView(actionBtn)

        scrollList.addView(createExplanation(activity_share_type_str))
    }

    private fun createInvite() {
        val sdk = SyteVo.instance

        //   更新对应索引的分享红点
        if (!FacebookCache.hasFlag(mActivity, redVal, 4)) {
            // Invite uses the value 4 for the same stored "morlia_facebook_red" count.
            FacebookCache.addCount(mActivity, "morlia_facebook_red", 4)
            redVal = FacebookCache.getCount(mActivity, "morlia_facebook_red")
        }

        val index = getIndex(activity_invite_type_str)
        hideContent(index)
        footerLayout!!.removeAllViews()
        // Invite is the only tab that calls showArrow. Every other builder calls hideArrow.
        showArrow()
        var customView = contentTab[index]
        if (customView != null) {
            customView.setVisibility(View.VISIBLE)
        } else {
            // The invite panel requires the "3" entry in actData and fails if it is absent. Its
            // num and nmax are copied only here, so the progress text keeps the values from the
            // first visit.
            val data = actData.get("3")
            val inviteData = data!!.rewards
            mInviteNum = data.num
            mInviteMax = data.nmax

            customView = ScrollView(mActivity)
            customView.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            val innerView = RelativeLayout(mActivity)
            innerView.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            val views = ArrayList<RelativeLayout>()
            // One row per reward entry. Each entry map supplies "content", used to build a
            // "mosdk_" string key, and "num", formatted into the target text.
            for (i in inviteData.indices) {
                val map = inviteData[i]
                val mainView = LayoutInflater.from(mActivity).inflate(R.layout.mosdk_facebook_form_invite, null) as RelativeLayout

                val btnImg = mainView.findViewById<Button>(R.id.mosdk_facebook_invite_detail_img)
                btnImg.setBackground(ResourceLoader.loadDrawable(this.context, "dmsdk_facebook_activity_invite_icon"))
                val tvTarget = mainView.findViewById<TextView>(R.id.mosdk_facebook_invite_detail_target)
                val tvTitle = mainView.findViewById<TextView>(R.id.mosdk_facebook_invite_detail_content)
                val btnInvite = mainView.findViewById<Button>(R.id.mosdk_facebook_invite_detail_button)
                btnInvite.setBackground(ResourceLoader.loadDrawable(this.context, "dmsdk_facebook_activity_invite_btn_bg"))
                btnInvite.setText(sdk.getValue("mosdk_facebook_t_invite_btn"))
                // Every row's button starts the same invite. The row's own target does not affect
                // the request.
                btnInvite.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        doInvite()
                    }
                })
                var targetStr = sdk.getValue("mosdk_facebook_t_invite_num")
                var titleStr = sdk.getValue("mosdk_" + map.get("content"))
                targetStr = String.format(targetStr!!, map.get("num"))
                tvTarget.setText(targetStr)
                tvTitle.setText(titleStr)
                //展示列表使用
                views.add(i, mainView)
                // Rows overlap in one RelativeLayout and are spaced by top margin. For example,
                // the third row (i = 2) sits 94dp from the top.
                if (i > 0) {
                    val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (i * 47).toFloat(), metrics)
                    var layout = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    layout.topMargin = height.toInt()
                    innerView.addView(mainView, layout)
                } else {
                    innerView.addView(mainView)
                }
            }

            customView.addView(innerView)

            contentTab[index] = customView
            contentLayout!!.addView(customView)
        }

        // The footer progress text and explanation button are rebuilt on every visit. Only the
        // rows above are cached.
        val progressStr = sdk.getValue("mosdk_facebook_txt_invite_pb")
        //添加进度条
        val progressBarLp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        progressBarLp.addRule(RelativeLayout.CENTER_VERTICAL)
        progressBarLp.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, metrics).toInt()
        progressBarLp.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 146f, metrics).toInt()
        progressBarLp.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23f, metrics).toInt()
        val progBarView = LayoutInflater.from(mActivity).inflate(R.layout.mosdk_facebook_form_invite_progress, null) as RelativeLayout
        progBarView.setBackground(ResourceLoader.loadDrawable(this.context, "dmsdk_facebook_activity_invited_progress_bg"))
        progBarView.setLayoutParams(progressBarLp)
        // The progress string is a format with two values. With num 3 and nmax 10 it is filled as
        // 3 then 10.
        val progStr = String.format(progressStr!!, mInviteNum, mInviteMax)
        val progTv = progBarView.findViewById<TextView>(R.id.mosdk_facebook_progressBar_text)
        progTv.setText(progStr)
        footerLayout!!.addView(progBarView)

        footerLayout!!.addView(createExplanation(activity_invite_type_str))
    }

    /**
     * Sends the Plugin's invite message through mShare. The result arrives through
     * onInviteSuccess, onInviteCancel or onInviteError.
     */
    private fun doInvite() {
        val fb = Plugin.instance
        val bundle = Bundle()
        bundle.putString("invite_msg", fb!!.inviteMessage)
        mShare!!.invite(mActivity, bundle)
    }

    private fun openWebWithUrl(strUrl: String?) {
        // The intent is built with the application context but started from mActivity, so it opens
        // in the current task. The page to load is passed under "urlforload".
        val intent = Intent(mActivity.getApplicationContext(), HNWLoaderActivity::class.java)
        val bundle = Bundle()
        bundle.putString("urlforload", strUrl)
        intent.putExtras(bundle)
        mActivity.startActivity(intent)
    }

    private fun getNormalItemBackGround(pos: Int): Drawable {
        // Drawable names encode the tab count and the position. With 4 tabs, tab 2 uses
        // "dmsdk_facebook_itent_normal_4_2", so a drawable must exist for every count and position
        // in use, or the non-null assertion fails.
        val string = "dmsdk_facebook_itent_normal_" + tableTitles.size + "_" + pos
        return DeviceInfoHelper.getDrawable(context, string)!!
    }

    private fun getSelectedItemBackGround(pos: Int): Drawable {
        // Selected counterpart of the name above, for example "dmsdk_facebook_itent_selected_4_2".
        val string = "dmsdk_facebook_itent_selected_" + tableTitles.size + "_" + pos
        return DeviceInfoHelper.getDrawable(context, string)!!
    }

    /**
     * Returns the first position of the type in tableTypes, or 0 when it is absent. With duplicate
     * entries, the later ones share the first one's panel slot.
     */
    private fun getIndex(str: String): Int {
        var index = 0
        for (i in tableTypes!!.indices) {
            if (tableTypes!![i] == str) {
                index = i
                break
            }
        }

        return index
    }

    /**
     * INVISIBLE rather than GONE: the panels are stacked in contentLayout and keep their layout
     * space while hidden. Slots that are still null are skipped.
     */
    private fun hideContent(index: Int) {
        var customView: ScrollView? = null
        for (i in contentTab.indices) {
            if (i != index) {
                customView = contentTab[i]
                if (customView != null) {
                    customView.setVisibility(View.INVISIBLE)
                }
            }
        }
    }

    /**
     * Only acts when an arrow image has been assigned.
     */
    private fun hideArrow() {
        if (scrollArrowImg != null) {
            scrollArrowImg!!.setVisibility(View.INVISIBLE)
        }
    }

    private fun showArrow() {
    }

    /**
     * Alert shown when the like request answers "1". Its positive button opens the bind form and
     * its negative button only dismisses the alert.
     */
    private fun guideUsersToBindAccounts(user: LTUser?, activity: QWActivity) {
        val title = DeviceInfoHelper.getStringResource(activity, "mosdk_str_alert_info")
        val message = SyteVo.instance.getValue("mosdk_facebook_txt_like_guide_users_message")
        val bindText = DeviceInfoHelper.getStringResource(activity, "mosdk_str_alert_btn_go_to_bind")
        val cancelText = DeviceInfoHelper.getStringResource(activity, "mosdk_str_alert_btn_cancel")
        AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setPositiveButton(bindText, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    jumpTopBindForm(user, activity)
                }
            })
            .setNegativeButton(cancelText, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            .create().show()
    }

    private fun jumpTopBindForm(user: LTUser?, activity: QWActivity) {
        val map = HashMap<String, Any>()
        map["arg.user"] = mUser!!
        map["arg.hide.back"] = true
        map["arg.content.type"] = FormContentType.Phone
        // The bind form receives mUser rather than the user parameter, with the back button hidden
        // and the phone content type.
        activity.state(BindFrom::class.java, map, false)
    }

    /**
     * Returns the configured tab title. Only model1 has a fallback text, and an unknown type gives
     * null, which leaves the tab button without text.
     */
    private fun getTitle(key: String): String? {
        val sdk = SyteVo.instance

        if ((activity_like_type_str == key)) {
            return sdk.getValue("mosdk_facebook_t_like")
        }
        if (activity_share_type_str == key) {
            return sdk.getValue("mosdk_facebook_t_share")
        }
        if (activity_invite_type_str == key) {
            return sdk.getValue("mosdk_facebook_t_invite")
        }
        if (activity_mode1_type_str == key) {
            var value: String? = sdk.getValue("mosdk_model_model1_title")
            if (value == null || value.length == 0) {
                value = "model1"
            }

            return value
        }

        return null
    }

    private fun requestActivityData(index: Int) {
        val request = FacebookActivityRequester(mActivity)
        request.setCallback(object : ResultCallback {
            override fun onResult(result: Int, obj: Any?) {
                // Replaces the whole map and reads fblikeOpen from the "1" entry, which must
                // exist. It then re-enters changeTab, which now finds data and builds the tab.
                actData = obj as HashMap<String, LikeInfo>
                fblikeOpen = actData.get("1")!!.fblike
                changeTab(index)
            }

            // Errors are ignored. actData stays empty, so the tab shows no content until the next
            // changeTab call requests again.
            override fun onError(error: ZRError?) {}
        })
        request.requestActivity(mUser!!.getID(), mUser!!.getName(), mGameUser!!)
    }

    /**
     * 赞
     */
    class LikeImageListener(ibtn: ImageButton, spinner: AnimationDrawable, view: ImageView) : ImageDownloadTask.ImageLoadListener {
        private val view: ImageView
        private val spinner: AnimationDrawable
        private val button: ImageButton

        init {
            button = ibtn
            this.spinner = spinner
            this.view = view
        }

        /**
         * Sets whatever bitmap arrives, without checking the code, then stops the spinner and
         * hides the progress image. As a nested, non-inner class, it keeps only the three views it
         * was given.
         */
        override fun onResult(code: Int, bitmap: Bitmap?) {
            button.setImageBitmap(bitmap)
            spinner.stop()
            view.setVisibility(View.INVISIBLE)
        }
    }
}
