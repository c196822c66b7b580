/*
 * Shows live accelerometer readings as three numbers and a scrolling graph. onCreate sets the
 * layout, binds the views in initView, and then calls initSensor. initSensor registers a listener
 * on the default accelerometer at SENSOR_DELAY_UI. This order matters because every event writes
 * into the views that initView binds. Each event updates the text views and appends the sample to
 * SensorGraphView, and the listener is kept so onDestroy can unregister it.
 */
package care.shp.proto.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener2
import android.hardware.SensorManager
import android.os.Bundle
import android.widget.TextView

import care.shp.R
import care.shp.common.base.activity.BaseActivity

import java.util.Arrays

class SensorActivity : BaseActivity()
{
    lateinit var tvX: TextView
    lateinit var tvY: TextView
    lateinit var tvZ: TextView
    lateinit var mGraphView: SensorGraphView
    /**
     * Holds the registered listener so onDestroy can unregister that same instance; it is null
     * before initSensor and after onDestroy.
     */
    private var sensorListener: SensorEventListener2? = null

    // Init - View
    private fun initView() {
        tvX = findViewById(R.id.accelerometer_x)
        tvY = findViewById(R.id.accelerometer_y)
        tvZ = findViewById(R.id.accelerometer_z)
        mGraphView = findViewById(R.id.graph_view)
    }

    // Init - 센서 정보 연결하기
    fun initSensor() {
        (getSystemService(Context.SENSOR_SERVICE) as SensorManager).let { sensorManager ->
            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER).let {
                // The anonymous listener is stored in sensorListener through also before being
                // passed to registerListener.
                sensorManager.registerListener(object : SensorEventListener2 {
                    override fun onSensorChanged(event: SensorEvent?) {
                        // Events without values are skipped; for an accelerometer, values holds x,
                        // y and z, the three entries displayValues reads.
                        if (event != null && event.values != null) {
                            displayValues(event.values)
                            println("${javaClass.simpleName} :: onSensorChanged ==> values:${Arrays.toString(event.values.toTypedArray())}")
                        }
                    }

                    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
                        println("${javaClass.simpleName} :: onAccuracyChanged ==> accuracy:$accuracy")
                    }

                    override fun onFlushCompleted(sensor: Sensor?) {

                    }

                }.also { sensorListener = it }, it, SensorManager.SENSOR_DELAY_UI)
            }
        }
    }

    // Display - 차트에 데이터 추가
    fun displayValues(values: FloatArray) {
        // Expects at least three values; index 1 is also the only axis SensorGraphView tracks for
        // min, max and average.
        tvX.text = "${values[0]}"
        tvY.text = "${values[1]}"
        tvZ.text = "${values[2]}"
        mGraphView.updateData(values)
    }



    // === 생명주기 ===
    // 생성
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_developer_sensor)

        // Init View
        initView()

        // Init Sensor Info
        initSensor()
    }

    override fun onDestroy() {
        // Unregistering stops events from reaching the views of a destroyed activity; clearing the
        // field stops a second call from repeating it.
        sensorListener?.let {
            (getSystemService(Context.SENSOR_SERVICE) as SensorManager).unregisterListener(it)
        }
        sensorListener = null
        super.onDestroy()
    }
}
