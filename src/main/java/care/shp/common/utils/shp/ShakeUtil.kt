/*
 * Detects a shake from accelerometer readings and reports it once through ShakeItListener.
 * setOnOff registers or unregisters this object with the SensorManager, but only when the stored
 * shake preference allows it. onSensorChanged samples readings, and on a detected shake it turns
 * sensing off before notifying. A caller must call setOnOff(true) again to detect the next shake.
 * getInstance keeps a single detector bound to the first Context passed in.
 */
package care.shp.common.utils.shp

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Vibrator
import kotlin.math.abs

class ShakeUtil(private val context: Context) : SensorEventListener {
    interface ShakeItListener {
        fun onShake()
    }

    private var shakeItListener: ShakeItListener? = null
    private val sensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val vibrator: Vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    private var shakeEnabled: Boolean = false

    private var lastX = 0f
    private var lastY = 0f
    private var lastZ = 0f

    private var lastShakeTime = 0L

    private var shakeCount = 0

    init {
        shakeEnabled = PreferencesUtil.getShakeYN(context)
    }

    /**
     * Returns this detector, so calls can be chained on it.
     */
    fun setShakeItListener(shakeItListener: ShakeItListener?): ShakeUtil? {
        this.shakeItListener = shakeItListener
        return this
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    override fun onSensorChanged(event: SensorEvent) {
        val curTime = System.currentTimeMillis()
        val values = event.values

        // Readings arriving within 100 ms of the last sampled one are ignored. On the first sample
        // lastShakeTime is 0, so diffTime is huge and speed is near zero.
        if ((curTime - lastShakeTime) > 100) {
            val diffTime = curTime - lastShakeTime
            lastShakeTime = curTime
            val x = values[0]
            val y = values[1]
            val z = values[2]

            // Only x and y are used. For example, a combined change of 40 over 120 ms gives 40 /
            // 120 * 10000 ≈ 3333, which is above 3000 and counts as a shake.
            val speed = abs(x + y - lastX - lastY) / diffTime * 10000

            if (speed > 3000) {
                shakeCount++
                if (shakeItListener != null) {
                    // Sensing is turned off before the callback, and the return skips updating
                    // lastX, lastY and lastZ.
                    setOnOff(false)
                    shakeCount = 0
                    shakeItListener!!.onShake()
                    return
                }
            } else {
                shakeCount = 0
            }
            lastX = x
            lastY = y
            lastZ = z
        }
    }

    fun setOnOff(onOff: Boolean) {
        var onOff = onOff
        // When the preference is off, the request is forced to off and the listener is
        // unregistered.
        if (!PreferencesUtil.getShakeYN(context)) onOff = false

        if (onOff) {
            val list = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            sensorManager.registerListener(this, list, SensorManager.SENSOR_DELAY_GAME)
        } else {
            sensorManager.unregisterListener(this)
        }

        shakeEnabled = onOff
    }

    fun vibration() {
        // Vibrates for 500 ms.
        vibrator.vibrate(500)
    }

    companion object {
        private var instance: ShakeUtil? = null

        fun getInstance(context: Context): ShakeUtil? {
            if (instance == null)
                instance = ShakeUtil(context)

            return instance
        }
    }
}
