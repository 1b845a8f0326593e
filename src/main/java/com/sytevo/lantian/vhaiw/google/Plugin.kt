/*
 * Provides Google sign-in as an SDK auth provider and registers a GooglePayChannel as the gp
 * billing channel. pluginInit adds the auth, initialises billing with the configured public key
 * and subscribes to SDK events. initGoogleClient and setAuthListener must both run before login.
 * login launches the sign-in intent with RC_SIGN_IN, and the result returns through
 * pluginActivityResult. That method offers each result to the billing helper first, then stores
 * the token, email and display name and notifies the listener. SDK events either query existing
 * purchases or consume a pre-registration reward purchase.
 */
package com.sytevo.lantian.vhaiw.google

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.Purchase
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Result
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.sytevo.lantian.sdk.AuthListener
import com.sytevo.lantian.sdk.AuthProvider
import com.sytevo.lantian.sdk.EventHandler
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.KHBillingType
import com.sytevo.lantian.sdk.LMPlugin
import com.sytevo.lantian.sdk.NamedArgs
import com.sytevo.lantian.sdk.YQConstants
import com.sytevo.lantian.sdk.ZRError
import com.sytevo.lantian.billing.google.GooglePayChannel

internal class Plugin : GoogleApiClient.OnConnectionFailedListener, ResultCallback<Result>, LMPlugin, YQConstants, EventHandler,
    AuthProvider {
    /**
     * Set only after every init step succeeds, so a failed init is repeated in full next time,
     * including addAuth.
     */
    private var initialized = false
    /**
     * Lets pluginDestory remove the auth only when it was actually added.
     */
    private var authAdded = false
    private var googleClient: GoogleApiClient? = null
    private var authListener: AuthListener? = null
    //google登陆信息
    private var idToken: String? = ""
    private var email: String? = ""
    private var displayName: String? = ""

    // Google Play helper object
    private val iabHelper: GooglePayChannel
    override fun pluginId(): String {
        return "com.sytevo.lantian.vhaiw.google.Plugin"
    }

    override fun pluginName(): String {
        return "Google Play Services"
    }

    override fun pluginInVersion(): String? {
        return "1.0.10004"
    }

    override fun pluginVersion(): String? {
        return "29"
    }

    override fun pluginInit(cxt: Context?): Boolean {
        if (initialized) return true
        if (cxt == null) return false
        val manager = SyteVo.getInstance()
        if ("N" != "Y") {

            if (!manager.addAuth(this)) return false
            authAdded = true
        }



        //初始化iab
        val publicKey = manager.getValue("mosdk_google_iab_public_key")
        // A missing or empty key fails init after the auth has already been added.
        if (publicKey == null || publicKey.isEmpty()) {
            return false
        }

        val iabParams: MutableMap<String, Any> = HashMap()
        iabParams["arg.context"] = cxt
        iabParams["mosdk_google_iab_public_key"] = publicKey
        // Billing is registered and events are subscribed only after the helper accepts its
        // parameters.
        if (!iabHelper.initialize(iabParams)) return false
        manager.setBillings(KHBillingType.gp, iabHelper)
        manager.addListener(this)
        initialized = true
        return true
    }

    override fun pluginDestory() {
        val manager = SyteVo.getInstance()
        val iabParams: MutableMap<String, Any> =
            HashMap()
        // Hands the helper an empty parameter map before unregistering.
        iabHelper.onEventParams(iabParams)
        if (authAdded) manager.removeAuth(this)
        manager.removeListener(this)
    }

    override fun pluginActived(context: Context?): Boolean {
        // Each activation asks the helper to restore purchases; deactivation detaches it.
        iabHelper.restorePurchases(context)
        return false
    }

    override fun pluginInactived(context: Context?): Boolean {
        iabHelper.onDetach(context)
        return false
    }

    override fun pluginOnDestroy(context: Context?) {
    }

    override fun initGoogleClient(args: Map<String, Any?>?): Boolean {


        if (args == null) return false
        val obj = args["arg.fragment.activity"]
        // Without a FragmentActivity under arg.fragment.activity, the call returns false and
        // builds no client.
        if (obj == null || obj !is FragmentActivity) return false

        val gso: GoogleSignInOptions =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestEmail()
                .build()
        // enableAutoManage ties connecting and disconnecting to the activity's lifecycle and
        // reports unresolved connection failures to onConnectionFailed. Each call replaces the
        // stored client.
        googleClient = GoogleApiClient.Builder(obj)
            .enableAutoManage(obj, this).addApi(Auth.GOOGLE_SIGN_IN_API, gso!!)
            .build()

        return true
    }

    override fun isClientReady(): Boolean {
        // Checks only that a client was built, not that it is connected.
        return googleClient != null
    }

    override val authType: String get() {
        return "auth.google"
    }

    override fun login(args: Map<String, Any>?) {
        val authListener = authListener
        // With no listener there is nobody to report to, so login returns silently.
        if (authListener == null) return
        // args must not be null here; a map without a FragmentActivity reports error 100103.
        val obj = args!!["arg.fragment.activity"]
        if (obj == null || obj !is FragmentActivity) {
            authListener.authLoginFailure(this, ZRError(100103, "Invalid activity"))
            return
        }
        val activity = obj
        if (!isClientReady()) {
            authListener.authLoginFailure(
                this,
                ZRError(100102, "GoogleClient is not inited")
            )
            return
        }
        // The result comes back through pluginActivityResult and is matched by RC_SIGN_IN.
        activity.startActivityForResult(
            Auth.GoogleSignInApi.getSignInIntent(googleClient!!),
            RC_SIGN_IN
        )
    }


    override fun getIdToken(): String? {
        return idToken
    }

    override fun getEmail(): String? {
        return email
    }


    override fun pluginNewIntent(activity: Activity?, intent: Intent?): Boolean {
        return false
    }

    override fun setAuthListener(listener: AuthListener?) {
        authListener = listener
    }

    fun getAuthListener(): AuthListener? {
        return authListener
    }


    override fun onConnectionFailed(aResult: ConnectionResult) {

        aResult.errorCode
    }

    override fun onResult(result: Result) {

        // Expects a Status, so any other Result type throws on the cast; handleLogoutResult also
        // requires an auth listener.
        handleLogoutResult(result as Status)
    }

    /**
     * 处理注销结果
     *
     * @param aStatus 状态
     */
    fun handleLogoutResult(aStatus: Status) {
        val authListener = authListener
        if (aStatus.isSuccess) {
            authListener!!.authLogoutSuccess(this)
        } else {
            val error = ZRError(
                100102,
                "GoogleClient: " + aStatus.statusMessage
            )
            authListener!!.authLogoutFailure(this, error)
        }
    }


    override fun pluginActivityResult(
        activity: Activity?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        // Pass on the activity result to the helper for handling
        if (iabHelper.onActivityResult(activity, requestCode, resultCode, data)) {
            return true
        } else {
            // Reached only when the billing helper did not claim the result. A missing intent or
            // sign-in result returns false. Otherwise the listener, which must be set, gets
            // exactly one success or failure, and true is returned.
            if (RC_SIGN_IN == requestCode) {
                if (data == null) return false
                val aResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data) ?: return false
                val listener = authListener
                if (aResult != null) {
                    if (aResult.isSuccess) {
                        val acct = aResult.signInAccount
                        if (acct != null) {
                            // Cached for getIdToken and getEmail before the listener is told.
                            idToken = acct.idToken
                            email = acct.email
                            displayName = acct.displayName

                            listener!!.authLoginSuccess(this)
                        } else listener!!.authLoginFailure(
                            this,
                            ZRError(100102, "GoogleSignInAccount is null")
                        )
                    } else listener!!.authLoginFailure(
                        this,
                        ZRError(100102, "GoogleSignInResult is not success")
                    )
                    return true
                }
            }
        }
        return false
    }


    override fun handleEvent(args: NamedArgs?): Boolean {
        when (args!!.name) {

            "mosdk_evetnt_game_user_infor_has_been_setted_up" -> {

                // Once the game user is set up, the helper queries existing purchases.
                iabHelper.queryExistingPurchases()
            }
            "mosdk_evetnt_send_google_pre_registration_rewards_success", "mosdk_evetnt_send_google_pre_registration_rewards_failed"-> {
                if (iabHelper != null) {
                    var purchase = args.getArg("aPurchase") as Purchase

                   val param : MutableMap<String, Any> = HashMap()
                    param.put("aPurchase", purchase)

                    iabHelper!!.consumePurchase(param)
                }
                return true
            }
        }
        return false

    }

    companion object {
        /**
         * Request code that pluginActivityResult uses to recognise the sign-in result.
         */
        private const val RC_SIGN_IN = 4660
    }

    init {
        iabHelper = GooglePayChannel(null, false)
    }
}
