/*
 * Holds the running state of one exercise session and turns raw updates into totals, speed
 * statistics and time-axis labels. setStartExercise fixes the start time, which every later
 * elapsed-time label is measured from, and also stores it in preferences. Device updates arrive
 * through setExerciseInfo or setBandExerciseInfo, and GPS fixes arrive through setMobileLocation
 * or setLocationInfo. Filtered mobile fixes feed the same setSpeedInfo path as device speeds, add
 * to distance and are written to the local database by saveLocation. The lists are only ever
 * appended to, so each call grows them for the life of the object.
 */
package care.shp.background.model

import android.content.Context
import android.location.Location

import care.shp.SHPApplication
import care.shp.common.utils.DeLog
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.util.AppUtil

import java.util.Locale

class RealtimeExerciseData {
    var exerciseId: String? = null
    var startTimeMillis: Long = 0
    var endTimeMillis: Long = 0
        private set
    var minSpeed = 0.0
    var maxSpeed = 0.0
    var avgSpeed = 0.0
    var speed = 0.0
    var distance = 0.0
    var calories = 0.0
    var heartRate = 0
    var deviceType = 1000
    var location: Location? = null
    /**
     * Receives every HRM map passed in, in arrival order; heartRateTimeArray is appended to on the
     * same calls.
     */
    val heartRateArray = ArrayList<Map<String, Any>>()
    private val heartRateTimeArray = ArrayList<String>()
    val locationArray: MutableList<Location> = ArrayList()
    val mobileLocationArray: MutableList<Location> = ArrayList()
    val speedValueArray: MutableList<Double> = ArrayList()
    val speedTimeArray: MutableList<Long> = ArrayList()

    /**
     * Appends labels for the time elapsed since startTimeMillis. Under 5 s it adds one mm:ss
     * label, for example 3 s gives "00:03". Otherwise it adds four labels at quarter points: 400 s
     * gives "01:40", "03:20", "05:00" and "06:40". From an hour up, the labels use hh:mm:ss.
     */
    private fun addTimeValueInArray(array: MutableList<String>) {
        val time = ((System.currentTimeMillis() - startTimeMillis) / 1000).toInt()

        if (time < 5) {
            val label = String.format(
                AppUtil.getLocale(),
                "%02d:%02d",
                time % 3600 / 60,
                time % 60
            )
            array.add(label)
        } else {
            // Four evenly spaced time labels over the elapsed time
            for (i in 1..4) {
                // Integer division runs first, so 7 s gives a step of 1 and labels at 1, 2, 3 and
                // 4 s.
                var divide = time / 4 * i
                var label: String = if (time / 60 >= 60) {
                    String.format(
                        AppUtil.getLocale(),
                        "%02d:%02d:%02d",
                        divide / 3600,
                        divide % 3600 / 60,
                        divide % 3600 % 60
                    )
                } else {
                    String.format(
                        AppUtil.getLocale(),
                        "%02d:%02d",
                        divide % 3600 / 60,
                        divide % 3600 % 60
                    )
                }
                array.add(label)
            }
        }

    }



    fun setExerciseInfo(
        deviceType: Int,
        calories: Double,
        distance: Double,
        hrm: HashMap<String, Any>,
        speed: Double) {
        this.deviceType = deviceType
        this.calories = calories
        this.distance = distance
        // The map must hold an Int under "HRM", or the cast throws before anything is appended.
        this.heartRate = hrm["HRM"] as Int
        this.heartRateArray.add(hrm)
        addTimeValueInArray(heartRateTimeArray)

        setSpeedInfo(speed)
    }

    /**
     * Call this before any update, because elapsed labels subtract startTimeMillis, which stays 0
     * until it is set.
     */
    fun setStartExercise(exerciseId:String, startTime:Long) {
        this.exerciseId = exerciseId
        this.startTimeMillis = startTime

        val context = SHPApplication.instance.applicationContext
        PreferencesUtil.setExerciseStartTime(context, startTime)
    }

    private fun setSpeedInfo(speed: Double) {
        this.speed = speed

        speedTimeArray.add(System.currentTimeMillis())
        speedValueArray.add(speed)
        // The list has just been appended to, so max() always has an element.
        maxSpeed = speedValueArray.max()
        avgSpeed = speedValueArray.average()
        // minSpeed is the smallest positive speed seen, and 0.0 means none yet. Zero speeds still
        // count toward avgSpeed.
        for (speedValue in speedValueArray) {
            if (speedValue > 0) {
                if (minSpeed == 0.0 || minSpeed > speedValue) {
                    minSpeed = speedValue
                }
            }
        }
    }

    fun setBandExerciseInfo(
        calories: Double,
        hrm: HashMap<String, Any>
    ) {
        // The band path sets deviceType to 0 and leaves distance and speed untouched.
        this.deviceType = 0
        this.calories = calories
        this.heartRate = hrm["HRM"] as Int
        this.heartRateArray.add(hrm)
        addTimeValueInArray(heartRateTimeArray)
    }

    /**
     * Returns true only when the fix is stored. "play_type_init" stores it unconditionally, which
     * seeds the previous point. Start and resume return false when there is no previous point or
     * when the fix fails the filter.
     */
    fun setMobileLocation(location: Location, playType: String):Boolean {

        when(playType) {
            "play_type_init" -> {
                saveLocation(playType, location)
                return true
            }
            "play_type_start", "play_type_resume" -> {

                val beforeLocation = mobileLocationArray.lastOrNull()
                beforeLocation?.let {
                    val distance = it.distanceTo(location).toDouble()
                    val diff = location.time - it.time

                    val timeDistance = diff * 0.001
                    val perMeter = distance / timeDistance
                    // Accepts only fixes with accuracy under 18 and a positive gap, distance and
                    // rate below 10 m/s. The rejected fix is not stored, so the next one is
                    // compared with the same earlier point.
                    if(location.accuracy < 18 && timeDistance > 0 && distance > 0 && perMeter > 0 && perMeter < 10) {
                        val plusDistance = distance * 0.001
                        // The result is in km/h. For example, 50 m over 10 s gives 0.05 km / 10 ×
                        // 3600 = 18 km/h.
                        val speed = plusDistance / timeDistance*3600.0
                        if(!speed.isNaN() && !speed.isInfinite())
                            setSpeedInfo(speed)
                        this.distance += plusDistance
                        saveLocation(playType, location)

                        val infoMessage = "accuracy:${location.accuracy}, time:${location.time - it.time}, distance:$distance, perMeter:${perMeter}"
                        DeLog.logLocation(infoMessage)

                        return true
                    }
                }
            }
        }
        return false
    }

    fun setLocationInfo(location: Location) {
        this.location = location
        locationArray.add(location)
    }

    private fun saveLocation(type:String, location: Location) {
        this.location = location
        mobileLocationArray.add(location)

        val context = SHPApplication.instance.applicationContext
        // The database write is skipped when the stored band version equals this fixed code, but
        // the fix is still kept in memory.
        if ("C03199" != PreferencesUtil.getBandVersion(context))
            SHPApplication.instance.db.setLocationInfo(location.time, location.latitude, location.longitude, type)

        DeLog.d(RealtimeExerciseData::class.java.simpleName, "onLocationChanged : ${location.latitude} / ${location.longitude}")
    }

}
