/*
 * Manages meal alarms, each being a database row, a slot on the band and a broadcast the device
 * can fire. register, update and delete each change the row and then call registerAlarmToBand.
 * When the band checks pass, that call rebuilds all three band slots from the stored rows via
 * sendAlarmInfoToBand. Device scheduling is left to the base class's registerAllAlarm and
 * registerAlarmToAlarmManager, which use the PendingIntent built here.
 */
package care.shp.background.alarm

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import care.shp.SHPApplication
import care.shp.background.model.BaseAlarmModel
import care.shp.background.model.MealAlarmModel
import care.shp.common.constants.SHPConstant.ConfigAlarm.MEAL_TYPE
import care.shp.common.utils.IntentUtil
import care.shp.common.utils.shp.PreferencesUtil
import com.alronor.wearable.band.sdk.core.item.AlarmItem

class MealAlarmManager : BaseAlarmManager() {
    override fun getAlarmData(id: Int): MealAlarmModel? {
        return SHPApplication.instance.db.getMealData(id)
    }

    override fun deleteAlarmData(context: Context, id: Int) {
        SHPApplication.instance.db.deleteMealData(id)
        registerAlarmToBand(context)
    }

    override fun getAlarmAllData(): List<BaseAlarmModel> {
        return SHPApplication.instance.db.getMealDataAll()
    }

    override fun makeAlarmPendingIntent(context: Context, id: Int): PendingIntent? {
        val alarmIntent = Intent("care.shp.settings.action.MEAL_ALARM").apply {
            putExtra("extra_id", id)
            setPackage(context.packageName)
        }
        // Request code id + 200 with the meal action identifies one PendingIntent per id.
        // Rescheduling an id therefore replaces its previous alarm, and FLAG_UPDATE_CURRENT
        // carries the new extra.
        return PendingIntent.getBroadcast(
            context,
            id + 200,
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
            SHPApplication.instance.db.setMealData(id, MEAL_TYPE.BREAKFAST, time, repeat, isActive)
        registerAlarmToBand(context)
        return registAlarmId
    }

    override fun registerAlarmToBand(context: Context) {
        val isBandConnect = PreferencesUtil.getBandConnected(context)
        val bandVersion = PreferencesUtil.getBandVersion(context)
        // Skips the band unless it is marked connected with this exact version string and meal
        // push is enabled.
        if (!isBandConnect || bandVersion != "C03102") {
            return
        }

        if (PreferencesUtil.getBandPushMeal(SHPApplication.context)) {
            sendAlarmInfoToBand(3)
        }
    }

    override fun setAlarmToBand(alarmList: ArrayList<AlarmItem>) {
        // The first argument is the only difference from the other managers' band calls, which
        // pass 1 for medicine and 2 for exercise.
        SHPApplication.instance.mWearableManager.setAlarmList(
            0,
            alarmList
        )
    }

    override fun updateAlarmData(context: Context, id: Int, isActive: Boolean) {
        SHPApplication.instance.db.updateMealActive(id, isActive)
        registerAlarmToBand(context)
    }

    companion object {
        private var mInstance: MealAlarmManager? = null
        fun getInstance(): MealAlarmManager {
            // Created on the first getInstance call and kept in mInstance, so later calls return
            // the same manager.
            return mInstance ?: MealAlarmManager().apply {
                mInstance = this
            }
        }
    }
}
