/*
 * Drives the account-and-password login screen that QWActivity shows through its ChangeUserForm.
 * It registers an account on the server with a hashed password, then checks the empty-field toast,
 * a wrong password that leaves the form usable, and a correct login that reaches the game and is
 * stored. It then fills the stored-user list past its limit, logs in from a picked row, and
 * deletes a row on a form opened for a named account. Last, it checks that the landscape close
 * button reports a cancelled login.
 */
package com.pet.moyasdk

import android.content.Context
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.LTUser
import com.sytevo.lantian.sdk.QYLoginCallBack
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.sdk.ZRError
import com.sytevo.lantian.sdk.account.Plugin
import com.sytevo.lantian.vhaiw.ptkj.ui.ChangeUserForm
import com.sytevo.lantian.vhaiw.ui.QWActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    @Test
    fun accountAndPasswordLoginOnTheLoginScreen() {
        val server = Game.server()
        val game = Game.start()
        game.doBindUObj("Game")
        val plugin = Plugin.getPluginInstance()!!
        // The password is sent as DeviceInfoHelper.hashString of the plain text, and a result of 0
        // is taken as success.
        assertEquals(0, plugin.api!!.registerAccount(HashMap(), "hunter01", DeviceInfoHelper.hashString("secret1"), "h@example.com", "dev1"))

        Game.sdk.login(game)
        val qw = Game.opened(game, QWActivity::class.java)
        val form = Game.form(qw) as ChangeUserForm
        val account = form.findViewById<EditText>(R.id.mosdk_et_user)
        val password = form.findViewById<EditText>(R.id.mosdk_et_pwd)
        val login = form.findViewById<Button>(R.id.mosdk_id_login)

        login.performClick()
        assertEquals("Please enter your account.", ShadowToast.getTextOfLatestToast())

        account.setText("hunter01")
        password.setText("wrong1")
        login.performClick()
        Game.settle { ShadowToast.getTextOfLatestToast() == "Wrong account or password" }
        // After a failed login the button must be enabled again and the form still showing, so the
        // player can retry.
        assertTrue("still usable", login.isEnabled && form.isShowing)

        password.setText("secret1")
        login.performClick()
        Game.settle { Game.unityMessages().size > 1 }
        val user = Game.sdk.getUser()!!
        assertEquals("hunter01", user.getName())
        // The index is 1 because index 0 is the init success from doBindUObj; the login message
        // must start with the new user's id.
        assertTrue(Game.unityMessages()[1].startsWith("OnMsg:OnLoginSuccess;{\"user\":\"${user.getID()}\""))
        val saved = game.getSharedPreferences("mosdk", Context.MODE_PRIVATE).getString("mosdk.user.list", "")!!
        assertTrue(saved.contains("hunter01"))

        // at most 6 users are kept, the latest first
        for (i in 1..7) plugin.registerUser(game, LTUser("${200 + i}", "player$i", "t$i"), false, true, true)
        assertEquals(6, plugin.getUserCount())
        assertEquals("player7", plugin.getUserAt(0)!!.getName())

        // a stored user chosen from the list is the one its shown account name logs in
        Game.sdk.login(game)
        val pickerActivity = Game.opened(game, QWActivity::class.java)
        val picker = Game.form(pickerActivity) as ChangeUserForm
        val users = picker.findViewById<ListView>(R.id.mosdk_login_form_logined_users_list_view)
        // With the list ordered player7, player6, player5, row 2 is player5, so the login request
        // must carry player5 as its account.
        users.adapter.getView(2, null, users).findViewById<TextView>(R.id.mosdk_login_form_logged_users_listview_cell_textview).performClick()
        picker.findViewById<TextView>(R.id.mosdk_login_form_logined_user_item_account_textview).performClick()
        Game.settle { server.requests.last().startsWith("/platform/phone/new/login") }
        assertTrue(server.requests.last().contains("\"account\":\"player5\""))

        // opened for a passed account name, so with no stored user selected, the form deletes one
        pickerActivity.state(ChangeUserForm::class.java, hashMapOf<String, Any>("arg.user.name" to "player2"))
        val named = Game.form(pickerActivity)
        val stored = named.findViewById<ListView>(R.id.mosdk_login_form_logined_users_list_view)
        stored.adapter.getView(0, null, stored).findViewById<ImageButton>(R.id.mosdk_login_form_logged_users_listview_cell_delete_user).performClick()
        assertEquals(5, plugin.getUserCount())

        // in landscape, the login screen's close button tells the game that login was cancelled
        val cancelled = ArrayList<String>()
        Game.sdk.setLoginDelegate(object : QYLoginCallBack {
            override fun loginSuccess(user: LTUser) {}
            override fun loginFailure(error: ZRError) {}
            override fun loginCancelled() { cancelled.add("cancelled") }
        })
        // +land switches the resources to landscape before the next login screen opens.
        RuntimeEnvironment.setQualifiers("+land")
        Game.sdk.login(game)
        val landscape = Game.opened(game, QWActivity::class.java)
        Game.form(landscape).findViewById<ImageButton>(R.id.sytevo_close_button).performClick()
        assertEquals(listOf("cancelled"), cancelled)
        server.stop()
    }
}
