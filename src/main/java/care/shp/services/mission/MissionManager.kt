/*
 * MissionManager decides whether a mission counts as done, reports completion to the server and
 * opens the screen where the user works on a mission. checkMission sends sleep and water missions
 * to their own checks by content code, and every other mission to a check chosen by its category
 * code. Each category check reads caller-supplied params in its own layout. startMission puts the
 * MissionItem in an Intent under MISSION_DETAIL_INFO and picks a launcher by content code. Several
 * launchers start for a result with MISSION_REQUEST_CODE, so the calling activity can re-check the
 * mission when the user comes back.
 */
package care.shp.services.mission

import android.content.Context
import android.content.Intent
import android.widget.Toast

import care.shp.R
import care.shp.SHPApplication
import care.shp.background.alarm.ExerciseAlarmManager
import care.shp.background.alarm.MealAlarmManager
import care.shp.background.alarm.MedicineAlarmManager
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.AnalyticsUtil
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.IntentUtil
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.DateUtil
import care.shp.model.data.DailyExerciseDetailInfoModel
import care.shp.model.data.InbodyDetailModel
import care.shp.server.RequestManager
import care.shp.services.coaching.list.CoachingActivity
import care.shp.services.dashboard.activity.activity.ActivityExerciseDetailActivity
import care.shp.services.dashboard.activity.activity.ActivitySelectExerciseActivity
import care.shp.services.dashboard.diary.activity.DiaryInputSleepActivity
import care.shp.services.dashboard.diary.activity.DiaryInputWaterActivity
import care.shp.services.dashboard.meal.activity.MealSaveActivity
import care.shp.services.dashboard.menu.activity.AddAlarmActivity
import care.shp.services.dashboard.menu.activity.SettingAlarmActivity
import care.shp.services.goal.activity.GoalSettingActivity
import care.shp.services.mission.activity.MissionActivity
import care.shp.services.mission.model.MissionCompleteModel
import care.shp.services.mission.model.data.MissionItem
import care.shp.services.my_body.MyBodyDataManager
import care.shp.services.vod.activity.VodDetailActivity

/**
 * Stateless singleton: nothing here is cached between calls, and every completion check reads only
 * its arguments and the app database.
 */
object MissionManager {
    /**
     * Mission Types
     */
    const val MISSION_CATEGORY_RECORD = "C32701"    // 기록
    const val MISSION_CATEGORY_SETTING = "C32702"   // 설정
    const val MISSION_CATEGORY_EXERCISE = "C32703"  // 운동
    const val MISSION_CATEGORY_MEAL = "C32704"      // 식사
    const val MISSION_CATEGORY_MESSAGE = "C32705"   // 메시지
    const val MISSION_CATEGORY_MEASURE = "C32706"   // 측정
    const val MISSION_CATEGORY_PROGRAM = "C32707"   // 프로그램

    /**
     * Mission Sentences List (유형 서브코드)
     * 미션 문장별 고유 코드를 가지고 있다.
     */
    const val MISSION_CODE_OBESITY = "C32901"
    const val MISSION_CODE_CHOLESTEROL = "C32902"
    const val MISSION_CODE_LIVER = "C32903"
    const val MISSION_CODE_BLOOD_PRESSURE = "C32904"
    const val MISSION_CODE_BLOOD_SUGAR = "C32905"
    const val MISSION_CODE_EXERCISE_ALARM = "C32906"
    const val MISSION_CODE_MEAL_ALARM = "C32907"
    const val MISSION_CODE_MEDICINE_ALARM = "C32908"
    const val MISSION_CODE_GOAL_SETTING = "C32909"
    const val MISSION_CODE_EXERCISE_TYPE_AND_TIME = "C32910"
    const val MISSION_CODE_EXERCISE_TIME = "C32911"
    const val MISSION_CODE_EXERCISE_DISTANCE_AND_TIME = "C32912"
    const val MISSION_CODE_STEP_COUNT = "C32913"
    const val MISSION_CODE_VOD = "C32914"
    const val MISSION_CODE_INPUT_MEAL = "C32915"
    const val MISSION_CODE_TAKE_CALORIE = "C32916"
    const val MISSION_CODE_SEND_MEESSAGE = "C32917"
    const val MISSION_SLEEP = "C32918"
    const val MISSION_INTAKE_WATER = "C32919"
    //TODO : 아래 두개 코드 확인하기.
    const val MISSION_CODE_USER_CHECK = "C32920"
    const val MISSION_CODE_ADMIN_CHECK = "C32921"

    /**
     * Data Key
     */
    const val MISSION_DETAIL_INFO = "mission_detail_info"
    const val IS_MISSION_COMPLETE = "is_mission_complete"
    const val MISSION_STATUS_TYPE = "mission_status_type"
    const val MISSION_RESULT = "mission_result"
    const val MISSION_SEQUENCE = "mission_sequence"
    /**
     * Shared request code passed to launchActivityForResult and startMyBodyInputActivity, so the
     * calling activity can tell a mission screen's result apart from its other results.
     */
    const val MISSION_REQUEST_CODE = 0x12345

    /* 미션 진행 상태 값. 결과. 종료(성공), 종료(실패), 진행 중 */
    const val MISSION_RESULT_CLEAR = "clear"
    /**
     * The failed-end state uses the string "end", not "fail", so comparisons against server data
     * must use this constant rather than the name.
     */
    const val MISSION_RESULT_FAIL = "end"
    const val MISSION_RESULT_PROCESSING = "processing"

    /* 미션 유형 값. 유형. 오늘, 지난 미션, 예정 */
    const val TYPE_TODAY = "T"
    /**
     * Values compared against a mission's list type to sort it among today, past and scheduled
     * lists.
     */
    const val TYPE_PAST = "E"
    const val TYPE_FUTURE = "S"

    /**
     * Holds one MissionType for each of the seven category codes above, in declaration order. Each
     * entry pairs a category with its default, clear, closed and round drawables.
     */
    val missionCategoryIconArray =
        arrayListOf(
            MissionType(MISSION_CATEGORY_RECORD,
                R.drawable.icon_mission_record_default,
                R.drawable.icon_mission_record_success,
                R.drawable.icon_mission_record_closed,
                R.drawable.icon_mission_record_round),
            MissionType(MISSION_CATEGORY_SETTING,
                R.drawable.icon_mission_setting_default,
                R.drawable.icon_mission_setting_success,
                R.drawable.icon_mission_setting_closed,
                R.drawable.icon_mission_setting_round),
            MissionType(MISSION_CATEGORY_EXERCISE,
                R.drawable.icon_mission_exercise_default,
                R.drawable.icon_mission_exercise_success,
                R.drawable.icon_mission_exercise_closed,
                R.drawable.icon_mission_exercise_round),
            MissionType(MISSION_CATEGORY_MEAL,
                R.drawable.icon_mission_meal_default,
                R.drawable.icon_mission_meal_success,
                R.drawable.icon_mission_meal_closed,
                R.drawable.icon_mission_meal_round),
            MissionType(MISSION_CATEGORY_MESSAGE,
                R.drawable.icon_mission_message_default,
                R.drawable.icon_mission_message_success,
                R.drawable.icon_mission_message_closed,
                R.drawable.icon_mission_message_round),
            MissionType(MISSION_CATEGORY_MEASURE,
                R.drawable.icon_mission_measure_default,
                R.drawable.icon_mission_measure_success,
                R.drawable.icon_mission_measure_closed,
                R.drawable.icon_mission_measure_round),
            MissionType(MISSION_CATEGORY_PROGRAM,
                R.drawable.icon_mission_program_default,
                R.drawable.icon_mission_program_success,
                R.drawable.icon_mission_program_closed,
                R.drawable.icon_mission_program_round))

    /**
     * Codes matched against mssnTermTypCd (PERIOD, TODAY) or against each detail item's
     * mssnDtlTypCd (the rest). launchVODActivity compares against the literal value of VOD_PREMIUM
     * rather than this constant.
     */
    object TERM {
        const val PERIOD = "C32802"
        const val TODAY = "C32801"

        const val INTAKE_TYPE = "C33001"
        const val INTAKE_CALORIE = "C33002"

        const val EXERCISE_INOUT = "C33003"
        const val EXERCISE_ID = "C33004"
        const val EXERCISE_DISTANCE = "C33005"
        const val EXERCISE_TIME = "C33006"
        const val STEP_COUNT = "C33007"
        const val AT_HOME_VIDEO_SEQ = "C33008"

        const val VOD_PREMIUM = "C33201"
        const val VOD_BASIC = "C33203"
    }

    /******************************************************************
     * Mission Type Methods
     ******************************************************************/
    fun checkMission(mission: MissionItem?, params: Array<Any?>?): Boolean {
        /* 잘못된 미션 */
        if (mission == null)
            // A null mission is never complete, whatever params hold.
            return false

        /* 수면, 수분 */
        if (mission.mssnCtntCd == MissionManager.MISSION_SLEEP)
            // Sleep and water are matched by content code before the category switch, so their
            // category code is ignored and params are not read.
            return isInputSleepMissionComplete(mission)
        else if (mission.mssnCtntCd == MissionManager.MISSION_INTAKE_WATER)
            return isInputWaterMissionComplete(mission)

        // The layout of params depends on the category. Record expects a list of InbodyDetailModel
        // at index 0. Setting expects a code at index 0. Exercise expects a
        // DailyExerciseDetailInfoModel at index 0. Meal expects a calorie Int at index 0 and an
        // intake type at index 1.
        return when (mission.mssnTypCd) {
            MISSION_CATEGORY_RECORD -> {
                isRecordMissionComplete(mission, params)
            }
            MISSION_CATEGORY_SETTING -> {
                isSettingMissionComplete(mission, params)
            }
            MISSION_CATEGORY_EXERCISE -> {
                isExerciseMissionComplete(mission, params)
            }
            MISSION_CATEGORY_MEAL -> {
                isIntakeMissionComplete(mission, params)
            }
            MISSION_CATEGORY_MESSAGE ->  {
                // Message and measure missions count as complete as soon as they are checked, with
                // no data compared.
                isMessageMissionComplete()
            }
            MISSION_CATEGORY_MEASURE ->  {
                isMeasureMissionComplete()
            }
            else -> {
                // PROGRAM-category missions and unknown category codes land here, so they are
                // never complete.
                false
            }
        }
    }

    /**
     * Sends MissionCompleteModel for the given mapping sequence. onSuccess runs once, after a
     * response that did not need a token refresh. onFail is optional, and any failure code arrives
     * as a non-null string.
     */
    fun requestMissionCompleteAPI(prgMssnMppnSeq: Int,
                                  onSuccess: () -> Unit,
                                  onFail: ((code: String)-> Unit)? = null) {
        val api = MissionCompleteModel(prgMssnMppnSeq)
        RequestManager.getInstance().sendRequest(SHPApplication.getContext(), api, object : IHTTPListener() {
            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                if (refreshToken) {
                    // A successful response that also reports a refreshed token is sent again with
                    // the same callbacks, so the completion is recorded under the new token before
                    // onSuccess fires.
                    requestMissionCompleteAPI(prgMssnMppnSeq, onSuccess, onFail)
                } else {
                    onSuccess()
                }
            }

            override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                onFail?.invoke(code.orEmpty())
            }
        })
    }

    /**
     * Asks the user to confirm before reporting completion.
     */
    fun requestUserCompleteAPI(context: Context,
                               prgMssnMppnSeq: Int,
                               onSuccess: () -> Unit,
                               onFail: ((code: String)-> Unit)? = null) {
        DialogUtil.showConfirmDialog(context, R.string.dialog_mission_do_complete, R.string.common_mission_complete, object: IDialogButtonListener(){
            // Only the right button sends the request. Closing the dialog any other way calls
            // neither onSuccess nor onFail.
            override fun onRightClick() {
                requestMissionCompleteAPI(prgMssnMppnSeq, onSuccess, onFail)
            }
        })
    }

    /******************************************************************
     * Mission Action Methods
     ******************************************************************/
    fun startMission(activity: BaseActivity, missionItem: MissionItem) {
        // The Intent has no target yet. Each launcher below sets its class, except the body-data
        // path, which builds its own.
        val intent = Intent()
        intent.putExtra(MissionManager.MISSION_DETAIL_INFO, missionItem)

        // Content codes not listed here, such as STEP_COUNT, USER_CHECK and ADMIN_CHECK, open
        // nothing.
        when (missionItem.mssnCtntCd) {
            MissionManager.MISSION_CODE_OBESITY,
            MissionManager.MISSION_CODE_CHOLESTEROL,
            MissionManager.MISSION_CODE_LIVER,
            MissionManager.MISSION_CODE_BLOOD_PRESSURE,
            MissionManager.MISSION_CODE_BLOOD_SUGAR -> {
                // This path ignores the prepared Intent and hands the mission itself to
                // IntentUtil.
                launchMyBodyActivity(activity, missionItem)
            }
            MissionManager.MISSION_CODE_EXERCISE_ALARM,
            MissionManager.MISSION_CODE_MEAL_ALARM,
            MissionManager.MISSION_CODE_MEDICINE_ALARM -> {
                launchAlarmActivity(activity, intent)
            }

            MissionManager.MISSION_CODE_GOAL_SETTING -> {
                launchGoalSettingActivity(activity, intent)
            }
            MissionManager.MISSION_CODE_EXERCISE_TYPE_AND_TIME,
            MissionManager.MISSION_CODE_EXERCISE_TIME,
            MissionManager.MISSION_CODE_EXERCISE_DISTANCE_AND_TIME -> {
                launchExerciseActivity(activity, intent, missionItem)
            }

            MissionManager.MISSION_CODE_VOD -> {
                launchVODActivity(activity, intent, missionItem)
            }

            MissionManager.MISSION_CODE_INPUT_MEAL,
            MissionManager.MISSION_CODE_TAKE_CALORIE -> {
                launchMealActivity(activity, intent)
            }

            MissionManager.MISSION_CODE_SEND_MEESSAGE -> {
                launchCoachingActivity(activity, intent)
            }

            MissionManager.MISSION_SLEEP -> {
                launchInputSleepActivity(activity, intent)
            }
            MissionManager.MISSION_INTAKE_WATER -> {
                launchInputWaterActivity(activity, intent)
            }
        }
    }

    data class MissionType(val code: String,
                           val icDefault: Int,
                           val icClear: Int,
                           val icClosed: Int,
                           val icRound: Int)

    /******************************************************************
     * Private Methods
     ******************************************************************/
    /* 1. 기록 미션 */
    private fun isRecordMissionComplete(mission: MissionItem?, params: Array<Any?>?): Boolean {
        /**
         * Starts as true and is only ever cleared. Every detail item is examined, even after a
         * mismatch, and the method returns the combined result.
         */
        var result = true
        try {
            val detailInfoArray = mission?.mssnDtlInfo

            // Empty or null params mean no user record was supplied, so the mission is not
            // complete, even if it has no detail items.
            if (params.isNullOrEmpty()) {
                return false
            }

            // If the list is null, find below returns null for every item, so any detail item
            // makes the result false.
            val userRecord = params[0] as ArrayList<InbodyDetailModel?>?

            if (detailInfoArray.isNullOrEmpty()) {
                // With params present, a mission with no detail items counts as complete.
                return true
            } else {
                for (i in detailInfoArray.indices) {
                    val detailInfo = detailInfoArray[i]
                    // Each detail value must match some record's itmCd, and that record's
                    // chckVlNmbr must be non-zero. For example, details A and B against a record
                    // holding A with 72.5 and no B give false.
                    val userRecordMatchItem = userRecord?.find {
                        it?.itmCd == detailInfo.mssnDtlVal
                    }

                    if (userRecordMatchItem == null || userRecordMatchItem.chckVlNmbr == 0.0) {
                        result = false
                    }

                    if (i == detailInfoArray.lastIndex)
                        break
                }

                return result
            }
        } catch (e: Exception) {
            // malformed record data keeps the result evaluated so far
        }

        return result

    }

    /* 2. 설정 미션 */
    private fun isSettingMissionComplete(mission: MissionItem?, params: Array<Any?>?): Boolean {
        if (params == null)
            return false

        // Completion is decided by comparing the caller's first element with the mission's own
        // content code.
        val result = params[0]

        return when (mission?.mssnCtntCd) {
            MISSION_CODE_EXERCISE_ALARM -> {
                // An alarm mission completes only when the caller reports the same alarm kind.
                // Passing MEAL_ALARM to an exercise-alarm mission gives false.
                MISSION_CODE_EXERCISE_ALARM == result
            }
            MISSION_CODE_MEAL_ALARM -> {
                MISSION_CODE_MEAL_ALARM == result
            }

            MISSION_CODE_MEDICINE_ALARM -> {
                MISSION_CODE_MEDICINE_ALARM == result
            }

            MISSION_CODE_GOAL_SETTING -> {
                // Goal setting completes whatever the first element holds.
                true
            }

            else -> false
        }
    }

    /* 3. 운동 미션 */
    private fun isExerciseMissionComplete(mission: MissionItem?, params: Array<Any?>?): Boolean {
        if (params.isNullOrEmpty())
            return false

        // A null first element means no exercise was recorded, so the check returns false before
        // reading any fields.
        val result = params[0] as DailyExerciseDetailInfoModel? ?: return false
        val retInOutType = result.ioType
        val retExerciseID = result.exerciseId
        val retMoveDistance = result.moveDistance
        val retExerciseMinute = result.exerciseMinute

        val missionDtlInfo = mission?.mssnDtlInfo

        // With no detail items, any recorded exercise completes the mission.
        if (missionDtlInfo.isNullOrEmpty()) {
            return true
        } else {
            var timeResult = true
            for (i in missionDtlInfo.indices) {
                val detailInfo = missionDtlInfo[i]

                when (detailInfo.mssnDtlTypCd) {
                    // In/out type, exercise id and distance are hard requirements: the first
                    // mismatch returns false at once.
                    TERM.EXERCISE_INOUT -> {
                        if (detailInfo.mssnDtlVal != retInOutType)
                            return false
                    }
                    TERM.EXERCISE_ID -> {
                        if (detailInfo.mssnDtlVal != retExerciseID)
                            return false
                    }
                    TERM.EXERCISE_DISTANCE -> {
                        // The distance is a minimum. A required 3.0 against a recorded 2.5 fails;
                        // a null value becomes 0.0 and always passes.
                        val requestDistance = detailInfo.mssnDtlVal?.toDouble() ?: 0.0
                        if (requestDistance > retMoveDistance)
                            return false
                    }
                    TERM.EXERCISE_TIME -> {
                        // A null time value becomes 0 minutes.
                        val requestExerciseTime = detailInfo.mssnDtlVal?.toInt() ?: 0
                        // The time outcome is stored, not returned, so if several time items exist
                        // the last one decides. With a target of 30 and 45 recorded minutes,
                        // sub-value "D" gives false and any other sub-value gives true.
                        timeResult = if (detailInfo.mssnDtlSubVal == "D") {
                            retExerciseMinute <= requestExerciseTime
                        } else {
                            retExerciseMinute >= requestExerciseTime
                        }
                    }
                }

                if (i == missionDtlInfo.lastIndex)
                    break
            }

            // Reached only when no hard requirement failed, so the time condition alone decides.
            // It stays true if no time item exists.
            return timeResult
        }
    }

    /* 4. 식사 미션 */
    private fun isIntakeMissionComplete(mission: MissionItem?, params: Array<Any?>?): Boolean {
        if (params == null)
            return false

        // A null calorie value counts as 0.
        val intakeCalorie = params[0] as Int? ?: 0
        // Reading index 1 means the caller must always supply both elements.
        val intakeType = params[1]

        val missionDtlInfo = mission?.mssnDtlInfo

        if (missionDtlInfo.isNullOrEmpty()) {
            return true
        } else {
            // Every item must pass. The first failing type or calorie item returns false, and item
            // codes of other kinds are skipped.
            for (i in missionDtlInfo.indices) {
                val detailInfo = missionDtlInfo[i]

                if (TERM.INTAKE_TYPE == detailInfo.mssnDtlTypCd) {
                    if (intakeType != detailInfo.mssnDtlVal) {
                        return false
                    }
                } else if (TERM.INTAKE_CALORIE == detailInfo.mssnDtlTypCd) {
                    // The calorie value is an upper limit. With a limit of 500, an intake of 620
                    // fails and 480 passes. A null limit becomes 0, so any positive intake fails.
                    if (intakeCalorie > (detailInfo.mssnDtlVal?.toInt() ?: 0)) {
                        return false
                    }
                }

                if (i == missionDtlInfo.lastIndex)
                    break
            }

            return true
        }
    }

    /* 5. 메시지 관련 미션 */
    private fun isMessageMissionComplete(): Boolean {
        return true
    }

    /* 6. 측정 미션 */
    private fun isMeasureMissionComplete(): Boolean {
        return true
    }

    /* 7. 수면 미션 */
    private fun isInputSleepMissionComplete(mission: MissionItem?): Boolean {
        // Both mission dates are needed to ask the wear data for sleep inside the window. Without
        // either one the mission is not complete.
        val startDt = mission?.mssnStrtDt
        val endDt = mission?.mssnEndDt

        return if (startDt == null || endDt == null) {
            false
        } else {
            val sleepPeriod = SHPApplication.getInstance().db.wear.getSleepPeriod(startDt, endDt)
            // Any positive recorded sleep period inside the window counts, whatever its length.
            sleepPeriod > 0
        }
    }

    /* 8. 수분 미션 */
    private fun isInputWaterMissionComplete(mission: MissionItem?): Boolean {

        val context = SHPApplication.getInstance().applicationContext
        val detailInfoArray = mission?.mssnDtlInfo

        // A null mission or null detail list counts as complete. An empty list falls through to
        // the loop and returns false, because result starts false.
        return if (mission == null || detailInfoArray == null) {
            true
        } else {
            var result = false
            for (i in detailInfoArray.indices) {
                val detailInfo = detailInfoArray[i]
                val requestWaterCc = detailInfo.mssnDtlVal?.toInt() ?: 0
                // The term type picks the range that is summed. TODAY uses only today's total, and
                // PERIOD needs both mission dates set. Any other term type leaves result
                // unchanged.
                val termCategory = mission.mssnTermTypCd

                if (termCategory == TERM.TODAY) {
                    val totalWaterCc = SHPApplication.getInstance().db.getWaterDrunk(DateUtil.getTodayDate())
                    Toast.makeText(context, "${totalWaterCc}ml drunk", Toast.LENGTH_SHORT).show()
                    // Each item overwrites result, so only the last one decides. With a target of
                    // 1500 and 1200 drunk, the result is false. A toast with the total is shown
                    // for every item.
                    result = totalWaterCc >= requestWaterCc
                } else if (termCategory == TERM.PERIOD) {
                    val totalWaterCc = SHPApplication.getInstance().db.getWaterDrunk(mission.mssnStrtDt!!, mission.mssnEndDt!!)
                    Toast.makeText(context, "${totalWaterCc}ml drunk", Toast.LENGTH_SHORT).show()
                    result = totalWaterCc >= requestWaterCc
                }

                if (i == detailInfoArray.lastIndex) break
            }
            result
        }
    }

    /******************************************************************
     * Application methods
     ******************************************************************/
    /**
     * 비만
     * 콜레스테롤
     * 간기능
     * 혈압
     * 혈당
     */
    private fun launchMyBodyActivity(activity: BaseActivity, mission: MissionItem) {
        // Open Activity
        val rootCd = mission.rootCd ?: return
        // A null rootCd opens nothing. Otherwise rootCd chooses the body-data tab, and the screen
        // opens for a result with MISSION_REQUEST_CODE.
        val viewIdx = MyBodyDataManager.getMyBodyTabIndex(rootCd)

        IntentUtil.startMyBodyInputActivity(activity, viewIdx, mission, MissionManager.MISSION_REQUEST_CODE)
    }

    /**
     * 운동 알람
     * 식사 알람
     * 투약 알람
     */
    private fun launchAlarmActivity(activity: BaseActivity, intent: Intent) {
        //Check Array Size
        if (MealAlarmManager.getInstance().getAlarmAllData().size +
            ExerciseAlarmManager.getInstance().getAlarmAllData().size +
            MedicineAlarmManager.getInstance().getAlarmAllData().size >= 10) {
            // When the meal, exercise and medicine alarms together reach 10, no new alarm screen
            // opens. An alert appears instead, and its left button opens the alarm settings list
            // without a request code.
            DialogUtil.showAlertDialog(activity, activity.getString(R.string.mission_add_alarm_error), object: IDialogButtonListener(){
                override fun onLeftClick() {
                    intent.setClass(activity, SettingAlarmActivity::class.java)
                    activity.startActivity(intent)
                }
            })

        } else {
            // Under the limit, the add-alarm screen opens for a result, so the caller can check
            // the setting mission afterwards.
            intent.setClass(activity, AddAlarmActivity::class.java)
            activity.launchActivityForResult(intent, MissionManager.MISSION_REQUEST_CODE)
        }
    }

    /**
     * 목표 설정
     */
    private fun launchGoalSettingActivity(activity: BaseActivity, intent: Intent) {
        // Opened without a request code, so no result comes back to the caller.
        intent.setClass(activity, GoalSettingActivity::class.java)
        activity.startActivity(intent)
    }

    /**
     * 운동 입력
     */
    private fun launchExerciseActivity(activity: BaseActivity, intent: Intent, missionItem: MissionItem?) {
        // If the mission carries its own exercise info, the detail screen opens with that model.
        // Otherwise the exercise selection screen opens.
        val fitnessModel = missionItem?.mssnExrcsInfo

        var inputInOutType: String? = null;
        // If several in/out items exist, the last one wins. The value stays null when there is
        // none.
        missionItem?.mssnDtlInfo?.forEach { detailInfo->
            if (TERM.EXERCISE_INOUT == detailInfo.mssnDtlTypCd) {
                inputInOutType = detailInfo.mssnDtlVal
            }
        }

        val nextActivity = if(fitnessModel == null) {
            ActivitySelectExerciseActivity::class.java
        } else {
            ActivityExerciseDetailActivity::class.java
        }

        intent.setClass(activity, nextActivity)

        if (fitnessModel == null) {
            // The extra keys are plain string literals, so they must match the keys the receiving
            // activities read.
            intent.putExtra("INPUT_INOUT_TYPE", inputInOutType)
        } else {
            intent.putExtra("NO_SHOW_MAPVIEW", ExerciseUtil.isNoShowGoogleMap(fitnessModel?.exrcsId))
            intent.putExtra("fitnessInfoModel", fitnessModel)
            intent.putExtra("INPUT_FITNESS_TYPE", fitnessModel?.ioType)
            intent.putExtra("INPUT_IS_METS", true)
        }

        activity.startActivity(intent)
    }

    /**
     * 동영상 시청
     */
    private fun launchVODActivity(activity: BaseActivity, intent: Intent, mission: MissionItem) {
        // The analytics id depends on whether the caller is the mission list screen or another
        // screen.
        val closeString = if(activity is MissionActivity) "cmsn_list_clss" else "cmsn_view_clss"
        // Reads only the first detail item's sub-value. Matching the premium code logs "premium",
        // and anything else logs "basic".
        val view_mode = if (mission.mssnDtlInfo?.get(0)?.mssnDtlSubVal == "C33201") "premium" else "basic"
        AnalyticsUtil.trackingEvent(actionId = closeString, param = arrayOf(Pair("type",view_mode)), staticParam = Pair("clss_start_id", closeString))

        intent.setClass(activity, VodDetailActivity::class.java)
        // The video screen opens for a result, so the caller can re-check the mission after
        // viewing.
        activity.launchActivityForResult(intent, MissionManager.MISSION_REQUEST_CODE)
    }

    /**
     * 식사 입력
     * 권장 섭취량 입력
     */
    private fun launchMealActivity(activity: BaseActivity, intent: Intent) {
        // Meal input opens without a request code, so completion is not checked from a returned
        // result here.
        intent.setClass(activity, MealSaveActivity::class.java)
        activity.startActivity(intent)
    }

    /**
     * 메시지 전송
     */
    private fun launchCoachingActivity(activity: BaseActivity, intent: Intent) {
        // The coaching screen also opens without a request code.
        intent.setClass(activity, CoachingActivity::class.java)
        activity.startActivity(intent)
    }

    /**
     * 수면 입력
     */
    private fun launchInputSleepActivity(activity: BaseActivity, intent: Intent) {
        intent.setClass(activity, DiaryInputSleepActivity::class.java)
        // Sleep input returns a result under MISSION_REQUEST_CODE, after which checkMission reads
        // the sleep period from the wear data.
        activity.launchActivityForResult(intent, MissionManager.MISSION_REQUEST_CODE)
    }

    /**
     * 수분섭취 입력
     */
    private fun launchInputWaterActivity(activity: BaseActivity, intent: Intent) {
        intent.setClass(activity, DiaryInputWaterActivity::class.java)
        // Water input returns a result the same way, after which the water check sums the intake
        // for the mission's term.
        activity.launchActivityForResult(intent, MissionManager.MISSION_REQUEST_CODE)
    }
}
