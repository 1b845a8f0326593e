/*
 * Static helpers for screen measurements: the display height in pixels, taken from the window
 * service, and the top offset of an activity's content view inside its window.
 */
package com.sytevo.lantian.vhaiw.floatwindow.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager

class WindowUtils {
    companion object {
        private val className: String = WindowUtils::class.java.name

        /**
         * 屏幕高度
         */
        fun getScreenHeight(context: Context): Int {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // The height is in pixels for the current orientation, so it swaps with the width when
            // the screen rotates.
            return windowManager.defaultDisplay.height
        }

        /**
         * 屏幕内容的top偏移量
         */
        fun getContentTop(activity: Activity): Int {
            val v: View = activity.window.findViewById(Window.ID_ANDROID_CONTENT)
            // This returns 0 until the content view has been laid out, so call it after layout,
            // for example from a posted runnable.
            return v.top
        }
    }
}
