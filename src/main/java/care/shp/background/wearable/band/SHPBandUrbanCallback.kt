/*
 * Receives urban-mode data from a wearable band SDK and stores it as raw rows in the app's wear
 * database. It also keeps the battery level, the last step count and that count's day in
 * preferences. getUrbanPPGInfoSync starts a chain of requests: heart-rate history is stored first,
 * then getUrbanInfoSync stores step history, then urbanModeInfo stores the current snapshot. Each
 * step is called from inside the previous step's SDK callback. The overridden listener methods
 * handle pushed data on their own, and the sleep callback also sends a record to the server
 * through the manager.
 */
package care.shp.background.wearable.band

import android.content.Context

import care.shp.SHPApplication
import care.shp.background.wearable.data.BandExerciseDataBuilder
import care.shp.common.database.DatabaseMapper
import care.shp.common.utils.DeLog
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.util.DateUtil
import care.shp.model.data.BandRawDataModel
import care.shp.model.data.SleepSaveModel
import care.shp.model.server.SleepMultiSaveModel

import com.alronor.wearable.band.sdk.core.interfaces.BandUrbanListener
import com.alronor.wearable.band.sdk.core.item.ConditionInfoItem
import com.alronor.wearable.band.sdk.core.item.SleepItem
import com.alronor.wearable.band.sdk.core.item.UrbanInfoItem
import com.alronor.wearable.band.sdk.core.item.UrbanInfoSyncItem
import com.alronor.wearable.band.sdk.core.item.UrbanPPGInfoSyncItem

import java.util.Date

class SHPBandUrbanCallback(private val context: Context, private val manager: SHPBandManager) : BandUrbanListener {

    /**
     * Second step of the sync chain. Each step-history item is stored with the day's previously
     * stored count added to its step value. For example, an item with 300 steps on a day whose
     * stored count is 1200 gives a row with 1500 steps.
     */
    private fun getUrbanInfoSync() {
        // When the band is not connected, the rest of the chain is skipped, including
        // urbanModeInfo.
        if (manager.isConnected()) {
            DeLog.logBand("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
            DeLog.logBand("<<< [Request] <<< [getUrbanInfoSync]")
            manager.client.urbanMode.getUrbanInfoSync { status, obj ->
                DeLog.logBand(">>> [Response] >>> [getUrbanInfoSync result] = ${DeLog.bandResult(status)}")
                // A non-zero status stores nothing, but the chain still goes on to urbanModeInfo.
                if (status == 0) {
                    for(item in obj as ArrayList<UrbanInfoSyncItem>)
                    {
                        val date = Date(item.presentTimeMs)
                        val dateTime = DateUtil.format(date, "yyyyMMdd")
                        // The yyyyMMdd key ties each item to the day whose earlier count is looked
                        // up.
                        val beforeStep = SHPApplication.getInstance().db.wear.getBandSyncBeforeStepCount(dateTime)
                        val step = item.step
                        val calories = item.calories
                        val distance = item.distance
                        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
                        DeLog.band(">>> [Response] >>> [beforeStep] = $beforeStep")
                        DeLog.band(">>> [Response] >>> [urbanInfoSyncItem step] = $step")
                        DeLog.band(">>> [Response] >>> [urbanInfoSyncItem Calories] = $calories")
                        DeLog.band(">>> [Response] >>> [urbanInfoSyncItem distance] = $distance")
                        DeLog.band(">>> [Response] >>> [urbanInfoSyncItem presentTimeMs] = $dateTime")
                        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
                        // This uses the same constructor as urbanInfo. The two zeros fill the hrm
                        // and stress positions, and "USS" tags these rows as step sync data.
                        val model =
                            BandRawDataModel(dateTime, date.time, step + beforeStep, distance, calories, 0, 0, "USS")
                        SHPApplication.getInstance().db.wear.setRawData(model)
                    }
                }
                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
                // Called outside the status check, so the current snapshot is fetched even when
                // the history sync failed.
                urbanModeInfo()
            }
        }
    }

    private fun urbanModeInfo() {
        // There is no connection check here. This method is only reached from getUrbanInfoSync,
        // which has already checked.
        manager.client.urbanMode.getUrbanInfo { status, obj ->
            if (status == 0) {
                (obj as UrbanInfoItem).let { urbanInfoItem ->
                    val rawData = BandExerciseDataBuilder.getBandRawData(urbanInfoItem)
                    SHPApplication.getInstance().db.wear.setRawData(rawData)

                    // 목표 스텝 도달 알림
                    if (!PreferencesUtil.getGoalStepNotificationCalled(context)) {
                        // The goal alert needs three things: it has not been marked as called, the
                        // current steps are at or above the goal, and push is enabled.
                        if (urbanInfoItem.step >= PreferencesUtil.getGoalStepCount(context)) {
                            if (PreferencesUtil.getGoalStepNotificationPush(context)) {
                                manager.setGoalNotification()
                            }
                        }
                    }

                    // 홈 정보 API 호출 중 상태일 경우 운동 상태 API 호출
                    if (PreferencesUtil.getCallHomeInfoApi(context)) {
                        manager.requestExerciseSync()
                    }
                }
            }
        }
    }

    /**
     * Public entry point of the sync chain. It does nothing when the band is not connected.
     */
    fun getUrbanPPGInfoSync() {
        if (manager.isConnected()) {
            DeLog.logBand("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
            DeLog.logBand("<<< [Request] <<< [getUrbanPPGInfoSync]")
            manager.client.urbanMode.getUrbanPPGInfoSync { status, obj ->
                DeLog.logBand(">>> [Response] >>> [urbanPPGInfoSyncItem result] = ${DeLog.bandResult(status)}")
                if (status == 0) {
                    for (item in obj as ArrayList<UrbanPPGInfoSyncItem>) {
                        val hrm = item.hrm

                        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
                        DeLog.band(">>> [Response] >>> [urbanPPGInfoSyncItem hrm] = $hrm")
                        DeLog.band(">>> [Response] >>> [urbanPPGInfoSyncItem presentTimeMs] = ${DateUtil.format(item.getPresentTimeMs(), "yyyyMMddHHmmss")}")
                        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")

                        // "UPS" rows carry only the heart rate and its time. The step, distance
                        // and calorie positions are zero.
                        val model = BandRawDataModel(DateUtil.format(item.getPresentTimeMs(), "yyyyMMdd"),item.presentTimeMs, 0, 0, 0f, 0, hrm, 0, 0f, 0, 0, "UPS", "f")
                        SHPApplication.getInstance().db.wear.setRawData(model)
                    }
                }
                DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
                // Runs whatever the status was, so a failed heart-rate sync does not stop the step
                // sync.
                getUrbanInfoSync()
            }
        }
    }

    override fun urbanBatteryInfo(level: Int) {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [urbanBatteryInfo]")
        DeLog.band(">>> [Response] >>> [urbanBatteryInfo level] = $level")
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        // Scales the reported level by ten and caps it at 100. For example, 7 becomes 70, while 10
        // or more becomes 100.
        val level = if (level >= 10) 100 else level * 10
        PreferencesUtil.setBandBatteryInfo(context, level)
    }

    /**
     * Only logs. The condition data is not stored.
     */
    override fun urbanConditionInfo(conditionInfoItem: ConditionInfoItem) {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [urbanConditionInfo]")
    }

    override fun urbanInfo(urbanInfoItem: UrbanInfoItem) {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [urbanInfo]")

        // Pushed data is stamped with the phone's clock when it arrives, not with a time from the
        // band.
        val currentTime = System.currentTimeMillis()
        val date = Date(currentTime)
        val dateTime = DateUtil.format(date, "yyyyMMdd")


        DeLog.logBandUrban("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.logBandUrban("<<< [Request] <<< [urbanInfo]")
        DeLog.logBandUrban(">>> [Response] >>> [urbanInfo Time] = ${dateTime} / ${DateUtil.format(Date(currentTime), "HH:mm:ss")}")
        DeLog.logBandUrban(">>> [Response] >>> [urbanInfo Step] = ${urbanInfoItem.step}")
        DeLog.logBandUrban(">>> [Response] >>> [urbanInfo Calories] = ${urbanInfoItem.calories}")
        DeLog.logBandUrban(">>> [Response] >>> [urbanInfo Distance] = ${urbanInfoItem.distance}")
        DeLog.logBandUrban(">>> [Response] >>> [urbanInfo Stress] = ${urbanInfoItem.stress}")
        DeLog.logBandUrban(">>> [Response] >>> [urbanInfo Hrm] = ${urbanInfoItem.hrm}")
        DeLog.logBandUrban("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")

        val oldDateTime = PreferencesUtil.getBandStepCountDate(context)
        val oldStepCount = PreferencesUtil.getBandStepCount(context)
        val stepCount = urbanInfoItem.step.toLong()
        // Runs only on the first push of a new day. For example, if yesterday's stored count was
        // 8000 and today's first push still reports 8000, it is dropped. The stored date is then
        // left unchanged, so the next push is checked again. A push of 0, or of any other count,
        // updates the date and is stored.
        if (oldDateTime != dateTime) {
            // On a new day, a non-zero count equal to the stored one is still the previous day's total
            if (stepCount != 0L && oldStepCount == stepCount) {
                return
            }
            PreferencesUtil.setBandStepCountDate(context, dateTime)
        }

        val model = BandRawDataModel(
            dateTime,
            currentTime,
            urbanInfoItem.step,
            urbanInfoItem.distance,
            urbanInfoItem.calories,
            urbanInfoItem.hrm,
            urbanInfoItem.stress,
            "U"
        )
        // Saved on every stored push, so the first push of the next day can be compared against
        // it.
        PreferencesUtil.setBandStepCount(context, urbanInfoItem.step.toLong())
        SHPApplication.getInstance().db.wear.setRawData(model)

        // Refreshes the notification only after the new row has been written.
        manager.updateUrbanInfoNotification()
    }

    override fun urbanPPGInfo(hrm: Int, stress: Int) {
        val currentTime = System.currentTimeMillis()
        val date = Date(currentTime)
        val dateTime = DateUtil.format(date, "yyyyMMdd")


        DeLog.logBandUrban("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.logBandUrban("<<< [Request] <<< [urbanPPGInfo]")
        DeLog.logBandUrban(">>> [Response] >>> [urbanPPGInfo Time] = ${dateTime}")
        DeLog.logBandUrban(">>> [Response] >>> [urbanPPGInfo Stress] = ${stress}")
        DeLog.logBandUrban(">>> [Response] >>> [urbanPPGInfo Hrm] = ${hrm}")
        DeLog.logBandUrban("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")

        // Uses a different constructor that takes a type string. It stores only the heart rate;
        // the stress value is logged but not passed in.
        val model = BandRawDataModel("type_urban_ppg", dateTime,currentTime, hrm, "U")
        SHPApplication.getInstance().db.wear.setRawData(model)
    }

    /**
     * Only logs. The pedometer item is not stored.
     */
    override fun urbanPedoInfo(urbanInfoItem: UrbanInfoItem) {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [urbanPedoInfo]")
    }

    override fun urbanSleepDB(sleepItem: SleepItem) {
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("<<< [Request] <<< [urbanSleepDB]")
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band(">>> [Response] >>> [getUrbanSleepSync CurrentSleepTime] = ${DateUtil.format(sleepItem.currentSleepTime, "yyyyMMddHHmmss")}")
        DeLog.band(">>> [Response] >>> [getUrbanSleepSync StartSleepTime] = ${DateUtil.format(sleepItem.startSleepTime, "yyyyMMddHHmmss")}")
        DeLog.band(">>> [Response] >>> [getUrbanSleepSync EndSleepTime] = ${DateUtil.format(sleepItem.endSleepTime, "yyyyMMddHHmmss")}")
        DeLog.band(">>> [Response] >>> [getUrbanSleepSync TotalDeep] = ${sleepItem.totalDeep}")
        DeLog.band(">>> [Response] >>> [getUrbanSleepSync TotalLight] = ${sleepItem.totalLight}")
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        DeLog.band("ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ")
        val appDB = SHPApplication.getInstance().db
        // The sleep record is saved locally first, and each callback also sends it to the server.
        appDB.wear.setSleepData(DatabaseMapper.getBandSleepContentValue(sleepItem))

        // Server 전송
        val model = SleepSaveModel(
            sleepItem.currentSleepTime,
            DateUtil.format(sleepItem.startSleepTime, "yyyyMMddHHmmss"),
            DateUtil.format(sleepItem.endSleepTime, "yyyyMMddHHmmss"),
            sleepItem.totalDeep,
            sleepItem.totalLight
        )
        // The single record is wrapped in a one-element list, because the save request takes a
        // multi-record model.
        val models = arrayListOf(model)
        manager.requestSaveSleepInfo(SleepMultiSaveModel(models))
    }
}
