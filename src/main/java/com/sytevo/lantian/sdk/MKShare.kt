/*
 * Declares the share module's contract: an init call taking a config map, plus share, invite,
 * red-dot check and view calls, where every parameter is nullable.
 */
package com.sytevo.lantian.sdk

import android.app.Activity
import android.os.Bundle

// 分享模块接口
interface MKShare {

    fun init(config: Map<String, Any>?): Boolean
    fun share(activity: Activity?, params: Bundle?)
    fun invite(activity: Activity?, params: Bundle?)
    fun checkSnsView(): Boolean
    fun closeSnsView()
    fun showFB(activity: Activity?, user: LTUser?)
    /**
     * The three model and activity views take the same four nullable arguments in the same order.
     */
    fun showModel2View(activity: Activity?, user: LTUser?, roleInfo: TQGameUser?, params: Bundle?)
    fun showActivityMode1View(activity: Activity?, user: LTUser?, roleInfo: TQGameUser?, params: Bundle?)
    fun havRedDot(activity: Activity?): Boolean
    fun showModel3View(activity: Activity?, user: LTUser?, roleInfo: TQGameUser?, params: Bundle?)
}
