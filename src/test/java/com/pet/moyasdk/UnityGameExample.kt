package com.pet.moyasdk

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start example: the Unity game's part. It starts the app and its launcher activity
 * with the server stand-in on this machine, calls MainHunterActivity's public methods as the game
 * does, and the UnityPlayer stand-in prints each message the game receives.
 * -Dexample.initResult=1 has the server put the game flow under control; -Dexample.server=off
 * leaves the server down.
 */
@RunWith(RobolectricTestRunner::class)
class UnityGameExample {
    @Test
    fun play() {
        val server = if (System.getProperty("example.server") == "off") null else Game.server {
            settings().put("initResult", Integer.getInteger("example.initResult", 0))
        }
        val game = Game.start()
        game.doBindUObj("Game")
        server?.stop()
    }
}
