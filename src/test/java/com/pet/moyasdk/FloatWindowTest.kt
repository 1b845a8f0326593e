/*
 * Checks the float window that the SDK starts when a logged-in game reports its role. It covers
 * the overlay-permission flow, the six-item menu toggled by a tap, and the menu's announcements,
 * stored-value, customer service and account entries. It also checks the listener events on
 * collapse and expand, and that the window is removed at logout. startedService and overlays
 * create the started service and find its FloatLayout through Robolectric's window manager shadow.
 */
package com.pet.moyasdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.WindowManagerImpl
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.sytevo.lantian.sdk.AnnouncementDialog
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.sdk.floatwindow.FloatWindowCallback
import com.sytevo.lantian.sdk.floatwindow.FloatWindowManager
import com.sytevo.lantian.sdk.floatwindow.WebTipDialog
import com.sytevo.lantian.vhaiw.floatwindow.service.FloatWindowService
import com.sytevo.lantian.vhaiw.floatwindow.view.FloatLayout
import net.aihelp.init.AIHelpSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class FloatWindowTest {
    private val role = """{"type":1,"serverId":"7","drname":"Hero","roleId":"r1"}"""

    /**
     * Takes the next started service off the application's queue, checks it is FloatWindowService,
     * and creates it from that intent so its onCreate adds the window.
     */
    private fun startedService(game: Activity): FloatWindowService {
        val intent = shadowOf(game.application).nextStartedService
        assertEquals(FloatWindowService::class.java.name, intent.component!!.className)
        return Robolectric.buildService(FloatWindowService::class.java, intent).create().get()
    }

    /**
     * The window manager shadow keeps every view added to it; filtering to FloatLayout leaves only
     * the float window.
     */
    private fun overlays(service: FloatWindowService) =
        Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(Context.WINDOW_SERVICE)).views.filterIsInstance<FloatLayout>()

    @Test
    fun theFloatWindowShowsItsMenuAndHides() {
        val server = Game.server()
        val game = Game.start()
        Game.loginAsGuest(game)

        // without the overlay permission the settings screen is asked for once
        ShadowSettings.setCanDrawOverlays(false)
        game.reportData(role)
        // Without the permission, the report opens the overlay settings screen for result 300 and
        // starts no service.
        val ask = Game.startedForResult(game, 300)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.action)
        game.reportData(role)
        // The second report must not ask again. The whole queue of started-for-result intents is
        // drained, and none may carry 300.
        assertTrue("asked once", generateSequence { shadowOf(game).nextStartedActivityForResult }.none { it.requestCode == 300 })
        assertNull(shadowOf(game.application).nextStartedService)
        // back from the settings screen without the permission: the denial toast, and no window
        shadowOf(game).receiveResult(ask, Activity.RESULT_CANCELED, Intent())
        // A cancelled return while overlays are still refused shows the denial toast and starts
        // nothing. A later OK with the permission granted starts the service.
        assertNull(shadowOf(game.application).nextStartedService)
        assertEquals("ACTION_MANAGE_OVERLAY_PERMISSION权限已被拒绝", ShadowToast.getTextOfLatestToast())
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(game).receiveResult(ask, Activity.RESULT_OK, Intent())
        val service = startedService(game)
        val window = overlays(service).single()
        val menu = window.findViewById<LinearLayout>(R.id.id_mosdk_floatwindow_menu)
        assertEquals(6, menu.childCount)

        // a tap on the button opens the menu
        fun tap(): Int {
            // A down and an up at the same point, 50 ms apart, act as a tap rather than a drag.
            // The menu's visibility afterwards tells whether the tap opened or closed it.
            val now = SystemClock.uptimeMillis()
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
            return menu.visibility
        }
        assertEquals(View.VISIBLE, tap())

        // "a": the announcements, whose items switch the content
        menu.getChildAt(2).performClick()
        // Its condition always holds, so this settle only runs the looper long enough for the
        // dialog to appear.
        Game.settle { true }
        val news = ShadowDialog.getLatestDialog() as AnnouncementDialog
        val content = news.findViewById<TextView>(R.id.mosdk_id_announcement_content_texview)
        // The content shows the item's text followed by its link, and that link must be a
        // clickable URL span.
        assertEquals("Version 1.0 is outhttps://127.0.0.1:18443/news/1", content.text.toString())
        assertEquals("https://127.0.0.1:18443/news/1", content.urls.single().url)
        val items = news.findViewById<ListView>(R.id.mosdk_id_announcement_content_items_listview)
        assertEquals(2, items.adapter.count)
        items.getChildAt(1).findViewById<Button>(R.id.announcement_content_button_id).performClick()
        assertEquals("Double rewards this weekend", content.text.toString())
        news.dismiss()
        assertEquals(View.VISIBLE, tap())

        // "sv": the stored-value page, which locks the menu while it is open; "cs": customer service; "uc"
        menu.getChildAt(3).performClick()
        Game.settle { true }
        val sv = ShadowDialog.getLatestDialog() as WebTipDialog
        assertEquals("https://127.0.0.1:18443/platform/sv", shadowOf(sv.findViewById<WebView>(R.id.id_mosdk_fw_sv_lview)).lastLoadedUrl)
        // While the stored-value dialog is open, a tap leaves the menu hidden; only its close
        // button unlocks the menu.
        assertEquals(View.GONE, tap())
        sv.findViewById<Button>(R.id.id_mosdk_fw_sv_close_button).performClick()
        assertEquals(View.VISIBLE, tap())
        menu.getChildAt(1).performClick()
        Game.settle { AIHelpSupport.shown.contains("faq") }
        assertEquals(View.VISIBLE, tap())
        menu.getChildAt(0).performClick()
        Game.opened(game, com.sytevo.lantian.vhaiw.ui.QWActivity::class.java)
        assertEquals(View.VISIBLE, tap())

        // the window tells its listener that the menu closed, then that it opened
        val events = ArrayList<String>()
        // Kotlin delegation keeps the manager's callback for every other event, overriding only
        // the four that are recorded.
        window.setFloatWindowListener(object : FloatWindowCallback by FloatWindowManager.sharedInstance.callback!! {
            override fun onShow() { events.add("show") }
            override fun onHide() { events.add("hide") }
            override fun onCollapse() { events.add("collapse") }
            override fun onExpand() { events.add("expand") }
        })
        assertEquals(View.GONE, tap())
        assertEquals(View.VISIBLE, tap())
        // Closing the menu gives collapse then hide, and opening it gives show then expand.
        assertEquals(listOf("collapse", "hide", "show", "expand"), events)

        // the game's account button takes the window away
        game.doLogout("")
        // The service was built by hand, so its onDestroy is called here to check that it removes
        // the overlay.
        assertEquals(FloatWindowService::class.java.name, shadowOf(game.application).nextStoppedService.component!!.className)
        service.onDestroy()
        assertTrue(overlays(service).isEmpty())
        server.stop()
    }
}
