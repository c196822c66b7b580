package care.shp.phone

import care.shp.common.utils.shp.PreferencesUtil
import care.shp.services.auth.activity.LoginActivity
import care.shp.services.dashboard.home.activity.GroundActivity
import care.shp.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.net.URI

/** The start with a stored token, and what the app does when the server no longer takes it. */
class StoredTokenTest : PhoneTest() {
    private val port = URI(System.getProperty("shp.baseUrl")).port
    private val app get() = RuntimeEnvironment.getApplication()

    /** The server stand-in again, new and empty (seed only), with [options] (StubServer's usage). */
    private fun restartServer(vararg options: String) {
        StubServer.stop(port)
        StubServer.main(arrayOf(port.toString(), *options))
    }

    /** The next test gets the server with its usual options. */
    @After
    fun stopServer() = StubServer.stop(port)

    /** Signs up a company account by the SMS code the server prints: the app stores its tokens and opens Ground. */
    private fun signUp(): String {
        val id = "token${System.nanoTime()}"
        host.launch()
        host.run(listOf("tap:확인", "grant", "tap:나중에", "wait:1000", "tap:이메일로 회원가입",
            "type:et_input_email=$id", "tap:btn_send_auth_number"))
        val sms = Regex("""\[SMS] to the phone of $id@samsung\.com:\n(.*\n.*)""").find(serverOutput())!!.groupValues[1]
        host.run(listOf("sms:15880000=$sms", "type:et_password=Shp#7319q", "tap:btn_next", "tap:btn_skip"))
        toGround(host, "tap:동의")
        return "$id@samsung.com"
    }

    /** The app's process ends and the launcher starts it again: the stored preferences stay. */
    private fun restart() {
        host.close()
        newProcess()
        host.launch()
        host.settle(2000)
    }

    @Test
    fun aStoredTokenOpensGround() {
        signUp()
        restart()
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
    }

    @Test
    fun aTokenTheServerNoLongerKnowsLeadsToLogin() {
        signUp()
        restartServer()
        restart()
        host.step("tap:확인")
        assertEquals(LoginActivity::class.java, host.current!!.javaClass)
        assertEquals("", PreferencesUtil.getAccessToken(app))
    }

    @Test
    fun aSessionEndedElsewhereLogsOutWithTheDialog() {
        val id = signUp()
        // The same account signs in on another phone and takes the session over.
        assertTrue(signInOnAnotherPhone(id, "Shp#7319q"))
        // The new member's profile pop-up is closed first (나중에), as its window takes every touch.
        host.run(listOf("tap:button_later", "tap:image_menu_right_profile"))
        assertTrue(host.shows("로그인 정보가 만료되었습니다. 다시 로그인해 주세요."))
        host.step("tap:확인")
        assertEquals(LoginActivity::class.java, host.current!!.javaClass)
        assertEquals("", PreferencesUtil.getAccessToken(app))
    }

    @Test
    fun anExpiredAccessTokenIsRenewedByTheRefreshToken() {
        restartServer("--access-ttl", "3")
        signUp()
        val first = PreferencesUtil.getAccessToken(app)
        Thread.sleep(3500)
        restart()
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
        assertNotEquals(first, PreferencesUtil.getAccessToken(app))
    }
}
