package care.shp.phone

import care.shp.services.auth.activity.UserReAgreeTermsActivity
import care.shp.services.dashboard.home.activity.GroundActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Issue 3, job 7: a member who has not agreed to the current terms agrees again from the home screen's dialog. */
class TermsReAgreeTest : PhoneTest() {
    @Test
    fun aMemberAgreesToTheChangedTermsAgain() {
        host.launch()
        // member@shp.example (seed) joined before the terms changed: the home info asks for re-agreement.
        host.run(listOf("tap:확인", "grant", "tap:나중에", "wait:1000", "tap:ll_email",
            "type:et_email=member@shp.example", "type:et_password=Member135!"))
        toGround(host, "tap:btn_login")
        host.step("tap:재동의")
        assertEquals(UserReAgreeTermsActivity::class.java, host.current!!.javaClass)
        // Complete waits for both required terms.
        host.step("tap:cb_service_agree")
        assertFalse(host.find("btn_complete")!!.isEnabled)
        host.run(listOf("tap:cb_privacy_info", "tap:btn_complete"))
        assertTrue(host.shows("약관 재동의가 완료되었습니다."))
        host.run(listOf("tap:확인", "wait:1000"))
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
    }
}
