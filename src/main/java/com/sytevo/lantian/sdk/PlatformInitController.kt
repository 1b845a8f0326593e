/*
 * Runs SDK start-up once the main activity is created: startInit loads the saved config on a
 * SyncThread, shows a loading box and arms a five-second timer. The sync result comes back through
 * the "slot.alc.sync" slot into handleSyncResult, which runs ApplicationInit, picks a game-flow
 * branch and may show a tip dialog. An ad response in adInfo can launch a QWActivity with case
 * "case.progress", which onCreate2 turns into a progress page whose onFinished also pushes the
 * result. Every path ends in notifyInitResult, which the resultPushed flag limits to one report to
 * SyteVo. register must run first so that lifecycle, slot and QWActivity callbacks reach this
 * object.
 */
package com.sytevo.lantian.sdk

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import com.sytevo.lantian.vhaiw.ads.AasConfig
import com.sytevo.lantian.vhaiw.ads.AdRecord
import com.sytevo.lantian.sdk.account.PhoneCodeManager
import com.sytevo.lantian.sdk.account.ClientParams
import com.sytevo.lantian.vhaiw.ui.MOProgressForm
import com.sytevo.lantian.vhaiw.ui.QWActivity
import com.sytevo.lantian.vhaiw.ui.WFAlterBgActivity

/**
 * 平台初始化控制器
 * 
 * 1. 防重复初始化：使用 initStarted 标志，确保 startInit 只执行一次
 * 2. 超时机制：5秒内同步未完成则按失败处理
 */
internal class PlatformInitController : 
    Application.ActivityLifecycleCallbacks,
    QWActivity.ActivityListener, 
    SlotListener,
    MOProgressForm.ProgressListener,
    DownloadManager.AdListener,
    YQConstants {

    /**
     * Shared with ApplicationInit and the progress page; its text is also the failure message
     * handed to initFailure.
     */
    private val progress: ProgressTracker = ProgressTracker()
    
    /**
     * Set by startInit; handleSyncResult and showTipDialog read it with !!, and openUrlFromInfo
     * returns silently while it is null.
     */
    private var currentActivity: Activity? = null
    /**
     * Last created activity whose class name matched mainActivityName.
     */
    private var mainActivity: Activity? = null
    /**
     * Last record given to adInfo; onCreate2 reads it with !!, which works because adInfo stores
     * it before launching the progress page.
     */
    private var adConfig: AdRecord? = null
    
    // ==================== 状态标志 ====================
    
    /** 是否已开始初始化（防止重复调用 startInit） */
    private var initStarted = false
    
    /** 初始化是否成功 */
    private var initSuccess = false
    
    /** 是否已完成同步（用于超时判断） */
    private var syncDone = false

    /** Set by the first notifyInitResult: the sync, its time-out, the ad or the progress page push it once. */
    private var resultPushed = false
    
    /** 是否已收到广告响应 */
    private var adReceived = false
    
    /** 进度框是否正在显示 */
    private var progressShowing = false

    companion object

    /**
     * 注册同步消息插槽
     */
    fun register(sdk: SyteVo) {
        val app = sdk.application
        // The slot name must match the one SyncThread posts to and the one unregister removes.
        sdk.slotRegister("slot.alc.sync", this)
        // Throws if the SDK has no application, whereas unregister skips all work in that case.
        app!!.registerActivityLifecycleCallbacks(this)
        QWActivity.addListener(this)
    }

    /**
     * 取消注册同步消息插槽
     */
    fun unregister(sdk: SyteVo) {
        val app = sdk.application
        if (app != null) {
            QWActivity.removeListener(this)
            app.unregisterActivityLifecycleCallbacks(this)
            sdk.slotUnregister("slot.alc.sync")
        }
    }

    // ==================== ActivityListener 回调 ====================

    override fun onCreate2(activity: QWActivity?, savedInstanceState: Bundle?): Boolean {
        // The "case" extra is set by QWActivity.launch in adInfo.
        val type = activity!!.intent.getStringExtra("case")
        // Only the progress case is taken over, with true returned; any other case returns false.
        if (!type.isNullOrEmpty() && "case.progress" == type) {
            val arg = HashMap<String, Any>()
            arg["arg.listener"] = this
            arg["arg.progress"] = progress
            arg["arg.info"] = adConfig!!
            activity.state(MOProgressForm::class.java, arg)
            return true
        }
        return false
    }

    override fun onDestroy2(activity: QWActivity?) { }

    override fun onNewIntent2(activity: QWActivity?, intent: Intent?): Boolean {
        return false
    }

    override fun onAdClick(form: MOProgressForm?, data: AdRecord?) {
        // Closes the progress page before opening the ad link; this path does not push the init
        // result itself.
        form!!.activity.dismiss()
        openUrlFromInfo(data)
    }

    override fun onFinished(form: MOProgressForm?, data: AdRecord?) {
        form!!.activity.dismiss()
        // The link opens at the end only when the record has the modifier bit; the result is
        // pushed either way, and if the sync already pushed it, only the loading box is hidden.
        if (data!!.hasModifierBit()) {
            openUrlFromInfo(data)
        }
        notifyInitResult()
    }

    override fun onConfigurationChanged2(activity: QWActivity?, newConfig: Configuration?) { }

    override fun onActivityResult2(activity: QWActivity?, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return false
    }

    override fun onPause2(activity: QWActivity?) { }

    override fun onResume2(activity: QWActivity?) { }

    // ==================== AdListener 回调 ====================

    override fun adInfo(ctx: Activity?, info: AdRecord?) {
        // 标记已收到广告响应
        adReceived = true
        this.adConfig = info
        // Cleared first and set again only when a progress page is about to open.
        progressShowing = false
        
        // 隐藏正在加载的进度框（如果还在显示）
        QWActivity.hideLoading()
        
        if (info != null) {
            // Example: duration 3 opens the progress page and returns, leaving the push to
            // onFinished or the sync; duration 0 with the modifier bit opens the link at once and
            // falls through.
            if (info.duration!! > 0) {
                // 有展示时长：打开进度页面，由其结束时推送初始化结果
                progressShowing = true
                // With no activity no page opens, yet the method still returns, so
                // handleSyncResult or the timer pushes the result.
                if (ctx != null) {
                    QWActivity.launch(ctx, "case.progress")
                }
                return
            } else if (info.hasModifierBit()) {
                openUrlFromInfo(info)
            }
        }
        
        // 同步尚未完成时，由同步结果推送初始化结果
        if (!syncDone) {
            return
        }
        
        // Ignored by notifyInitResult if the sync path already pushed.
        notifyInitResult()
    }

    override fun slotHandled(type: String?, data: Map<String, Any>?) {
        when (type) {
            "slot.alc.sync" -> {
                // 只处理第一次同步结果
                if (!syncDone) {
                    // Results that arrive after the timer set syncDone are dropped, so a late sync
                    // cannot overturn the failure report.
                    handleSyncResult(data)
                }
            }
        }
    }

    // ==================== ActivityLifecycleCallbacks 回调 ====================

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        val name = activity.javaClass.name
        val sdk = SyteVo.getInstance()
        // Each creation of the main activity reaches checkInitFlag, but startInit returns early
        // after the first call.
        if (name == sdk.mainActivityName) {
            checkInitFlag(activity)
            mainActivity = activity
        }
    }

    override fun onActivityDestroyed(activity: Activity) { }

    override fun onActivityPaused(activity: Activity) { }

    override fun onActivityResumed(activity: Activity) { }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) { }

    override fun onActivityStarted(activity: Activity) { }

    override fun onActivityStopped(activity: Activity) { }

    // ==================== 核心逻辑 ====================

    /**
     * 检查 Application 初始化标志
     */
    private fun checkInitFlag(activity: Activity) {
        var initFlag = false
        try {
            val packageManager = activity.packageManager
            val applicationInfo = packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
            val bundle = applicationInfo.metaData
            // A true meta-data flag skips startInit here. A missing package or no meta-data at
            // all leaves the flag false, so initialisation still runs.
            initFlag = bundle?.getBoolean("com.mosdk.custom.ApplicationInit.state") ?: false
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        if (!initFlag) {
            startInit(activity)
        }
    }

    /**
     * 开始初始化
     * 
     * 防重复初始化：只执行一次
     */
    fun startInit(activity: Activity?) {
        val sdk = SyteVo.getInstance()
        sdk.transfer
        
        // initStarted is set before any other work, so a second call returns here even if the
        // first one threw.
        if (initStarted) {
            return
        }
        initStarted = true

        // 未设置初始化回调时，使用实现了 QKInitCallBack 的 Activity
        if (sdk.initListener == null && activity is QKInitCallBack) {
            sdk.setInitDelegate(activity as QKInitCallBack)
        }

        // 重置状态
        progress.reset()
        
        // 设置授权状态（无已保存配置时视为首次初始化）
        val isFirstInit = !AasConfig.hasSavedConfig(activity!!)
        // Read again by handleSyncResult to decide on the first-init event and the failure dialog.
        sdk.isAuthorize = isFirstInit
        
        currentActivity = activity
        
        // 启动同步请求（带超时机制）
        startSyncWithTimeout(activity)

        // 显示进度框
        QWActivity.showLoading(activity, "mosdk_message_for_syns_loading")
    }
    
    /**
     * 启动同步请求（带超时机制）
     * 
     * 5秒后同步仍未完成则按失败处理
     */
    private fun startSyncWithTimeout(activity: Activity) {
        val sdk = SyteVo.getInstance()
        
        // One step for the sync; the success and failure paths each add 1, so the bar reaches its
        // maximum either way.
        progress.addMax(1)
        progress.text = "Sync the settings"
        
        // 启动同步
        SyncThread(activity, sdk).start()
        
        // 超时机制：5秒后检查同步状态
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            if (!syncDone) {
                syncDone = true  // 防止重复执行
                progress.text = "Sync failed!"
                progress.addProgress(1)
                initSuccess = false
                // initFailure receives "Sync failed!" as its message on this path.
                notifyInitResult()
            }
        }, 5000L)
    }

    /**
     * 处理同步结果
     */
    private fun handleSyncResult(data: Map<String, Any>?) {
        val sdk = SyteVo.getInstance()
        
        // A missing or null "arg.return" entry leads to the failure branch; data itself must not
        // be null.
        var aas = data!!["arg.return"] as AasConfig?
        sdk.aasClient = aas
        
        var success = aas != null && aas.loaded
        // Set before anything else, so the timer no longer reports a failure once a result has
        // arrived.
        syncDone = true
        
        val activity = data["arg.activity"] as Activity?

        if (success) {
            // If ApplicationInit returns false, this method adds no "Sync complete." text and no
            // progress step, and initSuccess ends false.
            success = sdk.ApplicationInit(aas!!, progress)
            
            // 如果初始化成功
            if (success) {
                progress.text = "Sync complete."
                progress.addProgress(1)
            }

            run {
                // Runs for any loaded config, even when ApplicationInit failed: 1 means under
                // control, 0 means without control, and any other value means error.
                when (aas.initResult) {
                    1 -> {
                        sdk.gameFlowIsUnderControl(activity)
                    }
                    0 -> {
                        sdk.gameFlowIsWithoutControl(activity)
                    }
                    else -> {
                        sdk.gameFlowHasError(activity)
                    }
                }
                
                // 发送首次初始化统计事件
                val isFirstInit = sdk.isAuthorize
                if (isFirstInit) {
                    sdk.sendCustomEventStatistics("first chushihua")
                }
                
                // Relies on startInit having set currentActivity.
                val context = currentActivity!!.applicationContext
                PhoneCodeManager.getInstance().loadPhoneCodes(context)
            }

        } else {
            progress.text = "Sync failed!"
            progress.addProgress(1)
            
            // 首次初始化时提示同步失败
            if (sdk.isAuthorize) {
                // The failure dialog appears only on first initialisation, when no saved config
                // existed.
                val msg = currentActivity!!.resources.getString(R.string.mosdk_message_for_syns_failed)
                val btn = currentActivity!!.resources.getString(R.string.mosdk_title_for_syns_failed_alter_ok_btn)
                // Built on the activity carried in the slot message, while the strings come from
                // currentActivity.
                AlertDialog.Builder(activity)
                    .setMessage(msg)
                    .setPositiveButton(btn, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                    .create()
                    .show()
            }
        }
        
        // The result is pushed before the tip dialog; showTipDialog returns false at once when aas
        // is null.
        initSuccess = success
        notifyInitResult()
        showTipDialog(aas, activity)
    }
    
    /**
     * 推送初始化结果
     */
    private fun notifyInitResult() {
        // 隐藏可能还在显示的进度框
        QWActivity.hideLoading()
        // The loading box is hidden on every call, but only the first call reports to SyteVo.
        if (resultPushed) return
        resultPushed = true
        
        val sdk = SyteVo.getInstance()
        if (initSuccess) {
            sdk.initSuccess()
        } else {
            // Passes the tracker text, for example "Sync failed!" after a time-out.
            sdk.initFailure(progress.text)
        }
    }
    
    /**
     * 从广告记录打开链接
     */
    private fun openUrlFromInfo(info: AdRecord?) {
        val activity = currentActivity ?: return
        // The record must not be null; a null or empty link opens nothing.
        val link = info!!.link
        if (!link.isNullOrEmpty()) {
            DeviceInfoHelper.openUrl(activity, link)
        }
    }

    /**
     * 显示公告弹窗
     */
    fun showAnnouncement(aas: AasConfig?, activity: Activity?, listener: View.OnClickListener?): Boolean {
        if (aas == null) {
            return false
        }
        
        if (activity == null) {
            return false
        }
        
        val announcementEnable = aas.getValue("mosdk_announcement_enable")
        // Only the exact value "Y" shows the dialog; the return value tells whether it was shown.
        if ("Y" == announcementEnable) {
            val dialog: Dialog = AnnouncementDialog(activity, listener)
            // The user must use the dialog's own controls to close it.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
            return true
        }
        return false
    }
    
    /**
     * 初始化插件框架
     */
    fun initPluginFramework(context: Context) {
        ClientParams.init(context)
    }
    
    /**
     * 显示提示对话框
     */
    fun showTipDialog(aas: AasConfig?, activity: Activity?): Boolean {
        if (aas == null) {
            return false
        }
        
        if (activity == null) {
            return false
        }
        
        val type = aas.getValue("mosdk_tip_logic_type")
        
        // "tips" offers OK and cancel and "update" offers only OK; any other type returns false.
        if ("tips" == type) {
            // On API 24 and above, WFAlterBgActivity shows the tip and is told only the type;
            // below that, a dialog is built here from the config values.
            if (Build.VERSION.SDK_INT >= 24) {
                // Uses currentActivity's application context, not the activity passed in.
                val context = currentActivity!!.applicationContext
                val i = Intent(context, WFAlterBgActivity::class.java)
                i.putExtra("altertype", "tips")
                // Started from the application context, so it needs a task of its own.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(i)
            } else {
                val title = aas.getValue("mosdk_tip_logic_title")
                val msg = aas.getValue("mosdk_tip_logic_content")
                val okBtn = aas.getValue("mosdk_tip_logic_ok_btn_title")
                val cancelBtn = aas.getValue("mosdk_tip_logic_cancle_btn_title")
                val link = aas.getValue("mosdk_tip_logic_link")
                
                AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(okBtn, LinkOkClickListener(link, activity))
                    .setNegativeButton(cancelBtn, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                    .create()
                    .show()
            }
            // Returns true once either form has been started.
            return true
        } else if ("update" == type) {
            if (Build.VERSION.SDK_INT >= 24) {
                val context = currentActivity!!.applicationContext
                val i = Intent(context, WFAlterBgActivity::class.java)
                i.putExtra("altertype", "update")
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(i)
            } else {
                val title = aas.getValue("mosdk_tip_logic_title")
                val msg = aas.getValue("mosdk_tip_logic_content")
                val okBtn = aas.getValue("mosdk_tip_logic_ok_btn_title")
                val link = aas.getValue("mosdk_tip_logic_link")
                
                val dialog = MessageDialog(activity, title, msg, okBtn, link)
                dialog.show()
            }
            return true
        }
        return false
    }

    /**
     * 显示带用户信息的提示对话框
     */
    fun showTipDialogWithUser(aas: AasConfig?, activity: QWActivity?, user: LTUser?): Boolean {
        if (aas == null) {
            return false
        }
        
        if (activity == null) {
            return false
        }
        
        // Only "tipsl" and "updatel" are handled here, with no API-level split.
        val type = aas.getValue("mosdk_tip_logic_type")
        
        if ("tipsl" == type) {
            val title = aas.getValue("mosdk_tip_logic_title")
            val msg = aas.getValue("mosdk_tip_logic_content")
            val okBtn = aas.getValue("mosdk_tip_logic_ok_btn_title")
            val cancelBtn = aas.getValue("mosdk_tip_logic_cancle_btn_title")
            val link = aas.getValue("mosdk_tip_logic_link")
            
            AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(okBtn, LinkOkClickListener2(link, activity))
                .setNegativeButton(cancelBtn, PluginClickListener(activity, user))
                .create()
                .show()
            return true
        } else if ("updatel" == type) {
            val title = aas.getValue("mosdk_tip_logic_title")
            val msg = aas.getValue("mosdk_tip_logic_content")
            val okBtn = aas.getValue("mosdk_tip_logic_ok_btn_title")
            val link = aas.getValue("mosdk_tip_logic_link")
            
            val dialog = MessageDialog(activity, title, msg, okBtn, link)
            dialog.show()
            return true
        }
        return false
    }
}
