/*
 * Drives the phone app through e-mail sign-in against the stub server and checks each outcome on
 * screen. Each test calls start, which launches the app, clears the first-run prompts and fills
 * the e-mail form. toEmailLogin repeats only the form part, so the dormant tests reuse it once
 * reactivation brings them back to LoginActivity. Codes sent by SMS or mail are read from
 * serverOutput, so the server must have printed them before each regex runs.
 */
package care.shp.phone

import care.shp.common.utils.shp.PreferencesUtil
import care.shp.services.auth.activity.DormantAccountActivity
import care.shp.services.auth.activity.EmailLoginActivity
import care.shp.services.auth.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.HttpURLConnection
import java.net.URL

/** Signing in by e-mail and password from the login screen, and the server's refusals. */
class EmailLoginTest : PhoneTest() {
    /**
     * Expects the login screen: it taps ll_email, fills both fields and fails the test unless the
     * e-mail form is then current.
     */
    private fun toEmailLogin(id: String, password: String) {
        host.run(listOf("tap:ll_email", "type:et_email=$id", "type:et_password=$password"))
        assertEquals(EmailLoginActivity::class.java, host.current!!.javaClass)
    }

    private fun start(id: String, password: String) {
        host.launch()
        // Clears the start-up prompts in the order they appear (확인, the permission grant, then
        // 나중에); the wait lets the login screen settle before its taps.
        host.run(listOf("tap:확인", "grant", "tap:나중에", "wait:1000"))
        toEmailLogin(id, password)
    }

    @Test
    fun aMemberSignsInToGround() {
        start("member@shp.example", "Member135!")
        toGround(host, "tap:btn_login")
        // A stored access token shows that the sign-in reached the app's preferences, not only the
        // screen.
        assertNotNull(PreferencesUtil.getAccessToken(host.current!!))
    }

    @Test
    fun aWrongPasswordIsRefusedWithItsMessage() {
        start("member@shp.example", "Wrong135!")
        host.step("tap:btn_login")
        assertTrue(host.shows("이메일 또는 비밀번호가 맞지 않습니다."))
        host.step("tap:확인")
        assertEquals(EmailLoginActivity::class.java, host.current!!.javaClass)
    }

    /** Dormant: the server refuses the sign-in (9229); a company account wakes by the SMS code, then signs in. */
    @Test
    fun aDormantCompanyAccountIsReactivatedByTheSmsCode() {
        start("sleeper@samsung.com", "Sleeper135!")
        host.step("tap:btn_login")
        assertTrue(host.shows("휴면 계정입니다. 본인 인증 후 이용해 주세요."))
        host.step("tap:확인")
        assertEquals(DormantAccountActivity::class.java, host.current!!.javaClass)
        host.run(listOf("tap:ll_sign_up_company", "type:et_input_email=sleeper", "tap:btn_send_auth_number"))
        // Group 1 takes the two lines below the server's SMS header, and they are delivered to the
        // app as a message from 15880000.
        val sms = Regex("""\[SMS] to the phone of sleeper@samsung\.com:\n(.*\n.*)""").find(serverOutput())!!.groupValues[1]
        host.run(listOf("sms:15880000=$sms", "tap:btn_next"))
        host.step("tap:확인")
        assertEquals(LoginActivity::class.java, host.current!!.javaClass)
        toEmailLogin("sleeper@samsung.com", "Sleeper135!")
        toGround(host, "tap:btn_login")
    }

    @Test
    fun aDormantPersonalAccountIsReactivatedByTheMailLink() {
        start("dormant@shp.example", "Dormant123!")
        host.run(listOf("tap:btn_login", "tap:확인", "tap:ll_sign_up_person", "type:et_input_email_auth=dormant@shp.example",
            "tap:btn_send_auth_number", "tap:확인"))
        // The captured URL sits two lines below the mail header; opening it here stands in for the
        // member's click and must answer 200 before btn_next.
        val link = Regex("""\[MAIL] to dormant@shp\.example:[^\n]*\n.*\n\s*(http\S+/mail/confirm\S+)""").find(serverOutput())!!.groupValues[1]
        assertEquals(200, (URL(link).openConnection() as HttpURLConnection).responseCode)
        host.run(listOf("tap:btn_next"))
        host.step("tap:확인")
        assertEquals(LoginActivity::class.java, host.current!!.javaClass)
        toEmailLogin("dormant@shp.example", "Dormant123!")
        toGround(host, "tap:btn_login")
    }

    /** Signed in on another phone: the app asks, and signing in here ends the other session. */
    @Test
    fun aSessionOnAnotherDeviceIsReplacedWhenTheUserAgrees() {
        // The other session has to exist first, so that this sign-in draws the server's prompt.
        assertTrue(signInOnAnotherPhone("member@shp.example", "Member135!"))
        start("member@shp.example", "Member135!")
        host.step("tap:btn_login")
        assertTrue(host.shows("다른 기기에서 로그인되어 있습니다. 로그인할까요?"))
        toGround(host, "tap:로그인")
    }
}
