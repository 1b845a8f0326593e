/*
 * Checks the AIHelp calls when the server's settings carry initResult 1. The first
 * doOtherCall("1") shows the FAQ only after the deferred init has run, while a later call shows
 * its view at once. Login and role reports then fill AIHelp's user config.
 */
package com.pet.moyasdk

import net.aihelp.config.enums.ConversationIntent
import net.aihelp.config.enums.ShowConversationMoment
import net.aihelp.init.AIHelpSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomerServiceTest {
    @Test
    fun helpCentreWaitsForAIHelpAndTheUserIsHandedOver() {
        // under control the SDK does not start AIHelp at init: the first call does
        val server = Game.server { settings().put("initResult", 1) }
        val game = Game.start()
        game.doOtherCall("1")
        // Right after the call nothing is shown yet; the FAQ appears only once settling lets the
        // init finish.
        assertTrue("deferred", AIHelpSupport.shown.isEmpty())
        Game.settle { AIHelpSupport.shown.isNotEmpty() }
        assertEquals(listOf("faq"), AIHelpSupport.shown)
        assertEquals(ShowConversationMoment.ALWAYS, AIHelpSupport.lastFaqConfig.moment)
        game.doOtherCall("3")
        assertEquals(listOf("faq", "conversation"), AIHelpSupport.shown)
        assertEquals(ConversationIntent.BOT_SUPPORT, AIHelpSupport.lastConversationConfig.intent)

        Game.loginAsGuest(game)
        assertEquals(Game.sdk.getUser()!!.getID(), AIHelpSupport.userConfig.userId)
        // A type 1 role report carries the serverId and drname that AIHelp is expected to take as
        // its server id and user name.
        game.reportData("""{"type":1,"serverId":"7","drname":"Hero","roleId":"r1"}""")
        assertEquals(listOf("7", "Hero"), listOf(AIHelpSupport.userConfig.serverId, AIHelpSupport.userConfig.userName))
        server.stop()
    }
}
