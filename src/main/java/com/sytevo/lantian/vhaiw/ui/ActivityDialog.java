/*
 * Each form keeps its QWActivity, which is the dialog's context and the source of isPORTRAIT's
 * configuration. The one-argument constructor strips the title and the decor view's padding so
 * content can fill the window; the themed constructor leaves both to the theme.
 */
package com.sytevo.lantian.vhaiw.ui;

import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;

/**
 * Base class for QWActivity forms. They are not cancelable, so back and outside touches do not
 * close them; QWActivity opens and closes them.
 */
public class ActivityDialog extends Dialog {
    private QWActivity activity;

    public QWActivity getActivity() {
        return activity;
    }

    /**
     * A subclass can rebind the form; isPORTRAIT then reads the new activity.
     */
    protected void setActivity(QWActivity activity) {
        this.activity = activity;
    }

    public ActivityDialog(QWActivity aActivity) {
        super(aActivity);
        activity = aActivity;
        // Must run before any content is set on the dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        View root = getWindow().getDecorView();
        root.setPadding(0, 0, 0, 0);
    }

    /**
     * Keeps the theme's title and padding; the title is not removed here.
     */
    public ActivityDialog(QWActivity aActivity, int aTheme) {
        super(aActivity, aTheme);
        activity = aActivity;
        setCancelable(false);
    }

    public boolean isPORTRAIT() {
        Resources resources = activity.getResources();
        // Follows the activity's current configuration, so it changes with rotation; square or
        // undefined orientation gives false.
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

}
