package care.shp.phone

import android.widget.TextView
import care.shp.ble.sensor.SensorConnectActivity
import care.shp.host.ShadowBleGatt
import care.shp.services.dashboard.activity.activity.ActivityExerciseDetailActivity
import care.shp.services.dashboard.activity.activity.ExerciseResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** The smart treadmill's exercise through the treadmill's sensor (near the phone: BleDevice). */
@Config(shadows = [ShadowBleGatt::class])
class TreadmillTest : PhoneTest() {
    /** Signs in as the seed member and chooses the smart treadmill to exercise on. */
    private fun chooseSmartTreadmill() {
        host.launch()
        host.run(listOf("tap:확인", "grant", "tap:나중에", "wait:1000", "tap:ll_email",
            "type:et_email=member@shp.example", "type:et_password=Member135!"))
        toGround(host, "tap:btn_login")
        host.run(listOf("tap:layout_tab_activity", "wait:1000", "tap:button_start_exercise", "wait:1000", "tap:실내", "tap:스마트 러닝머신", "wait:1000"))
    }

    private fun shown(id: String) = (host.find(id) as TextView).text.toString()

    /** The codes of the commands the app wrote to the treadmill's sensor (F1, code, ...). */
    private fun commands() = host.treadmill!!.device.written.map { it[1].toInt() }

    /**
     * The treadmill's QR code names its sensor: the app's scans find it and connect (the sensor's connect and time
     * commands answered), and the exercise screen takes the connected sensor over; stopped after two minutes the
     * exercise is saved with the sensor's distance.
     */
    @Test
    fun aScannedTreadmillSensorConnectsToTheExercise() {
        chooseSmartTreadmill()
        assertEquals(SensorConnectActivity::class.java, host.current!!.javaClass)
        host.run(listOf("bluetooth:on", "treadmill:SHP-TM01", "scan:SHP-TM01", "wait:14000"))
        assertTrue(commands().containsAll(listOf(0x01, 0x08)))
        assertEquals(ActivityExerciseDetailActivity::class.java, host.current!!.javaClass)
        assertEquals("SHP-TM01", shown("tv_sensor_name"))
        assertTrue(host.treadmill!!.device.connected)

        // Start: the sensor is told to start (03) and the server hears of the treadmill; its readings are shown.
        // The sensor's connection is reported once, so one exercise screen opens with one permission dialog, gone once answered.
        host.run(listOf("tap:권한 변경", "allow:ACCESS_BACKGROUND_LOCATION", "wait:500"))
        assertFalse(host.shows("운동 기록에는 항상 위치 권한이 필요합니다."))
        host.run(listOf("tap:btn_start", "wait:3000"))
        assertTrue(commands().contains(0x03))
        assertTrue(serverOutput().contains("exercises on treadmill SHP-TM01"))
        host.run(listOf("treadmill-reading:0.35,6.5,6.2"))
        assertEquals("0.35", shown("tv_move_distance"))
        assertEquals("6.5", shown("tv_current_speed"))
        assertEquals("6.2", shown("tv_avg_speed"))
        // Pause (05) and resume (03 again) from the pause screen.
        host.run(listOf("tap:btn_start", "wait:2500"))
        assertTrue(commands().contains(0x05))
        host.run(listOf("tap:btn_pause_resume", "wait:2500"))
        assertTrue(commands().lastIndexOf(0x03) > commands().lastIndexOf(0x05))
        // Stopped after two minutes: the sensor is stopped (06), the exercise saved with the sensor's distance, its result opens.
        host.run(listOf("wait:120000", "tap:btn_start", "wait:1000", "tap:btn_pause_stop", "wait:3000"))
        assertTrue(commands().contains(0x06))
        assertTrue(serverOutput().contains("exercise/saveMulti -> 200"))
        // The treadmill's scanner, started after the result, covers it, as on a phone; back shows the result.
        assertEquals(SensorConnectActivity::class.java, host.current!!.javaClass)
        host.step("back")
        assertEquals(ExerciseResultActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("0.35"))
        // The speeds come from the sensor's reading, kept with the exercise; the exercise screen's loading
        // spinner stays in its own window, under the result.
        assertEquals("6.50", shown("tv_max_speed"))
        assertEquals("6.50", shown("tv_min_speed"))
        assertNull(host.find("progress_circular"))
    }
}
