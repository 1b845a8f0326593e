/*
 * Taps each row of the user-centre menu that a logged-out guest sees in QWActivity and checks what
 * it does. Rows 1, 2 and 6 swap in a form that back() leaves again, rows 4 and 5 open AIHelp
 * views, and row 7 finishes the activity, so it must be tapped last.
 */
package com.pet.moyasdk

import androidx.recyclerview.widget.RecyclerView
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.vhaiw.ptkj.ui.BindFrom
import com.sytevo.lantian.vhaiw.ptkj.ui.ChangeUserForm
import com.sytevo.lantian.vhaiw.ptkj.ui.GetCheckCodeForm
import com.sytevo.lantian.vhaiw.ptkj.ui.MenuForm
import com.sytevo.lantian.vhaiw.ui.QWActivity
import net.aihelp.init.AIHelpSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserCenterTest {
    @Test
    fun theUserCentreRowsOpenTheirScreens() {
        val server = Game.server()
        val game = Game.start()
        Game.loginAsGuest(game)
        game.doLogout("")
        val qw = Game.opened(game, QWActivity::class.java)

        // The cast to MenuForm fails if an earlier row left another form showing. Scrolling and
        // waiting for the holder are needed because a RecyclerView binds only rows it has laid
        // out; without them the !! throws.
        fun tap(row: Int) {
            val menu = Game.form(qw) as MenuForm
            val list = menu.findViewById<RecyclerView>(R.id.sytevo_menu_recyclerView)
            list.scrollToPosition(row)
            Game.settle { list.findViewHolderForAdapterPosition(row) != null }
            list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
            Game.settle { true }
        }
        tap(1)
        assertTrue(Game.form(qw) is GetCheckCodeForm)
        qw.back()
        tap(2)
        assertTrue("a guest can bind", Game.form(qw) is BindFrom)
        qw.back()
        tap(4)
        tap(5)
        // tap(5) needs the menu still showing after row 4, and the views are expected in tap
        // order.
        Game.settle { AIHelpSupport.shown.size == 2 }
        assertEquals(listOf("conversation", "faq"), AIHelpSupport.shown)
        tap(6)
        assertTrue(Game.form(qw) is ChangeUserForm)
        qw.back()
        tap(7)
        assertTrue(qw.isFinishing)
        server.stop()
    }
}
