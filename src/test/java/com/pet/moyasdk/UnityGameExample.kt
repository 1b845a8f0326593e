/*
 * Plays the game's side of a whole session: start and bind, then a login with no stored user where
 * Google sign-in is cancelled. The player then uses the user centre to pick an account and log in
 * again. A role report and an unpaid purchase follow, and the form and the trade results are
 * printed. System properties set the server's initResult or leave the server off, and with the
 * server off the run ends right after binding.
 */
package com.pet.moyasdk

import android.app.Activity
import android.content.Intent
import android.widget.Button
import com.android.billingclient.api.BillingClient
import androidx.recyclerview.widget.RecyclerView
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.vhaiw.ui.QWActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start example: the Unity game's part, with the device's and the player's. It starts
 * the app and its launcher activity with the server stand-in on this machine, calls
 * MainHunterActivity's public methods as the game does, and the UnityPlayer stand-in prints each
 * message the game receives. -Dexample.initResult=1 has the server put the game flow under
 * control; -Dexample.server=off leaves the server down.
 */
@RunWith(RobolectricTestRunner::class)
class UnityGameExample {
    @Test
    fun play() {
        // Integer.getInteger falls back to 0 when example.initResult is unset or not a number.
        val server = if (System.getProperty("example.server") == "off") null else Game.server {
            settings().put("initResult", Integer.getInteger("example.initResult", 0))
        }
        // the products on sale in Google Play
        BillingClient.addProduct("com.pet.moya.gem60", "60 Gems", 990000, "USD")
        BillingClient.addProduct("com.pet.moya.gem330", "330 Gems", 4990000, "USD")
        BillingClient.addProduct("com.pet.moya.gem1280", "1280 Gems", 19990000, "USD")
        val game = Game.start()
        game.doBindUObj("Game")
        if (server == null) return

        // no stored user: Google sign-in, where the device has no Google account, then a guest
        game.doLogin()
        val login = Game.opened(game, QWActivity::class.java)
        // Cancelling the sign-in started with request code 4660 moves the login on, and settle
        // waits until a user is set.
        shadowOf(login).receiveResult(Game.startedForResult(login, 4660), Activity.RESULT_CANCELED, Intent())
        Game.settle { Game.sdk.getUser() != null }

        // the game's account button opens the user centre; the player changes account and logs
        // the stored user in again, by its token
        game.doLogout("")
        val center = Game.opened(game, QWActivity::class.java)
        println("user centre: " + Game.form(center).javaClass.simpleName)
        val rows = Game.form(center).findViewById<RecyclerView>(R.id.sytevo_menu_recyclerView)
        // A RecyclerView only has holders for laid-out positions, so row 6 is scrolled to and
        // waited for before it is clicked.
        rows.scrollToPosition(6)
        Game.settle { rows.findViewHolderForAdapterPosition(6) != null }
        rows.findViewHolderForAdapterPosition(6)!!.itemView.performClick()
        Game.form(center).findViewById<Button>(R.id.mosdk_id_login).performClick()
        // After the init success and the first login success, a third message marks the second
        // login.
        Game.settle { Game.unityMessages().size > 2 }

        // the game enters a server with its role, then buys; the player does not pay in Google Play
        Game.settle { Game.unityMessages().count { it.startsWith("OnMsg:OnGetProductList") } == 2 }
        val trade = TradeRecorder()
        Game.sdk.setTradeDelegate(trade)
        game.reportData("""{"type":1,"serverId":"7","drname":"Hero","roleId":"r1"}""")
        game.doPay("""{"productId":"com.pet.moya.gem60","serverId":"7","roleId":"r1","orderId":"g-1"}""")
        Game.settle { trade.said.isNotEmpty() }
        println("trade delegate: " + trade.said)
        server.stop()
    }
}
