/*
 * Checks a successful init from a host without manifest meta-data. The game gets one init success
 * with underMark 0, and every listed plugin loads. The server config is saved under mosdk.aas.json
 * and a tips screen is started. A later AasConfig.load then sends the saved stamp and keeps the
 * saved values.
 */
package com.pet.moyasdk

import android.content.Context
import android.content.Intent
import android.os.Looper
import com.sytevo.lantian.vhaiw.ads.AasConfig
import com.sytevo.lantian.vhaiw.ui.WFAlterBgActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InitTest {
    @Test
    fun initLoadsThePluginsSavesTheConfigAndShowsTheTip() {
        val server = Game.server { settings().getJSONObject("appVars").put("mosdk_tip_logic_type", "tips") }
        // a host whose manifest declares no meta-data at all
        val app = RuntimeEnvironment.getApplication()
        // Clearing metaData shows that init succeeds without any manifest meta-data.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData = null
        val activity = Game.start()
        activity.doBindUObj("Game")
        assertEquals(listOf("OnMsg:OnInitSuccess;{\"underMark\":0}"), Game.unityMessages())

        val ids = Game.sdk.getPluginIds().toSet()
        for (name in listOf("ptkj", "wyzf", "aihelp", "floatwindow", "hytracker", "gamecore", "resourceloader")) {
            assertTrue(name, ids.contains("com.sytevo.lantian.vhaiw.$name.Plugin"))
        }
        val saved = JSONObject(activity.getSharedPreferences("mosdk", Context.MODE_PRIVATE).getString("mosdk.aas.json", "")!!)
        assertEquals("20261201000000", saved.getString("modified"))

        // the tip the config asks for
        val tip = shadowOf(activity.application).nextStartedActivity
        // The tip is read from the application's started activities, and starting an activity
        // outside an activity context needs FLAG_ACTIVITY_NEW_TASK, which is checked below.
        assertEquals(WFAlterBgActivity::class.java.name, tip.component!!.className)
        assertEquals("tips", tip.getStringExtra("altertype"))
        assertTrue(tip.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // the next start reuses the saved config: the server is asked with its stamp and keeps it
        val again = AasConfig.load(activity)!!
        assertTrue(again.loaded)
        assertEquals("1001", again.getValue("mosdk_morlia_app_id"))
        // The stamp saved above, 20261201000000, is sent as time, while the loaded config still
        // answers with the saved mosdk_morlia_app_id.
        assertTrue(server.requests.last().contains("\"time\":\"20261201000000\""))
        server.stop()
    }
}
