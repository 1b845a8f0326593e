/*
 * Keeps one process-wide SDK object that owns plugins, auth providers, share and billing handlers,
 * app callbacks and a small event bus. Start-up has a fixed order: the one-argument
 * ApplicationInit records the Application, registers controllers and loads gamecore and
 * resourceloader early. The two-argument ApplicationInit then applies the locale, sets logging,
 * loads the configured plugin list and runs each plugin's init. Most public calls wrap their
 * inputs in a named MOActionEvent and pass it to trigger(), where the first handler that returns
 * true stops the dispatch. Query methods read their answer back from the event's args once trigger
 * returns. Slot messages use a separate path that posts Android Messages to SlotHandler.
 */
package com.sytevo.lantian.sdk

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.LocaleList
import android.os.Message
import android.view.View
import com.sytevo.lantian.vhaiw.ads.AasConfig
import com.sytevo.lantian.vhaiw.gamecore.Plugin
import com.sytevo.lantian.vhaiw.gamecore.ZRGameCoreListener
import com.sytevo.lantian.sdk.account.AccountStore
import com.sytevo.lantian.vhaiw.ui.QWActivity
import java.util.Locale
import java.util.Vector

/**
 * The core manager of SDK
 */
class SyteVo @SuppressLint("UseSparseArrays") private constructor() : YQConstants {
    /**
     * Set only by the one-argument ApplicationInit after every check passes; several methods
     * dereference it with !!, so that call must come first.
     */
    internal var application: Application? = null
    @JvmField
    var aasClient: AasConfig? = null
    internal var initListener: QKInitCallBack? = null
    internal var loginListener: QYLoginCallBack? = null
    private var logoutListener: TBLogoutCallBack? = null
    private var bindDelegate: NHWAccountBindDelegate? = null
    internal var tradeListener: QZTradeDelegate? = null
    internal var shareListener: MKShareDelegate? = null
    /**
     * Host and port are read from string and integer resources at the end of ApplicationInit; the
     * port stays 0 until then.
     */
    private var mMorliaHost: String? = null
    private var mMorliaPort: Int = 0
    private var mGameControlListener: ZRGameCoreListener? = null
    /**
     * These three are filled only by submitGameUserInfor; purchaseProduct refuses to send a
     * purchase event while server or role name is null or empty.
     */
    private var mGameServer: String? = null
    private var mGameRoleName: String? = null
    private var mGameRoleId: String? = null
    /**
     * Names listed here make loadPlugin report success without creating or registering any plugin.
     */
    private val mIgnorelugin = setOf("helpshft")

    // GP服务器状态监听
    private var googleServerSetupListener: RJGoogleStatusListener? = null

    /**
     * The first plugin registered under an id wins; a second one with the same id is rejected and
     * the existing entry is kept. The id must be non-null because of the !! below.
     */
    private fun addPlugin(plugin: LMPlugin): Boolean {
        val id = plugin.pluginId()
        if (mPlugins.containsKey(id)) {
            return false
        }
        mPlugins[id!!] = plugin
        return true
    }

    /**
     * Reads the device language again and applies it through setLocale, so the SDK follows a
     * system language change; this does nothing until the application has been set.
     */
    fun onConfigurationChanged(configuration: Configuration?, context: Context) {
        val systemlang = getSystemlanguage(context)
        setLocale(systemlang)
    }

    /**
     * 展示公告
     *
     * @param activity
     * @return 是否展示成功
     */
    fun showAnnouncement(activity: Activity?, listener: View.OnClickListener?): Boolean {
        // Delegates to PlatformInitController together with the current config; the result says
        // whether the announcement was shown.
        return alCallbacks.showAnnouncement(this.aasClient, activity, listener)
    }

    /**
     *  展示自动更新提示弹窗
     * @param activity
     * @param ltUser
     * @return 是否显示自动更新提示弹窗
     */
    fun showUpdatelTips(activity: QWActivity?, ltUser: LTUser?): Boolean {
        return alCallbacks.showTipDialogWithUser(this.aasClient, activity, ltUser)
    }

    /**
     * SDK状态的请求是否发送且成功
     */
    fun isRequestSuccessfully(): Boolean {
        // Returns false while no config is attached; otherwise returns the config's own loaded
        // flag.
        val ac = this.aasClient ?: return false
        return ac.loaded
    }

    /**
     * Maps a short plugin name to a fully qualified class name. loadPlugin uses that name for
     * reflection, and ApplicationInit and purchaseProduct look plugins up with these same strings.
     * A null, empty or unknown name returns "", which loadPlugin treats as failure.
     */
    private fun getPluginIdWithPluginName(name: String?): String {
        var pid: String = ""
        if (!name.isNullOrEmpty()) {
            when (name) {
                "morlia" -> {
                    pid = "com.sytevo.lantian.vhaiw.ptkj.Plugin"
                }
                "aihelp" -> {
                    pid = "com.sytevo.lantian.vhaiw.aihelp.Plugin"
                }
                "gamecore" -> {
                    pid = "com.sytevo.lantian.vhaiw.gamecore.Plugin"
                }
                "hytracker" -> {
                    pid = "com.sytevo.lantian.vhaiw.hytracker.Plugin"
                }
                "facebook" -> {
                    pid = "com.sytevo.lantian.vhaiw.facebook.Plugin"
                }
                "appsflyer" -> {
                    pid = "com.sytevo.lantian.vhaiw.appsflyer.Plugin"
                }
                "google" -> {
                    pid = "com.sytevo.lantian.vhaiw.google.Plugin"
                }
                "wyzf" -> {
                    pid = "com.sytevo.lantian.vhaiw.wyzf.Plugin"
                }
                "resourceloader" -> {
                    pid = "com.sytevo.lantian.vhaiw.resourceloader.Plugin"
                }
                "floatwindow" ->{
                    pid ="com.sytevo.lantian.sdk.floatwindow.Plugin"
                }
                "onestore" ->{
                    pid = "com.sytevo.lantian.vhaiw.onestore.Plugin"
                }
                else -> {
                }
            }
        }
        return pid
    }

    /**
     * Takes the first entry of LocaleList on API 24 and above, or Locale.getDefault() below that,
     * and maps it to an SDK language code. For example zh_CN gives "zh-Hans", zh_TW gives
     * "zh-Hant", en_US gives "en", and ja_JP falls into the else branch, so it gets the resource
     * default.
     */
    private fun getSystemlanguage(context: Context): String {
        // Get Locale.
        var locale: Locale? = null
        if (Build.VERSION.SDK_INT >= 24) {
            locale = LocaleList.getDefault().get(0)
        } else {
            locale = Locale.getDefault()
        }
        // Fall back to the configured default locale on failure.
        if (locale == null) {
            // This early return hands back the resource string as it is, so the "en" fallback at
            // the end is not applied on this path.
            return DeviceInfoHelper.getStringResource(context, "mosdk_default_locale")
        }
        // Getting language and country code.
        val language = locale.language
        val countryCode = locale.country
        // Match name through language code, or country code.
        var ret = ""
        // Each branch compares against Locale(...).language, so the match uses Java's normalised
        // language codes rather than the raw literals.
        when {
            "zh" == language -> {
                // Any Chinese locale starts as Traditional; only the country code CN switches it
                // to Simplified.
                ret = "zh-Hant"
                if (countryCode != null) {
                        when (countryCode) {
                            "CN" -> {
                                ret = "zh-Hans"
                            }
                            "TW", "HK", "MO", "SG" -> {
                                ret = "zh-Hant"
                            }
                            else -> {
                                ret = "zh-Hant"
                            }
                        }
                }
            }
            Locale.ENGLISH.language == language -> {
                ret = "en"
            }
            Locale("ko").language == language -> {
                ret = "ko-KR"
            }
            Locale("de").language == language -> {
                ret = "de-DE"
            }
            Locale("fr").language == language -> {
                ret = "fr-CA"
            }
            Locale("th").language == language -> {
                ret = "th-TH"
            }
            else -> {
                // Languages without their own branch use the configured mosdk_default_locale
                // resource; if that comes back empty, the check below turns it into "en".
                ret = DeviceInfoHelper.getStringResource(context, "mosdk_default_locale")
            }
        }
        return if (ret.isEmpty()) {
            "en"
        } else {
            ret
        }
    }

    /**
     * Walks mPlugins in HashMap order, which is not the order of registration, and calls
     * pluginInit on each plugin. It stops at the first plugin that returns false, so the plugins
     * after it stay uninitialised. The progress maximum grows by the number of plugins. Gamecore
     * and resourceloader, which were already initialised in ApplicationInit(Application), are
     * still in the map and get pluginInit again here.
     */
    private fun initPlugins(context: Context, tracker: ProgressTracker): Boolean {
        val keys = mPlugins.keys
        val iterator = keys.iterator()
        tracker.addMax(mPlugins.size)
        while (iterator.hasNext()) {
            val key = iterator.next()
            tracker.setText("Init plugin: " + key)
            val plugin = mPlugins[key]
            if (!plugin!!.pluginInit(context)) {
                tracker.setText("Init plugin failed: " + key)
                return false
            }
            tracker.addProgress(1)
        }

        tracker.setText("")
        return true
    }

    /**
     * Resolves the name to a class name, creates the plugin through DeviceInfoHelper.newInstanceOf
     * and registers it. It returns false for an unknown name, a null instance or an id that is
     * already registered. A name that has already been loaded therefore fails on the second
     * attempt.
     */
    private fun loadPlugin(name: String): Boolean {
        if (mIgnorelugin.contains(name)) {
            return true
        }
        val pid = getPluginIdWithPluginName(name)
        if (pid.isEmpty()) {
            return false
        }
        val plugin = DeviceInfoHelper.newInstanceOf(pid, LMPlugin::class.java)
        if (plugin != null) {
            return addPlugin(plugin)
        }
        return false
    }

    /**
     * Get the device id.
     *
     * @return String type
     */
    fun getSDKDeviceID(aContext: Context): String? {
        // Returns the device id held by the attached config, or null while none is attached.
        return this.aasClient?.deviceId
    }

    /**
     * Plugins keyed by pluginId(); the lifecycle fan-outs below iterate this map, so the order
     * between plugins is unspecified.
     */
    private val mPlugins = HashMap<String, LMPlugin>()
    /**
     * Auth providers keyed by authId(); unlike plugins, a later add with the same id replaces the
     * earlier one.
     */
    private val mAuths = HashMap<String, AuthProvider>()
    /**
     * One share handler per type; setShare keeps the first registration and rejects later ones.
     */
    private val mShares = HashMap<QDShareType, MKShare>()
    /**
     * Billing handlers per type; setBillings overwrites, and getBillings hands out this same
     * mutable map.
     */
    private val billings = HashMap<KHBillingType, PaymentApi>()
    internal var mainActivityName = ""
    /**
     * Drives announcements, update tip dialogs and the start-up request (startInit). It is
     * registered in ApplicationInit and unregistered in applicationDestroy.
     */
    private val alCallbacks: PlatformInitController = PlatformInitController()
    private val playerInfo = HashMap<String, String>()
    internal val transfer: DownloadManager = DownloadManager()
    /**
     * floatWindowExpaned reports the inverse of this flag; the disable and enable calls flip it.
     */
    private var floatwindowItemCanBeShown: Boolean = true
    /**
     * mosdk_log_enable holds comma-separated version names, and logging turns on when the app's
     * versionNo equals one of them exactly. Example: "1.2.0,1.3.0" with versionNo "1.3.0" sets the
     * flag to true. A non-empty list without a match leaves the flag as it was; a missing or empty
     * value sets it to false.
     */
    private fun setLogStatus(config: AasConfig) {
        val log_status = config.getValue("mosdk_log_enable")
        // versionNo is filled from package info in ApplicationInit(Application), so this relies on
        // that call having run.
        val build = DeviceInfo.getInstance().versionNo
        if (!log_status.isNullOrEmpty()) {
            val ss = log_status.split(",").toTypedArray()
            for (e in ss) {
                if (build == e) {
                    this@SyteVo.isSdkLogEnable = true
                    break
                }
            }
        } else {
            this@SyteVo.isSdkLogEnable = false
        }
    }

    // SDK版本
    fun getVersion(): String {
        val sdkversion  = "1.0.20021"
        return sdkversion
    }

    /**
     * Each validation failure is reported through initFailure and leaves application null.
     * initFailure only reaches a listener that was set beforehand with setInitDelegate. The main
     * activity name comes from the package's launch intent.
     */
    fun ApplicationInit(application: Application?) {
        if (application == null) {
            this.initFailure("Invalid application")
            return
        }

        val context = application!!.applicationContext
        if (context == null) {
            this.initFailure("Invalid application context")
            return
        }

        val pm = application!!.packageManager
        val launchIntent = pm.getLaunchIntentForPackage(application!!.packageName)
        if (launchIntent == null) {
            this.initFailure("Failed to get the launch intent")
            return
        }

        val component = launchIntent.component
        if (component == null) {
            this.initFailure("Failed to get the intent component name")
            return
        }

        // 设置主 Activity 名字
        val mainActivityName = component.className
        if (mainActivityName.isNullOrEmpty()) {
            this.initFailure("Invalid main activity name")
            return
        }
        // Both fields are assigned only after every check has passed, so a failed call leaves no
        // partial state here.
        this@SyteVo.mainActivityName = mainActivityName
        this@SyteVo.application = application

        // 注册回调
        transfer.register(this)
        alCallbacks.register(this)
        alCallbacks.initPluginFramework(context)
        // 设置包名、版本号
        val info = DeviceInfo.getInstance()
        info.packageName = application!!.packageName
        var pk: PackageInfo? = null
        // A lookup failure is swallowed, so buildNo and versionNo keep their previous values.
        try {
            pk = pm.getPackageInfo(info.packageName, 0)
        } catch (e: Exception) {
        }

        if (pk != null) {
            info.buildNo = pk.versionCode.toString()
            info.versionNo = pk.versionName
        }
        // Gamecore and resourceloader are loaded and initialised ahead of the main plugin pass,
        // and the pluginInit result is not checked. They stay in mPlugins afterwards.
        val plugin = loadPlugin("gamecore")
        if (plugin == true) {
            val plugin = this.getPlugin("com.sytevo.lantian.vhaiw.gamecore.Plugin")
            plugin!!.pluginInit(context)
        }

        val pn = loadPlugin("resourceloader")
        if (pn == true) {
            val plugin = this.getPlugin("com.sytevo.lantian.vhaiw.resourceloader.Plugin")
            plugin!!.pluginInit(context)
        }

        // 请求主机 端口
        this@SyteVo.mMorliaHost = DeviceInfoHelper.getStringResource(application!!.applicationContext, "mosdk_morlia_host")
        this@SyteVo.mMorliaPort = DeviceInfoHelper.getIntegerResource(application!!.applicationContext, "mosdk_morlia_port")
    }

    /**
     * Stores the listener before running init so that it is already available while init is in
     * progress.
     */
    fun ApplicationInit(application: Application?, googleServerSetupListener: RJGoogleStatusListener?) {
        this.googleServerSetupListener = googleServerSetupListener
        ApplicationInit(application)
    }

    /**
     * Meant for an attachBaseContext override. It wraps base in a context carrying the locale of
     * the system language. Because getLocaleWithMoLanguageCode maps any non-empty code to some
     * Locale, l is null only for an empty code. If LocaleContextHelper returns null, the original
     * base is used.
     */
    fun attachBaseContext(base: Context): Context {
        val l = getLocaleWithMoLanguageCode(getSystemlanguage(base))
        if (l != null) {
            val context = LocaleContextHelper.attachLocale(base, l)
            if (context != null) {
                return context
            }
        }
        return base
    }

    /**
     * Requires application from the one-argument ApplicationInit, because of the !!. The client is
     * used only for the log switch and the plugin list; it is not stored into aasClient. Returns
     * false if any plugin fails to load or initialise.
     */
    fun ApplicationInit(client: AasConfig, progress: ProgressTracker): Boolean {
        val context = application!!.applicationContext
        // 设置语言
        progress.addMax(1)
        progress.setText("set locale")

        // 如果没有设置过语言，就以系统语言进行设置

        //系统语言
        val system = getSystemlanguage(context)
        //账户缓存
        val setting = AccountStore.getLanguage(context)
        if (setting.isNullOrEmpty()) {
            AccountStore.setLanguage(context, system)
        }
        var locale = system
        // Falls back to Traditional Chinese when the system code is empty.
        if (locale.isEmpty()) {
            locale = "zh-Hant"
        }
        this@SyteVo.setLocale(locale)
        progress.addProgress(1)

        //  log打印开关 设置
        this.setLogStatus(client)

        //加载插件
        val plugs = client.getValue("mosdk_plugins")
        // Builds a semicolon list of the configured names followed by fixed entries. Example:
        // mosdk_plugins "facebook;google" gives
        // "facebook;google;wyzf;aihelp;floatwindow;hytracker"; with no config value the list is
        // just the four fixed names.
        val sb = StringBuffer("")
        if (!plugs.isNullOrEmpty()) {
            sb.append(plugs)
            sb.append(";")
        }
        sb.append("wyzf")
        sb.append(";")
        sb.append("aihelp")
        sb.append(";")
        sb.append("floatwindow")
        sb.append(";")
        sb.append("hytracker")

        val ps = sb.toString()
        if (ps.isNotEmpty()) {
            // 加载插件对象
            val ret = this.loadPlugins(ps, progress)
            if (!ret) {
                return false
            }
            //插件加载成功
            this.getIpStatus(application!!.applicationContext)
            // 初始化
            return this.initPlugins(context, progress)
        }
        progress.setText("Invalid plugins")
        return false
    }

    /**
     * Asks the event handlers to work out the IP status, passing the application context.
     */
    private fun getIpStatus(context: Context) {
            val deed = MOActionEvent(this, "event.platform.ip.status")
            deed.putArg("arg.context", context)
            this.trigger(deed)
    }

    /**
     * Announces to handlers that the game server and role are set; it passes the current user,
     * obtained through another event query.
     */
    private fun gameUserInforHasBeenSetUp() {
        val event = MOActionEvent(this, "mosdk_evetnt_game_user_infor_has_been_setted_up")
        event.putArg("arg.context", this.application?.applicationContext)
        event.putArg("arg.user", this.getUser())
        this.trigger(event)
    }

    private fun loadImage() {
    }

    /**
     * Morlia is always loaded first and is required. The names in ids are then loaded in order,
     * with "morlia" skipped so it is not registered twice. An empty segment such as "a;;b"
     * resolves to no class and fails the whole call. The progress maximum is raised by count + 1,
     * and progress is added once per name actually loaded.
     */
    fun loadPlugins(ids: String, progress: ProgressTracker): Boolean {
        progress.addMax(1)
        progress.setText("Load plugin: morlia")
        val tp = loadPlugin("morlia")
        if (!tp) {
            progress.setText("Invalid plugin: morlia")
            return false
        }
        progress.addProgress(1)

        val plugins = ids.split(";").toTypedArray()
        val count = plugins.size
        progress.addMax(count + 1)
        val names = plugins
        val total = plugins.size

        for (index in 0 until total) {
            val pn = names[index]
            if ("morlia" != pn) {
                progress.setText("Load plugin: $pn")
                val flag = loadPlugin(pn)
                if (!flag) {
                    progress.setText("Invalid plugin: $pn")
                    return false
                }
                progress.addProgress(1)
            }
        }
        progress.setText("")
        return true
    }

    fun getApplication(): Application? {
        return this.application
    }

    fun getInitListener(): QKInitCallBack? {
        return this.initListener
    }

    fun getLoginListener(): QYLoginCallBack? {
        return this.loginListener
    }

    fun getLogoutListener(): TBLogoutCallBack? {
        return this.logoutListener
    }

    fun getTradeListener(): QZTradeDelegate? {
        return this.tradeListener
    }

    fun getShareListener(): MKShareDelegate? {
        return this.shareListener
    }

    fun getBindDelegate(): NHWAccountBindDelegate? {
        return this.bindDelegate
    }

    fun getmGameControlListener(): ZRGameCoreListener? {
        return this.mGameControlListener
    }

    /**
     * Reports failure code 100102 with the message, or "" for null. Without an init listener the
     * failure is dropped.
     */
    fun initFailure(msg: String?) {
        val reason = msg ?: ""
        val listener = this.initListener
        if (listener != null) {
            listener.initFailure(ZRError(100102, reason))
        }
    }

    /**
     * Passes this instance to the init listener, if one is set.
     */
    fun initSuccess() {
        val listener = this.initListener
        if (listener != null) {
            listener.initSuccess(this)
        }
    }

    /**
     * A null or empty key gives null; otherwise the value comes from the attached config, which is
     * also null while no config is attached.
     */
    fun getValue(key: String?): String? {
        return if (key.isNullOrEmpty()) {
            null
        } else {
            this.aasClient?.getValue(key)
        }
    }

    /**
     * Only Y/y, YES/yes and TRUE/true count as true, so "Yes" or "True" read as false. A missing
     * or empty value returns defval.
     */
    fun getBoolean(key: String?, defval: Boolean): Boolean {
        val v = this.getValue(key)
        if (!v.isNullOrEmpty()) {
            return v == "Y" || v == "y" || v == "YES" || v == "yes" || v == "TRUE" || v == "true"
        }
        return defval
    }

    /**
     * A missing or empty value returns defval; otherwise parsing goes through
     * DeviceInfoHelper.parseIntOrDefault with the same default.
     */
    fun getInt(key: String?, defval: Int): Int {
        val v = this.getValue(key)
        return if (!v.isNullOrEmpty()) {
            DeviceInfoHelper.parseIntOrDefault(v!!, defval)
        } else {
            defval
        }
    }

    fun getLocales(): Array<String> {
        return this.locales
    }

    /**
     * Reads the config key mosdk_locale, not the code last applied by setLocale, and uses "en"
     * when the key has no value.
     */
    fun getLocale(): String {
        return this.getValue("mosdk_locale") ?: "en"
    }

    /**
     * Turns SDK language codes into Java locales. Any other non-empty code becomes English, and
     * only null or empty gives null. Example: "ko-KR" gives Locale.KOREA, while "es-ES" gives
     * Locale.ENGLISH.
     */
    fun getLocaleWithMoLanguageCode(code: String?): Locale? {
        if (code.isNullOrEmpty()) {
            return null
        }

        return when (code) {
            "zh-Hans" -> Locale.SIMPLIFIED_CHINESE
            "zh-Hant" -> Locale.TRADITIONAL_CHINESE
            "en" -> Locale.ENGLISH
            "de-DE" -> Locale.GERMAN
            "fr-CA" -> Locale.FRENCH
            "ja-JP" -> Locale.JAPAN
            "ko-KR" -> Locale.KOREA
            "th-TH" -> Locale("th")
            else -> Locale.ENGLISH
        }
    }

    /**
     * Needs the application to be set; otherwise it returns without effect. It changes the JVM
     * default locale and records the code in mLocale. Below API 24 it also writes the locale into
     * the application's resource configuration; on API 24 and above the application resources are
     * left untouched here.
     */
    fun setLocale(code: String?) {
        if (code.isNullOrEmpty()) {
            return
        }

        val l = getLocaleWithMoLanguageCode(code) ?: return

        val application = this.application ?: return

        if (l != null) {
            Locale.setDefault(l)
            this.mLocale = code

            if (Build.VERSION.SDK_INT < 24) {
                val resources = application.resources
                val c = resources.configuration
                val dm = resources.displayMetrics
                if (Build.VERSION.SDK_INT >= 17) {
                    c.setLocale(l)
                } else {
                    c.locale = l
                }

                resources.updateConfiguration(c, dm)
            }
        }
    }

    /**
     * Query through the event bus. A handler is expected to put an LTUser under "arg.user"; if no
     * handler does, or the value has another type, the result is null.
     */
    fun getUser(): LTUser? {
        val event = MOActionEvent(this, "event.platform.user")
        this.trigger(event)
        val user = event.getArg("arg.user")
        return if (user is LTUser) {
            user
        } else {
            null
        }
    }

    /**
     * Maps the config's initResult 0..6 to the matching level and any other value to UNDERZERO.
     * Example: 3 gives THREE, while 9 or -1 gives UNDERZERO. Requires aasClient to be set.
     */
    fun getSDkGameLevel(): TLGameLevel {
        val client = this.aasClient!!
        return when (client.initResult) {
            0 -> TLGameLevel.ZERO
            1 -> TLGameLevel.ONE
            2 -> TLGameLevel.TWO
            3 -> TLGameLevel.THREE
            4 -> TLGameLevel.FOUR
            5 -> TLGameLevel.FIVE
            6 -> TLGameLevel.SIX
            else -> TLGameLevel.UNDERZERO
        }
    }

    fun getGoogleServerSetupListener(): RJGoogleStatusListener? {
        return googleServerSetupListener
    }
    fun getTransfer(): DownloadManager {
        return transfer
    }
    fun getPluginsCount(): Int {
        return mPlugins.size
    }

    fun getPluginIds(): Array<String> {
        return mPlugins.keys.toTypedArray()
    }

    fun hasPlugin(aId: String): Boolean {
        return mPlugins.containsKey(aId)
    }

    fun getPlugin(aId: String): LMPlugin? {
        return mPlugins[aId]
    }

    /**
     * Replaces any provider already registered under the same id; authId() must be non-null.
     */
    fun addAuth(auth: AuthProvider?): Boolean {
        if (auth == null) {
            return false
        }
        val id = auth.authId()
        mAuths.put(id!!, auth)
        return true
    }

    fun getAuthsCount(): Int {
        return mAuths.size
    }

    fun getAuthIds(): Array<String> {
        return mAuths.keys.toTypedArray()
    }

    fun hasAuth(id: String?): Boolean {
        return if (!id.isNullOrEmpty()) {
            mAuths.containsKey(id)
        } else false
    }

    fun getAuth(id: String?): AuthProvider? {
        return if (!id.isNullOrEmpty()) {
            mAuths[id]
        } else null
    }

    /**
     * Stores the values first, so handlers of the event fired next can read them through the
     * getters.
     */
    fun submitGameUserInfor(server: String?, roleName: String?, roleId: String?) {
        this.mGameServer = server
        this.mGameRoleName = roleName
        this.mGameRoleId = roleId
        gameUserInforHasBeenSetUp()
    }

    /**
     * Query through the event bus; the result is null unless a handler puts a String under
     * "arg.products.infor".
     */
    fun getProductsInfor(): String? {
        var infor: String? = null
        val event = MOActionEvent(this,
                "event.platform.p.infor")
        this.trigger(event)
        val arg = event.getArg("arg.products.infor")
        if (arg is String) {
            infor = arg
        }
        return infor
    }

    fun getmGameServer(): String? {
        return this.mGameServer
    }

    fun getmGameRoleName(): String? {
        return this.mGameRoleName
    }

    fun getmGameRoleId(): String? {
        return this.mGameRoleId
    }

    /**
     * With no login listener the call does nothing. A null context is reported as loginFailure
     * with code 100103. Otherwise the login itself is left to the event handlers.
     */
    fun login(context: Context?) {
        // 判断是否能登录
        val listener = loginListener
                ?: return

        if (context == null) {
            listener!!.loginFailure(ZRError(100103, "Invalid context"))
            return
        }

        val me = MOActionEvent(this, "event.platform.login")
        me.putArg("arg.context", context)
        this.trigger(me)
    }

    /**
     * Same guards as login; only the event name differs.
     */
    fun automaticLogin(context: Context?) {
        // 判断是否能登录
        val listener = loginListener
                ?: return

        if (context == null) {
            listener!!.loginFailure(ZRError(100103, "Invalid context"))
            return
        }

        val me = MOActionEvent(this, "event.platform.launch.automatic.login.flow")
        me.putArg("arg.context", context)
        this.trigger(me)
    }

    /**
     * A null context is reported through the login listener's loginFailure, and a missing login
     * listener also stops the call; the logout listener is not consulted here.
     */
    fun logout(context: Context?) {
        // 判断是否能登出
        val listener = loginListener
                ?: return

        if (context == null) {
            listener!!.loginFailure(ZRError(100103, "Invalid context"))
            return
        }

        val me = MOActionEvent(this, "event.platform.logout")
        me.putArg("arg.context", context)
        this.trigger(me)
    }

    fun setInitDelegate(initDelegate: QKInitCallBack?) {
        this.initListener = initDelegate
    }

    fun setLoginDelegate(loginDelegate: QYLoginCallBack?) {
        this.loginListener = loginDelegate
    }

    fun setLogoutDelegate(logoutDelegate: TBLogoutCallBack?) {
        this.logoutListener = logoutDelegate
    }

    fun setBindDelegate(bindDelegate: NHWAccountBindDelegate?) {
        this.bindDelegate = bindDelegate
    }

    fun showUserCenterLogo(activity: Activity?, place: BOLogoPlace?) {
        val event = MOActionEvent(this, "event.platform.uc.logo")
        event.putArg("arg.activity", activity)
        event.putArg("arg.place", place)
        this.trigger(event)
    }

    fun setTradeDelegate(tradeDelegate: QZTradeDelegate?) {
        this.tradeListener = tradeDelegate
    }

    fun setShareDelegate(shareDelegate: MKShareDelegate?) {
        this.shareListener = shareDelegate
    }

    fun setmGameCoreListener(mGameControlListener: ZRGameCoreListener?) {
        this.mGameControlListener = mGameControlListener
    }

    fun getmRequestHost(): String? {
        return this.mMorliaHost
    }

    fun getmRequestPort(): Int {
        return this.mMorliaPort
    }

    /**
     * Rejects a type that already has a handler and rejects null, so the first registration for a
     * type is permanent until the map changes.
     */
    fun setShare(type: QDShareType, share: MKShare?): Boolean {
        return if (mShares.containsKey(type)) {
            false
        } else if (share == null) {
            false
        } else {
            mShares.put(type, share)
            true
        }
    }

    /**
     * A type with no registered handler is silently ignored.
     */
    fun share(activity: Activity?, type: QDShareType, bundle: Bundle?) {
        if (mShares.containsKey(type)) {
            val share: MKShare = mShares[type]!!
            share.share(activity, bundle)
        }
    }

    fun getShare(type: QDShareType): MKShare? {
        return mShares.get(type)
    }

    /**
     * The activity must be non-null because of the !!.
     */
    fun presentAnnouncement(activity: Activity?) {
        AnnouncementDialog(activity!!).show()
    }

    //展示浮窗内容
    fun presentFloatWindow(activity: Activity?, tpgUser: TQGameUser?){

        // Only the exact value "Y" enables the float window here; unlike getBoolean, "y" or "true"
        // does not.
        if("Y" != this.getValue("mosdk_fw_enable")){
            return
        }

        val event = MOActionEvent(this, "event.platform.floatwindow.showfloatwindow")
        event.putArg("arg_floatwindow_activity", activity)
        event.putArg("arg_floatwindow_gameuser", tpgUser)
        this.trigger(event)
    }

    //展示联系客服
    fun showAIHelpCenter(activity: Activity?){
        val me = MOActionEvent(this, "event.platform.aihelp.showHelpCenter")
        me.putArg("arg_aihelp_activity", activity)
        this.trigger(me)
    }

    //展示问题详请
    fun startAIHelpConversation(activity: Activity?){
        val me = MOActionEvent(this, "event.platform.aihelp.startConversation")
        me.putArg("arg_aihelp_activity", activity)
        this.trigger(me)
    }

    //用户中心
    fun presentUserCenter(activity: Activity?){
        val event = MOActionEvent(this, "event.platform.uc")
        event.putArg("arg.activity", activity)
        this.trigger(event)
    }

    //发送事件
    fun sendCustomEventStatistics(context: Context?, eventStatisticsName: String?) {
        if (context == null) {
            return
        }
        val event = MOActionEvent(this, "event.platform.event.statistics")
        event.putArg("arg.context", context)
        event.putArg("arg.event.statistics.name", eventStatisticsName)
        this.trigger(event)
    }

    //发送事件
    fun sendCustomEventStatistics(eventStatisticsName: String?){
        // Uses the application context, so the application must already be set.
        val context = application!!.applicationContext ?: return
        val event = MOActionEvent(this, "event.platform.event.statistics")
        event.putArg("arg.context", context)
        event.putArg("arg.event.statistics.name", eventStatisticsName)
        this.trigger(event)
    }

    fun getProductsFromStore(activity: Activity?) {
        val event = MOActionEvent(this, "event.platform.products")
        event.putArg("arg.activity", activity)
        this.trigger(event)
    }

    /**
     * With no trade delegate the call returns silently. A null activity fails with code 100103 and
     * a null product with code 300100. Which event is sent depends on the gamecore plugin and two
     * config switches, handled below. The purchase then goes out only when both the game server
     * and the role name are set.
     */
    fun purchaseProduct(activity: Activity?, product: BKProduct?, chInfor: Map<String, String>?) {
        val trade: QZTradeDelegate? = this.tradeListener
        if (trade == null) {
            return
        } else if (activity == null) {
            trade.buyProductFailure(ZRError(100103, "Activity is null"))
            return
        } else if (product == null) {
            trade.buyProductFailure(ZRError(300100, "MOProduct is null"))
            return
        }

        // Missing channel keys become empty strings, so handlers always receive non-null extras
        // and number.
        var extra_1: String = ""
        var extra_2: String = ""
        var number: String = ""
        if (chInfor != null) {
            extra_1 = chInfor.get("extra1") ?: ""
            extra_2 = chInfor.get("extra2") ?: ""
            number = chInfor.get("number") ?: ""
        }

        var event: MOActionEvent? = null
        val switch_status = this.getValue("mosdk_gppackage_tpt_enable")
        // The gamecore plugin must be registered here because of the cast and !!. When its game
        // control is on, the plain purchase event is used and both config switches are ignored.
        if ((this.getPlugin("com.sytevo.lantian.vhaiw.gamecore.Plugin") as Plugin?)!!.isGameControlOn()) {
            event = MOActionEvent(this, "event.platform.purcharse")
        } else {
            event = if (switch_status != null && "Y" == switch_status) {
                MOActionEvent(this, "event.platform.wyzf.start")
            } else {
                // With mosdk_platform_should_get_pt_record_from_server set to "Y", the morlia
                // plugin and its current user must exist. AccountStore then decides between the
                // record-fetching event and the wyzf start event for that user id.
                val is_use_PT = this.getValue("mosdk_platform_should_get_pt_record_from_server")
                if ((is_use_PT != null && "Y" == is_use_PT)) {
                    val account = (this.getPlugin("com.sytevo.lantian.vhaiw.ptkj.Plugin") as com.sytevo.lantian.vhaiw.ptkj.Plugin?)!!
                    val user = account.getCurrentUser()!!
                    val userId = user.getID()
                    val context = activity.applicationContext
                    val needGetRecord = AccountStore.getShouldGetPtRecordFromServer(context, userId)
                    if (needGetRecord) {
                        MOActionEvent(this, "event.platform.purcharse.record")
                    } else {
                        MOActionEvent(this, "event.platform.wyzf.start")
                    }
                } else {
                    MOActionEvent(this, "event.platform.purcharse")
                }
            }
        }

        val server = this.mGameServer
        val role = this.mGameRoleName
        // This check runs after the event is chosen, so the plugin lookups above happen even when
        // the call then fails with code 300407.
        if (server.isNullOrEmpty() || role.isNullOrEmpty()) {
            trade.buyProductFailure(ZRError(300407, "\u4f3a\u670did\uff0c\u89d2\u8272\u540d\u672a\u8bbe\u7f6e"))
        } else {
            event.putArg("arg.activity", activity)
            event.putArg("arg.product", product)
            event.putArg("arg.product.number", number)
            event.putArg("arg.server", server)
            event.putArg("arg.role", role)
            event.putArg("arg.extra.1", extra_1)
            event.putArg("arg.extra.2", extra_2)
            this.trigger(event)
        }
    }

    /**
     * Sends product and channel parameters to whichever handler shows the list, with no
     * validation.
     */
    fun showPtList(activity: Activity?, product: BKProduct?, chInfor: Map<String, String>?) {
        val event = MOActionEvent(this, "event.platform.ptmentlist")
        event.putArg("arg.activity", activity)
        event.putArg("arg.product", product)
        event.putArg("arg.params", chInfor)
        this.trigger(event)
    }

    fun submitPlayerInfo(info: Map<String, String>?) {

    }

    fun dismisFloatWindow(activity: Activity?){
        val event = MOActionEvent(this, "EVENT_floatwindow_dismissfloatwindow")
        event.putArg("arg_floatwindow_activity", activity)
        this.trigger(event)
    }

    fun gameFlowIsUnderControl(activity: Activity?) {
        val event = MOActionEvent(this, "event.platform.game.flow.under.control")
        event.putArg("arg.activity", activity)
        this.trigger(event)
    }

    fun gameFlowIsWithoutControl(activity: Activity?) {
        val event = MOActionEvent(this, "event.platform.game.flow.without.control")
        event.putArg("arg.activity", activity)
        this.trigger(event)
    }

    fun applicationShouldGoToServer0(activity: Activity?) {
        val event = MOActionEvent(this, "event.platform.should.goto.server0")
        event.putArg("arg.activity", activity)
        this.trigger(event)
    }

    fun getStatusInforFromServer(activity: Activity?) {
        val event = MOActionEvent(this, "event.platform.get.server.status")
        event.putArg("arg.activity", activity)
        this.trigger(event)
    }

    fun openCafeHome(activity: Activity?) {
        val event = MOActionEvent(this, "event.platform.event.cafe.open.home")
        event.putArg("arg.activity", activity)
        this.trigger(event)
    }

    fun openCafeWidget(activity: Activity?) {
        val event = MOActionEvent(this, "event.platform.event.cafe.open.widget")
        event.putArg("arg.activity", activity)
        this.trigger(event)

    }

    fun closeCafeHome(activity: Activity?) {
        val event = MOActionEvent(this, "event.platform.event.cafe.close.home")
        event.putArg("arg.activity", activity)
        this.trigger(event)
    }

    fun closeCafeWidget(activity: Activity?) {
        val event = MOActionEvent(this, "event.platform.event.cafe.close.widget")
        event.putArg("arg.activity", activity)
        this.trigger(event)
    }

    /**
     * Starts the controller's start-up request; announcements and getSDkGameLevel depend on the
     * config that this request produces.
     */
    fun startSyncRequest(activity: Activity?) {
        this.alCallbacks.startInit(activity)
    }

    /**
     * A stored language wins over the system one. Example: a stored "ko-KR" is returned as it is,
     * while an empty store gives the mapped system language.
     */
    fun getSetUpLanguage(aContext: Context): String {
        val cachingLanguage = AccountStore.getLanguage(aContext)
        return if (cachingLanguage.isEmpty()) this.getSystemlanguage(aContext) else cachingLanguage
    }

    fun getBilling(type: KHBillingType): PaymentApi? {
        return billings.get(type)
    }

    fun getBillings(): MutableMap<KHBillingType, PaymentApi> {
        return billings
    }

    /**
     * Overwrites any existing handler of the same type.
     */
    fun setBillings(type: KHBillingType, a: PaymentApi) {
        billings.put(type, a)
    }

    fun getMainActivityName(): String {
        return this.mainActivityName
    }
    /**
     * Listeners go into a Vector in the order they are added; adding the same handler twice makes
     * it appear twice in dispatch.
     */
    fun addListener(l: EventHandler?) {
        if (l == null) {
            return
        }
        mEventListeners.addElement(l)
    }

    fun removeListener(l: EventHandler?) {
        if (l == null) {
            return
        }
        mEventListeners.removeElement(l)
    }

    /**
     * Dispatch is synchronous on the caller's thread and follows registration order. It stops at
     * the first handler that returns true, so later handlers never see a consumed event. The query
     * methods depend on this: they read the args that a handler filled in, after trigger returns.
     * The listener count is taken once, before the loop.
     */
    fun trigger(e: MOActionEvent?) {
        if (e == null) {
            return
        }
        val count: Int = mEventListeners.size
        for (i in 0 until count) {
            val listener: EventHandler = mEventListeners.elementAt(i)
            if (listener.handleEvent(e)) {
                break
            }
        }
    }

    /**
     * Calls getUser, so every check runs a full event query.
     */
    fun userHasLogged(): Boolean {
        return getUser() != null
    }

    /**
     * Undoes the two registrations made in ApplicationInit.
     */
    fun applicationDestroy() {
        this.alCallbacks.unregister(this)
        this.transfer.unregister(this)
    }

    /**
     * Every plugin gets pluginOnDestroy, with no early stop.
     */
    fun onDestroy(context: Context?) {
        val keys = mPlugins.keys
        for (key in keys) {
            val plugin = mPlugins[key]
            plugin!!.pluginOnDestroy(context)
        }
    }

    /**
     * Stops at the first plugin that returns true; because of HashMap order, which plugins are
     * reached can differ from the order of registration. inactive follows the same rule.
     */
    fun active(context: Context?) {
        val keys = mPlugins.keys
        for (key in keys) {
            val plugin = mPlugins[key]
            val ret = plugin!!.pluginActived(context)
            if (ret) {
                break
            }
        }
    }

    fun inactive(context: Context?) {
        val keys = mPlugins.keys
        for (key in keys) {
            val plugin = mPlugins[key]
            val ret = plugin!!.pluginInactived(context)
            if (ret) {
                break
            }
        }
    }

    /**
     * The first plugin that returns true consumes the result, and the return value says whether
     * any plugin did.
     */
    fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val plugins = mPlugins.entries.iterator()
        while (plugins.hasNext()) {
            val entry = plugins!!.next()
            val plugin = entry.value
            val ret = plugin!!.pluginActivityResult(activity, requestCode, resultCode, data)
            if (ret) {
                return true
            }
        }
        return false
    }

    /**
     * Same first-consumer rule as onActivityResult, applied to new intents.
     */
    fun onNewIntent(activity: Activity?, intent: Intent?): Boolean {
        val plugins = mPlugins.entries.iterator()
        while (plugins.hasNext()) {
            val entry = plugins!!.next()
            val plugin = entry!!.value
            val ret = plugin!!.pluginNewIntent(activity, intent)
            if (ret) {
                return true
            }
        }
        return false
    }

    /**
     * Removes only the map entry; no destroy callback is sent to the plugin.
     */
    fun removePlugin(id: String?) {
        if (!id.isNullOrEmpty()) {
            mPlugins.remove(id)
        }
    }

    fun removePlugin(plugin: LMPlugin?) {
        if (plugin == null) {
            return
        }
        removePlugin(plugin.pluginId())
    }

    fun removeAuth(id: String?) {
        if (!id.isNullOrEmpty()) {
            mAuths.remove(id)
        }
    }

    fun removeAuth(auth: AuthProvider?) {
        if (auth == null) {
            return
        }
        removeAuth(auth.authId())
    }

    /**
     * These helpers send fixed statistic names through sendCustomEventStatistics and do nothing
     * for a null context.
     */
    fun theNoviceTutorialHasPassed(context: Context?) {
        sendCustomEventStatistics(context, "novicetutorial")
    }

    fun finishPrepare(context: Context?) {
        sendCustomEventStatistics(context, "after")
    }

    fun startPrepare(context: Context?) {
        sendCustomEventStatistics(context, "before")
    }

    fun gameRoleCreated(context: Context?) {
        sendCustomEventStatistics(context, "create")
    }

    fun gameServerSelected(context: Context?) {
        sendCustomEventStatistics(context, "gameserver")
    }

    fun gameFlowHasError(activity: Activity?) {

    }

    /**
     * App浮窗展开时返回True
     */
    fun floatWindowExpaned(context: Context?): Boolean {
        // Returns true after disableFloatWondowToShow and false at start or after
        // enableFloatWondowToShow.
        return !this.floatwindowItemCanBeShown
    }

    fun disableFloatWondowToShow(context: Context?){
        this.floatwindowItemCanBeShown = false
    }

    fun enableFloatWondowToShow(context: Context?){
        this.floatwindowItemCanBeShown = true
    }

    /**
     * Without a config value the countdown is 30. A value that is not a number makes
     * Integer.parseInt throw NumberFormatException.
     */
    fun phoneCheckCodeCountTime():Int{
        val ret = getInstance().getValue("mosdk_phone_check_code_count_down")
        if (!ret.isNullOrEmpty()) {
            return Integer.parseInt(ret)
        }
        return 30
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the singleton, which
     * happens in companion initialisation. That thread must have a Looper, and slot callbacks run
     * on it.
     */
    private val mEventListeners: Vector<EventHandler> = Vector<EventHandler>()
    private val mSlotHandler: SlotHandler = SlotHandler()
    /**
     * Slots are indexed twice: by name for registration and lookup, and by number so the Handler
     * can find them from Message.what.
     */
    private val mSlots: HashMap<String, SlotEntry> = HashMap<String, SlotEntry>()
    private val mSlots_: HashMap<Int, SlotEntry> = HashMap<Int, SlotEntry>()
    /**
     * Slot numbers start at 1000 and only grow. Example: the first slot gets 1000 and the second
     * 1001; unregistering 1000 does not free it for reuse.
     */
    private var mSlotIndex: Int = 1000
    fun sloExists(slot: String?): Boolean {
        return if (!slot.isNullOrEmpty()) {
            mSlots.containsKey(slot)
        } else false
    }

    /**
     * Registering a name that already exists only swaps its listener and keeps its number; a new
     * name gets the next number and goes into both maps. Returns false for an empty name or a null
     * listener.
     */
    fun slotRegister(slot: String?, l: SlotListener?): Boolean {
        if (slot.isNullOrEmpty() || l == null) {
            return false
        }
        var node = mSlots[slot]
        if (node != null) {
            node!!.handler = (l)
        } else {
            node = SlotEntry()
            node!!.index = mSlotIndex++
            node!!.id = (slot)
            node!!.handler = (l)
            mSlots.put(slot, node)
            mSlots_.put(node!!.index, node)
        }
        return true
    }

    /**
     * Removes the slot from both maps, so messages for it that are still queued are dropped when
     * they arrive.
     */
    fun slotUnregister(slot: String?) {
        if (slot.isNullOrEmpty()) {
            return
        }
        val node = mSlots[slot]
                ?: return
        mSlots.remove(node!!.id)
        mSlots_.remove(node.index)
    }

    /**
     * Queues params for the slot's listener on the Handler thread. The return value means the
     * message was posted, not that it was handled.
     */
    fun slotMessage(slot: String?, params: Map<String, Any?>?): Boolean {
        if (slot.isNullOrEmpty()) {
            return false
        }
        val node = mSlots[slot]
                ?: return false
        val msg = Message.obtain(mSlotHandler)
        msg.what = node.index
        msg.obj = params
        msg.sendToTarget()
        return true
    }

    @JvmField
    var isAuthorize: Boolean = false
    /**
     * Set by setLogStatus during the second init phase.
     */
    @JvmField
    var isSdkLogEnable: Boolean = false

    /**
     * Links a slot name, its message number and its listener.
     */
    private inner class SlotEntry {
        var index: Int = 0
        var id: String? = null
        var handler: SlotListener? = null
    }

    // Dispatches slot messages to the listener registered under the message's slot index.
    private class SlotHandler : Handler() {
        /**
         * Looks the slot up by message number at delivery time, so a slot unregistered in between
         * is skipped. params are cast to Map<String, Any> for the listener.
         */
        override fun handleMessage(aMsg: Message) {
            val node: SlotEntry? = getInstance().mSlots_.get(aMsg.what)
            if (node != null) {
                node.handler!!.slotHandled(node.id, aMsg.obj as Map<String, Any>?)
            }
            super.handleMessage(aMsg)
        }
    }



    /**
     * The instance is created eagerly with the companion, and shared(), getInstance() and instance
     * all return that same object.
     */
    companion object {
        private val gInstance = SyteVo()


        @JvmStatic
        fun shared(): SyteVo {
            return getInstance()
        }

        fun getInstance(): SyteVo {
            return gInstance
        }

        internal val instance: SyteVo
            get() = gInstance
    }
    /**
     * These properties compute a fresh value on each read; user triggers a new event query every
     * time.
     */
    internal val user: LTUser? get() = getUser()
    internal val authIds: Array<String> get() = getAuthIds()
    internal val SDkGameLevel: TLGameLevel get() = getSDkGameLevel()
       /**
        * SDK language codes reported by getLocales, and the code last applied by setLocale.
        */
       private val locales = arrayOf("en", "zh-Hans", "zh-Hant", "th-TH", "de-DE", "fr-CA", "ko-KR", "ja-JP")
       private var mLocale: String = ""

}
