/*
 * Registers two accounts from the register form, reached through the login screen's join button.
 * The first registers by phone: a wrong SMS code is refused, then the right one logs the new user
 * in. The second registers by email, after which the game's latest login message must be a success
 * for the new user.
 */
package com.pet.moyasdk

import android.widget.Button
import android.widget.EditText
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.vhaiw.ptkj.ui.ChangeUserForm
import com.sytevo.lantian.vhaiw.ptkj.ui.RegisterForm
import com.sytevo.lantian.vhaiw.ui.QWActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    /**
     * Opens the login screen and replaces its ChangeUserForm with the RegisterForm in the same
     * QWActivity.
     */
    private fun registerForm(game: MainHunterActivity): RegisterForm {
        Game.sdk.login(game)
        val qw = Game.opened(game, QWActivity::class.java)
        (Game.form(qw) as ChangeUserForm).findViewById<Button>(R.id.mosdk_id_join).performClick()
        return Game.form(qw) as RegisterForm
    }

    private fun RegisterForm.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun RegisterForm.tap(id: Int) = findViewById<Button>(id).performClick()

    @Test
    fun registerByPhoneWithTheSmsCodeThenByEmail() {
        val server = Game.server()
        val game = Game.start()
        game.doBindUObj("Game")

        val phone = registerForm(game)
        phone.type(R.id.mosdk_et_user, "phoneman")
        phone.type(R.id.mosdk_et_pwd1, "secret1")
        phone.type(R.id.mosdk_et_pwd2, "secret1")
        phone.type(R.id.mosdk_et_phone_number, "5550100")
        phone.tap(R.id.mosdk_send_phone_check_number_btn)
        Game.settle { server.outbox.isNotEmpty() }
        val sms = server.outbox.last()
        // The outbox entry is the typed number with a leading 1, then a colon, then the code.
        assertTrue(sms, sms.startsWith("15550100:"))
        // Putting a 0 before the real code makes it wrong, so the form must show the wrong-code
        // state on the join button.
        phone.type(R.id.mosdk_et_phone_check_number, "0" + sms.substringAfter(':'))
        phone.tap(R.id.mosdk_id_join)
        Game.settle { Game.wrongCodeShown(phone, R.id.mosdk_id_join) }
        phone.type(R.id.mosdk_et_phone_check_number, sms.substringAfter(':'))
        phone.tap(R.id.mosdk_id_join)
        Game.settle { Game.sdk.getUser() != null }
        assertEquals("phoneman", Game.sdk.getUser()!!.getName())

        val email = registerForm(game)
        // Switches the form to email registration before the email fields are filled.
        email.tap(R.id.sytevo_bind_form_email_menu)
        email.type(R.id.mosdk_et_user, "mailman")
        email.type(R.id.mosdk_et_pwd1, "secret2")
        email.type(R.id.mosdk_et_pwd2, "secret2")
        email.type(R.id.mosdk_et_email, "mail@example.com")
        email.tap(R.id.mosdk_id_join)
        Game.settle { Game.sdk.getUser()?.getName() == "mailman" }
        assertTrue(Game.unityMessages().last { it.startsWith("OnMsg:OnLogin") }.startsWith("OnMsg:OnLoginSuccess;{\"user\":\"${Game.sdk.getUser()!!.getID()}\""))
        server.stop()
    }
}
