/*
 * Shows a dialog where a user asks for a verification code by SMS or email for an account, and
 * moves on to ModifyPasswordFrom once the server accepts the code. The init block inflates the
 * layout, picks phone or email mode from the "arg.content.type" argument and wires the tab, send,
 * confirm, back and close buttons. mContentType is changed by the tabs and decides which
 * validation and request path each button takes. A successful send starts a countdown on a
 * java.util.Timer whose ticks are posted to the UI thread. onTimer also steps the shared mSeconds
 * when the "slot.appin.timer" slot fires; that slot is registered in init and released, along with
 * the timer, in onStop.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.view.View
import android.view.ViewGroup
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
import com.sytevo.lantian.sdk.account.PhoneCodeManager
import com.sytevo.lantian.vhaiw.account.verification.SendMailRequest
import com.sytevo.lantian.vhaiw.account.verification.SendSmsRequest
import com.sytevo.lantian.vhaiw.account.verification.VerifyCodeRequest
import com.sytevo.lantian.vhaiw.account.verification.VerifyPhoneCodeRequest
import com.sytevo.lantian.vhaiw.resourceloader.ResourceLoader
import com.sytevo.lantian.vhaiw.ui.ActivityDialog
import com.sytevo.lantian.vhaiw.ui.QWActivity

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

/**
 * Receives SDK slot events through SlotListener. The constructor's argument map must hold a
 * FormContentType under "arg.content.type".
 */
class GetCheckCodeForm(aActivity: QWActivity, aArgs: HashMap<String, Any>) : ActivityDialog(aActivity),
    YQConstants, SlotListener {
    /**
     * Counts down once per tick, from SyteVo's phoneCheckCodeCountTime, and is reset to that value
     * whenever it drops below 1.
     */
    private var mSeconds: Int // 计时器时间
    /**
     * Null while no countdown timer exists. The send callbacks test it to decide between creating
     * a new Timer and scheduling on this one. FirstCountdownTask, FirstEmailCountdownTask and
     * onTimer set it back to null when the countdown ends.
     */
    private var mTimer: Timer? = null
    /**
     * Read by the send and confirm buttons when they are clicked, so switching tabs after sending
     * changes which validation and request the next click uses.
     */
    private lateinit var mContentType: FormContentType
    private lateinit var mPhoneNumberView: RelativeLayout
    private lateinit var mEmailView:  RelativeLayout
    private lateinit var mPhoneMenuButton: Button
    private lateinit var mEmailMenuButton: Button
    private lateinit var emailEditText: EditText
    private lateinit var accountEditText: EditText
    private lateinit var phoneEditText: EditText
    private lateinit var phoneCodeBunnton: Button
    private lateinit var checkNumberEditText: EditText
    private lateinit var getCheckNumberBtn: Button
    private lateinit var resetPasswordBtn: Button

    init {
        window!!.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)
        setContentView(R.layout.sytevo_get_checkcode_form_layout)
        // MATCH_PARENT on both axes makes the dialog window fill the screen around the transparent
        // background set above.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mSeconds = SyteVo.getInstance().phoneCheckCodeCountTime()  //计时器时间
        // The non-null cast throws if the key is absent or holds something other than a
        // FormContentType.
        mContentType = aArgs["arg.content.type"] as FormContentType
        mPhoneNumberView = findViewById(R.id.sytevo_bind_form_phone_view)
        mEmailView = findViewById(R.id.sytevo_bind_form_email_view)
        mPhoneMenuButton = findViewById(R.id.sytevo_bind_form_phone_menu)
        mEmailMenuButton = findViewById(R.id.sytevo_bind_form_email_menu)

        // Each tab handler repeats the visibility and colour switch of the initial setup below and
        // also updates mContentType, so later clicks follow the chosen channel.
        mPhoneMenuButton.setOnClickListener {
            mPhoneNumberView.visibility = View.VISIBLE
            mEmailView.visibility = View.GONE
            mPhoneMenuButton.setTextColor(ContextCompat.getColor(context,R.color.sytevo_title_blue_color))
            mEmailMenuButton.setTextColor(ContextCompat.getColor(context,R.color.sytevo_title_black_color))
            mContentType = FormContentType.Phone
        }

        mEmailMenuButton.setOnClickListener {
            mPhoneNumberView.visibility = View.GONE
            mEmailView.visibility = View.VISIBLE
            mPhoneMenuButton.setTextColor(ContextCompat.getColor(context,R.color.sytevo_title_black_color))
            mEmailMenuButton.setTextColor(ContextCompat.getColor(context,R.color.sytevo_title_blue_color))
            mContentType = FormContentType.Email
        }

        // Sets the initial tab from the argument. For any other FormContentType value neither
        // branch runs, and the views keep the visibility declared in the layout.
        if (mContentType == FormContentType.Phone) {
            mPhoneNumberView.visibility = View.VISIBLE
            mEmailView.visibility = View.GONE
            mPhoneMenuButton.setTextColor(ContextCompat.getColor(context,R.color.sytevo_title_blue_color))
            mEmailMenuButton.setTextColor(ContextCompat.getColor(context,R.color.sytevo_title_black_color))
        } else if (mContentType == FormContentType.Email) {
            mPhoneNumberView.visibility = View.GONE
            mEmailView.visibility = View.VISIBLE
            mPhoneMenuButton.setTextColor(ContextCompat.getColor(context,R.color.sytevo_title_black_color))
            mEmailMenuButton.setTextColor(ContextCompat.getColor(context,R.color.sytevo_title_blue_color))
        }

        // The hint icons are loaded as bitmaps by name through ResourceLoader rather than from
        // R.drawable.
        findViewById<ImageView>(R.id.sytevo_form_bind_account_tip).setImageBitmap(ResourceLoader.loadBitmap(context,
            "dl_v2_icon_tip_account"))
        findViewById<ImageView>(R.id.sytevo_form_phone_tip).setImageBitmap(ResourceLoader.loadBitmap(context,
            "dl_v2_icon_tip_phone"))
        findViewById<ImageView>(R.id.sytevo_form_checkcode_tip).setImageBitmap(ResourceLoader.loadBitmap(context,
            "dl_v2_icon_tip_check_number"))
        findViewById<ImageView>(R.id.sytevo_form_email_tip).setImageBitmap(ResourceLoader.loadBitmap(context,
            "dl_v2_icon_tip_email"))


        emailEditText = findViewById(R.id.mosdk_et_email)
        accountEditText = findViewById(R.id.mosdk_et_account)
        phoneEditText = findViewById(R.id.mosdk_et_phone_number)
        phoneCodeBunnton = findViewById(R.id.mosdk_bind_form_phone_code_btn)

        // Opens the dial-code picker seeded with the button's current text and writes the chosen
        // code back onto the button. getPhoneCheckNumber and resetPasswordByPhone later read the
        // code from there.
        phoneCodeBunnton.setOnClickListener {
            PhoneCodeManager.getInstance().showPhoneCodePicker(activity, phoneCodeBunnton.text.toString())
            { code -> phoneCodeBunnton.text = code }
        }

        checkNumberEditText = findViewById(R.id.mosdk_et_phone_check_number)
        getCheckNumberBtn = findViewById(R.id.mosdk_send_phone_check_number_btn)
        // Dispatches on mContentType at click time. Each path validates the input first and
        // disables this button only once a request actually starts.
        getCheckNumberBtn.setOnClickListener {
            if (mContentType == FormContentType.Phone) {
                getPhoneCheckNumber()
            } else if (mContentType == FormContentType.Email) {
                getEmailCheckNumber()
            }
        }

        val backBtn = findViewById<ImageButton>(R.id.mosdk_id_back)
        backBtn.setImageBitmap(ResourceLoader.loadBitmap(context, "dl_v2_back_bg"))
        // Back goes through onBackPressed, which this class routes to activity.back().
        backBtn.setOnClickListener {
            onBackPressed()
        }

        // In portrait the right-side close button is used. Otherwise it is hidden and
        // sytevo_close_button dismisses the dialog instead.
        if (isPORTRAIT()) {
            val rightCloseBtn = findViewById<ImageButton>(R.id.hawai_form_right_close_button)
            // Both close buttons call dismiss() on the host QWActivity rather than on this dialog.
            rightCloseBtn.setOnClickListener { activity.dismiss() }
            rightCloseBtn.background = ResourceLoader.loadDrawable(context, "dl_v2_right_close_bg")
            rightCloseBtn.visibility = View.VISIBLE
        } else {
            findViewById<ImageButton>(R.id.hawai_form_right_close_button).visibility = View.GONE
            findViewById<ImageButton>(R.id.sytevo_close_button).apply {
                background = ResourceLoader.loadDrawable(context, "dl_v2_close_bg")
                setOnClickListener { activity.dismiss() }
            }
        }

        // A View keeps a single click listener, so this assignment replaces the one set above.
        // Here the picked code goes through toString before it is shown.
        phoneCodeBunnton.setOnClickListener {
            PhoneCodeManager.getInstance().showPhoneCodePicker(
                activity,
                phoneCodeBunnton.text.toString()
            ) { code -> phoneCodeBunnton.text = code.toString() }
        }

        // Dispatches on mContentType like the send button. Its path ends in a server check of the
        // code and, on success, the password form.
        resetPasswordBtn = findViewById<Button>(R.id.mosdk_id_join).apply {
            background = ResourceLoader.loadDrawable(context, "dl_v2_button_bg_blue_small")
            setOnClickListener {
                if (mContentType == FormContentType.Phone) {
                    resetPasswordByPhone()
                } else if (mContentType == FormContentType.Email) {
                    resetPasswordByEmail()
                }
            }
        }

        // Subscribes this form so that slotHandled receives "slot.appin.timer" events. onStop
        // unregisters it, so the slot stops driving the countdown once the form stops.
        SyteVo.getInstance().slotRegister("slot.appin.timer", this)
    }

    /**
     * Checks run in order and stop at the first failure, focusing the field at fault and showing
     * the keyed message: empty account, account rejected by DeviceInfoHelper.isHexToken, then
     * empty email. Only the mail overload of GetEmailCheckCode is reached from here.
     */
    private fun getEmailCheckNumber() {
        val context = context
        val emailEditText = emailEditText
        val accountEditText = accountEditText
        // trim with it <= ' ' strips spaces and ASCII control characters from both ends, so "
        // abc\t" becomes "abc". The email is used untrimmed.
        val account = accountEditText.text.toString().trim { it <= ' ' }
        val email = emailEditText.text.toString()
        if (null == account || account.isEmpty()) {
            accountEditText.requestFocus()
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_acc_empty")
            return
        }

        if (!DeviceInfoHelper.isHexToken(account)) {
            accountEditText.requestFocus()
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_invalid_acc")
            return
        }

        if (null == email || email.isEmpty()) {
            emailEditText.requestFocus()
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_email_empty")
            return
        }

        GetEmailCheckCode(account, email)
    }

    /**
     * Runs the same checks in the same order as getEmailCheckNumber, but on the phone field, whose
     * view and text sit in locals named emailEditText and email. Passing the dial code from
     * phoneCodeBunnton selects the three-argument SMS overload of GetEmailCheckCode.
     */
    private fun getPhoneCheckNumber() {
        val context = context
        val emailEditText = phoneEditText
        val accountEditText = accountEditText
        val account = accountEditText.text.toString().trim { it <= ' ' }
        val email = emailEditText.text.toString()
        val phoneCode = phoneCodeBunnton.text.toString()
        if (null == account || account.isEmpty()) {
            accountEditText.requestFocus()
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_acc_empty")
            return
        }

        if (!DeviceInfoHelper.isHexToken(account)) {
            accountEditText.requestFocus()
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_invalid_acc")
            return
        }

        if (null == email || email.isEmpty()) {
            emailEditText.requestFocus()
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_phone_number_empty")
            return
        }

        GetEmailCheckCode(account, email, phoneCode)
    }

    /**
     * 获取验证码
     * @param account
     * @param phone
     * @param phoneCode
     */
    private fun GetEmailCheckCode(account : String, phone: String, phoneCode: String) {
        // Disabled before the request so a second send cannot start. It is enabled again in
        // onError, or when the countdown reaches zero.
        getCheckNumberBtn.isEnabled = false
        var request = SendSmsRequest(activity)
        request.setCallback(object : ResultCallback {
            override fun onSuccess(code: Int, data: Any?) {
                DeviceInfoHelper.showInfoKey(context, "mosdk_str_findpassword_form_get_verification_succdess_des")
                // With no timer yet, a new daemon Timer is created so it will not keep the process
                // alive. Otherwise the existing mTimer gets a NextCountdownTask.
                if (null == mTimer) {
                    val countdownTask = FirstCountdownTask()
                    mTimer = Timer(true)
                    // The first tick comes after 1000 ms and then every 1000 ms. With a count time
                    // of 60 the button shows 59 after one second, and it is re-enabled on the 60th
                    // tick, when mSeconds reaches 0.
                    mTimer!!.schedule(countdownTask, 1000, 1000)
                } else {
                    val countdownTask = NextCountdownTask()
                    mTimer!!.schedule(countdownTask, 1000, 1000)
                }
            }

            override fun onError(e: ZRError?) {
                getCheckNumberBtn.isEnabled = true
                // Re-enables sending at once so the user can retry, and shows the error message in
                // a toast.
                DeviceInfoHelper.showToast(context, "", e!!.message)
            }
        })
        request.submit(account, phone, phoneCode)
    }

    /**
     * 获取验证码
     * @param account
     * @param email
     */
    private fun GetEmailCheckCode(account: String, email: String) {
        // Email counterpart of the SMS overload. Only the request and task classes differ; button
        // and timer handling are the same.
        getCheckNumberBtn.isEnabled = false
        val request = SendMailRequest(activity)
        request.setCallback(object : ResultCallback {
            override fun onSuccess(code: Int, data: Any?) {
                DeviceInfoHelper.showInfoKey(context, "mosdk_str_findpassword_form_get_verification_succdess_des")
                if (null == mTimer) {
                    val countdownTask = FirstEmailCountdownTask()
                    mTimer = Timer(true)
                    mTimer!!.schedule(countdownTask, 1000, 1000)
                } else {
                    val countdownTask = NextEmailCountdownTask()
                    mTimer!!.schedule(countdownTask, 1000, 1000)
                }
            }

            override fun onError(e: ZRError?) {
                getCheckNumberBtn.isEnabled = true
                DeviceInfoHelper.showToast(context, "", e!!.message)
            }
        })
        request.submit(account, email)
    }

    /**
     * The work is posted from the timer thread to the button's UI thread, so mSeconds and the
     * button change only there. When the count drops below 1, the task cancels the timer, resets
     * the count and title, enables the button and clears mTimer, so the next send builds a fresh
     * Timer.
     */
    private inner class FirstEmailCountdownTask : TimerTask() {
        override fun run() {
            getCheckNumberBtn.post(Runnable {
                --mSeconds
                getCheckNumberBtn.text = DeviceInfoHelper.getFormattedString(
                    context,
                    "mosdk_str_join_form_form_btn_enter_s",
                    mSeconds
                )
                if (1 > mSeconds) {
                    mTimer!!.cancel()
                    mSeconds = SyteVo.getInstance().phoneCheckCodeCountTime()
                    getCheckNumberBtn.text =
                        DeviceInfoHelper.getStringResource(context, "mosdk_str_join_form_send_phone_check_number_btn_title")
                    getCheckNumberBtn.isEnabled = true
                    mTimer = null
                }
            })
        }
    }

    /**
     * Same steps as FirstEmailCountdownTask, except that mTimer still points at the cancelled
     * timer when the countdown ends.
     */
    private inner class NextEmailCountdownTask : TimerTask() {
        override fun run() {
            getCheckNumberBtn.post(Runnable {
                --mSeconds
                getCheckNumberBtn.text = DeviceInfoHelper.getFormattedString(
                    context,
                    "mosdk_str_join_form_form_btn_enter_s",
                    mSeconds
                )
                if (1 > mSeconds) {
                    mTimer!!.cancel()
                    mSeconds = SyteVo.getInstance().phoneCheckCodeCountTime()
                    getCheckNumberBtn.text =
                        DeviceInfoHelper.getStringResource(context, "mosdk_str_join_form_send_phone_check_number_btn_title")
                    getCheckNumberBtn.isEnabled = true
                }
            })
        }
    }

    /**
     * 第一次计时
     */
    private inner class FirstCountdownTask : TimerTask() {
        /**
         * Used on the SMS path. Its effect matches FirstEmailCountdownTask, including clearing
         * mTimer at zero.
         */
        override fun run() {
            getCheckNumberBtn.post(Runnable {
                --mSeconds
                getCheckNumberBtn.text = DeviceInfoHelper.getFormattedString(context, "mosdk_str_join_form_form_btn_enter_s", mSeconds)
                if (1 > mSeconds) {
                    mTimer!!.cancel()
                    mSeconds = SyteVo.getInstance().phoneCheckCodeCountTime()
                    getCheckNumberBtn.text =
                        DeviceInfoHelper.getStringResource(context, "mosdk_str_join_form_send_phone_check_number_btn_title")
                    getCheckNumberBtn.isEnabled = true
                    mTimer = null
                }
            })
        }
    }

    /**
     * 非第一次计时
     */
    private inner class NextCountdownTask : TimerTask() {
        /**
         * SMS counterpart of NextEmailCountdownTask. It also keeps mTimer set after cancelling.
         */
        override fun run() {
            getCheckNumberBtn.post(Runnable {
                --mSeconds
                getCheckNumberBtn.text = DeviceInfoHelper.getFormattedString(
                    context,
                    "mosdk_str_join_form_form_btn_enter_s",
                    mSeconds
                )
                if (1 > mSeconds) {
                    mTimer!!.cancel()
                    mSeconds = SyteVo.getInstance().phoneCheckCodeCountTime()
                    getCheckNumberBtn.text =
                        DeviceInfoHelper.getStringResource(context, "mosdk_str_join_form_send_phone_check_number_btn_title")
                    getCheckNumberBtn.isEnabled = true
                }
            })
        }
    }

    /**
     * 校验邮箱验证码是否正确
     * @param account
     * @param email
     * @param checkNumber
     */
    private fun isEamilCheckCodeValid(account: String,  email: String, checkNumber: String) {
        // Disabled while the check is pending, and both callbacks enable it again.
        // VerifyCodeRequest is sent only the account and checkNumber.
        resetPasswordBtn.isEnabled = false
        var request = VerifyCodeRequest(activity)
        request.setCallback(object : ResultCallback {
            override fun onSuccess(code: Int, data: Any?) {
                // On success, navigation happens before the button is re-enabled.
                jumpToResetPasswordForm(account)
                resetPasswordBtn.isEnabled = true
            }

            override fun onError(e: ZRError?) {
                DeviceInfoHelper.showToast(context, "", e!!.message)
                resetPasswordBtn.isEnabled = true
            }
        })
        request.submit(account, checkNumber)
    }

    /**
     * 校验手机验证码是否正确
     * @param account
     * @param phone
     * @param phoneCode
     * @param checkNumber
     */
    private fun isPhoneCheckCodeValid(account: String,  phone: String, phoneCode: String, checkNumber: String) {
        resetPasswordBtn.isEnabled = false
        // Sends the account, phone number, dial code and entered code for a server-side check.
        // Success leads to jumpToResetPasswordForm with the account.
        var request = VerifyPhoneCodeRequest(activity)
        request.setCallback(object : ResultCallback {
            override fun onSuccess(code: Int, data: Any?) {
                jumpToResetPasswordForm(account)
                resetPasswordBtn.isEnabled = true
            }

            override fun onError(e: ZRError?) {
                DeviceInfoHelper.showToast(context, "", e!!.message)
                resetPasswordBtn.isEnabled = true
            }

        })
        request.submit(account, phone, phoneCode, checkNumber)
    }

    /**
     * 重置密码
     */
    private fun resetPasswordByEmail() {
        // Repeats the send path's account and email checks, then requires a code that passes
        // DeviceInfoHelper.isNonEmpty before asking the server to verify it.
        val context = context
        val accountEditText = accountEditText
        val emailEditText = emailEditText
        val checkNumberEditText = checkNumberEditText
        val account = accountEditText.text.toString().trim { it <= ' ' }
        val email = emailEditText.text.toString()
        val checkNumber = checkNumberEditText.text.toString()
        if (null == account || account.isEmpty()) {
            accountEditText.requestFocus()
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_acc_empty")
            return
        }

        if (!DeviceInfoHelper.isHexToken(account)) {
            accountEditText.requestFocus()
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_invalid_acc")
            return
        }

        if (null == email || email.isEmpty()) {
            emailEditText.requestFocus()
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_email_empty")
            return
        }

        if (!DeviceInfoHelper.isNonEmpty(checkNumber)) {
            checkNumberEditText.requestFocus()
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_checknumber_empty")
            return
        }

        isEamilCheckCodeValid(account, email, checkNumber)
    }

    /**
     * Repeats the checks of getPhoneCheckNumber and adds two more: DeviceInfoHelper.hasValue on
     * the number, and a non-empty code. The hasValue failure shows its message without moving
     * focus. The first failing check returns.
     */
    private fun resetPasswordByPhone() {
        val context = context
        val accountEditText = accountEditText
        val emailEditText = phoneEditText
        val phoneCodeBunnton  = phoneCodeBunnton
        val checkNumberEditText = checkNumberEditText
        val account = accountEditText.text.toString().trim { it <= ' ' }
        val email = emailEditText.text.toString()
        val phoneCode = phoneCodeBunnton.text.toString()
        val checkNumber = checkNumberEditText.text.toString()
        if (null == account || account.isEmpty()) {
            accountEditText.requestFocus()
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_acc_empty")
            return
        }

        if (!DeviceInfoHelper.isHexToken(account)) {
            accountEditText.requestFocus()
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_invalid_acc")
            return
        }

        if (null == email || email.isEmpty()) {
            emailEditText.requestFocus()
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_phone_number_empty")
            return
        }

        if (!DeviceInfoHelper.hasValue(email)) {
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_phone_number_invalid")
            return
        }

        if (!DeviceInfoHelper.isNonEmpty(checkNumber)) {
            checkNumberEditText.requestFocus()
            DeviceInfoHelper.showInfoKey(context, "mosdk_str_i_checknumber_empty")
            return
        }

        isPhoneCheckCodeValid(account, email, phoneCode, checkNumber)
    }

    /**
     * Passes the trimmed account under "arg.user.name" to the host QWActivity's state call for
     * ModifyPasswordFrom.
     */
    private fun jumpToResetPasswordForm(account: String) {
        val args = HashMap<String, Any>()
        args["arg.user.name"] = account
        activity.state(ModifyPasswordFrom::class.java, args, true)
    }

    /**
     * Hands back navigation to the host activity's back() instead of the dialog's default
     * handling.
     */
    override fun onBackPressed() {
        activity.back()
    }


    /**
     * Unregisters the slot and cancels the timer, so no further ticks arrive from either source
     * once the form stops. mSeconds itself is not reset here.
     */
    override fun onStop() {
        SyteVo.getInstance().slotUnregister("slot.appin.timer")
        if (null != mTimer) {
            mTimer!!.cancel()
            mTimer = null
        }
        super.onStop()
    }

    /**
     * A slot-driven tick that uses the same arithmetic as the timer tasks and shares mSeconds with
     * them, so while both run, every slot event and every timer tick each take one second off the
     * count. At zero it cancels and clears any timer, resets the count and restores the button's
     * title and enabled state.
     */
    fun onTimer() {
        val context = context
        val btn = getCheckNumberBtn
        --mSeconds
        btn.text = DeviceInfoHelper.getFormattedString(context, "mosdk_str_join_form_form_btn_enter_s", mSeconds)
        if (1 > mSeconds) {
            if (null != mTimer) {
                mTimer!!.cancel()
                mTimer = null
            }
            mSeconds = SyteVo.getInstance().phoneCheckCodeCountTime()
            btn.text = DeviceInfoHelper.getStringResource(context, "mosdk_str_join_form_send_phone_check_number_btn_title")
            btn.setEnabled(true)
        }
    }

    /**
     * Only "slot.appin.timer" is acted on. Any other slot name, or null, matches no branch and is
     * ignored.
     */
    override fun slotHandled(aSlot: String?, aArgs: Map<String, Any>?) {
        when (aSlot) {
            "slot.appin.timer" -> onTimer()
        }
    }
}
