package care.shp.wear

import android.os.Vibrator
import care.shp.ui.activity.ExerciseActivity
import care.shp.ui.activity.MainActivity
import care.shp.ui.activity.SummaryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVibrator

/** An exercise from the menu, its metrics, pause/resume, stop, the summary, and cancel. */
@RunWith(WearTestRunner::class)
class ExerciseTest {
    @Test
    fun exerciseMetricsStopSummaryAndBack() = Watch.prepare("exercise").run {
        step("tap:ll_card_view")
        step("grant")
        step("wait:1000")
        assertTrue(current is ExerciseActivity)
        step(sensors("HEART_RATE_BPM=150;DISTANCE=1200;TOTAL_CALORIES=30;LOCATION=37.56,126.97"))
        step("wait:2000")
        step(sensors("HEART_RATE_BPM=110;DISTANCE=300;TOTAL_CALORIES=10"))
        assertEquals("110", text("heart_rate_text"))
        assertEquals("Z2", text("heart_rate_zone"))
        assertEquals("40 kcal", text("calories_text"))
        assertEquals("1.50 km", text("distance_text"))
        // While an exercise runs, no passive data goes to the phone.
        assertFalse(report("exercise").contains("passive_data"))
        step("back")
        step("tap:btn_start")
        assertEquals("일시정지", text("tv_control_state"))
        step("tap:btn_start")
        assertEquals("진행", text("tv_control_state"))
        step("tap:btn_stop")
        step("wait:500")
        assertTrue(current is SummaryActivity)
        assertEquals("130", text("tv_value"))
        // Under two minutes: sent to the phone at once (3101), not kept.
        assertTrue(report("exercise").contains("\"commandType\":3101,\"command\":\"stop_exercise\""))
        // The 150 bpm reading (Z4) held until the 110 one: its time counts to Z4, not to Z2.
        assertTrue(report("exercise").contains("\\\"hrmZone2Tm\\\":0,\\\"hrmZone3Tm\\\":0,\\\"hrmZone4Tm\\\":3,"))
        // The finish button only on the last page.
        assertNull(find("btn_finish"))
        repeat(4) { step("slide:summary_view_pager=left") }
        step("wait:300")
        assertTrue(find("btn_finish") != null)
        // Paged back to the first page (a reused page view is bound again): no finish button.
        repeat(4) { step("slide:summary_view_pager=right") }
        step("wait:300")
        assertNull(find("btn_finish"))
        step("back")
        assertTrue(current is MainActivity)
    }

    @Test
    fun cancelFromThePhoneReturnsToMain() = Watch.prepare("exercise-cancel").run {
        step("tap:ll_card_view")
        step("grant")
        step("wait:1000")
        step(Watch.phone(21, "cancel_exercise"))
        step("wait:500")
        assertTrue(current is MainActivity)
    }

    @Test
    fun ambientModeTintsTheMetrics() = Watch.prepare("exercise-ambient").run {
        step("tap:ll_card_view")
        step("grant")
        step("wait:1000")
        val icon = find("heart_rate_icon") as android.widget.ImageView
        step("broadcast:com.google.android.wearable.compat.action.ENTER_AMBIENT")
        assertEquals(current!!.getColor(care.shp.R.color.color_orange), icon.imageTintList!!.defaultColor)
        step("broadcast:com.google.android.wearable.compat.action.EXIT_AMBIENT")
        assertEquals(android.graphics.Color.TRANSPARENT, icon.imageTintList!!.defaultColor)
        // The tint goes atop the picture (the layout's tintMode): a transparent one leaves the icon shown.
        assertEquals(android.graphics.PorterDuff.Mode.SRC_ATOP, icon.imageTintMode)
    }

    @Test
    fun enteringZoneFourOrFiveVibrates() = Watch.prepare("exercise-zones").run {
        step("tap:ll_card_view")
        step("grant")
        step("wait:1000")
        val vibrator = shadowOf(current!!.getSystemService(Vibrator::class.java))
        // Age 40, maximum 180: 110 is Z2, 150 Z4, 155 Z4 again, 170 Z5.
        for ((bpm, vibrates) in listOf(110 to false, 150 to true, 155 to false, 170 to true)) {
            ShadowVibrator.reset()
            step(sensors("HEART_RATE_BPM=$bpm"))
            assertEquals("$bpm bpm", vibrates, vibrator.milliseconds > 0)
        }
    }
}
