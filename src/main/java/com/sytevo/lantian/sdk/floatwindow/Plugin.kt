/*
 * Handles two SyteVo events. A show event stores the activity and game user. It starts the window
 * directly below API 23 or when overlays are allowed. Otherwise it opens the system overlay
 * settings with request code 300, which pluginActivityResult picks up on return. A dismiss event
 * stops the service. Menu taps arrive in onMenuItem, which opens SyteVo screens using the stored
 * activity and game user.
 */
package com.sytevo.lantian.sdk.floatwindow

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import com.sytevo.lantian.sdk.EventHandler
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.LMPlugin
import com.sytevo.lantian.sdk.NamedArgs
import com.sytevo.lantian.sdk.QDShareType
import com.sytevo.lantian.sdk.TQGameUser
import com.sytevo.lantian.sdk.YQConstants
import com.sytevo.lantian.sdk.account.AccountStore

/**
 * Shows or dismisses the float window on SyteVo events and handles its menu taps. It is registered
 * in pluginInit and removed in pluginDestory.
 */
class Plugin : LMPlugin, YQConstants, FloatWindowCallback, EventHandler {
    /**
     * Set by both show and dismiss events, so onMenuItem and the permission result use whichever
     * activity was stored last; it stays null until the first event.
     */
    private var activity: Activity? = null
    /**
     * Set only by the show event and passed to showActivityMode1View.
     */
    private var gameUser: TQGameUser? = null

    override fun pluginId(): String {
        return "com.sytevo.lantian.vhaiw.floatwindow.Plugin"
    }

    override fun pluginName(): String? {
        return null
    }

    override fun pluginVersion(): String? {
        return null
    }

    override fun pluginInVersion(): String? {
        return null
    }

    override fun pluginInactived(context: Context?): Boolean {
        return false
    }

    override fun pluginActived(context: Context?): Boolean {
        return false
    }

    override fun pluginOnDestroy(context: Context?) {
    }

    override fun pluginNewIntent(activity: Activity?, intent: Intent?): Boolean {
        return false
    }

    override fun pluginActivityResult(
        activity: Activity?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        // 300 matches the request code used in handleEvent; true is returned for it even below API
        // 23, where nothing else happens.
        if (requestCode == 300) {
            if (Build.VERSION.SDK_INT >= 23) { //6.0才用动态权限
                try {
                    // Starts the window with the activity saved by the show event once the overlay
                    // is allowed, whatever resultCode says. A refusal, or a start that throws,
                    // shows the denial toast.
                    check(android.provider.Settings.canDrawOverlays(this.activity))
                    this.activity?.let { FloatWindowManager.getSharedInstance().startFloatWindow(it, this) }
                } catch (e: Exception) {
                    Toast.makeText(
                        this.activity,
                        "ACTION_MANAGE_OVERLAY_PERMISSION权限已被拒绝",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            return true
        }
        return false
    }

    override fun pluginDestory() {
        SyteVo.getInstance().removeListener(this)
    }

    override fun pluginInit(context: Context?): Boolean {
        SyteVo.getInstance().addListener(this)
        return true
    }

    override fun handleEvent(args: NamedArgs?): Boolean {
        // A null args throws here.
        val name = args!!.name
        if (name.isNullOrEmpty()) {
            return false
        } else {
            when (name) {
                "event.platform.floatwindow.showfloatwindow" -> {
                    // Both casts are non-null, so a null or wrongly typed argument throws.
                    activity = args.getArg("arg_floatwindow_activity") as Activity
                    gameUser = args.getArg("arg_floatwindow_gameuser") as TQGameUser
                    if (Build.VERSION.SDK_INT >= 23) { //6.0才用动态权限
                        if (!Settings.canDrawOverlays(activity!!.applicationContext)) {
                            val accountStore = AccountStore
                            // Once the settings page has been opened (as recorded in
                            // AccountStore), the event returns false without starting the window,
                            // so that page opens at most once while the flag stays set.
                            if (accountStore.hasTriedGrantAlterPermission(activity!!)) {
                                return false
                            }
                            val intent = Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity!!.packageName)
                            )
                            activity!!.startActivityForResult(intent, 300)
                            // The flag is recorded only after the settings screen has been
                            // launched.
                            accountStore.setHasTriedGrantAlterPermission(activity!!, true)
                        } else {
                            FloatWindowManager.getSharedInstance().startFloatWindow(activity!!, this)
                        }
                    } else {
                        FloatWindowManager.getSharedInstance().startFloatWindow(activity!!, this)
                    }
                }

                "EVENT_floatwindow_dismissfloatwindow" -> {
                    activity = args.getArg("arg_floatwindow_activity") as Activity
                    // Only the service is stopped; the callback stored in FloatWindowManager stays
                    // in place.
                    FloatWindowManager.getSharedInstance().stopFloatWindow(activity!!)
                }

                else -> return false
            }

        }

        return true
    }

    override fun onMenuItem(index: Int, tag: String?) {
        val syteVo = SyteVo.getInstance()
        var dialog: Dialog? = null
        // The index is ignored and unknown tags do nothing. "uc", "f" and "ca" act only for a
        // logged-in user.
        when (tag) {
            "a" -> syteVo.presentAnnouncement(activity)
            "uc" -> if (syteVo.userHasLogged()) {
                syteVo.presentUserCenter(activity)
            }

            "cs" -> syteVo.showAIHelpCenter(activity)
            "sv" -> {
                // The dialog is created only when an activity has been stored, so with a null
                // activity nothing is shown or locked.
                dialog = activity?.let { WebTipDialog(it) }
                dialog?.show()
            }

            "f" -> if (syteVo.userHasLogged()) {
                val user = syteVo.user
                val share = syteVo.getShare(QDShareType.Facebook)
                // share!! throws when SyteVo has no Facebook share.
                share!!.showFB(activity, user)
            }

            "ca" -> if (syteVo.userHasLogged()) {
                val user = syteVo.user
                val share = syteVo.getShare(QDShareType.Facebook)
                // gameUser is still null here if no show event has arrived yet.
                share!!.showActivityMode1View(
                    activity,
                    user,
                    gameUser,
                    null
                )
            }
        }
        // Locks the menu only while a screen that unlocks it on closing is open: "sv", "f" and "ca".
        if (dialog != null || (tag == "f" || tag == "ca") && syteVo.userHasLogged()) syteVo.disableFloatWondowToShow(activity)
    }

    /**
     * The show, hide, expand and collapse notifications take no action.
     */
    override fun onShow() {
    }

    override fun onHide() {
    }

    override fun onExpand() {
    }

    override fun onCollapse() {
    }
}
