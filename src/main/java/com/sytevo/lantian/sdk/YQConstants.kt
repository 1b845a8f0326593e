package com.sytevo.lantian.sdk

/**
 * Marker of the SDK's classes; it declares no constant.
 */
interface YQConstants
