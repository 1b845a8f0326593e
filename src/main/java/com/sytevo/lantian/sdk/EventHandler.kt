/*
 * Handlers receive a nullable NamedArgs and report whether they consumed it.
 */
package com.sytevo.lantian.sdk

/**
 * Receives the events SyteVo.trigger sends; returning true stops the dispatch to later handlers.
 */
interface EventHandler {
    fun handleEvent(args: NamedArgs?): Boolean
}
