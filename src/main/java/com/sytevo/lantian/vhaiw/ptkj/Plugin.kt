package com.sytevo.lantian.vhaiw.ptkj

/**
 * The account ("morlia") plugin as SyteVo loads it by name; the forms reach the same object as
 * com.sytevo.lantian.sdk.account.Plugin.
 */
class Plugin : com.sytevo.lantian.sdk.account.Plugin()
