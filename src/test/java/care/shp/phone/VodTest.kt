package care.shp.phone

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import care.shp.services.dashboard.activity.activity.ExerciseResultActivity
import care.shp.services.vod.activity.VodDetailActivity
import care.shp.services.vod.activity.VodMainActivity
import care.shp.services.vod.activity.VodPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Issue 11 job 5: video classes, from the Menu tab's class entries, signed in. */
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
     * Job 5: a basic class chosen through the goal filter plays with its controls (pause, play, a double tap skips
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
    }

    /** Job 5: a member with premium classes (the home's prmuVodYn) sees them by week; one opens with its clips. */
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
}
