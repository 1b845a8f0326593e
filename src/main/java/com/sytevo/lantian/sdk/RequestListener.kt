package com.sytevo.lantian.sdk

/**
 * For requests whose answer needs no handling; their errors are shown by the request itself.
 */
class RequestListener : ResultCallback
