/*
 * Covers the product list and Google Play purchases as the game sees them. After a guest login the
 * product list reaches the game. A payment then fails before a server and role are reported, buys
 * nothing for an unknown product, and fails when Google Play is not paid. Once a purchase is paid,
 * it ends in bought then consumed, with the order reported to the server. TradeRecorder turns each
 * delegate callback into a string so the whole sequence can be compared.
 */
package com.pet.moyasdk

import com.android.billingclient.api.BillingClient
import com.sytevo.lantian.sdk.BKProduct
import com.sytevo.lantian.sdk.QZTradeDelegate
import com.sytevo.lantian.sdk.ZRError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Records what the SDK tells the game's trade delegate. */
class TradeRecorder : QZTradeDelegate {
    val said = ArrayList<String>()
    val bought = ArrayList<Map<String, Any>>()
    override fun buyProductSuccess(purchase: MutableMap<String, Any>) { bought.add(purchase); said.add("bought") }
    override fun buyProductFailure(error: ZRError) { said.add("failed ${error.code}") }
    override fun requestProductsSuccess(products: Array<BKProduct>) { said.add("products ${products.size}") }
    override fun requestProductsFailure(error: ZRError) { said.add("no products ${error.code}") }
    override fun consumeSuccess(result: Map<String, Any>) { said.add("consumed") }
    override fun consumeFailure(error: ZRError) { said.add("not consumed ${error.code}") }
}

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    @Test
    fun productsThenGooglePlayPurchases() {
        val server = Game.server()
        BillingClient.addProduct("com.pet.moya.gem60", "60 Gems", 990000, "USD")
        BillingClient.addProduct("com.pet.moya.gem330", "330 Gems", 4990000, "USD")
        val game = Game.start()
        game.doBindUObj("Game")
        val pay = """{"productId":"com.pet.moya.gem60","serverId":"7","roleId":"r1","orderId":"g-1"}"""
        game.doPay(pay) // before login: nothing
        Game.loginAsGuest(game)
        Game.settle { Game.unityMessages().any { it.startsWith("OnMsg:OnGetProductList") } }
        // Prices come from the micros given to BillingClient: 990000 shows as $0.99 and 4990000 as
        // $4.99.
        assertEquals("OnMsg:OnGetProductList;#com.pet.moya.gem60++$0.99#com.pet.moya.gem330++$4.99#com.pet.moya.gem1280+$+19.99",
            Game.unityMessages().last())

        val trade = TradeRecorder()
        Game.sdk.setTradeDelegate(trade)
        game.doPay(pay)
        assertEquals(listOf("failed 300407"), trade.said) // no server or role yet
        game.reportData("""{"type":1,"serverId":"7","drname":"Hero & Co=1","roleId":"r1"}""")
        game.doPay(pay.replace("gem60", "gem9999"))
        // said still holds only its single earlier entry, so the unknown product produced no
        // callback.
        assertEquals("an unknown product buys nothing", 1, trade.said.size)

        game.doPay(pay)
        Game.settle { trade.said.size == 2 }
        assertEquals("failed 300106", trade.said[1]) // the player did not pay

        // This makes the next purchase paid; without it, a payment takes the unpaid path, as the
        // one above did.
        BillingClient.payNextPurchase()
        game.doPay(pay)
        Game.settle { trade.said.size == 4 }
        assertEquals(listOf("bought", "consumed"), trade.said.subList(2, 4))
        val order = trade.bought[0]["arg.order"] as String
        assertEquals("com.pet.moya.gem60", (trade.bought[0]["arg.product"] as BKProduct).getIdentifier())
        assertTrue("reported", server.order(order)!![2].startsWith("GPA."))
        assertTrue("consumed", BillingClient.getUnconsumedPurchases().isEmpty())
        // The role name contains & and =, so this checks that the value reaches /platform/a/d
        // whole.
        assertEquals("Hero & Co=1", Game.sent(server, "/platform/a/d", "roleName"))
        server.stop()
    }
}
