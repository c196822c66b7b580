/*
 * Lets the user set how much water was drunk on one date and save it. onCreate takes the date from
 * the "waterDate" extra, or the current time when there is none. It then loads the starting amount
 * from the local database when that date is today, or from the server through mInfoListener
 * otherwise, and the calendar dialog makes the same choice for a newly picked date. The
 * +100/+200/+500 and minus controls change mWaterAmount in place. Saving writes the amount locally
 * through MealUtil, sends a DailySaveModel, and on success returns the date to the caller and
 * finishes.
 */
package care.shp.services.dashboard.diary.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.shp.MealUtil
import care.shp.dialog.CommonCalendarDialog
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.DateUtil
import care.shp.library.util.MathUtil
import care.shp.model.server.DailySaveModel
import care.shp.model.server.InfoTodayWaterModel

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class DiaryInputWaterActivity : BaseActivity(), View.OnClickListener {
    /**
     * The amount shown on screen and sent on save. adjustWater keeps it between 0 and 9800, but
     * values loaded from the database or the server are used as they arrive.
     */
    private var mWaterAmount = 0
    /**
     * Step set by onClick just before adjustWater(true); the minus control ignores it and always
     * takes 50.
     */
    private var mPendingWaterAmount = 0
    private var mWaterAmountText: TextView? = null
    /**
     * Set once in onCreate. isToday compares against it, so a screen left open past midnight still
     * treats its creation day as today.
     */
    var mToday: Date? = null
    private var mSaveModel: DailySaveModel? = null
    private var mCalendarDialog: CommonCalendarDialog? = null
    private var mSelectedDate: Date? = null
    /**
     * Selected date as a yyyyMMdd string; assigned in onCreate and by the calendar listener before
     * it is read.
     */
    lateinit var strSelectDate: String
    var mDateText: TextView? = null
    private var mWaterModel: InfoTodayWaterModel? = null
    /**
     * Handles the load for a date other than today. When isRefresh is true, the same mWaterModel
     * is sent again with this listener and the result is not read; otherwise the server value
     * replaces the amount and the views are redrawn.
     */
    private val mInfoListener: IHTTPListener = object : IHTTPListener() {
        override fun <RQ, RS> onSuccess(
            request: IBaseRequest<RQ, RS>?,
            result: Any?,
            isRefresh: Boolean
        ) {
            if (isRefresh) {
                requestManager.sendRequest(mContext, mWaterModel, this)
            } else {
                val rs: InfoTodayWaterModel.RS = result as InfoTodayWaterModel.RS
                mWaterAmount = rs.waterData
                updateViews()
            }
        }

        override fun <RQ, RS> onFail(
            request: IBaseRequest<RQ, RS>?,
            code: String?,
            msg: String?,
            ex: Any?
        ) {
            DialogUtil.showFailDialog(mContext, code, null)
            // Keeps the date label in step with the newly chosen date. The amount is cleared,
            // because nothing was received for that date.
            mWaterAmount = 0
            updateViews()
        }
    }
    /**
     * On success, builds a new result Intent carrying the selected date, plus the mission flag
     * when saveWater found an active mission, and closes the screen. On failure only a dialog is
     * shown, and the screen stays open with its amount.
     */
    private val mSaveListener: IHTTPListener = object : IHTTPListener() {
        override fun <RQ, RS> onSuccess(
            request: IBaseRequest<RQ, RS>?,
            result: Any?,
            isRefresh: Boolean
        ) {
            if (isRefresh) {
                requestManager.sendRequest(mContext, mSaveModel, this)
            } else {
                val intent = Intent()
                if (isMissionActive) {
                    intent.putExtra("is_mission_complete", true)
                }
                intent.putExtra("waterDate", mSelectedDate)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        override fun <RQ, RS> onFail(
            request: IBaseRequest<RQ, RS>?,
            code: String?,
            msg: String?,
            ex: Any?
        ) {
            DialogUtil.showFailDialog(mContext, code, null)
        }
    }
    /**
     * Set by saveWater before the request goes out, and read by mSaveListener when the request
     * returns.
     */
    private var isMissionActive = false

    /**
     * Binds the click handlers and shows the amount and date chosen in onCreate. It must run after
     * setContentView, and adjustWater and updateViews rely on the two TextViews it stores.
     */
    private fun setView() {
        val saveBtn = findViewById<Button>(R.id.button_save)
        saveBtn.setOnClickListener(this)
        val dateLinear = findViewById<LinearLayout>(R.id.ll_date)
        dateLinear.setOnClickListener(this)
        val btnPlus100 = findViewById<TextView>(R.id.tv_100)
        val btnPlus200 = findViewById<TextView>(R.id.tv_200)
        val btnPlus500 = findViewById<TextView>(R.id.tv_500)
        val btnMinus = findViewById<LinearLayout>(R.id.ll_minus)
        mWaterAmountText = findViewById(R.id.tv_water_value)
        val ml = MathUtil.toNumFormatObject(mWaterAmount, "#,###", "0")
        mWaterAmountText!!.text = ml
        btnPlus100.setOnClickListener(this)
        btnPlus200.setOnClickListener(this)
        btnPlus500.setOnClickListener(this)
        btnMinus.setOnClickListener(this)
        mDateText = findViewById(R.id.text_date)
        val dateStr = DateUtil.format(mSelectedDate, "yyyy년 MM월 dd일")
        mDateText!!.text = dateStr
    }

    /**
     * The dialog and its listener are built on the first call and reused after that. Each opening
     * preselects the current selection, or now when there is none. A picked date arrives as
     * yyyyMMdd and is loaded like in onCreate: from the local database for today, from the server
     * otherwise.
     */
    private fun showCalendarDialog() {
        if (mCalendarDialog == null) {
            mCalendarDialog = CommonCalendarDialog(
                mContext,
                object : CommonCalendarDialog.ICalendarDialogListener() {
                    override fun onDateSelected(selectedDate: String) {
                        strSelectDate = selectedDate
                        mSelectedDate = DateUtil.parse(strSelectDate, "yyyyMMdd")
                        if (isToday(mSelectedDate)) {
                            mWaterAmount = shpApplication.db.getWaterDrunk(strSelectDate)
                            updateViews()
                        } else {
                            requestWaterInfo(strSelectDate)
                        }
                    }
                })
        }
        mCalendarDialog!!.isCallApi(false)
        if (mSelectedDate != null) {
            mCalendarDialog!!.setSelectedDate(mSelectedDate)
        } else {
            mCalendarDialog!!.setSelectedDate(Date())
        }
        if (mCalendarDialog!!.isAvailable()) {
            mCalendarDialog!!.show()
        }
    }

    /**
     * A null date sends nothing. The model is kept in mWaterModel so the refresh path can send it
     * again.
     */
    private fun requestWaterInfo(date: String?) {
        if (date == null) {
            return
        }
        mWaterModel = InfoTodayWaterModel(date)
        requestManager.sendRequest(mContext, mWaterModel, mInfoListener)
    }

    /**
     * Both dates are formatted to yyyyMMdd and parsed back, which drops the time of day, so 09:00
     * and 23:59 on the same day compare equal.
     */
    fun isToday(d: Date?): Boolean {
        return DateUtil.parse(DateUtil.format(mToday, "yyyyMMdd"), "yyyyMMdd")
            .compareTo(DateUtil.parse(DateUtil.format(d, "yyyyMMdd"), "yyyyMMdd")) == 0
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ll_date -> showCalendarDialog()
            R.id.tv_100 -> {
                mPendingWaterAmount = 100
                adjustWater(true)
            }

            R.id.tv_200 -> {
                mPendingWaterAmount = 200
                adjustWater(true)
            }

            R.id.tv_500 -> {
                mPendingWaterAmount = 500
                adjustWater(true)
            }

            R.id.button_save -> saveWater()
            R.id.ll_minus -> adjustWater(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_water)
        initActionBar(false, mContext.getString(R.string.diary_intake_water))
        val calendar = Calendar.getInstance()
        mToday = calendar.time
        // An incoming date opens the screen on that day; without one, the current time is used.
        if (intent.getSerializableExtra("waterDate") != null) {
            mSelectedDate = intent.getSerializableExtra("waterDate") as Date
        } else {
            mSelectedDate = Calendar.getInstance().time
        }
        if (mSelectedDate != null) {
            strSelectDate = DateUtil.format(mSelectedDate, "yyyyMMdd")
            // Today's amount is read at once from the local database. Any other day is fetched and
            // filled in later by mInfoListener.
            if (isToday(mSelectedDate)) {
                mWaterAmount = shpApplication.db.getWaterDrunk(strSelectDate)
            } else {
                requestWaterInfo(strSelectDate)
            }
        }
        setView()
    }

    /**
     * Stores the amount locally first, with the last argument true when the date is not today. It
     * then sends a single water entry for the selected date to the server.
     */
    private fun saveWater() {
        MealUtil.setWaterData(
            this,
            mWaterAmount,
            DateUtil.format(mSelectedDate, "yyyyMMdd"),
            !isToday(mSelectedDate)
        )
        val list: ArrayList<DailySaveModel.RQ.WaterList> = ArrayList<DailySaveModel.RQ.WaterList>()
        val water: DailySaveModel.RQ.WaterList = DailySaveModel.RQ.WaterList()
        water.date = DateUtil.format(mSelectedDate, "yyyyMMdd")
        water.value = mWaterAmount.toString()
        water.inputType = "C02001"
        list.add(water)

        val args = arrayOfNulls<Any>(0)
        isMissionActive = checkMission(args, false)
        val model = DailySaveModel(list, ArrayList(), ArrayList())
        if (isMissionActive) {
            // The mission sequence header is added only when a mission is active and its sequence
            // is non-zero; a missing mission detail counts as zero.
            val missionSeq = mMissionDetailInfo?.prgMssnMppnSeq ?: 0
            if (missionSeq != 0) {
                model.addHeader("prgMssnMppnSeq", missionSeq)
            }
        }
        mSaveModel = model
        requestManager.sendRequest(mContext, mSaveModel, mSaveListener)
    }

    /**
     * Example: 9,700 plus 200 gives 9,900, which is capped to 9,800; 30 minus 50 gives -20, which
     * is raised to 0. Only the amount text is refreshed here, not the date.
     */
    private fun adjustWater(addWater: Boolean) {
        if (addWater) {
            mWaterAmount += mPendingWaterAmount
            if (mWaterAmount >= 9800) {
                mWaterAmount = 9800
            }
        } else {
            mWaterAmount -= 50
            if (mWaterAmount < 0) {
                mWaterAmount = 0
            }
        }
        val ml = MathUtil.toNumFormatObject(mWaterAmount, "#,###", "0")
        mWaterAmountText!!.text = ml
    }

    /**
     * Redraws both the date label and the amount. It is called after every load and after every
     * date change.
     */
    private fun updateViews() {
        val dateStr = DateUtil.format(mSelectedDate, "yyyy년 MM월 dd일")
        mDateText!!.text = dateStr
        val ml = MathUtil.toNumFormatObject(mWaterAmount, "#,###", "0")
        mWaterAmountText!!.text = ml
    }

    companion object
}
