/*
 * Follows one controlled game flow. With initResult 1, a first login reaches the game directly. A
 * login made after a game-core listener is set goes to gamecore with type 0 instead. An automatic
 * login whose guest request is never answered fails after five seconds.
 */
package com.pet.moyasdk

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.sytevo.lantian.sdk.account.Plugin
import com.sytevo.lantian.vhaiw.ui.QWActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameFlowTest {
    @Test
    fun underControlTheUserGoesToTheGameCoreAndAHangingAutomaticLoginFails() {
        val server = Game.server { settings().put("initResult", 1) }
        val game = Game.start()
        game.doBindUObj("Game")

        Game.loginAsGuest(game) // no listener: the game hears the login itself
        assertTrue(Game.unityMessages().any { it.startsWith("OnMsg:OnLoginSuccess") })
        // Without a listener the record stays 0 even under control; it only becomes 1 below, once
        // gamecore takes the login.
        assertEquals(0, officialServerRecord(game))

        val entries = EntryRecorder()
        Game.sdk.setmGameCoreListener(entries)
        Game.sdk.logout(game)
        Game.loginAsGuest(game)
        assertEquals(listOf("${Game.sdk.getUser()!!.getID()}:0"), entries.entries)
        assertEquals(1, officialServerRecord(game))

        // an automatic login whose guest login never gets an answer
        Game.sdk.logout(game)
        val accounts = Plugin.getPluginInstance()!!
        // Removes users from index 0 until none are left, so doLogin finds no stored user to log
        // in with.
        while (accounts.getUserCount() > 0) accounts.removeUser(accounts.getUserAt(0)!!.getID())
        game.doLogin()
        val qw = Game.opened(game, QWActivity::class.java)
        val signIn = Game.startedForResult(qw, 4660)
        // Stopping the server before the cancelled sign-in means the guest login that follows gets
        // no response.
        server.stop()
        shadowOf(qw).receiveResult(signIn, Activity.RESULT_CANCELED, Intent())
        Game.settle { true }
        // Advancing the main looper by five seconds lets the default failure fire, and that
        // failure must be the last message the game received.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals("OnMsg:OnLoginFailed;未收到相应，触发超过5秒默认失败", Game.unityMessages().last())
        assertTrue(qw.isFinishing)
    }
}
