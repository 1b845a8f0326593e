/*
 * Called with a slot's name and its message map.
 */
package com.sytevo.lantian.sdk

interface SlotListener {
    fun slotHandled(slot: String?, message: Map<String, Any>?)
}
