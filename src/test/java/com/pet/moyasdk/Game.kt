/*
 * Shared test helpers for the SDK tests. They provide a PlatformServer on port 18443 built from
 * the stubs settings, a launcher start that signs the app and waits for SDK init, and settle,
 * which pumps the main looper until a condition holds. Other helpers open started activities, find
 * results by request code, log in as a guest, and read back server requests and Unity messages.
 * The SDK is a process-wide singleton and controller keeps the last launcher, so start must run
 * before any helper that uses sdk.
 */
package com.pet.moyasdk

import android.content.pm.Signature
import android.content.Intent
import android.os.Looper
import com.sytevo.lantian.sdk.SyteVo
import com.unity3d.player.UnityPlayer
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.PlatformServer
import java.io.File

/**
 * Test helper: the server stand-in on this machine, and the game's start as Unity makes it (the
 * application, then the launcher MainHunterActivity), with the app signed as an installed APK is.
 */
object Game {
    const val PORT = 18443

    /** The server stand-in, started with its settings file; configure runs before it answers. */
    fun server(configure: PlatformServer.() -> Unit = {}): PlatformServer =
        PlatformServer(File("stubs/server/settings.json")).apply {
            // configure runs before start, so settings changed in it apply from the first request.
            configure()
            start(PORT, File("stubs/server/server.p12"))
        }

    fun signApp() {
        val app = RuntimeEnvironment.getApplication()
        // The package info is edited in place so that signature queries return one, as they do for
        // an installed APK.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature("3082010a0282010100c0ffee"))
    }

    lateinit var controller: org.robolectric.android.controller.ActivityController<MainHunterActivity>

    /** Starts the launcher activity and waits for the SDK's init to end. */
    fun start(): MainHunterActivity {
        signApp()
        controller = Robolectric.buildActivity(MainHunterActivity::class.java).setup()
        val activity = controller.get()
        // Init counts as over once no live thread is of class SyncThread; the thread set is
        // sampled again on each poll.
        settle { Thread.getAllStackTraces().keys.none { it.javaClass.name == "com.sytevo.lantian.sdk.SyncThread" } }
        return activity
    }

    /** Runs the main looper until done() holds (worker threads answer meanwhile), then once more. */
    fun settle(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Idling first lets posted callbacks run before done() is checked. Past the timeout
            // the test fails instead of hanging.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) break
            if (System.currentTimeMillis() > end) fail("timed out")
            Thread.sleep(20)
        }
        // The last sleep and idle let work posted by the final answer, such as a toast or dialog,
        // finish.
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Creates the activity that `from` started last, as Android would. */
    fun <T : android.app.Activity> opened(from: android.app.Activity, type: Class<T>): T {
        // An activity may be started from the activity itself or from its application context, so
        // both queues are checked.
        val intent = shadowOf(from).nextStartedActivity ?: shadowOf(from.application).nextStartedActivity
        org.junit.Assert.assertEquals(type.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Waits for `from` to start an activity for this result, as the player would see it open. */
    fun startedForResult(from: android.app.Activity, requestCode: Int): Intent {
        var found: Intent? = null
        settle {
            var next = shadowOf(from).nextStartedActivityForResult
            // Intents with other request codes are taken off the queue and dropped while
            // searching.
            while (next != null && next.requestCode != requestCode) next = shadowOf(from).nextStartedActivityForResult
            found = next?.intent
            found != null
        }
        // settle only returns once found is set, so the non-null assertion holds.
        return found!!
    }

    /** Logs in as a guest from the login screen, as a player taps it. */
    fun loginAsGuest(game: MainHunterActivity) {
        sdk.login(game)
        val qw = opened(game, com.sytevo.lantian.vhaiw.ui.QWActivity::class.java)
        form(qw).findViewById<android.widget.Button>(com.sytevo.lantian.sdk.R.id.mosdk_id_guest).performClick()
        // Login is done once the SDK holds a user, which the callers then read directly.
        settle { sdk.getUser() != null }
    }

    /** Starts the game and logs in as a guest; once the products are listed, records trades and reports the role. */
    fun readyToPay(): Pair<MainHunterActivity, TradeRecorder> {
        val game = start()
        game.doBindUObj("Game")
        loginAsGuest(game)
        // The role is reported only after Unity has the product list, so trades start from a
        // listed product.
        settle { unityMessages().any { it.startsWith("OnMsg:OnGetProductList") } }
        val trade = TradeRecorder()
        sdk.setTradeDelegate(trade)
        // The same type 1 role that the other tests report, with server 7.
        game.reportData("""{"type":1,"serverId":"7","drname":"Hero","roleId":"r1"}""")
        return game to trade
    }

    /** The server's error reached the player as a toast, and the form's button can be tapped again. */
    fun wrongCodeShown(form: android.app.Dialog, button: Int) =
        org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == form.context.getString(com.sytevo.lantian.sdk.R.string.mosdk_unkown_server_error_code) &&
            form.findViewById<android.view.View>(button).isEnabled

    /** The value the last request to `path` carried under `key`, URL-decoded. */
    fun sent(server: PlatformServer, path: String, key: String): String =
        java.net.URLDecoder.decode(org.json.JSONObject(server.requests.last { it.startsWith("$path ") }.substringAfter(' ')).getString(key), "UTF-8")

    /** The form QWActivity shows. */
    fun form(activity: com.sytevo.lantian.vhaiw.ui.QWActivity) = activity.form!!

    /** What Unity received, in order, as "method:message". */
    fun unityMessages(): List<String> = synchronized(UnityPlayer.messages) { UnityPlayer.messages.map { it.substringAfter('.') } }

    /**
     * A getter, so each use reads the current SDK singleton.
     */
    val sdk: SyteVo get() = SyteVo.shared()
}
