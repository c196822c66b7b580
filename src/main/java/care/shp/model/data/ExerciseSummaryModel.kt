/*
 * Builds the figures for an exercise summary from a server save response and local records, and
 * can turn them back into a server detail-info model. build copies the response's detail fields
 * into SummaryInfo, takes the start and end times from preferences, and then fills the heart-rate
 * axis labels, the heart-rate samples and the speed series. The samples and the speed series are
 * read from the local database for that start-to-end window. setMobileSpeedArray can later replace
 * the speed series with realtime values, and toActivityExerciseDetailInfo reads SummaryInfo back
 * out.
 */
package care.shp.model.data

import android.content.Context

import care.shp.SHPApplication
import care.shp.background.model.GraphSpeedData
import care.shp.background.model.MeasureSensorDataModel
import care.shp.background.model.RealtimeExerciseData
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.util.DateUtil
import care.shp.model.server.ActivityExerciseDetailInfoModel
import care.shp.model.server.ActivityExerciseSaveModel

import java.io.Serializable
import java.util.ArrayList
import java.util.Date

class ExerciseSummaryModel : Serializable {
    var exerciseSaveMultiResponse: ActivityExerciseSaveModel.RS? = null
    var summaryInfo: SummaryInfo = SummaryInfo()
    var heartRateDataList = arrayListOf<Map<String, Any>>()
    var isAppTaskKilled = false

    /**
     * Flat holder for the summary figures; build writes it and toActivityExerciseDetailInfo reads
     * it.
     */
    class SummaryInfo:Serializable {
        var exerciseId: String? = null
        var exerciseCode: String? = null
        var exerciseType: String? = null
        var isIndoorExercise: Boolean = true
        /**
         * Stays true until build sets it from the response's device name; initHeartRateTimeList
         * passes it on to the database query.
         */
        var isBandOrMobile: Boolean = true
        var deviceName: String? = null
        var title: String? = null
        var startTimeMillis: Long = 0
        var endTimeMillis: Long = 0
        var strStartTime: String? = null
        var exerciseMinute: Int = 0
        var calories: Int = 0
        var fatBurnMinute: Int = 0
        var muscleStrengthMinute: Int = 0
        var distance: Double = 0.0
        var minHeartRate: Int = 0
        var maxHeartRate: Int = 0
        var avgHeartRate: Int = 0
        /**
         * 0.0 means no speed above 0.1 has been seen yet, and initSpeedData relies on this when it
         * picks the minimum.
         */
        var minSpeed: Double = 0.0
        var maxSpeed: Double = 0.0
        var avgSpeed: Double = 0.0
        var restingHrtbt:Int = 0
        /**
         * Holds five slots: index 0 is zone 1 and index 4 is zone 5.
         */
        var heartRateZoneTimeList: IntArray = IntArray(5)
        var shoesInfo:ShoesInfoModel?   = null
    }

    var heartRateTimeList: ArrayList<String> = arrayListOf()
    /**
     * Builds the time labels for the heart-rate chart from exerciseMinute and loads the heart-rate
     * samples, so exerciseMinute and the start and end times must already be set.
     */
    private fun initHeartRateTimeList() {
        val exerciseMinute: Int = summaryInfo.exerciseMinute
        // At 15 minutes or more, the total is split into quarters: 20 minutes is 1200 s, which
        // gives 300, 600, 900 and 1200 s, shown as "05:00", "10:00", "15:00" and "20:00".
        if (exerciseMinute >= 15) {
            heartRateTimeList.clear()
            for (i in 1..4) {
                val second = exerciseMinute * 60 / 4 * i
                // From one hour up, an hours field is added: 90 minutes gives 1350 s per quarter,
                // so the first label is "00:22:30" and the last is "01:30:00".
                val strTime: String = if (exerciseMinute >= 60) {
                    String.format("%02d:%02d:%02d", second / 60 / 60, second % 3600 / 60, second % 3600 % 60)
                } else {
                    String.format("%02d:%02d", second % 3600 / 60, second % 3600 % 60)
                }
                heartRateTimeList.add(strTime)
            }
        } else {
            // Under 15 minutes, fixed 3-minute marks are added up to the total: 10 minutes gives
            // "03:00", "06:00" and then "10:00" for the end, while 0 minutes gives only "00:00".
            if (6 <= exerciseMinute) {
                heartRateTimeList.add(String.format("%02d:%02d", 3, 0))
            }
            if (9 <= exerciseMinute) {
                heartRateTimeList.add(String.format("%02d:%02d", 6, 0))
            }
            if (12 <= exerciseMinute) {
                heartRateTimeList.add(String.format("%02d:%02d", 9, 0))
            }
            heartRateTimeList.add(String.format("%02d:%02d", exerciseMinute, 0))
        }
        // Replaces the heart-rate samples with those stored for the exercise window, filtered by
        // the band-or-mobile flag.
        heartRateDataList = SHPApplication.getInstance().db.wear
            .getExerciseHrmList(summaryInfo.isBandOrMobile, summaryInfo.startTimeMillis, summaryInfo.endTimeMillis)
    }

    val speedTimeList: MutableList<Long> = mutableListOf()
    val speedDataList: MutableList<Double> = mutableListOf()

    var sensorMeasureSensorDataModelList:ArrayList<MeasureSensorDataModel>? = null

    private fun initSpeedData() {
        // Sensor samples are used when present and non-empty; otherwise the stored speed records
        // for the window are read.
        val speedArrayList: Iterable<GraphSpeedData>? = if (sensorMeasureSensorDataModelList != null && !sensorMeasureSensorDataModelList!!.isEmpty()) {
            sensorMeasureSensorDataModelList
        } else {
            SHPApplication.getInstance().db.getSpeedArrayList(summaryInfo.startTimeMillis, summaryInfo.endTimeMillis)
        }
        if (speedArrayList != null) {
            // New samples are appended to the speed lists and not swapped in.
            for (graphSpeedData: GraphSpeedData in speedArrayList) {
                speedTimeList.add(graphSpeedData.dateTime)
                speedDataList.add(graphSpeedData.speed)
                // Speeds of 0.1 or less are left out of the minimum, so pauses do not pull it to
                // zero.
                if (graphSpeedData.speed > 0.1) {
                    if (summaryInfo.minSpeed == 0.0 || summaryInfo.minSpeed > graphSpeedData.speed) summaryInfo.minSpeed = graphSpeedData.speed
                }
            }
        }
        // Maximum and average use every sample, zeros included: for speeds 0.0, 2.0 and 4.0, the
        // minimum is 2.0, the maximum 4.0 and the average 2.0.
        if (speedTimeList.isNotEmpty()) {
            summaryInfo.maxSpeed = speedDataList.max()
            summaryInfo.avgSpeed = speedDataList.average()
        }
    }

    fun build(context: Context) {
        // Without a response or its detail data, build returns and leaves the summary untouched.
        if (exerciseSaveMultiResponse == null) return
        if (exerciseSaveMultiResponse!!.exerciseDetailData == null) return
        val exerciseDetailData: ActivityExerciseSaveModel.RS.ExerciseDetailData = exerciseSaveMultiResponse!!.exerciseDetailData!!

        // True when the device name is empty, or when its uppercased form contains the band marker
        // string.
        summaryInfo.isBandOrMobile = exerciseDetailData.wtchDpNm.isNullOrEmpty() || exerciseDetailData.wtchDpNm?.uppercase()?.contains("SHP BAND") == true
        summaryInfo.exerciseId = exerciseDetailData.exerciseId
        summaryInfo.exerciseCode = exerciseDetailData.exrcsClsFn
        summaryInfo.exerciseType = exerciseDetailData.labelTyp
        summaryInfo.exerciseMinute = exerciseDetailData.exerciseMinute
        summaryInfo.isIndoorExercise = exerciseDetailData.ioType == "I"
        summaryInfo.title = exerciseDetailData.exerciseName?.replace("\n", "")
        // Start and end come from preferences, not from the response, and they bound every
        // database query here.
        summaryInfo.startTimeMillis = PreferencesUtil.getExerciseStartTime(context)
        summaryInfo.endTimeMillis = PreferencesUtil.getExerciseEndTime(context)
        // toActivityExerciseDetailInfo parses this text with the same pattern, so both patterns
        // must stay identical.
        summaryInfo.strStartTime = DateUtil.format(Date(summaryInfo.startTimeMillis), "yyyy년 MM월 dd일 HH시 mm분 시작")
        summaryInfo.calories = exerciseDetailData.calory
        summaryInfo.fatBurnMinute = exerciseDetailData.fatBurnMinute
        summaryInfo.muscleStrengthMinute = exerciseDetailData.muscleStrengthMinute
        summaryInfo.distance = exerciseDetailData.moveDistance
        summaryInfo.minHeartRate = exerciseDetailData.heartrateMin
        summaryInfo.maxHeartRate = exerciseDetailData.heartrateMax
        summaryInfo.avgHeartRate = exerciseDetailData.heartrateAvg
        summaryInfo.restingHrtbt = exerciseDetailData.restingHrtbt
        summaryInfo.heartRateZoneTimeList[0] = exerciseDetailData.hrmZone1Tm
        summaryInfo.heartRateZoneTimeList[1] = exerciseDetailData.hrmZone2Tm
        summaryInfo.heartRateZoneTimeList[2] = exerciseDetailData.hrmZone3Tm
        summaryInfo.heartRateZoneTimeList[3] = exerciseDetailData.hrmZone4Tm
        summaryInfo.heartRateZoneTimeList[4] = exerciseDetailData.hrmZone5Tm
        // These calls must run after the fields above, because they read exerciseMinute, the time
        // window and the band flag.
        initHeartRateTimeList()
        initSpeedData()
        summaryInfo.shoesInfo = exerciseSaveMultiResponse?.shoesInfo
    }

    fun getLocationDataList(): ArrayList<RealExerciseGPSModel> {
        return SHPApplication.getInstance().db.getLocationInfo(summaryInfo.startTimeMillis, summaryInfo.endTimeMillis)
    }

    /**
     * Replaces the speed series and the min, max and average with realtime values; called after
     * build, these win over what initSpeedData computed.
     */
    fun setMobileSpeedArray(mRealtimeExerciseData: RealtimeExerciseData) {
        speedTimeList.clear()
        speedTimeList.addAll(mRealtimeExerciseData.speedTimeArray)
        speedDataList.clear()
        speedDataList.addAll(mRealtimeExerciseData.speedValueArray)
        summaryInfo.maxSpeed = mRealtimeExerciseData.maxSpeed
        summaryInfo.avgSpeed = mRealtimeExerciseData.avgSpeed
        summaryInfo.minSpeed = mRealtimeExerciseData.minSpeed
    }

    fun toActivityExerciseDetailInfo(): ActivityExerciseDetailInfoModel.RS {
        val activityExerciseDetailInfo = ActivityExerciseDetailInfoModel.RS()
        val exerciseDetailData = DailyExerciseDetailInfoModel()
        exerciseDetailData.exerciseName = summaryInfo.title
        // A missing ID becomes an empty string; the start time stays null when strStartTime was
        // never set.
        exerciseDetailData.exerciseId = summaryInfo.exerciseId ?: ""
        exerciseDetailData.startDateTime = if (summaryInfo.strStartTime == null) null else DateUtil.format(
            summaryInfo.strStartTime!!, "yyyy년 MM월 dd일 HH시 mm분 시작", "yyyyMMddHHmmss"
        )
        exerciseDetailData.endDateTime = DateUtil.format(Date(summaryInfo.endTimeMillis), "yyyyMMddHHmmss")
        exerciseDetailData.exerciseMinute = summaryInfo.exerciseMinute
        exerciseDetailData.calory = summaryInfo.calories
        // Both calorie fields take the same summary value.
        exerciseDetailData.totalCalory = summaryInfo.calories
        exerciseDetailData.fatBurnMinute = summaryInfo.fatBurnMinute
        exerciseDetailData.muscleStrengthMinute = summaryInfo.muscleStrengthMinute
        exerciseDetailData.ioType =  if(summaryInfo.isIndoorExercise) "I" else "O"
        exerciseDetailData.labelTyp = summaryInfo.exerciseType
        exerciseDetailData.wtchDpNm = summaryInfo.deviceName
        exerciseDetailData.avgSpeed = summaryInfo.avgSpeed
        exerciseDetailData.moveDistance = summaryInfo.distance
        exerciseDetailData.heartrateAvg = summaryInfo.avgHeartRate.toDouble()
        exerciseDetailData.heartrateMin = summaryInfo.minHeartRate.toDouble()
        exerciseDetailData.heartrateMax = summaryInfo.maxHeartRate.toDouble()

        // Maps array positions 0 to 4 onto zone fields 1 to 5; any entries past index 4 are
        // ignored.
        var i = 0
        for (time: Int in summaryInfo.heartRateZoneTimeList) {
            when (i++) {
                0 -> exerciseDetailData.hrmZone1Tm = time
                1 -> exerciseDetailData.hrmZone2Tm = time
                2 -> exerciseDetailData.hrmZone3Tm = time
                3 -> exerciseDetailData.hrmZone4Tm = time
                4 -> exerciseDetailData.hrmZone5Tm = time
            }
        }
        activityExerciseDetailInfo.dailyExerciseDetailInfo = exerciseDetailData
        return activityExerciseDetailInfo
    }
}
