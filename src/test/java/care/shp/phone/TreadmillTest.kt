package care.shp.phone

import android.widget.TextView
import care.shp.ble.sensor.SensorConnectActivity
import care.shp.host.ShadowBleGatt
import care.shp.services.dashboard.activity.activity.ActivityExerciseDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Issue 16 job 6 and issue 11 job 7: the smart treadmill's exercise through the treadmill's sensor (near the phone: BleDevice). */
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
     * commands answered), and the exercise screen takes the connected sensor over.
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
    }
}
