/*
 * Collects live exercise readings from health-services callbacks, keeps them in LiveData fields
 * and in-memory arrays, and forwards snapshots to ExerciseManager. updateMetrics handles
 * per-sample points: heart rate goes through updateZoneInfo, speed and location are deduplicated
 * by their boot-relative end time, and each call ends with a throttled payload send and a log
 * line. updateAggregateMetrics takes cumulative and statistical points for distance, calories and
 * speed statistics. Ambient events and key presses are passed to the UI through conflated channels
 * exposed as flows. The state is plain mutable fields, and setting LiveData.value must happen on
 * the main thread.
 */
package care.shp.ui.viewmodel

import android.view.View
import androidx.health.services.client.data.AggregateDataPoint
import androidx.health.services.client.data.CumulativeDataPoint
import androidx.health.services.client.data.DataPoint
import androidx.health.services.client.data.DataType
import androidx.health.services.client.data.StatisticalDataPoint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import care.shp.R
import care.shp.SHPWearApplication
import care.shp.library.crash.LogUtil
import care.shp.library.util.DateUtil
import care.shp.library.wearable.Payload
import care.shp.manager.ExerciseManager
import care.shp.manager.model.ExerciseRawData
import care.shp.manager.model.LocationDataModel
import care.shp.util.ExerciseUtil
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class ExerciseViewModel
@Inject
constructor() :
    ViewModel() {
        // Boot-relative end time of the last SPEED point seen, used to skip a point that repeats
        // it.
        private var lastSpeedUpdateTime = 0L
        // Wall-clock time of the last payload sent by sendExerciseData; it starts at 0, so the
        // first call always sends.
        private var lastPassiveUpdateTime = 0L
        private var lastLocationUpdateTime = 0L

        // CONFLATED keeps only the newest undelivered value, so send never suspends and an
        // unconsumed event is replaced by a newer one; receiveAsFlow hands each value to just one
        // collector.
        private val _ambientEventChannel = Channel<AmbientEvent>(Channel.CONFLATED)
        val ambientEventFlow: Flow<AmbientEvent> = _ambientEventChannel.receiveAsFlow()

        private val _keyPressChannel = Channel<Unit>(Channel.CONFLATED)
        val keyPressFlow: Flow<Unit> = _keyPressChannel.receiveAsFlow()

        val exerciseInfo: MutableLiveData<ExerciseInfo> by lazy { MutableLiveData<ExerciseInfo>() }

        // 거리
        val distance: MutableLiveData<Double> by lazy { MutableLiveData<Double>() }
        val calories: MutableLiveData<Double> by lazy { MutableLiveData<Double>() }

        // 운동중 수집되는 심박 데이터
        val heartRate: MutableLiveData<Double> by lazy { MutableLiveData<Double>() }
        // Only positive readings are appended, in arrival order.
        val heartRateArray = ArrayList<Double>()

        // 심박 zone에 대한 값
        val zoneValue: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }
        val zoneColor: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }
        val zoneVisibility: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }

        // The hrmZoneNTm fields hold milliseconds credited to zones 1 to 5, measured between
        // consecutive heart-rate points.
        var zoneTime = 0L // heartRate 데이터가 들어온 최신 시간
        var hrmZone1Tm = 0L
        var hrmZone2Tm = 0L
        var hrmZone3Tm = 0L
        var hrmZone4Tm = 0L
        var hrmZone5Tm = 0L

        // 속도
        var speed: Double = 0.0
        var minSpeed = 0.0
        var maxSpeed = 0.0
        var avgSpeed = 0.0
        // Only positive speeds are appended, at most one per distinct timestamp.
        val speedArray = ArrayList<Double>()

        val latitude: MutableLiveData<Double> by lazy { MutableLiveData<Double>() }
        val longitude: MutableLiveData<Double> by lazy { MutableLiveData<Double>() }
        // Appended in arrival order, and no entry has the same time as the one before it.
        val locationArray: ArrayList<LocationDataModel> = ArrayList()

        // 운동시 수집되는 데이터 array
        val dataArray: ArrayList<ExerciseRawData> = ArrayList()

        // Only the last point of each list is used, so earlier points in the same batch are
        // dropped. Zone, speed and location are updated before the send, so the payload carries
        // this batch's heart rate and speed.
        fun updateMetrics(data: Map<DataType, List<DataPoint>>) {
            // 심박 update
            data[DataType.HEART_RATE_BPM]?.let {
                updateZoneInfo(it.last())
            }

            // 속도 Update
            data[DataType.SPEED]?.let {
                val dp = it.last()
                val timestamp = DateUtil.getMillisecondFromBoot(dp.endDurationFromBoot.toMillis())
                // While speedArray is empty a repeated timestamp is still accepted. Once it has
                // entries, a second batch ending at the same time, for example 5000 again, leaves
                // speed unchanged. A zero speed updates speed but is not stored.
                if (speedArray.isEmpty() || lastSpeedUpdateTime != timestamp) {
                    speed = it.last().value.asDouble()
                    if (speed > 0) {
                        speedArray.add(speed)
                    }
                }
                lastSpeedUpdateTime = timestamp // 마지막 업데이트 시간 기록
            }

            // 위치 Update
            data[DataType.LOCATION]?.let {
                LogUtil.log(SHPWearApplication.instance.applicationContext, "Location", "${it.toTypedArray().contentToString()}")
                val dp = it.last()
                // Index 0 is stored as latitude and index 1 as longitude.
                val location = dp.value.asDoubleArray()
                val newLocationModel = LocationDataModel()
                newLocationModel.time = DateUtil.getMillisecondFromBoot(dp.endDurationFromBoot.toMillis())
                newLocationModel.lat = location[0]
                newLocationModel.lon = location[1]

                // 중복값은 제외
                if (locationArray.isEmpty() || locationArray.last().time != newLocationModel.time) {
                    locationArray.add(newLocationModel)
                    sendLocationData(newLocationModel)
                }
            }

            // 운동 데이터 수집 및 전송
            sendExerciseData()

            print()
        }

        // The as? casts skip any entry whose point is not of the expected kind. Distance and
        // calories are totals that replace the previous value rather than being added to it.
        fun updateAggregateMetrics(data: Map<DataType, AggregateDataPoint>) {
            // 거리 정보 업데이트
            (data[DataType.DISTANCE] as? CumulativeDataPoint)?.let { cumulativeDataPoint ->
                distance.value = cumulativeDataPoint.total.asDouble()
            }

            // 칼로리 정보 업데이트
            (data[DataType.TOTAL_CALORIES] as? CumulativeDataPoint)?.let { cumulativeDataPoint ->
                calories.value = cumulativeDataPoint.total.asDouble()
            }

            // 속도 정보 업데이트
            (data[DataType.SPEED] as? StatisticalDataPoint)?.let { statisticalDataPoint ->
                minSpeed = statisticalDataPoint.min.asDouble()
                maxSpeed = statisticalDataPoint.max.asDouble()
                avgSpeed = statisticalDataPoint.average.asDouble()
            }

            print()
        }

        private fun updateZoneInfo(dataPoint: DataPoint) {
            val value = dataPoint.value.asDouble()
            val timestamp = DateUtil.getMillisecondFromBoot(dataPoint.endDurationFromBoot.toMillis())
            heartRate.value = value
            if (value > 0) {
                heartRateArray.add(value)
            }
            // Zone 0 hides the indicator. Zones from 1 up select the color at index zone - 1, so
            // zone 2 uses the second entry. If resources is null, zoneColor is set to null.
            val zone = ExerciseUtil.getZoneLevel(value, ExerciseManager.age)
            if (zone > 0) {
                val color = SHPWearApplication.instance.resources?.getIntArray(R.array.zone_color_array)?.get(zone - 1)
                zoneColor.value = color
                zoneVisibility.value = View.VISIBLE
            } else {
                zoneVisibility.value = View.GONE
            }

            // 이전 포지션이 기본값이 아니면 마지막으로 수신받은 시간과의 차이를 더해주자.
            if ((zoneValue.value ?: 0) > 0) {
                val timeDuration = if (timestamp > zoneTime) (timestamp - zoneTime) else 0L
                when (zoneValue.value ?: 0) {
                    1 -> hrmZone1Tm += timeDuration
                    2 -> hrmZone2Tm += timeDuration
                    3 -> hrmZone3Tm += timeDuration
                    4 -> hrmZone4Tm += timeDuration
                    5 -> hrmZone5Tm += timeDuration
                }
            }

            // 마지막 포지션 시간 업데이트
            zoneTime = timestamp

            // Published last so that the next call sees this sample's zone as the previous one.
            zoneValue.value = zone
        }

        // Publishes the selected exercise to observers of exerciseInfo; isAutoStart defaults to
        // false.
        fun updateExerciseItemModel(
            isRealtimeExercise: Boolean,
            exerciseId: String,
            exerciseName: String,
            isAutoStart: Boolean = false
        ) {
            println(
                this::class.java.simpleName + " :: onViewCreated ==> " +
                    "isRealtimeExercise:" + isRealtimeExercise +
                    " exerciseId:" + exerciseId +
                    " exerciseName:" + exerciseName
            )
            exerciseInfo.value = ExerciseInfo(isRealtimeExercise, exerciseId, exerciseName, isAutoStart)
        }

        private fun sendExerciseData() {
            val timestamp = System.currentTimeMillis()
            // Strictly more than 1000 ms on the wall clock: after a send at 10000, a call at 10800
            // is skipped and one at 11001 sends. Distance and calories come from the latest
            // aggregate update and may lag behind this sample.
            if (timestamp - lastPassiveUpdateTime > 1000) {
                val exerciseData = Payload.Data("E")
                exerciseData.heartRate = heartRate.value ?: 0.0
                exerciseData.distance = distance.value ?: 0.0
                exerciseData.calories = calories.value ?: 0.0
                exerciseData.speed = speed
                exerciseData.exerciseTime = ExerciseManager.mExerciseTime

                ExerciseManager.updatePassiveData(exerciseData)
                // The row copies the payload's values, so it matches what was sent.
                dataArray.add(ExerciseRawData(exerciseData.heartRate, exerciseData.distance, exerciseData.calories, exerciseData.speed))

                println(
                    this::class.java.simpleName + " :: sendExerciseData ==> " +
                        "time:" + DateUtil.getTodayDate("HH:mm:ss.SSS")
                )
                lastPassiveUpdateTime = timestamp
            }
        }

        private fun sendLocationData(locationDataModel: LocationDataModel) {
            ExerciseManager.updateLocation(locationDataModel)
        }

        // Launched in viewModelScope, so a pending send is cancelled when the view model is
        // cleared.
        fun sendAmbientEvent(event: AmbientEvent) {
            viewModelScope.launch {
                _ambientEventChannel.send(event)
            }
        }

        fun sendKeyPress() {
            viewModelScope.launch {
                _keyPressChannel.send(Unit)
            }
        }

        // Logs one snapshot of the current values through LogUtil; it is called at the end of both
        // update methods.
        private fun print() {
            val map = HashMap<String, Any?>()
            map["distance"] = distance.value
            map["calories"] = calories.value
            map["heartRate"] = heartRate.value
            map["zoneValue"] = zoneValue.value
            map["hrmZone1Tm"] = hrmZone1Tm
            map["hrmZone2Tm"] = hrmZone2Tm
            map["hrmZone3Tm"] = hrmZone3Tm
            map["hrmZone4Tm"] = hrmZone4Tm
            map["hrmZone5Tm"] = hrmZone5Tm
            map["speed"] = speed
            map["minSpeed"] = minSpeed
            map["maxSpeed"] = maxSpeed
            map["avgSpeed"] = avgSpeed
            map["latitude"] = latitude.value
            map["longitude"] = longitude.value
            LogUtil.log(SHPWearApplication.instance.applicationContext, "Exercise", "$map")
        }

        // Immutable description of the exercise chosen for the session, held in exerciseInfo.
        data class ExerciseInfo(
            val isRealtimeExercise: Boolean,
            val exerciseId: String,
            val exerciseName: String,
            val isAutoStart: Boolean = false
        )
    }
