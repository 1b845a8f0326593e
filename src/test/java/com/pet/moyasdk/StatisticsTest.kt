/*
 * Checks that reportData stores the server, role name and role id, and sends each statistics event
 * both to the server as a dot and to AppsFlyer. It also checks that a billing-end event logs an
 * AppsFlyer purchase converted to dollars.
 */
package com.pet.moyasdk

import com.appsflyer.AppsFlyerLib
import com.sytevo.lantian.sdk.BKProduct
import com.sytevo.lantian.sdk.NamedArgs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatisticsTest {
    private val gameNames = listOf("13-Play", "4-AnimationStart", "5-AnimationEnd", "11-Server", "12-Loading", "9-undermark", "10-1-language-EN")

    @Test
    fun reportDataSendsItsStatisticsToTheServerAndAppsFlyer() {
        val server = Game.server {
            settings().getJSONObject("appVars").put("mosdk_fw_enable", "N")
        }
        val game = Game.start()
        Game.loginAsGuest(game)
        game.reportData("""{"type":1,"serverId":"7","drname":"Hero","roleId":"r1"}""")
        assertEquals(listOf("7", "Hero", "r1"), listOf(Game.sdk.getmGameServer(), Game.sdk.getmGameRoleName(), Game.sdk.getmGameRoleId()))
        // mosdk_fw_enable is N in this config, so no float-window service may be started.
        assertNull("the float window is switched off", org.robolectric.Shadows.shadowOf(game.application).nextStartedService)
        for (type in listOf(3, 4, 5, 6, 9)) game.reportData("""{"type":$type}""")
        game.reportData("""{"type":10,"languageType":2}""")
        game.reportData("""{"type":99}""")
        game.reportData("""{"type":10,"languageType":7}""")
        // settle waits until every expected name has arrived; the sleep after it gives any stray
        // dot, such as one for type 99, time to land before the comparison.
        Game.settle { server.dots.count { it.substringAfter(':') in gameNames } == gameNames.size }
        Thread.sleep(300)
        // each on its own thread, so in any order; an unknown type sends nothing
        assertEquals(gameNames.sorted(), server.dots.map { it.substringAfter(':') }.filter { it in gameNames || it.contains("99") }.sorted())
        // The part before the colon is 1001, the same value InitTest reads as mosdk_morlia_app_id.
        assertEquals("1001:13-Play", server.dots.first { it.endsWith("13-Play") })
        // Unlike the dots, the AppsFlyer events must appear exactly in gameNames order.
        assertEquals(gameNames, AppsFlyerLib.getInstance().loggedEvents.map { it.name }.filter { it in gameNames })

        // a purchase of a product priced in another currency is logged in dollars
        val end = NamedArgs(this, "event.platform.billing.end")
        end.putArg("arg.channel", "gpextra")
        // 2000000 micros is 2 TWD, so the 0.064 dollars asserted below works out to 0.032 dollars
        // per TWD.
        end.putArg("arg.product", BKProduct("gem", "e", "en", "Gem", "", "2", "TWD", "NT$", 2000000, "9"))
        end.putArg("arg.context", game)
        Game.sdk.trigger(end)
        val bought = AppsFlyerLib.getInstance().loggedEvents.last()
        assertEquals("af_purchase", bought.name)
        assertEquals(0.064f, bought.values["af_revenue"] as Float, 0.0001f)
        assertEquals("USD", bought.values["af_currency"])
        assertEquals("gpextra", bought.values["af_content_type"])
        server.stop()
    }
}
