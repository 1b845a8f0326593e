/*
 * Checks the web payment styles the server enables. An undiscounted product opens nothing, style c
 * shows both prices and loads the order page, and jump style h opens the browser. Style b goes
 * through an external pay app from its store page to its result, which must complete the trade and
 * reach the server. Each purchase reuses one game and one trade, so the trade.said checks count
 * across them.
 */
package com.pet.moyasdk

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.webkit.WebView
import android.widget.GridView
import android.widget.TextView
import com.sytevo.lantian.sdk.BKProduct
import com.sytevo.lantian.sdk.EventHandler
import com.sytevo.lantian.sdk.NamedArgs
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.vhaiw.wyzf.DLSelectStyleActivity
import com.sytevo.lantian.vhaiw.wyzf.WlActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebPaymentTest {
    private fun pay(game: MainHunterActivity, product: String) =
        game.doPay("""{"productId":"$product","serverId":"7","roleId":"r1","orderId":"g-9"}""")

    /** The style screen for the last purchase; tapping the style `tag`. */
    private fun chooseStyle(game: MainHunterActivity, tag: String): DLSelectStyleActivity {
        val screen = Game.opened(game, DLSelectStyleActivity::class.java)
        val grid = screen.findViewById<GridView>(R.id.mosdk_select_pt_gridview)
        // The index follows the order c, h, b, as in the mosdk_gppackage_ty_options setting; an
        // unknown tag gives -1.
        val position = listOf("c", "h", "b").indexOf(tag)
        // The cell is built from the adapter rather than found on screen, so the click does not
        // need the grid to be laid out.
        grid.adapter.getView(position, null, grid).findViewById<android.view.View>(R.id.mosdk_wpt_select_pt_style_listview_cell_btn).performClick()
        return screen
    }

    @Test
    fun webStylesOpenTheOrderPageAndTheExternalAppIsVerified() {
        // These appVars enable styles c, h and b with a discount, make h a jump option, put the
        // callback host on loopback port 18443 and name com.pay.app as the external app.
        val server = Game.server {
            settings().getJSONObject("appVars").put("mosdk_gppackage_tpt_enable", "Y").put("mosdk_gppackage_ty_options", "c,h,b")
                .put("mosdk_gppackage_jump_options", "h").put("mosdk_gppackage_tpt_discount_enable", "Y")
                .put("mosdk_activity_call_back_host", "127.0.0.1:18443").put("mosdk_gp_extral_pt_plugin_package_name", "com.pay.app")
        }
        val (game, trade) = Game.readyToPay()
        // Drains what login started, so each later nextStartedActivity check sees only what the
        // purchase under test opens.
        while (shadowOf(game.application).nextStartedActivity != null) { }

        pay(game, "com.pet.moya.gem1280") // no discount for it: nothing opens
        assertNull(shadowOf(game.application).nextStartedActivity)

        pay(game, "com.pet.moya.gem60")
        val screen = chooseStyle(game, "c")
        assertEquals("Was: 0.99", screen.findViewById<TextView>(R.id.mosdk_select_pt_origin_pri_label).text.toString())
        assertEquals("Now: 0.79", screen.findViewById<TextView>(R.id.mosdk_select_pt_dicount_pri_label).text.toString())
        // Choosing a web style closes the style screen before the order page opens.
        assertTrue(screen.isFinishing)
        val page = Game.opened(game, WlActivity::class.java)
        val url = shadowOf(page.findViewById<WebView>(R.id.mosdk_pt_id_wlview)).lastLoadedUrl
        assertTrue(url, url.startsWith("https://127.0.0.1:18443/platform/a/c?appId=1001&locale=en&roleName=Hero&serverId=7&channel=c&productId=com.pet.moya.gem60"))

        pay(game, "com.pet.moya.gem60")
        chooseStyle(game, "h") // a jump option: the browser
        val browser = shadowOf(game.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertTrue(browser.dataString!!.contains("channel=stripeweb"))

        // the external pay app: not installed yet, so its store page opens; once installed the
        // order is made, with the role name as the game gave it, and the app is started
        game.reportData("""{"type":1,"serverId":"7","drname":"Hero & Co=1","roleId":"r1"}""")
        while (shadowOf(game.application).nextStartedActivity != null) { }
        val ends = ArrayList<Any?>()
        // Records the order of every billing-end event, to check that it fires once and only for
        // this order.
        Game.sdk.addListener(object : EventHandler {
            override fun handleEvent(args: NamedArgs?) = false.also { if (args!!.name == "event.platform.billing.end") ends.add(args.getArg("arg.order")) }
        })
        pay(game, "com.pet.moya.gem60")
        chooseStyle(game, "b")
        assertEquals("market://details?id=com.pay.app", shadowOf(game.application).nextStartedActivity.dataString)
        shadowOf(game.packageManager).installPackage(PackageInfo().apply { packageName = "com.pay.app" })
        game.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.pay.app")))
        // The install broadcast is what starts the pay app, under request code 38484, the code the
        // last check looks for.
        val app = Game.startedForResult(game, 38484)
        assertEquals("com.pay.app.PttActivity", app.component!!.className)
        val order = app.getStringExtra("mosdk_gp_extral_pt_customOrderId")!!
        // The role name holds & and =, so the order request must carry it through unchanged.
        assertEquals("Hero & Co=1", Game.sent(server, "/platform/a/d", "roleName"))
        // The result returns the order under DPt with the app's own order id, JSON and signature,
        // which the server must get verbatim.
        shadowOf(game).receiveResult(app, Activity.RESULT_OK, Intent().putExtra("DPt", order)
            .putExtra("gp_order", "EXT.1").putExtra("gp_json", """{"a":"b&c=d"}""").putExtra("gp_sign", "c2ln+bmVk/w=="))
        Game.settle { trade.said.isNotEmpty() }
        assertEquals(listOf("bought"), trade.said)
        assertEquals("com.pet.moya.gem60", (trade.bought[0]["arg.product"] as BKProduct).getIdentifier())
        assertEquals("EXT.1", server.order(order)!![2])
        assertEquals(listOf("{\"a\":\"b&c=d\"}", "c2ln+bmVk/w=="), listOf("gpJson", "gpSign").map { Game.sent(server, "/platform/a/e", it) })
        assertEquals(listOf(order), ends)

        // with the server down no order is made: the player is told and the trade fails
        server.stop()
        pay(game, "com.pet.moya.gem60")
        chooseStyle(game, "b")
        // said is shared across purchases, so its second entry is this failure.
        Game.settle { trade.said.size == 2 }
        assertEquals("failed 300105", trade.said[1])
        assertTrue(generateSequence { shadowOf(game).nextStartedActivityForResult }.none { it.requestCode == 38484 })
    }
}
