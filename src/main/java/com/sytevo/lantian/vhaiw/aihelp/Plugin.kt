/*
 * Connects the SDK to AIHelp customer support as a plugin. pluginInit reads three configuration
 * values and, only when all are non-empty, registers for SDK events; AIHelp starts at once when
 * the game level is ZERO and otherwise on the first show request. handleEvent opens the FAQ or a
 * conversation and, on login or game-user events, pushes the user's ID, server and role name to
 * AIHelp. A show request before initialization starts AIHelp and records pendingAction, which
 * onAIHelpInitialized replays with the stored activity and level 30.
 */
package com.sytevo.lantian.vhaiw.aihelp

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.sytevo.lantian.sdk.EventHandler
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.LMPlugin
import com.sytevo.lantian.sdk.LTUser
import com.sytevo.lantian.sdk.NamedArgs
import com.sytevo.lantian.sdk.TLGameLevel
import com.sytevo.lantian.sdk.YQConstants
import com.sytevo.lantian.sdk.account.AccountStore
import com.sytevo.lantian.vhaiw.ui.QWActivity
import net.aihelp.config.ConversationConfig
import net.aihelp.config.FaqConfig
import net.aihelp.config.UserConfig
import net.aihelp.config.enums.ConversationIntent
import net.aihelp.config.enums.ShowConversationMoment
import net.aihelp.init.AIHelpSupport
import net.aihelp.ui.listener.OnAIHelpInitializedCallback

class Plugin : LMPlugin, YQConstants, EventHandler, OnAIHelpInitializedCallback {
    /**
     * Set by pluginInit only when all three values are non-empty; initAiHelp reads them, so it
     * must not run before pluginInit has succeeded.
     */
    private lateinit var appId:String
    private lateinit var appKey:String
    private lateinit var domainName:String
    /**
     * Becomes true in onAIHelpInitialized; until then every show request starts initialization and
     * defers itself.
     */
    private var initialized:Boolean = false
    //初始化完成后待执行的操作：1 显示对话，2 显示 FAQ
    private var pendingAction:Int = 0

    /**
     * Set by the login and game-user events; updateUserInfo reads it, so one of those events must
     * come first.
     */
    private lateinit var user: LTUser
    /**
     * Activity from the last show event, reused when a deferred show runs after initialization.
     */
    private var activity:Activity ?= null

    /**
     * Turns true on the game-user event and never resets; it decides whether updateUserInfo uses
     * live or saved server and role.
     */
    private var gameUserSetUp:Boolean = false

    private fun registerListener():Boolean {
        SyteVo.getInstance().addListener(this)
        return true
    }

    /**
     * Starts AIHelp with the configured key, domain and app ID, and registers this object for the
     * initialized callback.
     */
    private fun initAiHelp() {
        val application:Application? = SyteVo.getInstance().application
        AIHelpSupport.init(application, appKey, domainName, appId)
        AIHelpSupport.setOnAIHelpInitializedCallback(this)
    }

    /**
     * Replays the deferred show with level 30; with pendingAction 0, initialization just
     * completes.
     */
    override fun onAIHelpInitialized() {
        initialized = true
        when (pendingAction) {
            1 -> {
                showConversation(activity, 30)
            }
            2 ->
                showFaq(activity, 30)
        }
    }

    /**
     * Returns true only when ID, key and domain are all non-empty and the listener is registered;
     * otherwise no events reach this plugin.
     */
    override fun pluginInit(context: Context?): Boolean {
        val sytevo:SyteVo = SyteVo.getInstance()
        val aiHelpAppId:String? = sytevo.getValue("mosdk_aihelp_api_id")
        val aiHelpAppKey:String? = sytevo.getValue("mosdk_aihelp_api_key")
        val aiHelpDomainName:String? = sytevo.getValue("mosdk_aihelp_domain_name")

        if (aiHelpAppId != null && aiHelpAppId.length != 0) {
            appId = aiHelpAppId
            if (aiHelpAppKey != null && aiHelpAppKey.length != 0) {
                appKey = aiHelpAppKey
                if (aiHelpDomainName != null && aiHelpDomainName.length != 0) {
                    domainName = aiHelpDomainName

                    if (sytevo.SDkGameLevel == TLGameLevel.ZERO) {
                        initAiHelp()
                    }

                    return registerListener()
                }
            }
        }
        return false
    }

    override fun pluginOnDestroy(context: Context?) {

    }

    override fun pluginId(): String? {
        return "com.sytevo.lantian.vhaiw.aihelp.Plugin"
    }

    override fun pluginVersion(): String? {
        return null
    }

    override fun pluginInVersion(): String? {
        return null
    }

    override fun pluginName(): String? {
        return "aihelp"
    }

    override fun pluginNewIntent(activity: Activity?, data: Intent?): Boolean {
        return false
    }

    override fun pluginActived(context: Context?): Boolean {
        return false
    }

    override fun pluginInactived(context: Context?): Boolean {
        return false
    }

    override fun pluginDestory() {

    }

    override fun pluginActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return false
    }

    /**
     * args must not be null, or the !! throws. Only the two show events return true; the login and
     * game-user events update AIHelp's user info and return false.
     */
    override fun handleEvent(args: NamedArgs?): Boolean {
        var name:String ?= args!!.name
        if (name == null || name.length == 0) {
            return false
        }

        when (name) {
            "event.platform.aihelp.showHelpCenter" -> {
                activity = args.getArg("arg_aihelp_activity") as Activity
                showFaq(activity, 30)
                return true
            }
            "event.platform.aihelp.startConversation" -> {
                activity = args.getArg("arg_aihelp_activity") as Activity
                showConversation(activity, 30)
                return true
            }
            "event.platform.billing.userHasLogged" -> {
                // The casts throw if the activity or user argument is missing or of another type.
                var aActivity:QWActivity? = args.getArg("arg.activity") as QWActivity
                user = args.getArg("arg.user") as LTUser
                var context:Context ?= aActivity?.applicationContext
                updateUserInfo(context!!)

                return false
            }
            "mosdk_evetnt_game_user_infor_has_been_setted_up" -> {
                // Set before updateUserInfo, so this and later calls use the server and role just
                // set up.
                gameUserSetUp = true
                var context:Context ?= args.getArg("arg.context") as Context
                user = args.getArg("arg.user") as LTUser
                updateUserInfo(context!!)
                return false
            }
            else -> {
                return false
            }
        }
    }

    /**
     * With gameUserSetUp, it reads the current server and role from SyteVo and saves them under
     * the user ID when both are non-null. Otherwise it loads the pair saved for that ID. Example:
     * user "42" logs in before any game-user event in this run, so the saved pair is used, and if
     * there is none only the ID is sent.
     */
    private fun updateUserInfo(context:Context) {
        var id:String = user.getID()
        var userConfig:UserConfig
        var mGameServer:String?=null
        var mGameRoleName:String?=null

        //游戏角色已设置时使用当前区服和角色名并保存，否则读取保存的区服和角色名
        if (gameUserSetUp) {
            mGameServer = SyteVo.getInstance().getmGameServer()
            mGameRoleName = SyteVo.getInstance().getmGameRoleName()
            userConfig = UserConfig.Builder().setUserId(id).setServerId(mGameServer).setUserName(mGameRoleName).build()

            if (mGameServer != null && mGameRoleName != null) {
                AccountStore.Accessor.saveGameUserInfo(context, mGameServer, mGameRoleName, id)
            }
        } else {
            var gameUserInfo : Pair<String, String>? = AccountStore.Accessor.getGameUserInfo(context, id)
            if (gameUserInfo!=null) {
                mGameServer = gameUserInfo.first
                mGameRoleName = gameUserInfo.second
                userConfig = UserConfig.Builder().setUserId(id).setServerId(mGameServer).setUserName(mGameRoleName).build()

            } else {
                userConfig = UserConfig.Builder().setUserId(id).build()
            }
        }

        AIHelpSupport.updateUserInfo(userConfig)
    }

    /**
     * Level 21 to 49 opens bot support with a human button, and above 50 opens human support with
     * a welcome message. Any other level, including 50, keeps the builder's defaults; the events
     * pass 30, which takes the bot branch. Before initialization this only starts AIHelp and
     * records 1.
     */
    public fun showConversation(activity:Activity?, vipLevel:Int) {
        if (!initialized) {
            initAiHelp()
            pendingAction = 1
            return
        }

        val conversationConfigBuilder = ConversationConfig.Builder()
        when {
            (vipLevel in 21..49) -> {
                conversationConfigBuilder.setConversationIntent(ConversationIntent.BOT_SUPPORT)
                conversationConfigBuilder.setAlwaysShowHumanSupportButtonInBotPage(true)
            }
            (vipLevel > 50 ) -> {
                conversationConfigBuilder.setConversationIntent(ConversationIntent.HUMAN_SUPPORT)
                conversationConfigBuilder.setWelcomeMessage("THIS IS YOUR SPECIAL WELCOME MESSAGE")
            }
        }
        AIHelpSupport.showConversation(conversationConfigBuilder.build())
        pendingAction = 0
    }

    /**
     * Below 20, conversation is offered only after an FAQ is marked unhelpful. From 20 to 49 it is
     * always offered with a human button on the bot page, and from 50 up always with human support
     * and a welcome message. Level 30 from the events takes the middle branch. Before
     * initialization this defers as 2.
     */
    public fun showFaq(activity:Activity?, vipLevel:Int) {
        if (!initialized) {
            initAiHelp()
            pendingAction = 2
            return
        }

        var faqConfigBuilder = FaqConfig.Builder()
        var conversationConfigBuilder = ConversationConfig.Builder()
        when {
            (vipLevel < 20 ) -> {
                faqConfigBuilder.setShowConversationMoment(ShowConversationMoment.AFTER_MARKING_UNHELPFUL)
            }
            (vipLevel < 50) -> {
                faqConfigBuilder.setShowConversationMoment(ShowConversationMoment.ALWAYS)
                conversationConfigBuilder.setAlwaysShowHumanSupportButtonInBotPage(true)
                faqConfigBuilder.setConversationConfig(conversationConfigBuilder.build())
            }
            else -> {
                faqConfigBuilder.setShowConversationMoment(ShowConversationMoment.ALWAYS)
                conversationConfigBuilder.setConversationIntent(ConversationIntent.HUMAN_SUPPORT)
                conversationConfigBuilder.setWelcomeMessage("THIS IS YOUR SPECIAL WELCOME MESSAGE")
                faqConfigBuilder.setConversationConfig(conversationConfigBuilder.build())
            }
        }
        AIHelpSupport.showAllFAQSections(faqConfigBuilder.build())
        pendingAction = 0
    }
}
