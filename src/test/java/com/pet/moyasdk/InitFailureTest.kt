/*
 * Starts the game with no server running and binds twice, checking that the init failure reaches
 * the game only once.
 */
package com.pet.moyasdk

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InitFailureTest {
    @Test
    fun aServerThatCannotBeReachedFailsTheInit() {
        val activity = Game.start()
        activity.doBindUObj("Game")
        activity.doBindUObj("Game")
        assertEquals("reported once", listOf("OnMsg:OnInitFailed;"), Game.unityMessages())
    }
}
