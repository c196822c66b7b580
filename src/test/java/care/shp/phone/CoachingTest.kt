package care.shp.phone

import android.widget.ImageView
import care.shp.common.ui.picker.activity.ImageDetailActivity
import care.shp.services.coaching.list.CoachingActivity
import care.shp.services.coaching.program.ProgramInfoActivity
import care.shp.services.dashboard.home.activity.GroundActivity
import care.shp.services.mission.activity.MissionActivity
import care.shp.services.mission.activity.MissionDetailActivity
import care.shp.services.mission.activity.MissionRankActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate

/** Coach missions and the coaching chat of a program member (seed: coached@shp.example). */
class CoachingTest : PhoneTest() {
    /** Today's missions (deep link 1101), one done from its detail, the ranking, one routed to its screen, past missions by the calendar's range. */
    @Test
    fun aMissionIsDoneFromItsDetail() {
        signIn("coached@shp.example", "Coached135!")
        host.run(listOf("intent:care.shp.services.auth.activity.IntroActivity;notificationMode=1101", "wait:1500"))
        assertEquals(MissionActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("코칭회원님의 오늘 미션"))
        assertTrue(host.shows("남은 미션 4 / 4"))
        // The progress circle has its size on the info pager's page.
        assertTrue(host.onScreen("circleView"))
        assertTrue(host.shows("코치에게 메시지 보내기"))
        // The completion view shows with the mission alerts on.
        host.step("tap:cs_mission_push_yn")
        host.run(listOf("tap:cl_mission_list_item_wrapper", "wait:1000"))
        assertEquals(MissionDetailActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("오늘의 건강 다짐 확인"))
        host.run(listOf("tap:미션 확인하기", "tap:완료"))
        assertTrue(host.shows("오늘의 건강 다짐 확인 달성!\n코치미션 목록을 확인해 주세요."))
        assertTrue(host.shows("미션 완료"))
        // The done mission's button is disabled: a tap on it sends nothing more.
        host.step("tap:미션 완료")
        assertEquals(1, Regex("POST /shpV2/api/mssn/complete").findAll(serverOutput()).count())
        host.run(listOf("back", "wait:1000"))
        assertEquals(MissionActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("남은 미션 3 / 4"))
        host.run(listOf("tap:ll_mission_rank", "wait:1000"))
        assertEquals(MissionRankActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("1개"))
        // The ranking's info opens from its word and shows its rules on screen; its close returns to the ranking.
        host.run(listOf("tap:미션 순위 안내", "wait:300"))
        assertTrue(host.onScreen("미션을 많이 완료할수록 순위가 올라갑니다."))
        host.step("tap:image_back_menu_left")
        assertTrue(host.onScreen("미션 순위 안내"))
        // MissionManager routes the message mission to the chat; a message sent there completes it.
        host.run(listOf("back", "wait:1000", "tap:코치에게 메시지 보내기", "wait:1000"))
        assertEquals(MissionDetailActivity::class.java, host.current!!.javaClass)
        host.run(listOf("tap:미션 하러 가기", "wait:1500"))
        assertEquals(CoachingActivity::class.java, host.current!!.javaClass)
        host.run(listOf("type:input=오늘 컨디션 좋아요.", "tap:btn_chat_send"))
        assertTrue(host.shows("코치에게 메시지 보내기 달성!\n코치미션 목록을 확인해 주세요."))
        host.run(listOf("wait:1500", "back", "wait:500", "back", "wait:1000"))
        assertEquals(MissionActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("남은 미션 2 / 4"))
        // Past missions by date range: the calendar's range of the program's first day leaves out the record of two days ago.
        host.run(listOf("tap:rdo_complete", "wait:1000"))
        assertTrue(host.shows("체중 기록하기"))
        val firstDay = LocalDate.now().minusDays(14).dayOfMonth.toString()
        host.run(listOf("tap:ll_calendar", "wait:1000", "tap:$firstDay", "tap:$firstDay", "tap:btn_search", "wait:1000"))
        assertFalse(host.shows("체중 기록하기"))
        // The info pager's second page: the overall progress.
        host.step("slide:viewPager=left")
        assertTrue(host.onScreen("코칭회원님의 전체 미션"))
    }

    /** The coach's side, as a coach's tool does it: a message to the member (the server raises the chat's unread count). */
    private fun coachSays(id: String, text: String) {
        val conn = URL(System.getProperty("shp.baseUrl") + "/coach/message").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        conn.outputStream.use { it.write("""{"usrId":"$id","brdBody":"$text"}""".toByteArray()) }
        assertTrue(conn.inputStream.reader().readText().contains("0000"))
    }

    /** The unread count follows a coach's message; the chat shows it, sends text and a picture, reloads on a new one; the program's page; the push. */
    @Test
    fun theCoachingChat() {
        signIn("coached@shp.example", "Coached135!")
        val coaching = host.find("image_menu_right_coaching") as ImageView
        val readPicture = coaching.drawable.current
        coachSays("coached@shp.example", "점심은 드셨나요?")
        host.settle(1500)
        assertTrue(host.find("image_menu_right_coaching")!!.isSelected)
        // The unread state has a picture of its own.
        assertTrue(coaching.drawable.current !== readPicture)
        host.run(listOf("tap:image_menu_right_coaching", "wait:1500"))
        assertEquals(CoachingActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("점심은 드셨나요?"))
        host.run(listOf("type:input=네, 샐러드를 먹었어요.", "tap:btn_chat_send", "wait:1500"))
        assertTrue(host.shows("네, 샐러드를 먹었어요."))
        // A coach's answer while the chat is open: the count rises, the chat reads it and loads what is new.
        coachSays("coached@shp.example", "좋아요! 저녁도 기록해 주세요.")
        host.settle(3000)
        assertTrue(host.shows("좋아요! 저녁도 기록해 주세요."))
        // A picture from the camera: sent, then shown in the chat as the server's picture, which opens full size.
        host.run(listOf("tap:btn_image_send", "wait:500", "tap:btn_image_send", "camera:#3366CC", "wait:2500", "tap:chat_image", "wait:500"))
        assertEquals(ImageDetailActivity::class.java, host.current!!.javaClass)
        host.run(listOf("back", "wait:500", "tap:프로그램 정보", "wait:1000"))
        assertEquals(ProgramInfoActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("8주 건강 코칭"))
        // The coaching push: a snackbar over a screen other than Ground and the chat; a notification while the app is
        // away, which opens the chat.
        host.step("push:pushType=0")
        assertTrue(host.shows("새 코칭메시지가 도착했습니다."))
        host.run(listOf("home", "push:pushType=0", "notification:새 코칭메시지", "wait:1500"))
        assertEquals(CoachingActivity::class.java, host.current!!.javaClass)
    }
}
