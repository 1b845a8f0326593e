/*
 * Exercises four helpers under Robolectric. Notify turns a config string into daily alarms and, on
 * each alarm, posts its entry only inside its time, day and section. The Wi-Fi and phone signal
 * readers report levels from system broadcasts and the telephony service. PermissionActivity asks
 * for the unknown-sources permission and then opens its APK for install.
 */
package com.zalvorix.gamesdk

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import android.telephony.CellSignalStrengthCdma
import android.telephony.CellSignalStrengthGsm
import android.telephony.CellSignalStrengthLte
import android.telephony.CellSignalStrengthNr
import android.telephony.CellSignalStrengthTdscdma
import android.telephony.CellSignalStrengthWcdma
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class UnityHelpersTest {
    /**
     * Read on each use, since Robolectric gives every test a fresh application.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Re-read on each call, so counts reflect Clear and ClearAll.
     */
    private fun alarms() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms

    @Test
    fun notifySetsAlarmsPostsInsideItsWindowAndClears() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val allDays = "0-1-2-3-4-5-6"
        // Entries are split by ';' and fields by '+' as key:value, with times written using '-'.
        // Entry 1 runs from 00:00:00 to 23:59:59 every day, and entry 2 has a section of 0-1000.
        Notify.Init(activity, "id:1+time:00-00-00+endTime:23-59-59+day:$allDays+title:Hi+content:Go;" +
            "id:2+time:00-00-00+day:$allDays+section:0-1000+title:Old+content:Gone")
        // Idling lets any work Init posted to the main looper run before the alarms are counted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, alarms().size)
        assertTrue("daily", alarms().all { it.interval == AlarmManager.INTERVAL_DAY })

        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // onReceive is called directly with the entry id, as its alarm would deliver it.
        Notify().onReceive(app, Intent(app, Notify::class.java).putExtra("id", 2))
        assertEquals("an entry whose section has passed posts nothing", 0, nm.allNotifications.size)
        Notify().onReceive(app, Intent(app, Notify::class.java).putExtra("id", 1))
        assertEquals(1, nm.allNotifications.size)
        // Notifications are posted under their entry's id.
        assertEquals("Hi", shadowOf(nm.getNotification(1)).contentTitle)
        assertEquals("Go", shadowOf(nm.getNotification(1)).contentText)

        // The id is given as a string, and only entry 1's alarm goes.
        Notify.Clear(app, "1")
        assertEquals(1, alarms().size)
        Notify.ClearAll(app)
        assertEquals(0, alarms().size)

        // a new config for id 2 without a section drops the old one
        Notify.Init(activity, "id:2+time:00-00-00+day:$allDays+title:New+content:Back")
        shadowOf(Looper.getMainLooper()).idle()
        Notify().onReceive(app, Intent(app, Notify::class.java).putExtra("id", 2))
        assertEquals("New", shadowOf(nm.getNotification(2)).contentTitle)
    }

    @Test
    fun notifyOutsideTheDayPostsNothing() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so mod 7 gives tomorrow in the
        // 0-based numbering. Tuesday, 3, gives Wednesday, and Saturday, 7, gives 0, Sunday.
        val otherDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 // tomorrow, 0 = Sunday
        Notify.Init(activity, "id:3+time:00-00-00+day:$otherDay+title:T+content:C")
        shadowOf(Looper.getMainLooper()).idle()
        Notify().onReceive(app, Intent(app, Notify::class.java).putExtra("id", 3))
        assertEquals(0, shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.size)
    }

    @Test
    fun signalLevelsFollowTheSystem() {
        // Nothing has been received before Regist, so the level is null.
        assertNull(NetworkWifiSignal.GetWifiSignal())
        NetworkWifiSignal.Regist(app)
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setRssi(-50)
        shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(info)
        // The RSSI broadcast updates the stored level; idling delivers it to the receiver Regist
        // installed.
        app.sendBroadcast(Intent(WifiManager.RSSI_CHANGED_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("4", NetworkWifiSignal.GetWifiSignal())
        NetworkWifiSignal.Unregist(app)

        NetworkPhoneSignal.Regist(app)
        // These constructors are not public API, so ReflectionHelpers builds a GSM strength of -93
        // and a SignalStrength with every other cell type at its default.
        val gsm = ReflectionHelpers.callConstructor(CellSignalStrengthGsm::class.java,
            ClassParameter.from(Int::class.java, -93), ClassParameter.from(Int::class.java, 0),
            ClassParameter.from(Int::class.java, 0))
        val strength = ReflectionHelpers.callConstructor(SignalStrength::class.java,
            ClassParameter.from(CellSignalStrengthCdma::class.java, CellSignalStrengthCdma()),
            ClassParameter.from(CellSignalStrengthGsm::class.java, gsm),
            ClassParameter.from(CellSignalStrengthWcdma::class.java, CellSignalStrengthWcdma()),
            ClassParameter.from(CellSignalStrengthTdscdma::class.java, CellSignalStrengthTdscdma()),
            ClassParameter.from(CellSignalStrengthLte::class.java, CellSignalStrengthLte()),
            ClassParameter.from(CellSignalStrengthNr::class.java, CellSignalStrengthNr()))
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSignalStrength(strength)
        assertEquals("10", NetworkPhoneSignal.GetPhoneSignal())
    }

    @Test
    fun permissionActivityInstallsItsApkOnceAllowed() {
        val apk = File.createTempFile("game", ".apk")
        // The APK path reaches the activity through the apkPath extra, and setup alone starts the
        // permission request.
        val intent = Intent(app, PermissionActivity::class.java).putExtra("apkPath", apk.path)
        val activity = Robolectric.buildActivity(PermissionActivity::class.java, intent).setup().get()
        // the unknown-sources screen asks the player; its answer is read on return
        val ask = shadowOf(activity).nextStartedActivityForResult
        assertEquals(10, ask.requestCode)
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.intent.action)
        assertEquals("package:" + app.packageName, ask.intent.dataString)

        // The grant is set before the result is delivered, so whatever the activity checks on
        // return already sees it.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null)
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK goes out as a content URI whose path ends with the file's canonical path, not as
        // a file URI.
        assertEquals("content", install.data!!.scheme)
        assertTrue(install.data!!.path!!.endsWith(apk.canonicalPath))
    }
}
