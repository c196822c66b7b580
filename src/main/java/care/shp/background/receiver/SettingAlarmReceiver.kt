/*
 * Receives alarm broadcasts and turns each into a user notification, choosing the handler by
 * intent action in onReceive. Meal, exercise and medicine alarms look up their stored model by the
 * extra id. When that alarm is active, they notify only if today matches its repeat mask, and then
 * register the alarm again for its next firing. Mission and challenge actions check stored program
 * dates and flags, re-arm or remove their own alarms, and notify with the user's nickname or fixed
 * text. Every notification is shown only when a non-empty access token is stored.
 */
package care.shp.background.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import care.shp.R
import care.shp.background.alarm.ExerciseAlarmManager
import care.shp.background.alarm.MealAlarmManager
import care.shp.background.alarm.MedicineAlarmManager
import care.shp.background.model.ExerciseAlarmModel
import care.shp.background.model.MealAlarmModel
import care.shp.background.model.MedicineAlarmModel
import care.shp.background.worker.BackgroundManager
import care.shp.common.utils.AlarmUtil
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DeLog
import care.shp.common.utils.IntentUtil
import care.shp.common.utils.NotificationUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.MathUtil
import care.shp.library.util.StringUtil

import java.util.Calendar

class SettingAlarmReceiver : BroadcastReceiver() {
    /**
     * The three presets are turned into decimal strings so they follow the same parse path as a
     * custom mask stored in the model's repeat field.
     */
    companion object{
        // Day-of-week bitmasks for the repeat presets
        private const val WEEKDAYS = 124
        private const val WEEKENDS = 130
        private const val EVERYDAY = 254
    }
    override fun onReceive(mContext: Context, intent: Intent?) {
        try {
            // An intent with no extra_id falls back to id 0, which is then looked up like any
            // other id. An unmatched or null action does nothing.
            when (intent?.action) {
                "care.shp.settings.action.MEAL_ALARM" -> notificationMeal(mContext, intent.getIntExtra("extra_id", 0))
                "care.shp.settings.action.EXERCISE_ALARM" -> notificationExercise(mContext, intent.getIntExtra("extra_id", 0))
                "care.shp.settings.action.WATER_DRINK_ALARM" -> notificationWaterDrink(mContext)
                "care.shp.settings.action.MEDICINE_ALARM" -> notificationMedicine(mContext, intent.getIntExtra("extra_id", 0))
                "care.shp.notification.MID_NIGHT" -> {
                    // The one-time worker runs first and the service-check alarm is registered
                    // again second. Only after both calls return is the midnight action logged.
                    BackgroundManager.runOneTimeWorker(mContext)
                    BackgroundManager.resistServiceCheckAlarm(mContext)
                    DeLog.logCrash("${SettingAlarmReceiver::class.java.simpleName} :: action ==> ${intent.action}")
                }
                "care.shp.notification.MISSION_ARRIVE", "care.shp.notification.MISSION_CHECK" -> showMissionNotification(mContext, intent.action!!)
                "care.shp.notification.CHALLENGE_COMPLETION", "care.shp.notification.CHALLENGE_CHECK" -> showChallengeNotification(mContext, intent.action)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The alarm manager's registerAlarmToAlarmManager call runs after the day check whether or not
     * today matched, so an active alarm keeps firing on its off days. An inactive alarm or a
     * missing model is not registered again.
     */
    private fun notificationMeal(mContext: Context, id: Int) {
        var alarmData: MealAlarmModel?
        alarmData = MealAlarmManager.getInstance().getAlarmData(id)
        if (null != alarmData) {
            if (alarmData.isActive) {
                val calendar = Calendar.getInstance()
                val dayOfWeekForCalendar = calendar.get(Calendar.DAY_OF_WEEK)
                // A preset name becomes its bitmask. Any other value, such as an already numeric
                // mask, passes through unchanged. A null repeat skips the notification but still
                // re-registers the alarm.
                var repeatData: String? = alarmData.repeat
                val repeat: String?
                when (repeatData) {
                    "EVERYDAY" -> repeat = EVERYDAY.toString()
                    "WEEKDAYS" -> repeat = WEEKDAYS.toString()
                    "WEEKENDS" -> repeat = WEEKENDS.toString()
                    else -> repeat = repeatData
                }
                if (repeat != null) {
                    // EVERYDAY is passed as the fallback, so a repeat string that the parser
                    // rejects is treated as the everyday mask.
                    val arrDays = MathUtil.parseInt(repeat, EVERYDAY)
                    if (DateUtil.getAlarmDay(dayOfWeekForCalendar, arrDays)) {
                        showMealTimeNotification(mContext, alarmData)
                    }
                }
                // The stored time string is turned into a Calendar by AlarmUtil, and its Date is
                // handed on as the next trigger time for this same id.
                MealAlarmManager.getInstance().registerAlarmToAlarmManager(mContext, id, AlarmUtil.convertTimeToCalendar(alarmData.time).time)
            }
        }

    }

    /**
     * This follows the same flow as notificationMeal: active check, then repeat-mask check against
     * today, then re-registration with the exercise alarm manager.
     */
    private fun notificationExercise(mContext: Context, id: Int) {
        var vo: ExerciseAlarmModel?
        vo = ExerciseAlarmManager.getInstance().getAlarmData(id)
        if (null != vo) {
            if (vo.isActive) {
                val calendar = Calendar.getInstance()
                val dayOfWeekForCalendar = calendar.get(Calendar.DAY_OF_WEEK)
                var repeatData: String? = vo.repeat
                val repeat: String?
                when (repeatData) {
                    "EVERYDAY" -> repeat = EVERYDAY.toString()
                    "WEEKDAYS" -> repeat = WEEKDAYS.toString()
                    "WEEKENDS" -> repeat = WEEKENDS.toString()
                    else -> repeat = repeatData
                }
                if (repeat != null) {
                    val arrDays = MathUtil.parseInt(repeat, EVERYDAY)
                    if (DateUtil.getAlarmDay(dayOfWeekForCalendar, arrDays)) {
                        showExerciseNotification(mContext, vo)
                    }
                }
                ExerciseAlarmManager.getInstance().registerAlarmToAlarmManager(mContext, id, AlarmUtil.convertTimeToCalendar(vo.time).time)
            }
        }
    }

    private fun notificationWaterDrink(mContext: Context) {
        // No repeat mask or re-registration applies here. The notification depends only on the
        // intake-water preference and always uses code 104.
        if (PreferencesUtil.getIntakeWaterAlarm(mContext)) {
            showNotification(mContext, 104, mContext.getString(R.string.common_achieve_water_goal),  131)
        }
    }

    /**
     * This follows the same flow as notificationMeal, using the medicine manager and the medicine
     * notification.
     */
    private fun notificationMedicine(mContext: Context, id: Int) {
        var vo: MedicineAlarmModel?
        vo = MedicineAlarmManager.getInstance().getAlarmData(id)
        if (null != vo) {
            if (vo.isActive) {
                val calendar = Calendar.getInstance()
                val dayOfWeekForCalendar = calendar.get(Calendar.DAY_OF_WEEK)
                var repeatData: String? = vo.repeat
                val repeat: String?
                when (repeatData) {
                    "EVERYDAY" -> repeat = EVERYDAY.toString()
                    "WEEKDAYS" -> repeat = WEEKDAYS.toString()
                    "WEEKENDS" -> repeat = WEEKENDS.toString()
                    else -> repeat = repeatData
                }
                if (repeat != null) {
                    val arrDays = MathUtil.parseInt(repeat, EVERYDAY)
                    if (DateUtil.getAlarmDay(dayOfWeekForCalendar, arrDays)) {
                        showMedicineTimeNotification(mContext, vo)
                    }
                }
                MedicineAlarmManager.getInstance().registerAlarmToAlarmManager(mContext, id, AlarmUtil.convertTimeToCalendar(vo.time).time)
            }
        }
    }

    /**
     * The notification intent is built before the token check. When the token is empty, the intent
     * is discarded and nothing is shown. Callers that omit mode pass 0, as the medicine path does.
     */
    private fun showNotification(mContext: Context, code: Int, content: String, mode: Int = 0) {
        val notificationIntent = IntentUtil.getNotificationIntent(mContext, mode)
        if (StringUtil.isNotEmpty(PreferencesUtil.getAccessToken(mContext))) {
            NotificationUtil.showMessageNotification(mContext, code, content, notificationIntent, "event")
        }
    }

    private fun showExerciseNotification(mContext: Context, vo: ExerciseAlarmModel) {
        // Adding 400 to the model id separates exercise notifications from meal (+200) and
        // medicine (+300) ones. For example, id 5 gives 405, 205 and 305 respectively.
        showNotification(mContext, vo.id + 400, mContext.getString(R.string.alarm_exercise_notification_content, getTimeForTextView(vo.time)),  119)
    }

    /**
     * Calendar.HOUR runs 0 to 11. For example, 14:05 gives hour 2 and prints "02:05", 00:15 prints
     * "00:15", and 12:30 prints "12:30". The result carries no AM/PM marker.
     */
    private fun getTimeForTextView(time: String?): String {
        val date = AlarmUtil.convertTimeToCalendar(time)
        val amPm = date.get(Calendar.AM_PM)
        val hour = date.get(Calendar.HOUR)
        val minute = date.get(Calendar.MINUTE)

        // Hour 0 in the afternoon is shown as 12
        var mHour = if (hour == 0) if (amPm == Calendar.AM) 0 else 12 else hour
        return String.format("%02d", mHour) + ":" + String.format("%02d", minute)
    }

    private fun showMedicineTimeNotification(mContext: Context, vo: MedicineAlarmModel) {
        // The medicine text adds the model's memo after the formatted time. This call uses the
        // default mode.
        showNotification(mContext, vo.id + 300, mContext.getString(R.string.alarm_medicine_notification_content, getTimeForTextView(vo.time), vo.strMemo))
    }

    private fun showMealTimeNotification(mContext: Context, vo: MealAlarmModel) {
        showNotification(mContext, vo.id + 200, mContext.getString(R.string.alarm_meal_notification_content, getTimeForTextView(vo.time), mContext.getString(R.string.common_meal)),  111)
    }

    private fun showMissionNotification(mContext: Context, action: String) {
        // Today and both stored program dates are parsed as integers and compared numerically.
        val iToday = Integer.parseInt(DateUtil.getTodayDate())
        val mStartDate = PreferencesUtil.getMissionProgramStartDate(mContext)
        val mEndDate = PreferencesUtil.getMissionProgramEndDate(mContext)
        // If missions are off or either date is missing, the mission alarm is removed and nothing
        // is shown.
        if (!PreferencesUtil.isMissionYn(mContext) || mStartDate == null || mEndDate == null) {
            AlarmUtil.removeMissionAlarm(mContext)
            return
        }
        // Before the start date, the alarm is kept so it can fire once the window opens. Only a
        // day past the end date removes it.
        if (iToday < Integer.parseInt(mStartDate) || iToday > Integer.parseInt(mEndDate)) {
            if (iToday > Integer.parseInt(mEndDate)) {
                AlarmUtil.removeMissionAlarm(mContext)
            }
            DeLog.d(SettingAlarmReceiver::class.java.simpleName, ":: mToday:" + iToday + ", mStartDate:" + mStartDate + ", mEndDate:" + mEndDate)
            return
        }
        val profile = CommonUtil.getProfile(mContext)
        // Without a profile nickname, the method returns before re-arming, so no further mission
        // alarm is set by this call.
        if (profile?.profile == null || profile.profile?.nickName == null) {
            return
        }
        val nickName = profile.profile?.nickName
        val content: String
        // Each action re-arms only its own alarm kind, arrival or check, before the text is built.
        if ("care.shp.notification.MISSION_ARRIVE" == action) {
            AlarmUtil.setMissionArriveAlarm(mContext)
            content = mContext.getString(R.string.alarm_mission_arrival_notification_content, nickName)
        } else {
            AlarmUtil.setMissionCheckAlarm(mContext)
            content = mContext.getString(R.string.alarm_mission_check_notification_content, nickName)
        }
        val notificationIntent = IntentUtil.getNotificationIntent(mContext, 1101)
        if (StringUtil.isNotEmpty(PreferencesUtil.getAccessToken(mContext))) {
            NotificationUtil.showMessageNotification(mContext, mContext.getString(R.string.mission_title), 1101, content, notificationIntent)
        }
    }

    private fun showChallengeNotification(mContext: Context, action: String?) {
        val iToday = Integer.parseInt(DateUtil.getTodayDate())
        val mStartDate = PreferencesUtil.getChallengeProgramStartDate(mContext)
        val mEndDate = PreferencesUtil.getChallengeProgramEndDate(mContext)
        val isChallengeYn = PreferencesUtil.isChallengeYn(mContext)
        // Only the check action is limited by the program dates. The completion action skips the
        // window test. A check outside the window returns without removing the alarm, even after
        // the end date.
        if ("care.shp.notification.CHALLENGE_CHECK" == action) {
            if (mStartDate == null || mEndDate == null) {
                AlarmUtil.removeChallengeAlarm(mContext)
                return
            }
            if (iToday < Integer.parseInt(mStartDate) || iToday > Integer.parseInt(mEndDate)) {
                DeLog.d(SettingAlarmReceiver::class.java.simpleName, ":: mToday:" + iToday + ", mStartDate:" + mStartDate + ", mEndDate:" + mEndDate)
                return
            }
        }
        // This flag applies to both actions. When it is off, the challenge alarm is removed no
        // matter which action arrived.
        if (!isChallengeYn) {
            AlarmUtil.removeChallengeAlarm(mContext)
            return
        }

        val content: String
        // Only the check action re-arms its alarm. The completion action shows its text without
        // scheduling another alarm.
        if ("care.shp.notification.CHALLENGE_CHECK" == action) {
            AlarmUtil.setChallengeCheckAlarm(mContext)
            content = mContext.getString(R.string.alarm_challenge_check_notification_content)
        } else {
            content = mContext.getString(R.string.alarm_challenge_completion_content)
        }

        val notificationIntent = IntentUtil.getNotificationIntent(mContext, 1201)
        if (StringUtil.isNotEmpty(PreferencesUtil.getAccessToken(mContext))) {
            NotificationUtil.showMessageNotification(mContext, mContext.getString(R.string.challenge_title), 1201, content, notificationIntent)
        }
    }

}
