/*
 * Dialog button handler that hands the activity and user to the plugin registered under a fixed
 * key through onUserLoggedIn; a plugin must be registered under that key.
 */
package com.sytevo.lantian.sdk

import android.content.DialogInterface
import com.sytevo.lantian.sdk.account.Plugin
import com.sytevo.lantian.vhaiw.ui.QWActivity

/**
 * 插件点击监听器
 * 将当前 Activity 和用户交给已注册的插件处理
 */
internal class PluginClickListener(
    private val activity: QWActivity,
    private val user: LTUser?
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // 获取注册的plugin
        val plugin: Plugin? = SyteVo.getInstance().getPlugin("com.sytevo.lantian.vhaiw.ptkj.Plugin") as Plugin?
        plugin!!.onUserLoggedIn(activity, user)
    }
}
