package com.pet.moyasdk

import android.app.AlertDialog
import android.os.Looper
import android.widget.ListView
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.account.PhoneCodeManager
import com.sytevo.lantian.vhaiw.resourceloader.DLJsonTool
import com.sytevo.lantian.vhaiw.resourceloader.ResourceLoader
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun theResourceLoaderPreparesImagesPhoneCodesAndProducts() {
        val app = RuntimeEnvironment.getApplication()
        Game.settle { ResourceLoader.shared().isLoaded && DLJsonTool.shared().isLoaded && SyteVo.shared().getProductsInfor() != null }
        assertNotNull(ResourceLoader.getBitmap(app, "mosdk_fw_bg"))
        val products = JSONObject(SyteVo.shared().getProductsInfor()!!).getJSONObject("data").getJSONArray("products")
        assertEquals("com.pet.moya.gem60", products.getJSONObject(0).getString("productName"))

        // the phone codes prepared at start reach the country-code picker
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        PhoneCodeManager.getInstance().loadPhoneCodes(app)
        PhoneCodeManager.getInstance().showPhoneCodePicker(activity, "+44") {}
        shadowOf(Looper.getMainLooper()).idle()
        val list: ListView = (ShadowAlertDialog.getLatestDialog() as AlertDialog).listView
        assertEquals("United Kingdom(+44)", list.adapter.getItem(1))
        assertEquals(1, list.checkedItemPosition)
    }
}
