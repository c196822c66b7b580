package care.shp.phone

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.util.DateUtil
import care.shp.services.healthdata.activity.HealthConnectActivity
import care.shp.services.healthdata.activity.HealthConnectGuideActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** Health Connect, the steps Samsung Health wrote there, from the Menu tab. */
class HealthConnectTest : PhoneTest() {
    @Test
    fun linksHealthConnectAndSyncsTheSteps() {
        signIn()
        // Samsung Health wrote today's steps to Health Connect in two records, and a week ago's in one.
        host.run(listOf("health:steps=1200", "health:steps=2345", "health:steps=1500;days=7", "tap:layout_tab_menu", "wait:1000"))
        val menu = host.find("recycler_menu") as RecyclerView
        for (i in 0 until menu.adapter!!.itemCount) if (!host.shows("헬스 연동")) { menu.scrollToPosition(i); host.settle(100) }

        // The guide asks for Health Connect's permissions; the user allows them. Then it asks for Samsung Health's
        // link: the steps Samsung Health wrote show it, and the settings screen opens (with Health Connect's own).
        host.step("tap:헬스 연동")
        assertEquals(HealthConnectGuideActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("헬스 커넥트 연결"))
        host.run(listOf("tap:btn_request", "grant", "wait:500"))
        assertTrue(host.shows("삼성 헬스 연결"))
        host.run(listOf("tap:btn_request", "wait:1000"))
        assertEquals(HealthConnectActivity::class.java, host.current!!.javaClass)

        // Sync: the week's records are read (into the step table), the sync time shows.
        host.run(listOf("tap:btn_refresh", "wait:1000"))
        assertEquals("걸음 기록 3건을 가져왔습니다.", ShadowToast.getTextOfLatestToast())
        assertTrue((host.find("tv_refresh_time") as TextView).text.startsWith("마지막 동기화: "))

        // The step table keeps a row a day, today's two records as their sum, which Home counts as today's steps.
        host.run(listOf("back", "tap:layout_tab_home", "wait:1000"))
        assertEquals("삼성헬스 걸음수", (host.find("text_step_type") as TextView).text.toString())
        assertEquals("3,545", (host.find("text_step_count") as TextView).text.toString())

        // The day changes: the daily save sends the Samsung Health day of a week ago, which the server keeps.
        host.run(listOf("broadcast:android.intent.action.DATE_CHANGED", "wait:1000"))
        val weekAgo = DateUtil.format(DateUtil.getDate(-7), "yyyyMMdd")
        val walk = URL(System.getProperty("shp.baseUrl") + "/api/caloriebalance/statistics/walk?baseDate=$weekAgo")
            .openConnection().apply { setRequestProperty("access_token", PreferencesUtil.getAccessToken(RuntimeEnvironment.getApplication())) }
            .getInputStream().reader().readText()
        assertTrue(walk, walk.contains("\"mbCnt\":1500"))
        // The diary shows it under Samsung Health's steps, in the week (Sunday to Saturday) before this one.
        host.run(listOf("tap:layout_home_energy_basal_metabolic", "wait:1000", "tap:rb_walk_count", "tap:fl_week", "wait:1000",
            "tap:calendarPrevLayout", "wait:1000"))
        assertEquals("삼성 헬스 걸음 수", (host.find("tv_center_title") as TextView).text.toString())
        assertEquals("1,500", (host.find("tv_center_value") as TextView).text.toString())
    }
}
