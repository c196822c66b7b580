package care.shp.phone

import care.shp.dialog.CommonInputUserInfoDialog
import care.shp.host.Host
import care.shp.services.auth.activity.LoginActivity
import care.shp.services.auth.activity.SignUpProcessActivity
import care.shp.services.dashboard.home.activity.GroundActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** Signing up from the login screen, by a mail link (personal e-mail) or an SMS code (company). */
class SignUpTest : PhoneTest() {
    private fun toSignUp() {
        host.launch()
        host.run(listOf("tap:확인", "grant", "tap:나중에", "wait:1000", "tap:이메일로 회원가입"))
        assertEquals(SignUpProcessActivity::class.java, host.current!!.javaClass)
    }

    private fun agreeAndSignUp() {
        host.step("tap:btn_skip")
        toGround(host, "tap:동의")
        // A new member is asked for the profile on Home.
        assertTrue(ShadowDialog.getShownDialogs().any { it is CommonInputUserInfoDialog && it.isShowing })
    }

    @Test
    fun personalEmailSignsUpByTheMailLink() {
        val id = "mail${System.nanoTime()}"
        toSignUp()
        host.run(listOf("type:et_input_email=$id", "tap:sp_email_type", "tap:구글", "tap:btn_send_auth_number", "tap:확인"))
        val link = Regex("""\[MAIL] to $id@gmail\.com:[^\n]*\n.*\n\s*(http\S+/mail/confirm\S+)""").find(serverOutput())!!.groupValues[1]
        // Next before the link is opened: the server says the mail is not confirmed yet.
        host.run(listOf("tap:btn_next"))
        assertTrue(host.shows("이메일 인증이 완료되지 않았습니다."))
        host.step("tap:확인")
        assertEquals(200, (URL(link).openConnection() as HttpURLConnection).responseCode)
        host.run(listOf("tap:btn_next", "tap:확인"))
        // The id edited after the confirmation: Next asks the server again, which refuses the address no mail confirmed.
        assertTrue(host.find("et_input_email")!!.isEnabled)
        host.run(listOf("type:et_input_email=x$id", "type:et_password=Shp#7319q", "tap:btn_next"))
        assertTrue(host.find("btn_skip") == null)
        assertTrue(host.shows("등록된 이메일이 없습니다."))
        // The confirmed id again: confirmed again, the password follows.
        host.run(listOf("tap:확인", "type:et_input_email=$id", "tap:btn_next", "tap:확인", "type:et_password=Shp#7319q", "tap:btn_next"))
        agreeAndSignUp()
    }

    @Test
    fun companyEmailSignsUpByTheSmsCode() {
        val id = "corp${System.nanoTime()}"
        toSignUp()
        host.run(listOf("type:et_input_email=$id", "tap:btn_send_auth_number"))
        val sms = Regex("""\[SMS] to the phone of $id@samsung\.com:\n(.*\n.*)""").find(serverOutput())!!.groupValues[1]
        // A wrong code is refused on the screen; the code the server sent passes and the password follows.
        host.step("sms:15880000=" + sms.replace(Regex("""\(\d+\)"""), "(000000)"))
        assertTrue(host.shows("인증번호가 맞지 않습니다."))
        host.run(listOf("sms:15880000=$sms", "type:et_password=Shp#7319q"))
        assertFalse(host.find("et_otp_code")!!.isEnabled)
        host.step("tap:btn_next")
        agreeAndSignUp()
    }

    @Test
    fun aRegisteredEmailIsRefused() {
        toSignUp()
        host.run(listOf("type:et_input_email=member", "tap:sp_email_type", "tap:직접입력",
            "type:et_direct_input_domain=shp.example", "tap:btn_send_auth_number"))
        assertTrue(host.shows("이미 가입된 회원입니다."))
        assertFalse(serverOutput().contains("[MAIL] to member@shp.example"))
        host.step("tap:로그인")
        assertEquals(LoginActivity::class.java, host.current!!.javaClass)
    }
}

/** A step that signs in: it ends in GroundActivity, started without a crash. */
fun toGround(host: Host, step: String) {
    host.step(step)
    host.settle(2000)
    assertEquals(GroundActivity::class.java, host.current!!.javaClass)
}

/** A text on the screen; dialogs show their messages with no-break spaces (StringUtil.replaceBlankToText). */
fun Host.shows(text: String) = find(text) != null || find(text.replace(' ', '\u00a0')) != null

/** A text a person sees: shown and within the screen, not pushed below it or clipped away by its parents. */
fun Host.onScreen(text: String) = find(text)?.getGlobalVisibleRect(android.graphics.Rect()) == true

/** A person swipes [list] up until [key] is within the screen, to tap it. */
fun Host.swipeTo(key: String, list: String) = repeat(8) { if (!onScreen(key)) step("swipe:$list") }
