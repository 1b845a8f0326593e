/*
 * With mosdk_platform_should_get_pt_record_from_server set to Y, checks that the first payment
 * asks checkUserQualification once and, finding no record, goes to Google Play. The second payment
 * must go straight to DLSelectStyleActivity without asking again.
 */
package com.pet.moyasdk

import com.android.billingclient.api.BillingClient
import com.sytevo.lantian.vhaiw.wyzf.DLSelectStyleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PurchaseRecordTest {
    @Test
    fun theServerRecordIsAskedOnceThenTheWebPaymentIsUsed() {
        val server = Game.server { settings().getJSONObject("appVars").put("mosdk_platform_should_get_pt_record_from_server", "Y") }
        BillingClient.addProduct("com.pet.moya.gem60", "60 Gems", 990000, "USD")
        val (game, trade) = Game.readyToPay()
        val pay = """{"productId":"com.pet.moya.gem60","serverId":"7","roleId":"r1","orderId":"g-1"}"""

        game.doPay(pay) // no record on the server: Google Play, where the player cancels
        Game.settle { trade.said.isNotEmpty() }
        // 300106 is the failure this run expects when the Google Play purchase is not paid.
        assertEquals(listOf("failed 300106"), trade.said)
        assertEquals(1, server.requests.count { it.startsWith("/platform/config/checkUserQualification") })

        // Drains every activity started so far, so the next one read belongs to the second
        // payment.
        while (shadowOf(game).nextStartedActivity != null) { }
        game.doPay(pay) // asked once: now the web payment
        val style = shadowOf(game).nextStartedActivity
        assertEquals(DLSelectStyleActivity::class.java.name, style.component!!.className)
        assertTrue(server.requests.count { it.startsWith("/platform/config/checkUserQualification") } == 1)
        server.stop()
    }
}
