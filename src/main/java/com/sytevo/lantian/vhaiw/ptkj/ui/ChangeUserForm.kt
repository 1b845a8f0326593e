/*
 * Builds a full-screen login dialog that either shows a previously stored user for one-tap token
 * login or shows account and password fields, and also offers sign-up, guest, Facebook and Google
 * login and password recovery. The constructor wires every view and picks the starting mode from
 * the stored user count and the "arg.user.name" argument. The shared flag loginEiditVieVisibility
 * and the field mUser then decide what the login button does. Picks and deletions in the
 * stored-user dropdown come back through selectItem and deletedItem, which switch modes and
 * refresh the shown account. Provider results arrive through the AuthListener methods once
 * initAuths has registered this form, while the actual login calls and statistics go through the
 * Plugin and SyteVo singletons.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.content.Context
import android.graphics.Typeface
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sytevo.lantian.sdk.AuthListener
import com.sytevo.lantian.sdk.AuthProvider
import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.LTUser
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.sdk.YQConstants
import com.sytevo.lantian.sdk.ZRError
import com.sytevo.lantian.sdk.account.Plugin
import com.sytevo.lantian.vhaiw.resourceloader.ResourceLoader
import com.sytevo.lantian.vhaiw.ui.ActivityDialog
import com.sytevo.lantian.vhaiw.ui.QWActivity

/**
 * 用户选择框,通过此框,用户可以进行登录注册操作
 * 通过参数arg.user.name设定待登录用户名
 */

class ChangeUserForm(aActivity: QWActivity, aArgs: HashMap<String, Any>) : ActivityDialog(aActivity), YQConstants, AuthListener, LoggedUsersAdapter.UserActionListener {

    /**
     * The stored user shown in the logged-user row. The login button, a click on the account name
     * and find-password act on it, and it is null when no stored user has been chosen.
     */
    private var mUser: LTUser? = null
    private val mLoggedUsersLayouyt: RelativeLayout
    private val usersListView: ListView
    private val listviewFooter: RelativeLayout
    private val listViewAdapter: LoggedUsersAdapter
    private lateinit var mAccountEditTextLayout: RelativeLayout
    private lateinit var mPassWordEditTextLayout: RelativeLayout
    private val mETUser: EditText
    private lateinit var mEtUserShowLoggedUsers: ImageView
    private val mETPwd: EditText
    /**
     * True while the account and password fields are shown, so the login button runs a
     * typed-credentials login; false means it runs a token login for mUser. Every mode switch must
     * set it together with the layouts' visibility.
     */
    private var loginEiditVieVisibility: Boolean = false
    /**
     * These four buttons are kept as fields only so that setAllBtnSendersEnable can enable them
     * again later.
     */
    private val loginButton: Button
    private val facebookButton: Button
    private val googleButton: Button
    private val guestButton: Button


    init {

        window!!.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)

        val context = context
        setContentView(R.layout.sytevo_change_user_form_layout)

        // Called after setContentView so the dialog window fills the whole screen.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // 是否显示返回按键
        val _canBack = aActivity.canBack()

        // Registers this form on every auth provider before any button exists, so provider results
        // reach the authLogin callbacks below.
        initAuths(aActivity, this)

        val sytevoBackBtn = findViewById<ImageButton>(R.id.mosdk_id_back)
        sytevoBackBtn.setImageBitmap(ResourceLoader.loadBitmap(context, "mosdk_platform_back"))
        // INVISIBLE keeps the button's space in the layout; onBackPressed checks canBack again
        // anyway.
        sytevoBackBtn.visibility = if (_canBack) View.VISIBLE else View.INVISIBLE
        sytevoBackBtn.setOnClickListener { onBackPressed() }

        // Portrait uses the right-hand close button and hides nothing else; landscape hides that
        // one and uses the left-hand button instead. Both call onClose.
        if (isPORTRAIT()) {
            val closeBtn = findViewById<ImageButton>(R.id.hawai_form_right_close_button)
            closeBtn.setOnClickListener{onClose()}
            closeBtn.background = ResourceLoader.loadDrawable(context, "dl_v2_right_close_bg")
            closeBtn.visibility = View.VISIBLE
        } else {
            val closeBtn = findViewById<ImageButton>(R.id.hawai_form_right_close_button)
            closeBtn.visibility = View.GONE

            val left_closeBtn = findViewById<ImageButton>(R.id.sytevo_close_button)
            left_closeBtn.background = ResourceLoader.loadDrawable(getContext(), "dl_v2_close_bg")
            // Like the portrait close button, this one dismisses and notifies that login was
            // cancelled.
            left_closeBtn.setOnClickListener{onClose()}

        }


        val sytevo = SyteVo.getInstance()
        val plugin = Plugin.getPluginInstance()

        mLoggedUsersLayouyt = findViewById(R.id.mosdk_login_form_logined_user_bg)

        usersListView = findViewById(R.id.mosdk_login_form_logined_users_list_view)
        // Inflated with no parent because the ListView lays out its own footer; it holds the
        // add-account button.
        listviewFooter = LayoutInflater.from(context).inflate(R.layout.mosdk_login_form_logged_users_listview_footer_layout, null) as RelativeLayout

        // The adapter gets this form as its UserActionListener, so picks and deletions in the list
        // come back to selectItem and deletedItem.
        listViewAdapter = LoggedUsersAdapter(usersListView, this, context)

        usersListView.adapter = listViewAdapter
        usersListView.addFooterView(listviewFooter)


        // Tapping the arrow toggles the dropdown, and its image is swapped to match: the "hide"
        // image while the list is open, the "show" image while it is closed.
        var showLoggedUserArrorImageView: ImageView = findViewById(R.id.mosdk_login_form_logined_user_show_users_list_imageview) as ImageView

        // 已登录账户部分触发器
        showLoggedUserArrorImageView.setOnClickListener{
            if (usersListView.visibility === View.VISIBLE) {
                usersListView.visibility = View.GONE
                showLoggedUserArrorImageView.setImageBitmap(ResourceLoader.loadBitmap(activity, "mosdk_login_form_show_logged_users"))

            } else {
                usersListView.visibility = View.VISIBLE
                // bringToFront keeps the opened list above the overlapping row and field layouts.
                usersListView.bringToFront()
                showLoggedUserArrorImageView.setImageBitmap(ResourceLoader.loadBitmap(activity, "mosdk_login_form_hide_logged_users"))
            }
        }

        val listviewAddAccountBtn: Button = listviewFooter.findViewById(R.id.mosdk_login_form_logged_users_listview_footer_btn)
        // This listener reads mAccountEditTextLayout and mPassWordEditTextLayout, which are
        // assigned a few lines below; that works because a click can only happen after the
        // constructor has finished.
        listviewAddAccountBtn.setOnClickListener {
            val plugin = Plugin.getPluginInstance()!!
            val userCount = plugin.userCount
            // Manual entry opens only while the stored user count is at most 5. For example, 3
            // users shows the fields, while 6 users shows the account-limit message and changes
            // nothing.
            if (5 >= userCount) {
                mLoggedUsersLayouyt.visibility = View.GONE
                usersListView.visibility = View.GONE
                mAccountEditTextLayout.visibility = View.VISIBLE
                mAccountEditTextLayout.bringToFront()
                mPassWordEditTextLayout.visibility = View.VISIBLE
                mPassWordEditTextLayout.bringToFront()
                // With the flag set, the login button switches to typed credentials, and the arrow
                // inside the account field lets the user reopen the dropdown.
                loginEiditVieVisibility = true
                mEtUserShowLoggedUsers.visibility = View.VISIBLE
                mEtUserShowLoggedUsers.setImageBitmap(ResourceLoader.loadBitmap(activity, "mosdk_login_form_show_logged_users"))

            } else {
                DeviceInfoHelper.showInfo(context, DeviceInfoHelper.getStringResource(context, "mosdk_str_i_acc_num_limit"))
            }
        }

        // 账号密码登录部分
        mAccountEditTextLayout = findViewById<View>(R.id.mosdk_et_user_bg) as RelativeLayout
        mPassWordEditTextLayout = findViewById(R.id.mosdk_et_pwd_bg) as RelativeLayout

        // 用户名提示栏
        var accountTipImageView: ImageView = findViewById(R.id.sytevo_form_bind_account_tip) as ImageView
        accountTipImageView.setImageBitmap(ResourceLoader.loadBitmap(context, "dl_v2_icon_tip_account"))

        // 密码1提示栏
        var password_tip1_ImageView: ImageView = findViewById(R.id.sytevo_form_bind_password1_tip) as ImageView
        password_tip1_ImageView.setImageBitmap(ResourceLoader.loadBitmap(context, "dl_v2_icon_tip_pw"))

        // 密码2提示栏
        var password_tip2_ImageView: ImageView = findViewById(R.id.sytevo_form_bind_password2_tip) as ImageView

        // The count is read once here. It drives both the arrow's visibility and the start mode
        // below, and it is not read again when users are added or removed later.
        val userCount = plugin!!.userCount

        mETUser = findViewById<View>(DeviceInfoHelper.findResourceId(context, "mosdk_et_user")) as EditText

        mEtUserShowLoggedUsers = findViewById<View>(R.id.mosdk_login_form_et_user_show_users_list_imageview) as ImageView
        // With no stored users the arrow is hidden but keeps its space, because there is no list
        // to open.
        mEtUserShowLoggedUsers.visibility = if (userCount == 0) View.INVISIBLE else View.VISIBLE
        mEtUserShowLoggedUsers.setOnClickListener {
            if (usersListView.visibility === View.VISIBLE) {
                usersListView.visibility = View.GONE
                mEtUserShowLoggedUsers.setImageBitmap(ResourceLoader.loadBitmap(activity, "mosdk_login_form_show_logged_users"))
            } else {
                usersListView.visibility = View.VISIBLE
                usersListView.bringToFront()
                mEtUserShowLoggedUsers.setImageBitmap(ResourceLoader.loadBitmap(activity, "mosdk_login_form_hide_logged_users"))
            }
        }

        mETPwd = findViewById<View>(DeviceInfoHelper.findResourceId(context, "mosdk_et_pwd")) as EditText
        // The password starts masked, and the default typeface is set right after the input type.
        mETPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        mETPwd.typeface = Typeface.DEFAULT

        val mPasswordVisibilityImageButton = findViewById<ImageButton>(R.id.mosdk_et_pwd_imge_pw_visibility)
        mPasswordVisibilityImageButton.setImageBitmap(ResourceLoader.loadBitmap(getContext(), "mosdk_login_form_hide_password"))
        mPasswordVisibilityImageButton.setOnClickListener{
            val inputType = mETPwd.inputType
            // Any input type other than plain TYPE_CLASS_TEXT, including the masked start value,
            // counts as hidden, so a tap switches it to plain text and shows the other icon.
            if (InputType.TYPE_CLASS_TEXT != inputType) {
                mETPwd.inputType = InputType.TYPE_CLASS_TEXT
                mPasswordVisibilityImageButton.setImageBitmap(ResourceLoader.loadBitmap(activity, "mosdk_login_form_show_password"))
            } else {
                mETPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                // The typeface is set again because setting a password input type can change the
                // font of the field.
                mETPwd.typeface = Typeface.DEFAULT
                mPasswordVisibilityImageButton.setImageBitmap(ResourceLoader.loadBitmap(activity, "mosdk_login_form_hide_password"))
            }
        }

        val _arg_user_name_obj = aArgs["arg.user.name"]

        // For example, 2 stored users and no name argument shows the first stored user. A name
        // argument, or zero stored users, opens the typed-credentials fields instead, prefilled
        // with the name when one is given.
        if (userCount != 0 && _arg_user_name_obj == null) {
            loginEiditVieVisibility = false
            initLoggedUsersUI()
        } else {
            loginEiditVieVisibility = true
            initLoginUI(aArgs)
        }

        // 注册按钮
        val join = findViewById<Button>(DeviceInfoHelper.findResourceId(context, "mosdk_id_join"))
        join.setOnClickListener{
            onJoin()
            SyteVo.getInstance().sendCustomEventStatistics("signup")
        }

        // 登录按钮
        val login = findViewById<Button>(DeviceInfoHelper.findResourceId(context, "mosdk_id_login"))
        login.background = ResourceLoader.loadDrawable(context, "dl_v2_button_bg_blue_small")
        login.isEnabled = true
        login.setOnClickListener{
            // Typed-credentials mode validates and logs in with the field contents. Otherwise the
            // selected stored user logs in by token, and a tap does nothing when no user is
            // selected.
            if (loginEiditVieVisibility) {
                morliaAccountLogin(context)
            } else {
                if (null == mUser) {
                    return@setOnClickListener
                }
                val plugin: Plugin = Plugin.getPluginInstance()!!
                plugin.requestTokenLogin(activity, mUser!!)
            }
        }
        loginButton = login

        // Facebook 登录按钮
        val mFacebookButton = findViewById<Button>(R.id.mosdk_id_facebook_login_btn)

        mFacebookButton.isEnabled = true
        mFacebookButton.setOnClickListener{
            loginWithFacebook(aActivity)
            SyteVo.getInstance().sendCustomEventStatistics("fblogin")
        }
        facebookButton = mFacebookButton

        // One listener is shared by the Google background layout and the Google button, so tapping
        // either starts Google auth and sends the same statistic.
        val onGoogleBtnClickListener: View.OnClickListener = View.OnClickListener{

            loginWithGoogle(aActivity)
            SyteVo.getInstance().sendCustomEventStatistics("gplogin")

        }

        val mGoogleBtnLayout = findViewById<RelativeLayout>(R.id.mosdk_id_google_login_btn_bg)
        mGoogleBtnLayout.setOnClickListener(onGoogleBtnClickListener)

        // Google 登录按钮
        googleButton = findViewById<Button>(R.id.mosdk_id_google_login_btn)

        googleButton.isEnabled = true
        googleButton.setOnClickListener(onGoogleBtnClickListener)

        guestButton = findViewById<Button>(DeviceInfoHelper.findResourceId(context, "mosdk_id_guest"))
        guestButton.background = ResourceLoader.loadDrawable(context, "dl_v2_button_bg_red_small")
        guestButton.isEnabled = true
        guestButton.setOnClickListener{
            onGuest()
            SyteVo.getInstance().sendCustomEventStatistics("guestlogin")
        }


        val securitybutton = findViewById<Button>(R.id.mosdk_id_find_password_btn)
        securitybutton.setOnClickListener{ findPassword() }

        // Only the exact value "N" hides the find-password button. A null or any other value shows
        // it, and INVISIBLE keeps its space.
        val visible = sytevo.getValue("mosdk_login_page_find_pw_btn_visible")
        if (visible != null && "N" == visible) {
            securitybutton.visibility = View.INVISIBLE
        } else {
            securitybutton.visibility = View.VISIBLE
        }
        // This statistic is sent each time the form is constructed.
        sytevo.sendCustomEventStatistics("login SDK")
    }

    /**
     * Opens BindFrom with the phone content type for a third-party mUser. Nothing happens when
     * mUser is null or is not a third-party account.
     */
    private fun bindMorliaAccount() {
        mUser?.let {
            if (it.isThirdAccount) {
                val args = HashMap<String, Any>()
                args["arg.user"] = it
                args["arg.content.type"] = FormContentType.Phone
                activity.state(BindFrom::class.java, args, true)
            }
        }
    }

    /**
     * Refreshes the logged-user row for mUser, closes the dropdown and resets the arrow. A quick
     * account bound to neither Facebook nor Google keeps whatever avatar image was shown before.
     */
    private fun changeUserAccount() {
        val user = mUser

        if (null != user) {
            val context = context

            // 头像提示
            val useravatarImageView: ImageView = findViewById(R.id.mosdk_login_form_logined_user_item_tip_image) as ImageView

            if (user.isGuestAccount) {


                useravatarImageView.setImageDrawable(DeviceInfoHelper.getDrawable(context, "mosdk_login_form_logged_user_avatar"))
            } else if (user.isQuickAccount) { // 第三方登录头像提示

                if (user.isFacebookBound) { // Facebook提示

                    useravatarImageView.setImageDrawable(DeviceInfoHelper.getDrawable(context, "mosdk_login_form_facebook_tip"))
                } else if (user.isGoogleAccount) { // Google提示

                    useravatarImageView.setImageDrawable(DeviceInfoHelper.getDrawable(context, "mosdk_login_form_google_tip"))
                }
            } else { // 平台账号提示

                useravatarImageView.setImageDrawable(DeviceInfoHelper.getDrawable(context, "mosdk_login_form_logged_user_avatar"))
            }

            val accountTextView: TextView = findViewById<View>(R.id.mosdk_login_form_logined_user_item_account_textview) as TextView
            // The text shown is the formatted name from buildAccountName, not the raw user field.
            val _accountName = DeviceInfoHelper.buildAccountName(getContext(), user)
            accountTextView.text = _accountName
            usersListView.visibility = View.GONE

            // 设置箭头状态
            var showLoggedUserArrorImageView: ImageView = findViewById(R.id.mosdk_login_form_logined_user_show_users_list_imageview) as ImageView
            showLoggedUserArrorImageView.setImageBitmap(ResourceLoader.loadBitmap(context, "mosdk_login_form_show_logged_users"))
        }
    }

    /**
     * Opens GetCheckCodeForm for mUser with the phone content type. When no user is selected, the
     * tap does nothing.
     */
    private fun findPassword() {
        mUser?.let {
            val user = it
            val _args = HashMap<String, Any>()
            _args["arg.user"] = user
            _args["arg.content.type"] = FormContentType.Phone

            activity.state(GetCheckCodeForm::class.java, _args, true)
        }
    }

    /*
     * 选择登录状态显示
     * */

    private fun initLoggedUsersUI() {
        // The field layouts are made INVISIBLE rather than GONE, so they keep their place while
        // the logged-user row is shown over them.
        mAccountEditTextLayout.visibility = View.INVISIBLE
        mPassWordEditTextLayout.visibility = View.INVISIBLE
        mLoggedUsersLayouyt.visibility = View.VISIBLE
        mLoggedUsersLayouyt.bringToFront()
        usersListView.visibility = View.GONE


        val context = context
        val plugin = Plugin.getPluginInstance()!!

        // The row always starts on the first stored user. The caller only gets here with a
        // non-zero count, because the user!! check below throws when there is none.
        val user = plugin.getUserAt(0)
        mUser = user


        // 头像提示
        val useravatarImageView: ImageView = mLoggedUsersLayouyt.findViewById(R.id.mosdk_login_form_logined_user_item_tip_image) as ImageView
        // The Facebook tip is set first as a default, so a quick account bound to neither Facebook
        // nor Google still shows it.
        useravatarImageView.setImageBitmap(ResourceLoader.loadBitmap(context, "mosdk_login_form_facebook_tip"))

        if (user!!.isGuestAccount) {


            useravatarImageView.setImageDrawable(DeviceInfoHelper.getDrawable(context, "mosdk_login_form_logged_user_avatar"))
        } else if (user.isQuickAccount) { // 第三方登录头像提示

            if (user.isFacebookBound) { // Facebook提示

                useravatarImageView.setImageDrawable(DeviceInfoHelper.getDrawable(context, "mosdk_login_form_facebook_tip"))
            } else if (user.isGoogleAccount) { // Google提示

                useravatarImageView.setImageDrawable(DeviceInfoHelper.getDrawable(context, "mosdk_login_form_google_tip"))
            }
        } else { // 平台账号提示

            useravatarImageView.setImageDrawable(DeviceInfoHelper.getDrawable(context, "mosdk_login_form_logged_user_avatar"))
        }

        val accountTextView: TextView = mLoggedUsersLayouyt.findViewById<View>(R.id.mosdk_login_form_logined_user_item_account_textview) as TextView
        // 用户名格式转换
        val _accountName = DeviceInfoHelper.buildAccountName(getContext(), user)
        accountTextView.text = _accountName
        // A tap on the account name logs in by token as the selected user, the same as the login
        // button in this mode.
        accountTextView.setOnClickListener{
            val userCount = plugin.userCount
            // When every stored user has been removed since the row was built, the tap is ignored.
            if (1 > userCount) {
                return@setOnClickListener
            }

            // This uses the current mUser, the one shown and selected.
            val user = mUser ?: return@setOnClickListener
            plugin.requestTokenLogin(activity, user)
        }
    }


    /**
     * Only a String value prefills the account field; a null or any other type leaves it empty.
     * The caller sets loginEiditVieVisibility, not this method.
     */
    private fun initLoginUI(aArgs: HashMap<String, Any>) {
        val _userName = aArgs["arg.user.name"]


        var userName = ""

        if (_userName != null && _userName is String) {
            userName = _userName
        }

        val context = context

        mLoggedUsersLayouyt.visibility = View.INVISIBLE
        mAccountEditTextLayout.visibility = View.VISIBLE
        mAccountEditTextLayout.bringToFront()
        mPassWordEditTextLayout.visibility = View.VISIBLE
        mPassWordEditTextLayout.bringToFront()

        // 用户名
        val mEtUser = findViewById<View>(DeviceInfoHelper.findResourceId(context, "mosdk_et_user")) as EditText

        if (userName.length != 0) {
            mEtUser.setText(userName)
        }
    }


    /**
     * Returns silently when no login listener is registered with SyteVo, so no login starts.
     * Otherwise the plugin receives the trimmed name and the hashed password produced by
     * morliaAccountLogin.
     */
    private fun login(userName: String, password: String) {
        if (SyteVo.getInstance().getLoginListener() == null) {
            return
        }
        val plugin = Plugin.getPluginInstance()!!
        plugin.requestLogin(activity, userName, password)
    }

    private fun loginWithFacebook(activity: QWActivity) {
        // The provider is looked up by the same id that the failure and cancel callbacks compare
        // against.
        val auth = SyteVo.getInstance().getAuth("auth.facebook")
        val plugin = Plugin.getPluginInstance()!!
        plugin.startAuth(activity, auth)
    }

    private fun loginWithGoogle(activity: QWActivity) {
        val auth = SyteVo.getInstance().getAuth("auth.google")
        val plugin = Plugin.getPluginInstance()!!
        plugin.startAuth(activity, auth)
    }

    @Suppress("NAME_SHADOWING", "SENSELESS_COMPARISON")
    private fun morliaAccountLogin(context: Context) {
        val userName = mETUser.text.toString() // userName
        val userNameLen = userName.length
        // Trims characters up to code 32 from both ends. For "  ab " (length 5): start moves 0→2,
        // 'a' ends the front scan, end moves 4→3, and 'b' stops the loop, so subSequence(2, 4)
        // gives "ab". An all-blank name ends with start past end, which gives "".
        var start = 0
        var end = userNameLen - 1
        var atStart = true
        while (start <= end) {
            val index = if (atStart) start else end
            val isBlank = userName.get(index).toInt() <= 32
            if (!atStart) {
                if (isBlank) {
                    --end
                } else {
                    break
                }
            } else {
                if (isBlank) {
                    ++start
                } else {
                    atStart = false
                }
            }
        }
        val trimUserName = userName.subSequence(start, end + 1).toString()
        val password = mETPwd.text.toString()

        // The checks run in order: empty account, account rejected by isHexToken, empty password,
        // then a failed hash check. Each failure shows its own message, and the first two and the
        // empty-password case also move focus to the matching field.
        if (trimUserName.length != 0) {
            if (DeviceInfoHelper.isHexToken(trimUserName)) {
                if (password.length != 0) {
                    // The plain password is never passed on; only this hash, once isHex32Checked
                    // accepts it, is sent by login.
                    var hash = DeviceInfoHelper.hashString(password)
                    if (DeviceInfoHelper.isHex32Checked(hash)) {
                        login(trimUserName, hash)
                    } else {
                        DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_acc_or_pwd_error")
                    }
                } else {
                    mETPwd.requestFocus()
                    DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_pwd_empty")
                }
            } else {
                mETUser.requestFocus()
                DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_invalid_acc")
            }
        } else {
            mETUser.requestFocus()
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_acc_empty")
        }
    }


    /**
     * The dialog is dismissed first, and then the plugin is told that login was cancelled.
     */
    private fun onClose() {
        activity.dismiss()
        val plugin = Plugin.getPluginInstance()!!
        plugin.notifyLoginCancelled()
    }

    /**
     * Like login, this does nothing when no login listener is registered; otherwise the plugin
     * starts a guest login.
     */
    private fun onGuest() {
        if (SyteVo.getInstance().getLoginListener() == null) {
            return
        }


        val plugin = Plugin.getPluginInstance()!!
        plugin.guestLogin(activity)
    }


    /**
     * Opens the register form with the phone content type.
     */
    private fun onJoin() {
        val _args = HashMap<String, Any>()
        _args["arg.content.type"] = FormContentType.Phone

        activity.state(RegisterForm::class.java, _args, true)
    }

    /**
     * 刷新已登录账户界面
     */
    private fun updateLoggedUserUI() {
        // Reloads the first stored user after the selected one was deleted. When users remain, the
        // row shows that user; when none remain, the form falls back to typed credentials.
        val plugin = Plugin.getPluginInstance()!!
        mUser = plugin.getUserAt(0)
        mUser?.let {
            mPassWordEditTextLayout.visibility = View.INVISIBLE
            mAccountEditTextLayout.visibility = View.INVISIBLE
            mLoggedUsersLayouyt.visibility = View.VISIBLE
            mLoggedUsersLayouyt.bringToFront()
            loginEiditVieVisibility = false
            changeUserAccount()

        } ?: run{
            // 如果登录账号全部删除,而检测不到登录状态时,使用另一种显示方式
            mLoggedUsersLayouyt.visibility = View.INVISIBLE
            mPassWordEditTextLayout.visibility = View.VISIBLE
            mAccountEditTextLayout.visibility = View.VISIBLE
            mPassWordEditTextLayout.bringToFront()
            mAccountEditTextLayout.bringToFront()
            // Setting the flag to true sends the next login tap to morliaAccountLogin.
            loginEiditVieVisibility = true
        }
    }


    override fun authLoginCancelled(auth: AuthProvider?) {
        // auth!! throws on a null provider. Ids other than Facebook and Google send no statistic.
        when (auth!!.authId()) {
            "auth.facebook" -> SyteVo.getInstance().sendCustomEventStatistics("fbloginfail")
            "auth.google" -> SyteVo.getInstance().sendCustomEventStatistics("gploginfail")

        }
    }

    override fun authLoginFailure(auth: AuthProvider?, error: ZRError?) {
        // This handles failure the same way as cancellation, with the same statistics, and the
        // error itself is not used.
        when (auth!!.authId()) {
            "auth.facebook" -> SyteVo.getInstance().sendCustomEventStatistics("fbloginfail")
            "auth.google" -> SyteVo.getInstance().sendCustomEventStatistics("gploginfail")

        }
    }

    /**
     * A successful provider sign-in hands over to the plugin's auth flow; auth!! throws if it is
     * null.
     */
    override fun authLoginSuccess(auth: AuthProvider?) {
        val plugin = Plugin.getPluginInstance()!!
        plugin.startAuthFlow(activity, auth!!)
    }

    override fun authLogoutFailure(auth: AuthProvider?, error: ZRError?) {
    }

    override fun authLogoutSuccess(auth: AuthProvider?) {
        val plugin = Plugin.getPluginInstance()
        // After a successful provider logout the plugin's auth flow starts again, and a null
        // provider is ignored.
        if (auth != null) {
            plugin!!.startAuthFlow(activity, auth)
        }
    }

    override fun onStop() {
        super.onStop()
    }


    /**
     * 处理已登录账户删除选项
     * 如果下拉列表已经全无选项,则需要隐藏下拉列表并在当前位置重新显示登录触发器
     * @param position
     */
    override fun deletedItem(position: Int, user: LTUser?) {

        // Throws if user is null; with no user selected, the deleted one is not the selection. Ids
        // are compared, not instances.
        val isDeletedSelectUser = mUser?.id == user!!.id
        // Only deleting the selected user changes the row. Deleting any other user just resets the
        // arrow image, because the adapter's removal closes the list.
        if (isDeletedSelectUser) {
            updateLoggedUserUI()
        } else {
            // 更新箭头状态
            val showLoggedUserArrorImageView: ImageView = findViewById<View>(R.id.mosdk_login_form_logined_user_show_users_list_imageview) as ImageView
            showLoggedUserArrorImageView.setImageBitmap(ResourceLoader.loadBitmap(activity, "mosdk_login_form_show_logged_users"))
        }
    }

    override fun onBackPressed() {
        val activity = activity
        // The same canBack check controls the back button's visibility, so a hidden button and the
        // hardware back key both do nothing.
        if (!activity.canBack()) {
            return
        }
        activity.back()
    }


    /**
     * 选中目标 item
     * @param position
     */
    override fun selectItem(position: Int, mUser: LTUser?) {
        // The parameter shadows the field of the same name, which is why the field is assigned
        // through this.mUser below. The pick is saved in the plugin before the adapter refreshes.
        val plugin = Plugin.getPluginInstance()!!
        plugin.saveUser(context, mUser)
        listViewAdapter.notifyDataSetChanged()

        usersListView.visibility = View.GONE

        this.mUser = mUser
        // A pick made from typed-credentials mode switches back to the logged-user row and hides
        // the field's arrow. Otherwise only the row contents change.
        if (loginEiditVieVisibility) {
            mLoggedUsersLayouyt.visibility = View.VISIBLE
            mLoggedUsersLayouyt.bringToFront()
            mAccountEditTextLayout.visibility = View.INVISIBLE
            mPassWordEditTextLayout.visibility = View.INVISIBLE
            mEtUserShowLoggedUsers.visibility = View.INVISIBLE
            loginEiditVieVisibility = false
        }

        // Runs after mUser is set, so the avatar and name shown are those of the user just picked.
        changeUserAccount()
    }

    /**
     * Enables the guest, Facebook, Google and login buttons again. The sign-up and find-password
     * buttons are not touched.
     */
    fun setAllBtnSendersEnable() {
        guestButton.isEnabled = true
        facebookButton.isEnabled = true
        googleButton.isEnabled = true

        loginButton.isEnabled = true

    }

    fun initAuths(activity: QWActivity, listener: AuthListener?) {
        if (listener == null) {
            return
        }

        val syteVo = SyteVo.getInstance()
        // Every configured provider id is visited in the order SyteVo returns them; getAuth!!
        // throws if an id has no provider.
        val ids = syteVo.authIds
        val fragmentActivity = activity

        val options = HashMap<String, Any>()
        // The same activity is passed under three option keys, so each provider finds it under
        // whichever key it reads.
        options["arg.fragment.activity"] = fragmentActivity
        options["arg.activity"] = fragmentActivity
        options["arg.context"] = fragmentActivity

        for (id in ids) {
            val auth = syteVo.getAuth(id)!!
            auth.setAuthListener(listener)
            // A provider that is already ready keeps its new listener and skips client setup.
            if (auth.isClientReady()) {
                continue
            }

            // The first provider whose initGoogleClient returns false stops the loop. Later
            // providers then get no listener, so their results never reach this form.
            if (!auth.initGoogleClient(options)) {
                break
            }
        }
    }

}
