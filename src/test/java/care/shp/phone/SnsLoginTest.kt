package care.shp.phone

import care.shp.services.auth.activity.LoginActivity
import care.shp.services.auth.activity.SignUpProcessActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Base64

/**
 * Kakao (the stand-in: KakaoAccountSignIn signs an account in on the device) and Facebook (the served
 * SDK: its login page in the browser is played by the browser step) from the login screen. The seed's SNS members
 * are known to the server stand-in by their tokens.
 */
class SnsLoginTest : PhoneTest() {
    private fun toLogin(vararg steps: String) {
        host.launch()
        host.run(listOf("tap:확인", "grant", "tap:나중에", "wait:1000") + steps)
    }

    @Test
    fun aNewKakaoUserSignsUp() {
        val id = System.nanoTime() % 1_000_000_000
        toLogin("intent:com.kakao.sdk.user.KakaoAccountSignIn;id=$id;email=kakao$id@kakao.com;nickname=카카오", "tap:ll_kakao")
        assertEquals(SignUpProcessActivity::class.java, host.current!!.javaClass)
        host.run(listOf("tap:tv_duplicate_check", "tap:확인", "tap:btn_next", "tap:btn_skip"))
        toGround(host, "tap:동의")
    }

    @Test
    fun aRegisteredKakaoUserSignsIn() {
        toLogin("intent:com.kakao.sdk.user.KakaoAccountSignIn;id=4002;email=kakao-member@kakao.com;token=kakao-token-of-member")
        toGround(host, "tap:ll_kakao")
    }

    @Test
    fun aRegisteredFacebookUserSignsInOnFacebooksPage() {
        toLogin("tap:iv_facebook")
        val signedRequest = "sig." + Base64.getEncoder().encodeToString("""{"user_id":"5001"}""".toByteArray())
        toGround(host, "browser:access_token=facebook-token-of-member;expires_in=5183999;signed_request=$signedRequest")
        // Facebook gives the birthday as MM/DD/YYYY, or MM/DD or YYYY only: those have no full date (they threw).
        assertEquals(listOf("19900315", "", ""), listOf("03/15/1990", "03/15", "1990").map { care.shp.library.util.StringUtil.getFormatBirthday(it) })
    }

    @Test
    fun nobodySignedInStaysOnTheLoginScreen() {
        // No Kakao account on the device: the login fails and the code shows its E1001 message.
        toLogin("tap:ll_kakao")
        assertTrue(host.shows("네트워크 연결을 확인해 주세요."))
        // Facebook's page closed without signing in: a cancel.
        host.run(listOf("tap:확인", "tap:iv_facebook", "back"))
        assertEquals(LoginActivity::class.java, host.current!!.javaClass)
    }
}
