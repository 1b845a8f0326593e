/*
 * Checks Google sign-in end to end, then recovery of an unfinished Google Play purchase. An
 * account is signed in before the SDK's login form opens; its Google button is clicked and the
 * sign-in result returned OK. The user must then carry an @google name, and the server must have
 * seen a google third-party login. The same provider then refuses a plain game activity. Finally,
 * a purchase that was ordered on the server but left unconsumed in billing is finished when the
 * activity resumes.
 */
package com.pet.moyasdk

import android.app.Activity
import android.content.Intent
import android.widget.Button
import com.android.billingclient.api.BillingClient
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.sytevo.lantian.sdk.AuthListener
import com.sytevo.lantian.sdk.AuthProvider
import com.sytevo.lantian.sdk.BKProduct
import com.sytevo.lantian.sdk.PayInfo
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.sdk.ZRError
import com.sytevo.lantian.sdk.account.Plugin
import com.sytevo.lantian.vhaiw.ui.QWActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoogleTest {
    @Test
    fun googleSignInLogsInAndAnUnconsumedPurchaseIsRestoredOnResume() {
        val server = Game.server()
        // 990000 is the price in micros, which is 0.99 dollars.
        BillingClient.addProduct("com.pet.moya.gem60", "60 Gems", 990000, "USD")
        val game = Game.start()
        Auth.signIn(GoogleSignInAccount("google-id-token-1", "g@example.com", "G Player"))
        Game.sdk.login(game)
        val qw = Game.opened(game, QWActivity::class.java)
        Game.form(qw).findViewById<Button>(R.id.mosdk_id_google_login_btn).performClick()
        shadowOf(qw).receiveResult(Game.startedForResult(qw, 4660), Activity.RESULT_OK, Intent())
        Game.settle { Game.sdk.getUser() != null }
        assertTrue(Game.sdk.getUser()!!.getName().endsWith("@google"))
        assertTrue(server.requests.any { it.startsWith("/platform/phone/new/thirdlogin") && it.contains("\"type\":\"google\"") })

        // an activity that is no FragmentActivity is refused as an invalid activity
        val failures = ArrayList<Int>()
        val google = Game.sdk.getAuth("auth.google")!!
        google.setAuthListener(object : AuthListener {
            override fun authLoginSuccess(auth: AuthProvider?) {}
            override fun authLoginFailure(auth: AuthProvider?, error: ZRError?) { failures.add(error!!.code) }
            override fun authLoginCancelled(auth: AuthProvider?) {}
            override fun authLogoutSuccess(auth: AuthProvider?) {}
            override fun authLogoutFailure(auth: AuthProvider?, error: ZRError?) {}
        })
        // game is passed where a FragmentActivity is expected, and the failure listener is the
        // only outcome checked.
        google.login(mapOf("arg.fragment.activity" to game))
        assertEquals(listOf(100103), failures)

        // a purchase paid before the app went away, ordered on the server but never reported
        val product = BKProduct("com.pet.moya.gem60", "gp", "en", "60 Gems", "", "$0.99", "USD", "", 990000, "1")
        val pay = PayInfo("", Game.sdk.getUser()!!.getID(), "dev", "1001", "7", "Hero", product, "", "", "")
        // verifyOrder returning 0 means the server holds an order for this PayInfo. That order is
        // then left in billing as an unconsumed purchase under pay.iD.
        assertEquals(0, Plugin.getPluginInstance()!!.api!!.verifyOrder(HashMap(), pay))
        BillingClient.addUnconsumedPurchase("com.pet.moya.gem60", pay.iD)
        // Pausing and resuming is what prompts the restore; settle then waits until billing holds
        // no unconsumed purchase.
        Game.controller.pause().resume()
        Game.settle { BillingClient.getUnconsumedPurchases().isEmpty() }
        // Google Play order ids begin with GPA., so a third field in that form shows the purchase
        // was reported to the server.
        assertTrue(server.order(pay.iD)!![2].startsWith("GPA."))
        server.stop()
    }
}
