/*
 * Gathers device identifiers, validates strings, looks up Android resources by name, shows toasts,
 * and sends form-encoded HTTP requests whose bodies are encrypted JSON. A request goes from
 * sendHttpRequest, which builds the URL, to performRequest, which opens the connection. There
 * buildRequestBody parses the query-style payload, adds DeviceInfo fields, encrypts the JSON with
 * the ClientParams key and wraps it as data and message. parseResponse then decrypts a successful
 * reply. getDeviceId picks the first identifier available for the API level, caches it in
 * AccountStore and copies it into DeviceInfo, which buildRequestBody reads for every request.
 * Shared state is the id counter and the last toast shown.
 */
package com.sytevo.lantian.sdk

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Base64
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.sytevo.lantian.sdk.account.AccountStore
import com.sytevo.lantian.sdk.account.ClientParams
import com.sytevo.lantian.sdk.account.CryptoUtil
import com.sytevo.lantian.vhaiw.resourceloader.ResourceLoader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.NetworkInterface
import java.net.SocketException
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import java.util.Collections
import java.util.Hashtable
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.HttpsURLConnection
import org.json.JSONException
import org.json.JSONObject

object DeviceInfoHelper : YQConstants {

    /**
     * Lowercase hex lookup table that toHexString indexes by nibble value 0..15.
     */
    private val HEX_DIGITS = "0123456789abcdef".toCharArray()
    /**
     * Starts at 1; nextId hands out values from 1 to 0xFFFFFF and then wraps, so 0 is never
     * returned.
     */
    private val idCounter = AtomicInteger(1)

    /**
     * Kept so showToast can cancel the previous toast before showing a new one; it is shared by
     * every caller of this object.
     */
    private var lastToast: Toast? = null
    /**
     * Creates the class through its public no-arg constructor via reflection. Any failure returns
     * null: a missing class, no usable constructor, an instance that fails the cast, or a null
     * superClass (the NPE from !! is caught here).
     */
    fun <T> newInstanceOf(className: String?, superClass: Class<T>?): T? {
        if (className.isNullOrEmpty()) return null
        return try {
            superClass!!.cast(Class.forName(className).newInstance())
        } catch (_: Exception) {
            null
        }
    }
    fun hasValue(value: String?): Boolean = !value.isNullOrEmpty()

    /**
     * Compares against the ASCII range, so only '0'..'9' count as digits: "123" passes, while
     * "12a", "" and non-ASCII digits fail.
     */
    fun isDigitsOnly(value: String?): Boolean {
        value ?: return false
        if (value.isEmpty()) return false
        val len = value.length
        var i = 0
        while (i < len) {
            val c = value[i]
            if (c < '0' || c > '9') return false
            i++
        }
        return true
    }

    /**
     * Counts UTF-16 chars, so "abcdef" passes and "abcde" fails.
     */
    fun hasMinLength(value: String?): Boolean {
        if (value.isNullOrEmpty()) return false
        return 6 <= value.length
    }

    /**
     * Only lowercase hex is accepted: a 32-char string with any uppercase letter fails the
     * pattern.
     */
    fun isHex32Checked(value: String?): Boolean {
        value ?: return false
        if (value.isEmpty()) return false
        return 32 == value.toCharArray().size && value.matches("[0-9a-f]{32}")
    }

    /**
     * matches requires the whole string to fit: 4 to 64 chars drawn from letters, digits,
     * underscore, dot, @, plus and hyphen.
     */
    fun isHexToken(value: String?): Boolean {
        if (value.isNullOrEmpty()) return false
        return value.matches("[A-Za-z0-9_.@+\\-]{4,64}")
    }

    fun isHexHash(value: String?): Boolean {
        if (value.isNullOrEmpty()) return false
        return value.matches("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}")
    }

    fun isHex32(value: String?): Boolean {
        value ?: return false
        if (value.isEmpty()) return false
        return 32 == value.length && value.matches("[0-9a-f]{32}")
    }

    /**
     * Optional leading plus, then 1 to 4 digits: "+86" and "1" pass, "+12345" fails.
     */
    fun isValidPhoneCode(value: String?): Boolean {
        if (value.isNullOrEmpty()) return false
        return value.matches("\\+?[0-9]{1,4}")
    }

    private fun toJson(map: Map<String, String>): String {
        return JSONObject(map).toString()
    }

    /**
     * On a zero status the encrypted message field is decrypted with the ClientParams key. Any
     * other status returns the raw text unchanged. Malformed JSON or a missing field surfaces as
     * an HKException, which performRequest does not catch.
     */
    fun parseResponse(raw: String): String {
        return try {
            val json = JSONObject(raw)
            val code = json.getInt("")
            if (code == 0) {
                val encrypted = json.getString("message")
                CryptoUtil.decrypt(encrypted, ClientParams.getKey())
            } else {
                raw
            }
        } catch (e: JSONException) {
            throw HKException(e)
        }
    }


    /**
     * The Play Services lookup blocks and must not run on the main thread. IOException and
     * unavailable services yield "". A repairable error is rethrown as NullPointerException, and a
     * null context throws from !!, so callers such as getDeviceId can see an NPE.
     */
    fun getAdvertisingId(context: Context?): String {
        return try {
            val advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(context!!) ?: return ""
            advertisingInfo.id
        } catch (e: IOException) {
            e.printStackTrace()
            ""
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace()
            ""
        } catch (e: GooglePlayServicesRepairableException) {
            throw NullPointerException()
        }
    }

    fun getStyleResource(context: Context?, id: String?): Int =
        getResourceId(context, "style", id)

    /**
     * From API 29 on, or without READ_PHONE_STATE, returns "" before touching the
     * TelephonyManager, since reading the serial needs that permission.
     */
    fun getSimSerial(context: Context?): String {
        val safeContext = context ?: return ""
        if (android.os.Build.VERSION.SDK_INT >= 29) return ""
        val tm = safeContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (ContextCompat.checkSelfPermission(
                safeContext,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) return ""
        return tm.simSerialNumber ?: ""
    }

    /**
     * Once an id is stored in AccountStore it is returned from then on, even if the hardware ids
     * change. Otherwise the sources are tried in order: advertising ID then ANDROID_ID on API 29+,
     * IMEI, SIM serial then MAC below it, and finally a random UUID. Each source has its own
     * prefix (android:, imei:, sim:, mac:, uuid:). Example: on API 28 with READ_PHONE_STATE denied
     * and no wlan0 MAC, the result is "uuid:" plus a fresh UUID, which is then persisted.
     */
    fun getDeviceId(context: Context): String {
        val store = AccountStore
        val cached = store.getDeviceId(context)
        if (!cached.isNullOrEmpty()) {
            DeviceInfo.getInstance().device = cached
            return cached
        }
        if (Build.VERSION.SDK_INT >= 29) {
            val advertisingId = getAdvertisingId(context)
            if (advertisingId.isNotEmpty()) {
                // The advertising ID is the only value stored without a prefix.
                val result = "$advertisingId"
                DeviceInfo.getInstance().device = result
                store.setDeviceId(context, result)
                return result
            }
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            if (!androidId.isNullOrEmpty()) {
                val result = "android:$androidId"
                DeviceInfo.getInstance().device = result
                store.setDeviceId(context, result)
                return result
            }
        } else {
            val imei = getImei(context)
            if (imei.isNotEmpty()) {
                val result = "imei:$imei"
                DeviceInfo.getInstance().device = result
                store.setDeviceId(context, result)
                return result
            }
            val simSerial = getSimSerial(context)
            if (simSerial.isNotEmpty()) {
                val result = "sim:$simSerial"
                DeviceInfo.getInstance().device = result
                store.setDeviceId(context, result)
                return result
            }
            val mac = getMacAddress(context)
            if (mac.isNotEmpty()) {
                val result = "mac:$mac"
                DeviceInfo.getInstance().device = result
                store.setDeviceId(context, result)
                return result
            }
        }
        // A random UUID differs on every call, so only the value persisted below keeps this id
        // stable across calls.
        val uuid = generateUuid(context)
        if (uuid.isNotEmpty()) {
            val result = "uuid:$uuid"
            DeviceInfo.getInstance().device = result
            store.setDeviceId(context, result)
            return result
        }
        return ""
    }

    /**
     * Returns one Base64 (no line wrap) SHA digest per signing certificate. A missing package or
     * digest algorithm gives an empty array. A null signatures array throws from !!, which is not
     * caught.
     */
    fun getSignatureHashes(context: Context?): Array<String> {
        if (context != null) {
            try {
                val packageInfo = context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_SIGNATURES
                )
                val list = ArrayList<String>()
                for (signature in packageInfo.signatures!!) {
                    val digest = MessageDigest.getInstance("SHA")
                    digest.update(signature.toByteArray())
                    list.add(Base64.encodeToString(digest.digest(), Base64.NO_WRAP))
                }
                return list.toTypedArray()
            } catch (e: PackageManager.NameNotFoundException) {
            } catch (e: NoSuchAlgorithmException) {
            }
        }
        return emptyArray()
    }

    /**
     * Both key and value are URL-encoded as UTF-8 and pairs are joined with '&' in the map's own
     * key order: {a: "x y"} gives "a=x+y". Null values become empty.
     */
    fun buildEncodedQuery(map: Map<String, String>): String {
        val sb = StringBuilder()
        for (key in map.keys) {
            var value = map[key]
            if (value == null) value = ""
            if (sb.isNotEmpty()) sb.append('&')
            sb.append(urlEncode(key, "UTF-8"))
            sb.append("=")
            sb.append(urlEncode(value, "UTF-8"))
        }
        return sb.toString()
    }

    fun isNonEmptyCheck(value: String?): Boolean = !value.isNullOrEmpty()

    /**
     * The CAS loop retries when another thread has changed the counter. It returns the value it
     * read and stores the next one: at 0xFFFFFF it returns 0xFFFFFF and stores 1.
     */
    fun nextId(): Int {
        val counter = idCounter
        var current: Int
        do {
            current = counter.get()
            var next = current + 1
            if (next > 0xFFFFFF) next = 1
        } while (!counter.compareAndSet(current, next))
        return current
    }

    fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        // Adding 0.5 rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5 = 28px.
        return (dp * density + 0.5f).toInt()
    }
    /**
     * Non-numeric or overflowing text falls back: "12" gives 12, "2147483648" gives default.
     */
    fun parseIntOrDefault(value: String?, default: Int): Int {
        if (value.isNullOrEmpty()) return default
        return try {
            value.toInt()
        } catch (e: NumberFormatException) {
            default
        }
    }
    fun isNonEmpty(value: String?): Boolean = !value.isNullOrEmpty()
    fun isPresent(value: String?): Boolean {
        val len = value?.length ?: return false
        return len > 0
    }

    /**
     * No new-task flag is added, so the context should be an Activity. If no app handles the URI,
     * startActivity throws and true is not returned.
     */
    fun openUrl(context: Context?, url: String?): Boolean {
        if (context == null || url.isNullOrEmpty()) return false
        val uri = Uri.parse(url)
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = uri
        context.startActivity(intent)
        return true
    }
    /**
     * Unlike buildEncodedQuery, only keys are encoded here; values are appended as-is.
     * buildRequestBody uses this form for its data/message wrapper.
     */
    fun toQueryString(map: Map<String, String>): String {
        val sb = StringBuilder()
        for (key in map.keys) {
            var value = map[key]
            if (value == null) value = ""
            if (sb.isNotEmpty()) sb.append('&')
            sb.append(urlEncode(key, "UTF-8"))
            sb.append("=")
            sb.append(value)
        }
        return sb.toString()
    }

    /**
     * Returns 0 both for a missing resource and for null or empty arguments.
     */
    fun getIntegerResource(context: Context?, name: String?): Int {
        if (context == null || name.isNullOrEmpty()) return 0
        val resources = context.resources
        val id = resources.getIdentifier(name, "integer", context.packageName)
        return if (id == 0) 0 else resources.getInteger(id)
    }

    /**
     * The context is ignored; each call returns a new random value.
     */
    fun generateUuid(context: Context?): String = UUID.randomUUID().toString()

    /**
     * showToast displays only the message, so the resolved title has no visible effect.
     */
    fun showInfoKey(context: Context?, key: String?) {
        showToast(
            context,
            getStringResource(context, "mosdk_str_alert_info"),
            getStringResource(context, key)
        )
    }

    fun showWarningKey(context: Context?, key: String?) {
        showToast(
            context,
            getStringResource(context, "mosdk_str_alert_warning"),
            getStringResource(context, key)
        )
    }

    /**
     * Looks up a string resource whose name is the decimal error code, so 1002 looks up "1002".
     * When nothing usable is found, the generic mosdk_unkown_server_error_code text is returned.
     */
    fun getErrorMessage(context: Context?, errCode: Int): String {
        val raw = getStringResource(context, StringBuffer().append(errCode).toString())
        return if (raw.isNullOrEmpty() || raw.startsWith("")) {
            getStringResource(context, "mosdk_unkown_server_error_code")
        } else {
            raw
        }
    }

    fun showErrorCode(context: Context?, errCode: Int) {
        showToast(
            context,
            getStringResource(context, "mosdk_str_alert_error"),
            getErrorMessage(context, errCode)
        )
    }

    /**
     * The cast means callers must pass a mutable map, and that map is changed in place. sign_type
     * is set before the sign source is built, so it is covered by the hash. The source leaves out
     * "sign", so the signature never covers itself. The result is the MD5 hex of the source, added
     * as "sign" before the whole map is URL-encoded.
     */
    fun signParams(params: Map<String, String>, secret: String): String {
        (params as MutableMap<String, String>)["sign_type"] = ""
        val toHash = buildSignSource(params, secret)
        params["sign"] = hashString(toHash)
        return buildEncodedQuery(params)
    }

    /**
     * API 29+ returns "". API 23..28 scans network interfaces for wlan0, and older versions ask
     * WifiManager. A wlan0 without a hardware address, no wlan0, or a SocketException all yield
     * "".
     */
    fun getMacAddress(context: Context?): String {
        if (context == null) return ""
        val sdk = android.os.Build.VERSION.SDK_INT
        if (sdk >= 29) return ""
        if (sdk >= 23) {
            try {
                val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
                for (nif in interfaces) {
                    if (!nif.name.equals("wlan0", ignoreCase = true)) continue
                    val mac = nif.hardwareAddress ?: return ""
                    val sb = StringBuilder()
                    for (b in mac) {
                        sb.append(String.format("", b))
                    }
                    if (sb.isNotEmpty()) {
                        sb.deleteCharAt(sb.length - 1)
                    }
                    return sb.toString()
                }
            } catch (e: SocketException) {
                return ""
            }
            return ""
        } else {
            val wm = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val info = wm.connectionInfo
            return info.macAddress ?: ""
        }
    }

    /**
     * body is a query-style string that buildRequestBody turns into the encrypted wrapper; the
     * reply is read in full and handed to parseResponse. Any IOException, including an error HTTP
     * status surfacing from getInputStream, returns "". So does any NullPointerException, for
     * example a failed HTTPS cast leaving the connection null, or a null DeviceInfo field.
     */
    fun performRequest(url: URL?, method: String?, body: String?, allowInsecure: Boolean): String {
        url ?: return ""
        val requestMethod = if (method.isNullOrEmpty()) "GET" else method
        var connection: HttpURLConnection? = null
        return try {
            val protocol = url.toString()
            if (protocol.startsWith("https")) {
                connection = try {
                    url.openConnection() as HttpsURLConnection
                } catch (_: Exception) {
                    null
                }
            } else {
                connection = url.openConnection() as HttpURLConnection
            }
            val conn = connection!!
            conn.doOutput = true
            conn.doInput = true
            conn.requestMethod = requestMethod
            conn.useCaches = false
            conn.instanceFollowRedirects = true
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            conn.connect()
            // A null body sends nothing. Any non-null body, even "", produces a non-empty payload
            // because device fields and the wrapper are always added.
            val payload = buildRequestBody(body)
            if (payload.isNotEmpty()) {
                val out = DataOutputStream(conn.outputStream)
                out.writeBytes(payload)
                out.flush()
                out.close()
            }
            val input = conn.inputStream
            val reader = InputStreamReader(input)
            val sb = StringBuilder()
            val buffer = CharArray(128)
            while (true) {
                val read = reader.read(buffer)
                // read returns -1 at end of stream; stopping below 1 also ends the loop on a
                // zero-length read.
                if (1 > read) break
                sb.appendRange(buffer, 0, read)
            }
            val response = sb.toString()
            reader.close()
            conn.disconnect()
            parseResponse(response)
        } catch (e: IOException) {
            e.printStackTrace()
            connection?.disconnect()
            ""
        } catch (e: NullPointerException) {
            e.printStackTrace()
            ""
        }
    }

    fun showError(context: Context?, message: String?) {
        showToast(
            context,
            getStringResource(context, "mosdk_str_alert_error"),
            message
        )
    }

    /**
     * Returns null only when the package manager cannot find this app's own package.
     */
    fun getPackageInfo(context: Context): PackageInfo? {
        return try {
            val name = context.packageName
            context.packageManager.getPackageInfo(name, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    fun sendHttpRequest(
        method: String?,
        secure: Boolean,
        host: String?,
        port: Int,
        path: String?,
        queryParams: String?,
        body: String?
    ): String {
        val scheme = if (secure) "https://" else "http://"
        val sb = StringBuilder()
        sb.append(scheme)
        sb.append(host)
        sb.append(':').append(port)
        sb.append(path)
        if (!queryParams.isNullOrEmpty()) {
            sb.append('?')
            sb.append(queryParams)
        }
        return try {
            val url = URL(sb.toString())
            performRequest(url, method, body, true)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            ""
        }
    }
    /**
     * Formats with the default locale; arguments that do not fit the resource's format specifiers
     * throw from String.format.
     */
    fun getFormattedString(context: Context?, key: String?, vararg args: Any?): String {
        val fmt = getStringResource(context, key)
        return String.format(fmt, *args)
    }

    /**
     * Precedence: a bound third-party account shows its bound account; a guest uses the guest
     * format; then a non-empty Facebook id, then a Google id; otherwise the user's own name is
     * used. Every case except guest uses the same "_ta" format with the numeric id as the last
     * argument. A null context or user gives "".
     */
    fun buildAccountName(context: Context?, user: LTUser?): String {
        if (context != null && user != null) {
            val id = user.getID()
            val name = user.getName()
            if (user.isThirdAccount() && user.isThirdAccountBounded()) {
                return getFormattedString(context, "mosdk_str_account_form_name_ta", user.getBindAccount(), id)
            }
            if (user.isGuestAccount()) {
                return getFormattedString(context, "mosdk_str_account_form_name_guest", id)
            }
            if (user.getFacebookID().isNotEmpty()) {
                return getFormattedString(context, "mosdk_str_account_form_name_ta", "Facebook", id)
            }
            return if (user.getGoogleID().isNotEmpty()) {
                getFormattedString(context, "mosdk_str_account_form_name_ta", "Google", id)
            } else {
                getFormattedString(context, "mosdk_str_account_form_name_ta", name, id)
            }
        }
        return ""
    }

    /**
     * Has the same gating as getSimSerial: "" on API 29+ or without READ_PHONE_STATE.
     */
    fun getImei(context: Context?): String {
        val safeContext = context ?: return ""
        if (android.os.Build.VERSION.SDK_INT >= 29) return ""
        val tm = safeContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (ContextCompat.checkSelfPermission(
                safeContext,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) return ""
        return tm.deviceId ?: ""
    }

    /**
     * Returns "" for a null context, an empty name, an unknown resource, or any exception thrown
     * while reading it.
     */
    fun getStringResource(context: Context?, name: String?): String {
        if (context == null || name.isNullOrEmpty()) return ""
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id != 0) runCatching { context.resources.getString(id) }.getOrDefault("") else ""
    }

    /**
     * Empty or null values encode to "", and so does an unsupported charset name. URLEncoder turns
     * spaces into '+'.
     */
    fun urlEncode(value: String?, charset: String? = "UTF-8"): String {
        if (value.isNullOrEmpty() || charset.isNullOrEmpty()) return ""
        return try {
            URLEncoder.encode(value, charset)
        } catch (e: UnsupportedEncodingException) {
            ""
        }
    }

    fun showErrorKey(context: Context?, key: String?) {
        showToast(
            context,
            getStringResource(context, "mosdk_str_alert_error"),
            getStringResource(context, key)
        )
    }

    /**
     * Unlike performRequest, the payload is written unencrypted and the raw stream is returned.
     * The caller owns it and must close it, because the connection is not disconnected here.
     * Failures return null.
     */
    fun openInputStream(url: URL?, method: String?, payload: String?): InputStream? {
        url ?: return null
        val requestMethod = if (method.isNullOrEmpty()) "GET" else method
        return try {
            val connection = url.openConnection() as HttpURLConnection
            connection.doOutput = true
            connection.doInput = true
            connection.requestMethod = requestMethod
            connection.useCaches = false
            connection.instanceFollowRedirects = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.connect()
            if (!payload.isNullOrEmpty()) {
                val out = DataOutputStream(connection.outputStream)
                out.writeBytes(payload)
                out.flush()
                out.close()
            }
            connection.inputStream
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } catch (e: NullPointerException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Keys are sorted by natural String order and "sign" is skipped. Values are appended
     * unencoded, and the secret always comes last: {b:"2", a:"1"} with secret "s" gives
     * "a=1&b=2&secret=s".
     */
    fun buildSignSource(params: Map<String, String>, secret: String): String {
        val keys = params.keys.toTypedArray()
        Arrays.sort(keys)
        val sb = StringBuilder()
        for (key in keys) {
            if (key != "sign") {
                var value = params[key]
                if (value == null) value = ""
                sb.append(key)
                sb.append("=")
                sb.append(value)
                sb.append('&')
            }
        }
        sb.append("secret").append('=').append(secret)
        return sb.toString()
    }

    /**
     * With customDeviceInfo, the DeviceInfo fields overwrite any values of the same keys parsed
     * from the payload. Those fields are read with !!, so they must be set (getDeviceId sets
     * device) or an NPE follows. The JSON is encrypted with the ClientParams key and sent as the
     * data field beside the ClientParams message.
     */
    fun buildRequestBody(rawPayload: String?, customDeviceInfo: Boolean = true): String {
        if (rawPayload == null) return ""
        val params = parseQueryString(rawPayload)
        if (customDeviceInfo) {
            val info = DeviceInfo.getInstance()
            params["device"] = info.device!!
            params[""] = info.buildNo!!
            params[""] = info.versionNo!!
            params["packageName"] = info.packageName!!
            params["devicetype"] = info.platform
            params["platform"] = info.platform
        }
        val json = toJson(params)
        val encrypted = CryptoUtil.encrypt(json, ClientParams.getKey())
        val wrapper = Hashtable<String, String>()
        wrapper["data"] = encrypted
        wrapper["message"] = ClientParams.getMessage()
        return toQueryString(wrapper)
    }

    /**
     * Returns -1 when the color name cannot be resolved.
     */
    fun getColorResource(context: Context, name: String?): Int {
        val id = getResourceId(context, "color", name)
        return if (id == 0) -1 else context.resources.getColor(id)
    }

    /**
     * Resolves against this app's own package; returns 0 when the resource is missing or any
     * argument is null or empty.
     */
    fun getResourceId(context: Context?, type: String?, name: String?): Int {
        if (context == null || type.isNullOrEmpty() || name.isNullOrEmpty()) return 0
        return context.resources.getIdentifier(name, type, context.packageName)
    }

    /**
     * Values are not URL-decoded. A pair without '=' maps to "", and a pair with more than one '='
     * is dropped: "a=1&b&c=x=y" gives {a:"1", b:""}. With duplicate keys the last one wins, and a
     * null query throws from !!.
     */
    fun parseQueryString(query: String?): MutableMap<String, String> {
        val map: MutableMap<String, String> = Hashtable()
        val pairs = query!!.split("&").toTypedArray()
        for (pair in pairs) {
            val kv = pair.split("=").toTypedArray()
            if (kv.size == 2) {
                map[kv[0]] = kv[1]
            } else if (kv.size == 1) {
                map[kv[0]] = ""
            }
        }
        return map
    }

    /**
     * Measures with UNSPECIFIED in both directions so the view reports its preferred size in
     * measuredWidth/measuredHeight.
     */
    fun measureView(view: View?) {
        view ?: return
        val w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(w, h)
    }

    fun getDrawable(context: Context?, name: String?): Drawable? =
        ResourceLoader.getDrawable(context, name)

    fun showInfo(context: Context?, message: String?) {
        showToast(
            context,
            getStringResource(context, "mosdk_str_alert_info"),
            message
        )
    }

    fun findResourceId(context: Context?, name: String?): Int =
        getResourceId(context, "id", name)

    /**
     * Only the message is shown; title is unused. Toast.makeText needs a Looper thread, so this
     * should run on the main thread.
     */
    fun showToast(context: Context?, title: String?, message: String?) {
        context ?: return
        lastToast?.cancel()
        lastToast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
        lastToast?.show()
    }
    /**
     * Hashes the UTF-8 bytes with MD5 and returns 32 lowercase hex chars, the form isHex32
     * accepts. It returns "" if MD5 is unavailable.
     */
    fun hashString(input: String): String {
        val digest = try {
            MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            return ""
        }
        try {
            val bytes = input.toByteArray(Charset.forName("UTF8"))
            digest.update(bytes)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        val hash = digest.digest()
        return toHexString(hash)
    }

    /**
     * The infix calls apply left to right, so high is (v and 0xF0) ushr 4. Masking first removes
     * the sign extension of negative bytes: byte 0xAB (-85) gives high 0xA and low 0xB, so "ab".
     */
    fun toHexString(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            val v = b.toInt()
            val high = v and 0xF0 ushr 4
            val low = v and 0x0F
            sb.append(HEX_DIGITS[high])
            sb.append(HEX_DIGITS[low])
        }
        return sb.toString()
    }

    fun getLayoutResource(context: Context?, id: String?): Int =
        getResourceId(context, "layout", id)

}
