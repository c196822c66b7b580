/*
 * Stores exercise alarms in the app database, mirrors them to the band and builds the broadcast
 * that fires them on the device. Each change method (register, update, delete) writes the database
 * first and then calls registerAlarmToBand. While the band checks pass, that call resends the
 * whole stored list through the base class's sendAlarmInfoToBand, so the band matches the stored
 * rows. None of these change methods schedule anything with AlarmManager; that happens through the
 * base class's registerAllAlarm or registerAlarmToAlarmManager.
 */
package care.shp.background.alarm

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import care.shp.SHPApplication
import care.shp.background.model.BaseAlarmModel
import care.shp.background.model.ExerciseAlarmModel
import care.shp.common.constants.SHPConstant.ConfigAlarm.EXERCISE_TYPE
import care.shp.common.utils.IntentUtil
import care.shp.common.utils.shp.PreferencesUtil
import com.alronor.wearable.band.sdk.core.item.AlarmItem

class ExerciseAlarmManager : BaseAlarmManager() {
    override fun getAlarmData(id: Int): ExerciseAlarmModel? {
        return SHPApplication.instance.db.getExerciseData(id)
    }

    override fun deleteAlarmData(context: Context, id: Int) {
        SHPApplication.instance.db.deleteExerciseData(id)
        registerAlarmToBand(context)
    }

    override fun getAlarmAllData(): List<BaseAlarmModel> {
        return SHPApplication.instance.db.getExerciseDataAll()
    }

    override fun makeAlarmPendingIntent(context: Context, id: Int): PendingIntent? {
        val alarmIntent = Intent("care.shp.settings.action.EXERCISE_ALARM").apply {
            putExtra("extra_id", id)
            setPackage(context.packageName)
        }
        // Request code id + 400 with the fixed action gives each alarm id one PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes its extra, and scheduling the same id again replaces the
        // earlier AlarmManager alarm.
        return PendingIntent.getBroadcast(
            context,
            id + 400,
            alarmIntent,
            IntentUtil.getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT)
        )
    }

    override fun registerAlarmData(
        context: Context,
        id: Int,
        time: String?,
        repeat: String?,
        memo: String?,
        isActive: Boolean
    ): Int {
        val registAlarmId =
            SHPApplication.instance.db.setExerciseData(id, EXERCISE_TYPE.BREAKFAST, time, repeat, isActive)
        registerAlarmToBand(context)
        return registAlarmId
    }

    override fun registerAlarmToBand(context: Context) {
        val isBandConnect = PreferencesUtil.getBandConnected(context)
        val bandVersion = PreferencesUtil.getBandVersion(context)
        // Nothing is sent unless the band is marked connected and its stored version equals this
        // exact string. Even then, exercise push must be enabled, and only three slots are sent.
        if (!isBandConnect || bandVersion != "C03102") {
            return
        }

        if (PreferencesUtil.getBandPushExercise(SHPApplication.context)) {
            sendAlarmInfoToBand(3)
        }
    }

    override fun setAlarmToBand(alarmList: ArrayList<AlarmItem>) {
        SHPApplication.instance.mWearableManager.setAlarmList(
            2,
            alarmList
        )
    }

    override fun updateAlarmData(context: Context, id: Int, isActive: Boolean) {
        SHPApplication.instance.db.updateExerciseActive(id, isActive)
        registerAlarmToBand(context)
    }

    companion object {
        /**
         * Created on the first getInstance call and reused afterwards.
         */
        private var mInstance: ExerciseAlarmManager? = null
        fun getInstance(): ExerciseAlarmManager {
            return mInstance ?: ExerciseAlarmManager().apply {
                mInstance = this
            }
        }
    }
}
