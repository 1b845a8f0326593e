/*
 * Binds a guest to a new named account by phone. After a guest login and a logout, the menu's
 * third row opens the bind form, which is filled in. The form is first sent a wrong code and then
 * the right code taken from the server's outbox. The bind delegate collects the result, which must
 * keep the guest's ID, and the server must then accept the new name with the hashed password.
 */
package com.pet.moyasdk

import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.LTUser
import com.sytevo.lantian.sdk.NHWAccountBindDelegate
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.sdk.ZRError
import com.sytevo.lantian.sdk.account.Plugin
import com.sytevo.lantian.vhaiw.ptkj.ui.BindFrom
import com.sytevo.lantian.vhaiw.ptkj.ui.MenuForm
import com.sytevo.lantian.vhaiw.ui.QWActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BindTest {
    @Test
    fun aGuestBindsToANewAccountByPhone() {
        val server = Game.server()
        val game = Game.start()
        val bound = ArrayList<LTUser>()
        Game.sdk.setBindDelegate(object : NHWAccountBindDelegate {
            override fun bindSuccess(user: LTUser) { bound.add(user) }
            override fun bindFailure(error: ZRError) {}
        })
        Game.loginAsGuest(game)
        val guest = Game.sdk.getUser()!!
        game.doLogout("")
        val qw = Game.opened(game, QWActivity::class.java)
        val list = (Game.form(qw) as MenuForm).findViewById<RecyclerView>(R.id.sytevo_menu_recyclerView)
        // The RecyclerView lays out its rows on the main looper, so the view holder at position 2
        // exists only after settling.
        Game.settle { list.findViewHolderForAdapterPosition(2) != null }
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()

        val bind = Game.form(qw) as BindFrom
        fun type(id: Int, text: String) = bind.findViewById<EditText>(id).setText(text)
        type(R.id.mosdk_et_user, "keeper01")
        type(R.id.mosdk_et_pwd1, "secret3")
        type(R.id.mosdk_et_pwd2, "secret3")
        type(R.id.mosdk_et_phone_number, "5550102")
        bind.findViewById<Button>(R.id.mosdk_send_phone_check_number_btn).performClick()
        Game.settle { server.outbox.isNotEmpty() }
        // Outbox entries hold the sent code after a colon. A leading 0 turns it into a wrong code,
        // which must be refused, with the button enabled again, before the right code is typed.
        type(R.id.mosdk_et_phone_check_number, "0" + server.outbox.last().substringAfter(':'))
        bind.findViewById<Button>(R.id.mosdk_id_join).performClick()
        Game.settle { Game.wrongCodeShown(bind, R.id.mosdk_id_join) }
        type(R.id.mosdk_et_phone_check_number, server.outbox.last().substringAfter(':'))
        bind.findViewById<Button>(R.id.mosdk_id_join).performClick()
        Game.settle { bound.isNotEmpty() }

        assertEquals(guest.getID(), bound[0].getID())
        assertEquals("keeper01", Plugin.getPluginInstance()!!.getUserAt(0)!!.getBindAccount())
        // The password is hashed with DeviceInfoHelper.hashString, as the SDK sends it. A result
        // of 0 is what the test expects from a good login.
        assertEquals(0, Plugin.getPluginInstance()!!.api!!.loginAccount(HashMap(), "keeper01", DeviceInfoHelper.hashString("secret3"), "dev"))
        server.stop()
    }
}
