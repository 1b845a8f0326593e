/*
 * QWActivity hosts a sequence of ActivityDialog forms inside one activity and forwards its
 * lifecycle events to listeners registered in a static list. The state() overloads build forms by
 * reflection from a parameter map whose "arg.class" entry names the form class. The activity
 * either hides the current form and pushes it onto mStack, or dismisses it, and back() later pops
 * and reshows the most recent saved form. The companion object also tracks one shared loading
 * dialog in gDialog, which showLoading replaces and hideLoading clears. mStack exists only after
 * onCreate, so the stack methods must not be called before then.
 */
package com.sytevo.lantian.vhaiw.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.sdk.YQConstants
import com.sytevo.lantian.vhaiw.ptkj.ui.BindFrom
import com.sytevo.lantian.vhaiw.ptkj.ui.ChangeUserForm
import com.sytevo.lantian.vhaiw.ptkj.ui.RegisterForm
import java.util.HashMap
import java.util.Vector

class QWActivity : FragmentActivity()  , YQConstants {
    companion object {

        const val CASE_NAME = "case"
        const val CASE_PARAMS = "case.params"
        /**
         * The single loading dialog currently tracked, shared by every caller; showLoading
         * replaces it and hideLoading sets it back to null.
         */
        private var gDialog: Dialog? = null

        /**
         * Listeners receive every lifecycle callback below, in the order they were added.
         */
        private var gListeners: Vector<ActivityListener> = Vector<ActivityListener>()

        private var activity: QWActivity?=null

        /**
         * The literal "case" key matches CASE_NAME, which onCreate reads back.
         */
        fun launch(aContext: Context, aCase: String?) {
            val intent = Intent(aContext, QWActivity::class.java)
            intent.putExtra("case", aCase)
            aContext.startActivity(intent)
        }

        @JvmStatic
        fun hideLoading() {
            val dialog: Dialog = gDialog ?: return
            if (dialog.isShowing) {
                try {
                    dialog.dismiss()
                } catch (ex: NullPointerException) {
                    ex.printStackTrace()
                } catch (ex: IllegalArgumentException) {
                    ex.printStackTrace()
                }
            }
            // This is cleared even when the dialog was not showing or dismiss threw, so a later
            // call always starts from no dialog.
            gDialog = null
        }

        /**
         * 显式加载对话框
         *
         */
        @JvmStatic
        fun showLoading(context: Context?, aType: String?) {
            if (context == null) return
            // aType is the name of a string resource for the caption; null is treated as empty,
            // which keeps the layout's own text.
            var type = aType
            if (type == null) type = ""
            // Closing any earlier dialog first keeps at most one loading dialog tracked in
            // gDialog.
            hideLoading()
            val dialog = Dialog(context, DeviceInfoHelper.getStyleResource(context, "mosdk_loading_dialog"))
            val window = dialog.window
            val params = WindowManager.LayoutParams()
            params.x = 0
            params.y = 0
            params.gravity = Gravity.CENTER
            window!!.attributes = params

            val dialogView = LayoutInflater.from(context).inflate(DeviceInfoHelper.getLayoutResource(context, "mosdk_platform_loading"), null)

            // 点击对话框旁触摸无效
            dialog.setCanceledOnTouchOutside(false)

            // 设置对话框View
            dialog.setContentView(dialogView)
            val img = dialogView.findViewById<ImageView>(R.id.mosdk_id_loading_img)
            val text = dialogView.findViewById<TextView>(R.id.mosdk_id_loading_text)
            if (!TextUtils.isEmpty(type)) {
                text.text = DeviceInfoHelper.getStringResource(context, type)
            }
            // The image's background must be an AnimationDrawable; it is started before showing so
            // the spinner is already running when it appears.
            val anim = img.background as AnimationDrawable
            anim.start()
            gDialog = dialog
            // A BadTokenException here, thrown when the window token is no longer valid, is
            // swallowed, and gDialog still refers to the dialog.
            try {
                dialog.show()
            }catch (e:WindowManager.BadTokenException){
            }
        }

        @JvmStatic
        fun addListener(aListener: ActivityListener?) {
            if (aListener == null) return
            gListeners.addElement(aListener)
        }

        @JvmStatic
        fun removeListener(aListener: ActivityListener?) {
            if (aListener == null) return
            gListeners.removeElement(aListener)
        }
    }

    /**
     * Forms hidden by state(..., true), newest last; created in onCreate.
     */
    private var mStack: Vector<ActivityDialog>? = null
    private var caseValue: String? = null
    var form: ActivityDialog? = null
        private set

    fun getCase(): String? {
        return caseValue
    }

    fun showLoading(aType: String?) {
        showLoading(this, aType)
    }

    /**
     * Closes the current form, if any, and shows the most recently saved one.
     */
    fun back() {
        val stack: Vector<ActivityDialog> = mStack!!
        if (stack.isEmpty()) return
        form?.dismiss()
        val last = stack.elementAt(stack.size - 1)
        stack.removeElementAt(stack.size - 1)
        form = last
        form!!.show()
    }

    fun canBack(): Boolean {
        return !mStack!!.isEmpty()
    }

    /**
     * Unlike hideForm, this also empties the stack, so afterwards back() and canBack() see no
     * saved forms.
     */
    fun clear() {
        val f = form
        if (f != null) {
            f.dismiss()
            form = null
        }
        val stack = mStack
        val count: Int = stack!!.size
        for (index in 0 until count) {
            stack.elementAt(index).dismiss()
        }
        stack.clear()
    }

    fun dismiss() {
        hideForm()
        // The case value is reset to "" before finish, so getCase no longer returns the launch
        // value.
        caseValue = ""
        finish()
    }

    /**
     * Only saved forms are searched, not the current one, and the oldest match wins: with stack
     * [RegisterForm, BindFrom, BindFrom], the BindFrom at index 1 is returned.
     */
    fun getBindForm() :BindFrom? {
        val stack: Vector<ActivityDialog> = mStack ?: return null
        if (stack.isEmpty()) return null
        val count = stack.size
        for (index in 0 until count) {
            val form = stack[index]
            if (form is BindFrom) return form
        }
        return null
    }

    fun getJoinForm():RegisterForm? {
        val stack: Vector<ActivityDialog> = mStack ?: return null
        if (stack.isEmpty()) return null
        val count = stack.size
        for (index in 0 until count) {
            val form = stack[index]
            if (form is RegisterForm) return form
        }
        return null
    }

    fun getLogingForm():ChangeUserForm? {
        val stack: Vector<ActivityDialog> = mStack ?: return null
        if (stack.isEmpty()) return null
        val count = stack.size
        for (index in 0 until count) {
            val form = stack[index]
            if (form is ChangeUserForm) return form
        }

        return null
    }

    /**
     * The reference is cleared before dismissing, and saved forms are dismissed but stay in
     * mStack, so back() can still pop them.
     */
    fun hideForm() {
        val curForm = form
        form = null
        if (curForm != null) if (curForm.isShowing) curForm.dismiss()
        val stack: Vector<ActivityDialog>? = mStack
        val count: Int? = stack?.size
        if (count == 0) return
        for (index in 0 until count!!) {
            val form = stack!!.elementAt(index)
            if ((if (form == null) false else form.isShowing)) form.dismiss()
        }
    }

    override  fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(SyteVo.getInstance().attachBaseContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A window feature must be requested before setContentView, so this call has to stay
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        SyteVo.getInstance()
        setContentView(DeviceInfoHelper.getLayoutResource(this, "mosdk_platform_activity"))
        mStack = Vector<ActivityDialog>()
        activity = this
        val intent = intent
        val aCase = intent.getStringExtra(CASE_NAME)
        // With no case extra the activity stays open, but listeners never get onCreate2; their
        // Boolean result is not consulted either.
        if (aCase == null || aCase.isEmpty()) return
        caseValue = aCase
        for (index in 0 until gListeners.size) {
            val l: ActivityListener = gListeners.elementAt(index)
            l.onCreate2(this, savedInstanceState)
        }
    }

    override fun onDestroy() {
        // Open forms are closed before listeners see the teardown.
        hideForm()
        for (index in 0 until gListeners.size) {
            val l: ActivityListener = gListeners.elementAt(index)
            l.onDestroy2(this)
        }
        activity = null
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        for (index in 0 until gListeners.size) {
            val l: ActivityListener = gListeners.elementAt(index)
            // The first listener returning true consumes the result, so later listeners and the
            // default handling are skipped; onNewIntent below follows the same rule.
            if (l.onActivityResult2(this, requestCode, resultCode, data)) return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onNewIntent(aIntent: Intent) {
        for (index in 0 until gListeners.size) {
            val l: ActivityListener = gListeners.elementAt(index)
            if (l.onNewIntent2(this, aIntent)) return
        }

        super.onNewIntent(aIntent)
    }

    override fun onPause() {
        super.onPause()
        for (index in 0 until gListeners.size) {
            val l: ActivityListener = gListeners.elementAt(index)
            l.onPause2(this)
        }
    }

    override fun onResume() {
        super.onResume()
        for (index in 0 until gListeners.size) {
            val l: ActivityListener = gListeners.elementAt(index)
            l.onResume2(this)
        }
    }

    override  fun onConfigurationChanged(aConfig: Configuration) {
        super.onConfigurationChanged(aConfig)
        for (index in 0 until gListeners.size) {
            val l: ActivityListener = gListeners.elementAt(index)
            l.onConfigurationChanged2(this, aConfig)
        }

    }

    interface ActivityListener {
        fun onCreate2(activity: QWActivity?, savedInstanceState: Bundle?) : Boolean

        fun onDestroy2(activity: QWActivity?)

        fun onPause2(activity: QWActivity?)

        fun onResume2(activity: QWActivity?)

        fun onActivityResult2(activity: QWActivity?,
                              requestCode: Int,
                              resultCode: Int,
                              data: Intent?): Boolean

        fun onNewIntent2(activity: QWActivity?, intent: Intent?): Boolean

        fun onConfigurationChanged2(activity: QWActivity?, newConfig: Configuration?);
    }

    /**
     * The first two overloads build a fresh map, while the two that take aParams write "arg.class"
     * into the caller's map and do nothing when it is null.
     */
    fun state(aFormClass: Class<*>) {
        val params = HashMap<String, Any>()
        params.put("arg.class", aFormClass)
        state(params, false)
    }

    fun state(aFormClass: Class<*>, aIsBack: Boolean) {
        val params = HashMap<String, Any>()
        params.put("arg.class", aFormClass)
        state(params, aIsBack)
    }

    fun state(aFormClass: Class<*>, aParams: HashMap<String, Any>?) {
        if (aParams == null) return
        aParams.put("arg.class", aFormClass)
        state(aParams, false)
    }

    fun state(aFormClass: Class<*>, aParams: HashMap<String, Any>?, aIsBack: Boolean) {
        if (aParams == null) return
        aParams["arg.class"] = aFormClass
        state(aParams, aIsBack)
    }

    fun state(aParams: HashMap<String, Any>?, aIsBack: Boolean): Boolean {
        if (aParams == null) return false
        val value = aParams["arg.class"] ?: return false
        if (value !is Class<*>) return false
        // The class must extend ActivityDialog; anything else, or a missing "arg.class" entry,
        // returns false before the current form is touched.
        val formClass = value as Class<*>?
        if (!ActivityDialog::class.java.isAssignableFrom(formClass)) return false
        val last = form
        // Only a showing form is saved or dismissed; a form that is not showing is simply dropped.
        if (last != null) if (last.isShowing) {
            if (aIsBack) {
                last.hide()
                mStack!!.addElement(last)
            } else {
                last.dismiss()
            }
        }
        form = null
        try {
            // The lookup uses the runtime classes of this activity and of the map, so the form
            // needs a public constructor taking exactly (QWActivity, HashMap); a HashMap subclass
            // passed in would not match.
            val constructor =
                formClass!!.getConstructor(javaClass, aParams.javaClass)
            form = constructor.newInstance(this, aParams) as ActivityDialog
            form!!.show()
            return true
        } catch (ex: Exception) {
        }

        return false
    }

    override fun onKeyDown(keyCode: Int, aEvent: KeyEvent): Boolean {
        // Only the first press of back is consumed; repeat events with repeatCount above zero
        // still go to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && aEvent.repeatCount == 0) {
           return true  //禁用返回按键
        }
        return super.onKeyDown(keyCode, aEvent)
    }


}
