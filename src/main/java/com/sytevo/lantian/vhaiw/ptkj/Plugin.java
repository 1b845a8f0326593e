package com.sytevo.lantian.vhaiw.ptkj;

/**
 * The account ("morlia") plugin as SyteVo loads it by name; the forms reach the same object as
 * com.sytevo.lantian.sdk.account.Plugin.
 */
public class Plugin extends com.sytevo.lantian.sdk.account.Plugin {
}
