/*
 * Connects the SDK's login events to the host game. After a login succeeds, the user goes to a
 * game-control listener or to a web small game, or plain login success is reported. handleEvent is
 * the entry point: the flow-control events set gameFlowUnderControl, the automatic-login events
 * start a 5-second timeout on a main-thread handler, and the userHasLogged event runs
 * onLoginSuccess and cancels that timeout. pluginInit must run first, because handler and
 * delayRunnable are lateinit. AccountStore's official-server record is 0 for a normal entry, and
 * the controlled flow sets it to 1 until it falls back.
 */
package com.sytevo.lantian.vhaiw.gamecore

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.sytevo.lantian.sdk.EventHandler
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.LMPlugin
import com.sytevo.lantian.sdk.LTUser
import com.sytevo.lantian.sdk.NamedArgs
import com.sytevo.lantian.sdk.QYLoginCallBack
import com.sytevo.lantian.sdk.YQConstants
import com.sytevo.lantian.sdk.ZRError
import com.sytevo.lantian.vhaiw.gamecore.smallGame.SmallGameActivity
import com.sytevo.lantian.sdk.account.AccountStore
import com.sytevo.lantian.vhaiw.ui.QWActivity

class Plugin : LMPlugin, YQConstants, EventHandler{
    /**
     * True once this login handed the user to a listener or to the small game; while it stays
     * false, the login callback is told of the success instead.
     */
    private var serverEntered: Boolean = false
    /**
     * Set by the last flow-control event; onLoginSuccess uses it to choose between startGameFlow
     * and enterGame.
     */
    private var gameFlowUnderControl: Boolean = false

    /**
     * Activity from the latest automatic-login event; the timeout dismisses it.
     */
    private var loginActivity: QWActivity? = null
    private lateinit var handler: Handler
    private lateinit var delayRunnable: Runnable
    /**
     * Set by the under-control event, cleared by enterGame, and read through isGameControlOn.
     */
    private var gameControlOn = false
    override fun pluginDestory() {
        var manager =  SyteVo.getInstance()
        manager.removeListener(this)
    }

    override fun pluginInactived(context: Context?): Boolean {
        return false
    }

    override fun pluginInit(context: Context?): Boolean {
        // Repeat calls return early, so the listener is added and the handler created only once.
        if (initialized){
            return true
        }
        var manager =  SyteVo.getInstance()
        manager.addListener(this)
        initialized = true
        handler = Handler(Looper.getMainLooper())
        // Runs 5 seconds after an automatic login starts. If the state is anything but Success,
        // for example still Logining, it becomes Failed and error 100106 goes to the SDK's login
        // listener; with Success the activity is only dismissed.
        delayRunnable = Runnable {
            val la = loginActivity
            la?.dismiss()
            if (loginState != DlLoginState.Success){
                loginState = DlLoginState.Failed

                val error = ZRError(100106, "未收到相应，触发超过5秒默认失败")
                SyteVo.getInstance().loginListener?.loginFailure(error)
            }
        }
        return true
    }

    private var initialized = false
    /**
     * Goes Ready to Logining on an automatic-login event, then to Success on userHasLogged or to
     * Failed when the timeout fires.
     */
    private var loginState = DlLoginState.Ready

    /**
     * Needs pluginInit first. Each call posts delayRunnable again without removing earlier posts,
     * so two automatic logins queue two timeouts.
     */
    private fun startLoginTimeout(){
        handler.postDelayed(delayRunnable, 5000)
    }


    private fun enterGame(activity: Activity, user: LTUser){
        var ctx: Context = activity.applicationContext
        // Record 0 marks a normal entry; startGameFlow writes 1 instead.
        AccountStore.setOfficialServerRecord(ctx, 0)

        gameControlOn = false
        // Each login decides anew whether a server was entered.
        serverEntered = false
        val listener: ZRGameCoreListener? = SyteVo.getInstance().getmGameControlListener()
        if (listener != null) {
            // Type 1 marks a normal entry; startGameFlow passes 0. onLoginSuccess sends the
            // "normal games" event.
            listener.enterServerWithUserInfor(user, 1)
            serverEntered = true
        }
        // With no game-control listener, the login callback gets the success instead, so enterGame
        // informs the game by exactly one route.
        if (!serverEntered) {
            notifyLoginSuccess(user)
        }
    }

    fun isGameControlOn():Boolean{
        return gameControlOn
    }


    override fun pluginActived(context: Context?): Boolean {
        return false
    }

    override fun pluginOnDestroy(context: Context?) {

    }

    override fun pluginActivityResult(
        activity: Activity?,
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ): Boolean {

        return false
    }

    override fun pluginId(): String {
        return  "com.sytevo.lantian.vhaiw.gamecore.Plugin"
    }

    override fun pluginInVersion(): String? {
        return null
    }

    override fun pluginName(): String {
        return "gamecore"
    }

    override fun pluginNewIntent(activity: Activity?, intent: Intent?): Boolean {
        return false
    }

    override fun pluginVersion(): String? {
        return null
    }

    override fun handleEvent(args: NamedArgs?): Boolean {

        // args must not be null. Each branch casts its arguments directly, so an arg that is
        // missing or of another type throws. The method returns false for every event.
        when(args!!.name ){
           "event.platform.game.flow.under.control"->{
               gameFlowUnderControl = true
               gameControlOn = true

               val act = args.getArg("arg.activity") as Activity
               SyteVo.getInstance().sendCustomEventStatistics(act, "chushihua black")
           }
            "event.platform.game.flow.without.control"->{
                gameFlowUnderControl = false

                val act = args.getArg("arg.activity") as Activity
                SyteVo.getInstance().sendCustomEventStatistics(act, "nchushihua ok")
            }
            "event.platform.youke.automatic.login", "event.platform.auth.automatic.login" ->{
                // Starts the 5-second timeout; only the userHasLogged branch cancels it.
                loginActivity = args.getArg("arg.activity") as QWActivity
                loginState = DlLoginState.Logining
                startLoginTimeout()
            }
            "event.platform.billing.userHasLogged"->{
                val activity: QWActivity = args.getArg("arg.activity") as QWActivity
                val user: LTUser = args.getArg("arg.user") as LTUser
                // onLoginSuccess runs before the state becomes Success.
                // removeCallbacksAndMessages(null) then clears every pending post on this handler,
                // including all queued timeouts. A login that arrives after the timeout has fired
                // still goes through onLoginSuccess.
                onLoginSuccess(activity, user)
                loginState = DlLoginState.Success
                handler.removeCallbacksAndMessages(null)
            }
        }
        return false
    }

    fun onLoginSuccess(act: QWActivity?, user: LTUser?) {
        SyteVo.getInstance().sendCustomEventStatistics("login success")
        // With a null activity only the statistic is sent; with a null user the activity is
        // dismissed and nothing more happens.
        act?.let {
            it.dismiss()

            user?.let {user->
                if (gameFlowUnderControl) {
                    startGameFlow(it, user)
                } else {
                    enterGame(it, user)
                    SyteVo.getInstance().sendCustomEventStatistics("normal games")
                }

            }
            return
        }


    }

    private fun startGameFlow(act: Activity, user: LTUser){
        // Record 1 while this flow runs; it is reset to 0 below if nothing takes the user.
        AccountStore.setOfficialServerRecord(act, 1)
        serverEntered = false
        var url: String? = null
        var manager: SyteVo? = SyteVo.getInstance()
        url = manager?.getValue("mosdk_game_control_small_game_enable")
        // Only the exact config value "Y" opens the small game; otherwise the listener gets type
        // 0. For example, with value "N" and no listener nothing is entered, so the login callback
        // gets success and the record returns to 0.
        if (url != null && "Y" == url) {
            var i: Intent = Intent(act.applicationContext, SmallGameActivity::class.java)
            act.startActivity(i)
            serverEntered = true
        } else {
            val listener: ZRGameCoreListener? = SyteVo.getInstance().getmGameControlListener()
            if (listener != null) {
                listener.enterServerWithUserInfor(user, 0)
                serverEntered = true
            }
        }
        SyteVo.getInstance().sendCustomEventStatistics("small games")
        if (!serverEntered) {
            notifyLoginSuccess(user)
            var activity: Activity = act
            var ctx: Context = activity.applicationContext
            AccountStore.setOfficialServerRecord(ctx, 0)
        }
    }

    private fun notifyLoginSuccess(user: LTUser){
        // Does nothing when the SDK has no login listener.
        val listener: QYLoginCallBack? = SyteVo!!.getInstance().loginListener
        if (listener != null) {
            listener!!.loginSuccess(user)
        }
    }
}
