package care.shp.proto.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import care.shp.common.utils.DeLog
import kotlin.math.sqrt

/**
 * Abuse check for debug users: while step readings come faster than one a second, the
 * accelerometer is watched and each sample's strength is logged with the time since the last step.
 */
object SensorUtil : SensorEventListener {
    private var lastWalkTime = 0L
    private var isRegistered = false

    fun setLastWalkTime(timeMillis: Long) {
        lastWalkTime = timeMillis
    }

    fun registerAccelerometer(context: Context) {
        if (isRegistered) return
        val manager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager? ?: return
        val sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return
        isRegistered = manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    fun unregisterAccelerometer(context: Context) {
        if (!isRegistered) return
        (context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?)?.unregisterListener(this)
        isRegistered = false
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        val strength = sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH
        DeLog.d(SensorUtil::class.java.simpleName, "accelerometer:$strength, since last step:${System.currentTimeMillis() - lastWalkTime}ms")
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
