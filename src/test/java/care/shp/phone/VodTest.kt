package care.shp.phone

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import care.shp.host.ShadowBleBonding
import care.shp.host.ShadowBleGatt
import care.shp.host.ShadowWearable
import care.shp.services.dashboard.activity.activity.ExerciseResultActivity
import care.shp.services.vod.activity.VodDetailActivity
import care.shp.services.vod.activity.VodMainActivity
import care.shp.services.vod.activity.VodPlayerActivity
import care.shp.services.vod.activity.ZoneInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Video classes, from the Menu tab's class entries, signed in. */
class VodTest : PhoneTest() {
    /** Signs the seed member (a programme user) in through the login screen and opens the Menu tab. */
    private fun menuTab() {
        signIn()
        host.step("tap:layout_tab_menu")
        host.settle(1000)
    }

    /** Taps the Menu tab's entry [name]. */
    private fun openMenu(name: String) {
        val list = host.find("recycler_menu") as RecyclerView
        for (i in 0 until list.adapter!!.itemCount) {
            if (host.shows(name)) break
            list.scrollToPosition(i)
            host.settle(100)
        }
        var v = host.find(name) ?: error("no '$name' in the menu")
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
        host.settle(1000)
    }

    /** The play time the player shows, in seconds. */
    private fun played() = (host.find("tv_play_time") as TextView).text.split(" / ")[0].split(":").let { (h, m, s) ->
        h.toInt() * 3600 + m.toInt() * 60 + s.toInt()
    }

    /** A finger taps the view twice in quick succession. */
    private fun doubleTap(v: View) {
        val t = SystemClock.uptimeMillis()
        for ((at, action) in listOf(0L to MotionEvent.ACTION_DOWN, 50L to MotionEvent.ACTION_UP, 150L to MotionEvent.ACTION_DOWN, 200L to MotionEvent.ACTION_UP)) {
            MotionEvent.obtain(t + if (action == MotionEvent.ACTION_DOWN) at else at - 50, t + at, action, 1f, 1f, 0)
                .also { v.dispatchTouchEvent(it); it.recycle() }
        }
        host.settle(500)
    }

    /**
     * A basic class chosen through the goal filter plays with its controls (pause, play, a double tap skips
     * ahead); stopped after two minutes it is saved and shown on its result screen.
     */
    @Test
    fun classPlaysAndIsSaved() {
        menuTab()
        openMenu("기본 수업")
        assertEquals(VodMainActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("전신 근력 운동") && host.shows("아침 스트레칭"))
        host.run(listOf("tap:ll_spinner", "tap:유연성", "wait:1000"))
        assertFalse(host.shows("전신 근력 운동"))
        host.run(listOf("tap:아침 스트레칭", "wait:1000"))
        assertEquals(VodDetailActivity::class.java, host.current!!.javaClass)
        host.run(listOf("tap:btn_start_training", "wait:1000"))
        assertEquals(VodPlayerActivity::class.java, host.current!!.javaClass)
        // The clip of three minutes loads and plays: the time runs; paused it stands; a double tap skips 10 s ahead.
        host.run(listOf("video:videoView=180000", "wait:2000"))
        assertTrue((host.find("tv_play_time") as TextView).text.endsWith("/ 00:03:00"))
        val play = host.find("btn_play")!!
        assertTrue(play.isSelected && played() >= 1)
        // The controls stand on the screen, each of its own size and apart, and the video's two tap halves
        // share its width (plain wrap_content Views took the screen and the controls lay on one another).
        val shown = listOf("btn_prev", "btn_backward", "btn_play", "btn_forward", "btn_next", "seek_bar_play_time", "tv_play_time")
            .map { id -> android.graphics.Rect().also { assertTrue(id, host.find(id)!!.getGlobalVisibleRect(it) && it.width() > 0 && it.height() > 0) } }
        assertTrue(shown.indices.all { i -> shown.indices.all { j -> i == j || !android.graphics.Rect.intersects(shown[i], shown[j]) } })
        val (left, right) = listOf("leftTabView", "rightTabView").map { host.find(it)!! }
        assertTrue(left.width > 0 && left.width == right.width && left.height == right.height && left.height > play.height)
        host.run(listOf("tap:btn_play", "wait:2000"))
        val paused = played()
        assertFalse(play.isSelected)
        host.run(listOf("wait:2000"))
        assertEquals(paused, played())
        host.run(listOf("tap:btn_play", "wait:1000"))
        assertTrue(play.isSelected)
        val before = played()
        doubleTap(host.find("rightTabView")!!)
        host.settle(1000)
        assertTrue(played() >= before + 10)
        host.run(listOf("wait:120000", "back"))
        host.run(listOf("tap:확인", "wait:2000"))
        assertEquals(ExerciseResultActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("스트레칭"))
        // Played without a band: the server counts the class's MET (stretching, 2.3) for the member's 70 kg over 2 minutes.
        assertEquals("6", (host.find("소모 칼로리")!!.parent as android.view.View).findViewById<TextView>(care.shp.R.id.tv_value).text.toString())
        // The class's intensity, its programme's level.
        assertEquals("초급", (host.find("운동 강도")!!.parent as android.view.View).findViewById<TextView>(care.shp.R.id.tv_value).text.toString())
    }

    /** A member with premium classes (the home's prmuVodYn) sees them by week; one opens with its clips. */
    @Test
    fun premiumClassesByWeek() {
        menuTab()
        openMenu("전문가 수업")
        assertEquals(VodMainActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("건강 프로그램 - 2주차"))
        assertTrue(host.shows("1주차 전문가 수업") && host.shows("2주차 전문가 수업"))
        host.run(listOf("tap:ll_spinner", "tap:1주차", "wait:1000"))
        assertFalse(host.shows("2주차 전문가 수업"))
        host.run(listOf("tap:1주차 전문가 수업", "wait:1000"))
        assertEquals(VodDetailActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("런지"))
    }

    /** A coach mission's class (seed: coached@'s class mission) opens from the mission; its first play logs the class (VODLogModel) and completes the mission. */
    @Test
    fun aMissionsClassIsLogged() {
        signIn("coached@shp.example", "Coached135!")
        host.run(listOf("intent:care.shp.services.auth.activity.IntroActivity;notificationMode=1101", "wait:1500"))
        repeat(3) { if (!host.shows("스트레칭 수업 듣기")) host.step("swipe:recycler_mission_list") }
        host.run(listOf("tap:스트레칭 수업 듣기", "wait:1000", "tap:미션 하러 가기", "wait:1500"))
        assertEquals(VodDetailActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("아침 스트레칭"))
        host.run(listOf("tap:btn_start_training", "wait:1000", "video:videoView=180000", "wait:1000"))
        assertTrue(serverOutput().contains("[class] coached@shp.example plays class 102"))
        assertTrue(serverOutput().contains("POST /shpV2/api/mssn/complete -> 200 0000"))
    }

    /** With the band connected (paired from the Menu tab's device entry) the player offers the heart-rate zones; ZoneInfoActivity shows the five. */
    @Test
    @Config(shadows = [ShadowWearable::class, ShadowBleGatt::class, ShadowBleBonding::class], instrumentedPackages = ["com.google.android.gms.wearable.Wearable"])
    fun heartRateZonesWithTheBand() {
        menuTab()
        openMenu("워치")
        host.run(listOf("band:1.0.3", "tap:cb_band3", "tap:btn_connect", "bluetooth:on", "wait:500", "tap:SHP Band : C0:FF:EE:00:06:01"))
        repeat(40) { if (host.find("btn_goal_calorie")?.isShown != true) host.settle(250) }
        host.run(listOf("back", "wait:500"))
        openMenu("기본 수업")
        host.run(listOf("tap:아침 스트레칭", "wait:1000", "tap:btn_start_training", "wait:1000", "video:videoView=180000", "wait:1000", "tap:layout_zone_info", "wait:500"))
        assertEquals(ZoneInfoActivity::class.java, host.current!!.javaClass)
        assertTrue((1..5).all { host.shows("ZONE $it") } && host.shows("최대 심박수 90~100") && host.shows("지방 연소"))
    }
}
