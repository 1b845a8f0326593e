/*
 * Listens for platform statistics events and, for each non-empty event name, runs an
 * authentication query on a new background thread through the plugin registered as
 * "com.sytevo.lantian.vhaiw.ptkj.Plugin". The outcome travels back through the
 * "slot.hytracker.calback" slot. The path is handleEvent, then startQuery, QueryThread.run,
 * slotMessage, slotHandled and finally handleResult, which can send a "joinfail" statistic.
 * pluginInit must run first, because it registers both the event listener and the slot, and
 * pluginDestory removes them.
 */
package com.sytevo.lantian.vhaiw.hytracker

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.sytevo.lantian.sdk.EventHandler
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.LMPlugin
import com.sytevo.lantian.sdk.NamedArgs
import com.sytevo.lantian.sdk.SlotListener
import com.sytevo.lantian.sdk.YQConstants
import java.util.HashMap

class Plugin : LMPlugin, YQConstants, EventHandler, SlotListener {
    companion object {
        private val DOT_NAME = "dotName"
    }

    override fun pluginActived(context: Context?): Boolean {
        return false
    }

    override fun pluginActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        return false
    }

    /**
     * Undoes both registrations from pluginInit; the slot name must match exactly.
     */
    override fun pluginDestory() {
        val sytevo = SyteVo.getInstance()
        sytevo.removeListener(this)
        sytevo.slotUnregister("slot.hytracker.calback")
    }

    override fun pluginId(): String {
        return "com.sytevo.lantian.vhaiw.hytracker.Plugin"
    }

    override fun pluginInVersion(): String? {
        return null
    }

    override fun pluginInactived(context: Context?): Boolean {
        return false
    }

    /**
     * The slot name registered here must equal the one used in QueryThread and checked in
     * slotHandled, or results are never delivered.
     */
    override fun pluginInit(context: Context?): Boolean {
        val sytevo = SyteVo.getInstance()
        sytevo.addListener(this)
        sytevo.slotRegister("slot.hytracker.calback", this)
        return true
    }

    override fun pluginName(): String {
        return "hytracker"
    }

    override fun pluginNewIntent(activity: Activity?, intent: Intent?): Boolean {
        return false
    }

    override fun pluginOnDestroy(context: Context?) {

    }

    /**
     * Runs authenticate off the calling thread, stores its result under "arg.return" and posts the
     * map to the plugin's slot.
     */
    private class QueryThread(private val query: String) : Thread() {
        override fun run() {
            val plugin: com.sytevo.lantian.vhaiw.ptkj.Plugin? =
                SyteVo.getInstance().getPlugin("com.sytevo.lantian.vhaiw.ptkj.Plugin") as com.sytevo.lantian.vhaiw.ptkj.Plugin?
            val response = HashMap<String, Any?>()
            val success = plugin!!.authenticate(response, query)
            response["arg.return"] = success
            SyteVo.getInstance().slotMessage("slot.hytracker.calback", response)
        }
    }

    /**
     * Only "event.platform.event.statistics" events whose "arg.context" is a Context start a
     * query; the name argument is cast straight to String, and the method returns false every
     * time.
     */
    override fun handleEvent(args: NamedArgs?): Boolean {
        args!!.let {
            val eventName = it.name
            if ("event.platform.event.statistics".equals(eventName)) {
                val context = it.getArg("arg.context")
                if (context is Context) {
                    val dotName = it.getArg("arg.event.statistics.name") as String
                    startQuery(dotName)
                }
            }
        }
        return false
    }

    /**
     * Null or empty names start nothing, and each other call starts its own thread, so repeated
     * events run concurrently.
     */
    fun startQuery(dotName: String?) {
        dotName?.takeIf {
            it.isNotEmpty()
        }?.apply {
            val thread = QueryThread(this)
            thread.start()
        }
    }

    private fun handleResult(response: Map<String, Any?>) {
        val errorObj = response.get("arg.return")
        // Any integer result counts as handled; only a missing result reports a failure
        if (errorObj != null &&
            errorObj is Int) {
            val dotName = response.get(DOT_NAME) as String?
            return
        }
        // Reached when "arg.return" is absent or holds anything other than an Int, for example a
        // Boolean.
        SyteVo.getInstance().sendCustomEventStatistics("joinfail")
    }

    /**
     * Messages for other slots, or with a null slot, are ignored; for this slot, args must be
     * non-null.
     */
    override fun slotHandled(slot: String?, args: Map<String, Any>?) {
        slot?.takeIf {
            it.equals("slot.hytracker.calback")
        }?: return

        handleResult(args!!)
    }

    override fun pluginVersion(): String? {
        return null
    }
}
