/*
 * Most members have defaults, so a provider needs to supply only authType, setAuthListener and
 * login. authId falls back to authType, and every token getter returns null until the provider
 * overrides it.
 */
package com.sytevo.lantian.sdk

/**
 * A third-party sign-in (auth.google, auth.facebook) registered with SyteVo.addAuth. login starts
 * the provider's sign-in; its result reaches the AuthListener, after which the account plugin reads
 * the provider's token to log into the platform.
 */
interface AuthProvider {
    val authType: String

    fun authId(): String? = authType

    fun setAuthListener(listener: AuthListener?)

    /** True once the provider can sign in without initGoogleClient. */
    fun isClientReady(): Boolean = true

    /** Sets the provider's client up for the activity under "arg.fragment.activity". */
    fun initGoogleClient(args: Map<String, Any?>?): Boolean = true

    /** Starts the sign-in from the activity under "arg.activity" / "arg.fragment.activity". */
    fun login(args: Map<String, Any>?): Any

    fun isLoggedIn(): Boolean = false

    fun getAccessToken(): String? = null

    fun getUserId(): String? = null

    fun getIdToken(): String? = null

    fun getEmail(): String? = null

    /**
     * Does nothing by default. For Facebook sign-in, the account plugin calls it right after
     * login.
     */
    fun requestPermissions(args: Map<String, Any>?) {}
}
