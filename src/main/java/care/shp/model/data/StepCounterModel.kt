/*
 * Turns a raw cumulative step-sensor reading into a step total for the reading's day. The
 * constructor loads the previous reading, its date and its timestamp from preferences, and the
 * count already stored for today from the wear database. validation() compares these values,
 * writes the new baseline back to preferences and, on success, fills mBandRawDataModel. Callers
 * must call validation() and get true before they read mStepCount or mBandRawDataModel. Debug mode
 * adds database log rows and crash reports.
 */
package care.shp.model.data

import android.content.Context
import care.shp.SHPApplication
import care.shp.common.utils.DeLog
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.common.utils.shp.RequestUtil
import care.shp.library.util.DateUtil
import care.shp.proto.sensor.SensorUtil
import com.google.gson.Gson
import java.util.Date
import java.util.Locale

/**
 * accuracy is used only in the JSON snapshot built by getLog.
 */
class StepCounterModel(context: Context, sensorCount: Int, timeStamp: Long, private val accuracy: Int) {

    companion object {
        const val TODAY = 0L
        const val YESTERDAY = 1L
    }
    private val mContext: Context
    private val isUserDebugMode: Boolean

    private var mCurrentDate: String = ""
    private var mCurrentTimeStamp: Long = 0L
    // 현재 센서 카운터
    private var mCurrentSensorCount: Int = 0

    // 이전 센서 정보
    private var mPrevDate: String = ""
    private var mPrevTimeStamp: Long = 0L
    private var mPrevSensorCount: Int = 0

    private var isAbusingOn: Boolean = false
    private var isConsecutive: Boolean = false

    // 이전 데이터가 저장된 디비에서 갱신한 값
    private var mLastDataBaseStepCount: Int = 0

    var mStepCount = 0
    var mBandRawDataModel: BandRawDataModel? = null

    init {
        mContext = context
        isUserDebugMode = PreferencesUtil.isDebugModeYn(context)

        mCurrentDate = DateUtil.format(Date(timeStamp), "yyyyMMdd")
        mCurrentSensorCount = sensorCount
        mCurrentTimeStamp = timeStamp

        mPrevSensorCount = PreferencesUtil.getPrevSensorStepCounter(context)
        mPrevDate = PreferencesUtil.getStepCounterDate(context)
        mPrevTimeStamp = PreferencesUtil.getStepCounterMillis(context)

        // These are the steps already saved for the reading's date. validation adds them only when
        // the previous reading is from the same day.
        mLastDataBaseStepCount = SHPApplication.getInstance().db.wear.getStepCountValue(mCurrentDate, null)
    }

    private fun checkAbusingUser() {
        if (isUserDebugMode && isAbusingOn) {
            if (mCurrentTimeStamp - mPrevTimeStamp < 1000L) {
                SensorUtil.setLastWalkTime(mCurrentTimeStamp)
                if (!isConsecutive) {
                    SensorUtil.registerAccelerometer(mContext)
                    isConsecutive = true
                }
            } else {
                isConsecutive = false
                SensorUtil.unregisterAccelerometer(mContext)
            }
        }
    }

    /**
     * Sends both readings and their timestamps as a crash report. validation calls it when the
     * counter goes backwards and when a total is too large.
     */
    fun sendExceptionLog() {
        val message = "prevSensor:" + mPrevSensorCount + ", currentSensor:" + mCurrentSensorCount + ", prevDtm:" + mPrevTimeStamp + ", currentDtm:" + mCurrentTimeStamp
        RequestUtil.sendCrashReport(mContext, message)
    }

    /**
     * Returns true only when a step total was computed. Preferences are updated on success and on
     * most rejections, but a counter drop of 2000 or more returns false without saving anything.
     */
    fun validation(): Boolean {
        // 이전 timestamp 가 현재보다 같거나 늦은 경우 체크
        if (mPrevTimeStamp != 0L && mPrevTimeStamp >= mCurrentTimeStamp) {
            // timestamp 값을 현재시간으로 set
            PreferencesUtil.setStepCounterMillis(mContext, mCurrentTimeStamp)

            // Only the stored timestamp moves forward here. The previous count and date stay, so
            // the next reading is still measured against them.
            insertLog("mPrevTimeStamp >= mCurrentTimeStamp")
            return false
        }
        // 날짜 차이 갭구하기
        val period = if (mPrevDate.isEmpty()) 0L else DateUtil.getPeriod(mPrevDate, mCurrentDate)
        // With no stored date, or a gap of more than one day or a negative gap, this reading only
        // becomes the new baseline. For example, a period of 2 counts no steps.
        if (mPrevDate.isEmpty() || period > 1 || period < 0) {
            // 시작시 TimeStamp, sensor count, date 값 set
            setStepCounterPreference(mCurrentSensorCount, mCurrentDate, mCurrentTimeStamp)
            insertLog(String.format(Locale.getDefault(), "reset : period:%d", period))
            if (isUserDebugMode) {
                RequestUtil.sendCrashReport(mContext, getLog())
            }
            return false
        }

        // A stored count of zero means there is no baseline, so the whole sensor value counts as
        // new steps.
        if (mPrevSensorCount == 0) {
            mStepCount = mCurrentSensorCount
        } else if (mPrevSensorCount > mCurrentSensorCount) {
            // The cumulative counter went backwards. A small current value is taken as the steps
            // since it restarted: prev 5000, current 300 gives 300. A value of 2000 or more is
            // rejected.
            sendExceptionLog()
            if (mCurrentSensorCount >= 2000) {
                return false
            } else {
                mStepCount = mCurrentSensorCount
            }
        } else {
            // Normal case: prev 5000 and current 5120 give 120 steps since the last reading.
            mStepCount = mCurrentSensorCount - mPrevSensorCount
        }

        DeLog.d(StepCounterModel::class.java.name, ":: sensor count ==> current:$mCurrentSensorCount, prev:$mPrevSensorCount")

        // 같은 날짜이면 DB에 저장된 걸음수를 더함
        if (period == 0L) {
            // Same day: the delta is added to the stored total, so 120 + 3000 gives 3120. When
            // period is 1, only the delta counts toward the new date.
            mStepCount += mLastDataBaseStepCount
        }

        // step count validate
        if (mStepCount > 100000) {
            // Totals above 100000 are refused. The baseline moves to this reading, but -1 leaves
            // the stored current step count untouched.
            setStepCounterPreference(mCurrentSensorCount, mCurrentDate, mCurrentTimeStamp, -1)
            sendExceptionLog()
            return false
        }

        mBandRawDataModel = BandRawDataModel("type_mobile_step", mCurrentDate, mCurrentTimeStamp, mStepCount, "S")

        if (isUserDebugMode) {
            insertLog()
        }

        // Saving this reading as the baseline means the next call counts only the steps after it.
        setStepCounterPreference(mCurrentSensorCount, mCurrentDate, mCurrentTimeStamp, mStepCount)
        return true
    }

    /**
     * currentStep defaults to 0, so calls that leave it out reset the stored current count. A
     * negative value skips that write.
     */
    private fun setStepCounterPreference(count: Int, date: String, timeMillis: Long, currentStep: Int = 0) {
        PreferencesUtil.setPrevSensorStepCounter(mContext, count)
        PreferencesUtil.setStepCounterDate(mContext, date)
        PreferencesUtil.setStepCounterMillis(mContext, timeMillis)

        if (currentStep >= 0)
            PreferencesUtil.setCurrentStepCounter(mContext, currentStep)
    }

    /**
     * Inserts a row into the app database with the current time, the JSON snapshot from getLog and
     * a reason text.
     */
    private fun insertLog(description: String = ""){
        SHPApplication.getInstance().db.insertLog(System.currentTimeMillis(),
            getLog(),
            description)

    }

    /**
     * mStepCount is whatever validation has computed so far, which is zero before any counting.
     */
    private fun getLog(): String {
        val log = StepCountLog(accuracy, mLastDataBaseStepCount.toLong(), mStepCount, mPrevTimeStamp, mPrevSensorCount, mCurrentTimeStamp, mCurrentSensorCount)
        return Gson().toJson(log)
    }

    /**
     * Splits the raw values into formatted previous and current sensor readings, plus the derived
     * gaps, for the JSON log.
     */
    class StepCountLog(accuracy: Int, prevStep: Long, currentStep: Int,
                       pDate: Long, pSensorData: Int, cDate: Long, cSensorData: Int) {

        private var sensorPrev: Sensor
        private var sensorCurrent: Sensor
        private var data: Data

        init {
            val prevTime = DateUtil.format(Date(pDate), "yyyy-MM-dd HH:mm:ss.SSS")
            val currentTime = DateUtil.format(Date(cDate), "yyyy-MM-dd HH:mm:ss.SSS")
            sensorPrev = Sensor(prevTime, pSensorData)
            sensorCurrent = Sensor(currentTime, cSensorData)

            // The elapsed millis between readings is formatted by DateUtil.getTime. The sensor gap
            // below is negative when the counter dropped.
            val timeGap = DateUtil.getTime(cDate - pDate, true)
            data = Data(accuracy, prevStep, currentStep, cSensorData - pSensorData, timeGap)
        }

    }

    data class Sensor(val date: String, val sensorData: Int)

    data class Data(val accuracy: Int, val prevStep: Long, val currentStep: Int, val sensorDataGap: Int, val timeGap: String)
}
