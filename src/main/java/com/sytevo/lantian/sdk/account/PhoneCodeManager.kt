/*
 * Keeps a shared list of international dialling codes, country names and "name(code)" labels, and
 * shows them in a single-choice dialog. loadPhoneCodes picks a file name from the configured
 * language. parsePhoneCodes reads that file from app storage, decrypts it and parses the JSON
 * array into three arrays that share index positions. If no content or no valid JSON is found on
 * the first load, it uses a built-in twelve-entry list instead. showPhoneCodePicker reads
 * phoneCodes and displayNames, so loadPhoneCodes must run first, or the codes!! null assertion
 * throws.
 */
package com.sytevo.lantian.sdk.account

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.YQConstants
import com.sytevo.lantian.sdk.account.CryptoUtil
import com.sytevo.lantian.vhaiw.resourceloader.DLJsonTool
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PhoneCodeManager private constructor():
    YQConstants {
    private val fileName = "mosdk_phone_codes.json"
    /**
     * Holds "+<code>" strings at the same index as the matching countryNames and displayNames
     * entries; it is null until the first load, and a slot stays null if its JSON item failed to
     * parse.
     */
    private var phoneCodes: Array<String?>? = null
    private var countryNames: Array<String?>? = null
    private var displayNames: Array<String?>? = null


    /**
     * Preselects the first row whose code equals aDefaultCode, or row 0 when none matches. For
     * example, "+44" against the built-in list selects row 2.
     */
    fun showPhoneCodePicker(aActivity: Activity, aDefaultCode: String, aPhoneCodePickerListener: (String) -> Unit) {
        val codes = phoneCodes
        val count = codes!!.size
        val names = displayNames
        var checkedIndex = 0

        for (index in 0 until count) {
            if (aDefaultCode == codes[index]) {
                checkedIndex = index
                break
            }
        }

        val builder: AlertDialog.Builder = AlertDialog.Builder(aActivity)
        // Title and button text are looked up by resource name, so the same keys must exist in the
        // app's string resources.
        val title = DeviceInfoHelper.getStringResource(
            aActivity.applicationContext,
            "mosdk_form_select_phone_code_title"
        )
        val okText = DeviceInfoHelper.getStringResource(
            aActivity.applicationContext,
            "mosdk_form_select_phone_code_ok_btn_title"
        )
        builder.setTitle(title)
        // The listener fires on every tap, not on OK, and may run several times per dialog;
        // `which` indexes codes directly because the arrays are parallel, and null slots are
        // skipped.
        builder.setSingleChoiceItems(names, checkedIndex) { _, which ->
            codes[which]?.let { aPhoneCodePickerListener(it) }
        }
        // The empty handler only closes the dialog, because the choice has already been reported
        // by the tap.
        builder.setPositiveButton(okText) { _, _ -> }
        builder.show()
    }

    /**
     * Calling this again, for example after a language change, replaces the arrays only when the
     * new file yields content.
     */
    fun loadPhoneCodes(aContext: Context) {
        parsePhoneCodes(aContext, resolveFileName(aContext))
    }

    /**
     * Does nothing when either argument is null.
     */
    private fun parsePhoneCodes(context: Context?, jsonFileName: String?) {
        if (context != null && jsonFileName != null) {
            val stringBuilder = StringBuilder()
            try {
                val filePath = DLJsonTool.resolveFilePath(context, jsonFileName)
                if (filePath != null && !filePath.isEmpty()) {
                    // Lines are joined without separators, so line breaks in the stored text are
                    // dropped before decryption.
                    BufferedReader(InputStreamReader(context.openFileInput(filePath))).use { reader ->
                        while (true) {
                            val line = reader.readLine() ?: break
                            stringBuilder.append(line)
                        }
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            val content = stringBuilder.toString()
            // Empty content, from a missing file or a read error, leaves any previously loaded
            // arrays untouched; with none loaded yet, it gives the built-in list below.
            if (!content.isEmpty() || phoneCodes == null) {
                // Decrypts the joined text with the key supplied by DLJsonTool before any JSON
                // parsing.
                val json = CryptoUtil.decrypt(content, DLJsonTool.getKey())
                var jsonArray: JSONArray? = null
                try {
                    jsonArray = JSONArray(json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                if (jsonArray != null) {
                    val count = jsonArray.length()
                    // Fresh arrays sized to the JSON array replace the old ones before any item is
                    // read, so earlier values are lost even if every item then fails.
                    phoneCodes = arrayOfNulls(count)
                    countryNames = arrayOfNulls(count)
                    displayNames = arrayOfNulls(count)
                    for (index in 0 until count) {
                        try {
                            // Each item needs an int "code" and a string "en", whatever language
                            // file was chosen. For example, {"code":44,"en":"UK"} gives "+44",
                            // "UK" and "UK(+44)".
                            val item = jsonArray.get(index) as JSONObject
                            val code = item.getInt("code")
                            phoneCodes!![index] = "+$code"
                            val name = item.getString("en")
                            countryNames!![index] = name
                            displayNames!![index] = name + "(" + phoneCodes!![index] + ")"
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    // Built-in list used when the file content is missing or not valid JSON
                    phoneCodes = arrayOf("+86","+1","+44","+82","+66","+852","+853","+886","+65","+49","+33","+81")
                    countryNames = arrayOf(
                        "China",
                        "United States of America",
                        "United Kiongdom",
                        "Korea",
                        "Thailand",
                        "Hongkong",
                        "Macao",
                        "Taiwan",
                        "Singapore",
                        "Germany",
                        "France",
                        "Japan"
                    )
                    // Labels are built index by index from the two lists above, for example
                    // "Japan(+81)" at index 11.
                    displayNames = Array(phoneCodes!!.size) { countryNames!![it] + "(" + phoneCodes!![it] + ")" }
                }
            }
        }
    }

    companion object {
        /**
         * Created eagerly when the companion is initialised; INSTANCE and getInstance return this
         * same object.
         */
        private val instance = PhoneCodeManager()

        val INSTANCE: PhoneCodeManager
            get() = instance

        @JvmStatic
        fun getInstance(): PhoneCodeManager = instance

        /**
         * Maps the configured language to a file name, with null or unlisted languages falling
         * back to English. For example, "ko-KR" gives "mosdk_phone_codes_ko-KR.json" and "ja"
         * gives "mosdk_phone_codes_en.json".
         */
        private fun resolveFileName(context: Context): String {
            val language = SyteVo.getInstance().getSetUpLanguage(context)
            var name = "mosdk_phone_codes_en"
            if (language != null) {
                when (language) {
                    "zh-Hant" -> name = "mosdk_phone_codes_zh-Hant"
                    "en" -> name = "mosdk_phone_codes_en"
                    "de-DE" -> name = "mosdk_phone_codes_de-DE"
                    "fr-CA" -> name = "mosdk_phone_codes_fr-CA"
                    "ko-KR" -> name = "mosdk_phone_codes_ko-KR"
                    "th-TH" -> name = "mosdk_phone_codes_th-TH"
                }
            }
            return "$name.json"
        }
    }
}
