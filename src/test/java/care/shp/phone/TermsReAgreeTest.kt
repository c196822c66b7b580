package care.shp.phone

import care.shp.host.Host
import care.shp.services.auth.activity.UserReAgreeTermsActivity
import care.shp.services.dashboard.home.activity.GroundActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Terms revised after the user agreed are agreed again from the home screen (TermsUpdateModel). */
class TermsReAgreeTest : PhoneTest() {
    @Test
    fun revisedTermsAreAgreedAgainOnce() {
        // reagree@shp.example (seed) agreed before the service terms were revised.
        signIn("reagree@shp.example", "Reagree135!")
        assertTrue(host.shows("약관이 변경되었습니다. 다시 동의해 주세요."))
        host.step("tap:재동의")
        assertEquals(UserReAgreeTermsActivity::class.java, host.current!!.javaClass)
        // The required terms (service, privacy) gate the button; the optional ones stay unchecked.
        host.step("tap:cb_service_agree")
        assertFalse(host.find("btn_complete")!!.isEnabled)
        host.step("tap:cb_privacy_info")
        assertTrue(host.find("btn_complete")!!.isEnabled)
        host.step("tap:btn_complete")
        assertTrue(host.shows("약관 재동의가 완료되었습니다."))
        host.run(listOf("tap:확인", "wait:1000"))
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
        assertFalse(host.shows("약관이 변경되었습니다. 다시 동의해 주세요."))

        // The next start (stored token) goes to the home screen without asking again.
        val next = Host()
        next.launch()
        next.settle(2000)
        assertEquals(GroundActivity::class.java, next.current!!.javaClass)
        assertFalse(next.shows("약관이 변경되었습니다. 다시 동의해 주세요."))
    }
}
