/*
 * Shows one translucent floating layout as an overlay window and removes it, keeping the window
 * manager, params, layout and attached flag in process-wide state. show builds fresh params, adds
 * a new layout, then calls refreshDragFlag, which reads the stored daily task count to show or
 * hide the layout's badge. hide must follow show, since it dereferences the stored layout, and
 * removes it only while the flag is set and the view is still in a window. refreshDragFlag does
 * nothing before the first show.
 */
package com.sytevo.lantian.sdk.floatwindow

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.os.Build
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.sytevo.lantian.vhaiw.floatwindow.util.PreferenceUtils
import com.sytevo.lantian.vhaiw.floatwindow.view.FloatLayout

/**
 * Holds one floating overlay. Each show call replaces the stored layout and params with new ones.
 */
object FloatViewManager {
    /**
     * Cached by getWindowManager and reused by show and hide; stays null until show runs.
     */
    private var windowManager: WindowManager? = null
    private var layoutParams: WindowManager.LayoutParams? = null
    private var floatLayout: FloatLayout? = null
    /**
     * Set by show once addView succeeds; hide checks it before removing the view.
     */
    private var attached: Boolean = false

    /**
     * Caches the window manager from the first context passed. Later contexts reuse it.
     */
    private fun getWindowManager(context: Context): WindowManager? {
        if (windowManager == null) {
            windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }
        return windowManager
    }

    private fun getDayTaskNumber(context: Context): Int {
        // The default 0 is an Int, so the value is read with getInt and cast back to Int.
        return PreferenceUtils.getPreference(context, "daytask_obtain_number", 0) as Int
    }

    /**
     * Every call makes a new layout and params and overwrites the stored ones, so hide and
     * refreshDragFlag only reach the latest layout.
     */
    fun show(context: Context, callback: FloatWindowCallback?) {
        val mLayoutParams = WindowManager.LayoutParams()
        layoutParams = mLayoutParams
        val windowManager = getWindowManager(context)
        val floatLayout = FloatLayout(context)
        this.floatLayout = floatLayout
        floatLayout.setFloatWindowListener(callback)
        // The overlay type depends on the API level. 26+ must use TYPE_APPLICATION_OVERLAY, and on
        // 19-23 TYPE_TOAST is used when SYSTEM_ALERT_WINDOW is not granted.
        if (Build.VERSION.SDK_INT >= 26) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else if (Build.VERSION.SDK_INT >= 24) {
            // API 24 and 25 use TYPE_PHONE without checking the permission.
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE
        } else if (Build.VERSION.SDK_INT >= 19) {
            if (context.packageManager.checkPermission(
                    Manifest.permission.SYSTEM_ALERT_WINDOW, context.packageName
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE
            } else {
                mLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST
            }
        } else {
            // Below API 19 TYPE_PHONE is used unconditionally.
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE
        }
        mLayoutParams.format = PixelFormat.RGBA_8888
        // Not focusable, so key input keeps going to the window underneath.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        // With START|TOP gravity, x and y are offsets from the top-left corner.
        mLayoutParams.gravity = Gravity.START or Gravity.TOP
        val outMetrics = DisplayMetrics()
        windowManager!!.defaultDisplay.getMetrics(outMetrics)
        val height = outMetrics.heightPixels
        mLayoutParams.x = 0
        // Starts at the left edge, half the screen down. For example, a 1920-pixel-high display
        // gives y = 960.
        mLayoutParams.y = height / 2
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The layout is given the same params object that addView receives.
        floatLayout.setParams(mLayoutParams)
        floatLayout.setAlpha(0.3f)
        windowManager.addView(floatLayout, mLayoutParams)
        // Set only after addView returns, so hide removes the view only when adding succeeded.
        attached = true
        // Runs after floatLayout is stored, so the badge matches the current count as soon as the
        // overlay appears.
        refreshDragFlag(context)
    }

    fun hide() {
        // Before KitKat isAttachedToWindow does not exist, so the view is assumed attached.
        val isLayoutAttached: Boolean = if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            floatLayout!!.isAttachedToWindow
        } else {
            true
        }

        // removeView throws for a view not attached to the window manager, so both checks must
        // hold.
        if (attached && isLayoutAttached) {
            windowManager?.removeView(floatLayout)
        }
    }

    fun refreshDragFlag(context: Context) {
        if (floatLayout == null) {
            return
        }
        // The badge shows only for a positive daily task count. Zero hides it.
        if (getDayTaskNumber(context) > 0) {
            floatLayout!!.setDragFlagViewVisibility(View.VISIBLE)
            // The count is read from preferences again here rather than reusing the value just
            // checked.
            floatLayout!!.setDragFlagViewText(getDayTaskNumber(context))
        } else {
            floatLayout!!.setDragFlagViewVisibility(View.GONE)
        }
    }
}
