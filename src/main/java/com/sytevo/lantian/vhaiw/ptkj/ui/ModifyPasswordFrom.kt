/*
 * Lets the user set a new password for the account named in "arg.user.name". resetPW checks that
 * both fields are filled and match, then hashes the text with DeviceInfoHelper.hashString.
 * sendResetPwRequest sends only that hash with ResetPasswordRequest. On success, loginUser reads
 * uid, account and token from the response and registers and logs in the user through the account
 * Plugin. The password fields and reset button are bound only when the account name is non-empty.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.LTUser
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.sdk.YQConstants
import com.sytevo.lantian.sdk.ZRError
import com.sytevo.lantian.sdk.ResultCallback
import com.sytevo.lantian.sdk.account.Plugin
import com.sytevo.lantian.vhaiw.account.verification.ResetPasswordRequest
import com.sytevo.lantian.vhaiw.resourceloader.ResourceLoader
import com.sytevo.lantian.vhaiw.ui.ActivityDialog
import com.sytevo.lantian.vhaiw.ui.QWActivity
import org.json.JSONException
import org.json.JSONObject

class ModifyPasswordFrom(aActivity: QWActivity, aArgs: HashMap<String, Any>) : ActivityDialog(aActivity), YQConstants {
    /**
     * Taken from the args and may be null; it is passed unchanged to resetPassword.
     */
    private val account: String?

    private lateinit var pwEditText: EditText
    /**
     * Like the other lateinit views, assigned only when account is non-empty.
     */
    private lateinit var repeatPwEditText: EditText
    private lateinit var resetBtn: Button

    init {
        getWindow()!!.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)
        setContentView(R.layout.sytevo_modify_password_layout)
        getWindow()!!.setLayout(-1, -1)

        // Read once to set the back button's visibility. onBackPressed checks again on each press.
        val canBack: Boolean = aActivity.canBack()

        val backButton: ImageButton = findViewById<ImageButton>(R.id.mosdk_id_back)
        //加载图标
        backButton.setImageBitmap(ResourceLoader.getBitmap(getContext(), "mosdk_platform_back"))
        // INVISIBLE keeps the button's space in the layout, so the header does not shift.
        backButton.setVisibility(if (canBack) View.VISIBLE else View.INVISIBLE)
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        // Portrait uses the right close button. Landscape hides it (GONE) and uses
        // sytevo_close_button.
        if (isPORTRAIT) {
            val rightClose = findViewById<ImageButton>(R.id.hawai_form_right_close_button)
            rightClose.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    activity.dismiss()
                }
            })
            rightClose.setBackground(ResourceLoader.getDrawable(getContext(), "dl_v2_right_close_bg"))
            rightClose.setVisibility(View.VISIBLE)
        } else {
            val rightClose = findViewById<ImageButton>(R.id.hawai_form_right_close_button)
            rightClose.visibility = View.GONE

            val clButton = findViewById<ImageButton>(R.id.sytevo_close_button)
            clButton.setBackground(ResourceLoader.getDrawable(getContext(), "dl_v2_close_bg"))
            clButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    activity.dismiss()
                }
            })
        }

        // The cast throws ClassCastException if the value is present but is not a String.
        val outAccount = aArgs.get("arg.user.name") as String?
        account = outAccount
        // With a null or empty name the reset button gets no listener, so no request can be sent
        // from this form.
        if (outAccount != null && !outAccount.isEmpty()) {
            val password1Tip = findViewById<ImageView>(R.id.sytevo_form_bind_password1_tip)
            password1Tip.setImageBitmap(ResourceLoader.getBitmap(getContext(), "dl_v2_icon_tip_pw"))

            val password2Tip = findViewById<ImageView>(R.id.sytevo_form_bind_password2_tip)
            password2Tip.setImageBitmap(ResourceLoader.getBitmap(getContext(), "dl_v2_icon_tip_pw"))

            // 输入密码
            pwEditText = findViewById<EditText>(R.id.mosdk_pw_account)

            // 确认密码
            repeatPwEditText = findViewById<EditText>(R.id.mosdk_pw_account_repeat)

            // 重置密码按钮
            resetBtn = findViewById<Button>(R.id.mosdk_reset_password_btn)
            resetBtn.setBackground(ResourceLoader.getDrawable(getContext(), "dl_v2_button_bg_blue_small"))
            resetBtn.setEnabled(true)
            resetBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    resetPW()
                }
            })
        }
    }

    private fun loginUser(jo: JSONObject?) {
        // Looks the plugin up by its class name string. It is asserted non-null when first used
        // below.
        val plugin = SyteVo.getInstance().getPlugin("com.sytevo.lantian.vhaiw.ptkj.Plugin") as Plugin?

        try {
            // 提取用户账号信息
            val uid = jo!!.getString("uid")
            val username = jo.getString("account")
            val token = jo.getString("token")

            // The limit applies only to a uid not yet stored. For example, with a maximum of 5 and
            // 5 stored users, a new uid clears the activity stack and opens ChangeUserForm. An
            // already-known uid is let through.
            if (!plugin!!.containsUser(uid) && plugin.getUserCount() >= plugin.getMaxAccounts()) {
                DeviceInfoHelper.showErrorKey(activity, "mosdk_str_i_acc_num_limit")
                activity.clear()
                activity.state(ChangeUserForm::class.java)
                return
            }

            // A null result means registration failed, so the internal-error message is shown and
            // the user is not logged in.
            val pluginUser: LTUser? = plugin.registerUserBasic(activity, uid, username, token, true, true, true)

            if (pluginUser == null) {
                DeviceInfoHelper.showErrorKey(activity, "mosdk_str_i_internal_error")
                return
            }
            plugin.loginUser(activity, pluginUser)
        } catch (e: JSONException) {
        }
    }

    private fun onClose() {
        activity.dismiss()
    }

    // 重置密码
    private fun resetPW() {
        val password: String? = pwEditText.getText().toString()
        val repeatPassword: String? = repeatPwEditText.getText().toString()
        val hashPassword: String

        // An empty first field stops here with focus moved to it.
        if (password == null || password.length == 0) {// 密码为空
            pwEditText.requestFocus()
            DeviceInfoHelper.showInfoKey(getContext(), "mosdk_str_i_pwd_empty")
            return
        } else {
            // The hash must pass isHex32Checked. Otherwise the generic account-or-password error
            // is shown and nothing is sent.
            hashPassword = DeviceInfoHelper.hashString(password)
            if (!DeviceInfoHelper.isHex32Checked(hashPassword)) {
                DeviceInfoHelper.showInfoKey(getContext(), "mosdk_str_i_acc_or_pwd_error")
                return
            }
        }

        if (repeatPassword == null || repeatPassword.length == 0) {// 重复密码为空
            pwEditText.requestFocus()
            DeviceInfoHelper.showInfoKey(getContext(), "mosdk_str_i_pwd2_empty")
            return
        } else {
            // Raw texts are compared, so "abc" and "abd" show the mismatch message and no request
            // is made.
            if (!(password == repeatPassword)) {
                DeviceInfoHelper.showInfoKey(getContext(), "mosdk_str_i_pwd2_n_match")
                return
            }

            val hashRpassword = DeviceInfoHelper.hashString(password)
            if (!DeviceInfoHelper.isHex32Checked(hashRpassword)) {
                DeviceInfoHelper.showInfoKey(getContext(), "mosdk_str_i_acc_or_pwd_error")
                return
            }
        }

        // Only the hash leaves this method; the plain text is never sent.
        sendResetPwRequest(hashPassword)
    }

    // 发送重置密码请求
    private fun sendResetPwRequest(password: String) {
        // Disabled until the answer, so a pending reset is not sent again.
        resetBtn.setEnabled(false)
        val request = ResetPasswordRequest(activity)
        request.setCallback(object : ResultCallback {
            override fun onSuccess(code: Int, res: Any?) {
                // Re-enabled before anything else, so the button works again even if the login
                // step fails.
                resetBtn.setEnabled(true)
                //成功----弹出 密码修改成功！ ---->重新登录一次
                DeviceInfoHelper.showInfoKey(getContext(), "mosdk_str_reset_password_form_form_tip_for_reset_password_success")

                //重新登录一次，跳转登录
                loginUser(res as JSONObject?)
            }

            override fun onError(error: ZRError?) {
                resetBtn.setEnabled(true)
                // Shows the error's message in a toast with an empty title.
                DeviceInfoHelper.showToast(getContext(), "", error!!.getMessage())
            }
        })
        request.resetPassword(account, password)
    }

    override fun onBackPressed() {
        // When the activity cannot go back, the press is ignored and the dialog stays open.
        if (!activity.canBack()) {
            return
        }
        activity.back()
    }
}
