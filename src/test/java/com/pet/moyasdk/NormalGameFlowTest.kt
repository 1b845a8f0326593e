/*
 * Without initResult set, a login made with a game-core listener is handed to gamecore with type
 * 1, and the route record is 0. Once the listener is cleared, the next login reaches the game as a
 * login success.
 */
package com.pet.moyasdk

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NormalGameFlowTest {
    @Test
    fun withoutControlTheUserEntersTheGameNormally() {
        val server = Game.server()
        val game = Game.start()
        val entries = EntryRecorder()
        Game.sdk.setmGameCoreListener(entries)
        Game.loginAsGuest(game)
        assertEquals(listOf("${Game.sdk.getUser()!!.getID()}:1"), entries.entries)
        assertEquals(0, officialServerRecord(game))

        // a later login with no game-core listener goes to the game's login callback
        game.doBindUObj("Game")
        Game.sdk.setmGameCoreListener(null)
        Game.loginAsGuest(game)
        Game.settle { Game.unityMessages().any { it.startsWith("OnMsg:OnLoginSuccess") } }
        server.stop()
    }
}
