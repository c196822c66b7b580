/*
 * Schedules and cancels alarms that broadcast to SettingAlarmReceiver, and turns dates and times
 * into the epoch milliseconds those alarms need. An alarm is identified by its request code and,
 * for most of them, an action string: 513 and 514 for challenges, 257 and 258 for missions, and
 * codes built from record ids for reminders. Cancelling works only if the same PendingIntent is
 * rebuilt, so the set and cancel paths must agree on receiver, action and code. The challenge
 * completion date is kept in preferences so the same date is not scheduled twice, and it is
 * cleared when that alarm is removed.
 */
package care.shp.common.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.util.Pair
import care.shp.SHPApplication
import care.shp.background.receiver.SettingAlarmReceiver
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.MathUtil
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

object AlarmUtil {
    /**
     * Rebuilds the PendingIntent through createAlarmIntent, the same path setExactAlarm uses, so
     * that AlarmManager.cancel matches an alarm set with this action and request code.
     */
    fun cancelActionAlarm(context: Context, action: String, value: Int) {
        val alarmManager = context
            .getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pendingIntent = createAlarmIntent(context, action, value)
        alarmManager.cancel(pendingIntent)
    }

    /**
     * 챌린지 관련 알람을 취소 시킨다.
     *
     * @param context android context
     * @param action  설정된 알람 종류, null이면 체크+완료 알람을 같이 취소 시킨다
     */
    fun removeChallengeAlarm(context: Context, action: String? = null) {
        // A null action falls into both branches, so both challenge alarms are cancelled.
        if ("care.shp.notification.CHALLENGE_CHECK" == action || action == null) {
            cancelActionAlarm(context, "care.shp.notification.CHALLENGE_CHECK", 513)
        }
        if ("care.shp.notification.CHALLENGE_COMPLETION" == action || action == null) {
            cancelActionAlarm(context, "care.shp.notification.CHALLENGE_COMPLETION", 514)
            // 설문완료 알람을 해제하면, 알람날짜 pref를 삭제한다
            PreferencesUtil.setChallengeCompletionDate(context, null)
        }
    }

    /**
     * Cancels both alarms that setMissionArriveAlarm and setMissionCheckAlarm schedule;
     * setMissionAlarm calls this when missions are off.
     */
    fun removeMissionAlarm(context: Context) {
        cancelActionAlarm(context, "care.shp.notification.MISSION_ARRIVE", 257)
        cancelActionAlarm(context, "care.shp.notification.MISSION_CHECK", 258)
    }

    /**
     * Collects request codes: 100 and 101 are fixed, and each stored record adds an offset to its
     * id, 300 for medicine, 200 for meals and 400 for exercise, so a meal with id 3 gives 203.
     */
    fun cancelAllAlarm(context: Context) {
        val list: MutableList<Int> = ArrayList()
        list.add(100)
        list.add(101)

        // 약
        val medicineData = SHPApplication.instance.db.medicineDataAll
        for (data in medicineData) {
            val id = 300 + data.id
            list.add(id)
        }

        // 식습관
        val mealData = SHPApplication.instance.db.getMealDataAll()
        for (data in mealData) {
            val id = 200 + data.id
            list.add(id)
        }

        // 운동
        val exerciseData = SHPApplication.instance.db.getExerciseDataAll()
        for (data in exerciseData) {
            val id = 400 + data.id
            list.add(id)
        }
        // Each collected code is cancelled through cancelAlarm, whose intent carries no action.
        val size = list.size
        for (i in 0 until size) {
            cancelAlarm(context, list[i])
        }
    }

    /**
     * The intent names only the receiver class, with no action, so it is built differently from
     * the ones createAlarmIntent makes.
     */
    fun cancelAlarm(context: Context, notificationNumber: Int) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        val intent = Intent(context, SettingAlarmReceiver::class.java)

        // PendingIntent의 플래그를 명시적으로 설정함
        val pendingIntent = PendingIntent.getBroadcast(context, notificationNumber, intent, IntentUtil.getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT))
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent)
        }
    }

    /**
     * 해당 요일이 체크된 요일 여부를 반환한다.
     *
     * @param day        검색할 요일
     * @param repeatDays 저장된 반복 요일 데이터
     * @return true면 체크
     */
    fun isDayBitSet(day: Int, repeatDays: Int): Boolean {
        // Shifts the mask right by the Calendar day value and tests the lowest bit. For example,
        // Calendar.MONDAY is 2, so a mask of 4 (binary 100) marks Monday. Because Calendar.SUNDAY
        // is 1, bit 0 is never tested.
        return repeatDays shr day and 0x01 == 0x01
    }

    /**
     * Both times are midnight of selectDate plus an offset in milliseconds, and the result is
     * Pair(sleep, wake). Example with sleep offset 23h, wake offset 7h, the selected date being
     * today and the time 10:00: sleep is 23:00 today and still ahead, while wake at 07:00 has
     * passed, so wake moves to 07:00 tomorrow.
     */
    fun getSleepModeTime(selectDate: String, wakeupInt: Long, sleepInt: Long): Pair<Long, Long> {
        var sleep = DateUtil.parse(selectDate, "yyyyMMdd").time
        sleep += sleepInt
        var wake = DateUtil.parse(selectDate, "yyyyMMdd").time
        wake += wakeupInt
        val today = DateUtil.getTodayDate()
        val compareDate = DateUtil.compareDate(today, selectDate)
        if (compareDate == 0) { //수면모드 날짜와 오늘 날짜가 같을 때
            val curTime = System.currentTimeMillis()
            if (curTime >= sleep) { //현재 시간이 sleep보다 크거나 같으면
                sleep = sleep + 1000 * 60 * 60 * 24 //sleep에 하루를 더해준다.
                wake += 1000 * 60 * 60 * 24 //wake에 하루를 더해준다.
                // After both move a day ahead, wake can still fall at or before sleep when its
                // offset is smaller, so wake gets one more day.
                if (sleep >= wake) {
                    wake = wake + 1000 * 60 * 60 * 24
                }
            } else if (wake < curTime) { //wake가 현재 시간보다 작으면 하루만 더해준다.
                wake += 1000 * 60 * 60 * 24
            } else if (sleep >= wake) { //sleep와 wake가 같거나 더 크면 wake를 하루 더해준다.
                wake += 1000 * 60 * 60 * 24
            }
        } else {
            // For any date other than today, only the order is fixed. With the offsets above,
            // sleep at 23:00 is after wake at 07:00, so wake moves to the next morning.
            if (sleep >= wake) {
                wake += 1000 * 60 * 60 * 24
            }
        }
        return Pair.create(sleep, wake)
    }

    fun setSleepModeAlarm(context: Context, time: Long, action: String, value: Int) {
        // Clears the code first; the alarm that follows uses setExact, not the allow-while-idle
        // call that setExactAlarm makes.
        cancelAlarm(context, value)
        val intent = Intent(context, SettingAlarmReceiver::class.java)
        intent.action = action
        val pendingIntent = PendingIntent.getBroadcast(context, value, intent, IntentUtil.getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT))
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        if (alarmManager != null) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent)
        }
    }

    fun setChallengeCheckAlarm(context: Context) {
        // 17:00 today, or tomorrow if that time has passed; the Sunday shift is off for
        // challenges.
        val time = computeAlarmTime("170000", false)
        setExactAlarm(context, "care.shp.notification.CHALLENGE_CHECK", 513, time)
    }

    /**
     * Expects strDate as yyyy-MM-dd and schedules 17:00 on that day.
     */
    fun setChallengeCompletionAlarm(context: Context, strDate: String?) {
        if (strDate == null) {
            // 날짜가 null이면, 취소한다
            cancelActionAlarm(context, "care.shp.notification.CHALLENGE_COMPLETION", 514)
            return
        }

        // 받은 날짜가 pref에 등록된 날짜와 같으면, 무시한다
        val prefDate = PreferencesUtil.getChallengeCompletionDate(context)
        // The stored value is compared with strDate as received, before it is reformatted.
        if (strDate == prefDate) {
            return
        }


        // 알람설정
        var date = DateUtil.format(strDate, "yyyy-MM-dd", "yyyyMMdd")
        var alarmTime = DateUtil.parse(date + "170000", "yyyyMMddHHmmss").time

        // 지난 알람이면 알람설정하지 않음
        if (alarmTime > System.currentTimeMillis()) {
            setExactAlarm(context,
                    "care.shp.notification.CHALLENGE_COMPLETION", 514,
                    alarmTime)

            // 설정완료날짜를 저장한다
            PreferencesUtil.setChallengeCompletionDate(context, strDate)
        }
    }

    fun setMissionAlarm(con: Context) {
        val yn = PreferencesUtil.isMissionYn(con)
        val endDate = PreferencesUtil.getMissionProgramEndDate(con)
        // Mission alarms are kept only while the mission flag is true and an end date is stored;
        // otherwise both are cancelled.
        if (yn && endDate != null) {
            setMissionArriveAlarm(con)
            setMissionCheckAlarm(con)
        } else {
            removeMissionAlarm(con)
        }
    }

    fun setMissionArriveAlarm(context: Context) {
        // 미션 도착 알람 설정
        val time = computeAlarmTime("100000", true)
        // 10:00, skipping Sunday.
        setExactAlarm(context, "care.shp.notification.MISSION_ARRIVE", 257, time)
    }

    fun setMissionCheckAlarm(con: Context) {
        // 미션 체크 알람 설정
        val time = computeAlarmTime("170000", true)
        // 17:00, skipping Sunday.
        setExactAlarm(con, "care.shp.notification.MISSION_CHECK", 258, time)
    }

    /**
     * 지정된 날짜와 시간을 구한다
     *
     * @param timeString       지정한 시간(String, 6자리Pattern)
     * @param isSundayServer   true이면 일요일에 해당하는 알람을 하루 뒤로 미룬다
     * @param yyyyMMDDDatePram (선택) 직접 날짜를 지정하고 싶을 때 사용(String, format:yyyyMMdd), 기본값은 오늘 날짜
     * @return 알람 시간(ms)
     */
    fun computeAlarmTime(timeString: String, isSundayServer: Boolean, yyyyMMDDDatePram: String = DateUtil.getTodayDate()): Long {
        // If the time has passed, a fixed 24 hours is added, and a Sunday result gains 24 more.
        // Example: Saturday at 18:00 with 170000 gives Sunday 17:00, and with isSundayServer true
        // this becomes Monday 17:00.
        var time = DateUtil.parse(yyyyMMDDDatePram + timeString, "yyyyMMddHHmmss").time
        if (time < System.currentTimeMillis()) {
            time = time + 1000 * 60 * 60 * 24
        }
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        val day = calendar[Calendar.DAY_OF_WEEK]
        if (isSundayServer && day == Calendar.SUNDAY) { //일요일이면 하루 뒤로 미룬다.
            time += (1000 * 60 * 60 * 24).toLong()
        }
        return time
    }

    fun setExactAlarm(con: Context, action: String, requestCode: Int, time: Long) {
        val alarmManager = con.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pendingIntent = createAlarmIntent(con, action, requestCode)

        // RTC_WAKEUP with allow-while-idle fires at wall-clock time and wakes the device, even in
        // idle mode.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent)
    }

    /**
     * The same action and request code give the same PendingIntent, so setting again replaces the
     * earlier alarm instead of adding a second one.
     */
    fun createAlarmIntent(con: Context, action: String, requestCode: Int): PendingIntent {
        val intent = Intent(con, SettingAlarmReceiver::class.java)
        intent.action = action

        // PendingIntent의 플래그를 명시적으로 설정함
        return PendingIntent.getBroadcast(con, requestCode, intent, IntentUtil.getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT))
    }

    fun convertTimeToCalendar(time: String?): Calendar {
        var date: Date?
        date = if (time == null) {
            Date()
        } else {
            DateUtil.parse(time, "HH:mm")
        }
        return DateUtil.convertTimeToCalendar(date)
    }

    fun checkDayVisible(repeatDay: String?): BooleanArray {
        // Index 0 is Monday and index 6 is Sunday, in that order.
        val result = booleanArrayOf(false, false, false, false, false, false, false)
        if (repeatDay != null) {
            // A string that matches none of the named values falls through to the bitmask parsing
            // below.
            when (repeatDay) {
                "EVERYDAY" -> {
                    result[0] = true
                    result[1] = true
                    result[2] = true
                    result[3] = true
                    result[4] = true
                    result[5] = true
                    result[6] = true
                    return result
                }
                "WEEKDAYS" -> {
                    result[0] = true
                    result[1] = true
                    result[2] = true
                    result[3] = true
                    result[4] = true
                    result[5] = false
                    result[6] = false
                    return result
                }
                "WEEKENDS" -> {
                    result[0] = false
                    result[1] = false
                    result[2] = false
                    result[3] = false
                    result[4] = false
                    result[5] = true
                    result[6] = true
                    return result
                }
            }
            // 사용자 지정 요일: 요일별 비트값
            val value = MathUtil.parseInt(repeatDay, 254)
            // Example: "42" is 32+8+2, which sets bits 1, 3 and 5, so Sunday, Tuesday and Thursday
            // (result[6], result[1], result[3]) are true.
            result[0] = isDayBitSet(Calendar.MONDAY, value)
            result[1] = isDayBitSet(Calendar.TUESDAY, value)
            result[2] = isDayBitSet(Calendar.WEDNESDAY, value)
            result[3] = isDayBitSet(Calendar.THURSDAY, value)
            result[4] = isDayBitSet(Calendar.FRIDAY, value)
            result[5] = isDayBitSet(Calendar.SATURDAY, value)
            result[6] = isDayBitSet(Calendar.SUNDAY, value)
        }
        // A null repeatDay returns all seven values false.
        return result
    }

    fun checkAlarmPermission(activity: BaseActivity) {
        /**
         * 정확한 알람 전송을 위해서는 SCHEDULE_EXACT_ALARM 권한이 부여되어있어야 한다.
         * Android 12 이후로는 권한이 없으면 설정 화면을 띄워 직접 허용하도록 한다.
         */
        val mgr = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Below API level 31 nothing is checked. From that level on, the settings screen opens
        // only when canScheduleExactAlarms is false, and it is tied to this package; the method
        // does not wait for the user's choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!mgr.canScheduleExactAlarms()) {
                val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
                intent.setPackage(activity.packageName)
                activity.startActivity(intent)
            }
        }
    }
}
