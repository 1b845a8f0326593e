/*
 * Loads, caches and refreshes a remote configuration, and fetches single ad records over HTTP.
 * load picks a server link through resolveLink. If JSON is saved in the private preferences, it
 * parses that JSON and then asks the server for updates through fetchConfig; otherwise it requests
 * a full config through fetchFromServer. Both paths fill modified, initResult and appVars through
 * fillConfig and write them back through writeJson, so the next load starts from the cache. getAd
 * sends a signed GET query of device, package and screen data and maps the reply's record object
 * to an AdRecord. Errors are raised as HKException, which getAd and load turn into their results.
 */
package com.sytevo.lantian.vhaiw.ads

import android.content.Context
import android.os.Build
import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.HKException
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.YQConstants
import org.json.JSONException
import org.json.JSONObject
import java.net.MalformedURLException
import java.net.URL
import java.util.Hashtable
import java.util.Locale

class AasConfig : ConfigBase, YQConstants {

    companion object {
        /**
         * Returns null when the URL is malformed or fetchAd throws HKException, including JSON
         * errors it wraps; other exceptions are not caught here.
         */
        fun getAd(context: Context, space: String, m: Int, w: Int, h: Int): AdRecord? {
            val r: AdRecord?
            try {
                val url: URL
                try {
                    url =
                        URL("https://ad.adservice.example/api/")
                } catch (e: MalformedURLException) {
                    throw HKException(e)
                }

                r = fetchAd(context, url, space, m, w, h)
            } catch (e: HKException) {
                return null
            }

            return r
        }

        /**
         * A missing or empty preference gives "", never null, so callers only need the isEmpty
         * check.
         */
        private fun getSavedLink(context: Context): String? {
            val sp = context.getSharedPreferences("mosdk", Context.MODE_PRIVATE)
            val link = sp.getString("mosdk.aas.link", "")
            return if (link != null && link.isNotEmpty()) link else ""
        }

        private fun getSavedJson(context: Context): String? {
            val sp = context.getSharedPreferences("mosdk", Context.MODE_PRIVATE)
            val json = sp.getString("mosdk.aas.json", "")
            return if (json != null && json.isNotEmpty()) json else ""

        }

        fun resolveLink(context: Context): String? {
            var link: String? = getSavedLink(context)
            if (link == null || link.isEmpty()) {
                val sdk = SyteVo.getInstance()
                link = sdk.getValue("mosdk.aas.link")
                if (link == null || link.isEmpty()) {
                    link = "https://" + sdk.getmRequestHost() + ":" +
                            sdk.getmRequestPort()
                }
            }

            writeLink(context, link)
            return link
        }

        /**
         * A missing or empty resource gives 0; otherwise the string goes to parseIntOrDefault with
         * 0 as the default.
         */
        fun getChannel(context: Context): Int {
            val ch = DeviceInfoHelper.getStringResource(context, "mosdk_aas_channel")
            return if (ch != null && ch.isNotEmpty())
                DeviceInfoHelper.parseIntOrDefault(ch, 0)
            else
                0
        }

        fun hasSavedConfig(aContext: Context): Boolean {
            val json = getSavedJson(aContext)
            return json != null && json.isNotEmpty()
        }

        /**
         * If fetchFromServer throws, cfg stays null and null is returned. If the cached JSON
         * parsed but fetchConfig throws, the cached cfg is still returned, with loaded left false.
         * If the cached JSON is not valid JSON, parseSaved throws and the result is null.
         */
        fun load(context: Context): AasConfig? {
            var cfg: AasConfig? = null
            try {
                val link = resolveLink(context)
                val savedJson = getSavedJson(context)
                var hasSaved = true

                if (savedJson != null && savedJson.isNotEmpty()) {
                    cfg = parseSaved(savedJson)
                } else {
                    hasSaved = false
                }

                val url: URL
                try {
                    url = URL(link)
                } catch (e: MalformedURLException) {
                    throw HKException(e)
                }

                // With no cache, a fresh config is requested. With a cache, the parsed object
                // refreshes itself in place.
                if (!hasSaved) {
                    cfg = fetchFromServer(context, url)
                } else {
                    cfg!!.fetchConfig(context, url)
                }
            } catch (e: HKException) {
            }

            return cfg
        }

        /**
         * This needs a device id, package info and exactly one signing-certificate hash. The hash
         * of that certificate becomes the key for signing the request. The time is sent as "0"
         * because there is no saved modified stamp. A nonzero ret becomes HKException with the
         * text "ret:error".
         */
        private fun fetchFromServer(context: Context, url: URL): AasConfig {
            val uid: String? = DeviceInfoHelper.getDeviceId(context)
            if (uid == null || uid.isEmpty())
                throw HKException("Invalid device id")

            // The model string is "brand,model,release,language-country", for example
            // "Acme,X1,13,en-US"; a null Build field leaves its slot empty.
            val model = StringBuilder()
                .append(Build.BRAND ?: "").append(',')
                .append(Build.MODEL ?: "").append(',')
                .append(Build.VERSION.RELEASE ?: "").append(',')
                .run {
                    val loc = Locale.getDefault()
                    append(loc.language).append('-').append(loc.country)
                }.toString()
            DeviceInfoHelper.getPackageInfo(context) ?: throw HKException("Invalid package info")
            val sigHashes = DeviceInfoHelper.getSignatureHashes(context)
            // Apps with no signature list, or with more than one signer, are rejected before any
            // request is made.
            if (sigHashes == null || sigHashes.size != 1) throw HKException("Invalid app signature")
            val sig = sigHashes[0]
            val digest: String? =
                if (sig != null) DeviceInfoHelper.hashString(sig) else null

            val p = Hashtable<String, String>()
            p["model"] = model
            p["time"] = "0"
            p["locale"] = SyteVo.getInstance().getSetUpLanguage(context)

            // A null certificate hash skips the request, so it ends in the "Can't connect" error
            // below.
            val payload = if (digest != null) {
                postRequest(url, "/platform/config/zzzinit", p, digest, "")
            } else null

            if (payload == null || payload.isEmpty()) {
                throw HKException("Can't connect to AAS.")
            }
            try {
                val json = JSONObject(payload)
                val ret = json.getInt("ret")
                // The "error" key must be present even when ret is 0, or the JSONException ends
                // the load.
                val errMsg = json.getString("error")
                if (ret != 0) {
                    throw HKException("$ret:$errMsg")
                }

                // The result cannot be null here, because fillConfig creates a new AasConfig when
                // it is given null.
                val cfg = fillConfig(null, json)!!
                cfg.loaded = true
                // The cache is written before deviceId is set, and buildJson does not store
                // deviceId anyway.
                writeJson(context, cfg.buildJson())
                cfg.deviceId = uid
                return cfg
            } catch (e: JSONException) {
                throw HKException(e)
            }
        }

        /**
         * This uses the same device, package and signature checks as fetchFromServer and adds the
         * screen metrics and channel. The reply must have result 0 and a record object. Any
         * missing record key throws JSONException, so getAd returns null.
         */
        private fun fetchAd(context: Context, url: URL, space: String?, m: Int, w: Int, h: Int): AdRecord {
            var uid: String? = DeviceInfoHelper.getDeviceId(context)
            if (uid == null || uid.isEmpty())
                throw HKException("Invalid device id")

            val model = StringBuilder()
                .append(Build.BRAND ?: "").append(',')
                .append(Build.MODEL ?: "").append(',')
                .append(Build.VERSION.RELEASE ?: "").append(',')
                .run {
                    val loc = Locale.getDefault()
                    append(loc.language).append('-').append(loc.country)
                }.toString()

            // A null space is sent as an empty "s" value.
            val slot = if (space != null) space else ""
            val dm = context.resources.displayMetrics
            val pi = DeviceInfoHelper.getPackageInfo(context) ?: throw HKException("Invalid package info")
            val sigHashes = DeviceInfoHelper.getSignatureHashes(context)
            if (sigHashes == null || sigHashes.size != 1) throw HKException("Invalid app signature")
            val sig = sigHashes[0]
            val digest: String? =
                if (sig != null) DeviceInfoHelper.hashString(sig) else null
            val channel = getChannel(context)

            val p = Hashtable<String, String>()
            p["c"] = "info"
            p["dt"] = "json"
            p["platform"] = "android"
            p["package"] = pi.packageName
            p["ver_code"] = pi.versionCode.toString()
            p["ver_name"] = pi.versionName ?: ""
            p["device"] = uid
            p["model"] = model
            p["channel"] = channel.toString()
            p["s"] = slot
            p["m"] = m.toString()
            p["w"] = w.toString()
            p["h"] = h.toString()
            p["sw"] = dm.widthPixels.toString()
            p["sh"] = dm.heightPixels.toString()
            p["dpi"] = dm.densityDpi.toString()

            val payload = getRequest(url, p, digest.toString(), "")
            if (payload == null || payload.isEmpty()) {
                throw HKException("Can't connect to ADS.")
            }
            try {
                val json = JSONObject(payload)
                val result = json.getInt("result")
                val d = json.getString("desc")
                if (result != 0) {
                    throw HKException("$result:$d")
                }

                json.getJSONObject("record").run {
                    return AdRecord(
                        getInt("modifiers"),
                        getInt("duration"),         // 展示时长
                        getString("image"),         // 展示图片
                        getString("link"),          // 点击跳转地址
                        getString("title"),         // 广告标题
                        getString("desc"),          // 广告描述
                        getInt("width"),            // 广告卡片宽度
                        getInt("height"),           // 广告卡片高度
                        getInt("bgcolor"),          // 广告背景色
                        getString("digest")         // 校验值
                    )
                }
            } catch (e: JSONException) {
                throw HKException(e)
            }
        }

        private fun parseSaved(s: String): AasConfig? {
            try {
                val json = JSONObject(s)
                return fillConfig(null, json)
            } catch (e: JSONException) {
                throw HKException(e)
            }
        }

        /**
         * When config is null, this creates a new AasConfig and fills it. A JSONException is
         * swallowed partway through, so fields read before the failing key keep their new values.
         * For example, a reply without appVars still updates modified and initResult. Keys from
         * appVars are merged, so keys the server omits keep their old values.
         */
        private fun fillConfig(config: AasConfig?, obj: JSONObject?): AasConfig? {
            if (obj == null)
                throw HKException("Invalid aas data")

            var cfg = config
            try {
                if (cfg == null)
                    cfg = AasConfig()

                cfg.modified = obj.getString("modified")
                cfg.initResult = obj.getInt("initResult")

                val aVars = obj.getJSONObject("appVars")
                val keys = aVars.keys()
                val t_appVars = cfg.appVars
                while (keys.hasNext()) {
                    val k = keys.next()
                    t_appVars[k] = aVars.getString(k)
                }
            } catch (_: JSONException) { }

            return cfg
        }

        // the auth argument is not sent; the request always goes out with an empty one
        private fun postRequest(url: URL, act: String, params: Map<String, String>, sk: String, auth: String): String? {
            // The parameters are signed with sk, which is the certificate hash in fetchFromServer
            // and "" in fetchConfig. The scheme flag, host and port come from url, and act is the
            // path. url.port is -1 when the link has no explicit port.
            val body = DeviceInfoHelper.signParams(params, sk)
            return DeviceInfoHelper.sendHttpRequest(
                "POST",
                url.protocol == "https",
                url.host,
                url.port,
                act,
                "",
                body
            )
        }

        /**
         * The signed parameters become the query of a new URL built from the scheme, host, port
         * and path. For example, path "/api/" becomes "/api/?" followed by the signed parameters.
         */
        private fun getRequest(url: URL, params: Map<String, String>, sk: String, auth: String): String? {
            var path = url.path
            val marker = if (path.indexOf('?') > -1) '&' else '?'
            val q = DeviceInfoHelper.signParams(params, sk)
            val fullPath = StringBuilder().append(path).append(marker).append(q)
            try {
                val fullUrl = URL(url.protocol, url.host, url.port, fullPath.toString())
                return DeviceInfoHelper.performRequest(fullUrl, "GET", auth, true)
            } catch (e: MalformedURLException) {
                throw HKException(e)
            }
        }

        /**
         * apply() saves in the background, and a null link is stored as "".
         */
        private fun writeLink(context: Context, link: String?) {
            val sp =
                context.getSharedPreferences("mosdk", Context.MODE_PRIVATE)
            val edit = sp.edit()
            edit.putString(
                "mosdk.aas.link",
                link ?: ""
            )
            edit.apply()
        }

        private fun writeJson(context: Context, json: String?) {
            val sp =
                context.getSharedPreferences("mosdk", Context.MODE_PRIVATE)
            val edit = sp.edit()
            edit.putString(
                "mosdk.aas.json",
                json ?: ""
            )
            edit.apply()
        }

    }

    /**
     * appVars holds the key-value pairs merged in by fillConfig and read through getValue.
     */
    private val appVars = Hashtable<String, String>()
    var deviceId: String? = null
    /**
     * initResult stays -1 until fillConfig reads initResult from the server or the cache.
     */
    var initResult = -1
        private set
    /**
     * loaded becomes true only after a successful server reply, or after ret -12 in fetchConfig.
     */
    var loaded = false
        private set

    /**
     * New instances come from fillConfig.
     */
    protected constructor() : super()

    /**
     * This writes the same three keys that fillConfig reads, so the cache can be read back the
     * same way. deviceId and loaded are not saved.
     */
    private fun buildJson(): String {
        try {
            val result = JSONObject()

            val appVars = appVars
            run {
                val json = JSONObject()
                val appVars_entrySet: Set<Map.Entry<String, String>> =
                    appVars.entries
                for ((key, value) in appVars_entrySet) {
                    json.put(key, value)
                }
                result.put("appVars", json)
            }

            result.put("modified", modified)
            result.put("initResult", initResult)

            return result.toString()
        } catch (e: JSONException) {
            throw HKException(e)
        }
    }

    /**
     * A null or empty key, or a key that is not present, gives null.
     */
    fun getValue(key: String?): String? {
        var value: String? = null
        if (key != null && !key.isEmpty()) {
            value = appVars[key]
        }
        return value
    }

    /**
     * This sends the cached modified stamp as the time, plus a game suffix, and signs the
     * parameters with an empty key. It sets deviceId before the request, so deviceId stays set
     * even when the request fails.
     */
    private fun fetchConfig(context: Context, url: URL) {
        val uid: String? = DeviceInfoHelper.getDeviceId(context)
        if (uid == null || uid.isEmpty())
            throw HKException("Invalid device id")
        this.deviceId = uid

        val model = StringBuilder()
            .append(Build.BRAND ?: "").append(',')
            .append(Build.MODEL ?: "").append(',')
            .append(Build.VERSION.RELEASE ?: "").append(',')
            .run {
                val loc = Locale.getDefault()
                append(loc.language).append('-').append(loc.country)
            }.toString()
        DeviceInfoHelper.getPackageInfo(context) ?: throw HKException("Invalid package info")

        val p = Hashtable<String, String>()
        p["model"] = model
        p["time"] = modified!!
        p["locale"] = SyteVo.getInstance().getSetUpLanguage(context)
        p["gameSuffix"] = SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: ""

        val payload = postRequest(url, "/platform/config/zzzinit", p, "", "")
        if (payload == null || payload.isEmpty()) {
            throw HKException("Can't connect to AAS.")
        }
        try {
            val json = JSONObject(payload)
            val ret = json.getInt("ret")
            val errMsg = json.getString("error")
            // -12: keep the current config as it is
            if (ret == -12) {
                // loaded is still set, so the cached values count as current.
                this.loaded = true
                return
            }

            if (ret != 0)
                throw HKException("$ret:$errMsg")

            // The reply is merged into this object, and the cache is rewritten with the merged
            // values.
            fillConfig(this, json)
            writeJson(context, buildJson())
            this.loaded = true
        } catch (e: JSONException) {
            throw HKException(e)
        }
    }
}
