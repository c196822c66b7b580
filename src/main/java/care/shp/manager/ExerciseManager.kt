/*
 * Keeps the watch's exercise session in one shared singleton: start time, pause bookkeeping and a
 * summary model that is completed when the session stops. Start, pause, resume, cancel and stop
 * change that state and, for realtime sessions, send matching Payload messages to the phone
 * through WearableNetworkManager. stopExercise fills the summary from an ExerciseViewModel, then
 * on an IO coroutine either saves it in the DataStore under an "exr." key and sends it, or sends
 * it at once if it lasted under two minutes. syncExercise resends saved entries, and
 * sendExerciseData splits JSON over 200,000 bytes into chunks whose cuts avoid UTF-8 continuation
 * bytes.
 */
package care.shp.manager

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import care.shp.SHPWearApplication
import care.shp.getDataStore
import care.shp.library.Constants
import care.shp.library.crash.LogUtil
import care.shp.library.util.DateUtil
import care.shp.library.wearable.Payload
import care.shp.library.wearable.WearableNetworkManager
import care.shp.manager.model.ExerciseSummaryModel
import care.shp.manager.model.LocationDataModel
import care.shp.ui.viewmodel.ExerciseViewModel
import com.google.gson.Gson
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object ExerciseManager {
    /**
     * When true, session changes, live data and locations are also sent to the phone;
     * startExercise sets it, and cancelExercise and stopExercise clear it.
     */
    var isRealtimeExercise = false
    /**
     * True from startExercise until cancel or stop; syncExercise does nothing while it is set.
     */
    var isExercise = false
    var startTimeMillis = 0L

    /**
     * pauseDuration sums every finished pause in ms, and pauseTimeStart holds the start of the
     * current pause; startExercise resets both.
     */
    private var isPause = false
    private var pauseDuration = 0L
    private var pauseTimeStart = 0L

    private var mExerciseSummaryModel: ExerciseSummaryModel? = null

    /**
     * Active time in ms. While paused it measures up to pauseTimeStart, so the value stays fixed.
     * Example: start at 0, pause at 60,000, resume at 90,000 (pauseDuration 30,000); at 120,000 it
     * gives 120,000 - 30,000 = 90,000.
     */
    val mExerciseTime: Long
        get() {
            val now = if (isPause) pauseTimeStart else System.currentTimeMillis()
            return (now - startTimeMillis) - pauseDuration
        }

    fun getExerciseTimeFormatted(): String {
        return DateUtil.getTime(mExerciseTime)
    }

    /**
     * Zero or negative values are ignored and the previous age, 35 by default, is kept.
     */
    var age : Int = 35
        set(value) {
            if (value > 0) field = value
        }

    /**
     * Only messages the phone and changes no local state; requestStartExercise below works the
     * same way.
     */
    fun readyExercise() {
        val payload = Payload(Constants.Wearable.REQUEST_EXERCISE, "ready_exercise")
        WearableNetworkManager.sendMessage(payload.asDataMap())
    }

    fun requestStartExercise() {
        val payload = Payload(Constants.Wearable.REQUEST_EXERCISE, "start_exercise_from_wear")
        WearableNetworkManager.sendMessage(payload.asDataMap())
    }

    fun startExercise(isRealtimeExercise: Boolean, exerciseId: String) {
        // Blocks the caller until the DataStore edit finishes; the edit only prints keys
        // containing "exr." and changes nothing.
        runBlocking {
            SHPWearApplication.instance.applicationContext?.getDataStore()?.edit { pref ->
                pref.asMap().keys.forEach { key ->
                    if (key.name.contains("exr.")) {
                        println("${this.javaClass.simpleName} :: startExercise ==> key:${key}")
                    }
                }
            }
        }
        if (mExerciseSummaryModel != null) {
            mExerciseSummaryModel = null
        }
        // Pause fields are reset so pauses from an earlier session do not reduce mExerciseTime.
        startTimeMillis = System.currentTimeMillis()
        pauseDuration = 0
        pauseTimeStart = 0
        isPause = false
        isExercise = true
        this.isRealtimeExercise = isRealtimeExercise
        // The summary model gets the start time, the id and the realtime flag now; stopExercise
        // fills the rest later.
        mExerciseSummaryModel = ExerciseSummaryModel(startTimeMillis, exerciseId, isRealtimeExercise)

        //##### 실시간 운동일 경우 폰에 운동 시작 요청을 한다.
        if (isRealtimeExercise) {
            val payload = Payload(Constants.Wearable.REQUEST_EXERCISE, "start_exercise")
            WearableNetworkManager.sendMessage(payload.asDataMap())
        }
    }

    /**
     * Pause and resume are sent as RESPONSE_EXERCISE, while the start request uses
     * REQUEST_EXERCISE.
     */
    fun pauseExercise() {
        isPause = true
        pauseTimeStart = System.currentTimeMillis()

        //====== 폰에 pause 전달 ======
        if (isRealtimeExercise) {
            val payload = Payload(Constants.Wearable.RESPONSE_EXERCISE, "pause_exercise")
            WearableNetworkManager.sendMessage(payload.asDataMap())
        }
    }

    fun resumeExercise() {
        isPause = false
        // Adds the length of the pause that just ended. Example: paused at 60,000 and resumed at
        // 90,000 adds 30,000.
        pauseDuration += System.currentTimeMillis() - pauseTimeStart

        //====== 폰에 resume 전달 ======
        if (isRealtimeExercise) {
            val payload = Payload(Constants.Wearable.RESPONSE_EXERCISE, "resume_exercise")
            WearableNetworkManager.sendMessage(payload.asDataMap())
        }
    }

    /**
     * Clears only the two session flags; the summary model and pause fields stay until the next
     * startExercise replaces them.
     */
    fun cancelExercise() {
        println("${this.javaClass.simpleName} :: cancelExercise ==> isRealtimeExercise:${isRealtimeExercise}")

        if (isRealtimeExercise) {
            val payload = Payload(Constants.Wearable.RESPONSE_EXERCISE, "cancel_exercise")
            WearableNetworkManager.sendMessage(payload.asDataMap())
            // The same cancel payload is also given to WearableManager.onExercise on the watch.
            WearableManager.onExercise(payload)
        }
        isExercise = false
        isRealtimeExercise = false
    }

    fun updatePassiveData(data: Payload.Data) {
        // Live data is dropped while paused, but updateLocation below sends locations even during
        // a pause.
        if (isRealtimeExercise && !isPause) {
            val payload = Payload(Constants.Wearable.RESPONSE_EXERCISE, "exercise_data")
            payload.data = data
            WearableNetworkManager.sendMessage(payload.asDataMap())
        }
    }

    fun updateLocation(locationDataModel: LocationDataModel) {
        if (isRealtimeExercise) {
            val payload = Payload(Constants.Wearable.RESPONSE_EXERCISE, "exercise_location")
            payload.strJson = Gson().toJson(locationDataModel)
            WearableNetworkManager.sendMessage(payload.asDataMap())
        }
    }

    /**
     * The callback gets the filled model after the IO work ends, or null at once if no session was
     * started. The two flags are cleared at the end on the calling thread.
     */
    fun stopExercise(context: Context, viewModel: ExerciseViewModel, callback: (exerciseSummaryModel : ExerciseSummaryModel?) -> Unit) {
        mExerciseSummaryModel?.let {

            // Stopping while paused closes the open pause first, so paused time is not counted.
            if (isPause) {
                pauseDuration += System.currentTimeMillis() - pauseTimeStart
            }

            it.endTime = DateUtil.getTodayDate("yyyyMMddHHmmss")
            val timeInMillis = System.currentTimeMillis()
            it.exerciseMilliseconds = timeInMillis - startTimeMillis - pauseDuration
            // Whole minutes, truncated. Example: 185,000 ms is 3.08 minutes, which gives 3;
            // 119,999 ms gives 1 and takes the short-session branch.
            it.exerciseMinute = (it.exerciseMilliseconds/1000.0/60.0).toInt()


            println("${it::class.java.simpleName} :: stopExercise ==> exercise min:${it.exerciseMinute}, second:${(System.currentTimeMillis() - startTimeMillis - pauseDuration)/1000.0}")

            // Null LiveData values are stored as 0.0.
            it.distance = viewModel.distance.value ?: 0.0
            it.calories = viewModel.calories.value ?: 0.0

            //================================ 속도 ================================
            it.speedDataList = viewModel.speedArray
            it.speedMinValue = viewModel.minSpeed
            it.speedMaxValue = viewModel.maxSpeed
            it.speedAvgValue = viewModel.avgSpeed
            println("Speed ==> min:${it.speedMinValue}, max:${it.speedMaxValue}, avg:${it.speedAvgValue}")

            //##### 심박수 min, max, avg
            if (viewModel.heartRateArray.isNotEmpty()) {
                it.heartRateMinValue = viewModel.heartRateArray.min()
                it.heartRateMaxValue = viewModel.heartRateArray.max()
                it.heartRateAvgValue = viewModel.heartRateArray.average()

            }

            //##### 심박수 존별 시간
            it.hrmZone1Tm = (viewModel.hrmZone1Tm/1000.0).roundToInt()
            it.hrmZone2Tm = (viewModel.hrmZone2Tm/1000.0).roundToInt()
            it.hrmZone3Tm = (viewModel.hrmZone3Tm/1000.0).roundToInt()
            it.hrmZone4Tm = (viewModel.hrmZone4Tm/1000.0).roundToInt()
            it.hrmZone5Tm = (viewModel.hrmZone5Tm/1000.0).roundToInt()


            it.locationArray = viewModel.locationArray
            it.dataArray = viewModel.dataArray

            val logString = "isRealtimeExercise:${it.isRealtimeExercise}, exerciseTime:${it.exerciseMilliseconds/1000.0} model:${Gson().toJson(mExerciseSummaryModel)}"
            LogUtil.log(context, this.javaClass.simpleName, logString)

            // The JSON is made once, before the coroutine starts, so the saved and sent copies are
            // the same.
            val jsonString = Gson().toJson(mExerciseSummaryModel)
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    //##### 운동 기록을 폰으로 전달한다.
                    if (it.exerciseMinute >= 2) {
                        //##### 운동 정보는 로컬에 저장한 뒤 전송한다.
                        setLocalExerciseData(context, it.startTime, jsonString) {
                            if (it.isRealtimeExercise) {
                                val payload = Payload(Constants.Wearable.RESPONSE_EXERCISE, "stop_exercise")
                                payload.strJson = jsonString
                                payload.addParam("exerciseId", it.exerciseId)
                                sendExerciseData(payload)
                            } else {
                                syncExercise(context)
                            }
                        }
                    } else {
                        //##### 운동시간이 짧기 때문에 리스트에 저장하지 않고 바로 폰으로 전송한다.
                        val payload = Payload(Constants.Wearable.RESPONSE_DATA, "stop_exercise")
                        payload.strJson = jsonString
                        payload.addParam("exerciseId", it.exerciseId)
                        sendExerciseData(payload)
                    }
                } catch(e:Exception) {
                    e.printStackTrace()
                    println("Exercise Result addExercise (Exception) ==> exception:${e.stackTraceToString()}")
                } finally {
                    // Runs on the IO thread and also runs after an exception.
                    callback(mExerciseSummaryModel)
                }

            }
        } ?: run {
            callback(null)
        }

        isExercise = false;
        isRealtimeExercise = false;
    }

    /**
     * The callback runs in finally, so the send step still happens if the write throws.
     */
    internal suspend fun setLocalExerciseData(context: Context, exerciseId: String, exerciseDataModel: String, callback: () -> Unit) {
        try {
            context.getDataStore().edit { pref ->
                pref[stringPreferencesKey("exr.${exerciseId}")] = exerciseDataModel
                println("${this.javaClass.simpleName} :: setLocalExerciseData ==> exerciseId:${exerciseId}")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            callback()
        }

    }

    /**
     * The key is used as given, with no "exr." prefix added; the callback runs inside the edit
     * with the value or null, and is not called if the edit throws.
     */
    internal suspend fun getLocalExerciseData(context: Context, exerciseId: String, callback: (exerciseDataModel: String?) -> Unit){
        try {
            context.getDataStore().edit { pref ->

                val rtn = pref[stringPreferencesKey(exerciseId)]
                println("${this::class.java.simpleName} :: getLocalExerciseData ==> id:${exerciseId}")
                callback(rtn)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns at once after starting a coroutine; the callback later gets the values of every key
     * whose name contains "exr.", read as strings.
     */
    suspend fun getAllLocalExerciseData(context: Context, callback: (exerciseDataModelList: List<String>) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val exerciseDataModelList : MutableList<String> = mutableListOf()
            context.getDataStore().edit { pref ->
                pref.asMap().keys.filter { it.name.contains("exr.") }
                    .forEach { key ->
                        val rtn = pref[stringPreferencesKey(key.name)]
                        rtn?.let {
                            exerciseDataModelList.add(it)
                        }
                    }

                callback.invoke(exerciseDataModelList.toList())
            }
        }

    }


    /**
     * Blocks the caller. Example: "exr.123" is used as is, and "123" becomes "exr.123"; any id
     * that contains "exr" anywhere is left unchanged.
     */
    fun deleteExerciseData(context: Context, exerciseId: String) {
        runBlocking {
            try {
                context.getDataStore().edit { pref ->
                    val keyString = if (exerciseId.contains("exr")) exerciseId else "exr." + exerciseId
                    val key = stringPreferencesKey(keyString)
                    println("${this.javaClass.simpleName} :: deleteExercise ==> key:${key}")

                    if (pref.contains(key)) {
                        pref[key] = ""
                        pref.remove(key)

                        println("${this.javaClass.simpleName} :: deleteExercise ==> exerciseId:${keyString}")
                        println("${this.javaClass.simpleName} :: deleteExercise ==> after size:${pref.asMap().keys.size}, ${pref.remove(key)}")
                    }
                }
            } catch(e:Exception) {
                e.printStackTrace()
            }
        }
    }

    fun syncExercise(context: Context) {
        // Saved entries are not sent while a session is running.
        if (isExercise) return

        //##### 로컬에 저장된 운동 데이터가 있을 경우 폰으로 전송한다.
        CoroutineScope(Dispatchers.IO).launch {
            context.getDataStore().edit { pref ->
                pref.asMap().keys.filter { it.name.contains("exr.") }
                    .forEach { key ->
                        CoroutineScope(Dispatchers.IO).launch {
                            getLocalExerciseData(context, key.name) { rtnString ->
                                println("ExerciseManager :: syncExercise ==> ${key.name}")
                                rtnString?.let {
                                    val payload = Payload(Constants.Wearable.RESPONSE_EXERCISE, "stop_exercise")
                                    payload.strJson = rtnString
                                    sendExerciseData(payload)
                                } ?: run {
                                    deleteExerciseData(context, key.name)
                                }
                            }
                        }
                    }
            }
        }
    }

    /**
     * JSON up to 200,000 bytes goes in one message with its own action. Larger JSON goes in
     * RESPONSE_DATA chunks that share one identifier (the current time in ms) and the exerciseId
     * taken from the JSON, or else from the current model.
     */
    fun sendExerciseData(payload: Payload, command: String = "sync_exercise_split_data") {
        val byteLimit = 200 * 1000 //##### 200k bytes
        val byteArray = payload.strJson.toByteArray()
        val byteCount = byteArray.size

        val points = splitPoints(byteArray, byteLimit)
        // points starts at 0 and ends at the byte count, so there is one chunk fewer than points.
        // Example: 450,000 bytes with no multi-byte characters at the cuts gives [0, 200000,
        // 400000, 450000], which is 3 chunks.
        val chunkCount: Int = points.size - 1 // 총 나눠질 개수

        if (byteCount > byteLimit) {
            val id = System.currentTimeMillis().toString()
            val exerciseId = runCatching { Gson().fromJson(payload.strJson, ExerciseSummaryModel::class.java)?.exerciseId }.getOrNull()
                ?: mExerciseSummaryModel?.exerciseId ?: ""
            for (i in 0 until chunkCount) {
                val tempPayload = Payload(Constants.Wearable.RESPONSE_DATA, command)
                val start: Int = points[i]
                val end = points[i + 1]
                tempPayload.identifier = id
                // code counts down, so the last chunk carries 0; with 3 chunks the codes are 2, 1,
                // 0.
                tempPayload.code = chunkCount - (i + 1)
                // Each chunk is decoded on its own, so cuts must not fall inside a multi-byte
                // character.
                tempPayload.strJson = String(byteArray, start, end - start, Charsets.UTF_8)
                tempPayload.addParam("exerciseId", exerciseId)

                println("${tempPayload::class.java.simpleName} :: sendExerciseData ==> split start:${start}, end:${end}")
                WearableNetworkManager.sendMessage(tempPayload.asDataMap())
            }
        } else {
            WearableNetworkManager.sendMessage(payload.asDataMap())
        }
    }

    /**
     * Each cut is at most limit bytes after the last one. Cuts stop at the array end, so the final
     * point always equals bytes.size.
     */
    private fun splitPoints(bytes: ByteArray, limit: Int): List<Int> {
        val points = mutableListOf(0)
        while (points.last() < bytes.size) {
            var end = minOf(points.last() + limit, bytes.size)
            // Moves the cut back while it sits on a continuation byte (10xxxxxx), but never to or
            // before the last point plus one, so every chunk holds at least one byte. Example: if
            // byte 200,000 is a continuation byte and byte 199,999 is not, the cut is at 199,999.
            while (end < bytes.size && end > points.last() + 1 && (bytes[end].toInt() and 0xC0) == 0x80) end--
            points.add(end)
        }
        return points
    }

}
