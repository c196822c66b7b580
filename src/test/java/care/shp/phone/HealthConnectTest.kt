package care.shp.phone

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import care.shp.services.healthdata.activity.HealthConnectActivity
import care.shp.services.healthdata.activity.HealthConnectGuideActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Issue 12 job 7: Health Connect, the steps Samsung Health wrote there, from the Menu tab. */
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
    }
}
