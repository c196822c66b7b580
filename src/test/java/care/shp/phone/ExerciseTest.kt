package care.shp.phone

import care.shp.services.dashboard.activity.activity.ActivityExerciseDetailActivity
import care.shp.services.dashboard.activity.activity.ActivityInputExerciseActivity
import care.shp.services.dashboard.activity.activity.ActivitySelectExerciseActivity
import care.shp.services.dashboard.activity.activity.ExerciseResultActivity
import care.shp.services.dashboard.home.activity.GroundActivity
import care.shp.services.coaching.list.CoachingActivity
import android.widget.TextView
import android.widget.VideoView
import care.shp.video.VideoActivity
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Issue 11: exercising, exercise records and video classes, from the phone app's start signed in. */
class ExerciseTest : PhoneTest() {
    /** Signs in as the seed member and opens the Activity tab. */
    private fun activityTab() {
        host.launch()
        host.run(listOf("tap:확인", "grant", "tap:나중에", "wait:1000", "tap:ll_email",
            "type:et_email=member@shp.example", "type:et_password=Member135!"))
        toGround(host, "tap:btn_login")
        host.run(listOf("tap:layout_tab_activity", "wait:1000"))
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
    }

    /** Job 1: the catalogue's tabs and search; the exercise chosen starts the exercise screen. */
    @Test
    fun chooseExercise() {
        activityTab()
        host.run(listOf("tap:button_start_exercise", "wait:1000"))
        assertEquals(ActivitySelectExerciseActivity::class.java, host.current!!.javaClass)
        // The outdoor tab lists outdoor exercises only; a search covers every tab.
        host.step("tap:실외")
        assertTrue(host.shows("걷기"))
        assertFalse(host.shows("러닝머신"))
        host.step("type:et_input_word=자전거")
        assertTrue(host.shows("자전거") && host.shows("실내 자전거"))
        assertFalse(host.shows("걷기"))
        host.step("tap:btn_clear_input")
        host.run(listOf("tap:실내", "tap:러닝머신", "wait:1000"))
        assertEquals(ActivityExerciseDetailActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("러닝머신"))
    }

    /**
     * Job 2: an indoor exercise runs (timer, foreground notification); stopped from the notification before two
     * minutes it is shown on its result screen and not saved.
     */
    @Test
    fun shortExerciseIsNotSaved() {
        activityTab()
        host.run(listOf("tap:button_start_exercise", "wait:1000", "tap:실내", "tap:러닝머신", "wait:1000"))
        // Exercising in the background needs location "all the time", which the system's settings give.
        host.run(listOf("tap:권한 변경", "allow:ACCESS_BACKGROUND_LOCATION", "wait:500"))
        host.run(listOf("tap:btn_start", "wait:3000"))
        assertTrue((host.find("tv_exercise_time") as TextView).text.toString() >= "00:00:02")
        // The notification's stop button.
        host.run(listOf("broadcast:play_type_stop", "wait:2000"))
        assertEquals(ExerciseResultActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("러닝머신"))
        // Back through the exercise choice to the Activity tab, which has no record of it.
        host.run(listOf("back", "wait:1000"))
        assertEquals(ActivitySelectExerciseActivity::class.java, host.current!!.javaClass)
        host.run(listOf("back", "wait:1000"))
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("운동 기록이 없습니다."))
    }

    /**
     * Job 2 and 3: an exercise of two minutes stopped from the notification is saved, shown on its result screen
     * (which offers to share it) and on the Activity tab.
     */
    @Test
    fun exerciseIsSaved() {
        activityTab()
        host.run(listOf("tap:button_start_exercise", "wait:1000", "tap:실내", "tap:러닝머신", "wait:1000",
            "tap:권한 변경", "allow:ACCESS_BACKGROUND_LOCATION", "wait:500", "tap:btn_start", "wait:120000"))
        val time = (host.find("tv_exercise_time") as TextView).text.toString()
        assertTrue(time, time >= "00:02:00" && time < "00:02:10")
        host.run(listOf("broadcast:play_type_stop", "wait:2000"))
        assertEquals(ExerciseResultActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("러닝머신"))
        host.run(listOf("tap:ll_share", "wait:500"))
        assertTrue(host.shows("text_kakao_talk"))
        host.run(listOf("tap:ll_transparent", "back", "wait:1000", "back", "wait:1000"))
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("러닝머신"))
        assertFalse(host.shows("운동 기록이 없습니다."))
    }

    /** Job 6: a video the coach sends to a program member's coaching chat plays in VideoActivity with its controls. */
    @Test
    fun coachsVideoPlays() {
        host.launch()
        host.run(listOf("tap:확인", "grant", "tap:나중에", "wait:1000", "tap:ll_email",
            "type:et_email=coached@shp.example", "type:et_password=Coached135!"))
        toGround(host, "tap:btn_login")
        val conn = URL(System.getProperty("shp.baseUrl") + "/coach/message").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        conn.outputStream.use { it.write("""{"usrId":"coached@shp.example","brdBody":"스트레칭 영상입니다.","ctntUrlList":["https://video.example/stretch.mp4"]}""".toByteArray()) }
        assertTrue(conn.inputStream.reader().readText().contains("0000"))
        host.run(listOf("wait:1500", "tap:image_menu_right_coaching", "wait:1500", "tap:chat_image", "wait:1000"))
        assertEquals(VideoActivity::class.java, host.current!!.javaClass)
        host.run(listOf("video:video_view=60000", "wait:1500"))
        assertTrue((host.find("video_view") as VideoView).isPlaying)
        assertTrue(host.shows("01:00"))
        host.run(listOf("back", "wait:1000"))
        assertEquals(CoachingActivity::class.java, host.current!!.javaClass)
    }

    /** Job 4 and 3: a record typed in shows on the Activity tab; it opens from there and is deleted. */
    @Test
    fun manualRecordIsShownAndDeleted() {
        activityTab()
        host.run(listOf("tap:button_input_exercise", "wait:1000"))
        assertEquals(ActivityInputExerciseActivity::class.java, host.current!!.javaClass)
        host.run(listOf("tap:ll_exercise", "wait:1000", "tap:유연성", "tap:요가", "wait:500", "tap:rb_high"))
        assertTrue(host.shows("요가"))
        host.run(listOf("tap:btn_input", "wait:1500"))
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("요가"))
        assertFalse(host.shows("운동 기록이 없습니다."))
        host.run(listOf("tap:요가", "wait:1500"))
        assertEquals(ExerciseResultActivity::class.java, host.current!!.javaClass)
        host.run(listOf("tap:tv_activity_delete", "tap:확인", "wait:1500"))
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("운동 기록이 없습니다."))
    }
}
