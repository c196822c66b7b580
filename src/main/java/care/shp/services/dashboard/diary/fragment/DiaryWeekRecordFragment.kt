/*
 * Shows one measure at a time, chosen by diaryType (calorie, step, water, heart-rate or sleep
 * models), as a graph plus summary over a day, week, two weeks, month or year, chosen by dayType
 * through a five-page ViewPager2. Each page's FragmentDiaryGraphBinding is stored in
 * DiaryPagerAdapter.bindings. refresh picks the current page's binding and calls updateDayView,
 * which sets up the date bar and then reads local data or sends a request, and every path ends in
 * updateGraph. updateGraph draws through computeGraphRange and setGraphData, then fills the shared
 * summary area with one of the summary methods. Two dates are shared state: diaryDate serves the
 * daily view and weekDate the longer periods, and setDiaryDate and getSelectedDate choose between
 * them by dayType.
 */
package care.shp.services.dashboard.diary.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.get
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import care.shp.background.wearable.band.SHPBandManager
import care.shp.common.base.fragment.BaseFragment
import care.shp.common.utils.AlarmUtil
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.databinding.ActivityDiaryHealthRecordBinding
import care.shp.databinding.FragmentDiaryGraphBinding
import care.shp.dialog.CommonCalendarDialog
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.ui.base.BaseViewHolder
import care.shp.library.util.AppUtil
import care.shp.library.util.ArrayUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.MathUtil
import care.shp.model.data.DiaryResponseData
import care.shp.model.data.GraphListItem
import care.shp.model.server.DiaryCalorieHistoryModel
import care.shp.model.server.DiaryHrmHistoryModel
import care.shp.model.server.DiaryIntakeWaterHistoryModel
import care.shp.model.server.DiarySleepHistoryModel
import care.shp.model.server.DiaryStepHistoryModel
import care.shp.services.dashboard.diary.activity.DiaryActivity
import care.shp.services.dashboard.diary.activity.DiaryInputSleepActivity
import care.shp.services.dashboard.diary.activity.DiaryInputWaterActivity
import com.bumptech.glide.Glide
import com.google.gson.Gson
import java.util.Calendar
import java.util.Date
import kotlin.math.max

/**
 * <PRE>
 * 주간기록페이지 ( 칼로리, 걸음수, 수분, 심박수, 수면 )
 * </PRE>
 *
 */
class DiaryWeekRecordFragment : BaseFragment(), View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Host activity, cast from the context in onAttach. It is used to call setHomeRefresh when a
     * water or sleep entry returns for today's date.
     */
    var diaryActivity: DiaryActivity? = null
    /**
     * Single Calendar reused by moveToNextPeriod and moveToPreviousPeriod. Each of them sets it to
     * weekDate, adds or subtracts one period and reads the result back, so its earlier state never
     * matters.
     */
    lateinit var calendar: Calendar

    /**
     * Anchor date for the week, two-week, month and year views, read through getSelectedDate
     * whenever dayType is not "d". It is reset to diaryDate on every page change and later
     * replaced with the response's start date by updateDateText.
     */
    lateinit var weekDate: Date     //일/주/2주/월/년

    var currentDate: Date? = null
    /**
     * Created on first use by showCalendarDialog and kept afterwards, so every later opening
     * reuses the same dialog and listener.
     */
    var calendarDialog: CommonCalendarDialog? = null
    /**
     * Backing field for binding, assigned in onCreateView. Reading binding while this is null
     * throws, so no method that touches views may run before onCreateView.
     */
    private var _binding: ActivityDiaryHealthRecordBinding? = null
    /**
     * Kept so refresh can reach the per-page graph bindings stored in the adapter. While it is
     * null, refresh does nothing.
     */
    var pagerAdapter: DiaryPagerAdapter? = null
    /**
     * Set from arguments in onCreate and from the radio group in onCheckedChanged. It picks the
     * request model in updateDayView, the max formula in computeGraphRange, the radio button
     * checked in initView and the add-button target in onClick.
     */
    var diaryType: Int = 0
    /**
     * Date for the daily view. After onCreate, only setDiaryDate writes it, and only while dayType
     * is "d". It is lateinit and assigned in onCreate only when arguments are present.
     */
    lateinit var diaryDate: Date
        private set

    /**
     * d:일, w:주, 2w:2주, m:월, y:년
     */
    private var dayType: String = "d"

    /**
     * 마지막으로 받은 심박 데이터
     */
    var hrmHistory: DiaryHrmHistoryModel.RS? = null

    /**
     * 날짜선택 팝업
     */
    private fun showCalendarDialog() {
        // The dialog is built once. Its listener writes the picked date through updateDateText,
        // which in the daily view lands in diaryDate, and then reloads the current page. The
        // calendar area is clickable only in the daily view, as updateDayView sets it.
        if (calendarDialog == null) {
            calendarDialog =
                CommonCalendarDialog(
                    requireActivity(),
                    object : CommonCalendarDialog.ICalendarDialogListener() {
                        override fun onDateSelected(date: String) {
                            updateDateText(date)
                            refresh()
                        }
                    })
        }

        // Pre-selects the current daily date each time the dialog opens. show is skipped when
        // isAvailable reports false.
        calendarDialog?.setSelectedDate(diaryDate)
        if (calendarDialog != null && calendarDialog!!.isAvailable()) {
            calendarDialog!!.show(diaryDate)
        }
    }

    /**
     * Wires the click handlers, builds the pager and selects the starting tab. The radio group's
     * change listener is attached last, after the initial button is checked, so checking it during
     * setup does not run onCheckedChanged and a second refresh. The code expects the radio group's
     * child at index diaryType to be the button for that measure.
     */
    private fun initView() {
        // Every child of dayTypeLayout is a tab. onClick turns each tab's tag into a page index.
        for (tb in binding.dayTypeLayout.children) {
            tb.setOnClickListener(this)
        }
        //일/주/2주/월/년, 탭버튼 선택
        setDayTypeSelected(getDayTypeIndex())
        (binding.radioGroup[diaryType] as RadioButton).setChecked(true)
        // calendarLayout opens the date picker. The prev and next layouts move weekDate by one
        // period. ivAddBtn opens the water or sleep entry screen.
        binding.calendarLayout.setOnClickListener(this)
        binding.calendarPrevLayout.setOnClickListener(this)
        binding.calendarNextLayout.setOnClickListener(this)
        binding.ivAddBtn.setOnClickListener(this)

        binding.viewPager.run {
            // The adapter is stored in pagerAdapter as it is created, so refresh can look up page
            // bindings.
            setAdapter(DiaryPagerAdapter().also { pagerAdapter = it })

            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Keeps the tab highlight, dayType and date in step with the visible page.
                // Positions 0 to 4 map to d, w, 2w, m and y. Any other position keeps the old
                // dayType.
                override fun onPageSelected(position: Int) {
                    for (i in 0..<binding.dayTypeLayout.childCount) {
                        setDayTypeSelected(i, i == position)
                    }
                    dayType = when (position) {
                        0 -> "d"
                        1 -> "w"
                        2 -> "2w"
                        3 -> "m"
                        4 -> "y"
                        else -> dayType
                    }
                    // Each page switch starts the longer periods from the current daily date, so
                    // an anchor moved in one period view is not carried into another.
                    // getSelectedDate does not read weekDate in the daily view.
                    weekDate = diaryDate  //weekDate:일/주/2주/월/년, diaryDate:일
                    // Passes position explicitly so this page's binding is refreshed. If that
                    // page's holder has not been created yet, refresh returns and the holder's
                    // setData loads the page when it is bound.
                    refresh(position)
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {}

                override fun onPageScrollStateChanged(state: Int) {}
            })
        }

        // Opens the pager on the page matching dayType. onCreate sets dayType to "d", so this
        // starts at position 0.
        binding.viewPager.currentItem = getDayTypeIndex()
        binding.radioGroup.setOnCheckedChangeListener(this)
    }

    /**
     * Inverse of the mapping in onPageSelected. An unknown dayType falls back to 1, the week page.
     */
    private fun getDayTypeIndex() = when(dayType) {
        "d" -> 0
        "w" -> 1
        "2w" -> 2
        "m" -> 3
        "y" -> 4
        else -> 1
    }

    /**
     * True only for the daily view. Most layout and data-source choices in this class branch on
     * it.
     */
    private fun isDailyView() = dayType == "d"

    /**
     * 그래프와 데이터를 생성하는부분
     */
    fun updateGraph(result: Any?, listBinding: FragmentDiaryGraphBinding) {
        // result must be a DiaryResponseData; otherwise the cast throws ClassCastException. Each
        // branch below sets ivAddBtn, computes the range and series, and fills the summary.
        // setGraphData at the end then draws them, except on the daily sleep path that returns
        // early.
        result as DiaryResponseData

        val startDate = result.startDate
        // Rewrites the shown date from the response's start date, and through setDiaryDate the
        // stored date as well, so the period anchor follows what the response covers.
        updateDateText(result.startDate, result.endDate)
        // Can only hide the next button. updateDayView has already set its visibility for this
        // load.
        updateNextButton(result.endDate)
        // The default (0, 0) survives only when no branch assigns a range, for example daily sleep
        // with an empty chartSleepList.
        var range = Pair(0, 0)
        // Each inner list is one series for setGraphData. Calorie adds two, intake first and then
        // calorieList; the other branches add one at most.
        val listGraphData = ArrayList<ArrayList<GraphListItem>>()

        if (result is DiaryCalorieHistoryModel.RS) {
            binding.ivAddBtn.visibility = View.GONE
            // recommendCalorie is saved as the basic calorie goal and read straight back as the
            // range's standard value, so the standard follows the latest response.
            PreferencesUtil.setGoalBasicCalorie(
                requireActivity(),
                result.recommendCalorie
            ) //기초대사량
            range = computeGraphRange(
                result.calorieList,
                PreferencesUtil.getGoalBasicCalorie(requireActivity()),
                listBinding
            )
            listGraphData.add(result.getConvertIntakeList()) //섭취
            listGraphData.add(result.calorieList) //소모

            showCalorieSummary(result)
        } else if (result is DiaryStepHistoryModel.RS) {
            binding.ivAddBtn.visibility = View.GONE
            range = computeGraphRange(
                result.walkList,
                PreferencesUtil.getGoalStepCount(requireActivity()),
                listBinding
            )
            listGraphData.add(result.walkList)
            showStepSummary(result)
        } else if (result is DiaryIntakeWaterHistoryModel.RS) {
            // Water is the only measure whose add button shows in every period. Sleep shows it
            // only in the daily view.
            binding.ivAddBtn.visibility = View.VISIBLE
            range = computeGraphRange(
                result.waterList,
                PreferencesUtil.getGoalIntakeWater(requireActivity()),
                listBinding
            )
            listGraphData.add(result.waterList)

            val gson = Gson().toJson(result.waterList)

            showWaterSummary(result)
        } else if (result is DiaryHrmHistoryModel.RS) {
            // Kept as the last heart-rate response passed to this method.
            hrmHistory = result
            binding.ivAddBtn.visibility = View.GONE
            // The standard value is ExerciseUtil.getMaxHrm converted to Int.
            range = computeGraphRange(
                result.chartHeartrateList,
                ExerciseUtil.getMaxHrm(requireActivity()).toInt(),
                listBinding
            )
            listGraphData.add(result.chartHeartrateList)

            showHeartrateSummary(result)
        } else if (result is DiarySleepHistoryModel.RS) {

            //일별에서만 플러스 버튼 표시
            if(isDailyView()) {
                binding.ivAddBtn.visibility = View.VISIBLE
                // Daily sleep is drawn as rings, not as the bar graph. Each item either shows the
                // no-data view or is bound by bindSleepItem. The views are shared, so with several
                // items the last one decides what stays visible.
                if (ArrayUtil.isNotNullAndEmpty(result.chartSleepList)) {
                    for (position in result.chartSleepList.indices) {
                        // A sleep total of 0 must take the no-data branch, because bindSleepItem
                        // divides by it.
                        if (result.chartSleepList[position].graphData.sleep == 0) {
                            // 수면 데이터가 없으면 범례를 숨기고 데이터 없음 표시
                            binding.llLegend.visibility = View.GONE
                            binding.llSleepLegend.visibility = View.GONE

                            listBinding.noDataLayout.visibility = View.VISIBLE
                            listBinding.circleGraphLayout.visibility = View.GONE
                        } else {
                            listBinding.noDataLayout.visibility = View.GONE
                            listBinding.circleGraphLayout.visibility = View.VISIBLE

                            bindSleepItem(result, listBinding, position)
                        }
                    }
                    showSleepSummary(result)
                    // Returns before setGraphData, so no bar series is pushed for daily sleep.
                    // With an empty list, the code instead falls through to the shared path below.
                    return
                }
            } else {
                binding.ivAddBtn.visibility = View.GONE
                val today = DateUtil.getTodayDate()
                // AlarmUtil.getSleepModeTime receives today, then the saved end time, then the
                // saved start time.
                val pair = AlarmUtil.getSleepModeTime(today,
                    PreferencesUtil.getSleepModeEndTime(requireActivity()),
                    PreferencesUtil.getSleepModeStartTime(requireActivity()))

                // The standard value is (second - first) / 60000 from that pair, truncated to Int.
                // For example, a difference of 27,000,000 gives 450.
                range = computeGraphRange(
                    result.chartSleepList,
                    ((pair.second.toLong() - pair.first.toLong()) / 60000).toInt(),
                    listBinding
                )
                listGraphData.add(result.chartSleepList)
            }

            showSleepSummary(result)
        }
        // Hands both type codes, the start date, the (standard, max) range and the collected
        // series to the graph view.
        listBinding.diaryGraph.setGraphData(diaryType, startDate, range, dayType, listGraphData)
    }

    fun setDiaryDate(value: Date) {
        // Writes the date that getSelectedDate will read: diaryDate in the daily view and weekDate
        // otherwise. The two methods must keep the same rule, or a refresh would request a date
        // other than the one just set.
        if (isDailyView()) {
            diaryDate = value
        } else {
            weekDate = value
        }
    }

    /**
     * 수면 탭 날짜에 따른 텍스트 색상 정의, 일 단위일 때와 일 단위가 아닌 경우로 나눔
     */
    fun updateSleepTextColors() {
        // In the daily view, deep fields get color_00c65e and light fields color_9be198. In longer
        // views, the total fields take color_9be198, deep keeps color_00c65e, and every light
        // field, numbers included, turns color_4a4a4a. The plain row labels (tvSleepTotalText,
        // tvSleepDeepText, tvSleepLightText) are color_4a4a4a in both cases.
        if (isDailyView()) {
            binding.tvSleepDeepHour.setTextColor(
                ContextCompat.getColor(
                    requireActivity(), care.shp.R.color.color_00c65e
                )
            )
            binding.tvSleepDeepMinute.setTextColor(
                ContextCompat.getColor(
                    requireActivity(), care.shp.R.color.color_00c65e
                )
            )
            binding.tvSleepDeepHourText.setTextColor(
                ContextCompat.getColor(
                    requireActivity(), care.shp.R.color.color_00c65e
                )
            )
            binding.tvSleepDeepMinuteText.setTextColor(
                ContextCompat.getColor(
                    requireActivity(), care.shp.R.color.color_00c65e
                )
            )
            binding.tvSleepDeepText.setTextColor(
                ContextCompat.getColor(
                    requireActivity(), care.shp.R.color.color_4a4a4a
                )
            )

            binding.tvSleepLightHour.setTextColor(
                ContextCompat.getColor(
                    requireActivity(), care.shp.R.color.color_9be198
                )
            )
            binding.tvSleepLightMinute.setTextColor(
                ContextCompat.getColor(
                    requireActivity(), care.shp.R.color.color_9be198
                )
            )
            binding.tvSleepLightHourText.setTextColor(
                ContextCompat.getColor(
                    requireActivity(), care.shp.R.color.color_9be198
                )
            )
            binding.tvSleepLightMinuteText.setTextColor(
                ContextCompat.getColor(
                    requireActivity(), care.shp.R.color.color_9be198
                )
            )
            binding.tvSleepLightText.setTextColor(
                ContextCompat.getColor(
                    requireActivity(), care.shp.R.color.color_4a4a4a
                )
            )
        } else {
            binding.tvSleepTotalHour.setTextColor(
                ContextCompat.getColor(
                    requireActivity(), care.shp.R.color.color_9be198
                )
            )
            binding.tvSleepTotalHourText.setTextColor(
                ContextCompat.getColor(
                    requireActivity(), care.shp.R.color.color_9be198
                )
            )
            binding.tvSleepTotalMinuteText.setTextColor(
                ContextCompat.getColor(
                    requireActivity(), care.shp.R.color.color_9be198
                )
            )
            binding.tvSleepTotalMinute.setTextColor(
                ContextCompat.getColor(
                    requireActivity(), care.shp.R.color.color_9be198
                )
            )
            binding.tvSleepTotalText.setTextColor(
                ContextCompat.getColor(
                    requireActivity(), care.shp.R.color.color_4a4a4a
                )
            )

            binding.tvSleepDeepHour.setTextColor(
                ContextCompat.getColor(
                    requireActivity(), care.shp.R.color.color_00c65e
                )
            )
            binding.tvSleepDeepMinute.setTextColor(
                ContextCompat.getColor(
                    requireActivity(), care.shp.R.color.color_00c65e
                )
            )
            binding.tvSleepDeepHourText.setTextColor(
                ContextCompat.getColor(
                    requireActivity(), care.shp.R.color.color_00c65e
                )
            )
            binding.tvSleepDeepMinuteText.setTextColor(
                ContextCompat.getColor(
                    requireActivity(), care.shp.R.color.color_00c65e
                )
            )
            binding.tvSleepDeepText.setTextColor(
                ContextCompat.getColor(
                    requireActivity(), care.shp.R.color.color_4a4a4a
                )
            )

            binding.tvSleepLightHour.setTextColor(
                ContextCompat.getColor(
                    requireActivity(), care.shp.R.color.color_4a4a4a
                )
            )
            binding.tvSleepLightMinute.setTextColor(
                ContextCompat.getColor(
                    requireActivity(), care.shp.R.color.color_4a4a4a
                )
            )
            binding.tvSleepLightHourText.setTextColor(
                ContextCompat.getColor(
                    requireActivity(), care.shp.R.color.color_4a4a4a
                )
            )
            binding.tvSleepLightMinuteText.setTextColor(
                ContextCompat.getColor(
                    requireActivity(), care.shp.R.color.color_4a4a4a
                )
            )
            binding.tvSleepLightText.setTextColor(
                ContextCompat.getColor(
                    requireActivity(), care.shp.R.color.color_4a4a4a
                )
            )
        }
    }


    /**
     * 다음 버튼 클릭 시 선택된 기간만큼 그래프 날짜 이동
     */
    fun moveToNextPeriod() {
        // Starts from weekDate rather than getSelectedDate, so it only moves the longer-period
        // anchor; the prev and next buttons are hidden in the daily view. Calendar.add carries
        // over month and year boundaries, and a day 31 plus one month lands on the shorter month's
        // last day.
        calendar.setTime(weekDate)
        when (dayType) {
            "d" -> calendar.add(
                Calendar.DAY_OF_MONTH, 1
            )

            "w" -> calendar.add(
                Calendar.WEEK_OF_MONTH, 1
            )
            "2w" -> calendar.add(
                Calendar.WEEK_OF_MONTH, 2
            )
            "m" -> calendar.add(
                Calendar.MONTH, 1
            )
            "y" -> calendar.add(
                Calendar.YEAR, 1
            )
        }
        weekDate = calendar.getTime()
        // refresh reloads the current page with the new anchor. updateDayView then re-checks the
        // limits that decide whether prev and next are visible.
        refresh()
    }

    /**
     * 이전 버튼 클릭 시 그래프 날짜 이동
     */
    fun moveToPreviousPeriod() {
        // Mirror of moveToNextPeriod: same calendar and same unit per dayType, with a negative
        // amount. An unknown dayType leaves the date unchanged but still refreshes.
        calendar.setTime(weekDate)
        when (dayType) {
            "d" -> calendar.add(Calendar.DAY_OF_MONTH, -1)
            "w" -> calendar.add(Calendar.WEEK_OF_MONTH, -1)
            "2w" -> calendar.add(Calendar.WEEK_OF_MONTH, -2)
            "m" -> calendar.add(Calendar.MONTH, -1)
            "y" -> calendar.add(Calendar.YEAR, -1)
        }
        weekDate = calendar.getTime()
        refresh()
    }

    /**
     * Throws NullPointerException if read before onCreateView assigns _binding.
     */
    val binding: ActivityDiaryHealthRecordBinding
        get() = _binding!!

    /**
     * Uses the same rule as setDiaryDate. Every request date and shown date goes through here.
     */
    fun getSelectedDate(): Date { //일/주/2주/월/년
        return if (dayType == "d") diaryDate else weekDate
    }

    /**
     * Defaults to the pager's current page. Returns quietly when the adapter or that page's
     * binding does not exist yet; the page is then loaded by GraphViewHolder.setData when it is
     * bound.
     */
    fun refresh(position: Int = binding.viewPager.currentItem) {
        val binding = pagerAdapter?.bindings?.get(position) ?: return
        updateDayView(binding)
    }

    /**
     * 그래프의 범위(기준값, 최대값)를 설정하는 부분
     */
    fun computeGraphRange(
        list: ArrayList<GraphListItem>,
        standardValue: Int,
        listBinding: FragmentDiaryGraphBinding
    ): Pair<Int, Int> {
        // The max formula for each diaryType uses the fields drawn for that measure; steps, for
        // example, take the largest of mbCnt, bdCnt, wbCnt and shCnt per item. maxOf throws on an
        // empty list, so the list must hold at least one item. A diaryType outside 0 to 4 leaves
        // the max at 0.
        var maxVlaue = 0
        //소모 , 섭취
        when (diaryType) {
            0 -> maxVlaue = list.maxOf {
                maxOf (it.graphData.kcal, it.graphData.intake) }
            //걸음수
            1 -> maxVlaue = list.maxOf {
                maxOf (it.graphData.mbCnt, it.graphData.bdCnt, it.graphData.wbCnt, it.graphData.shCnt) }
            2 -> maxVlaue = list.maxOf {
                it.graphData.liter }
            3 -> maxVlaue = list.maxOf {
                it.graphData.heartrateAvg }
            4 -> maxVlaue = list.maxOf {
                maxOf (it.graphData.deep, it.graphData.light) }
        }

        // A max of 0 means nothing to draw, so the legends and graph are hidden and the no-data
        // view is shown. The ring layout is hidden in both cases, because only the daily sleep
        // path in updateGraph uses it.
        if (maxVlaue == 0) {
            binding.llLegend.visibility = View.GONE
            binding.llSleepLegend.visibility = View.GONE

            listBinding.diaryGraph.visibility = View.GONE
            listBinding.noDataLayout.visibility = View.VISIBLE
        } else {
            listBinding.diaryGraph.visibility = View.VISIBLE
            listBinding.noDataLayout.visibility = View.GONE
        }
        listBinding.circleGraphLayout.visibility = View.GONE

        // The first value is the standard and the second is at least the standard. With a standard
        // of 8000, a max of 6500 gives (8000, 8000) and a max of 12000 gives (8000, 12000).
        val range =
            Pair.create(standardValue, maxOf(standardValue, maxVlaue))

        return range
    }

    fun isSamsungHealthEnabled(): Boolean {
        return PreferencesUtil.isSamsungHealthDataEnabled(requireActivity())
    }

    /**
     * 다음 버튼 일 때와 아닐 때를 구별하여 버튼의 클릭여부 나눔.
     */
    fun updateNextButton(endDate: String?) {
        // A null end date leaves the button as updateDayView set it.
        if (endDate == null) return
        val today = Calendar.getInstance().time
        // Builds the comparison moment with DateUtil.getDate(8, 0, 0, ...) from the parsed end
        // date, and hides next while the current time is before it. Nothing here shows the button
        // again; updateDayView does that on the next load.
        val end = DateUtil.getDate(8, 0, 0, DateUtil.parse(endDate, "yyyyMMdd"))
        if (today.before(end)) {
            binding.calendarNextLayout.visibility = View.GONE
        }
    }

    /**
     * 선택된 기간에 맞춰 날짜 영역을 설정하고 그래프 데이터를 가져옴
     */
    fun updateDayView(b: FragmentDiaryGraphBinding) {
        // Clears the graph and both legends first, so old content does not show while data loads.
        // updateGraph and the summary methods turn the needed parts back on.
        b.diaryGraph.visibility = View.GONE
        binding.llLegend.visibility = View.GONE
        binding.llSleepLegend.visibility = View.GONE

        // In the daily view there is no prev or next, the date text moves to the start with the
        // common_margin_16dp margin, and the date area becomes clickable to open the calendar.
        if(isDailyView()) {
            binding.calendarPrevLayout.visibility = View.GONE
            binding.calendarNextLayout.visibility = View.GONE
            (binding.textDate.layoutParams as FrameLayout.LayoutParams).apply {
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                marginStart = requireActivity().resources.getDimensionPixelSize(
                    care.shp.R.dimen.common_margin_16dp)
                binding.textDate.layoutParams = this
            }
            binding.calendarLayout.isClickable = true
        } else {
            /**
             * 이전으로 가기 못하게 설정
             */
            if (getSelectedDate().before(
                    DateUtil.limitBeforeDate()
                )
            ) {
                // INVISIBLE keeps the button's space in the layout, unlike the GONE used in the
                // daily branch.
                binding.calendarPrevLayout.visibility = View.INVISIBLE
            } else {
                binding.calendarPrevLayout.visibility = View.VISIBLE
            }

            //다음 날짜로 넘어가지 못하게 설정
            if (getSelectedDate().before(
                    DateUtil.limitAfterDate()
                )
            ) {
                // Next is shown only while the selected date is before limitAfterDate.
                // updateNextButton may still hide it once the response's end date is known.
                binding.calendarNextLayout.visibility = View.VISIBLE
            } else {
                binding.calendarNextLayout.visibility = View.INVISIBLE
            }
            (binding.textDate.layoutParams as FrameLayout.LayoutParams).apply {
                gravity = Gravity.CENTER
                marginStart = 0
                binding.textDate.layoutParams = this
            }
            binding.calendarLayout.isClickable = false
        }

        // Calorie and sleep always go through requestDiaryData. In the daily view, steps, water
        // and heart rate read their data through getDiaryStepData, getDiaryWaterData or
        // getDiaryHeartRateData instead. Each request model carries the selected date as yyyyMMdd
        // plus the dayType code.
        when (diaryType) {
            0 -> {
                val requestModel = DiaryCalorieHistoryModel(
                    DateUtil.format(getSelectedDate(), "yyyyMMdd"), dayType)
                requestDiaryData(requestModel, b)
            }

            1 -> {
                if(isDailyView()) {
                    // When isSamsungHealthEnabled is true, the getDiaryStepData result goes to
                    // roomManager.getWalkHistoryModel, and the graph is built from the callback's
                    // rs on the UI thread. If roomManager is null, or the activity is gone when
                    // the callback runs, nothing is drawn.
                    val diaryStepData = shpApplication.db.wear.getDiaryStepData(getSelectedDate())
                    if (isSamsungHealthEnabled()) {
                        shpApplication.roomManager?.let {
                            it.getWalkHistoryModel(getSelectedDate(), diaryStepData) { rq, rs ->
                                activity?.runOnUiThread {
                                    updateGraph(rs, b)
                                }
                            }
                        }
                    } else {
                        // Otherwise the getDiaryStepData result is drawn directly.
                        updateGraph(diaryStepData, b)
                    }
                } else {
                    val requestModel = DiaryStepHistoryModel(DateUtil.format(getSelectedDate(), "yyyyMMdd"), dayType)
                    requestDiaryData(requestModel, b)
                }
            }

            2 -> {
                if(isDailyView()) {
                    val waterData = shpApplication.db.getDiaryWaterData(getSelectedDate())
                    updateGraph(waterData, b)
                } else {
                    val requestModel = DiaryIntakeWaterHistoryModel(
                        DateUtil.format(getSelectedDate(), "yyyyMMdd"), dayType)
                    requestDiaryData(requestModel, b)
                }
            }

            3 -> {
                if(isDailyView()) {
                    val hrmData = shpApplication.db.wear.getDiaryHeartRateData(getSelectedDate())
                    updateGraph(hrmData, b)
                } else {
                    val requestModel = DiaryHrmHistoryModel(
                        DateUtil.format(getSelectedDate(), "yyyyMMdd"), dayType)
                    requestDiaryData(requestModel, b)
                }
            }

            4 -> {
                val requestModel = DiarySleepHistoryModel(
                    DateUtil.format(getSelectedDate(), "yyyyMMdd"), dayType)
                requestDiaryData(requestModel, b)
            }
        }
    }

    /**
     * Request codes 35 and 36 are the ones onClick uses for water and sleep, and both read the
     * date back from the "waterDate" extra. Only RESULT_OK with that date present changes
     * anything.
     */
    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResultCallback(requestCode, resultCode, data)

        when (requestCode) {
            //수분, 수면 입력 후 리턴
            35,
            36,
                -> when (resultCode) {
                Activity.RESULT_OK -> {
                    val waterDate = data?.getSerializableExtra("waterDate") as Date?

                    /**waterDate : 날짜 설정하는 부분  */
                    if (waterDate != null) {
                        // Stores the returned date in the slot for the current dayType and
                        // compares it with today's date. On a match,
                        // diaryActivity.setHomeRefresh(true) is called.
                        setDiaryDate(waterDate)
                        if (DateUtil.compareDate(
                                DateUtil.getTodayDate(),
                                DateUtil.format(getSelectedDate(), "yyyyMMdd")
                            ) == 0
                        ) {
                            diaryActivity?.setHomeRefresh(true)
                        }
                        // Sets the date text directly in the single-date format before refresh
                        // reloads. For period views, updateGraph later replaces it with the range
                        // text.
                        val stringDate =
                            DateUtil.format(getSelectedDate(), "yyyy\ub144 MM\uc6d4 dd\uc77c")
                        binding.textDate.text = stringDate

                        refresh()
                    }
                }
            }
        }
    }

    /**
     * The host must be a DiaryActivity; the cast throws ClassCastException for any other context.
     */
    public override fun onAttach(context: Context) {
        super.onAttach(context)
        diaryActivity = context as DiaryActivity?
    }

    /**
     * Any id other than the four listed maps to 0. The page stays the same and only the current
     * page reloads with the new measure.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        /**
         * diaryType  0:칼로리, 1:걸음수, 2:수분, 3:심박, 4:수면
         */
        diaryType = when (checkedId) {
            care.shp.R.id.rb_hrm -> 3
            care.shp.R.id.rb_intake_water -> 2
            care.shp.R.id.rb_sleep -> 4
            care.shp.R.id.rb_walk_count -> 1
            else -> 0
        }

        refresh()
    }

    /**
     * Tab frames must carry a numeric tag equal to their page index. Changing the page runs
     * onPageSelected, which updates dayType and reloads.
     */
    override fun onClick(v: View) {
        when (v.id) {
            care.shp.R.id.fl_day,
            care.shp.R.id.fl_week,
            care.shp.R.id.fl_two_week,
            care.shp.R.id.fl_month,
            care.shp.R.id.fl_year -> {
                binding.viewPager.currentItem = v.getTag().toString().toInt()
            }
            care.shp.R.id.calendarLayout -> showCalendarDialog()
            care.shp.R.id.calendarPrevLayout -> moveToPreviousPeriod()
            care.shp.R.id.calendarNextLayout -> {
                moveToNextPeriod()
            }
            // Only water and sleep have an entry screen. For other measures updateGraph hides the
            // button, and a tap does nothing.
            care.shp.R.id.iv_add_btn -> {
                when(diaryType){
                    2 -> {
                        //수분 입력 화면 표시, 결과는 onActivityResultCallback으로 리턴
                        val waterActivity = Intent(requireActivity(), DiaryInputWaterActivity::class.java)
                        waterActivity.putExtra("waterDate", getSelectedDate())
                        launchActivityForResult(waterActivity, 35)
                    }

                    4 -> {
                        val sleepActivity = Intent(requireActivity(), DiaryInputSleepActivity::class.java)
                        // Sleep also uses the "waterDate" key, which onActivityResultCallback
                        // reads for both request codes.
                        sleepActivity.putExtra("waterDate", getSelectedDate())
                        launchActivityForResult(sleepActivity, 36)
                    }
                }
            }
        }
    }

    /**
     * Sets defaults in order: the calendar, both dates to the current time, then dayType "d" so
     * the pager opens on the daily page. Without arguments diaryDate stays unassigned and its
     * first read throws, so the fragment should be created through newInstance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        calendar = Calendar.getInstance()

        weekDate = calendar.getTime()
        currentDate = calendar.getTime()

        dayType = "d" //일/주/2주/월/년  d:일별
        if (arguments != null) {
            diaryType = requireArguments().getInt("diaryType", 0)
            val dateString = requireArguments().getString("diaryDate")
            // A null date string means the current moment.
            diaryDate =
                if (dateString == null) Date() else DateUtil.parse(dateString, "yyyyMMdd")
        }
    }

    /**
     * initView needs the binding, so it runs after inflation. flActionbar is hidden in this
     * fragment.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = ActivityDiaryHealthRecordBinding.inflate(
            layoutInflater, container, false
        )
        binding.flActionbar.visibility = View.GONE
        initView()
        return binding.getRoot()
    }

    /**
     * 요청하고 결과값을 updateGraph로 넘겨줌
     */
    fun requestDiaryData(requestModel: IBaseRequest<*, *>?, b: FragmentDiaryGraphBinding) {
        // Results come back through the listener, and both callbacks check isAttached before
        // touching views. On success the raw result goes to updateGraph together with the page
        // binding that was passed in, so a late response still draws into the page that requested
        // it.
        getRequestManager().sendRequest(requireActivity(), requestModel, object : IHTTPListener() {
            override fun <RQ, RS> onFail(
                request: IBaseRequest<RQ, RS>?,
                code: String?,
                msg: String?,
                result: Any?
            ) {
                if (isAttached) {
                    // The fail dialog receives the error code, with null as its third argument.
                    DialogUtil.showFailDialog(getContext(), code, null)
                }
            }

            override fun <RQ, RS> onSuccess(
                request: IBaseRequest<RQ, RS>?,
                result: Any?,
                refreshToken: Boolean
            ) {
                //그래프 및 하단 요약 생성
                if (isAttached) {
                    updateGraph(result, b)
                }
            }
        })
    }

    /**
    수면 말고 탭 하단 각 상태별 상세값 표시 부분
     */
    fun showCalorieSummary(response: DiaryCalorieHistoryModel.RS?) {
        // Shows only the left and center columns; the right column and the achievement count are
        // hidden. Left holds avgIntkKcal and center avgBurnKcal, both formatted with "#,###", so
        // 1850 appears as 1,850.
        if (response == null) return

        binding.llLegend.visibility = View.VISIBLE
        binding.llSleepLegend.visibility = View.GONE

        binding.llLeft.visibility = View.VISIBLE
        binding.llCenter.visibility = View.VISIBLE
        binding.llRight.visibility = View.GONE

        binding.tvAchiveCount.visibility = View.GONE

        //left
        binding.tvLeftValue.setTextColor(
            ContextCompat.getColor(
                requireActivity(), care.shp.R.color.color_2b87e2
            )
        )
        binding.tvLeftTitle.text =
            requireActivity().getString(care.shp.R.string.home_graph_intake)

        //center
        binding.tvCenterValue.setTextColor(
            ContextCompat.getColor(
                requireActivity(), care.shp.R.color.color_ff9e16
            )
        )
        binding.tvCenterTitle.text =
            requireActivity().getString(care.shp.R.string.home_graph_consumed)

        //값
        binding.tvLeftValue.text = MathUtil.toNumFormatObject(
            response.avgIntkKcal, "#,###", requireActivity().getString(care.shp.R.string.number_default_value)
        )
        binding.tvCenterValue.text = MathUtil.toNumFormatObject(
            response.avgBurnKcal, "#,###", requireActivity().getString(care.shp.R.string.number_default_value)
        )
    }

    /**
     * 심박
     */
    fun showHeartrateSummary(response: DiaryHrmHistoryModel.RS?) {
        // Without chartHeartrateList the summary is left as it was.
        if (response == null) return
        if (response.chartHeartrateList == null) return

        binding.llLegend.visibility = View.VISIBLE
        binding.llSleepLegend.visibility = View.GONE

        binding.llLeft.visibility = View.VISIBLE
        binding.llCenter.visibility = View.VISIBLE
        binding.llRight.visibility = View.VISIBLE

        binding.tvAchiveCount.visibility = View.GONE

        //left
        binding.tvLeftValue.setTextColor(
            ContextCompat.getColor(
                requireActivity(), care.shp.R.color.color_ff3c01
            )
        )
        binding.tvLeftTitle.text =
            requireActivity().getString(care.shp.R.string.diary_hrm_max)

        //center
        binding.tvCenterValue.setTextColor(
            ContextCompat.getColor(
                requireActivity(), care.shp.R.color.color_ffba00
            )
        )
        binding.tvCenterTitle.text =
            requireActivity().getString(care.shp.R.string.diary_hrm_avg)

        //right
        binding.tvRightValue.setTextColor(
            ContextCompat.getColor(
                requireActivity(), care.shp.R.color.color_31c944
            )
        )
        binding.tvRightTitle.text =
            requireActivity().getString(care.shp.R.string.diary_hrm_min)

        // In the daily view the max comes from all items, while the min and average skip zero
        // readings. For values 0, 72, 90 and 84 this gives max 90, min 72 and average (72+90+84)/3
        // = 82 by integer division. With no non-zero reading, min and average stay 0. maxOf needs
        // a non-empty list.
        if (isDailyView()) {
            var maxVal = 0
            var minVal = 0
            var avgVal = 0
            val minList = ArrayList<GraphListItem>()
            val list = response.chartHeartrateList
            for (c in list) {
                //일간일 경우 심박수가 0이 아닌것만으로 최소, 평균 계산
                if (c.graphData.heartrateAvg > 0) minList.add(c)
            }
            maxVal = list.maxOf { it.graphData.heartrateAvg }
            minVal = if (minList.isEmpty()) 0 else minList.minOf { it.graphData.heartrateAvg }

            if (minList.isNotEmpty()) {
                var sum = 0
                for (c in minList) {
                    sum += c.graphData.heartrateAvg
                }
                avgVal = sum / minList.size
            }

            binding.tvLeftValue.text = maxVal.toString()
            binding.tvCenterValue.text = avgVal.toString()
            binding.tvRightValue.text = minVal.toString()
        } else { //주, 2주, 월, 년
            // Longer periods show the server aggregates from heartrateInfo. When it is null, the
            // previous text stays.
            if (response.heartrateInfo != null) {
                val info = response.heartrateInfo
                binding.tvLeftValue.text = info!!.avgHeartrateMax.toString()
                binding.tvCenterValue.text = info.avgHeartrateAvg.toString()
                binding.tvRightValue.text = info.avgHeartrateMin.toString()
            }
        }
    }

    /**
     *  수분 섭취
     */
    fun showWaterSummary(response: DiaryIntakeWaterHistoryModel.RS?) {
        if (response == null) return

        binding.llLegend.visibility = View.VISIBLE
        binding.llSleepLegend.visibility = View.GONE

        binding.llLeft.visibility = View.VISIBLE
        binding.llCenter.visibility = View.VISIBLE
        binding.llRight.visibility = View.GONE

        binding.tvAchiveCount.visibility = View.VISIBLE

        //left
        binding.tvLeftValue.setTextColor(
            ContextCompat.getColor(
                requireActivity(), care.shp.R.color.color_63c2d0
            )
        )
        binding.tvLeftTitle.text =
            requireActivity().getString(care.shp.R.string.diary_goal_success)

        //center
        binding.tvCenterValue.setTextColor(
            ContextCompat.getColor(
                requireActivity(), care.shp.R.color.color_2f7de1
            )
        )
        binding.tvCenterTitle.text =
            requireActivity().getString(care.shp.R.string.home_graph_intake)

        //값
        if (isDailyView()) {
            var maxVal = 0
            val list = response.waterList
            maxVal = list.maxOf { it.graphData.liter }

            binding.tvLeftValue.text = (if (maxVal >= PreferencesUtil.getGoalIntakeWater(
                    requireActivity()
                )
            ) "1" else "0")
            binding.tvCenterValue.text = MathUtil.toNumFormatObject(
                maxVal, "#,###", requireActivity().getString(care.shp.R.string.number_default_value)
            )
        } else { //주, 2주, 월, 년
            // Longer periods show achiveWaterCount and avgWater from waterInfo. A null waterInfo
            // leaves the previous text.
            if (response.waterInfo != null) {
                val info = response.waterInfo
                binding.tvLeftValue.text = info!!.achiveWaterCount.toString()
                binding.tvCenterValue.text = MathUtil.toNumFormatObject(
                    info.avgWater, "#,###", requireActivity().getString(care.shp.R.string.number_default_value)
                )
            }
        }
    }

    /**
     * 수면 하단 수면중 상태 표시 ( 전체수면, 깊은수면, 얕은수면.. )
     */
    fun showSleepSummary(response: DiarySleepHistoryModel.RS?) {
        // Returns early without sleepInfo, leaving the legends as updateDayView hid them.
        if (response == null) return
        if (response.sleepInfo == null) return

        binding.llSleepLegend.visibility = View.VISIBLE
        binding.llLegend.visibility = View.GONE

        updateSleepTextColors()

        // Total, deep and light values are each split the same way. Values of 60 or more show the
        // hour field with value / 60 and the minute field with value % 60, and the minutes are
        // hidden when the remainder is 0; smaller values show minutes only. For example, 450 shows
        // 7 and 30, 420 shows 7 alone, and 45 shows 45.
        val info = response.sleepInfo ?: return
        if(isDailyView()) {
            // The total row is hidden in the daily view, where bindSleepItem shows the total on
            // the page itself.
            binding.llTotalSleep.visibility = View.GONE
        } else {
            binding.llTotalSleep.visibility = View.VISIBLE
            if (info.avgSleepSumTm >= 60) {
                binding.llSleepTotalHour.visibility = View.VISIBLE

                if (info.avgSleepSumTm % 60 == 0) binding.llSleepTotalMinute.visibility =
                    View.GONE
                else {
                    binding.llSleepTotalMinute.visibility = View.VISIBLE
                    binding.tvSleepTotalMinute.text = String.format(AppUtil.getLocale(), "%1d", info.avgSleepSumTm % 60)
                }

                binding.tvSleepTotalHour.text = String.format(AppUtil.getLocale(), "%1d", info.avgSleepSumTm / 60)
                binding.tvSleepTotalMinuteText.visibility = View.GONE
            } else {
                binding.llSleepTotalHour.visibility = View.GONE
                binding.llSleepTotalMinute.visibility = View.VISIBLE
                binding.tvSleepTotalMinute.text = String.format(AppUtil.getLocale(), "%1d", info.avgSleepSumTm)
                // For a total of 0 the number 0 is still shown, but tvSleepTotalMinuteText is
                // hidden.
                if (info.avgSleepSumTm != 0) binding.tvSleepTotalMinuteText.visibility = View.VISIBLE
                else binding.tvSleepTotalMinuteText.visibility = View.GONE
            }
        }

        if (info.avgDeepTm >= 60) {
            binding.llSleepDeepHour.visibility = View.VISIBLE

            if (info.avgDeepTm % 60 == 0) binding.llSleepDeepMinute.visibility =
                View.GONE
            else {
                binding.llSleepDeepMinute.visibility = View.VISIBLE
                binding.tvSleepDeepMinute.text = String.format(AppUtil.getLocale(), "%1d", info.avgDeepTm % 60)
            }

            binding.tvSleepDeepHour.text = String.format(AppUtil.getLocale(), "%1d", info.avgDeepTm / 60)
            // Once the hour is shown, tvSleepDeepMinuteText is hidden even when minutes are shown.
            binding.tvSleepDeepMinuteText.visibility = View.GONE
        } else {
            binding.llSleepDeepHour.visibility = View.GONE
            binding.llSleepDeepMinute.visibility = View.VISIBLE
            binding.tvSleepDeepMinute.text = String.format(AppUtil.getLocale(), "%1d", info.avgDeepTm)

            if (info.avgDeepTm != 0) binding.tvSleepDeepMinuteText.visibility = View.VISIBLE
            else binding.tvSleepDeepMinuteText.visibility = View.GONE
        }

        if (info.avgLightTm >= 60) {
            binding.llSleepLightHour.visibility = View.VISIBLE

            if (info.avgLightTm % 60 == 0) binding.llSleepLightMinute.visibility = View.GONE
            else {
                binding.llSleepLightMinute.visibility = View.VISIBLE
                binding.tvSleepLightMinute.text = String.format(AppUtil.getLocale(), "%1d", info.avgLightTm % 60)
            }

            binding.tvSleepLightHour.text = String.format(AppUtil.getLocale(), "%1d", info.avgLightTm / 60)
            binding.tvSleepLightMinuteText.visibility = View.GONE
        } else {
            binding.llSleepLightHour.visibility = View.GONE
            binding.llSleepLightMinute.visibility = View.VISIBLE
            binding.tvSleepLightMinute.text = String.format(AppUtil.getLocale(), "%1d", info.avgLightTm)

            if (info.avgLightTm != 0) binding.tvSleepLightMinuteText.visibility = View.VISIBLE
            else binding.tvSleepLightMinuteText.visibility = View.GONE
        }
    }

    /**
     * 걸음수 하단 정보 표시
     */
    fun showStepSummary(response: DiaryStepHistoryModel.RS?) {
        if (response == null) return

        var maxMbVal = 0
        var maxBdVal = 0
        var maxWbVal = 0
        var maxVal = 0

        val list = response.walkList
        // True when the wearable manager is an SHPBandManager. It picks the right column's title
        // and, in the daily view, whether that column shows the bdCnt or the wbCnt maximum.
        val shpBand = shpApplication.mWearableManager is SHPBandManager

        binding.llLegend.visibility = View.VISIBLE
        binding.llSleepLegend.visibility = View.GONE

        binding.llLeft.visibility = View.VISIBLE
        binding.llCenter.visibility = View.VISIBLE
        binding.llRight.visibility = View.VISIBLE

        binding.tvAchiveCount.visibility = View.VISIBLE

        //left
        binding.tvLeftValue.setTextColor(
            ContextCompat.getColor(
                requireActivity(), care.shp.R.color.color_63c2d0
            )
        )
        binding.tvLeftTitle.text =
            requireActivity().getString(care.shp.R.string.diary_goal_success)

        //center
        binding.tvCenterValue.setTextColor(
            ContextCompat.getColor(
                requireActivity(), if (isSamsungHealthEnabled()) care.shp.R.color.color_75d180 else care.shp.R.color.color_ffce52
            )
        )
        // The center title and color follow isSamsungHealthEnabled, matching the daily center
        // value, which uses shCnt when it is true and mbCnt otherwise.
        binding.tvCenterTitle.text = requireActivity().getString(
                if (isSamsungHealthEnabled()) care.shp.R.string.diary_samsung_health_walk_count else care.shp.R.string.diary_mobile_walk_count
        )

        //right
        binding.tvRightValue.setTextColor(
            ContextCompat.getColor(
                requireActivity(), care.shp.R.color.color_ff9e16
            )
        )
        binding.tvRightTitle.text = if (shpBand) requireActivity().getString(
            care.shp.R.string.diary_band_walk_count
        )
        else requireActivity().getString(care.shp.R.string.diary_wear_walk_count)

        // In the daily view each count's maximum over the day's items is taken separately. The
        // left value is "1" when any of the mbCnt, bdCnt or wbCnt maxima reaches the step goal and
        // "0" otherwise; shCnt is not part of this check. A goal of 6000 with maxima 4000, 7000
        // and 0 gives "1".
        if (isDailyView()) {
            for (walkData in list) {
                maxMbVal = max(maxMbVal, walkData.graphData.mbCnt)
                maxBdVal = max(maxBdVal, walkData.graphData.bdCnt)
                maxWbVal = max(maxWbVal, walkData.graphData.wbCnt)
                maxVal = max(maxVal, walkData.graphData.shCnt)
            }

            //삼성헬스 연동 및 밴드, 목표치 달성 여부 표시
            binding.tvLeftValue.text = if (maxMbVal < PreferencesUtil.getGoalStepCount(requireActivity())) {
                if (maxBdVal < PreferencesUtil.getGoalStepCount(requireActivity())) {
                    if (maxWbVal < PreferencesUtil.getGoalStepCount(requireActivity())) {
                        "0"
                    } else { "1" }
                } else { "1" }
            } else { "1"}
            /**
             * 1:폰으로 읽은 걸음수, 밴드로 읽은 걸음수, 웨어러블로 읽은 걸음수
             */
            binding.tvCenterValue.text = MathUtil.toNumFormatObject(
                if(isSamsungHealthEnabled()) maxVal else maxMbVal, "#,###",
                requireActivity().getString(care.shp.R.string.number_default_value))
            binding.tvRightValue.text = MathUtil.toNumFormatObject(
                if(shpBand) maxBdVal else maxWbVal, "#,###",
                requireActivity().getString(care.shp.R.string.number_default_value))
        } else { //주, 2주, 월, 년
            // Longer periods show achiveWalkCount, avgMbCnt and avgBdCnt from walkInfo. A null
            // walkInfo leaves the previous text.
            if (response.walkInfo != null) {
                val info = response.walkInfo
                binding.tvLeftValue.text = info!!.achiveWalkCount.toString()
                //1:폰으로 읽은 걸음수, 밴드로 읽은 걸음수, 웨어러블로 읽은 걸음수
                binding.tvCenterValue.text = MathUtil.toNumFormatObject(
                    info.avgMbCnt, "#,###", requireActivity().getString(care.shp.R.string.number_default_value))
                binding.tvRightValue.text = MathUtil.toNumFormatObject(
                    info.avgBdCnt, "#,###", requireActivity().getString(care.shp.R.string.number_default_value))
            }
        }
    }

    /**
     * Parses start as yyyyMMdd into the slot for the current dayType. It then shows that date
     * alone in the daily view, or "start ~ end" otherwise, with end reformatted from yyyyMMdd. The
     * calendar dialog passes no end, and it is only reachable in the daily view, where end is not
     * used.
     */
    fun updateDateText(start: String?, end: String? = null) {
        setDiaryDate(DateUtil.parse(start, "yyyyMMdd"))

        var stringDate = DateUtil.format(getSelectedDate(), "yyyy\ub144 MM\uc6d4 dd\uc77c")

        binding.textDate.text = if(isDailyView()) stringDate else {
            String.format("%s ~ %s", stringDate,
                DateUtil.format(end, "yyyyMMdd", "yyyy\ub144 MM\uc6d4 dd\uc77c"))
        }
    }

    /**
     * 수면 원형 그래프와 전체 수면 시간 표시
     */
    fun bindSleepItem(sleepResult: DiarySleepHistoryModel.RS, listBinding: FragmentDiaryGraphBinding, position: Int) {
        // Called only for a non-zero sleep total. The total is split into hour and minute fields:
        // 450 gives 7 and 30, 420 gives 7 with minutes hidden, and 45 gives minutes only. Each
        // ring's progress is its share of the total, so deep 90 of 450 gives 0.2.
        val itemData = sleepResult.chartSleepList[position].graphData

        listBinding.totalHourLayout.visibility = if (itemData.sleep >= 60) {
            val minute = itemData.sleep % 60
            listBinding.totalMinuteLayout.visibility = if (minute != 0) {
                listBinding.totalMinuteTextView.text = String.format(AppUtil.getLocale(), "%1d", minute)
                View.VISIBLE
            } else View.GONE

            listBinding.totalHourTextView.text = String.format(AppUtil.getLocale(), "%1d", itemData.sleep / 60)
            View.VISIBLE
        } else {
            listBinding.totalMinuteLayout.visibility = View.VISIBLE
            listBinding.totalMinuteTextView.text = String.format(AppUtil.getLocale(), "%1d", itemData.sleep)
            View.GONE
        }
        listBinding.deepSleepView.run {
            setProgressColor(care.shp.R.color.color_00c65e)
            setProgress((itemData.deep.toDouble() / itemData.sleep))
        }

        listBinding.lightSleepView.run {
            setProgressColor(care.shp.R.color.color_9be198)
            setProgress((itemData.light.toDouble() / itemData.sleep))
        }
    }

    //일, 주, 2주, 월, 년 탭 버튼 선택
    fun setDayTypeSelected(position: Int, isChecked: Boolean = true) {
        // Each tab is a FrameLayout whose second child is shown only while the tab is selected,
        // and the frame's selected state follows the same flag. The default true only selects;
        // deselecting others needs the loop that onPageSelected runs.
        val parent = binding.dayTypeLayout[position] as FrameLayout
        parent.getChildAt(1).apply {
            parent.isSelected = isChecked
            isVisible = isChecked
        }
    }

    /**
     * Five pages, one per dayType. getItemViewType returns the position, so each page has its own
     * view type, and onCreateViewHolder stores its binding at bindings[viewType], the same page
     * index refresh looks up. A later holder created for the same type replaces the stored
     * binding.
     */
    inner class DiaryPagerAdapter : RecyclerView.Adapter<GraphViewHolder>() {
        val bindings = arrayOfNulls<FragmentDiaryGraphBinding>(5)

        /**
         * Binding a page starts its data load through GraphViewHolder.setData, which ignores the
         * position.
         */
        override fun onBindViewHolder(holder: GraphViewHolder, position: Int) {
            holder.setData(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GraphViewHolder {
            return FragmentDiaryGraphBinding
                .inflate(getLayoutInflater(), parent, false)
                .also { bindings[viewType] = it }
                .let { GraphViewHolder(it) }
        }

        /**
         * Must match the size of bindings and the five tabs in dayTypeLayout.
         */
        override fun getItemCount() = 5

        override fun getItemViewType(position: Int) = position
    }

    inner class GraphViewHolder(val binding: FragmentDiaryGraphBinding) : BaseViewHolder(binding.root) {

        /**
         * Starts the no-data GIF with Glide as soon as the holder is created, so it is ready
         * whenever the page shows the no-data view.
         */
        init {
            loadNoDataGif(binding.noDataImageView)
        }

        fun loadNoDataGif(ivNoData: ImageView) {
            Glide.with(mContext).asGif()
                .load(care.shp.R.raw.ani_ico_nodata).into(ivNoData)
        }

        /**
         * Ignores its argument and reloads this holder's page with the current diaryType, dayType
         * and selected date.
         */
        override fun setData(any: Any?) {
            updateDayView(binding)
        }
    }

    companion object {
        /**
         * diaryType, diaryDate를 인자로 DiaryWeekRecordFragment 생성
         */
        fun newInstance(diaryType: Int, diaryDate: String? = null): DiaryWeekRecordFragment {
            // Arguments are always attached, which onCreate needs in order to assign diaryDate.
            // diaryDate is expected as yyyyMMdd, and null means the current time.
            val f = DiaryWeekRecordFragment()

            val b = Bundle()
            b.putInt("diaryType", diaryType)
            b.putString("diaryDate", diaryDate)

            f.setArguments(b)
            return f
        }
    }


}
