/*
 * Reacts to system broadcasts about power, clock and date changes. Every action is first written
 * to the local log table. Shutdown and reboot clear the exercise-mode flag and drop the band
 * connection. Clock and time-zone changes are reported through the crash-report request. A date
 * change runs the daily reset and save off the main thread. Boot clears stale flags and, for a
 * logged-in user, restarts the background worker and re-registers all alarms. Unknown or missing
 * actions just start the one-time worker.
 */
package care.shp.background.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import care.shp.SHPApplication
import care.shp.background.alarm.ExerciseAlarmManager
import care.shp.background.alarm.MealAlarmManager
import care.shp.background.alarm.MedicineAlarmManager
import care.shp.background.worker.BackgroundManager
import care.shp.common.utils.AlarmUtil
import care.shp.common.utils.DeLog
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.common.utils.shp.RequestUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.StringUtil

import java.util.Calendar
import java.util.TimeZone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BootReceiver  : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        DeLog.d(BootReceiver::class.java.simpleName, "action:" + intent.action)
        // The log entry is written before the null check, so even a null action is recorded.
        SHPApplication.instance.db.insertLog(System.currentTimeMillis(), intent.action)

        if (intent.action == null) {
            BackgroundManager.runOneTimeWorker(context)
            return
        }
        when(intent.action) {
            Intent.ACTION_SHUTDOWN, Intent.ACTION_REBOOT -> {
                PreferencesUtil.setExerciseModeView(context, false)
                DeLog.d(BootReceiver::class.java.simpleName, "폰꺼짐")

                // The band is disconnected only when preferences mark it connected and the step
                // counter service exists. The flag is cleared only in that case.
                if (PreferencesUtil.getBandConnected(context) && SHPApplication.instance.stepCounterService != null) {
                    SHPApplication.instance.mWearableManager.disconnect()
                    PreferencesUtil.setBandConnected(context, false)
                }
            }
            Intent.ACTION_TIME_CHANGED -> {
                val changeTo = DateUtil.getTodayDate("yyyy-MM-dd HH:mm:ss.SSS")
                // The new local time with milliseconds is sent along with the action name.
                RequestUtil.sendCrashReport(context, "action:" + intent.action + " changeTo:" + changeTo)
            }
            Intent.ACTION_TIMEZONE_CHANGED -> {
                val timezone = Calendar.getInstance().timeZone
                val changeTo = timezone.getDisplayName(true, TimeZone.LONG)
                RequestUtil.sendCrashReport(context, "action:" + intent.action + " changeTo:" + changeTo)
            }

            Intent.ACTION_DATE_CHANGED -> {
                DeLog.d(BootReceiver::class.java.name, "action:" + intent.action)
                // setDateChanged makes a network request, so it runs on the IO dispatcher instead
                // of the receiver's main thread.
                CoroutineScope(Dispatchers.IO).launch {
                    setDateChanged(context)
                }
            }
            Intent.ACTION_BOOT_COMPLETED -> {
                PreferencesUtil.setBandConnected(context, false)
                PreferencesUtil.setExerciseModeView(context, false)

                val accessToken = PreferencesUtil.getAccessToken(context)
                // A non-empty access token is the only gate here. Without one, no worker or alarms
                // are set up after boot.
                if(StringUtil.isNotEmpty(accessToken)) {
                    BackgroundManager.runOneTimeWorker(context)
                    MealAlarmManager.getInstance().registerAllAlarm(context)
                    MedicineAlarmManager.getInstance().registerAllAlarm(context)
                    ExerciseAlarmManager.getInstance().registerAllAlarm(context)

                    AlarmUtil.setMissionAlarm(context)
                }
            }
            else -> {
                BackgroundManager.runOneTimeWorker(context)
            }
        }
    }

    companion object {

        /**
         * Resets the once-per-day notification flags and the event pop-up alarm. It then requests
         * the daily save for today, passing the saved date, parsed as yyyyMMdd, in milliseconds as
         * the start point.
         */
        fun setDateChanged(context: Context) {
            val currentDate = PreferencesUtil.getSavedDate(context)
            val todayDate = DateUtil.getTodayDate()


            PreferencesUtil.setGoalStepNotificationCalled(context, false)
            PreferencesUtil.setGoalWaterNotificationCalled(context, false)
            PreferencesUtil.setEventPopUpAlarm(context, null)

            val from = DateUtil.parse(currentDate, "yyyyMMdd").time
            val to = DateUtil.parse(todayDate, "yyyyMMdd").time

            // Only today's date string and the saved date's millis are passed to the request.
            RequestUtil.requestDailySaveAPI(context, todayDate, from)
        }
    }

}
