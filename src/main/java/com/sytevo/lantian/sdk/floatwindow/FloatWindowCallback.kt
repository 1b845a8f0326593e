/*
 * Events the float window reports to its owner: shown, hidden, collapsed, expanded, and a menu tap
 * given by position and tag.
 */
package com.sytevo.lantian.sdk.floatwindow

interface FloatWindowCallback {
    fun onShow()

    fun onMenuItem(index: Int, tag: String?)

    fun onHide()

    fun onCollapse()

    fun onExpand()
}
