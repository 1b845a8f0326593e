/*
 * Checks what the SDK has ready after start. The test first waits until ResourceLoader, DLJsonTool
 * and SyteVo's product info are all loaded, then checks a bitmap and the first product's name.
 * Next it drives the phone-code picker twice: once with the code file moved aside, and once with
 * the file back in place. It then checks that a camera permission request reaches the system
 * prompt, and that two downloads of a malformed url each get an answer. Every step shares one
 * application and its files dir, so the code file must be moved back before the second picker
 * check.
 */
package com.pet.moyasdk

import android.app.AlertDialog
import android.content.Context
import android.os.Looper
import android.widget.ListView
import com.sytevo.lantian.sdk.DownloadManager
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.account.PhoneCodeManager
import com.sytevo.lantian.sdk.account.RTPermissionManager
import com.sytevo.lantian.vhaiw.resourceloader.DLJsonTool
import com.sytevo.lantian.vhaiw.resourceloader.ResourceLoader
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun theResourceLoaderPreparesImagesPhoneCodesAndProducts() {
        val app = RuntimeEnvironment.getApplication()
        // No assertion below may read loaded data before all three conditions hold; settle polls
        // them while it idles the main looper.
        Game.settle { ResourceLoader.shared().isLoaded && DLJsonTool.shared().isLoaded && SyteVo.shared().getProductsInfor() != null }
        assertNotNull(ResourceLoader.getBitmap(app, "mosdk_fw_bg"))
        val products = JSONObject(SyteVo.shared().getProductsInfor()!!).getJSONObject("data").getJSONArray("products")
        assertEquals("com.pet.moya.gem60", products.getJSONObject(0).getString("productName"))

        // without the code file the picker offers the built-in list
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val codes = File(app.filesDir, "mosdk_phone_codes_en.json")
        val aside = File(app.filesDir, "aside")
        // The file is renamed aside, not deleted, so it can be put back later. The rename must
        // succeed, or the fallback check would still read the real file.
        assertTrue(codes.renameTo(aside))
        PhoneCodeManager.getInstance().loadPhoneCodes(app)
        PhoneCodeManager.getInstance().showPhoneCodePicker(activity, "+44") {}
        // The picker dialog only exists after the main looper runs the work queued by
        // showPhoneCodePicker.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("China(+86)", (ShadowAlertDialog.getLatestDialog() as AlertDialog).listView.adapter.getItem(0))
        assertTrue(aside.renameTo(codes))

        // the phone codes prepared at start reach the country-code picker
        PhoneCodeManager.getInstance().loadPhoneCodes(app)
        PhoneCodeManager.getInstance().showPhoneCodePicker(activity, "+44") {}
        shadowOf(Looper.getMainLooper()).idle()
        val list: ListView = (ShadowAlertDialog.getLatestDialog() as AlertDialog).listView
        assertEquals("United Kingdom(+44)", list.adapter.getItem(1))
        // The code passed in, "+44", is expected at index 1, after China at index 0, and marked as
        // the checked row.
        assertEquals(1, list.checkedItemPosition)

        // a permission not granted yet gets the system prompt
        shadowOf(app).denyPermissions(RTPermissionManager.PERMISSION_CAMERA)
        RTPermissionManager().requestPermission(RTPermissionManager.PERMISSION_CAMERA, activity)
        // The test expects the camera request to carry request code 104.
        assertEquals(104, shadowOf(activity).lastRequestedPermission.requestCode)

        // a download of a malformed url is answered with no file, and the url may be asked for again
        val heard = ArrayList<File?>()
        val listener = object : DownloadManager.DownloadListener {
            override fun requested(context: Context?, url: String?, file: File?, md5: String?) { heard.add(file) }
        }
        // Two rounds show that a failed url can be asked for again. Each round waits until the
        // listener has heard one more answer, so times equals the count of answers so far; both
        // answers must carry a null file.
        for (times in 1..2) {
            SyteVo.shared().transfer.startDownload(app, "no url", 127, listener)
            Game.settle { heard.size == times }
        }
        assertEquals(listOf(null, null), heard)
    }
}
