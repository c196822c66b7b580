/*
 * Keeps one category of stored alarms in step with two targets: a wearable band and the Android
 * AlarmManager. Subclasses supply storage access, the PendingIntent and the band call.
 * sendAlarmInfoToBand packs stored alarms into a fixed number of numbered slots and hands them to
 * setAlarmToBand. registerAllAlarm schedules each active alarm on the device through
 * registerAlarmToAlarmManager, which does nothing unless makeAlarmPendingIntent is overridden to
 * return a non-null intent.
 */
package care.shp.background.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import care.shp.background.model.BaseAlarmModel
import care.shp.common.utils.AlarmUtil
import com.alronor.wearable.band.sdk.core.item.AlarmItem
import java.util.Calendar
import java.util.Date

abstract class BaseAlarmManager(){
    @JvmOverloads
    fun sendAlarmInfoToBand(size: Int, clearAlarm: Boolean = false) {
        // With clearAlarm set the list is empty, so every slot is sent blank and the band's alarms
        // for this category are cleared.
        var alarmInfoList = if(clearAlarm) mutableListOf() else getAlarmAllData()

        val alarmCount = alarmInfoList.size
        val alarmList = ArrayList<AlarmItem>()
        // Stored alarms beyond size are not sent, and with size below 1 an empty list still goes
        // to setAlarmToBand. Example: size 3 with two stored alarms fills slots 1 and 2 and leaves
        // slot 3 blank.
        if(size >= 1){
            for (index in 1..size) {
                if (index > alarmCount) {
                    // 등록되어있는 알림보다 높은 슬롯번호를 보내게되면 해당 슬롯의 알림을 삭제한다.
                    alarmList.add(
                        AlarmItem(
                            index,
                            0,
                            0,
                            false,
                            false,
                            false,
                            false,
                            false,
                            false,
                            false
                        )
                    )
                } else {
                    val alarmTime = AlarmUtil.convertTimeToCalendar(alarmInfoList[index - 1].time)
                    // Time is sent as minutes after midnight, so 07:30 gives 7*60+30 = 450.
                    val minute = alarmTime.get(Calendar.HOUR_OF_DAY) * 60 + alarmTime.get(Calendar.MINUTE)
                    // A null repeat is treated as an empty string, and the seven flags from
                    // checkDayVisible fill the last seven AlarmItem arguments in order.
                    val daySet = AlarmUtil.checkDayVisible(alarmInfoList[index - 1].repeat ?: "")

                    alarmList.add(
                        AlarmItem(
                            index,
                            if (alarmInfoList[index - 1].isActive) 1 else 0,
                            minute,
                            daySet[0],
                            daySet[1],
                            daySet[2],
                            daySet[3],
                            daySet[4],
                            daySet[5],
                            daySet[6]
                        )
                    )
                }
            }
        }

        setAlarmToBand(alarmList)

    }

    abstract fun getAlarmData(id: Int): BaseAlarmModel?

    abstract fun deleteAlarmData(context: Context, id: Int)

    abstract fun getAlarmAllData(): List<BaseAlarmModel>

    open fun makeAlarmPendingIntent(context: Context, id: Int): PendingIntent? {
        return null
    }

    abstract fun registerAlarmData(
        context: Context,
        id: Int,
        time: String?,
        repeat: String?,
        memo: String?,
        isActive: Boolean
    ): Int

    fun registerAlarmToAlarmManager(context: Context, id: Int, date: Date) {
        val alarmManager = context.getSystemService(android.content.Context.ALARM_SERVICE) as AlarmManager
        val pendingIntent = makeAlarmPendingIntent(context, id)

        if (pendingIntent != null) {
            // Any exception other than SecurityException is swallowed, so a failed schedule leaves
            // no alarm and reports no error.
            try {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, date.time, pendingIntent)
            } catch (e: SecurityException) {
                // Without exact-alarm permission, schedule an inexact alarm instead.
                alarmManager.set(AlarmManager.RTC_WAKEUP, date.time, pendingIntent)
            } catch (e: Exception) {
            }
        }
    }

    abstract fun registerAlarmToBand(context: Context)

    fun registerAllAlarm(context: Context) {
        val alarmList = getAlarmAllData()

        for (alarm in alarmList) {
            // Inactive alarms are skipped, and the execute time is the stored time string as
            // converted by convertTimeToCalendar.
            if (alarm.isActive) {
                val executeTime = AlarmUtil.convertTimeToCalendar(alarm.time).time
                registerAlarmToAlarmManager(context, alarm.id, executeTime)
            }
        }
    }

    abstract fun setAlarmToBand(alarmList: ArrayList<AlarmItem>)

    abstract fun updateAlarmData(context: Context, id: Int, isActive: Boolean)


}
