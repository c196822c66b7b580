/*
 * Medicine alarms keep a memo and use five band slots instead of three. Storing, toggling or
 * deleting a row updates the database and then resends every stored medicine alarm to the band.
 * That resend happens only if the band is connected with the expected version and medicine push is
 * on. The broadcast built here is what the base class schedules with AlarmManager for each active
 * alarm.
 */
package care.shp.background.alarm

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import care.shp.SHPApplication
import care.shp.background.model.BaseAlarmModel
import care.shp.background.model.MedicineAlarmModel
import care.shp.common.utils.IntentUtil
import care.shp.common.utils.shp.PreferencesUtil
import com.alronor.wearable.band.sdk.core.item.AlarmItem

class MedicineAlarmManager : BaseAlarmManager() {
    override fun getAlarmData(id: Int): MedicineAlarmModel? {
        return SHPApplication.instance.db.getMedicineData(id)
    }

    override fun deleteAlarmData(context: Context, id: Int) {
        SHPApplication.instance.db.deleteMedicineData(id)
        registerAlarmToBand(context)
    }

    override fun getAlarmAllData(): List<BaseAlarmModel> {
        return SHPApplication.instance.db.medicineDataAll
    }

    override fun makeAlarmPendingIntent(context: Context, id: Int): PendingIntent? {
        val alarmIntent = Intent("care.shp.settings.action.MEDICINE_ALARM").apply {
            putExtra("extra_id", id)
            setPackage(context.packageName)
        }
        // Request code id + 300 with the medicine action makes one PendingIntent per id, so a
        // later schedule for the same id replaces the earlier alarm.
        return PendingIntent.getBroadcast(
            context,
            id + 300,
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
        // Unlike the meal and exercise managers, the memo is passed on to storage, and the
        // returned id comes from setMedicineData.
        val registAlarmId =
            SHPApplication.instance.db.setMedicineData(id, time, repeat, memo, isActive)
        registerAlarmToBand(context)
        return registAlarmId
    }

    override fun registerAlarmToBand(context: Context) {
        val isBandConnect = PreferencesUtil.getBandConnected(context)
        val bandVersion = PreferencesUtil.getBandVersion(context)
        if (!isBandConnect || bandVersion != "C03102") {
            return
        }

        if (PreferencesUtil.getBandPushMedicine(SHPApplication.context)) {
            // With five slots, stored alarms past the fifth are not sent and unused slots go out
            // blank.
            sendAlarmInfoToBand(5)
        }
    }

    override fun setAlarmToBand(alarmList: ArrayList<AlarmItem>) {
        SHPApplication.instance.mWearableManager.setAlarmList(
            1,
            alarmList
        )
    }

    override fun updateAlarmData(context: Context, id: Int, isActive: Boolean) {
        SHPApplication.instance.db.updateMedicineActive(id, isActive)
        registerAlarmToBand(context)
    }

    companion object {
        private var mInstance: MedicineAlarmManager? = null
        fun getInstance(): MedicineAlarmManager {
            return mInstance ?: MedicineAlarmManager().apply {
                mInstance = this
            }
        }
    }
}
