/*
 * Invite results carry the invited ids or the FacebookException, each possibly null; share results
 * carry no data at all.
 */
package com.sytevo.lantian.sdk.facebook

import com.facebook.FacebookException

/**
 * Receives invite and share outcomes; a successful invite reports the invited ids.
 */
interface FacebookShareListener {
    fun onInviteCancel()
    fun onInviteError(error: FacebookException?)
    fun onInviteSuccess(inviteIds: List<String>?)
    fun onShareCancel()
    fun onShareError()
    fun onShareSuccess()
}
