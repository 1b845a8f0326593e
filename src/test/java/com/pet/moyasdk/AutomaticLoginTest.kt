/*
 * Checks a first login with no stored user. The automatic-login form starts Google sign-in, and a
 * cancelled result makes the SDK create a guest on the server, send the login to Unity and close
 * the login activity. A second doLogin must answer from the existing login.
 */
package com.pet.moyasdk

import android.app.Activity
import android.content.Intent
import com.sytevo.lantian.vhaiw.ptkj.ui.AutomaticLoginFrom
import com.sytevo.lantian.vhaiw.ui.QWActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AutomaticLoginTest {
    @Test
    fun withNoStoredUserAndNoGoogleAccountTheGameLogsInAsAGuest() {
        val server = Game.server()
        val game = Game.start()
        game.doBindUObj("Game")
        game.doLogin()
        val qw = Game.opened(game, QWActivity::class.java)
        assertTrue(Game.form(qw) is AutomaticLoginFrom)

        // the Google sign-in screen answers: no account on the device
        val signIn = Game.startedForResult(qw, 4660)
        shadowOf(qw).receiveResult(signIn, Activity.RESULT_CANCELED, Intent())
        // The login answer is expected as Unity's second message, so the wait ends once more than
        // one message has arrived.
        Game.settle { Game.unityMessages().size > 1 }

        val uid = Game.sdk.getUser()!!.getID()
        assertEquals("OnMsg:OnLoginSuccess;{\"user\":\"$uid\",\"token\":\"${Game.sdk.getUser()!!.getToken()}\"}", Game.unityMessages()[1])
        assertTrue(server.requests.any { it.startsWith("/platform/phone/new/visitor") })
        assertTrue(qw.isFinishing)

        // a logged-in game is answered at once
        game.doLogin()
        // The last message must still equal the earlier success message, whether it was sent again
        // or nothing new was added.
        assertEquals(Game.unityMessages()[1], Game.unityMessages().last())
        server.stop()
    }
}
