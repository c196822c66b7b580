/*
 * Converts records read from a wearable band into the app's own models. Exercise history and its
 * heart rate samples become an ActivityExerciseSaveModel, a live reading becomes a
 * BandRawDataModel, GPS points become map markers, bounds, distance and segment speeds, sleep sync
 * items become a SleepMultiSaveModel, and the stored profile becomes a band UserProfile.
 * getActivityExerciseSaveModel drives the exercise path: it fills one ExerciseSaveModel per
 * session, then getHeartRateDataList filters the session's samples and passes each kept one to
 * writeHeartRateAtDB. The exercise and sleep conversions also write raw rows to the wear database
 * while building their results. The object keeps no state; shared values come from the application
 * instance and from preferences.
 */
package care.shp.background.wearable.data

import android.content.Context
import care.shp.R
import care.shp.SHPApplication
import care.shp.background.model.ExerciseSaveModel
import care.shp.common.database.DatabaseMapper
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DeLog
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.util.ArrayUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.MathUtil
import care.shp.library.util.StringUtil
import care.shp.model.data.BandRawDataModel
import care.shp.model.data.PauseModel
import care.shp.model.data.RealExerciseGPSModel
import care.shp.model.data.SleepSaveModel
import care.shp.model.server.ActivityExerciseSaveModel
import care.shp.model.server.SleepMultiSaveModel
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.alronor.wearable.band.sdk.core.ExerciseModeState
import com.alronor.wearable.band.sdk.core.UserProfile
import com.alronor.wearable.band.sdk.core.item.ExerciseHistoryInfoItem
import com.alronor.wearable.band.sdk.core.item.ExerciseHistoryInfoItem300
import com.alronor.wearable.band.sdk.core.item.ExerciseHistorySyncHrmDBItem
import com.alronor.wearable.band.sdk.core.item.SleepSyncItem
import com.alronor.wearable.band.sdk.core.item.UrbanInfoItem
import kotlin.math.roundToInt

object BandExerciseDataBuilder {
    /**
     * Values stored in MarkerData.type by getGoogleMapData to tell start, exercise, pause and end
     * points apart.
     */
    const val START_MARKER = 0
    const val EXERCISE_MARKER = 1
    const val PAUSE_MARKER = 2
    const val END_MARKER = 3

    /**
     * Result of getGoogleMapData: markers in location order, a bounds builder holding every point,
     * distance in meters summed only over start-flagged segments, one timestamp per location, and
     * the accepted segment speeds in km/h.
     */
    data class GoogleMapData(
        val markerArray: ArrayList<MarkerData>,
        val latlngBuilder: LatLngBounds.Builder,
        val distance: Double,
        val locationTimeArray: ArrayList<Long>,
        val speedArray: ArrayList<Double>
    )

    data class MarkerData(val type: Int, val latLng: LatLng, val imgRes: Int)

    /**
     * 심박수 데이타
     */
    private fun getHeartRateDataList(
        context: Context,
        hrmList: List<ExerciseHistorySyncHrmDBItem>,
        exerciseSaveModel: ExerciseSaveModel,
        stabilityHrm: Int,
        startTime: Long,
        endTime: Long,
        pauseList: List<PauseModel>,
        isRealtimeExercise: Boolean = false
    ) {
        /**
         * Holds the time of the last written sample, with -1 meaning none yet, so a sample
         * repeating the previous written time is skipped; it only compares against the immediately
         * preceding written sample.
         */
        var checkTime: Long
        val todayDate = DateUtil.getTodayDate()
        val heartRateList = arrayListOf<ExerciseSaveModel.HeartRateList>()

        // 운동 데이터류 생성
        val allHrmList = arrayListOf<Map<String, Any>>()

        if (hrmList.isNotEmpty()) {
            checkTime = -1

            for (hrmItem in hrmList) {
                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
                DeLog.band(">>> [Response] >>> [getExerciseSyncHistory hrmItem getHrm] = ${hrmItem.hrm}")
                DeLog.band(">>> [Response] >>> [getExerciseSyncHistory hrmItem getTime] = ${DateUtil.format(hrmItem.time, "yyyyMMddHHmmss")}")
                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")

                val hrmData = hashMapOf<String, Any>().apply {
                    this["HRM"] = hrmItem.hrm
                    this["DATE_MILLISEC"] = hrmItem.time
                }

                // 운동 일시정지 구간 심박데이터 제거
                if (isRealtimeExercise && ArrayUtil.isNotNullAndEmpty(pauseList)) {
                    var isPauseTime = false
                    for (pauseModel in pauseList) {
                        isPauseTime = (pauseModel.startTime <= hrmItem.time && hrmItem.time <= pauseModel.endTime)
                        if (isPauseTime) break
                    }
                    if (isPauseTime) continue
                }

                // write rawdata in DB
                if (hrmItem.hrm > 0 && (checkTime == -1L || checkTime != hrmItem.time)) {
                    checkTime = writeHeartRateAtDB(context, heartRateList, todayDate, allHrmList, hrmData)
                }
            }
        }

        /**
         * When no sample survived, the heart rate, resting rate and zone fields of the model are
         * left as they were.
         */
        if (heartRateList.isNotEmpty()) {
            // write average heartrates
            var hrmAverageSum = 0
            for (index in heartRateList.indices) {
                hrmAverageSum += heartRateList[index].hrm

                if (heartRateList[index].hrm > exerciseSaveModel.heartrateMax)
                    exerciseSaveModel.heartrateMax = heartRateList[index].hrm
                // A heartrateMin of 0 is treated as unset. Max is compared against whatever value
                // the model already holds.
                if (exerciseSaveModel.heartrateMin == 0 || heartRateList[index].hrm < exerciseSaveModel.heartrateMin)
                    exerciseSaveModel.heartrateMin = heartRateList[index].hrm
            }
            // Integer division truncates, so samples of 100 and 101 give 201 / 2 = 100.
            exerciseSaveModel.heartrateAvg = hrmAverageSum / heartRateList.size

            DeLog.band("max = ${exerciseSaveModel.heartrateMax}, min = ${exerciseSaveModel.heartrateMin}, avg = ${exerciseSaveModel.heartrateAvg}")

            // write rawdata in api
            exerciseSaveModel.heartrateList = heartRateList

            // write stability hrm
            exerciseSaveModel.restingHrtbt = stabilityHrm
            DeLog.band("[안정 심박] >> $stabilityHrm")

            // calculate user's fitness time
            val sectionTime = ExerciseUtil.calculateSectionTime(
                context = context,
                startTime = startTime,
                endTime = endTime,
                stabilityHr = stabilityHrm,
                allHrmList = allHrmList,
                pauseList = pauseList
            )
            exerciseSaveModel.hrmZone1Tm = sectionTime[0]
            exerciseSaveModel.hrmZone2Tm = sectionTime[1]
            exerciseSaveModel.hrmZone3Tm = sectionTime[2]
            exerciseSaveModel.hrmZone4Tm = sectionTime[3]
            exerciseSaveModel.hrmZone5Tm = sectionTime[4]
            // Each zone value is divided by 60 and rounded by MathUtil; for example 150 gives 2.5
            // before rounding. Zone 3 alone feeds fatBurnMinute, while zones 4 and 5 together feed
            // muscleStrengthMinute.
            exerciseSaveModel.fatBurnMinute = MathUtil.toMathRoundInt(exerciseSaveModel.hrmZone3Tm / 60.0)
            exerciseSaveModel.muscleStrengthMinute =
                MathUtil.toMathRoundInt((exerciseSaveModel.hrmZone4Tm + exerciseSaveModel.hrmZone5Tm) / 60.0)
        }
    }


    /**
     * Expects "HRM" as an Int and "DATE_MILLISEC" as a Long in hrmData, otherwise the casts throw.
     * Appends the sample to allHrmList, builds a raw row tagged "E" holding today's date and the
     * current step counter, adds the matching API entry with the band address and firmware, writes
     * the row, and returns the sample time for the caller's duplicate check.
     */
    private fun writeHeartRateAtDB(
        context: Context,
        heartRateModelLists: MutableList<ExerciseSaveModel.HeartRateList>,
        today: String,
        allHrmList: MutableList<Map<String, Any>>,
        hrmData: Map<String, Any>
    ): Long {
        val db = SHPApplication.getInstance().db
        // db = band raw data
        val hrm = hrmData["HRM"] as Int
        val dateMilliSec = hrmData["DATE_MILLISEC"] as Long
        allHrmList.add(hrmData)

        val bandRawData = BandRawDataModel(
            today,
            dateMilliSec,
            PreferencesUtil.getCurrentStepCounter(context).toInt(),
            0,
            0f,
            0,
            hrm,
            0,
            0f,
            0,
            0,
            "E",
            "f"
        )

        // heart rate entry for the API
        val heartRateModel = ExerciseSaveModel.HeartRateList().apply {
            this.hrm = bandRawData.hrm
            this.bdExrcsTm = DateUtil.format(bandRawData.dateLong, "yyyyMMddHHmmss")
            this.address = PreferencesUtil.getBandMacAddress(context)
            this.bndFmVer = PreferencesUtil.getDeviceFirmwareInfo(context)
        }
        heartRateModelLists.add(heartRateModel)

        // write rawdata in DB
        db.wear.setRawData(bandRawData)
        return bandRawData.dateLong
    }

    /**
     * 밴드데이터 -> API 운동데이터 변환
     */
    fun getActivityExerciseSaveModel(
        context: Context,
        sumPauseCalories: Int = 0,
        mBandVersion: String = "",
        isAthomeExercise: Boolean = false,
        isExerciseView: Boolean = false,
        exerciseList: List<ExerciseHistoryInfoItem>? = null,
        hrmList: List<List<ExerciseHistorySyncHrmDBItem>>? = null,
        onResult: (ActivityExerciseSaveModel?) -> Unit
    ) {
        // This is the application instance, not the database; it supplies the realtime exercise
        // service and the wearable manager.
        val db = SHPApplication.getInstance()

        val exerciseSaveList = arrayListOf<ExerciseSaveModel>()
        // Null lists and an empty exercise list both produce the default model. Every path calls
        // onResult exactly once.
        if (exerciseList == null || hrmList == null) {
            onResult(ExerciseDataBuilder.getDefaultExerciseSaveModel(context))
            return
        }

        DeLog.band(">>> [Response] >>> [getExerciseSyncHistory exerciseList] = $exerciseList")
        if (exerciseList.isNotEmpty()) {
            for (i in exerciseList.indices) {
                // Only the last session, and only when the caller is an exercise view or an
                // at-home exercise, takes the realtime or at-home branch below.
                val isExerciseEcgOrExercise = (isExerciseView || isAthomeExercise)
                val isFinalExerciseItem = (isExerciseEcgOrExercise && i == exerciseList.size - 1)

                // 300컨버젼
                val exerciseItem300: ExerciseHistoryInfoItem300?
                val stabilityHr: Int
                var exerciseDatetimeStart: Long = 0L
                var exerciseDatetimeEnd: Long = 0L
                var exerciseTime: Int
                var speed = 0f
                var distance = 0f
                // The cast depends on mBandVersion matching the concrete item type. hrmList must
                // use the same indexes as exerciseList, because hrmList[i] is read for session i.
                if ("C03103" == mBandVersion) {
                    val exerciseItemTemp = exerciseList[i] as ExerciseHistoryInfoItem300
                    exerciseItem300 = exerciseItemTemp
                    stabilityHr = exerciseItem300.stabilityHr
                    exerciseDatetimeStart = exerciseItem300.startTime
                    exerciseDatetimeEnd = exerciseItem300.endTime
                    speed = exerciseItem300.speed
                    distance = exerciseItem300.distance

                    // Session length in minutes; for example 1 h 5 min gives 65.
                    exerciseTime =
                        ((exerciseItem300.totalTime.totalHour * 60) + exerciseItem300.totalTime.totalMinute)
                } else {
                    val exerciseItem = exerciseList[i] as ExerciseHistoryInfoItem
                    exerciseItem300 = null
                    exerciseDatetimeStart = exerciseItem.startTime
                    exerciseDatetimeEnd = exerciseItem.endTime
                    // Items of this type carry no resting heart rate, so 0 is passed on.
                    stabilityHr = 0
                    exerciseTime = exerciseItem.time
                    speed = exerciseItem.speed
                    distance = exerciseItem.distance
                }

                DeLog.band(">>> [Response] >>> [ExerciseHistoryInfoItem EndTime] = ${
                    DateUtil.format(
                        exerciseDatetimeEnd, "yyyyMMddHHmmss"
                    )
                }")
                DeLog.band(">>> [Response] >>> [ExerciseHistoryInfoItem Time] = $exerciseTime")
                DeLog.band(">>> [Response] >>> [ExerciseHistoryInfoItem calories] = ${exerciseList[i].calories}")
                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")

                // 운동 데이타 2분 이상만 DB 저장
                if (exerciseTime >= 2) {
                    // When the realtime service is absent, realtimeData is null; the final session
                    // then gets a null exercise id, and distance and speed fall back to 0.
                    val realtimeData = db.mRealtimeExerciseService?.mRealtimeExerciseData
                    val exerciseItemModel = ExerciseSaveModel().apply {
                        startDateTime = DateUtil.format(exerciseDatetimeStart, "yyyyMMddHHmmss")
                        endDateTime = DateUtil.format(exerciseDatetimeEnd, "yyyyMMddHHmmss")
                        wtchDpNm = StringUtil.defString(db.mWearableManager.getName())
                    }
                    val pauseList = arrayListOf<PauseModel>()
                    val pauseMapList = db.mRealtimeExerciseService?.pauseMapList ?: hashMapOf()

                    // The final session's times are saved to preferences, and its id, distance and
                    // speed come from the realtime data, or from the band item for at-home
                    // exercise.
                    if (isFinalExerciseItem) {
                        var pauseMinute = 0.0

                        PreferencesUtil.setExerciseStartTime(context, exerciseDatetimeStart)
                        PreferencesUtil.setExerciseEndTime(context, exerciseDatetimeEnd)

                        // 운동 고유번호 입력
                        exerciseItemModel.exerciseId =
                            if (isAthomeExercise) "" else realtimeData?.exerciseId
                        // 실시간 실외 운동 거리
                        exerciseItemModel.moveDistance =
                            if (isAthomeExercise) MathUtil.toDoubleDotOne(distance.toDouble()) else MathUtil.toDoubleDotOne(realtimeData?.distance ?: 0.0)
                        // 실시간 실외 운동 평균 속도
                        exerciseItemModel.avgSpeed =
                            if (isAthomeExercise) MathUtil.toDoubleDotOne(speed.toDouble()) else MathUtil.toDoubleDotOne(realtimeData?.avgSpeed ?: 0.0)
                        // 실외 운동 칼로리
                        if (pauseMapList.isNotEmpty() && "C03102" == mBandVersion) {
                            pauseList.addAll(ExerciseUtil.convertPauseMap2List(pauseMapList, exerciseDatetimeEnd))
                            for (pauseModel in pauseList) {
                                pauseMinute += (pauseModel.endTime - pauseModel.startTime) / (1000 * 60.0)
                            }

                            exerciseItemModel.calory = exerciseList[i].calories - sumPauseCalories
                            exerciseItemModel.exerciseMinute = MathUtil.toMathFloorInt(exerciseTime - pauseMinute)
                        } else {
                            exerciseItemModel.calory = exerciseList[i].calories
                            exerciseItemModel.exerciseMinute = exerciseTime
                        }
                    } else {
                        // For non-final sessions, an ETC mode on the SDK item is overwritten with
                        // RUNNING before the exercise id is looked up; other versions get a fixed
                        // id.
                        if ("C03103" == mBandVersion) {
                            if (exerciseItem300!!.mode == ExerciseModeState.ETC) exerciseItem300.mode = ExerciseModeState.RUNNING
                            // 운동 고유번호 입력
                            exerciseItemModel.exerciseId = ExerciseUtil.getExerciseID(exerciseItem300.mode)
                        } else {
                            exerciseItemModel.exerciseId = "EH0211"
                        }

                        // 칼로리, 시간
                        exerciseItemModel.calory = exerciseList[i].calories
                        exerciseItemModel.exerciseMinute = exerciseTime
                    }

                    // ACC 심박 데이타
                    getHeartRateDataList(
                        context = context,
                        hrmList = hrmList[i],
                        exerciseSaveModel = exerciseItemModel,
                        stabilityHrm = stabilityHr,
                        startTime = exerciseDatetimeStart,
                        endTime = exerciseDatetimeEnd,
                        pauseList = pauseList,
                        isRealtimeExercise = isFinalExerciseItem
                    )

                    // The model is added after getHeartRateDataList has filled its heart rate
                    // fields.
                    exerciseSaveList.add(exerciseItemModel)

                    DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
                }
            }

            // If every session was under 2 minutes, this passes an empty list rather than the
            // default model.
            onResult(ActivityExerciseSaveModel(exerciseSaveList))
        } else {
            onResult(ExerciseDataBuilder.getDefaultExerciseSaveModel(context))
        }
    }


    /**
     * 밴드 기초데이터 RAW 변환
     */
    fun getBandRawData(urbanInfoItem: UrbanInfoItem): BandRawDataModel {
        // Takes a snapshot stamped with the current time and tagged "U", unlike the "E" rows
        // written for exercise samples. The step counter field is 0 here, while step, distance,
        // calories, heart rate and stress come from the item.
        val stepCount = urbanInfoItem.step
        val distance = urbanInfoItem.distance
        val hrm = urbanInfoItem.hrm
        val calory = urbanInfoItem.calories
        val stress = urbanInfoItem.stress

        return BandRawDataModel(
            DateUtil.getTodayDate(),
            System.currentTimeMillis(),
            0,
            stepCount,
            distance,
            calory,
            hrm,
            stress,
            0f,
            0,
            0,
            "U",
            "f"
        )
    }

    /**
     * 밴드관련 유저 프로필정보
     */
    fun getBandUserProfile(context: Context): UserProfile? {
        // Any exception yields null. A missing profile still yields a UserProfile with default
        // fields. roundToInt turns 170.5 into 171, and gender is 0 only for "C01601" and 1 for any
        // other value.
        return try {
            val profile = CommonUtil.getProfile(context)?.profile

            UserProfile().apply {
                if (profile != null) {
                    age = profile.age
                    height = profile.height.roundToInt()
                    weight = profile.weight.roundToInt()
                    gender = if ("C01601" != profile.gender) 1 else 0
                }
            }
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * GPS 처리
     */
    fun getGoogleMapData(
        exerciseId: String?,
        locationArray: ArrayList<RealExerciseGPSModel>
    ): GoogleMapData {
        val latlngBuilder = LatLngBounds.Builder()
        val markerArray = ArrayList<MarkerData>()
        val locationTimeArray = ArrayList<Long>()
        var distance = 0.0
        var preLocation: RealExerciseGPSModel? = null
        val speedArray = ArrayList<Double>()

        // Every location is added to the bounds and to the time list whatever its flag, but a flag
        // outside the three handled values adds no marker.
        for (index in locationArray.indices) {
            val location = locationArray[index]
            latlngBuilder.include(location.getLatLng())
            locationTimeArray.add(location.dateMillis)

            when (location.pauseFlag) {
                "play_type_init" -> {
                    markerArray.add(
                        MarkerData(
                            type = START_MARKER,
                            latLng = location.getLatLng(),
                            imgRes = R.drawable.icon_activity_map_location_depature
                        )
                    )
                }
                "play_type_start" -> {
                    // Distance and speed are measured only when arriving at a start-flagged point.
                    // The predecessor can carry any flag, so a segment from a pause point into a
                    // start point is counted. For example, 50 m in 10 s gives 0.05 km / (10/3600
                    // h) = 18 km/h.
                    if (preLocation != null) {
                        // segment distance
                        val segmentDistance = preLocation.getLocation().distanceTo(location.getLocation()).toDouble()
                        distance += segmentDistance
                        val newDist = 0.001 * segmentDistance

                        // segment average speed
                        val preTimeSec = (location.dateMillis - preLocation.dateMillis) / 1000.0
                        val preHour = preTimeSec / 3600

                        var averageSpeed = newDist / preHour

                        // A speed above the exercise's limit is replaced by the last accepted
                        // speed, or by 0 when none exists yet.
                        if (ExerciseUtil.isOverMaxSpeed(exerciseId, averageSpeed))
                            averageSpeed = if (speedArray.isEmpty()) 0.0 else speedArray[speedArray.size - 1]

                        // Two points with the same timestamp give an infinite speed, or NaN for
                        // 0/0; these are not recorded, and neither is a speed of 0.
                        if (!averageSpeed.isNaN() && !averageSpeed.isInfinite() && averageSpeed != 0.0) {
                            speedArray.add(averageSpeed) // 구간 스피드
                        }
                    }

                    markerArray.add(
                        MarkerData(
                            type = EXERCISE_MARKER,
                            latLng = location.getLatLng(),
                            imgRes = R.drawable.icon_activity_map_location_dot
                        )
                    )
                }
                "play_type_pause" -> {
                    markerArray.add(
                        MarkerData(
                            type = PAUSE_MARKER,
                            latLng = location.getLatLng(),
                            imgRes = R.drawable.icon_activity_map_location_dot
                        )
                    )
                }
            }

            // The end marker is added after any flag marker, so the last point can carry two
            // markers, and a single-point track gets no end marker.
            if (locationArray.lastIndex == index && locationArray.size > 1) {
                markerArray.add(
                    MarkerData(
                        type = END_MARKER,
                        latLng = location.getLatLng(),
                        imgRes = R.drawable.icon_activity_map_location_arrival
                    )
                )
            }

            preLocation = location
        }

        return GoogleMapData(
            markerArray = markerArray,
            latlngBuilder = latlngBuilder,
            distance = distance,
            locationTimeArray = locationTimeArray,
            speedArray = speedArray
        )
    }

    /**
     * 수면
     */
    fun getSleepMultiSaveModel(
        sleepSyncItems: ArrayList<SleepSyncItem>
    ): SleepMultiSaveModel? {
        // db here is the application instance; its db property is the database that receives the
        // sleep rows.
        val db = SHPApplication.getInstance()
        var previousStartSleepTime: String? = null
        var previousCurrentSleepTime = 0L
        val sleepList = arrayListOf<SleepSaveModel>()

        // Every item is written to the database before the merge check, so rows whose summaries
        // are later merged are still stored.
        for (item in sleepSyncItems) {
            val sleepRawData = SleepSaveModel(
                item.currentSleepTime,
                DateUtil.format(item.startSleepTime, "yyyyMMddHHmmss"),
                DateUtil.format(item.endSleepTime, "yyyyMMddHHmmss"),
                item.totalDeep,
                item.totalLight
            )

            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
            DeLog.band(">>> [Response] >>> [getUrbanSleepSync CurrentSleepTime] = ${DateUtil.format(item.currentSleepTime, "yyyyMMddHHmmss")}")
            DeLog.band(">>> [Response] >>> [getUrbanSleepSync StartSleepTime] = ${DateUtil.format(item.startSleepTime, "yyyyMMddHHmmss")}")
            DeLog.band(">>> [Response] >>> [getUrbanSleepSync EndSleepTime] = ${DateUtil.format(item.endSleepTime, "yyyyMMddHHmmss")}")
            DeLog.band(">>> [Response] >>> [getUrbanSleepSync TotalDeep] = ${item.totalDeep}")
            DeLog.band(">>> [Response] >>> [getUrbanSleepSync TotalLight] = ${item.totalLight}")
            DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")

            val rawData = DatabaseMapper.getBandSleepContentValue(item)
            // write rawdata in DB
            db.db.wear.setSleepData(rawData)

            // Items whose formatted start time equals the previous item's are merged, keeping the
            // one with the greater currentSleepTime, and only neighbouring items are compared. For
            // one start time with current times 100, 200 and 150, the entry for 200 is kept.
            if (previousStartSleepTime == sleepRawData.bdsleepstrtdtm) {
                if (previousCurrentSleepTime < item.currentSleepTime) {
                    sleepList[sleepList.lastIndex] = sleepRawData
                    previousCurrentSleepTime = item.currentSleepTime
                }
            } else {
                sleepList.add(sleepRawData)
                previousCurrentSleepTime = item.currentSleepTime
            }

            previousStartSleepTime = sleepRawData.bdsleepstrtdtm
        }

        // An empty input gives null rather than an empty model.
        return if (sleepList.isEmpty()) null else SleepMultiSaveModel(sleepList)
    }
}
