package care.shp.phone

import care.shp.services.challenge.activity.ChallengeActivity
import care.shp.services.challenge.activity.ChallengeUserRegisterActivity
import care.shp.services.dashboard.home.activity.GroundActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Issue 13, job 1: challenges (seed: challenger@shp.example joins challenge 401). */
class ChallengeTest : PhoneTest() {
    private fun signIn(id: String, password: String) {
        host.launch()
        host.run(listOf("tap:확인", "grant", "tap:나중에", "wait:1000", "tap:ll_email", "type:et_email=$id", "type:et_password=$password"))
        toGround(host, "tap:btn_login")
    }

    @Test
    fun joinedByDeepLinkThenCertified() {
        signIn("challenger@shp.example", "Challenger135!")
        host.run(listOf("intent:care.shp.services.auth.activity.IntroActivity;data=shp://challenge?type=challengeParticipant&prgSeq=401", "wait:1500"))
        assertEquals(ChallengeUserRegisterActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("겨울 칼로리 챌린지"))
        host.run(listOf("type:edt_user_name=홍길동", "type:edt_user_hp=010-1234-5678", "type:edt_employee_code=A100",
            "tap:group_name_input_layout", "tap:건강팀", "tap:btn_ok"))
        assertTrue(host.shows("챌린지를 신청할까요?"))
        host.run(listOf("tap:신청하기", "wait:1000"))
        assertTrue(host.shows("챌린지 신청이 완료되었습니다."))
        host.run(listOf("tap:확인", "wait:1500"))
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
        host.run(listOf("tap:겨울 칼로리 챌린지", "wait:1500"))
        assertEquals(ChallengeActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("나의 인증 피드(0)"))
        // A photo certification of an activity: the camera takes it, the feed and the values show it.
        host.run(listOf("tap:btn_add_feed", "wait:500", "tap:활동", "tap:btn_add_image", "camera", "wait:500", "tap:btn_feed_resist", "tap:확인", "wait:1500"))
        assertEquals(ChallengeActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("나의 인증 피드(1)"))
        assertTrue(host.shows("100"))
    }
}
