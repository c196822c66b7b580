/*
 * Uploads the day's locally stored water, heart and walk records to the server and, once the
 * upload succeeds, flags those rows as sent and prunes local data older than 30 days.
 * requestDailySaveAPI builds a DailySaveModel from the local databases and sends it through the
 * shared request manager. Its success callback runs markDailySaveDone, which in turn calls
 * deleteOldLocalData. The object also sends step-only uploads, crash logs and cached log files.
 * lastRequestMillis is object-wide state, so the 30-second throttle applies across all callers of
 * requestDailySaveAPI.
 */
package care.shp.common.utils.shp

import android.content.Context
import care.shp.SHPApplication
import care.shp.common.utils.DeLog
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.DateUtil
import care.shp.model.server.CrashErrorLogModel
import care.shp.model.server.DailySaveModel
import care.shp.model.server.UploadLogFileModel
import care.shp.server.RequestManager
import com.google.gson.Gson
import java.io.File
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object RequestUtil {
    /**
     * Throttle window for requestDailySaveAPI, in milliseconds: 1000 * 30 = 30 000 ms.
     */
    const val MINIMUM_DURATION = 1000 * 30
    private var lastRequestMillis = 0L

    /**
     * 로컬 데이터, 저장 날짜 flag 를 업데이트하고 30일 전 데이터는 삭제처리하는 기능
     */
    private fun markDailySaveDone(context: Context, nowDate: String, prevDateMiles: Long) {
        // Only runs after a successful upload, so rows are flagged as sent only when the server
        // has accepted them.
        val shpApp = SHPApplication.getInstance()
        shpApp.db.wear.updateBandRawDataSendStatus(nowDate)
        shpApp.db.updateWaterDataSendStatus(nowDate)
        deleteOldLocalData(prevDateMiles)

        // The preference is updated after the send flags and the pruning.
        PreferencesUtil.setSaveToday(context, nowDate)

        // 30일 전 데이터는 삭제 처리해준다.
        CoroutineScope(Dispatchers.IO).launch {
            // Runs on an IO coroutine and is not awaited, so this method returns before the Room
            // step items are deleted.
            shpApp.roomManager?.db?.stepItemDao()?.deleteLegacyData(DateUtil.format(DateUtil.getDate(-30), "yyyyMMdd"))
        }
    }

    /**
     * 30일 전 데이터는 삭제 처리해준다.
     */
    fun deleteOldLocalData(preferDateMiles: Long) {
        // A value of 0 (the default from requestDailySaveAPI) skips pruning entirely.
        if (preferDateMiles == 0L) return

        // 30000L * 24 * 60 * 60 = 2 592 000 000 ms, which is 30 days. The cutoff is formatted to a
        // yyyyMMdd key that is passed to each delete call.
        val dbOverflowDateMiles = DateUtil.format(preferDateMiles - (30000L * 24 * 60 * 60), "yyyyMMdd")
        val db = SHPApplication.getInstance().db
        db.wear.deleteBandRawData(dbOverflowDateMiles)
        db.wear.deleteSleepData(dbOverflowDateMiles)
        db.deleteWater(dbOverflowDateMiles)
        db.deleteLocationInfo(dbOverflowDateMiles)
    }

    /**
     * 일일 저장 데이터(물, 심박, 걸음)를 서버로 전송하는 기능
     */
    fun requestDailySaveAPI(context: Context, nowDate: String, prevDateMiles: Long = 0) {
        // Any call within 30 s of the previous attempt returns without sending anything.
        if (System.currentTimeMillis() - lastRequestMillis < MINIMUM_DURATION) return
        val shpApp = SHPApplication.getInstance()

        // The timestamp is recorded before the data is read and sent, so the window counts from
        // the attempt, not from a success.
        lastRequestMillis = System.currentTimeMillis()

        val waterList: MutableList<DailySaveModel.RQ.WaterList> = shpApp.db.getWaterDrunkList(nowDate).toMutableList()
        val heartList: MutableList<DailySaveModel.RQ.HeartList> = shpApp.db.wear.getUrbanHeartData(nowDate)
        val walkList: MutableList<DailySaveModel.RQ.WalkList> = shpApp.db.wear.getWalkData(
                                                                    context,
                                                                    nowDate
                                                                )

        // Step items from the Room store are appended to the band walk data. Each becomes a
        // WalkList with bandYn "N", and a null packageNm becomes "".
        shpApp.roomManager?.db?.stepItemDao()?.getSamsungHealthDailyList(DateUtil.format(DateUtil.getDate(-7), "yyyyMMdd"))?.forEach {
            DeLog.d(this::class.java.name, "DailySave HealthConnect Sync ==> ${Gson().toJson(it)}")
            walkList.add(
                DailySaveModel.RQ.WalkList().apply {
                    walkDate = it.createDtm
                    walkCount = it.step.toInt()
                    wtchNm = it.packageNm ?: ""
                    bandYn = "N"
                }
            )
        }

        val model = DailySaveModel(waterList, heartList, walkList)
        val listener = object : IHTTPListener() {
            // If refreshToken is true, the same model is sent a second time, and only that second
            // success marks the day as saved. No failure handler is set, so on failure the local
            // flags stay unchanged.
            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                if (refreshToken) {
                    shpApp.requestManager.sendRequest(context, model, object : IHTTPListener() {
                        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                            markDailySaveDone(context, nowDate, prevDateMiles)
                        }
                    })
                } else {
                    markDailySaveDone(context, nowDate, prevDateMiles)
                }
            }
        }
        shpApp.requestManager.sendRequest(context, model, listener)
    }

    /**
     * 걸음 수 데이터를 서버에 전송하는 기능
     */
    fun requestSaveStepCount(context: Context, listener: IHTTPListener = object : IHTTPListener() {}) {
        val calendar = DateUtil.getDate(1)
        val today = DateUtil.format(calendar, "yyyyMMdd")

        val walkList: MutableList<DailySaveModel.RQ.WalkList> = SHPApplication.getInstance().db.wear.getWalkData(context, today)
        // An empty walk list sends nothing. Otherwise a model with empty water and heart lists is
        // sent.
        if (walkList.isEmpty()) return

        RequestManager.getInstance().sendRequest(context, DailySaveModel(ArrayList(), ArrayList(), walkList), listener)
    }

    /**
     * DB 로컬 데이터 전송 기능 (현재는 아무 작업도 하지 않는다)
     */
    fun sendDBToServer(context: Context, iHttpListener: IHTTPListener? = null) {
    }

    /**
     * 크래시리포팅 로컬 로그를 서버에 전송하는 기능
     */
    fun sendCrashReport(context: Context, log: String) {
        // The log is stored locally before sending, so it is kept whatever the request's outcome.
        SHPApplication.getInstance().db.insertLog(System.currentTimeMillis(), log)
        RequestManager.getInstance().sendRequest(context, CrashErrorLogModel(
            log,
            DateUtil.format(Date(), "yyyyMMddHHmmss"),
            "C09999"
        ), object : IHTTPListener() {})
    }

    /**
     * 로그 파일을 서버로 전송하는 기능
     */
    fun uploadLogFile(context: Context, iHttpListener: IHTTPListener? = null) {
        try {
            val file = File(context.cacheDir, "/MobileStepCount")

            if (!file.exists()) {
                DeLog.d(this::class.java.simpleName, ":: uploadLogFile ==> There is no directory.")
                return
            }

            // listFiles() returns null if the path is not a readable directory. Both null and
            // empty return before any request is made.
            val files = file.listFiles()
            if (files == null || files.isEmpty()) {
                DeLog.d(this::class.java.simpleName, ":: uploadLogFile ==> There is no file.")
                return
            }

            DeLog.d(this::class.java.simpleName, ":: uploadLogFile ==> ${files.contentToString()}")

            // 별도 리스너가 없으면 전송 성공 시 로그 파일을 삭제한다.
            RequestManager.getInstance().sendRequest(context, UploadLogFileModel(context, files), iHttpListener ?: object : IHTTPListener() {
                override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                    for (f in files) f.delete()
                }
            })
        } catch (e: Exception) {
        }
    }

}
