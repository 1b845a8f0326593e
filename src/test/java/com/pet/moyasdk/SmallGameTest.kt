/*
 * Under control and with the small-game switch on, a guest login opens SmallGameActivity on the
 * configured URL instead of entering the game. gamecore's listener hears nothing, the game
 * receives only the init success, and the route record is 1.
 */
package com.pet.moyasdk

import android.webkit.WebView
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.vhaiw.gamecore.smallGame.SmallGameActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SmallGameTest {
    @Test
    fun underControlWithTheSwitchOnALoginOpensTheSmallGame() {
        val server = Game.server {
            settings().put("initResult", 1)
            settings().getJSONObject("appVars").put("mosdk_game_control_small_game_enable", "Y")
                .put("mosdk_game_control_small_game_url", "https://127.0.0.1:18443/small/game")
        }
        val game = Game.start()
        game.doBindUObj("Game")
        val entries = EntryRecorder()
        Game.sdk.setmGameCoreListener(entries)
        Game.loginAsGuest(game)
        val small = Game.opened(game, SmallGameActivity::class.java)
        assertEquals("https://127.0.0.1:18443/small/game", shadowOf(small.findViewById<WebView>(R.id.mosdk_g_csg_lview)).lastLoadedUrl)
        assertTrue(entries.entries.isEmpty())
        // underMark is 1 here, following the initResult of 1 set above, where InitTest without it
        // gets 0.
        assertEquals(listOf("OnMsg:OnInitSuccess;{\"underMark\":1}"), Game.unityMessages())
        assertEquals(1, officialServerRecord(game))
        server.stop()
    }
}
