/*
 * Logs in as guest, logs out, and checks that the logout delegate was told of success exactly once
 * and that the SDK no longer holds a user.
 */
package com.pet.moyasdk

import com.sytevo.lantian.sdk.TBLogoutCallBack
import com.sytevo.lantian.sdk.ZRError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogoutTest {
    @Test
    fun logoutClearsTheUserAndTellsTheDelegate() {
        val server = Game.server()
        val game = Game.start()
        val told = ArrayList<String?>()
        Game.sdk.setLogoutDelegate(object : TBLogoutCallBack {
            override fun logoutSuccess(message: String?) { told.add("success") }
            override fun logoutFailure(error: ZRError) { told.add("failure") }
        })
        Game.loginAsGuest(game)
        Game.sdk.logout(game)
        assertEquals(listOf<String?>("success"), told)
        assertNull(Game.sdk.getUser())
        server.stop()
    }
}
