/*
 * Gives the tests two probes: EntryRecorder notes each user that gamecore hands to the game as
 * "id:type", and officialServerRecord reads the stored route flag, returning -1 when none was
 * written.
 */
package com.pet.moyasdk

import android.content.Context
import com.sytevo.lantian.sdk.LTUser
import com.sytevo.lantian.vhaiw.gamecore.ZRGameCoreListener

/** Records the server entries gamecore hands to the game. */
class EntryRecorder : ZRGameCoreListener {
    val entries = ArrayList<String>()
    override fun enterServerWithUserInfor(user: LTUser?, type: Int) { entries.add("${user!!.getID()}:$type") }
}

/** The AccountStore record of the route the last login took: 1 controlled, 0 normal. */
fun officialServerRecord(context: Context) =
    context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).getInt("mosdk_has_offical_server_record", -1)
