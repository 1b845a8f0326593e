/*
 * Shows a borderless dialog that signs the player in without any input once the auth providers are
 * set up. The constructor registers this dialog as the listener on the configured auths and
 * schedules automaticLogin. automaticLogin uses a token login for the first stored user, or a
 * Google sign-in when there is no stored user. The AuthListener callbacks carry the flow on:
 * success starts the plugin's auth flow, failure falls back to a guest login, and cancel
 * dismisses. Each of these paths fires its own platform event.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.os.Handler
import android.os.Looper
import com.sytevo.lantian.sdk.AuthListener
import com.sytevo.lantian.sdk.AuthProvider
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.LTUser
import com.sytevo.lantian.sdk.NamedArgs
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.sdk.YQConstants
import com.sytevo.lantian.sdk.ZRError
import com.sytevo.lantian.sdk.account.Plugin
import com.sytevo.lantian.vhaiw.ui.ActivityDialog
import com.sytevo.lantian.vhaiw.ui.QWActivity
import java.util.Timer
import java.util.TimerTask

class AutomaticLoginFrom(activity: QWActivity?, map: HashMap<String, Any>?) :
    ActivityDialog(activity!!),
    YQConstants,
    AuthListener {

    init {
        this.window!!.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)
        setContentView(R.layout.mosdk_form_google_automatic_login_layout)
        // This runs during construction, so the 2000 ms delay starts when the dialog is built, not
        // when it is shown.
        initAuths(activity, this)
    }

    private fun autoLoginWithGoogle(activity: QWActivity){
        val auth = SyteVo.getInstance().getAuth("auth.google")
        val plugin = Plugin.getPluginInstance()!!
        plugin.startAuth(activity, auth)
        SyteVo.getInstance().sendCustomEventStatistics("googlelogin")
    }

    private fun automaticLogin() {
        val mHandler = Handler(Looper.getMainLooper())
        // The timer task runs on the Timer's background thread, so the plugin calls are posted to
        // the main looper to run there.
        mHandler.post {
            val plugin = Plugin.getPluginInstance()!!
            // Only the user at index 0 is checked, and any stored user takes priority over Google
            // sign-in.
            val user = plugin.getUserAt(0)
            if (user != null) {
                // 已有用户，使用令牌自动登录
                automaticTokenLogin(activity, user)
            } else { // 没有用户，使用 Google 自动登录
                autoLoginWithGoogle(activity)
            }
        }
    }

    private fun automaticTokenLogin(activity: QWActivity, user: LTUser) {
        val plugin = Plugin.getPluginInstance()!!
        plugin.requestTokenLogin(activity, user, true)
        val named = NamedArgs(this, "event.platform.token.automatic.login")
        named.putArg("arg.activity", activity)
        SyteVo.getInstance().trigger(named)
    }

    override fun authLoginCancelled(provider: AuthProvider?) {
        try {
            activity.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun authLoginFailure(provider: AuthProvider?, error: ZRError?) {
        val plugin = Plugin.getPluginInstance()!!
        // A failed sign-in from any provider falls back to a guest login. Only Facebook and Google
        // failures also send their own failure statistics event.
        plugin.guestLogin(activity)
        SyteVo.getInstance().sendCustomEventStatistics("yklogin")
        val authId = provider!!.authId()
        val named = NamedArgs(this, "event.platform.youke.automatic.login")
        named.putArg("arg.activity", activity)
        SyteVo.getInstance().trigger(named)
        when (authId) {
            "auth.facebook" -> {
                SyteVo.getInstance().sendCustomEventStatistics("fbloginfail")
            }
            "auth.google" -> {
                SyteVo.getInstance().sendCustomEventStatistics("gploginfail")
            }
        }
    }

    override fun authLoginSuccess(provider: AuthProvider?) {
        val plugin = Plugin.getPluginInstance()!!
        val currentActivity = activity
        plugin.startAuthFlow(currentActivity, provider!!, true)
        val named = NamedArgs(this, "event.platform.auth.automatic.login")
        named.putArg("arg.activity", this.activity)
        SyteVo.getInstance().trigger(named)
    }

    override fun authLogoutSuccess(provider: AuthProvider?) {}

    override fun authLogoutFailure(provider: AuthProvider?, error: ZRError?) {}

    fun initAuths(activity: QWActivity?, listener: AuthListener?) {
        // With no listener, no auth is initialised and no automatic login is scheduled.
        if (listener == null) return
        val sytevo = SyteVo.getInstance()
        val authIds = sytevo.authIds
        val options = HashMap<String, Any?>()
        options["arg.fragment.activity"] = activity
        options["arg.activity"] = activity
        options["arg.context"] = activity

        // Each auth gets this listener before its readiness check, and ready clients are skipped.
        // The first initGoogleClient that returns false ends the loop, so the auths after it get
        // no listener.
        for (id in authIds) {
            val auth = sytevo.getAuth(id)!!
            auth.setAuthListener(listener)
            if (auth.isClientReady()) {
                continue
            }
            if (!auth.initGoogleClient(options)) {
                break
            }
        }
        val timer = Timer()
        // 定义一个计时任务
        val task: TimerTask = object : TimerTask() {
            override fun run() {
                automaticLogin()
                timer.cancel()
            }
        }
        // Automatic login runs once, 2000 ms after this call, on the Timer's own thread, which
        // then ends.
        timer.schedule(task, 2000)
    }
}
