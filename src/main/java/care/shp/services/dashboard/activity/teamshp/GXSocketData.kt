/*
 * Payload for socket messages: a command string plus either member stats (nickname, age, heart
 * rate, calories) or an exercise summary. The companion helpers build the fixed "ready" and
 * "disconnect" messages with empty stats. The summary constructor converts an ExerciseSummaryModel
 * into a nested ExerciseSummary, filling in defaults wherever the source is null.
 */
package care.shp.services.dashboard.activity.teamshp

import care.shp.background.model.MeasureSensorDataModel
import care.shp.model.data.ExerciseSummaryModel
import care.shp.model.data.RealExerciseGPSModel
import care.shp.model.server.ActivityExerciseSaveModel

import java.io.Serializable

class GXSocketData {
    var command : String
    var nickname : String ?= null
    var age : Int = 0
    var hr : Int = 0
    var cal : Int = 0
    private var summary : ExerciseSummary ?= null
    companion object {
        fun getReady() : GXSocketData = GXSocketData("ready", null, 0, 0, 0)
        fun getDisconnect() : GXSocketData = GXSocketData("disconnect", null, 0, 0, 0)
    }

    constructor(command: String, nickname: String?, age: Int, hr: Int, calories: Int) {
        this.command = command
        this.nickname = nickname
        this.age = age
        this.hr = hr
        this.cal = calories
    }
    /**
     * Only command and summary are set here; nickname stays null, and age, hr and cal stay 0.
     */
    constructor(exerciseSummaryModel: ExerciseSummaryModel?) {
        this.command = "summary"
        this.summary = getExerciseSummary(exerciseSummaryModel)
    }

    /**
     * Example: a null model yields ExerciseSummary(null, ExerciseDetailData()). A model with
     * summaryInfo but an empty location list yields an ExerciseModel with isNoShowMapView true.
     * isNoSave is always true, and a missing save response becomes an empty RS.
     */
    private fun getExerciseSummary(summary : ExerciseSummaryModel?) : ExerciseSummary {
        val summaryInfo = summary?.takeIf { it.summaryInfo != null }?.let {
            ExerciseModel(it.summaryInfo.maxSpeed, it.summaryInfo.minSpeed, it.isAppTaskKilled, true, it.getLocationDataList().isEmpty(), it.heartRateDataList, it.heartRateTimeList, it.getLocationDataList(), it.exerciseSaveMultiResponse ?: ActivityExerciseSaveModel.RS())
        }
        // Sensor data is copied only when an ExerciseModel was built; otherwise the safe call
        // skips it.
        summaryInfo?.sensorDataList = summary?.sensorMeasureSensorDataModelList
        val detailData = if (summary?.exerciseSaveMultiResponse?.exerciseDetailData == null)
            ActivityExerciseSaveModel.RS.ExerciseDetailData()
        else
            summary.exerciseSaveMultiResponse!!.exerciseDetailData
        return ExerciseSummary(summaryInfo, detailData)
    }
    data class ExerciseModel(
        var maxSpeed:Double,
        var minSpeed:Double,
        var isAppTaskKilled:Boolean,
        var isNoSave:Boolean,
        var isNoShowMapView:Boolean,
        var heartRateDataList: ArrayList<Map<String, Any>>,
        var timeList: ArrayList<String>,
        var exerciseGPSModelList: ArrayList<RealExerciseGPSModel>,
        var activityExerciseData: ActivityExerciseSaveModel.RS
    ) : Serializable {
        var sensorDataList: ArrayList<MeasureSensorDataModel>? = null
    }
    data class ExerciseSummary (
        private val exerciseModel: ExerciseModel?, // 운동 규격
        private val exerciseDetail: ActivityExerciseSaveModel.RS.ExerciseDetailData? // 운동 규격
    )
}
