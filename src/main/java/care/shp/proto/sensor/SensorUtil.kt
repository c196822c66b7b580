package care.shp.proto.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import care.shp.common.utils.DeLog

import kotlin.math.sqrt

/**
 * Debug check for step-counter abuse (the phone shaken instead of carried): while steps arrive
 * less than a second apart the accelerometer is read, and each sample is logged with the time
 * since the last step.
 */
object SensorUtil : SensorEventListener {
    private var lastWalkTime = 0L
    private var registered = false

    fun setLastWalkTime(time: Long) {
        lastWalkTime = time
    }

    fun registerAccelerometer(context: Context) {
        if (registered) return
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return
        registered = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)
    }

    fun unregisterAccelerometer(context: Context) {
        if (!registered) return
        (context.getSystemService(Context.SENSOR_SERVICE) as SensorManager).unregisterListener(this)
        registered = false
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        DeLog.d(javaClass.simpleName, "accelerometer ==> ${sqrt(x * x + y * y + z * z)}, since last step:${System.currentTimeMillis() - lastWalkTime}ms")
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
