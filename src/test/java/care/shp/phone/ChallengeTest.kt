package care.shp.phone

import android.os.Environment
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import care.shp.services.challenge.activity.ChallengeActivity
import care.shp.services.challenge.activity.ChallengeCompleteActivity
import care.shp.services.challenge.activity.ChallengeFeedActivity
import care.shp.services.challenge.activity.ChallengeRankActivity
import care.shp.services.challenge.activity.ChallengeUserRegisterActivity
import care.shp.services.challenge.model.ChallengeRankInfoModel
import care.shp.services.challenge.model.data.ChallengeRankInfo
import care.shp.services.challenge.viewholder.RankPageHolder
import care.shp.services.dashboard.home.activity.GroundActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** Challenges (seed: challenger@shp.example joins challenge 401). */
class ChallengeTest : PhoneTest() {
    @Test
    fun joinedByDeepLinkThenCertified() {
        signIn("challenger@shp.example", "Challenger135!")
        host.run(listOf("intent:care.shp.services.auth.activity.IntroActivity;data=shp://challenge?type=challengeParticipant&prgSeq=401", "wait:1500"))
        assertEquals(ChallengeUserRegisterActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("겨울 칼로리 챌린지"))
        // An empty form is refused with the empty field's hint.
        host.step("tap:btn_ok")
        assertTrue(host.shows("이름을 입력해 주세요."))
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
        host.swipeTo("btn_add_feed", "viewPager")
        host.run(listOf("tap:btn_add_feed", "wait:500", "tap:활동", "tap:btn_add_image", "camera", "wait:500", "tap:btn_feed_resist", "tap:확인", "wait:1500"))
        assertEquals(ChallengeActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("나의 인증 피드(1)"))
        assertTrue(host.shows("100"))
        // The feed holds the certification; the calendar lists it on today's date.
        host.run(listOf("tap:나의 인증 피드(1)", "wait:1500"))
        assertEquals(ChallengeFeedActivity::class.java, host.current!!.javaClass)
        assertTrue(host.find("img_feed_thumb") != null)
        host.run(listOf("tap:인증 캘린더", "wait:1000"))
        assertTrue(host.shows(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy.MM.dd"))))
        assertTrue(host.find("tv_list_value").let { it is TextView && it.text.toString() == "100" })
        // The ranking, of the members and of the teams.
        host.run(listOf("back", "wait:1000"))
        assertTrue(host.find("rankLayout")!!.height > 0)
        host.run(listOf("tap:rankLayout", "wait:1500"))
        assertEquals(ChallengeRankActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("달리는곰"))
        // The headline's gap: the member's 100 kcal to the third's 300; the team's 500 on average ahead of the second's 450.
        assertTrue(host.shows("3위까지") && host.shows("200kcal 남았습니다"))
        // A second page of ranks (scrolled past the first 50) joins the list: it is told of the rows inserted before
        // its footer, as many as the page holds.
        val ranks = host.find("rankRecyclerView") as RecyclerView
        val told = ArrayList<String>()
        ranks.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) { told += "inserted $start+$count" }
            override fun onItemRangeChanged(start: Int, count: Int) { told += "changed $start+$count" }
            override fun onChanged() { told += "changed" }
        })
        val footer = ranks.adapter!!.itemCount - 1
        val page = ((host.find("viewPager") as ViewPager2).getChildAt(0) as RecyclerView).findContainingViewHolder(ranks) as RankPageHolder
        page.setData(ChallengeRankInfoModel.RS().apply { rankList = ArrayList((51..60).map { ChallengeRankInfo(usrNcknm = "회원$it", usrRnk = it) }) }, 2)
        assertEquals(listOf("inserted $footer+10"), told)
        // Shown again from a first page of 50 (the screen resumed), the list is told its rows changed; flung to its
        // end in one frame, it asks for the next page.
        page.setData(ChallengeRankInfoModel.RS().apply { nextPageYn = "Y"; rankList = ArrayList((1..50).map { ChallengeRankInfo(usrNcknm = "회원$it", usrRnk = it) }) }, 1)
        host.settle(100)
        ranks.scrollBy(0, 100000)
        host.settle(1000)
        assertEquals(2, page.pageNum)
        assertEquals("changed", told[1])
        host.run(listOf("tap:팀 순위", "wait:1000"))
        assertTrue(host.shows("팀 이름"))
        assertTrue(host.shows("활력팀"))
        assertTrue(host.shows("2위와의 차이는 50kcal"))
        // The members of the team joined.
        host.run(listOf("back", "wait:1000", "tap:팀 현황", "wait:1000"))
        host.swipeTo("팀원 보기", "viewPager")
        host.run(listOf("tap:팀원 보기", "wait:1000"))
        assertTrue(host.shows("건강팀(2)"))
        assertTrue(host.shows("도전회원"))
    }

    /** An entry to a challenge not yet begun (deep link 1202's screen) is changed, then cancelled. */
    @Test
    fun anEntryIsChangedThenCancelled() {
        signIn("challenger@shp.example", "Challenger135!")
        val link = "intent:care.shp.services.auth.activity.IntroActivity;data=shp://challenge?type=challengeParticipant&prgSeq=402"
        host.run(listOf(link, "wait:1500", "type:edt_user_name=홍길동", "type:edt_user_hp=01012345678", "type:edt_employee_code=A100",
            "tap:group_name_input_layout", "tap:활력팀", "tap:btn_ok", "tap:신청하기", "wait:1000", "tap:확인", "wait:1500"))
        // Opened again: the stored entry, saved with a new phone number.
        host.run(listOf(link, "wait:1500"))
        assertEquals(ChallengeUserRegisterActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("01012345678"))
        host.run(listOf("type:edt_user_hp=01098765432", "tap:저장", "wait:1000"))
        assertTrue(host.shows("신청 정보를 수정했습니다."))
        host.run(listOf("tap:확인", "wait:1500", link, "wait:1500"))
        assertTrue(host.shows("01098765432"))
        // Cancelled: the form is emptied and asks for a new entry.
        host.run(listOf("tap:신청 취소", "wait:500", "tap:btn_ok", "wait:1000"))
        assertFalse(host.shows("01098765432"))
        assertTrue(host.shows("신청하기"))
    }

    /** A step challenge's week (seed: walker@shp.example, challenge 404) from the steps the app saved. */
    @Test
    fun theStepWeekShowsTheDaysMet() {
        signIn("walker@shp.example", "Walker135!")
        // The challenge opened once, Home saves today's steps (8,500, past the goal of 8,000).
        host.run(listOf("sensor:step_counter=1000", "sensor:step_counter=9500", "tap:만보 걷기 챌린지", "wait:1500", "back",
            "wait:1500", "tap:만보 걷기 챌린지", "wait:1500"))
        assertTrue(host.shows(LocalDate.now().format(DateTimeFormatter.ofPattern("dd"))))
        assertEquals("1", (host.find("tv_value") as TextView).text.toString())
    }

    /** The completion certificate of a finished challenge (seed: finisher@shp.example, challenge 403) and its sharing. */
    @Test
    fun theCompletionCertificateIsShared() {
        signIn("finisher@shp.example", "Finisher135!")
        host.run(listOf("tap:가을 칼로리 챌린지", "wait:1500"))
        assertTrue(host.shows("챌린지를 완료했습니다."))
        host.run(listOf("tap:수료증 보기", "wait:1500"))
        assertEquals(ChallengeCompleteActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("소모 칼로리\n챌린지 완주증서"))
        assertTrue(host.shows("건강팀"))
        host.step("tap:btn_save")
        assertEquals("이미지를 저장했습니다.", ShadowToast.getTextOfLatestToast())
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SHP").listFiles()
        assertTrue(saved!!.any { it.name.endsWith(".jpg") && it.length() > 0 })
        host.step("tap:btn_share")
        assertTrue(host.shows("카카오톡"))
    }
}
