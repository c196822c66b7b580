package care.shp.phone

import care.shp.services.auth.activity.EmailLoginActivity
import care.shp.services.auth.activity.LoginActivity
import care.shp.services.auth.activity.SearchPasswordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.HttpURLConnection
import java.net.URL

/** A new password by the SMS code (company) or the mail link (person); the old one stops working. */
class SearchPasswordTest : PhoneTest() {
    private fun toSearch(type: String) {
        host.launch()
        // The steps before the last tap pass the permission screen, as PhoneTest.signIn does; type
        // names the row that picks company or person.
        host.run(listOf("tap:확인", "grant", "tap:나중에", "wait:1000", "tap:tv_search_password", "tap:$type"))
        assertEquals(SearchPasswordActivity::class.java, host.current!!.javaClass)
    }

    /** New password twice, the changed message, and back on the login screen. */
    private fun setNewPassword(password: String) {
        host.run(listOf("type:et_new_password=$password", "type:et_check_password=$password", "tap:btn_next"))
        assertTrue(host.shows("비밀번호를 변경했습니다."))
        host.step("tap:확인")
        assertEquals(LoginActivity::class.java, host.current!!.javaClass)
    }

    /** The old password is refused with the server's message; the new one signs in. */
    private fun signIn(email: String, old: String, new: String) {
        host.run(listOf("tap:ll_email", "type:et_email=$email", "type:et_password=$old", "tap:btn_login"))
        // The dialog's dismissal leaves the email screen with the address still typed, so only the
        // password is typed again.
        assertTrue(host.shows("이메일 또는 비밀번호가 맞지 않습니다."))
        host.step("tap:확인")
        assertEquals(EmailLoginActivity::class.java, host.current!!.javaClass)
        host.step("type:et_password=$new")
        toGround(host, "tap:btn_login")
    }

    @Test
    fun companyAccountGetsANewPasswordByTheSmsCode() {
        toSearch("ll_sign_up_company")
        host.run(listOf("type:et_input_email=pwfind", "tap:btn_send_auth_number"))
        // The group takes the two lines below the SMS header; the typed id pwfind is printed with
        // the company domain.
        val sms = Regex("""\[SMS] to the phone of pwfind@samsung\.com:\n(.*\n.*)""").find(serverOutput())!!.groupValues[1]
        // A wrong code is refused by the server; the code it sent opens the new-password step.
        host.run(listOf("sms:15880000=" + sms.replace(Regex("""\(\d+\)"""), "(000000)"), "tap:btn_next"))
        assertTrue(host.shows("인증번호가 맞지 않습니다."))
        host.run(listOf("tap:확인", "sms:15880000=$sms", "tap:btn_next"))
        setNewPassword("Shp#7319q")
        signIn("pwfind@samsung.com", "Company246!", "Shp#7319q")
    }

    @Test
    fun personalAccountGetsANewPasswordByTheMailLink() {
        toSearch("ll_sign_up_person")
        host.run(listOf("type:et_input_email_auth=pwfind@shp.example", "tap:btn_send_auth_number", "tap:확인"))
        val link = Regex("""\[MAIL] to pwfind@shp\.example:[^\n]*\n.*\n\s*(http\S+/mail/confirm\S+)""").find(serverOutput())!!.groupValues[1]
        // Opening the link confirms the mail at the server before Next is tapped; any answer but
        // 200 fails here.
        assertEquals(200, (URL(link).openConnection() as HttpURLConnection).responseCode)
        host.step("tap:btn_next")
        setNewPassword("Shp#7319q")
        signIn("pwfind@shp.example", "Person246!", "Shp#7319q")
    }

    @Test
    fun anAccountThatIsNotAMemberGetsNoCode() {
        toSearch("ll_sign_up_company")
        host.run(listOf("type:et_input_email=nobody", "tap:btn_send_auth_number"))
        assertTrue(host.shows("가입된 회원이 아닙니다."))
        // The refusal comes before any send, so no SMS line for the address is printed.
        assertFalse(serverOutput().contains("[SMS] to the phone of nobody@samsung.com"))
    }
}
