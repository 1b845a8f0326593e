/*
 * Shows a full-screen dialog where the user passed in "arg.user" adds an account name and password
 * to that account, plus either a phone number confirmed by an SMS check code or an email address.
 * The constructor builds and wires every view. mContentType records the active tab and decides
 * which path the bind button takes. On the phone path, sendPhoneCheckNumber requests the SMS and
 * starts a once-a-second countdown through mTimer and onTimer. The bind button then runs
 * isValidPhoneCheckNumber, which verifies the code and calls bindByPhone. On the email path,
 * bindByEmail hands the data to the plugin directly.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.LTUser
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.sdk.ResultCallback
import com.sytevo.lantian.sdk.SlotListener
import com.sytevo.lantian.sdk.YQConstants
import com.sytevo.lantian.sdk.ZRError
import com.sytevo.lantian.sdk.account.Plugin
import com.sytevo.lantian.sdk.account.PhoneCodeManager
import com.sytevo.lantian.vhaiw.account.verification.SendPhoneSmsRequest
import com.sytevo.lantian.vhaiw.account.verification.VerifyPhoneRequest
import com.sytevo.lantian.vhaiw.resourceloader.ResourceLoader
import com.sytevo.lantian.vhaiw.ui.ActivityDialog
import com.sytevo.lantian.vhaiw.ui.QWActivity
import java.util.TimerTask

/**
 * Reads three keys from aArgs: "arg.user" (the LTUser being bound), "arg.content.type" (the tab to
 * open on) and "arg.hide.back" (hides the back button when it equals true). It implements
 * SlotListener so that SyteVo can deliver "slot.appin.timer" events through slotHandled.
 */
class BindFrom(aActivity: QWActivity, aArgs: HashMap<String, Any?>) : ActivityDialog(aActivity), YQConstants, SlotListener {

    /**
     * A daemon timer that exists only while a resend countdown is running. It is created on the
     * first successful SMS request, and it is cancelled and set back to null both when the
     * countdown reaches zero in onTimer and in onStop.
     */
    private var mTimer: java.util.Timer? = null
    /**
     * Seconds left before the send button is enabled again. It starts at
     * phoneCheckCodeCountTime(), each onTimer call lowers it by one, and it is reset to the
     * starting value once it drops below 1.
     */
    private var mSeconds: Int
    private lateinit var mUser: LTUser
    /**
     * The active tab. Only Phone and Email are compared anywhere, so the reset and bind buttons
     * act only on those two values.
     */
    private lateinit var mContentType: FormContentType
    private lateinit var mPhoneNumberView: RelativeLayout
    private lateinit var mPhoneCheckcodeView: RelativeLayout
    private lateinit var mEmailView: RelativeLayout
    private lateinit var mPhoneMenuButton: android.widget.Button
    private lateinit var mEmailMenuButton: android.widget.Button
    private lateinit var mETEmail: EditText
    private lateinit var mETUser: EditText
    private lateinit var mETPwd1: EditText
    private lateinit var mETPwd2: EditText
    private lateinit var mETPhoneNumber: EditText
    private lateinit var mPhoneCodeButton: android.widget.Button
    private lateinit var mETPhoneCheckNumber: EditText
    private lateinit var mSendPhoneCheckNumberButton: android.widget.Button
    private lateinit var mResetButton: android.widget.Button
    private lateinit var mBindButton: android.widget.Button

    /**
     * Everything after the window and content setup depends on "arg.user" being an LTUser. If it
     * is not, none of the views, listeners or the timer slot are set up.
     */
    init {
        window!!.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)
        setContentView(R.layout.sytevo_bind_form_layout)
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        // Read before the user check, so the countdown length is fixed for the life of this dialog
        // except where onTimer resets it.
        mSeconds = SyteVo.getInstance().phoneCheckCodeCountTime()
        val user = aArgs["arg.user"]
        if (user is LTUser) {
            mUser = user
            // The value must be a non-null FormContentType; otherwise this cast throws.
            mContentType = aArgs["arg.content.type"] as FormContentType
            mPhoneNumberView = findViewById(R.id.sytevo_bind_form_phone_view)
            mPhoneCheckcodeView = findViewById(R.id.sytevo_bind_form_checkcoede_view)
            mEmailView = findViewById(R.id.sytevo_bind_form_email_view)
            mPhoneMenuButton = findViewById(R.id.sytevo_bind_form_phone_menu)
            // The phone tab highlights itself, shows the phone number and check-code rows, hides
            // the email row, and switches mContentType so that the bind and reset buttons follow
            // the phone path.
            mPhoneMenuButton.setOnClickListener {
                mPhoneMenuButton.setTextColor(ContextCompat.getColor(context, R.color.sytevo_title_blue_color))
                mPhoneNumberView.visibility = View.VISIBLE
                mPhoneCheckcodeView.visibility = View.VISIBLE
                mEmailView.visibility = View.GONE
                mEmailMenuButton.setTextColor(ContextCompat.getColor(context, R.color.sytevo_title_black_color))
                mContentType = FormContentType.Phone
            }

            mEmailMenuButton = findViewById(R.id.sytevo_bind_form_email_menu)
            // Mirror of the phone tab: it shows only the email row and switches mContentType to
            // Email.
            mEmailMenuButton.setOnClickListener {
                mPhoneMenuButton.setTextColor(ContextCompat.getColor(context, R.color.sytevo_title_black_color))
                mPhoneNumberView.visibility = View.GONE
                mPhoneCheckcodeView.visibility = View.GONE
                mEmailView.visibility = View.VISIBLE
                mEmailMenuButton.setTextColor(ContextCompat.getColor(context, R.color.sytevo_title_blue_color))
                mContentType = FormContentType.Email
            }

            // Applies the same visibility and colours the tab listeners would, chosen from the
            // type that was passed in, so the form opens on the requested tab.
            if (mContentType === FormContentType.Phone) {
                mPhoneNumberView.visibility = View.VISIBLE
                mPhoneCheckcodeView.visibility = View.VISIBLE
                mEmailView.visibility = View.GONE
                mPhoneMenuButton.setTextColor(ContextCompat.getColor(context, R.color.sytevo_title_blue_color))
                mEmailMenuButton.setTextColor(ContextCompat.getColor(context, R.color.sytevo_title_black_color))
            } else if (mContentType === FormContentType.Email) {
                mPhoneNumberView.visibility = View.GONE
                mPhoneCheckcodeView.visibility = View.GONE
                mEmailView.visibility = View.VISIBLE
                mPhoneMenuButton.setTextColor(ContextCompat.getColor(context, R.color.sytevo_title_black_color))
                mEmailMenuButton.setTextColor(ContextCompat.getColor(context, R.color.sytevo_title_blue_color))
            }

            // Tip icons are loaded by name through ResourceLoader, not from layout resources.
            findViewById<ImageView>(R.id.sytevo_form_bind_account_tip).setImageBitmap(ResourceLoader.getBitmap(context, "dl_v2_icon_tip_account"))
            findViewById<ImageView>(R.id.sytevo_form_bind_password1_tip).setImageBitmap(ResourceLoader.getBitmap(context, "dl_v2_icon_tip_pw"))
            findViewById<ImageView>(R.id.sytevo_form_bind_password2_tip).setImageBitmap(ResourceLoader.getBitmap(context, "dl_v2_icon_tip_pw"))
            findViewById<ImageView>(R.id.sytevo_form_phone_tip).setImageBitmap(ResourceLoader.getBitmap(context, "dl_v2_icon_tip_phone"))
            findViewById<ImageView>(R.id.sytevo_form_checkcode_tip).setImageBitmap(ResourceLoader.getBitmap(context, "dl_v2_icon_tip_check_number"))
            findViewById<ImageView>(R.id.sytevo_form_email_tip).setImageBitmap(ResourceLoader.getBitmap(context, "dl_v2_icon_tip_email"))

            mETEmail = findViewById(R.id.mosdk_et_email)

            val ivIcon = findViewById<ImageView>(R.id.mosdk_iv_icon)
            // Guest accounts are checked first. A quick account shows the Facebook icon if
            // isFacebookBound is true, otherwise the Google icon if isGoogleAccount is true. A
            // quick account that is neither leaves the icon as the layout set it, because the
            // inner when has no else.
            when {
                user.isGuestAccount -> ivIcon.setImageBitmap(ResourceLoader.getBitmap(context, "mosdk_morlia_icon_g_48"))
                user.isQuickAccount -> when {
                    user.isFacebookBound -> ivIcon.setImageBitmap(ResourceLoader.getBitmap(context, "mosdk_facebook_icon_48"))
                    user.isGoogleAccount -> ivIcon.setImageBitmap(ResourceLoader.getBitmap(context, "mosdk_google_icon_48"))
                }
                else -> ivIcon.setImageBitmap(ResourceLoader.getBitmap(context, "mosdk_morlia_icon_48"))
            }
            val tvUser = findViewById<TextView>(R.id.mosdk_tv_user)
            tvUser.setTextColor(DeviceInfoHelper.getColorResource(context, "mosdk_view_list_item_name_cr2"))
            // For example, id "12345" is shown as "[12345]".
            tvUser.text = String.format("[%s]", user.id)

            mETUser = findViewById(R.id.mosdk_et_user)
            mETPwd1 = findViewById(R.id.mosdk_et_pwd1)
            mETPwd2 = findViewById(R.id.mosdk_et_pwd2)

            mETPhoneNumber = findViewById(R.id.mosdk_et_phone_number)
            mPhoneCodeButton = findViewById(R.id.mosdk_bind_form_phone_code_btn)
            mETPhoneCheckNumber = findViewById(R.id.mosdk_et_phone_check_number)
            mSendPhoneCheckNumberButton = findViewById(R.id.mosdk_send_phone_check_number_btn)

            val ibIdBack = findViewById<ImageButton>(R.id.mosdk_id_back)
            // Only a Boolean true hides the back button. A missing key or any other value shows
            // it, and it goes back through onBackPressed.
            if (aArgs["arg.hide.back"] == true) {
                ibIdBack.visibility = View.INVISIBLE
            } else {
                ibIdBack.setImageBitmap(ResourceLoader.getBitmap(context, "dl_v2_back_bg"))
                ibIdBack.setOnClickListener(View.OnClickListener {
                    onBackPressed()
                })
            }

            // On success, the quick-account request writes the returned account name into mETUser
            // (see getQuickAccount).
            val ibGetQuickAccount = findViewById<Button>(R.id.mosdk_get_quick_account)
            ibGetQuickAccount.setOnClickListener(View.OnClickListener {
                getQuickAccount()
            })

            // The button's own text holds the selected calling code. It is passed to the picker as
            // the current choice, the picker writes the new choice back into it, and both requests
            // read it from there as `code`.
            mPhoneCodeButton.setOnClickListener(View.OnClickListener {
                PhoneCodeManager.getInstance().showPhoneCodePicker(activity, mPhoneCodeButton.text.toString()) {
                    mPhoneCodeButton.text = it.toString()
                }
            })

            // Validates the form and, if everything passes, requests an SMS check code.
            mSendPhoneCheckNumberButton.setOnClickListener(View.OnClickListener {
                sendPhoneCheckNumber()
            })

            // Portrait shows the right-hand close button. Landscape hides it and wires
            // sytevo_close_button instead. Both dismiss the whole activity.
            if (isPORTRAIT) {
                val ibHawaiFormRightCloseButton = findViewById<ImageButton>(R.id.hawai_form_right_close_button)
                ibHawaiFormRightCloseButton.setOnClickListener(View.OnClickListener {
                    activity.dismiss()
                })
                ibHawaiFormRightCloseButton.background = ResourceLoader.getDrawable(context, "dl_v2_right_close_bg")
                ibHawaiFormRightCloseButton.visibility = View.VISIBLE
            } else {
                val ibHawaiFormRightCloseButton = findViewById<ImageButton>(R.id.hawai_form_right_close_button)
                ibHawaiFormRightCloseButton.visibility = View.GONE

                val ibSytevoCloseButton = findViewById<ImageButton>(R.id.sytevo_close_button)
                ibSytevoCloseButton.background = ResourceLoader.getDrawable(context, "dl_v2_close_bg")
                ibSytevoCloseButton.setOnClickListener(View.OnClickListener {
                    activity.dismiss()
                })
            }

            // Reset clears the account field, both password fields and only the input of the
            // active tab. The check-code field and the calling code are left as they are.
            mResetButton = findViewById(R.id.mosdk_id_reset)
            mResetButton.background = ResourceLoader.getDrawable(context, "dl_v2_button_bg_blue_small")
            mResetButton.setOnClickListener(View.OnClickListener {
                mETUser.setText("")
                mETPwd1.setText("")
                mETPwd2.setText("")
                if (mContentType === FormContentType.Phone) {
                    mETPhoneNumber.setText("")
                } else if (mContentType === FormContentType.Email) {
                    mETEmail.setText("")
                }
            })

            mBindButton = findViewById(R.id.mosdk_id_join)
            mBindButton.background = ResourceLoader.getDrawable(context, "dl_v2_button_bg_red_small")
            // The phone path first verifies the SMS code with the server and binds only if that
            // succeeds. The email path binds straight away.
            mBindButton.setOnClickListener {
                if (mContentType === FormContentType.Phone) {
                    isValidPhoneCheckNumber()
                } else if (mContentType === FormContentType.Email) {
                    bindByEmail()
                }
            }

            // Lets external "slot.appin.timer" events drive onTimer through slotHandled; onStop
            // unregisters it.
            SyteVo.getInstance().slotRegister("slot.appin.timer", this)
        }
    }

    /**
     * Checks the fields in a fixed order, and the first failure shows its string-keyed message and
     * stops. The order is: account not empty, isHexToken(account), pwd1 not empty,
     * hasMinLength(pwd1), pwd2 not empty, pwd1 equal to pwd2, phone not empty, hasValue(phone),
     * and isHex32Checked on the hash of pwd1. Only the account, phone and calling code are sent
     * with the SMS request.
     */
    private fun sendPhoneCheckNumber() {
        val context = activity.applicationContext
        // The trim removes every character up to and including a space from both ends of the
        // account. Passwords and the phone number are not trimmed.
        val account = mETUser.text.toString().trim { it <= ' ' }
        val pwd1 = mETPwd1.text.toString()
        val pwd2 = mETPwd2.text.toString()
        val phone = mETPhoneNumber.text.toString()
        val code = mPhoneCodeButton.text.toString()

        if (account.isNotEmpty()) {
            if (DeviceInfoHelper.isHexToken(account)) {
                if (pwd1.isNotEmpty()) {
                    if (DeviceInfoHelper.hasMinLength(pwd1)) {
                        if (pwd2.isNotEmpty()) {
                            if (pwd1 == pwd2) {
                                if (phone.isNotEmpty()) {
                                    if (DeviceInfoHelper.hasValue(phone)) {
                                        // The password is hashed here only so the result can pass
                                        // isHex32Checked. A failure is reported as an
                                        // account-or-password error.
                                        val hexKey = DeviceInfoHelper.hashString(pwd1)
                                        if (DeviceInfoHelper.isHex32Checked(hexKey)) {
                                            // Disabled to block repeat requests. It is enabled
                                            // again by onError or when the countdown ends in
                                            // onTimer.
                                            mSendPhoneCheckNumberButton.isEnabled = false
                                            val request = SendPhoneSmsRequest(activity)
                                            request.setCallback(object : ResultCallback {
                                                override fun onSuccess(code: Int, data: Any?) {
                                                    val context = this@BindFrom.context
                                                    DeviceInfoHelper.showInfoKey(context, "mosdk_str_join_form_get_verification_succdess_des")
                                                    // The first success creates the timer, which must be
                                                    // a new instance because onTimer and onStop leave
                                                    // mTimer null after cancelling it.
                                                    if (null == mTimer) {
                                                        // Ticks the resend countdown on the main thread once per second.
                                                        val countdown = object : TimerTask() {
                                                            override fun run() {
                                                                Handler(Looper.getMainLooper()).post { onTimer() }
                                                            }
                                                        }
                                                        // A daemon timer does not keep the process alive.
                                                        // The first tick comes after 1000 ms and then every
                                                        // 1000 ms. For example, with a count time of 60, the
                                                        // label reads 59 after one second, and the button is
                                                        // enabled again on the 60th tick.
                                                        mTimer = java.util.Timer(true)
                                                        mTimer!!.schedule(countdown, 1000, 1000)
                                                    } else {
                                                        val reset = object : TimerTask() {
                                                            override fun run() {
                                                                Handler(Looper.getMainLooper()).post { onTimer() }
                                                            }
                                                        }
                                                        mTimer!!.schedule(reset, 1000, 1000)
                                                    }
                                                }

                                                // Enables the button again so the user can retry,
                                                // and shows the error's message as a toast.
                                                override fun onError(error: ZRError?) {
                                                    mSendPhoneCheckNumberButton.isEnabled = true
                                                    val context = this@BindFrom.context
                                                    DeviceInfoHelper.showToast(context, "", error!!.message)
                                                }
                                            })
                                            // The arguments are sent in this order: account,
                                            // phone, calling code.
                                            request.submit(account, phone, code)
                                        } else {
                                            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_acc_or_pwd_error")
                                        }
                                    } else {
                                        DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_phone_number_invalid")
                                    }
                                } else {
                                    DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_phone_number_empty")
                                }
                            } else {
                                DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_pwd2_n_match")
                            }
                        } else {
                            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_pwd2_empty")
                        }
                    } else {
                        DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_pwd1_invalid")
                    }
                } else {
                    DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_pwd_empty")
                }
            } else {
                DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_invalid_acc")
            }
        } else {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_acc_new_empty")
        }
    }

    /**
     * Runs the same checks, in the same order, as sendPhoneCheckNumber, plus a final check that
     * the check code is not empty. If everything passes, it asks the server to verify the code and
     * binds by phone only when that succeeds.
     */
    private fun isValidPhoneCheckNumber() {
        val context = activity.applicationContext
        val account = mETUser.text.toString().trim { it <= ' ' }
        val pwd1 = mETPwd1.text.toString()
        val pwd2 = mETPwd2.text.toString()
        val phone = mETPhoneNumber.text.toString()
        val code = mPhoneCodeButton.text.toString()
        val checknumber = mETPhoneCheckNumber.text.toString()

        if (account.isNotEmpty()) {
            if (DeviceInfoHelper.isHexToken(account)) {
                if (pwd1.isNotEmpty()) {
                    if (DeviceInfoHelper.hasMinLength(pwd1)) {
                        if (pwd2.isNotEmpty()) {
                            if (pwd1 == pwd2) {
                                if (phone.isNotEmpty()) {
                                    if (DeviceInfoHelper.hasValue(phone)) {
                                        val hexKey = DeviceInfoHelper.hashString(pwd1)
                                        if (DeviceInfoHelper.isHex32Checked(hexKey)) {
                                            if (DeviceInfoHelper.isNonEmpty(checknumber)) {
                                                // The bind button stays disabled while verification
                                                // is in flight, and both callbacks enable it again.
                                                mBindButton.isEnabled = false
                                                val request = VerifyPhoneRequest(activity)
                                                request.setCallback(object : ResultCallback {
                                                    override fun onSuccess(resultCode: Int, data: Any?) {
                                                        // The hashed password (hexKey), not the typed one,
                                                        // is passed on. The button is enabled again after
                                                        // bindByPhone returns.
                                                        bindByPhone(mUser.id, account, hexKey, phone, code)
                                                        mBindButton.isEnabled = true
                                                    }

                                                    override fun onError(error: ZRError?) {
                                                        val context = this@BindFrom.context
                                                        DeviceInfoHelper.showToast(context, "", error!!.message)
                                                        mBindButton.isEnabled = true
                                                    }
                                                })
                                                request.submit(account, phone, code, checknumber)
                                            } else {
                                                // Moves focus to the empty check-code field so the
                                                // user can type the code straight away.
                                                mETPhoneCheckNumber.requestFocus()
                                                DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_checknumber_empty")
                                            }
                                        } else {
                                            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_acc_or_pwd_error")
                                        }
                                    } else {
                                        DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_phone_number_invalid")
                                    }
                                } else {
                                    DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_phone_number_empty")
                                }
                            } else {
                                DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_pwd2_n_match")
                            }
                        } else {
                            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_pwd2_empty")
                        }
                    } else {
                        DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_pwd1_invalid")
                    }
                } else {
                    DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_pwd_empty")
                }
            } else {
                DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_invalid_acc")
            }
        } else {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_acc_new_empty")
        }
    }

    /**
     * Returns silently when SyteVo has no loginListener. Otherwise it passes the user id, account,
     * hashed password, phone and calling code to the plugin, which requires getPluginInstance() to
     * be non-null. The bind result is not handled here.
     */
    private fun bindByPhone(userID: String, account: String, hexPwd: String, phoneNumber: String, code: String) {
        if (SyteVo.getInstance().loginListener == null) return
        val plugin = Plugin.getPluginInstance()!!
        plugin.requestBindWithThirdParty(activity, userID, account, hexPwd, phoneNumber, code)
    }

    /**
     * Uses the same account and password checks as the phone path, then checks that the email is
     * not empty and passes isHexHash. There is no server verification step: it calls
     * plugin.bindAccount directly, and the bind button is not disabled. With no loginListener it
     * returns without showing any message.
     */
    private fun bindByEmail() {
        // Uses the dialog's context for messages, whereas the phone methods use the activity's
        // application context.
        val context = context
        val account = mETUser.text.toString().trim { it <= ' ' }
        val pwd1 = mETPwd1.text.toString()
        val pwd2 = mETPwd2.text.toString()
        val email = mETEmail.text.toString()

        if (account.isNotEmpty()) {
            if (DeviceInfoHelper.isHexToken(account)) {
                if (pwd1.isNotEmpty()) {
                    if (DeviceInfoHelper.hasMinLength(pwd1)) {
                        if (pwd2.isNotEmpty()) {
                            if (pwd1 == pwd2) {
                                if (email.isNotEmpty()) {
                                    if (DeviceInfoHelper.isHexHash(email)) {
                                        val hexKey = DeviceInfoHelper.hashString(pwd1)
                                        if (DeviceInfoHelper.isHex32Checked(hexKey)) {
                                            if (SyteVo.getInstance().loginListener == null) return
                                            val userID = mUser.id
                                            val plugin = Plugin.getPluginInstance()!!
                                            plugin.bindAccount(activity, userID, account, hexKey, email)
                                        } else {
                                            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_acc_or_pwd_error")
                                        }
                                    } else {
                                        DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_email_invalid")
                                    }
                                } else {
                                    DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_email_empty")
                                }
                            } else {
                                DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_pwd2_n_match")
                            }
                        } else {
                            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_pwd2_empty")
                        }
                    } else {
                        DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_pwd1_invalid")
                    }
                } else {
                    DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_pwd_empty")
                }
            } else {
                DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_invalid_acc")
            }
        } else {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_acc_new_empty")
        }
    }

    /**
     * Asks the plugin for a quick account and handles the reply map in a callback. The reply is
     * ignored unless "arg.return" is an Int and "arg.activity" is a QWActivity. In that case the
     * loading indicator is hidden and the code picks the outcome: 0 fills the account field, and
     * the other codes show an error.
     */
    private fun getQuickAccount() {
        val plugin = Plugin.getPluginInstance()!!
        plugin.requestQuickAccount(activity) { map ->
            val code = map["arg.return"]
            if (code is Int) {
                val activity = map["arg.activity"]
                if (activity is QWActivity) {
                    QWActivity.hideLoading()
                    when (code) {
                        500200 -> {
                            // For this code, the map's "code" entry must be an Int, because the
                            // cast throws otherwise. It is shown through showErrorCode.
                            val errorCode = map["code"] as Int
                            val message = map["message"] as String?
                            DeviceInfoHelper.showErrorCode(activity, errorCode)
                        }

                        // Each of these fixed codes maps to its own string key, and any code not
                        // listed falls to the unknown-error message.
                        100100 ->
                            DeviceInfoHelper.showErrorKey(activity, "mosdk_str_i_network_error")

                        100101 ->
                            DeviceInfoHelper.showErrorKey(activity, "mosdk_str_i_data_error")

                        100103 ->
                            DeviceInfoHelper.showErrorKey(activity, "mosdk_str_i_args_error")

                        // A null account clears the field, because TextView treats null text as
                        // empty.
                        0 -> mETUser.setText(map["account"] as String?)

                        else ->
                            DeviceInfoHelper.showErrorKey(activity, "mosdk_str_i_unknown_error")
                    }
                }
            }
        }
    }

    /**
     * Back is passed to the host activity instead of dismissing only this dialog.
     */
    override fun onBackPressed() {
        activity.back()
    }

    /**
     * Unregistering the slot first stops external ticks. The timer is then cancelled and set to
     * null, because a cancelled Timer cannot take new tasks, and the next SMS success must take
     * the branch that creates a new one.
     */
    override fun onStop() {
        SyteVo.getInstance().slotUnregister("slot.appin.timer")
        if (mTimer != null) {
            mTimer!!.cancel()
            mTimer = null
        }
        super.onStop()
    }

    /**
     * Runs on the main thread, posted by the timer task or delivered through the slot, and both
     * sources lower the same counter. It decrements first and then updates the label, so the label
     * never shows the full starting value.
     */
    fun onTimer() {
        mSeconds--
        mSendPhoneCheckNumberButton.text = DeviceInfoHelper.getFormattedString(context, "mosdk_str_join_form_form_btn_enter_s", mSeconds)
        if (mSeconds < 1) {
            if (mTimer != null) {
                mTimer!!.cancel()
                mTimer = null
            }
            // Resets the count so the next countdown starts from the full value, and restores the
            // original label.
            mSeconds = SyteVo.getInstance().phoneCheckCodeCountTime()
            mSendPhoneCheckNumberButton.text = DeviceInfoHelper.getStringResource(context, "mosdk_str_join_form_send_phone_check_number_btn_title")
            mSendPhoneCheckNumberButton.isEnabled = true
        }
    }

    /**
     * Despite covering all buttons by name, this enables only the reset button.
     */
    fun setAllBtnSendersEnable() {
        mResetButton.setEnabled(true)
    }

    /**
     * Handles only "slot.appin.timer", which runs one countdown step. Any other slot name does
     * nothing, and the map is not read.
     */
    override fun slotHandled(s: String?, map: Map<String, Any>?) {
        when (s) {
            "slot.appin.timer" -> onTimer()
        }
    }
}
