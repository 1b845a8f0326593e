/*
 * Walks one Facebook session against the local PlatformServer. It covers an invite with no share
 * delegate, the login form's Facebook button failing and then succeeding, and the rewards view
 * opened both before and after a role report. It then works through the Like, Share, Invite and
 * Event tabs, two float-window menu entries, and the mode 1, 2 and 3 activity dialogs. Later steps
 * reuse state from earlier ones: the Facebook-logged-in user, the role reported with serverId "Sun
 * & Moon", and the float window service started by that report. The order of the steps therefore
 * matters.
 */
package com.pet.moyasdk

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.FacebookDevice
import com.sytevo.lantian.sdk.DLActivityDialog
import com.sytevo.lantian.sdk.HNWLoaderActivity
import com.sytevo.lantian.sdk.MKShareDelegate
import com.sytevo.lantian.sdk.QDShareType
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.sdk.TQGameUser
import com.sytevo.lantian.sdk.facebook.LikeInfo
import com.sytevo.lantian.sdk.facebook.SnsViewForm
import com.sytevo.lantian.vhaiw.ptkj.ui.ChangeUserForm
import com.sytevo.lantian.vhaiw.activitymode.ActivityMode1
import com.sytevo.lantian.vhaiw.floatwindow.service.FloatWindowService
import com.sytevo.lantian.vhaiw.floatwindow.view.FloatLayout
import com.sytevo.lantian.vhaiw.ui.QWActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class FacebookTest {
    @Test
    fun facebookLoginRewardsShareInviteAndActivities() {
        val server = Game.server()
        val game = Game.start()
        // FacebookDevice records the application the SDK activated Facebook with, and it must be
        // the game's own instance.
        assertTrue(FacebookDevice.activated === game.application)
        // an invite while the game has no share delegate shows nothing
        Game.sdk.setShareDelegate(null)
        // With a null delegate the invite must show nothing and not fail. The delegate set next
        // collects every later share outcome in order.
        Game.sdk.getShare(QDShareType.Facebook)!!.invite(game, null)
        val shared = ArrayList<String>()
        Game.sdk.setShareDelegate(object : MKShareDelegate {
            override fun onShareSuccess() { shared.add("success") }
            override fun onShareCancel() { shared.add("cancel") }
            override fun onShareError() { shared.add("error") }
        })

        // the login screen's Facebook button: cancelled with no Facebook user, then logged into Facebook
        Game.sdk.login(game)
        val login = Game.opened(game, QWActivity::class.java)
        Game.form(login).findViewById<Button>(R.id.mosdk_id_facebook_login_btn).performClick()
        // With no Facebook user, the button reports a failed login as a dot event and sends no
        // thirdlogin request, so the change-user form stays open.
        Game.settle { server.dots.any { it.endsWith(":fbloginfail") } }
        assertTrue(Game.form(login) is ChangeUserForm && !login.isFinishing && server.requests.none { it.contains("thirdlogin") })
        assertTrue("no token, not logged in", !Game.sdk.getAuth("auth.facebook")!!.isLoggedIn())
        // Once FacebookDevice holds a user and token, the same button logs in through thirdlogin
        // with type facebook, and the name gets the @facebook suffix.
        FacebookDevice.setLoggedIn("fbuser1", "fb-token-1")
        Game.form(login).findViewById<Button>(R.id.mosdk_id_facebook_login_btn).performClick()
        Game.settle { Game.sdk.getUser() != null }
        assertEquals("fbuser1@facebook", Game.sdk.getUser()!!.getName())
        assertTrue(server.requests.any { it.startsWith("/platform/phone/new/thirdlogin") && it.contains("\"type\":\"facebook\"") })

        // the rewards view opens before the game reports its role
        game.doOtherCall("2")
        val early = Game.opened(game, QWActivity::class.java)
        assertTrue(Game.form(early) is SnsViewForm)
        early.dismiss()

        // Overlays must be allowed before the role report, since that report is what starts the
        // float window service used near the end.
        ShadowSettings.setCanDrawOverlays(true)
        game.reportData("""{"type":1,"serverId":"Sun & Moon","drname":"Hero","roleId":"r1"}""")
        // This takes the service intent off the application's queue; the service is built from it
        // further down.
        val floatWindow = shadowOf(game.application).nextStartedService

        // the rewards view, its tabs filled from the server
        game.doOtherCall("2")
        val qw = Game.opened(game, QWActivity::class.java)
        val sns = Game.form(qw) as SnsViewForm
        // The tabs are filled from the server's answer, so actData must be non-empty before they
        // are read.
        Game.settle { sns.actData.isNotEmpty() }
        val tabs = sns.findViewById<RelativeLayout>(R.id.mosdk_facebook_header)
        assertEquals(listOf("Like", "Share", "Invite", "Event"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as Button).text.toString() })
        val footer = sns.findViewById<RelativeLayout>(R.id.mosdk_facebook_bottom_content)
        // The footer's first child is the selected tab's action, so action() acts on whichever tab
        // was clicked last.
        fun action() = footer.getChildAt(0).performClick()

        // Claiming twice shows the server keeps the claim: the first tap gets the reward toast,
        // the second the already-received toast.
        action()
        Game.settle { ShadowToast.getTextOfLatestToast() == "Reward sent" }
        action()
        Game.settle { ShadowToast.getTextOfLatestToast() == "Already received" }

        tabs.getChildAt(1).performClick()
        // A post must exist before the action. The server id with its space and ampersand travels
        // URL-encoded and is decoded back by Game.sent.
        FacebookDevice.sharePosts("post-1")
        action()
        Game.settle { server.requests.any { it.startsWith("/platform/activity/facebook/onshare") } }
        assertEquals(listOf("success"), shared)
        assertEquals("Sun & Moon", Game.sent(server, "/platform/activity/facebook/onshare", "serverid"))

        tabs.getChildAt(2).performClick()
        // The two recipients are sent joined by a comma, and afterwards the reward list of entry
        // "3" is expected to be [0].
        FacebookDevice.requestRecipients(listOf("friend1", "friend2"))
        sns.findViewById<Button>(R.id.mosdk_facebook_invite_detail_button).performClick()
        Game.settle { (sns.actData["3"] as LikeInfo).ureward == listOf(0) }
        assertEquals("friend1,friend2", Game.sent(server, "/platform/activity/facebook/oninvite", "inviteto"))

        tabs.getChildAt(3).performClick()
        action()
        // The Event tab opens its page in a new activity with the address under urlforload, and
        // the server records the user's visit under 11.
        assertEquals("https://127.0.0.1:18443/event", shadowOf(game.application).nextStartedActivity.getStringExtra("urlforload"))
        Game.settle { server.activities.contains("${Game.sdk.getUser()!!.getID()}:11") }

        // float menu "f": the rewards view; "ca": the activity dialog, whose go button does the same
        val service = Robolectric.buildService(FloatWindowService::class.java, floatWindow).create().get()
        // The float window adds exactly one FloatLayout to the service's window manager, which
        // single() enforces.
        val window = Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(android.content.Context.WINDOW_SERVICE)).views.filterIsInstance<FloatLayout>().single()
        // The tab sizes checked below are measured under the density set here.
        RuntimeEnvironment.setQualifiers("+xhdpi")
        window.findViewById<LinearLayout>(R.id.id_mosdk_floatwindow_menu).getChildAt(4).performClick()
        val fromMenu = Game.form(Game.opened(game, QWActivity::class.java)) as SnsViewForm
        // shown again, it builds its tabs anew; each tab after the first is wider by just the overlap
        fromMenu.dismiss()
        fromMenu.show()
        val header = fromMenu.findViewById<RelativeLayout>(R.id.mosdk_facebook_header)
        assertEquals(4, header.childCount)
        header.getChildAt(3).performClick()
        val (first, second) = (0..1).map { header.getChildAt(it).layoutParams as RelativeLayout.LayoutParams }
        // Each tab after the first overlaps its neighbour through a negative left margin and is
        // wider by exactly that overlap. For example, a margin of -10 goes with 10 more pixels of
        // width.
        assertEquals(-second.leftMargin, second.width - first.width)
        assertTrue(second.leftMargin < -5)
        // Menu child 5 opens ActivityMode1 in a new QWActivity, where the go button opens the ca
        // page and records 12.
        window.findViewById<LinearLayout>(R.id.id_mosdk_floatwindow_menu).getChildAt(5).performClick()
        val ca = Game.opened(game, QWActivity::class.java)
        val mode1 = Game.form(ca) as ActivityMode1
        // its rules: hidden until "description", hidden again by the panel's Close
        val rules = mode1.findViewById<View>(R.id.id_mosdk_activity_mode1_decription_view)
        assertEquals(View.GONE, rules.visibility)
        mode1.findViewById<View>(R.id.id_mosdk_activity_mode1_show_description_btn).performClick()
        assertTrue(mode1.findViewById<TextView>(R.id.id_mosdk_activity_mode1_description_content_textview).isShown)
        mode1.findViewById<View>(R.id.id_mosdk_activity_mode1_close_descripyion_btn).performClick()
        assertEquals(View.GONE, rules.visibility)
        mode1.findViewById<View>(R.id.id_mosdk_activity_mode1_goto_activity_btn).performClick()
        assertEquals("https://127.0.0.1:18443/ca", shadowOf(game.application).nextStartedActivity.getStringExtra("urlforload"))
        Game.settle { server.activities.contains("${Game.sdk.getUser()!!.getID()}:12") }

        // the game's model2 and model3 dialogs: title and button word from the config, go and close
        val share = Game.sdk.getShare(QDShareType.Facebook)!!
        // activity mode 1 opened with no game user still posts and opens its page
        share.showActivityMode1View(game, Game.sdk.getUser(), null, null)
        // The mode 1 view is opened here with a null game user, and its go button must still open
        // the page.
        Game.form(Game.opened(game, QWActivity::class.java)).findViewById<View>(R.id.id_mosdk_activity_mode1_goto_activity_btn).performClick()
        assertEquals("https://127.0.0.1:18443/ca", shadowOf(game.application).nextStartedActivity.getStringExtra("urlforload"))
        // Each pair gives the expected title, the button word and the number the server should
        // record: 21 for model 2 and 22 for model 3.
        for ((model, expected) in listOf(2 to listOf("Login bonus", "Claim", "21"), 3 to listOf("Season pass", "Open", "22"))) {
            if (model == 2) share.showModel2View(game, Game.sdk.getUser(), TQGameUser("r1", "7", "en"), null)
            else share.showModel3View(game, Game.sdk.getUser(), TQGameUser("r1", "7", "en"), null)
            val dialog = Game.form(Game.opened(game, QWActivity::class.java)) as DLActivityDialog
            assertTrue(dialog.isShowing)
            // its content image, served by the server as a 240 x 120 PNG
            Game.settle { (dialog.findViewById<ImageView>(R.id.mosdk_id_activity_model2_content_imageview).drawable as BitmapDrawable?)?.bitmap?.width == 240 }
            assertEquals(expected[0], dialog.findViewById<TextView>(R.id.mosdk_id_activity_model2_title).text.toString())
            val go = dialog.findViewById<Button>(R.id.mosdk_id_activity_model2_go_btn)
            assertEquals(expected[1], go.text.toString())
            go.performClick()
            assertEquals("https://127.0.0.1:18443/model$model", shadowOf(game.application).nextStartedActivity.getStringExtra("urlforload"))
            Game.settle { server.activities.contains("${Game.sdk.getUser()!!.getID()}:${expected[2]}") }
            // Close must dismiss the dialog before the next round opens its own.
            dialog.findViewById<Button>(R.id.mosdk_id_activity_model2_close_btn).performClick()
            assertTrue(!dialog.isShowing)
        }
        server.stop()
    }
}
