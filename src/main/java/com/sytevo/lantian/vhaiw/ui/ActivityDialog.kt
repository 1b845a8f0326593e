package com.sytevo.lantian.vhaiw.ui

import android.app.Dialog
import android.content.res.Configuration
import android.content.res.Resources
import android.view.Window

/**
 * Base class for QWActivity forms. They are not cancelable, so back and outside touches do not
 * close them; QWActivity opens and closes them.
 */
open class ActivityDialog : Dialog {
    var activity: QWActivity
     protected set

    constructor(aActivity: QWActivity) : super(aActivity) {
        activity = aActivity
        // Must run before any content is set on the dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(false)
        val root = window!!.decorView
        root.setPadding(0, 0, 0, 0)
    }

    /**
     * Keeps the theme's title and padding; the title is not removed here.
     */
    constructor(aActivity: QWActivity, aTheme: Int) : super(aActivity, aTheme) {
        activity = aActivity
        setCancelable(false)
    }
    fun isPORTRAIT(): Boolean {
        val resources: Resources = activity.resources
        return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

}
