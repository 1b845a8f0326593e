/*
 * Resets a forgotten password by phone. An account is added on the server and registered locally
 * with a stale token, and the change-user form's find-password button opens the code form. A wrong
 * code is refused, and the right one leads to the new-password form, whose reset logs the user in.
 * The server must then accept the new hashed password.
 */
package com.pet.moyasdk

import android.widget.Button
import android.widget.EditText
import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.LTUser
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.sdk.account.Plugin
import com.sytevo.lantian.vhaiw.ptkj.ui.ChangeUserForm
import com.sytevo.lantian.vhaiw.ptkj.ui.GetCheckCodeForm
import com.sytevo.lantian.vhaiw.ptkj.ui.ModifyPasswordFrom
import com.sytevo.lantian.vhaiw.ui.QWActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest {
    @Test
    fun aPhoneCodeLeadsToANewPasswordAndALogin() {
        val server = Game.server()
        val uid = server.addAccount("oldhand", DeviceInfoHelper.hashString("forgotten"), "15550101", "")
        val game = Game.start()
        game.doBindUObj("Game")
        // With a stored user, login is expected to show the change-user form, which carries the
        // find-password button.
        Plugin.getPluginInstance()!!.registerUser(game, LTUser(uid, "oldhand", "stale"), false, true, true)

        Game.sdk.login(game)
        val qw = Game.opened(game, QWActivity::class.java)
        (Game.form(qw) as ChangeUserForm).findViewById<Button>(R.id.mosdk_id_find_password_btn).performClick()
        val code = Game.form(qw) as GetCheckCodeForm
        code.findViewById<EditText>(R.id.mosdk_et_account).setText("oldhand")
        // The typed number lacks the leading 1 of the stored "15550101", and the server is still
        // expected to send a code.
        code.findViewById<EditText>(R.id.mosdk_et_phone_number).setText("5550101")
        code.findViewById<Button>(R.id.mosdk_send_phone_check_number_btn).performClick()
        Game.settle { server.outbox.isNotEmpty() }
        // A 0 prefixed to the sent code makes it wrong, and the error toast with a re-enabled
        // button must come before the right code is tried.
        code.findViewById<EditText>(R.id.mosdk_et_phone_check_number).setText("0" + server.outbox.last().substringAfter(':'))
        code.findViewById<Button>(R.id.mosdk_id_join).performClick()
        Game.settle { Game.wrongCodeShown(code, R.id.mosdk_id_join) }
        code.findViewById<EditText>(R.id.mosdk_et_phone_check_number).setText(server.outbox.last().substringAfter(':'))
        code.findViewById<Button>(R.id.mosdk_id_join).performClick()
        Game.settle { Game.form(qw) is ModifyPasswordFrom }

        val reset = Game.form(qw) as ModifyPasswordFrom
        reset.findViewById<EditText>(R.id.mosdk_pw_account).setText("remembered")
        reset.findViewById<EditText>(R.id.mosdk_pw_account_repeat).setText("remembered")
        reset.findViewById<Button>(R.id.mosdk_reset_password_btn).performClick()
        Game.settle { Game.sdk.getUser() != null }
        assertEquals("oldhand", Game.sdk.getUser()!!.getName())
        val api = Plugin.getPluginInstance()!!.api!!
        assertEquals(0, api.loginAccount(HashMap(), "oldhand", DeviceInfoHelper.hashString("remembered"), "dev"))
        server.stop()
    }
}
