package care.shp.phone

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import care.shp.R
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.crash.CrashReporter
import care.shp.services.dashboard.article.activity.ArticleActivity
import care.shp.services.dashboard.article.activity.ArticleDetailActivity
import care.shp.services.dashboard.diary.activity.DiaryActivity
import care.shp.services.dashboard.diary.activity.DiaryInputWaterActivity
import care.shp.services.dashboard.home.activity.QRCodeActivity
import care.shp.services.goal.activity.GoalSettingActivity
import care.shp.services.dashboard.home.activity.GroundActivity
import care.shp.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.io.File
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL

/** The dashboard (Home and its tabs), start-up popups, deep links, member QR, goals, health stories, diary. */
class DashboardTest : PhoneTest() {
    private val port = URI(System.getProperty("shp.baseUrl")).port
    private val app get() = RuntimeEnvironment.getApplication()

    /** Each test starts with the server's seed only, so what one test saves does not show in another. */
    @Before
    fun freshServer() {
        StubServer.stop(port)
        StubServer.main(arrayOf(port.toString()))
    }

    @After
    fun stopServer() = StubServer.stop(port)

    /** What the app's background sync sends (DailySaveModel), sent with the app's stored token. */
    private fun dailySave(json: String) = post("/api/home/daily/save", json)

    /** A request to the server with the app's stored token, as the member's other devices send it. */
    private fun post(path: String, json: String): String {
        val conn = URL(System.getProperty("shp.baseUrl") + path).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        conn.setRequestProperty("access_token", PreferencesUtil.getAccessToken(app))
        conn.outputStream.use { it.write(json.toByteArray()) }
        return conn.inputStream.reader().readText()
    }

    private fun text(id: String) = (host.find(id) as android.widget.TextView).text.toString()

    private fun selectedTab() = listOf("layout_tab_home", "layout_tab_meal", "layout_tab_activity", "layout_tab_menu")
        .first { host.current!!.findViewById<View>(host.current!!.resources.getIdentifier(it, "id", "care.shp")).isSelected }

    /** The platform's clock passes [ms] for the program's timers, without waiting as long. */
    private fun timePasses(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        host.settle(300)
    }

    @Test
    fun homeShowsTheDashboardComputedForTheMemberAndPullReloadsIt() {
        signIn()
        // The routine cards ask for goals (none yet), the energy cards show nothing sent yet, the stories are the stand-in's.
        assertTrue(host.shows("걸음수 루틴을 설정해 주세요."))
        // A card's picture is an icon, not stretched across the screen.
        assertTrue(host.find("image_card")!!.width < host.find("layout_fragment")!!.width / 4)
        assertEquals("0", text("text_energy_burn_calorie"))
        assertTrue(host.current!!.findViewById<ViewGroup>(R.id.home_article).findViewById<ViewGroup>(R.id.layout_horizontal_scroll).childCount == 3)
        val today = SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(Date())
        assertTrue(dailySave("""{"waterList":[],"heartList":[],""" +
            """"walkList":[{"walkCount":4321,"walkCalory":150,"walkDate":"$today","bandYn":"N","wtchOs":"","wtchNm":""}]}""").contains("0000"))
        // Pull-to-refresh: Home's content pulled down and let go.
        host.run(listOf("pull:refreshLayout", "wait:1000"))
        assertEquals("150", text("text_energy_burn_calorie"))
        // A body value with a minus sign inside is no number and is shown as it came (it threw); "-12.34" is one.
        assertEquals("1-2" to "-12.3", care.shp.library.util.StringUtil.toDecimalFormat("1-2") to care.shp.library.util.StringUtil.toDecimalFormat("-12.34"))
        // The stories' cards show their pictures and open their story.
        assertTrue(serverOutput().contains("GET /shpV2/files/article/1.png"))
        host.swipeTo("image_thumbnail", "refreshLayout")
        host.run(listOf("tap:image_thumbnail#2", "wait:1000"))
        assertEquals(ArticleDetailActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("물 마시기 좋은 시간"))
    }

    @Test
    fun theUserInfoPopupSavesTheProfileAndTheBannerGoes() {
        signIn()
        assertTrue(host.shows("키와 몸무게를 입력해 주세요."))
        host.swipeTo("layout_input_user_info_banner", "refreshLayout")
        host.run(listOf("tap:layout_input_user_info_banner", "tap:radio_button_man", "tap:text_birth", "tap:btn_complete",
            "type:edit_height=175", "type:edit_weight=70.5", "tap:button_ok", "wait:1000"))
        assertFalse(host.shows("키와 몸무게를 입력해 주세요."))
        // The basal rate the stand-in computes from the new profile (born 1990.06.15, male, 175 cm, 70.5 kg).
        val age = Calendar.getInstance().get(Calendar.YEAR) - 1990
        assertEquals(Math.round(10 * 70.5 + 6.25 * 175 - 5 * age + 5).toString(), text("text_energy_basal_metabolic_rate_calorie"))
    }

    @Test
    fun deepLinksLandOnTheirTabs() {
        signIn()
        for ((mode, tab) in listOf(113 to "layout_tab_activity", 112 to "layout_tab_meal", 0 to "layout_tab_home", 114 to "layout_tab_activity")) {
            host.step("intent:care.shp.services.auth.activity.IntroActivity;notificationMode=$mode")
            host.settle(1000)
            assertEquals(GroundActivity::class.java, host.current!!.javaClass)
            assertEquals("mode $mode", tab, selectedTab())
        }
    }

    @Test
    fun theMemberQrShowsTheCardNumberAndClosesItself() {
        signIn()
        // The action bar's right-hand buttons show on Home.
        for (id in listOf("image_menu_right_profile", "image_menu_right_qr")) assertTrue(id, host.find(id)!!.getGlobalVisibleRect(android.graphics.Rect()))
        host.step("tap:image_menu_right_qr")
        host.settle(1000)
        val qr = host.current as QRCodeActivity
        assertEquals("카드번호 9410000012345678", text("tv_card_number"))
        assertEquals("9410000012345678", qr.readQrText())
        timePasses(31_000)
        assertTrue(qr.isFinishing || qr.isDestroyed)
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
        // A shake of the phone (x swings from +30 to -30 m/s² within about 120 ms) opens it again.
        host.step("sensor:accelerometer=" + (List(6) { "30,0,9.8" } + List(6) { "-30,0,9.8" }).joinToString(";"))
        host.settle(1000)
        assertEquals(QRCodeActivity::class.java, host.current!!.javaClass)
    }

    @Test
    fun startUpPopupsFollowOneAnotherAndRememberTheAnswers() {
        signIn("popup@shp.example", "Popup135!")
        // The password is older than 90 days: "later" asks the server to remind again in 30 days.
        assertTrue(host.shows("비밀번호를 바꾼 지 오래되었습니다. 변경해 주세요."))
        host.run(listOf("tap:다음에", "wait:1000"))
        assertTrue(serverOutput().contains("[PASSWORD] popup@shp.example is reminded again in 30 days"))
        // Then the notice (not again today), the event (never again) and the survey (not now); the notice and the event
        // show the pictures the server gives them.
        assertTrue(serverOutput().contains("GET /shpV2/files/picture/notice.png -> 200"))
        host.run(listOf("tap:오늘 하루 보지 않기", "wait:500"))
        assertTrue(serverOutput().contains("GET /shpV2/files/picture/event.png -> 200"))
        assertTrue((host.find("iv_event_image") as android.widget.ImageView).drawable is android.graphics.drawable.BitmapDrawable)
        host.run(listOf("tap:다시 보지 않기", "wait:500"))
        assertTrue(host.shows("건강 생활 설문"))
        assertTrue(host.shows("2026.12.01~2026.12.31"))
        host.run(listOf("tap:취소", "wait:500"))
        assertFalse(host.shows("건강 생활 설문"))
        // The next start shows only the survey.
        host.close()
        newProcess()
        host.launch()
        host.settle(2000)
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("건강 생활 설문"))
        assertFalse(host.shows("비밀번호 변경 안내"))
        assertFalse(host.shows("오늘 하루 보지 않기"))
        assertFalse(host.shows("다시 보지 않기"))
        // 참여하기 opens the survey's page.
        host.run(listOf("tap:참여하기", "web:load"))
        assertTrue(serverOutput().contains("surveyMain.view -> 200: 설문"))
    }

    @Test
    fun eachTabLoadsWithoutAnErrorAndPullReloadsTheCurrentOne() {
        signIn()
        for (tab in listOf("layout_tab_meal", "layout_tab_activity")) {
            host.run(listOf("tap:$tab", "wait:1000"))
            assertEquals(tab, selectedTab())
            assertTrue(tab, ShadowDialog.getShownDialogs().none { it.isShowing })
        }
        assertEquals("0", text("text_burn_calorie"))
        // An exercise entered on the member's other phone; pulling the Activity tab shows it.
        val today = SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(Date())
        assertTrue(post("/api/activity/exercise/input/save", """{"exerciseId":"EH0211","exerciseName":"달리기",""" +
            """"exrcsIntnstyCd":"M","exerciseMinute":"30","consumedCalories":"240","startDateTime":"${today}0700"}""").contains("0000"))
        // The tab's content takes its own touches (BaseHomeCalendarFragment): the pull starts on its calendar.
        host.run(listOf("pull:weekly_progress_calendar", "wait:1000"))
        assertEquals("activity", "layout_tab_activity", selectedTab())
        assertEquals("240", text("text_burn_calorie"))
        // The tab's month calendar asks which days have exercise.
        host.run(listOf("tap:layoutImageCalendar", "wait:1000"))
        assertTrue(serverOutput().contains("GET /shpV2/api/home/recordDate?monthDate=${today.substring(0, 6)} -> 200 0000"))
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it !is com.google.android.material.bottomsheet.BottomSheetDialog })
        // The network gone (the server out of reach), the Meal tab's week strip slid to last week asks for that week's days:
        // the app says it failed and goes on, with no crash (the app's crash handler writes none).
        host.run(listOf("back", "tap:layout_tab_meal", "wait:1000"))
        StubServer.stop(port)
        host.run(listOf("slide:viewPagerWeek=right", "wait:1000"))
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows(app.getString(R.string.common_dialog_error_01)))
        val crashes = File(CrashReporter.context!!.getExternalFilesDir(null), "crashReports").listFiles().orEmpty().map { it.readText() }
        assertTrue(crashes.joinToString { it.lineSequence().first() }, crashes.none { it.contains("RequestException") })
    }

    @Test
    fun goalsAreReadSavedRefusedOutOfRangeAndShownOnHome() {
        signIn()
        host.step("tap:걸음수 루틴을 설정해 주세요.")
        host.settle(1000)
        assertEquals(GoalSettingActivity::class.java, host.current!!.javaClass)
        assertEquals("10,000", text("tv_goal_step"))
        // The member weighs 70 kg: the goal may be 30 to 110 kg (the code's range around the current weight); 120 is refused.
        host.run(listOf("tap:btn_setting_goal", "type:edt_weight_value=120", "done:edt_weight_value"))
        assertTrue(host.shows("최대 입력값을 넘었습니다."))
        host.step("tap:확인")
        assertEquals("110", text("edt_weight_value"))
        host.run(listOf("seek:sb_goal_step=3", "seek:sb_goal_water=10", "tap:btn_setting_goal", "wait:1000"))
        assertEquals("8,000", text("tv_goal_step"))
        assertEquals("1,500", text("tv_goal_water"))
        assertTrue(serverOutput().contains("[GOAL] member@shp.example: weight 110.0, steps 8000, water 1500"))
        host.step("back")
        host.settle(1000)
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("/8,000"))
    }

    @Test
    fun healthStoriesListFilterPageAndCountLikesAndShares() {
        signIn()
        host.swipeTo("text_more", "refreshLayout")
        host.run(listOf("tap:text_more", "wait:1000"))
        assertEquals(ArticleActivity::class.java, host.current!!.javaClass)
        // Page 1: the ten newest stories of every kind, without the empty list's message.
        assertTrue(host.shows("#마음"))
        assertFalse(host.shows("등록된 글이 없습니다."))
        host.run(listOf("tap:운동", "wait:1000"))
        assertTrue(host.shows("#운동"))
        assertFalse(host.shows("#마음"))
        host.run(listOf("tap:#운동", "wait:1000"))
        assertEquals(ArticleDetailActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("걷기 전 준비 운동"))
        // Each count has its word.
        assertTrue(host.shows("좋아요") && host.shows("공유"))
        val like = host.find("check_box_like") as android.widget.CheckBox
        val likes = like.text.toString()
        host.run(listOf("tap:check_box_like", "wait:500"))
        assertTrue(like.isChecked)
        assertTrue("$likes -> ${like.text}", like.text.toString() != likes)
        val share = host.find("check_box_share") as android.widget.CheckBox
        val shares = share.text.toString()
        host.run(listOf("tap:check_box_share", "broadcast:care.shp.article.intentchooser.result", "wait:500"))
        assertTrue("$shares -> ${share.text}", share.text.toString() != shares)
        // The list's action bar has its back button.
        host.run(listOf("back", "wait:500", "tap:image_back_menu_left", "wait:500"))
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
    }

    @Test
    fun waterInputReachesTheDiaryAndHome() {
        signIn()
        // The water card holds its texts, so a person sees what to tap.
        assertTrue(host.find("layout_home_body_water")!!.height > 0)
        host.swipeTo("layout_home_body_water", "refreshLayout")
        host.run(listOf("tap:layout_home_body_water", "wait:500"))
        assertEquals(DiaryInputWaterActivity::class.java, host.current!!.javaClass)
        host.run(listOf("tap:tv_500", "tap:tv_500", "tap:tv_500", "tap:button_save", "wait:1500"))
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("물 섭취 목표 1000mL를 달성했습니다."))
        // The popup's animation slid its share buttons in (at its second-to-last frame) and captured the card for them.
        assertTrue(host.find("ll_layer")!!.translationY == 0f && (host.find("img_capture") as ImageView).drawable != null)
        assertTrue(serverOutput().contains("[DAILY] member@shp.example"))
        assertEquals("1500", text("text_home_body_water"))
        // The popup is closed (Home under it takes no touch); Home's top, where the energy card is, comes back as a finger drags the page down.
        host.step("tap:btn_close")
        repeat(3) { if (!host.onScreen("layout_home_energy_basal_metabolic")) host.step("pull:refreshLayout") }
        host.run(listOf("tap:layout_home_energy_basal_metabolic", "wait:1000", "tap:rb_intake_water", "wait:1000"))
        assertEquals(DiaryActivity::class.java, host.current!!.javaClass)
    }

    @Test
    fun theDiaryGraphsWeekAndMonthRanksLastWeekAndTakesSleep() {
        signIn()
        val today = LocalDate.now()
        val lastMonday = today.with(DayOfWeek.MONDAY).minusWeeks(1)
        val walk = { day: LocalDate, steps: Int -> """{"walkCount":$steps,"walkCalory":${steps / 30},"walkDate":"${day.format(DateTimeFormatter.BASIC_ISO_DATE)}","bandYn":"N","wtchOs":"","wtchNm":""}""" }
        assertTrue(dailySave("""{"waterList":[],"heartList":[],"walkList":[${walk(today, 4321)},${walk(lastMonday, 7000)}]}""").contains("0000"))
        host.run(listOf("tap:layout_home_energy_basal_metabolic", "wait:1000", "tap:rb_walk_count", "tap:fl_week", "wait:1000"))
        assertEquals(DiaryActivity::class.java, host.current!!.javaClass)
        // The phone's steps: the average of the days with steps in the period (this week, Sunday to Saturday).
        assertEquals("4,321", text("tv_center_value"))
        // The arrows move a whole week: back two, forward one.
        val day = DateTimeFormatter.ofPattern("yyyy년 MM월 dd일")
        val sunday = today.minusDays(today.dayOfWeek.value % 7L)
        fun week(weeksAgo: Long) = sunday.minusWeeks(weeksAgo).let { "${it.format(day)} ~ ${it.plusDays(6).format(day)}" }
        assertEquals(week(0), text("text_date"))
        // The period, its steps and the arrow are on the screen, not pushed below it.
        assertTrue(host.onScreen(week(0)) && host.onScreen("4,321") && host.find("calendarPrevLayout")!!.getGlobalVisibleRect(android.graphics.Rect()))
        host.run(listOf("tap:calendarPrevLayout", "wait:1000", "tap:calendarPrevLayout", "wait:1000"))
        assertEquals(week(2), text("text_date"))
        host.run(listOf("tap:calendarNextLayout", "wait:1000"))
        assertEquals(week(1), text("text_date"))
        host.run(listOf("tap:fl_month", "wait:1000"))
        assertEquals(if (lastMonday.month == today.month) "5,660" else "4,321", text("tv_center_value"))
        host.run(listOf("tap:calendarPrevLayout", "wait:1000"))
        assertEquals(today.minusMonths(1).withDayOfMonth(1).format(day), text("text_date").substringBefore(" ~"))
        // Sleep entered for today (the default 23:00 to 07:00) shows in the day's sleep and on Home.
        host.run(listOf("tap:rb_sleep", "tap:fl_day", "wait:1000", "tap:iv_add_btn", "wait:500", "tap:button_save", "wait:1000"))
        assertTrue(serverOutput().contains("POST /shpV2/api/sleep/save/hand -> 200 0000"))
        assertEquals("8", text("totalHourTextView"))
        // The total stands in the sleep circle, on the screen.
        assertTrue(host.find("totalHourTextView")!!.getGlobalVisibleRect(android.graphics.Rect()))
        // Last week's ranking: the member is the only one with steps.
        host.run(listOf("tap:ll_health_ranking", "wait:1000"))
        assertEquals("1위", text("tv_my_count"))
        assertEquals("7,000", text("tv_box_point"))
        // First of one: the rank bar is full.
        (host.find("pg_graph_line") as android.widget.ProgressBar).let { assertEquals(it.max, it.progress) }
        assertTrue(host.onScreen("7,000"))
        host.run(listOf("back", "wait:1000"))
        assertEquals(GroundActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("8시간 0분"))
    }
}
