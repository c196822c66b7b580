package care.shp.common.utils.shp

import android.content.Context
import android.content.Intent
import care.shp.R
import care.shp.SHPApplication
import care.shp.background.model.FavoriteExerciseModel
import care.shp.background.model.GraphSpeedData
import care.shp.ble.sensor.SensorConnectActivity
import care.shp.common.base.activity.BaseActivity
import care.shp.common.base.activity.StartActivityRegister
import care.shp.common.utils.CommonUtil
import care.shp.model.data.ExerciseListItemModel
import care.shp.model.data.ExerciseVoiceAlarmModel
import care.shp.model.data.PauseModel
import care.shp.model.data.RealExerciseGPSModel
import care.shp.model.server.ActivityExerciseSaveModel
import care.shp.model.server.ActivityExerciseSearchModel
import care.shp.services.dashboard.activity.activity.ActivityExerciseDetailActivity
import care.shp.services.mission.model.data.MissionItem
import com.alronor.wearable.band.sdk.core.ExerciseModeState
import com.google.gson.Gson

/**
 * Exercise codes, band modes, favourites, heart-rate zones, calories and speeds of the phone app.
 * An exercise has three codes, slow (S), middle (M) and fast (W): EH0210, EH0211 and EH0212 are
 * running. The M code names the exercise in favourites, band modes and icons.
 */
object ExerciseUtil {
    private const val ETC = "EH0000"
    private const val MALE = "C01601"
    private const val REQUEST_EXERCISE = 919

    /** Each band mode's exercise (M code). */
    private val modeCodes = linkedMapOf(
        ExerciseModeState.WALKING to "EH0238",
        ExerciseModeState.RUNNING to "EH0211",
        ExerciseModeState.CLIMBING to "EH0208",
        ExerciseModeState.BICYCLE to "EH0298",
        ExerciseModeState.TREADMILL to "EH0325",
        ExerciseModeState.WEIGHT to "EH0304",
        ExerciseModeState.SWIMMING to "EH0280",
        ExerciseModeState.PILATES to "EH0328",
        ExerciseModeState.CIRCUIT to "EH0277",
        ExerciseModeState.ETC to ETC,
        ExerciseModeState.TREADMILL_SENSOR to "EH0370"
    )

    /** Other M codes done in a band mode: outdoor bicycle, running 5/10 km, outdoor swimming. */
    private val otherModeCodes = mapOf(
        "EH0229" to ExerciseModeState.BICYCLE, "EH0364" to ExerciseModeState.RUNNING,
        "EH0367" to ExerciseModeState.RUNNING, "EH0220" to ExerciseModeState.SWIMMING
    )

    /** Exercises recorded with GPS outdoors: running, running 5/10 km, walking, hiking, bicycle, inline skating, trekking. */
    private val outdoorCodes = setOf("EH0211", "EH0364", "EH0367", "EH0238", "EH0208", "EH0229", "EH0244", "EH0253")

    private val exerciseNames = mapOf(
        "EH0211" to R.string.exercise_running, "EH0304" to R.string.exercise_weight_training,
        "EH0325" to R.string.exercise_treadmill, "EH0280" to R.string.exercise_swim,
        "EH0238" to R.string.exercise_walk, "EH0298" to R.string.exercise_cycle,
        "EH0328" to R.string.exercise_pilates, "EH0277" to R.string.exercise_circuit,
        "EH0313" to R.string.exercise_climb_mill, "EH0202" to R.string.exercise_golf,
        "EH0208" to R.string.exercise_hiking, "EH0307" to R.string.exercise_elliptical,
        "EH0292" to R.string.exercise_stretching, "EH0265" to R.string.exercise_body_pump,
        "EH0289" to R.string.exercise_stepper, "EH0343" to R.string.exercise_team_shp,
        "EH0340" to R.string.exercise_screen_golf, "EH0373" to R.string.exercise_body_weight,
        "EH0301" to R.string.exercise_yoga, "EH0370" to R.string.exercise_treadmill, ETC to R.string.exercise_etc
    )

    /** The watch's favourites, in display order. */
    private val watchExercises = listOf(
        "EH0211", "EH0304", "EH0325", "EH0280", "EH0238", "EH0298", "EH0328", "EH0277", "EH0313", "EH0202",
        "EH0208", "EH0307", "EH0292", "EH0265", "EH0289", "EH0343", "EH0340", "EH0373", "EH0301", ETC
    )

    val defaultQuickExercise: ActivityExerciseSearchModel.RS.ExerciseItem
        @JvmName("defaultQuickExercise") get() = getDefaultQuickExercise()
    val defaultFavoriteExercises: Set<String>
        @JvmName("defaultFavoriteExercises") get() = getDefaultFavoriteExercises()
    val defaultWatchFavoriteExercises: Set<String>
        @JvmName("defaultWatchFavoriteExercises") get() = getDefaultWatchFavoriteExercises()

    /** The M code of an exercise code, e.g. EH0210 and EH0212 give EH0211; non-EH codes as they are. */
    private fun middleCode(id: String?): String? {
        val number = id?.removePrefix("EH")?.toIntOrNull() ?: return id
        return listOf(number, number + 1, number - 1).map { String.format("EH%04d", it) }
            .firstOrNull { it in exerciseNames || it in otherModeCodes || it in outdoorCodes || it == "EH0226" || it == "EH0223" } ?: id
    }

    /** A new walking item each call: slow, middle and fast walking, the middle one used by default. */
    fun getDefaultQuickExercise() = ActivityExerciseSearchModel.RS.ExerciseItem().apply {
        exerciseName = "걷기"
        ioType = "00"
        exrcsClsFn = "00"
        exrcsDetails = listOf("EH0237" to 2.8, "EH0238" to 3.5, "EH0239" to 4.3).map { (id, met) ->
            ActivityExerciseSearchModel.RS.ExerciseItem.ExrcsDetails().apply { exerciseId = id; exrcsMetVal = met }
        }
    }

    /** Every band mode but the treadmill sensor. */
    fun getDefaultFavoriteExercises(): Set<String> = modeCodes.filterKeys { it != ExerciseModeState.TREADMILL_SENSOR }.values.toSet()

    fun getDefaultWatchFavoriteExercises(): Set<String> =
        setOf("EH0211", "EH0238", "EH0304", "EH0325", "EH0280", "EH0298", "EH0313", "EH0202", "EH0208", "EH0307")

    fun getFavoriteExerciseList(): List<FavoriteExerciseModel> =
        getDefaultFavoriteExercises().map { FavoriteExerciseModel(it, getExerciseResource(it), exerciseNames[it] ?: R.string.exercise_etc) }

    fun getFavoriteWatchExerciseList(): List<FavoriteExerciseModel> =
        watchExercises.map { FavoriteExerciseModel(it, getExerciseResource(it), exerciseNames.getValue(it)) }

    /** Stored favourites may be band mode numbers or names; they become exercise codes. */
    fun getLegacyToExerciseCode(legacy: String): String {
        val mode = legacy.toIntOrNull()?.let { ExerciseModeState.byMode(it) }
            ?: ExerciseModeState.values().firstOrNull { it.name == legacy }
        return if (mode != null) getExerciseCode(mode) else legacy
    }

    /** The drawable ico_ehNNNN of the exercise's M code (tried as the code, the next and the previous one), 0 when it has none. */
    fun getExerciseResource(exerciseId: String?): Int {
        val number = exerciseId?.removePrefix("EH")?.toIntOrNull() ?: return 0
        if (number == 0) return R.drawable.ic_etc
        val context = SHPApplication.getContext()
        return listOf(number, number + 1, number - 1)
            .map { context.resources.getIdentifier(String.format("ico_eh%04d", it), "drawable", context.packageName) }
            .firstOrNull { it != 0 } ?: 0
    }

    fun getModeFromExerciseId(exerciseId: String?): ExerciseModeState {
        val code = middleCode(exerciseId)
        return otherModeCodes[code] ?: modeCodes.entries.firstOrNull { it.value == code }?.key ?: ExerciseModeState.ETC
    }

    fun getExerciseModeState(exerciseCode: String): ExerciseModeState = getModeFromExerciseId(exerciseCode)

    fun getExerciseCode(mode: ExerciseModeState?): String = modeCodes[mode] ?: ETC

    fun getExerciseID(mode: ExerciseModeState?): String = getExerciseCode(mode)

    fun convertExerciseModeToString(context: Context, exerciseCode: String): String =
        context.getString(exerciseNames[middleCode(exerciseCode)] ?: R.string.exercise_etc)

    /** The band's schedule duration index in minutes: 10, 20, 30, 60, 90, 120 or 240; 0 when unknown. */
    fun getExerciseEndTimeFromDWBIndex(index: Int): Int = listOf(10, 20, 30, 60, 90, 120, 240).getOrElse(index) { 0 }

    /** "00" (outdoor) and "O" give "O", anything else "I" (indoor). */
    fun getIOType(type: String?): String = if (type == "00" || type == "O") "O" else "I"

    fun isNoShowGoogleMap(exerciseId: String?): Boolean = middleCode(exerciseId) !in outdoorCodes

    /** Speeds above what the exercise can reach are GPS errors: 15 km/h walking or hiking, 80 on wheels or skis, 40 otherwise. */
    fun isOverMaxSpeed(exerciseId: String?, speed: Double): Boolean {
        val max = when (middleCode(exerciseId)) {
            "EH0238", "EH0208", "EH0253" -> 15.0
            "EH0229", "EH0244", "EH0226", "EH0223" -> 80.0
            else -> 40.0
        }
        return speed > max
    }

    fun getExerciseVoiceAlarm(context: Context): ExerciseVoiceAlarmModel =
        PreferencesUtil.getExerciseVoiceAlarmModel(context)?.let { Gson().fromJson(it, ExerciseVoiceAlarmModel::class.java) }
            ?: ExerciseVoiceAlarmModel()

    /** 220 minus the profile's age. */
    fun getMaxHrm(context: Context?): Double = 220.0 - (CommonUtil.getProfile(context)?.profile?.age ?: 35)

    /** Zone 1..5 for 50, 60, 70, 80 and 90 percent of the maximum heart rate, 0 below. */
    fun calculateZone(context: Context?, heartRate: Int, age: Int): Int {
        val percentage = heartRate * 100.0 / (220 - age)
        return when {
            percentage >= 90 -> 5
            percentage >= 80 -> 4
            percentage >= 70 -> 3
            percentage >= 60 -> 2
            percentage >= 50 -> 1
            else -> 0
        }
    }

    /** The zone of an average heart rate in words; empty for stretching ("02") or below zone 1. */
    fun getExerciseHrmComment(context: Context, exrcsClsFn: String?, heartRateAvg: Int): String {
        val age = CommonUtil.getProfile(context)?.profile?.age ?: 35
        val zone = calculateZone(context, heartRateAvg, age)
        if (exrcsClsFn == "02" || zone == 0) return ""
        return "${context.resources.getStringArray(R.array.exercise_zone_description)[zone - 1]} 구간의 운동입니다."
    }

    /**
     * Seconds spent in each heart-rate-reserve zone (below 60, 60, 70, 80, 90 percent and up, from
     * the resting rate to 220 minus age). Each sample counts until the next one, pauses excluded.
     */
    fun calculateSectionTime(
        context: Context, startTime: Long, endTime: Long, stabilityHr: Int,
        allHrmList: List<Map<String, Any>>, pauseList: List<PauseModel>
    ): IntArray {
        val zones = IntArray(5)
        val reserve = (getMaxHrm(context) - stabilityHr).coerceAtLeast(1.0)
        val samples = allHrmList.mapNotNull { sample ->
            val time = (sample["DATE_MILLISEC"] as? Number)?.toLong() ?: return@mapNotNull null
            val hrm = (sample["HRM"] as? Number)?.toInt() ?: return@mapNotNull null
            time to hrm
        }.filter { (time, hrm) -> hrm > 0 && time in startTime..endTime && pauseList.none { time in it.startTime..it.endTime } }
            .sortedBy { it.first }
        samples.forEachIndexed { i, (time, hrm) ->
            val until = samples.getOrNull(i + 1)?.first ?: endTime
            val percentage = (hrm - stabilityHr) * 100 / reserve
            val zone = when {
                percentage >= 90 -> 4
                percentage >= 80 -> 3
                percentage >= 70 -> 2
                percentage >= 60 -> 1
                else -> 0
            }
            val paused = pauseList.sumOf { (minOf(until, it.endTime) - maxOf(time, it.startTime)).coerceAtLeast(0L) }
            zones[zone] += ((until - time - paused) / 1000).toInt()
        }
        return zones
    }

    /** kcal = MET x 3.5 x kg / 200 per minute. */
    fun calorieFormula(met: Double, minutes: Double, weight: Double): Double = met * 3.5 * weight / 200 * minutes

    /**
     * Calories so far: from the heart rate (Keytel) when isHrm and a rate is given, otherwise from
     * the exercise's MET; weight, age and gender from the profile.
     */
    fun getExercisingCalorie(context: Context, model: ExerciseListItemModel, isHrm: Boolean, hrm: Int, minutes: Double): Double {
        val profile = CommonUtil.getProfile(context)?.profile
        val weight = profile?.weight?.takeIf { it > 0 } ?: 65.0
        val age = profile?.age ?: 35
        if (!isHrm || hrm <= 0) return calorieFormula(model.exrcsMetVal, minutes, weight)
        val perMinute = if (profile?.gender == MALE) (-55.0969 + 0.6309 * hrm + 0.1988 * weight + 0.2017 * age) / 4.184
        else (-20.4022 + 0.4472 * hrm - 0.1263 * weight + 0.074 * age) / 4.184
        return (perMinute * minutes).coerceAtLeast(0.0)
    }

    /** Walking calories of a step count, at 100 steps a minute and MET 3.5. */
    fun getStepCalories(context: Context, stepCount: Int): Int {
        val weight = CommonUtil.getProfile(context)?.profile?.weight?.takeIf { it > 0 } ?: 65.0
        return Math.round(calorieFormula(3.5, stepCount / 100.0, weight)).toInt()
    }

    /** Pauses from the service's map (time to "P" or "R"); one still open ends at endTime. */
    fun convertPauseMap2List(pauseMap: Map<Long, Map<String, Long>>, endTime: Long): List<PauseModel> {
        val list = arrayListOf<PauseModel>()
        var open: PauseModel? = null
        pauseMap.toSortedMap().forEach { (time, entry) ->
            if (entry.containsKey("P") && open == null) {
                open = PauseModel().apply { startTime = time }
            } else if (entry.containsKey("R") && open != null) {
                list.add(open!!.apply { this.endTime = time })
                open = null
            }
        }
        open?.let { list.add(it.apply { this.endTime = endTime }) }
        return list
    }

    /** Speeds in km/h between stored GPS points; points marked paused start a new stretch. */
    fun getSpeedInfo(locationList: List<RealExerciseGPSModel>): SpeedInfo {
        val graph = arrayListOf<GraphSpeedData>()
        locationList.zipWithNext().forEach { (from, to) ->
            val hours = (to.dateMillis - from.dateMillis) / 3600000.0
            if (hours > 0 && from.pauseFlag != "play_type_pause") {
                graph.add(GraphSpeedData(to.dateMillis, from.getLocation().distanceTo(to.getLocation()) / 1000.0 / hours))
            }
        }
        val speeds = graph.map { it.speed }
        return SpeedInfo(graph, speeds.minOrNull() ?: 0.0, speeds.maxOrNull() ?: 0.0, if (speeds.isEmpty()) 0.0 else speeds.average())
    }

    /** Clears values no exercise can have: heart rates outside 30..250, negative calories or minutes, GPS-error speeds. */
    fun exerciseValidation(context: Context, rq: ActivityExerciseSaveModel.RQ): ActivityExerciseSaveModel.RQ {
        rq.exerciseSaveList.forEach {
            if (it.heartrateAvg !in 30..250) it.heartrateAvg = 0
            if (it.heartrateMax !in 30..250) it.heartrateMax = 0
            if (it.heartrateMin !in 30..250) it.heartrateMin = 0
            it.calory = it.calory.coerceAtLeast(0)
            it.exerciseMinute = it.exerciseMinute.coerceAtLeast(0)
            if (isOverMaxSpeed(it.exerciseId, it.avgSpeed)) it.avgSpeed = 0.0
        }
        return rq
    }

    /** The search item's middle intensity (or its only one) as the exercise to start. */
    fun convertSearchExerciseModel2ExerciseItemModel(item: ActivityExerciseSearchModel.RS.ExerciseItem): ExerciseListItemModel {
        val detail = item.exrcsDetails?.let { it.getOrNull(1) ?: it.firstOrNull() }
        return ExerciseListItemModel(exrcsNm = item.exerciseName, exrcsId = detail?.exerciseId ?: ETC, exrcsMetVal = detail?.exrcsMetVal ?: 0.0).apply {
            ioType = item.ioType
            exrcsClsFn = item.exrcsClsFn
        }
    }

    /** Opens the exercise screen for the exercise; its result goes to listener. */
    fun startExerciseActivity(
        activity: BaseActivity, listener: StartActivityRegister.OnActivityResultListener,
        model: ExerciseListItemModel, isMets: Boolean, missionItem: MissionItem? = null
    ) {
        // The treadmill sensor's exercise starts by connecting the sensor: SensorConnectActivity hands these extras on
        // to the exercise screen with the sensor's address.
        val screen = if (activity.getString(R.string.treadmill_sensor_exercise_id) == model.exrcsId) SensorConnectActivity::class.java
            else ActivityExerciseDetailActivity::class.java
        val intent = Intent(activity, screen)
            .putExtra("NO_SHOW_MAPVIEW", isNoShowGoogleMap(model.exrcsId))
            .putExtra("fitnessInfoModel", model)
            .putExtra("INPUT_FITNESS_TYPE", model.ioType)
            .putExtra("INPUT_IS_METS", isMets)
            .putExtra("mission_detail_info", missionItem)
        activity.launchActivityForResult(intent, REQUEST_EXERCISE, listener)
    }
}
