/*
 * Builds exercise save models from the phone's realtime exercise service and stores filtered GPS
 * points from a location list. getDefaultExerciseSaveModel checks the service's total time and
 * returns a model only at two minutes or more; the fields come from setMobileExerciseData.
 * setExerciseLocationList turns each LocationData into a Location with getLocation and writes only
 * the points that pass its filter to the app database.
 */
package care.shp.background.wearable.data

import android.content.Context
import android.location.Location
import android.location.LocationManager

import care.shp.SHPApplication
import care.shp.background.model.ExerciseSaveModel
import care.shp.background.wearable.galaxy.model.LocationData
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.MathUtil
import care.shp.model.server.ActivityExerciseSaveModel

object ExerciseDataBuilder {


    /**
     * Returns a one-element list, with every field read from the current service state and the
     * stored start and end times.
     */
    private fun setMobileExerciseData(context: Context): ArrayList<ExerciseSaveModel> {
        val mRealtimeExerciseData = SHPApplication.instance.mRealtimeExerciseService?.mRealtimeExerciseData
        val dataList = ArrayList<ExerciseSaveModel>()

        val exerciseSaveModel = ExerciseSaveModel()

        exerciseSaveModel.exerciseId = mRealtimeExerciseData?.exerciseId

        // Integer division truncates, so 179 gives 1 minute and 120 gives 2; a missing service
        // gives 0.
        val exerciseMinute: Int = (SHPApplication.instance.mRealtimeExerciseService?.getTotalTime()?:0) / 60

        val met = SHPApplication.instance.mRealtimeExerciseService?.exerciseInfoModel?.exrcsMetVal?: 0.0

        val calorie =
            ExerciseUtil.calorieFormula(
                met, exerciseMinute.toDouble(),
                CommonUtil.getProfile(context)?.profile?.weight ?: 65.0
            )
        exerciseSaveModel.calory = MathUtil.toMathRoundInt(calorie)
        exerciseSaveModel.exerciseMinute = exerciseMinute
        exerciseSaveModel.startDateTime =
            DateUtil.format(PreferencesUtil.getExerciseStartTime(context), "yyyyMMddHHmmss")
        exerciseSaveModel.endDateTime =
            DateUtil.format(PreferencesUtil.getExerciseEndTime(context), "yyyyMMddHHmmss")

        exerciseSaveModel.moveDistance = MathUtil.toDoubleDotOne(mRealtimeExerciseData?.distance ?: 0.0)
        exerciseSaveModel.avgSpeed = MathUtil.toDoubleDotOne(mRealtimeExerciseData?.avgSpeed ?: 0.0)


        dataList.add(exerciseSaveModel)
        return dataList
    }

    /**
     * The 60.0 divisor keeps the fraction, so 119 gives 1.98 and returns null, while 120 gives 2.0
     * and builds the model.
     */
    fun getDefaultExerciseSaveModel(context: Context): ActivityExerciseSaveModel?{
        val exerciseMinute = (SHPApplication.instance.mRealtimeExerciseService?.getTotalTime()?:0) / 60.0
        if (exerciseMinute >= 2.0) {
            return ActivityExerciseSaveModel(setMobileExerciseData(context))
        }
        return null
    }

    fun getExerciseSummary() {

    }

    /**
     * Copies only time, latitude and longitude into a GPS-provider Location.
     */
    fun getLocation(data: LocationData): Location {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            time = data.time
            latitude = data.lat
            longitude = data.lon
        }
        return location
    }

    fun setExerciseLocationList(locationArray: ArrayList<LocationData>) {

        println("${this::class.java.simpleName} :: setExerciseLocationList ==> location size:${locationArray.size}")
        if (locationArray.isEmpty()) {
            return
        }

        // Starting from the first element means the first pass compares that point with itself,
        // gets distance 0 and is skipped.
        var prevLocation = getLocation(locationArray[0])

        for (locationData: LocationData in locationArray) {
            val location = getLocation(locationData)
            val distance: Double = prevLocation.distanceTo(location).toDouble()
            // 정확도가 높고 마지막 저장 위치와 시간 또는 거리 차이가 충분한 위치만 저장
            if (location.accuracy < 18 && distance > 0) {
                // Location times are in milliseconds, so this is seconds since the last saved
                // point.
                val timeDiff = (location.time - prevLocation.time)*0.001
                // A point is kept after more than 15 seconds, or when it is between 10 and 200
                // metres away; 12 m after 5 s is saved, 250 m after 5 s is not, and 250 m after 20
                // s is.
                if (timeDiff > 15 || (distance > 10 && distance < 200)) {
                    SHPApplication.instance.db.setLocationInfo(
                        location.time,
                        location.latitude,
                        location.longitude,
                        "play_type_start"
                    )
                    // Moving the reference only on save means each later point is measured against
                    // the last stored point, not the previous input.
                    prevLocation = location
                }
            }
        }
    }



}
