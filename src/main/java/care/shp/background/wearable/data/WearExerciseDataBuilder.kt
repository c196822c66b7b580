/*
 * Turns a wearable exercise payload into a save model for the server, storing its heart-rate
 * samples and locations along the way. getActivityExerciseSaveModel parses the payload JSON into
 * ExerciseData; when the session lasts two minutes or more, getExerciseModel copies and converts
 * its fields and writes the heart-rate list to the wear database in chunks, and
 * ExerciseDataBuilder stores its locations. The result, the minute count and the start time always
 * reach the caller through onResult. When no wearable model is built, the phone-side model from
 * ExerciseDataBuilder is passed instead, and it may be null.
 */
package care.shp.background.wearable.data

import android.content.Context

import care.shp.SHPApplication
import care.shp.background.model.ExerciseSaveModel
import care.shp.background.wearable.galaxy.model.ExerciseData
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.util.FileUtil
import care.shp.library.util.StringUtil
import care.shp.library.wearable.Payload
import care.shp.model.server.ActivityExerciseSaveModel

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Locale

import kotlin.math.roundToInt

object WearExerciseDataBuilder {

    private fun getExerciseModel(context: Context, data: ExerciseData): ExerciseSaveModel {
        val deviceName = PreferencesUtil.getDeviceName(context)
        val model = ExerciseSaveModel()
        // One exercise code is replaced by another; every other code is kept as sent.
        model.exerciseId = when (data.exerciseId) {
            "EH0000" -> "EH0211"
            else -> data.exerciseId
        }

        model.startDateTime = data.startTime
        model.endDateTime = data.endTime
        model.exerciseMinute = data.exerciseMinute
        model.heartrateAvg = data.heartRateAvgValue.roundToInt()
        model.heartrateMax = data.heartRateMaxValue.roundToInt()
        model.heartrateMin = data.heartRateMinValue.roundToInt()

        model.avgSpeed = data.speedAvgValue

        println("${ExerciseSaveModel::class.java.simpleName} :: getExerciseModel ==> startDateTime:${model.startDateTime}")

        // 운동 칼로리
        model.calory = data.calories.roundToInt()

        model.moveDistance = String.format(Locale.US, "%02.2f", (data.distance / 1000)).toDouble()
        println("${ExerciseSaveModel::class.java.simpleName} :: distance check ==> distance:${data.distance} format:${model.moveDistance}")

        val heartRateValues = data.dataArray ?: ArrayList()

        println("${ExerciseSaveModel::class.java.simpleName} :: getExerciseModel ==> heart rate count:${heartRateValues.size}")

        // 운동 심박 300개 단위로 분할 저장
        val total = heartRateValues.size
        // Lists of 300 or fewer are stored in one call, including exactly 300, and an empty list
        // stores nothing.
        if (total > 300) {
            // With 650 samples count is 2, so the chunks are 0-300, 300-600 and 600-650.
            val count = total / 300
            var start = 0
            var end = 0
            for (i: Int in 0..count) {
                start = 300 * i
                end = 300*i + 300
                if (end > heartRateValues.size) {
                    end = heartRateValues.size
                }
                // With exactly 600 samples the last pass has start and end both 600, so this check
                // skips an empty chunk.
                if (start < end) {
                    val heartList = heartRateValues.subList(start, end)
                    if (heartList.isNotEmpty()) {
                        SHPApplication.instance.db.wear.setExerciseDataList(heartList, deviceName)
                    }
                }

                println("${ExerciseSaveModel::class.java.simpleName} :: saveHeartRateValues Split ==> start:${start}, end:${end}, total:${total}")

                if (i == count) {
                    break
                }
            }
        } else {
            if (total != 0) {
                SHPApplication.instance.db.wear.setExerciseDataList(heartRateValues, deviceName)
                println("${ExerciseSaveModel::class.java.simpleName} :: saveHeartRateValues ==> total:${total}")

            }
        }


        // 심박구간별 시간
        model.hrmZone1Tm = data.hrmZone1Tm
        model.hrmZone2Tm = data.hrmZone2Tm
        model.hrmZone3Tm = data.hrmZone3Tm
        model.hrmZone4Tm = data.hrmZone4Tm
        model.hrmZone5Tm = data.hrmZone5Tm

        model.bndVrsnCd = data.bndVrsnCd
        model.wtchDpNm = StringUtil.defString(data.wtchDpNm)

        return model
    }

    fun getActivityExerciseSaveModel(
        context: Context,
        payload: Payload,
        onResult: (model: ActivityExerciseSaveModel?, exerciseMinute: Int, startTime: String?) -> Unit
    ) {
        var startTime: String? = null
        val modelList = ArrayList<ExerciseSaveModel>()
        var exerciseMinute = 0
        // Anything of 20 characters or fewer is not parsed, and the fallback model is returned.
        if (payload.strJson.isNotEmpty() && payload.strJson.length > 20) {
            try {
                val dataType = object : TypeToken<ExerciseData>() {}.type
                val exercise: ExerciseData = Gson().fromJson<ExerciseData>(payload.strJson, dataType)
                // Shorter sessions build no model and store no locations, but their minutes and
                // start time are still reported.
                if (exercise.exerciseMinute >= 2) {
                    modelList.add(getExerciseModel(context, exercise))
                    ExerciseDataBuilder.setExerciseLocationList(exercise.locationArray)
                }
                exerciseMinute = exercise.exerciseMinute
                startTime = exercise.startTime
            } catch (e: Exception) {
                // When parsing or storing fails, the raw JSON is kept in a file and the fallback
                // path is used.
                FileUtil.writeToFile(context, payload.strJson, "WEAR_EXERCISE_SYNC")

            } finally {
                // Clearing the string means a second call with the same payload skips parsing.
                payload.strJson = ""
            }
        }

        // The fallback is null unless the phone service itself has at least two minutes.
        if (modelList.isEmpty()) {
            onResult(ExerciseDataBuilder.getDefaultExerciseSaveModel(context), exerciseMinute, startTime)
        } else {
            onResult(ActivityExerciseSaveModel(modelList), exerciseMinute, startTime)
        }
    }

}
