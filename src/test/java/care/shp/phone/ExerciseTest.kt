package care.shp.phone

import care.shp.services.dashboard.activity.activity.ActivityExerciseDetailActivity
import care.shp.services.dashboard.activity.activity.ActivityExerciseLockModeActivity
import care.shp.services.dashboard.activity.activity.ActivityInputExerciseActivity
import care.shp.services.dashboard.activity.activity.ActivitySelectExerciseActivity
import care.shp.services.dashboard.activity.activity.ExerciseResultActivity
import care.shp.services.dashboard.home.activity.GroundActivity
import care.shp.services.coaching.list.CoachingActivity
import android.widget.TextView
import android.widget.VideoView
import care.shp.video.VideoActivity
import care.shp.host.ShadowMapView
import care.shp.host.ShadowBleBonding
import care.shp.host.ShadowBleGatt
import care.shp.host.ShadowWearable
import care.shp.common.utils.CommonUtil
import care.shp.services.dashboard.activity.teamshp.GXProgressDialog
import care.shp.stubserver.GxServer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URI
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import android.widget.GridView
import care.shp.R
import care.shp.interfaces.IExerciseListItemCallback
import care.shp.model.data.ExerciseListItemModel
import care.shp.services.dashboard.activity.customview.ActivityInputExerciseView
import org.robolectric.RuntimeEnvironment

/** Exercising, exercise records and video classes, from the phone app's start signed in. */
class ExerciseTest : PhoneTest() {
    /** Signs in as the seed member and opens the Activity tab. */
    private fun activityTab() {
        signIn()
        host.run(listOf("tap:layout_tab_activity", "wait:1000"))
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
    }

    /** The phone's GPS fixes of the outdoor exercise: 0.0001 degrees (11.1 m) apart, northwards. */
    private fun point(i: Int) = LatLng(37.5665 + i * 0.0001, 126.978)

    /** The catalogue's tabs and search; the exercise chosen starts the exercise screen. */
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
     * An indoor exercise runs (timer, foreground notification); stopped from the notification before two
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
     * An outdoor exercise of two minutes with the phone's GPS fixes: its distance, pace and calories, its route on
     * the map; stopped from the notification it is saved, shown on its result screen with the route handed to the map
     * (which offers to share it) and on the Activity tab.
     */
    @Test
    fun exerciseIsSaved() {
        activityTab()
        host.run(listOf("tap:button_start_exercise", "wait:1000", "tap:실외", "tap:걷기", "wait:1000",
            "tap:권한 변경", "allow:ACCESS_BACKGROUND_LOCATION", "wait:500", "location:${point(0).latitude},126.978", "wait:1000", "tap:btn_start"))
        // Four fixes 5.5 s apart, each 0.0001 degrees (11.1 m) north: 44 m at about 7 km/h.
        for (i in 1..4) host.run(listOf("wait:5000", "location:${point(i).latitude},126.978"))
        assertEquals("0.04", (host.find("tv_move_distance") as TextView).text.toString())
        // The calories are worked out each 10 s: at 23 s the screen shows those worked out at 20 s, not those of 10 s ("0").
        assertEquals("1", (host.find("text_calorie") as TextView).text.toString())
        val pace = (host.find("tv_avg_speed") as TextView).text.toString().toDouble()
        assertTrue("$pace", pace > 5 && pace < 9)
        // The map follows: the line from where the GPS first found the phone to its last fix, the camera there.
        val route = ShadowMapView.drawn(host.find("mv_google")!!)
        assertEquals((0..4).map(::point), route.lines.values.last().distinct())
        assertEquals(point(4), route.target)
        host.step("wait:98000")
        val time = (host.find("tv_exercise_time") as TextView).text.toString()
        assertTrue(time, time >= "00:02:00" && time < "00:02:10")
        host.run(listOf("broadcast:play_type_stop", "wait:2000"))
        assertEquals(ExerciseResultActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("걷기"))
        // The route of the saved record (from where it started): one line, markers at its start and end, the camera on its bounds.
        val result = ShadowMapView.drawn(host.find("mv_google")!!)
        assertEquals((0..4).map(::point), result.lines.values.single().distinct())
        assertEquals(listOf(point(0), point(4)), result.markers.values.toList())
        assertEquals(LatLngBounds(point(0), point(4)), result.bounds)
        // The speeds from the stored GPS fixes (the phone names no watch): about 7 km/h.
        val (max, min) = listOf("tv_max_speed", "tv_min_speed").map { (host.find(it) as TextView).text.toString().toDouble() }
        assertTrue("$min..$max", min > 5 && min <= max && max < 9)
        host.run(listOf("tap:ll_share", "wait:500"))
        assertTrue(host.shows("text_kakao_talk"))
        host.run(listOf("tap:ll_transparent", "back", "wait:1000", "back", "wait:1000"))
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("걷기"))
        assertFalse(host.shows("운동 기록이 없습니다."))
    }

    /**
     * With a watch: the paired Galaxy watch runs an indoor exercise with the phone (it answers ready and start)
     * and, stopped, sends its record with its heart-rate samples and its name; the record's result screen offers to
     * relabel it, and relabelled it shows as the exercise chosen.
     */
    @Test
    @Config(shadows = [ShadowWearable::class], instrumentedPackages = ["com.google.android.gms.wearable.Wearable"])
    fun watchExerciseIsRelabelled() {
        signIn()
        host.run(listOf("tap:layout_tab_menu", "wait:500"))
        val menu = host.find("recycler_menu") as RecyclerView
        for (i in 0 until menu.adapter!!.itemCount) if (!host.shows("워치")) { menu.scrollToPosition(i); host.settle(100) }
        host.run(listOf("tap:워치", "watch:on", "tap:cb_wear_os", "tap:btn_connect", "bluetooth:on", "wait:500", "tap:Galaxy Watch : watch"))
        fun watchSays(type: Int, command: String, vararg fields: Pair<String, Any>) =
            host.step("message:watch/app_capability_path;data=" + Gson().toJson(mapOf("commandType" to type, "command" to command, "result" to true) + fields))
        watchSays(1101, "set_profile")
        watchSays(3101, "set_favorite_exercise_list_response")
        host.step("wait:1500")
        host.run(listOf("back", "wait:1000", "tap:layout_tab_activity", "wait:1000", "tap:button_start_exercise", "wait:1000", "tap:실내",
            "tap:러닝머신", "wait:1000", "tap:권한 변경", "allow:ACCESS_BACKGROUND_LOCATION", "wait:500", "tap:btn_start"))
        // The watch readies and starts its exercise as the phone asks, within the phone's time-outs.
        watchSays(21, "ready_exercise")
        host.step("wait:500")
        watchSays(21, "start_exercise")
        host.run(listOf("wait:2000", "broadcast:play_type_stop"))
        val now = System.currentTimeMillis()
        val time = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
        val samples = listOf(100, 60, 20).map { mapOf("heartRate" to 120.0, "dateMillis" to now - it * 1000L, "date" to time.format(Date(now)).take(8)) }
        val record = mapOf("exerciseId" to "EH0325", "exerciseMinute" to 2, "startTime" to time.format(Date(now - 120_000)), "endTime" to time.format(Date(now)),
            "calories" to 20.0, "heartRateAvgValue" to 120.0, "heartRateMaxValue" to 120.0, "heartRateMinValue" to 120.0,
            "bndVrsnCd" to "C03199", "wtchDpNm" to "Galaxy Watch", "dataArray" to samples)
        watchSays(3101, "stop_exercise", "strJson" to Gson().toJson(record))
        host.step("wait:2500")
        assertEquals(ExerciseResultActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("러닝머신") && host.shows("Galaxy Watch"))
        host.run(listOf("tap:tv_activity_update", "wait:1000", "tap:걷기", "wait:1500"))
        assertTrue(serverOutput().contains("POST /shpV2/api/activity/exercise/modifyRealtimeItm -> 200"))
        assertTrue(host.shows("걷기"))
        assertFalse(host.shows("러닝머신"))
        // The relabelled record keeps its items, its burnt calories among them.
        assertTrue(host.shows("소모 칼로리"))
    }

    /**
     * Paused from the notification (the pause screen shows, the clock stands still) and resumed from it; paused
     * on the screen and resumed on the pause screen; locked, and unlocked by sliding the knob.
     */
    @Test
    fun pauseResumeAndLock() {
        activityTab()
        host.run(listOf("tap:button_start_exercise", "wait:1000", "tap:실내", "tap:러닝머신", "wait:1000",
            "tap:권한 변경", "allow:ACCESS_BACKGROUND_LOCATION", "wait:500", "tap:btn_start", "wait:2000"))
        fun time() = (host.find("tv_exercise_time") as TextView).text.toString()
        host.run(listOf("broadcast:play_type_pause", "wait:500"))
        assertTrue(host.find("btn_pause_resume") != null)
        val paused = time()
        host.step("wait:2000")
        assertEquals(paused, time())
        // The notification's start button, shown while paused, resumes.
        host.run(listOf("broadcast:play_type_start", "wait:1500"))
        assertTrue(host.find("btn_pause_resume") == null)
        assertTrue(time() > paused)
        host.run(listOf("tap:btn_start", "wait:500", "tap:btn_pause_resume", "wait:500"))
        assertTrue(host.find("btn_pause_resume") == null)
        host.run(listOf("tap:btn_lock", "wait:1500"))
        assertEquals(ActivityExerciseLockModeActivity::class.java, host.current!!.javaClass)
        assertTrue(time() > "00:00:03")
        host.run(listOf("slide:sbv_unlock=right", "wait:500"))
        assertEquals(ActivityExerciseDetailActivity::class.java, host.current!!.javaClass)
    }

    /** A video the coach sends to a program member's coaching chat plays in VideoActivity with its controls. */
    @Test
    fun coachsVideoPlays() {
        signIn("coached@shp.example", "Coached135!")
        val conn = URL(System.getProperty("shp.baseUrl") + "/coach/message").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        conn.outputStream.use { it.write("""{"usrId":"coached@shp.example","brdBody":"스트레칭 영상입니다.","ctntUrlList":["https://video.example/stretch.mp4"]}""".toByteArray()) }
        assertTrue(conn.inputStream.reader().readText().contains("0000"))
        host.run(listOf("wait:1500", "tap:image_menu_right_coaching", "wait:1500", "tap:chat_image", "wait:1000"))
        assertEquals(VideoActivity::class.java, host.current!!.javaClass)
        // The loading dialog shows until the video is prepared.
        assertTrue(ShadowDialog.getShownDialogs().any { it is care.shp.library.ui.dialog.ProgressDialog && it.isShowing })
        host.run(listOf("video:video_view=60000", "wait:1500"))
        assertTrue(ShadowDialog.getShownDialogs().none { it is care.shp.library.ui.dialog.ProgressDialog && it.isShowing })
        assertTrue((host.find("video_view") as VideoView).isPlaying)
        assertTrue(host.shows("01:00"))
        host.run(listOf("back", "wait:1000"))
        assertEquals(CoachingActivity::class.java, host.current!!.javaClass)
    }

    /**
     * The team exercise (팀 운동) with the band: chosen without a centre, the member certifies at one first; its
     * exercise asks the centre's GX server (getWifiInfo), joins the centre's Wi-Fi and connects to it (the GX stand-in),
     * which hears the member, the start, the band's heart rate and kcal and the result; with the GX server off the
     * member is asked to reconnect, and 취소 leaves the exercise.
     */
    @Test
    @Config(shadows = [ShadowWearable::class, ShadowBleGatt::class, ShadowBleBonding::class], instrumentedPackages = ["com.google.android.gms.wearable.Wearable"])
    fun teamExerciseReachesTheGxServer() {
        signIn()
        host.run(listOf("tap:layout_tab_menu", "wait:500", "tap:워치", "band:1.0.3;hr=110", "tap:cb_band3", "tap:btn_connect", "bluetooth:on", "wait:500",
            "tap:SHP Band : C0:FF:EE:00:06:01"))
        repeat(40) { if (host.find("btn_goal_calorie")?.isShown != true) host.settle(250) }
        host.run(listOf("back", "wait:500", "tap:layout_tab_activity", "wait:1000", "tap:button_start_exercise", "wait:1000", "tap:실내", "tap:팀 운동"))
        assertTrue(host.shows("센터 인증 후 팀 운동을 할 수 있습니다."))
        host.run(listOf("tap:btn_check", "wait:1000", "tap:국민체력센터 강남", "type:et_user_email=member@shp.example", "type:et_user_nickname=기존회원", "tap:btn_certification", "wait:1000",
            "tap:btn_check", "tap:팀 운동", "wait:1000", "tap:권한 변경", "allow:ACCESS_BACKGROUND_LOCATION", "wait:500"))
        // Off the centre's Wi-Fi (SHP-GX) the member is asked to join it; on it, the exercise connects to the GX server.
        assertFalse(serverOutput().contains("[GX] connect"))
        host.run(listOf("wifi:SHP-GX", "wait:1000"))
        assertTrue(ShadowDialog.getShownDialogs().any { it is GXProgressDialog })
        assertEquals("팀 운동에 연결되었습니다.", ShadowToast.getTextOfLatestToast())
        val age = CommonUtil.getProfile(host.current)!!.profile!!.age
        assertTrue(serverOutput(), serverOutput().contains("[GX] connect 기존회원 (${age}세)"))
        // The band reports its exercise each second: 110 bpm, 10 kcal a minute; two minutes, the least that is saved.
        host.run(listOf("tap:btn_start", "wait:121000"))
        assertTrue(serverOutput().contains("[GX] ready"))
        assertTrue(serverOutput(), Regex("""\[GX] data 기존회원 hr 110 bpm, [1-9]\d* kcal""").containsMatchIn(serverOutput()))
        // Paused 30 s, the band neither reports nor counts; resumed, it goes on from the 20 kcal the screen showed.
        host.run(listOf("tap:btn_start", "wait:30000", "tap:btn_pause_resume", "wait:2000"))
        assertEquals("20", (host.find("text_calorie") as TextView).text.toString())
        host.run(listOf("broadcast:play_type_stop", "wait:2000"))
        assertEquals(ExerciseResultActivity::class.java, host.current!!.javaClass)
        assertTrue(serverOutput().contains("[GX] summary {"))
        // The record (the band's, synced at the stop) carries the band's heart rate and kcal.
        assertTrue(serverOutput(), Regex("""\[GX] summary .*"exerciseMinute":2,.*"heartrateAvg":110,"heartrateMax":110,.*"calory":20,""").containsMatchIn(serverOutput()))
        // The centre's GX server is off: the member is asked to reconnect; 취소 leaves the exercise.
        GxServer.stop(URI(System.getProperty("shp.baseUrl")).port + 1000)
        host.run(listOf("back", "wait:1000", "tap:팀 운동", "wait:1500"))
        assertTrue(host.shows("연결이 끊어졌습니다. 다시 연결할까요?"))
        host.run(listOf("tap:취소", "wait:1000"))
        assertEquals(ActivitySelectExerciseActivity::class.java, host.current!!.javaClass)
    }

    /** A record typed in shows on the Activity tab; it opens from there and is deleted. */
    @Test
    fun manualRecordIsShownAndDeleted() {
        activityTab()
        host.run(listOf("tap:button_input_exercise", "wait:1000"))
        assertEquals(ActivityInputExerciseActivity::class.java, host.current!!.javaClass)
        host.run(listOf("tap:ll_exercise", "wait:1000", "tap:유연성", "tap:요가", "wait:500", "tap:rb_high",
            "tap:ll_exercise_time", "touch:wnp_hour=0.5,0.83", "tap:btn_complete"))
        assertTrue(host.shows("요가"))
        host.run(listOf("tap:btn_input", "wait:1500"))
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("요가"))
        assertFalse(host.shows("운동 기록이 없습니다."))
        // A second record typed in the same minute is kept beside the first (a record is named by its exercise too).
        host.run(listOf("tap:button_input_exercise", "wait:1000", "tap:ll_exercise", "wait:1000", "tap:수영", "wait:500", "tap:btn_input", "wait:1500"))
        assertTrue(host.shows("요가") && host.shows("수영"))
        host.run(listOf("tap:요가", "wait:1500"))
        assertEquals(ExerciseResultActivity::class.java, host.current!!.javaClass)
        // Burned for the member's weight: 1 hour 30 minutes at yoga's MET 3.0 for 70 kg (x 3.5 / 200).
        assertEquals("331", (host.find("소모 칼로리")!!.parent as android.view.View).findViewById<TextView>(care.shp.R.id.tv_value).text.toString())
        assertEquals("1시간 30", (host.find("운동 시간")!!.parent as android.view.View).findViewById<TextView>(care.shp.R.id.tv_value).text.toString())
        host.run(listOf("tap:tv_activity_delete", "tap:확인", "wait:1500"))
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
        assertFalse(host.shows("요가"))
        assertTrue(host.shows("수영"))
    }

    /** An empty list set after a full one leaves the grid's cells, and a tap on one gives its exercise. */
    @Test
    fun exerciseGridTapAfterAnEmptyList() {
        var picked: ExerciseListItemModel? = null
        val view = ActivityInputExerciseView(RuntimeEnvironment.getApplication(), object : IExerciseListItemCallback {
            override fun onClick(exerciseListItemModel: ExerciseListItemModel) { picked = exerciseListItemModel }
        })
        val walking = ExerciseListItemModel(null, "걷기", "EH0211", 3.5, "O", null)
        view.setExerciseList(listOf(walking))
        view.setExerciseList(emptyList())
        view.findViewById<GridView>(R.id.gv_fitness).performItemClick(null, 0, 0)
        assertEquals(walking, picked)
    }
}
