/*
 * Lets the user pick a mission search range on a full-screen calendar and passes the chosen start
 * and end dates to the callback. Program and search dates are read from the view model once, at
 * construction. onCreate wires the buttons and fills the list view with the months between the
 * program dates. It then asks the server for per-day completion data, which later arrives as a
 * point map for the same list view.
 */
package care.shp.services.mission.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import care.shp.R
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.server.RequestManager
import care.shp.services.mission.customview.MissionCalendarListView
import care.shp.services.mission.model.MissionCalendarListModel
import care.shp.services.mission.viewmodel.MissionHomeViewModel
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MissionCalendarListDialog(
    context: Context,
    viewModel: MissionHomeViewModel,
    callback: (startDate: Date, endDate: Date) -> Unit
) :
    Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {

    private val mProgramStartDate: String?
    private val mProgramEndDate: String?
    private lateinit var mMissionCalendarListView: MissionCalendarListView

    /**
     * These are the fallback range for the search button: the view model's search dates, or the
     * construction time when either is null. Both are also preselected in the calendar when it
     * opens.
     */
    private val mDefaultStart: Date
    private val mDefaultEnd: Date
    private val mOnItemSelectedCallback: ((startDate: Date, endDate: Date) -> Unit)

    init {
        mProgramStartDate = viewModel.getProgramStartDateValue()
        mProgramEndDate = viewModel.getProgramEndDateValue()
        mDefaultStart = viewModel.getSearchStartDateValue() ?: Date()
        mDefaultEnd = viewModel.getSearchEndDateValue() ?: Date()
        mOnItemSelectedCallback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_calendar_list)

        findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            dismiss()
        }

        findViewById<LinearLayout>(R.id.ll_clear).setOnClickListener {
            mMissionCalendarListView.clear()
        }

        val btnSearch = findViewById<Button>(R.id.btn_search)
        btnSearch.setOnClickListener {
            // Each unset side falls back on its own, so if only a start is picked, the callback
            // gets that start paired with mDefaultEnd.
            val startDate = mMissionCalendarListView.getSelectedStartDate() ?: mDefaultStart
            val endDate = mMissionCalendarListView.getSelectedEndDate() ?: mDefaultEnd

            mOnItemSelectedCallback.invoke(startDate, endDate)
            dismiss()
        }

        try {
            val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

            (findViewById<MissionCalendarListView>(R.id.calendarListView).apply {
                // The field is assigned before the dates are parsed. Clear, search and the point
                // map all read it.
                mMissionCalendarListView = this

                // 선택된 날짜로 홈 화면에 진입했을 때, 시작, 끝 날짜 지정
                this.setSelectStartDate(mDefaultStart)
                this.setSelectEndDate(mDefaultEnd)

                // If either program date is null or not in yyyy-MM-dd form, parse throws here. The
                // month list and the date click listener are then never set, but the preselection
                // above has already happened.
                val startDate: Date = dateFormat.parse(mProgramStartDate)
                val endDate: Date = dateFormat.parse(mProgramEndDate)

                // 달력 리스트 set
                this.setMonthList(startDate, endDate)

                // The search button stays enabled only while the listener's first argument is
                // false.
                this.setOnClickDate { enableTabClear, _ ->
                    btnSearch.isEnabled = !enableTabClear
                }
            })
        } catch (e: Exception) {
            Log.e("MissionCalendarListDialog", "Program date parsing failed", e)
        }

        requestMissionCalendarInfo()
    }

    /**
     * 미션 달력 정보 조회/갱신
     *
     */
    fun requestMissionCalendarInfo() {
        // This reads mMissionCalendarListView when the reply arrives, so it must only be called
        // after onCreate has assigned that field.
        RequestManager.getInstance().sendRequest(context,
            MissionCalendarListModel(),
            object : IHTTPListener() {
                override fun <RQ, RS> onSuccess(iBaseRequest: IBaseRequest<RQ, RS>?, response: Any?, isTokenRefresh: Boolean) {
                    // On a token refresh the response is not used and the same request is sent
                    // again, for as long as refreshes keep being reported.
                    if (isTokenRefresh) {
                        requestMissionCalendarInfo()
                    } else {
                        if (response is MissionCalendarListModel.RS) {
                            mMissionCalendarListView.setPointMap(response.getCalendarInfoListToMap())
                        }
                    }
                }
            })
    }
}
