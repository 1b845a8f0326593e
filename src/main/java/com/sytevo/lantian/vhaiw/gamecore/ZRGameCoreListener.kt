/*
 * Callback the game implements to receive the logged-in user and an entry type.
 */
package com.sytevo.lantian.vhaiw.gamecore

import com.sytevo.lantian.sdk.LTUser

interface ZRGameCoreListener {
    fun enterServerWithUserInfor(user: LTUser?, type: Int)
}
