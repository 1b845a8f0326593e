package com.sytevo.lantian.sdk

/**
 * The events SyteVo triggers are NamedArgs.
 */
typealias MOActionEvent = NamedArgs
