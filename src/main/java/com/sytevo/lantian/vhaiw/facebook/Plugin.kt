/*
 * Connects the Facebook SDK to SyteVo as a login provider, a share provider and a purchase logger.
 * pluginInit registers the plugin through addAuth and reads the app, permission and share settings
 * from the SyteVo configuration. It then starts the Facebook SDK, initializes the Share helper,
 * hands that helper to SyteVo and subscribes to SyteVo events. Login state lives in userId,
 * accessToken and tokenSecret. These are filled either from a token the SDK already holds or from
 * the LoginManager callback, which reaches the plugin through the CallbackManager that
 * pluginActivityResult feeds. Outcomes reach SyteVo only through the AuthListener given to
 * setAuthListener, and with none set the results are dropped.
 */
package com.sytevo.lantian.vhaiw.facebook

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.LoginStatusCallback
import com.facebook.appevents.AppEventsLogger
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.sytevo.lantian.sdk.AuthListener
import com.sytevo.lantian.sdk.AuthProvider
import com.sytevo.lantian.sdk.BKProduct
import com.sytevo.lantian.sdk.EventHandler
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.LMPlugin
import com.sytevo.lantian.sdk.NamedArgs
import com.sytevo.lantian.sdk.QDShareType
import com.sytevo.lantian.sdk.YQConstants
import com.sytevo.lantian.sdk.ZRError
import java.math.BigDecimal
import java.util.Currency
import java.util.Vector
import com.sytevo.lantian.sdk.facebook.Share

class Plugin : FacebookCallback<LoginResult>, LMPlugin, YQConstants, EventHandler, AuthProvider {
    companion object {
        /**
         * Set by each constructor, so it points at the most recently created Plugin and stays null
         * until one exists.
         */
        internal var instance : Plugin? = null

        fun getInstance(): Plugin? {
            return instance
        }
    }

    private var initialized = false
    private var appId: String? = null
    private var appName: String? = null
    private var shareLink: String? = null
    var shareTitle: String? = null
        private set
    var shareMessage: String? = null
        private set
    var shareImage: String? = null
        private set
    var shareUrl: String? = null
        private set
    var inviteMessage: String? = null
        private set

    private var callbackManager: CallbackManager? = null
    private var authListener: AuthListener? = null
    private var userId: String? = null
    private var accessToken: String? = null
    private var tokenSecret: String? = null

    /**
     * Default read permissions: public_profile from the constructor, plus any extra ones that
     * pluginInit adds from the configuration. requestPermissions uses this list when no permission
     * list is passed in.
     */
    private val permissions = Vector<String>()

    private val share: Share
    override val authType: String
        get() = "auth.facebook"

    init {
        instance = this

        permissions.addElement("public_profile")
        share = Share()
    }

    /**
     * True only while a CallbackManager exists and a token has been stored. pluginDestory makes
     * this false by dropping the manager, even though the token stays stored.
     */
    override fun isLoggedIn(): Boolean {
        return callbackManager != null && accessToken != null
    }

    /**
     * Precondition: a login path must have stored a token first, or the non-null assertion throws
     * NullPointerException.
     */
    override fun getAccessToken(): String {
        return accessToken!!
    }

    /**
     * Same precondition as getAccessToken: userId is null until a login path stores it.
     */
    override fun getUserId(): String {
        return userId!!
    }

    /**
     * Each call replaces any earlier CallbackManager with a fresh one and registers it before the
     * activity is checked, so even a call without a valid activity leaves a new manager in place.
     * The return value only says that the status check was started. The login result arrives later
     * through the listener.
     */
    override fun login(args: Map<String, Any>?): Boolean {
        val pArgs = args ?: return false

        val mgr = CallbackManager.Factory.create()
        callbackManager = mgr
        val lgr = LoginManager.getInstance()

        lgr.registerCallback(mgr, this)

        val pActivity = pArgs["arg.activity"]
        if (pActivity == null || pActivity !is Activity) {
            return false
        }


        lgr.retrieveLoginStatus(pActivity, object : LoginStatusCallback {
            override fun onCompleted(token: AccessToken?) {
                // Only a non-null token that is not expired is stored and passed to the listener.
                // onError and onFailure here notify no one.
                if (token != null && !token.isExpired) {
                    userId = token.userId
                    accessToken = token.token
                    tokenSecret = ""

                    val l = authListener
                    l?.authLoginSuccess(this@Plugin)
                }
            }

            override fun onError(e: java.lang.Exception?) {

            }

            override fun onFailure() {

            }
        })
        return true
    }

    /**
     * Both failures and successes are reported only through authListener, so with no listener set
     * the call does nothing. A stored token that has not expired is reused without showing a
     * dialog. Otherwise a read-permission login starts and finishes in onSuccess, onCancel or
     * onError.
     */
    override fun requestPermissions(args: Map<String, Any>?) {
        val pPermissions: Vector<String> = Vector<String>()
        val pListener = authListener ?: return
        /**
         *  1 activity
         */
        val pActivity = args?.get("arg.activity")
        if (pActivity == null || pActivity !is Activity) {
            pListener.authLoginFailure(this, ZRError(100103, "Invalid activity"))
            return
        }

        /**
         * 2 permissions
         */
        val pArgPermissions = args?.get("arg.permissions")

        if (pArgPermissions == null) {
            pPermissions.addAll(permissions)
        } else if (pArgPermissions is Array<*>) {
            // Each element is cast to String and empty strings are skipped. For example, ["email",
            // ""] yields ["email"], while [""] leaves the list empty and the request fails.
            for (i in pArgPermissions) {
                val pPermission = i as String
                if (pPermission.isNotEmpty()) {
                    pPermissions.add(pPermission)
                }
            }

            if (pPermissions.isEmpty()) {
                pListener.authLoginFailure(this, ZRError(100103, "Invalid permissions"))
                return
            }
        } else {
            pListener.authLoginFailure(this, ZRError(100103, "Invalid permissions"))
            return
        }

        val token = AccessToken.getCurrentAccessToken()
        if (token == null || token.isExpired) {
            LoginManager.getInstance().logInWithReadPermissions(pActivity, pPermissions)
        } else {
            userId = token.userId
            accessToken = token.token
            tokenSecret = ""

            pListener.authLoginSuccess(this)
        }
    }

    override fun setAuthListener(listener: AuthListener?) {
        authListener = listener
    }

    /**
     * LoginManager calls this through the registered CallbackManager after
     * logInWithReadPermissions succeeds.
     */
    override fun onSuccess(result: LoginResult) {
        onLoginResult(result)
    }

    override fun onCancel() {
        val pListener = authListener ?: return
        pListener.authLoginCancelled(this)
    }

    override fun onError(aException: FacebookException) {
        val pMessage = aException.toString()
        val pListener = authListener ?: return
        pListener.authLoginFailure(this, ZRError(100102, pMessage))
    }

    /**
     * Unlike the status check in login, this stores the token without checking expiry. With no
     * listener set, it returns before storing anything.
     */
    fun onLoginResult(aResult: LoginResult) {
        val pListener = authListener ?: return

        val pToken: AccessToken = aResult.accessToken

        userId = pToken.userId
        accessToken = pToken.token
        tokenSecret = ""

        pListener.authLoginSuccess(this)
    }

    override fun pluginName(): String {
        return "Facebook SDK"
    }

    override fun pluginId(): String {
        return "com.sytevo.lantian.vhaiw.facebook.Plugin"
    }

    override fun pluginVersion(): String {
        return "4.5.1"
    }

    override fun pluginInVersion(): String {
        return "1.0.10005"
    }

    /**
     * addAuth runs before any setting is checked, so a false return for a missing setting still
     * leaves the plugin registered as an auth provider. Every setting from the app id to the
     * invite message is required. The first empty one ends init with false, and any share fields
     * already set are kept.
     */
    override fun pluginInit(aContext: Context?): Boolean {
        if (initialized) {
            return true
        }

        if (aContext== null) {
            return false
        }


        val sdk = SyteVo.getInstance()

        if ("N" != "Y") {
            if (!sdk.addAuth(this)) {
                return false
            }
        }

        val pAppId = sdk.getValue("mosdk_facebook_app_id")
        if (pAppId.isNullOrEmpty()) {
            return false
        }

        val pAppName = sdk.getValue("mosdk_facebook_app_name")
        if (pAppName.isNullOrEmpty()) {
            return false
        }

        val pPermissions = sdk.getValue("mosdk_facebook_permissions")
        if (!pPermissions.isNullOrEmpty()) {
            // Example: "email;;user_friends;public_profile" adds email and user_friends, skipping
            // the empty piece and the permission already in the list.
            val pPrs = pPermissions.split(";").toTypedArray()
            for (i in pPrs) {
                if (i.isEmpty()) {
                    continue
                }

                if (!permissions.contains(i)) {
                    permissions.addElement(i)
                }
            }
        }

        val pSL = sdk.getValue("mosdk_facebook_app_link")
        if (pSL.isNullOrEmpty()) {
            return false
        }

        val pST = sdk.getValue("mosdk_facebook_share_title")
        if (pST.isNullOrEmpty()) {
            return false
        }
        shareTitle = pST

        val pSM = sdk.getValue("mosdk_facebook_share_msg")
        if (pSM.isNullOrEmpty()) {
            return false
        }
        shareMessage = pSM


        val pSI = sdk.getValue("mosdk_facebook_share_img")
        if (pSI.isNullOrEmpty()) {
            return false
        }
        shareImage = pSI

        val pSU = sdk.getValue("mosdk_facebook_share_url")
        if (pSU.isNullOrEmpty()) {
            return false
        }
        shareUrl = pSU

        val pIM = sdk.getValue("mosdk_facebook_invite_msg")
        if (pIM.isNullOrEmpty()) {
            return false
        }
        inviteMessage = pIM

        FacebookSdk.setApplicationId(pAppId)
        FacebookSdk.setApplicationName(pAppName)
        FacebookSdk.sdkInitialize(aContext)

        // The cast requires the application context to be an Application instance.
        AppEventsLogger.activateApp(aContext.applicationContext as Application)

        appId = pAppId
        appName = pAppName
        shareLink = pSL

        // This flag is set before the Share setup, so if Share init or setShare fails the method
        // returns false. Later calls then return true at once without retrying.
        initialized = true

        val pShare = share
        val params = HashMap<String, Any>()
        params["arg.context"] = aContext
        if (!pShare.init(params)) {
            return false
        }

        if (!sdk.setShare(QDShareType.Facebook, pShare)) {
            return false
        }

        return registerListener()
    }

    /**
     * Dropping the manager makes isLoggedIn false and stops activity results from reaching
     * LoginManager. The stored token and the Share helper are kept.
     */
    override fun pluginDestory() {
        callbackManager = null
        val sdk = SyteVo.getInstance()
        sdk.removeAuth(this)
        sdk.removeListener(this)
    }

    override fun pluginOnDestroy(context: Context?) {
        share.onDestroy()
    }

    override fun pluginActived(context: Context?): Boolean {
        return false
    }

    override fun pluginInactived(context: Context?): Boolean {
        return false
    }

    override fun pluginActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // these request codes are not handled here
        if (22136 == requestCode || 38484 == requestCode || 4660 == requestCode) {
            return false
        }
        // The share helper always sees the result first. When a CallbackManager exists, its answer
        // replaces the share helper's as the return value.
        var pRet = false
        val pCallbackManager = callbackManager
        pRet = share.handleActivityResult(requestCode, resultCode, data)
        if (pCallbackManager != null) {
            pRet = pCallbackManager.onActivityResult(requestCode, resultCode, data)
        }
        return pRet
    }

    override fun pluginNewIntent(activity: Activity?, intent: Intent?): Boolean {
        return false
    }

    private fun registerListener(): Boolean {
        SyteVo.getInstance().addListener(this)
        return true
    }

    /**
     * Only billing-end events lead to any action, and every path, including the one that logs a
     * purchase, returns false.
     */
    override fun handleEvent(args: NamedArgs?): Boolean {
        if (!initialized) {
            return false
        }

        val pEvent = args ?: return false
        val pEventName = pEvent.name

        if (pEventName.isNullOrEmpty()) {
            return false
        }

        if (pEventName == "event.platform.billing.start") {
            return false
        } else if (pEventName == "event.platform.billing.end") {
            val pProduct = pEvent.getArg("arg.product") as? BKProduct ?: return false
            val pContext = pEvent.getArg("arg.context") as? Context ?: return false

            // A product of type "e" with getFloatP() of 100 is logged as 3.2 USD. Other products
            // use their own amount and currency code.
            var pAmount = pProduct.getFloatP()
            var pCurrency = pProduct.getCurrencyCode()
            // products of type "e" are reported in USD
            if ("e" == pProduct.getType()) {
                pAmount = (pProduct.getFloatP() * 0.032f).toFloat()
                pCurrency = "USD"
            }

            val logger = AppEventsLogger.newLogger(pContext)
            // Currency.getInstance throws IllegalArgumentException for a code that is not a known
            // ISO 4217 currency, so the product's currency code must be one.
            val currency: Currency = Currency.getInstance(pCurrency)
            logger.logPurchase(BigDecimal.valueOf(pAmount.toDouble()), currency)
        }
        return false
    }


}
