/*
 * A registration dialog that collects an account name, a password typed twice, and then either a
 * phone number with an SMS check code or an email address. It checks these fields locally and
 * hands them to the account Plugin. The Phone/Email tab buttons set mContentType, which picks the
 * visible section and the Join path. The phone path runs isValidPhoneCheckMuner, then server
 * verification, then joinByPhone; the email path runs chackEmailInfor, then joinByEmail. A
 * successful SMS send starts a countdown in onTimer on the shared mSeconds field, ticked by a
 * daemon Timer and by the "slot.appin.timer" slot registered in init; onStop unregisters the slot
 * and cancels the Timer.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.SyteVo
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
import java.util.Timer
import java.util.TimerTask

/**
 * The activity argument is forced non-null with !!, so a null activity throws during construction.
 * aArgs must hold a FormContentType under "arg.content.type"; a missing or wrongly typed entry
 * makes the cast in init throw.
 */
class RegisterForm(activity: QWActivity?, aArgs: HashMap<String, Any>) : ActivityDialog(activity!!),
    YQConstants, SlotListener {

    /**
     * Starts from the constructor arguments and is changed by the tab buttons. The Join handler
     * reads it at click time, so the last tab chosen decides which validation runs.
     */
    private var mContentType: FormContentType
    /**
     * Remaining countdown seconds. onTimer decrements before displaying, so with a configured
     * count of 60 the first tick shows 59, and the SMS button comes back on the tick that reaches
     * 0.
     */
    private var mSeconds: Int
    private var mPhoneMenuButton: Button
    private var mEmailMenuButton: Button
    private var mPhoneNumberView: RelativeLayout
    private var mPhoneCheckcodeView: RelativeLayout
    private var mEmailView: RelativeLayout
    private val mETEmail: EditText
    
    private val mSendPhoneCheckNumberBtn: Button
    private val mBPhoneCode: Button
    
    private val mETUser:  EditText
    private val mETPwd1: EditText
    private val mETPwd2: EditText
    private val mETPhoneNumber: EditText
    private val mETPhoneCheckNumber: EditText
    
    private val joinButton: Button
    /**
     * Null whenever no countdown Timer exists. It is created on the first successful SMS send, and
     * set back to null when the count runs out or the dialog stops.
     */
    private var mTimer: Timer? = null
    init {

        val context: Context = context
        window!!.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)
        setContentView(R.layout.sytevo_register_form_layout)
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the dialog window fills the full width and
        // height of the screen.
        window!!.setLayout(-1,-1)
        // This cast throws if the entry is absent or of another type, before any field below is
        // assigned.
        mContentType = aArgs["arg.content.type"] as FormContentType
        // The tip icons are loaded by name through ResourceLoader at runtime instead of being set
        // in the layout, so each name must exist for the SDK's resource loader.
        var imageView = findViewById<ImageView>(R.id.sytevo_form_bind_account_tip)
        var bitmap = ResourceLoader.getBitmap(context, "dl_v2_icon_tip_account")
        imageView.setImageBitmap(bitmap)
        var imageView1 = findViewById<ImageView>(R.id.sytevo_form_bind_password1_tip)
        var bitmap1 = ResourceLoader.getBitmap(context, "dl_v2_icon_tip_pw")
        imageView1.setImageBitmap(bitmap1)
        var imageView2 = findViewById<ImageView>(R.id.sytevo_form_bind_password2_tip)
        var bitmap2 = ResourceLoader.getBitmap(context, "dl_v2_icon_tip_pw")
        imageView2.setImageBitmap(bitmap2)
        var imageView3 = findViewById<ImageView>(R.id.sytevo_form_phone_tip)
        var bitmap3 = ResourceLoader.getBitmap(context, "dl_v2_icon_tip_phone")
        imageView3.setImageBitmap(bitmap3)
        var imageView4 = findViewById<ImageView>(R.id.sytevo_form_checkcode_tip)
        var bitmap4 = ResourceLoader.getBitmap(context, "dl_v2_icon_tip_check_number")
        imageView4.setImageBitmap(bitmap4)
        var imageView5 = findViewById<ImageView>(R.id.sytevo_form_email_tip)
        var bitmap5 = ResourceLoader.getBitmap(context, "dl_v2_icon_tip_email")
        imageView5.setImageBitmap(bitmap5)

        mPhoneNumberView = findViewById(R.id.sytevo_bind_form_phone_view) as RelativeLayout
        mPhoneCheckcodeView = findViewById(R.id.sytevo_bind_form_checkcoede_view) as RelativeLayout
        mEmailView = findViewById(R.id.sytevo_bind_form_email_view) as RelativeLayout

        mPhoneMenuButton = findViewById<Button>(R.id.sytevo_bind_form_phone_menu)
        mEmailMenuButton = findViewById<Button>(R.id.sytevo_bind_form_email_menu)
        // Switching to the phone tab shows the number and check-code rows, hides the email row,
        // swaps the tab colours, and records Phone so Join takes the SMS-verified path.
        mPhoneMenuButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mPhoneMenuButton.setTextColor(ContextCompat.getColor(context,R.color.sytevo_title_blue_color))
                mPhoneNumberView.visibility = View.VISIBLE
                mPhoneCheckcodeView.visibility = View.VISIBLE
                mEmailView.visibility = View.GONE
                mEmailMenuButton.setTextColor(ContextCompat.getColor(context,R.color.sytevo_title_black_color))
                mContentType = FormContentType.Phone
            }
        })
        // The mirror of the phone tab: it shows only the email row and records Email, so Join runs
        // chackEmailInfor instead.
        mEmailMenuButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mPhoneMenuButton.setTextColor(ContextCompat.getColor(context,R.color.sytevo_title_black_color))
                mPhoneNumberView.visibility = View.GONE
                mPhoneCheckcodeView.visibility = View.GONE
                mEmailView.visibility = View.VISIBLE
                mEmailMenuButton.setTextColor(ContextCompat.getColor(context,R.color.sytevo_title_blue_color))
                mContentType = FormContentType.Email
            }
        })
        // Applies the same visibility and colours as the tab handlers for the starting type. Any
        // other value leaves the layout defaults in place and makes the Join button do nothing.
        if (mContentType == FormContentType.Phone) {
            mPhoneNumberView.visibility = View.VISIBLE
            mPhoneCheckcodeView.visibility = View.VISIBLE
            mEmailView.visibility = View.GONE
            mPhoneMenuButton.setTextColor(ContextCompat.getColor(context,R.color.sytevo_title_blue_color))
            mEmailMenuButton.setTextColor(ContextCompat.getColor(context,R.color.sytevo_title_black_color))
        } else if (mContentType == FormContentType.Email) {
            mPhoneNumberView.visibility = View.GONE
            mPhoneCheckcodeView.visibility = View.GONE
            mEmailView.visibility = View.VISIBLE
            mPhoneMenuButton.setTextColor(ContextCompat.getColor(context,R.color.sytevo_title_black_color))
            mEmailMenuButton.setTextColor(ContextCompat.getColor(context,R.color.sytevo_title_blue_color))
        }

        mETEmail = findViewById(R.id.mosdk_et_email) as EditText
        mETUser = findViewById(R.id.mosdk_et_user) as EditText
        mETPwd1 = findViewById(R.id.mosdk_et_pwd1) as EditText
        mETPwd2 = findViewById(R.id.mosdk_et_pwd2) as EditText
        mETPhoneNumber = findViewById(R.id.mosdk_et_phone_number) as EditText
        mBPhoneCode = findViewById(R.id.mosdk_bind_form_phone_code_btn) as Button
        mETPhoneCheckNumber = findViewById(R.id.mosdk_et_phone_check_number) as EditText
        mSendPhoneCheckNumberBtn = findViewById(R.id.mosdk_send_phone_check_number_btn) as Button
        // The countdown length for the SMS button comes from SyteVo configuration.
        mSeconds = SyteVo.getInstance().phoneCheckCodeCountTime()
        var imageButton = findViewById(R.id.mosdk_id_back) as ImageButton
        var bitmap5_1 = ResourceLoader.getBitmap(getContext(), "mosdk_platform_back")
        imageButton.setImageBitmap(bitmap5_1)

        // Routes through onBackPressed, so the arrow and the system back key both end in
        // activity.back().
        imageButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })
        // Portrait uses the top-right close button. Landscape hides it and uses
        // sytevo_close_button instead. Both dismiss the whole activity.
        if (isPORTRAIT()) {
            var imageButtomTwo = findViewById(R.id.hawai_form_right_close_button) as ImageButton
            imageButtomTwo.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    this@RegisterForm.activity.dismiss()
                }
            })
            var close = ResourceLoader.getDrawable(context, "dl_v2_right_close_bg")
            imageButtomTwo.background = close
            imageButtomTwo.visibility = View.VISIBLE
        } else {
            val imageButtonTemp = findViewById(R.id.hawai_form_right_close_button) as ImageButton
            imageButtonTemp.visibility = View.GONE
            val bindWXB1Back = findViewById(R.id.sytevo_close_button) as ImageButton
            var close = ResourceLoader.getDrawable(getContext(), "dl_v2_close_bg")
            bindWXB1Back.setBackground(close)
            bindWXB1Back.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    this@RegisterForm.activity.dismiss()
                }
            })
        }
        // Asks the plugin for an account name. On success getQuickAccount only fills the account
        // field; the user still has to press Join.
        findViewById<Button>(R.id.mosdk_get_quick_account).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                getQuickAccount()
            }
        })

        // Passes the current button text to the picker, so the picker opens on the code already
        // chosen.
        mBPhoneCode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showPhoneCodeDialog(mBPhoneCode.text.toString())
            }
        })

        mSendPhoneCheckNumberBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                sendPhoneCheckNumber()
            }
        })

        // The reset button clears all six text inputs. It leaves the country-code button, the
        // content type and any running countdown unchanged.
        val mIDReset = findViewById(R.id.mosdk_id_reset) as Button
        var bgBlueSmall = ResourceLoader.getDrawable(context, "dl_v2_button_bg_blue_small")
        mIDReset.setBackground(bgBlueSmall)

        //重置
        mIDReset.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mETUser.setText("")
                mETPwd1.setText("")
                mETPwd2.setText("")
                mETPhoneNumber.setText("")
                mETPhoneCheckNumber.setText("")
                mETEmail.setText("")
            }
        })

        val mIDJoin = findViewById(R.id.mosdk_id_join) as Button
        var bgRedSmall = ResourceLoader.getDrawable(context, "dl_v2_button_bg_red_small")
        mIDJoin.setBackground(bgRedSmall)
        //注册
        
        mIDJoin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Dispatches on the type at click time. Neither branch hides the dialog;
                // completion is left to the plugin requests.
                if (mContentType == FormContentType.Phone) {
                    isValidPhoneCheckMuner()
                } else if (mContentType == FormContentType.Email) {
                    chackEmailInfor()
                }
            }
        })
        // Kept as a field so the verification callbacks and setAllBtnSendersEnable can re-enable
        // the same Join button later.
        joinButton = mIDJoin
        // Registers this form for the app-wide timer slot. Ticks from it call onTimer as well, so
        // the registration must be removed in onStop.
        SyteVo.getInstance().slotRegister("slot.appin.timer",this)

    }

    /**
     * The plugin reports back through a map. A result without an Int under "arg.return" or without
     * a QWActivity under "arg.activity" is ignored. Otherwise the loading indicator is hidden and
     * the return code decides the outcome.
     */
    private fun getQuickAccount() {
        var pi = Plugin.getPluginInstance()!!
        pi.requestQuickAccount(activity, object : MapCallback {
            override fun onResult(aMap: Map<String, Any?>) {
                if (aMap["arg.return"] !is Int) {
                    return
                }
                var what = aMap["arg.return"] as Int
                if (aMap["arg.activity"] !is QWActivity) {
                    return
                }
                var activity = aMap["arg.activity"] as QWActivity
                QWActivity.hideLoading()

                // Return 0 puts the returned account into the account field. 500200 shows the
                // server's own numeric "code". The other listed codes map to fixed message keys,
                // and any unlisted code shows the generic unknown-error message.
                when (what) {
                    100103 -> {
                        DeviceInfoHelper.showErrorKey(activity, "mosdk_str_i_args_error")
                        return
                    }
                    100100 -> {
                        DeviceInfoHelper.showErrorKey(activity, "mosdk_str_i_network_error")
                        return
                    }
                    100101 -> {
                        DeviceInfoHelper.showErrorKey(activity, "mosdk_str_i_data_error")
                        return
                    }
                    500200 -> {
                        val errorCode = aMap["code"] as Int
                        val errorMessage = aMap["message"] as String?
                        DeviceInfoHelper.showErrorCode(activity, errorCode)
                        return
                    }
                    0 -> {
                        val gameaccount = aMap["account"] as String?
                        mETUser.setText(gameaccount)
                        return
                    }
                    else -> DeviceInfoHelper.showErrorKey(activity, "mosdk_str_i_unknown_error")
                }
            }
        })
    }

    /**
     * Runs the field checks in a fixed order and stops at the first failure, showing its message
     * and, except for the check-code test, sending "joinfail". Only when every check passes does
     * it ask the server to verify the SMS code, and only a successful verification calls
     * joinByPhone.
     */
    private fun isValidPhoneCheckMuner() {
        var context = activity.getApplicationContext()
        // trim with it <= ' ' drops leading and trailing characters at or below a space, as
        // String.trim does. For example, "  bob\t" becomes "bob". The passwords are read without
        // trimming, so spaces in them count.
        val user = mETUser.text.toString().trim { it <= ' ' }
        val pwd1 = mETPwd1.text.toString()
        val pwd2 = mETPwd2.text.toString()
        val phone_number = mETPhoneNumber.text.toString()
        val phone_check_number = mETPhoneCheckNumber.text.toString()
        // "join" is recorded on every attempt, before any check. A failure then adds "joinfail",
        // so the two events can be compared as attempts against failures.
        SyteVo.getInstance().sendCustomEventStatistics("join")
        if (user.length == 0) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_acc_new_empty")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        if (!DeviceInfoHelper.isHexToken(user)) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_invalid_acc")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        if (pwd1.length == 0) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_pwd_empty")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        if (!DeviceInfoHelper.hasMinLength(pwd1)) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_pwd1_invalid")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        if (pwd2.length == 0) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_pwd2_empty")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        if (pwd1 != pwd2) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_pwd2_n_match")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        if (phone_number.length == 0) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_phone_number_empty")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        if (!DeviceInfoHelper.hasValue(phone_number)) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_phone_number_invalid")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        // Only this hashed form travels on to joinByPhone. The raw pwd1 text is not passed beyond
        // this method. A hash that fails isHex32Checked is reported with the combined
        // account-or-password message.
        val pwd = DeviceInfoHelper.hashString(pwd1)
        if (!DeviceInfoHelper.isHex32Checked(pwd)) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_acc_or_pwd_error")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        //校验验证码是否为空
        if (!DeviceInfoHelper.isNonEmpty(phone_check_number)) {
            mETPhoneCheckNumber.requestFocus()
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_checknumber_empty")
            return
        }
        // The country-code button's label is the value sent as the phone code, so whatever the
        // picker last wrote there is used.
        val phonecode = mBPhoneCode.text.toString()
        // Disabled so a second tap cannot start a parallel verification. Both callbacks below turn
        // it back on.
        joinButton.setEnabled(false)
        var phoneRequest = VerifyPhoneRequest(activity)
        phoneRequest.setCallback(object : ResultCallback {
            // joinByPhone is called with the already-hashed password and the same number and code
            // that the server just verified.
            override fun onSuccess(resultCode: Int, data: Any?) {
                joinByPhone(user, pwd, phone_number, phonecode)
                joinButton.setEnabled(true)
            }

            override fun onFailure(error: ZRError?) {
                DeviceInfoHelper.showToast(getContext(), "", error!!.message)
                joinButton.setEnabled(true)
            }
        })
        phoneRequest.submit(user,phone_number, phonecode, phone_check_number)
    }

    /**
     * Repeats the account, password and phone checks of isValidPhoneCheckMuner, without the
     * check-code test, so an SMS is requested only for a form that could otherwise be submitted.
     */
    private fun sendPhoneCheckNumber() {
        var context = activity.getApplicationContext()
        val user = mETUser.text.toString().trim { it <= ' ' }
        val pwd1 = mETPwd1.text.toString()
        val pwd2 = mETPwd2.text.toString()
        val phone_number = mETPhoneNumber.text.toString()
        val phonecode = mBPhoneCode.text.toString()
        SyteVo.getInstance().sendCustomEventStatistics("join")
        if (user.length == 0) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_acc_new_empty")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        if (!DeviceInfoHelper.isHexToken(user)) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_invalid_acc")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        if (pwd1.length == 0) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_pwd_empty")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        if (!DeviceInfoHelper.hasMinLength(pwd1)) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_pwd1_invalid")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        if (pwd2.length == 0) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_pwd2_empty")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        if (pwd1 != pwd2) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_pwd2_n_match")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        if (phone_number.length == 0) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_phone_number_empty")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        if (!DeviceInfoHelper.hasValue(phone_number)) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_phone_number_invalid")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        val pwd = DeviceInfoHelper.hashString(pwd1)
        if (!DeviceInfoHelper.isHex32Checked(pwd)) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_acc_or_pwd_error")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        // Stays disabled until the countdown finishes in onTimer or the request fails.
        mSendPhoneCheckNumberBtn.setEnabled(false)
        var smsRequest = SendPhoneSmsRequest(activity)
        smsRequest.setCallback(object : ResultCallback {
            override fun onSuccess(resultCode: Int, data: Any?) {
                DeviceInfoHelper.showInfoKey(getContext(), "mosdk_str_join_form_get_verification_succdess_des")
                // TimerTask.run executes on the Timer's own thread, so each tick posts onTimer
                // onto the button's UI thread before any view is touched. Timer(true) makes that
                // thread a daemon, and the first tick comes after a 1000 ms delay, then every 1000
                // ms.
                if (mTimer == null) {
                    var mTimerTask = object : TimerTask() {
                        override fun run() {
                            mSendPhoneCheckNumberBtn.post { onTimer() }
                        }
                    }
                    mTimer = Timer(true)
                    mTimer?.schedule(mTimerTask, 1000, 1000)
                } else {
                    var resetTask = object : TimerTask() {
                        override fun run() {
                            mSendPhoneCheckNumberBtn.post { onTimer() }
                        }
                    }
                    mTimer!!.schedule(resetTask, 1000, 1000)
                }
            }

            override fun onFailure(error: ZRError?) {
                mSendPhoneCheckNumberBtn.setEnabled(true)
                DeviceInfoHelper.showToast(getContext(), "", error!!.message)
            }
        })
        smsRequest.submit(user,phone_number,phonecode)
    }

    /**
     * The picker's result is written back as the button text, which both join paths later read as
     * the phone code.
     */
    private fun showPhoneCodeDialog(currentCode: String) {
        val manager = PhoneCodeManager.getInstance()
        manager.showPhoneCodePicker(activity, currentCode) { aCode -> mBPhoneCode.setText(aCode.toString()) }
    }

    /**
     * The email counterpart of the phone check. It uses the same account and password rules, then
     * requires a non-empty email that passes isHexHash. No server verification step comes between
     * the checks and joinByEmail.
     */
    fun chackEmailInfor() {
        val context = getContext()
        val user = mETUser.text.toString().trim { it <= ' ' }
        val pwd1 = mETPwd1.text.toString()
        val pwd2 = mETPwd2.text.toString()
        val email = mETEmail.text.toString()
        SyteVo.getInstance().sendCustomEventStatistics("join")
        if (user.length == 0) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_acc_new_empty")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        if (!DeviceInfoHelper.isHexToken(user)) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_invalid_acc")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        if (pwd1.length == 0) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_pwd_empty")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        if (!DeviceInfoHelper.hasMinLength(pwd1)) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_pwd1_invalid")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        if (pwd2.length == 0) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_pwd2_empty")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        if (pwd1 != pwd2) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_pwd2_n_match")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        if (email.length == 0) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_email_empty")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        if (!DeviceInfoHelper.isHexHash(email)) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_email_invalid")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        val pwd = DeviceInfoHelper.hashString(pwd1)
        if (!DeviceInfoHelper.isHex32Checked(pwd)) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_acc_or_pwd_error")
            SyteVo.getInstance().sendCustomEventStatistics("joinfail")
            return
        }
        joinByEmail(user, pwd, email)
    }
    
    /**
     * Nothing is sent unless the SDK has a login listener set. Without one, only "joinfail" is
     * recorded and the user sees no message. The join result is not handled here.
     */
    fun joinByEmail(acc: String, pwd: String, email: String) {
        val sdk = SyteVo.getInstance()
        if (sdk.loginListener == null) {
            sdk.sendCustomEventStatistics("joinfail")
            return
        }

        val pi = Plugin.getPluginInstance()!!
        pi.requestJoinWithToken(activity, acc, pwd, email)
    }

    /**
     * Same guard as joinByEmail. The request carries the hashed password, the number and the
     * country code from the button.
     */
    fun joinByPhone(acc: String, pwd: String, phone_number: String, phone_code: String) {
        val sdk = SyteVo.getInstance()
        if (sdk.loginListener == null) {
            sdk.sendCustomEventStatistics("joinfail")
            return
        }
        
        val pi = Plugin.getPluginInstance()!!
        pi.requestJoinAccount(activity, acc, pwd, phone_number, phone_code)
    }

    /**
     * Goes back within the host activity; it does not simply dismiss this dialog.
     */
    override fun onBackPressed() {
        activity.back()
    }

    /**
     * The slot is unregistered and the Timer cancelled before super.onStop. A form that has
     * stopped then receives no more ticks, and mTimer is null for any later send.
     */
    override fun onStop() {
        SyteVo.getInstance().slotUnregister("slot.appin.timer")
        if (mTimer!=null){
            mTimer!!.cancel()
            mTimer = null
        }
        super.onStop()
    }

    /**
     * Only the "slot.appin.timer" path is acted on. Any other or null path is ignored.
     */
    override fun slotHandled(nodePath: String?, aMap: Map<String, Any>?) {
        when (nodePath) {
            "slot.appin.timer" -> onTimer()
        }
    }
    
    /**
     * Called from both the Timer tasks and the timer slot, always on the UI thread. For a count of
     * 2, the first call shows 1, and the second brings it to 0: that cancels and clears the Timer,
     * reloads the configured count, puts back the send title and enables the button.
     */
    fun onTimer() {
        --mSeconds
        this.mSendPhoneCheckNumberBtn.setText(DeviceInfoHelper.getFormattedString(context, "mosdk_str_join_form_form_btn_enter_s", mSeconds))
        if (1 > mSeconds) {
            if (mTimer != null) {
                mTimer!!.cancel()
                mTimer = null
            }
            mSeconds = SyteVo.getInstance().phoneCheckCodeCountTime()
            this.mSendPhoneCheckNumberBtn.setText(DeviceInfoHelper.getStringResource(context, "mosdk_str_join_form_send_phone_check_number_btn_title"))
            this.mSendPhoneCheckNumberBtn.setEnabled(true)
        }

    }
    
    /**
     * Re-enables only the Join button. The SMS send button stays under the countdown's control.
     */
    fun setAllBtnSendersEnable() {
        this.joinButton.setEnabled(true)
    }
}
