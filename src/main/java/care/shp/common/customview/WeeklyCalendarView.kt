/*
 * Shows a header with the selected year, month and day plus a calendar button above a horizontal
 * strip that has one cell per day of the month, where tapping a cell selects that day.
 * DayOfWeekAdapter holds the shared state: the selected date in `calendar`, the list of day
 * numbers, the days that have events and `selectedPosition`. Every month change goes through
 * updateCalendar into setCalendar, which rebuilds the cells and calls back into setCalendarText.
 * For event types 1 and 2, requestCalendarInfo loads the month's marked days from the server and
 * then calls updateCalendar again. WeeklyDateBehavior ties the strip's height and the day part of
 * the title to an AppBarLayout.
 */
package care.shp.common.customview

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.SHPApplication
import care.shp.common.utils.DialogUtil
import care.shp.dialog.CommonCalendarDialog
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.DateUtil
import care.shp.library.util.DisplayUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.CalendarInfoModel
import care.shp.server.RequestManager
import care.shp.services.dashboard.home.activity.GroundActivity

import com.google.android.material.appbar.AppBarLayout

import java.util.Calendar
import java.util.Date

import kotlin.math.abs
import kotlin.math.atan2

/**
 * Builds both child views in initViews, but adds them to the layout only in onAttachedToWindow.
 */
class WeeklyCalendarView : LinearLayout {
    private val requestManager: RequestManager = SHPApplication.getInstance().requestManager
    /**
     * The adapter calls this from setCalendar with a 1-based month, so every month rebuild also
     * rewrites the header text with the day part fully opaque.
     */
    private val dayOfWeekAdapter: DayOfWeekAdapter = DayOfWeekAdapter(context, object : DayOfWeekAdapter.OnDateSelectedChangeListener {
        override fun onDateChange(year: Int, month: Int, day: Int) {
            setCalendarText(year, month, day, 1f)
        }
    })
    private lateinit var relativeHeaderView: RelativeLayout
    private lateinit var textYearMonth: TextView
    private lateinit var recyclerDayOfWeek: HorizontalRecyclerView
    private var headerHeight = 0
    // 0: 전부 글씨만 있음, 1: 운동한 날짜 표시, 2: 식단 날짜 표시
    private var calendarHasEventType = 0

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews()
    }

    /**
     * A call with no arguments resolves to this overload rather than the one with a default
     * parameter, and both return the selected date.
     */
    fun getTime(): String {
        return DateUtil.format(dayOfWeekAdapter.calendar.time, "yyyyMMdd")
    }

    fun setDate(date: String) {
        setDate(DateUtil.parse(date, "yyyyMMdd"))
    }

    /**
     * Formats the adapter's selected date with any pattern the caller gives.
     */
    fun getTime(format: String = "yyyyMMdd"): String {
        return DateUtil.format(dayOfWeekAdapter.calendar.time, format)
    }

    fun getDate(): Date {
        return dayOfWeekAdapter.calendar.time
    }

    /**
     * Within the displayed month only the selection moves, and the header text is not rewritten. A
     * date in another month rebuilds the strip with no marked days first, so stale marks never
     * show, and then asks the server for that month's marks.
     */
    fun setDate(date: Date) {
        val target = Calendar.getInstance()
        target.time = date
        if (DateUtil.isEqualMonth(target, dayOfWeekAdapter.calendar)) {
            dayOfWeekAdapter.setDate(date)
        } else {
            updateCalendar(date, listOf())
            requestCalendarInfo(date, false)
        }
    }

    /**
     * Redraws the title from the adapter's selected date with the given expand fraction, which
     * controls only the day part's alpha.
     */
    private fun setDateTitle(expandPercent: Float) {
        val calendar = dayOfWeekAdapter.calendar
        setCalendarText(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE), expandPercent)
    }

    private fun onCalendarButtonClick(calendarView: WeeklyCalendarView, itemView: View) {
        calendarView.showCalendarDialog()
    }

    /**
     * Makes a 24dp button pinned to the right of the header, vertically centred, that opens the
     * month dialog.
     */
    fun createCalendarButton(): ImageView {
        val imageView = ImageView(context)
        imageView.layoutParams = RelativeLayout.LayoutParams(DisplayUtil.convertDpToPixel(24f), DisplayUtil.convertDpToPixel(24f))
        imageView.setOnClickListener{ onCalendarButtonClick(this, it) }
        val params = imageView.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        imageView.layoutParams = params
        imageView.setImageResource(R.drawable.button_calendar)

        return imageView
    }

    /**
     * Must run before any updateCalendar call, because the adapter's date listener writes to
     * textYearMonth.
     */
    fun initHeaderView() {
        // Create a RelativeLayout header
        relativeHeaderView = RelativeLayout(context)
        relativeHeaderView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val headerParams = relativeHeaderView.layoutParams as LayoutParams
        headerParams.setMargins(
            DisplayUtil.convertDpToPixel(24f), DisplayUtil.convertDpToPixel(24f),
            DisplayUtil.convertDpToPixel(24f), DisplayUtil.convertDpToPixel(8f)
        )
        relativeHeaderView.layoutParams = headerParams

        // Create and add the year-month TextView (vertically centered)
        textYearMonth = createYearMonthTextView()
        relativeHeaderView.addView(textYearMonth)

        // Create and add the calender ImageView (aligned to the right)
        val calendarImageView = createCalendarButton()
        relativeHeaderView.addView(calendarImageView)
    }

    fun createYearMonthTextView(): TextView {
        // 년.월 표시하는 Text
        val textView = TextView(context)
        textView.layoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)


        // Set layout parameters
        val layoutParams = textView.layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
        textView.layoutParams = layoutParams

        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        return textView
    }

    /**
     * Replaces the alpha of the base title color with (1 - expandPercent) * 255. For example, 0.75
     * gives 63, written as "3f", and 1 gives "00", so the day part is invisible.
     */
    fun computeTitleColor(expandPercent: Float): Int {
        val color = context.getColor(R.color.color_666666)
        val titleColorHex = Integer.toHexString(color)
        val titleColorAlphaHex = String.format("%02x", ((1 - expandPercent) * 255).toInt())
        // Drops the first two hex digits of toHexString, which hold the alpha byte, and keeps the
        // RGB digits.
        val primeColorRgbHex = titleColorHex.substring(2, titleColorHex.length)
        return Color.parseColor("#${titleColorAlphaHex}${primeColorRgbHex}")
    }

    /**
     * The header is created first so that textYearMonth exists when updateCalendar below triggers
     * setCalendarText.
     */
    fun initViews() {
        initHeaderView()

        // Create a RecyclerView for the footer
        recyclerDayOfWeek = HorizontalRecyclerView(context)
        recyclerDayOfWeek.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val footerParams = recyclerDayOfWeek.layoutParams as LayoutParams
        // This orientation is temporary, because onAttachedToWindow switches to VERTICAL before
        // adding the children.
        orientation = HORIZONTAL
        footerParams.setMargins(0, 0, 0, DisplayUtil.convertDpToPixel(12f))
        recyclerDayOfWeek.layoutParams = footerParams
        recyclerDayOfWeek.isNestedScrollingEnabled = false
        recyclerDayOfWeek.adapter = dayOfWeekAdapter
        val calendar: Calendar = Calendar.getInstance()
        // Starts on today with no marked days, then scrolls so the selected cell snaps to the
        // strip's end.
        updateCalendar(calendar.time, listOf())
        recyclerDayOfWeek.smoothScrollToPosition(dayOfWeekAdapter.selectedPosition)
    }

    fun getDayOfWeekView(): RecyclerView {
        return recyclerDayOfWeek
    }

    /**
     * Opens the month dialog on the current selection and applies the chosen date when the dialog
     * returns.
     */
    fun showCalendarDialog() {
        val dialogListener = object : CommonCalendarDialog.ICalendarDialogListener() {
            override fun onDateSelected(date: String) {
                // date (String): (필수) 달력에서 선택한 날짜 [yyyyMMdd]
                // 포맷을 프로젝트 공통 포맷으로 변경
                val year = date.substring(0, 4)
                val month = date.substring(4, 6)
                val day = date.substring(6, 8)
                val calendar = Calendar.getInstance()
                calendar.set(Calendar.YEAR, year.toInt())
                calendar.set(Calendar.MONTH, month.toInt() - 1)
                calendar.set(Calendar.DATE, day.toInt())
                // For types 1 and 2 the local rebuild is skipped, because requestCalendarInfo
                // rebuilds and scrolls after the response arrives. For any other type that request
                // does nothing, so the strip is updated here.
                if (calendarHasEventType != 1 && calendarHasEventType != 2) {
                    updateCalendar(calendar.time, listOf())
                    recyclerDayOfWeek.smoothScrollToPosition(dayOfWeekAdapter.selectedPosition)
                }
                requestCalendarInfo(calendar.time, true)
            }
        }
        val dialog = CommonCalendarDialog(context, dialogListener)
        // Only types 1 and 2 let the dialog call its API, and the second flag separates those two
        // types.
        when (calendarHasEventType) {
            1 -> {
                dialog.isCallApi(true)
                dialog.isActivityScreen(true)
            }
            2 -> {
                dialog.isCallApi(true)
                dialog.isActivityScreen(false)
            }
            else -> {
                dialog.isCallApi(false)
            }
        }
        dialog.setHideTitle(true)
        dialog.setSelectedDate(dayOfWeekAdapter.calendar.time)
        dialog.show()
    }

    /**
     * Does nothing unless the type is 1 or 2. It sends the "yyyyMM" prefix of the date as the
     * month to query. On success it rebuilds that month with the returned marked days, and it
     * scrolls to the selection only when callRefresh is true.
     */
    fun requestCalendarInfo(date: Date, callRefresh: Boolean) {
        if (calendarHasEventType == 1 || calendarHasEventType == 2) {
            val dateStr = DateUtil.format(date, "yyyyMMdd")
            if (StringUtil.isNotEmpty(dateStr)) {
                // Falls back to an empty month string if the formatted date is shorter than six
                // characters.
                val yearMonth =
                    try {
                        dateStr.substring(0, 6)
                    } catch (e: IndexOutOfBoundsException) {
                        ""
                    }
                dayOfWeekAdapter.onChangeCalendarCallback(dateStr)
                val request = CalendarInfoModel(yearMonth)
                requestManager.sendRequest(context, request, object : IHTTPListener() {
                    override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                        DialogUtil.showFailDialog(context, code, null)
                    }

                    override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, isAccessTokenRefresh: Boolean) {
                        // After an access token refresh the same request is sent again with the
                        // same date and flag, and the first result is ignored.
                        if (isAccessTokenRefresh) {
                            requestCalendarInfo(date, callRefresh)
                        } else {
                            val response = result as CalendarInfoModel.RS
                            // Type 2 marks the intake dates and type 1 marks the exercise dates.
                            val calendarInfoList = if (calendarHasEventType == 2) {
                                // 식단 기록이 있는 날짜 표시
                                response.intakeDate
                            }
                            else {
                                // 운동 기록이 있는 날짜 표시
                                response.exerciseDate
                            }
                            // A missing list is treated as no marked days, so old marks are
                            // cleared.
                            updateCalendar(date, calendarInfoList?: ArrayList())
                            // Scrolling only on callRefresh leaves the strip where it is when the
                            // type is just being set.
                            if (callRefresh) {
                                recyclerDayOfWeek.smoothScrollToPosition(dayOfWeekAdapter.selectedPosition)
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Passes a copy because setCalendar moves its argument to day 1 of the month. The adapter's
     * own calendar keeps the selected day.
     */
    fun updateCalendar(date: Date, hasEventList: List<String>) {
        val calendar = Calendar.getInstance()
        calendar.time = date
        dayOfWeekAdapter.setCalendar(calendar.clone() as Calendar, hasEventList)
    }

    /**
     * Each attach clears the layout and re-adds the header and then the strip, so the children
     * appear only once even after detaching and reattaching.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        orientation = VERTICAL
        removeAllViews()
        addView(relativeHeaderView)
        addView(recyclerDayOfWeek)

        headerHeight = recyclerDayOfWeek.height
    }

    fun refresh() {
        dayOfWeekAdapter.notifyDataSetChanged()
    }

    /**
     * Stops the parent from intercepting touches and turns swipe refresh back on, then reloads the
     * displayed month's marks and scrolls to the selection.
     */
    fun refreshCalendar() {
        recyclerDayOfWeek.parent?.requestDisallowInterceptTouchEvent(true)
        recyclerDayOfWeek.setIsSwipeRefreshEnable(true)
        requestCalendarInfo(dayOfWeekAdapter.calendar.time, true)
    }

    /**
     * Always queries today's month, not the displayed one. For type 0 nothing is requested, and
     * the next dialog pick rebuilds locally.
     */
    fun setCalendarHasEventType(type: Int) {
        calendarHasEventType = type
        requestCalendarInfo(Calendar.getInstance().time, false)
    }

    /**
     * Builds "year.MM" in the fixed title color, then ".dd" in the alpha-faded color. For example,
     * month 3 and day 7 give ".03" followed by ".07".
     */
    fun setCalendarText(year: Int, month: Int, day: Int, expandPercent: Float) {
        val yearMonthColor = ContextCompat.getColor(context, R.color.color_666666)
        val dayColor = computeTitleColor(expandPercent)

        val spannable = SpannableStringBuilder()
        var colorSpan = ForegroundColorSpan(yearMonthColor)
        var start = spannable.length
        spannable.append(String.format("%d.%02d", year, month))
        spannable.setSpan(colorSpan, start, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        colorSpan = ForegroundColorSpan(dayColor)
        start = spannable.length
        spannable.append(String.format(".%02d", day))
        spannable.setSpan(colorSpan, start, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        textYearMonth.text = spannable
    }

    fun setHolidayList(list: Set<Date>) {
        dayOfWeekAdapter.setHoliday(list)
    }

    fun setOnClickListener(onMovedDayListener: OnMovedDayListener?) {
        dayOfWeekAdapter.setOnClickListener(onMovedDayListener)
    }

    interface OnMovedDayListener { }

    /**
     * A horizontal strip that chooses, during a drag, whether the parent may steal the gesture and
     * whether the hosting screen's swipe refresh stays on.
     */
    class HorizontalRecyclerView: RecyclerView {
        class LayoutManager(context: Context) : LinearLayoutManager(context) {
            private val mSmoothScroller: Snap2EndSmoothScroller = Snap2EndSmoothScroller(context)

            init {
                orientation = HORIZONTAL
            }

            /**
             * Reuses a single scroller, so every programmatic scroll brings the target cell to the
             * strip's end edge instead of the nearest edge.
             */
            override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
                mSmoothScroller.targetPosition = position
                startSmoothScroll(mSmoothScroller)
            }
        }

        private var touchDownX = 0f
        private var touchDownY = 0f

        /**
         * Holds the X of the previous event, so each MOVE compares against the last event rather
         * than the touch-down point.
         */
        private var lastTouchX = 0f

        constructor(context: Context) : super(context) {
            layoutManager = LayoutManager(context)
        }

        constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
            layoutManager = LayoutManager(context)
        }

        constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
            layoutManager = LayoutManager(context)
        }

        /**
         * Reads which items are fully visible before handling the event, so the edge checks below
         * use the layout as it was before this event scrolls it.
         */
        override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
            val firstVisibleItemPosition = (getLayoutManager() as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
            val lastVisibleItemPosition = (getLayoutManager() as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
            when(event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchDownX = event.rawX
                    touchDownY = event.rawY
                }
                MotionEvent.ACTION_MOVE -> {
                    val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
                    // The angle is judged only after the finger has passed the touch slop on both
                    // axes, which keeps tiny jitters from toggling refresh.
                    if (abs(event.rawX - touchDownX) > touchSlop && abs(event.rawY - touchDownY) > touchSlop) {
                        // 터치 시작 좌표와 현재 터치 좌표의 위치 각도를 계산(단위: Rad)
                        val angle = atan2((event.rawX - touchDownX).toDouble(), (event.rawY - touchDownY).toDouble())
                        val toDegrees = Math.toDegrees(angle)

                        // The arguments are (dx, dy), so the angle is measured from the vertical
                        // axis, and 45 to 135 degrees or -135 to -45 degrees means |dx| ≥ |dy|, a
                        // mostly horizontal drag. For example, dx 30 and dy 10 give about 72°,
                        // which disables refresh, while dx 10 and dy 30 give about 18°, which
                        // enables it.
                        if (45 <= toDegrees && toDegrees <= 135 ||
                            -135 <= toDegrees && toDegrees <= -45) {
                            setIsSwipeRefreshEnable(false)
                        } else {
                            setIsSwipeRefreshEnable(true)
                        }
                    }
                    // The parent may take over a rightward drag only when the first cell is fully
                    // in view, and a leftward drag only when the last cell is fully in view. In
                    // every other case the strip keeps the gesture.
                    if (lastTouchX < event.rawX && firstVisibleItemPosition == 0) {
                        // left to right swipe
                        parent.requestDisallowInterceptTouchEvent(false)
                    } else if (lastTouchX > event.rawX) {
                        // right to left swipe
                        if (adapter != null && lastVisibleItemPosition + 1 == adapter!!.itemCount) {
                            parent.requestDisallowInterceptTouchEvent(false)
                        } else {
                            parent.requestDisallowInterceptTouchEvent(true)
                        }
                    } else {
                        parent.requestDisallowInterceptTouchEvent(true)
                    }
                }
                // When the gesture ends, both the parent interception and swipe refresh go back to
                // their defaults.
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    parent.requestDisallowInterceptTouchEvent(false)
                    setIsSwipeRefreshEnable(true)
                }
            }

            // Records the X after the checks above, so the next MOVE sees this event as its
            // previous one.
            if (event != null) {
                lastTouchX = event.rawX
            }
            return super.dispatchTouchEvent(event)
        }

        /**
         * Has an effect only when the view's context is a GroundActivity, and does nothing
         * anywhere else.
         */
        fun setIsSwipeRefreshEnable(isEnable: Boolean) {
            if (context is GroundActivity) {
                (context as GroundActivity).setIsSwipeRefreshEnable(isEnable)
            }
        }


        /**
         * Ignores the snap preference it is given and always aligns the target with the end of the
         * visible box.
         */
        class Snap2EndSmoothScroller(context: Context) : LinearSmoothScroller(context) {
            override fun calculateDtToFit(
                viewStart: Int,
                viewEnd: Int,
                boxStart: Int,
                boxEnd: Int,
                snapPreference: Int
            ): Int {
                return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, SNAP_TO_END)
            }
        }
    }

    /**
     * Makes the calendar follow an AppBarLayout in a CoordinatorLayout by shrinking the day strip
     * and fading in the day part of the title as the bar moves.
     */
    class WeeklyDateBehavior(val context: Context, val attrs: AttributeSet) :
        CoordinatorLayout.Behavior<WeeklyCalendarView>() {
        private var collapsedHeight = 0
        private var actionBarSize = 0

        /**
         * actionBarSize stays 0 if the theme does not resolve the attribute.
         */
        init {
            val value = TypedValue()
            if (context.theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
                actionBarSize = TypedValue.complexToDimensionPixelSize(value.data, context.resources.displayMetrics)
            }
        }

        override fun layoutDependsOn(
            parent: CoordinatorLayout,
            child: WeeklyCalendarView,
            dependency: View
        ): Boolean {
            return dependency is AppBarLayout
        }

        override fun onDependentViewChanged(
            parent: CoordinatorLayout,
            child: WeeklyCalendarView,
            dependency: View
        ): Boolean {
            // The first callback only records the strip's measured height and hides the day part.
            // The resizing starts with the next callback, and if the measured height is still 0
            // this branch runs again then.
            if (collapsedHeight == 0) {
                collapsedHeight = child.getDayOfWeekView().measuredHeight
                child.setDateTitle(1f)
            } else {
                // AppBar가 접혔을 때의 child 높이를 설정
                val childHeight = (collapsedHeight - abs(dependency.y)).toInt()
                // With a collapsedHeight of 120 and a bar y of -30, the strip becomes 90 px tall
                // and the title gets 0.75, giving a day alpha of 63. Returning true tells the
                // coordinator that the child changed.
                child.setDateTitle(1 - abs(dependency.y) / collapsedHeight)
                val layoutParams = child.getDayOfWeekView().layoutParams as LinearLayout.LayoutParams
                layoutParams.height = childHeight
                child.getDayOfWeekView().layoutParams = layoutParams
            }
            return true
        }
    }

    /**
     * Lays out the positions as leadingEmptyCount blanks, then one cell per day of the month, then
     * trailingEmptyCount blanks. Cell position = day + leadingEmptyCount - 1.
     */
    class DayOfWeekAdapter(context: Context, private val listener: OnDateSelectedChangeListener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        interface OnDateSelectedChangeListener {
            fun onDateChange(year: Int, month: Int, day: Int)
        }
        companion object {
            const val TYPE_HEADER = 0
            const val TYPE_ITEM = 1
            const val TYPE_FOOTER = 2
        }

        inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        /**
         * Holds the cell views and the event dot, and the cell's state is read back from its own
         * text and its checkbox.
         */
        inner class ItemViewHolder(val context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val hasEventView: View
            val dayOfWeek: TextView
            val dateNum: TextView
            val checkedView: CheckBox
            init {
                hasEventView = itemView.findViewById(R.id.view_has_event)
                dayOfWeek = itemView.findViewById(R.id.tv_day_of_week)
                dateNum = itemView.findViewById(R.id.text_date)
                checkedView = itemView.findViewById(R.id.checkbox)

                // Any change to the checkbox also redraws the dot from the new checked state.
                // onBindViewHolder sets the checkbox first and calls setHasEvent afterwards, so
                // the event data decides what the dot finally shows.
                checkedView.setOnCheckedChangeListener{ button: CompoundButton, isChecked ->
                    onCheckedChanged(this, button, isChecked)
                }
            }

            private fun onCheckedChanged(itemViewHolder: ItemViewHolder, buttonView: CompoundButton?, isChecked: Boolean) {
                itemViewHolder.setHasEvent(isChecked)
            }


            /**
             * Takes the day from the cell's displayed number, which onBindViewHolder fills with
             * the day of the month.
             */
            private fun onItemClick(adapter: DayOfWeekAdapter, itemViewHolder: ItemViewHolder, itemView: View) {
                adapter.selectDay(itemViewHolder.dateNum.text.toString().toInt())
            }

            /**
             * A marked day gets a white dot when selected and a colored dot otherwise, and an
             * unmarked day gets no dot.
             */
            fun setHasEvent(hasEvent : Boolean) {
                if (hasEvent){
                    if (checkedView.isChecked) {
                        hasEventView.background = ContextCompat.getDrawable(context, R.drawable.background_oval_white)
                    } else {
                        hasEventView.background = ContextCompat.getDrawable(context, R.drawable.background_oval_prime_cyan)
                    }
                } else {
                    hasEventView.background = null
                }
            }

            fun setOnClickListener() {
                itemView.setOnClickListener{ onItemClick(this@DayOfWeekAdapter, this, itemView) }
            }
        }

        /// 왼쪽 빈 칸 갯수는 달력의 첫 날(일요일)의 요일에 따라 달라지므로 계산 필요
        private var leadingEmptyCount = 0
        /// 오른쪽 빈 칸 갯수는 달력의 총 날짜 수에 따라 달라지므로 계산 필요
        private var trailingEmptyCount = 0
        /// 1 ~ 28, 29, 30, 31 까지의 날짜들중 하나를 선택하기 위한 변수
        private var dayNumbers = ArrayList<Int>()
        /// 1 ~ 28, 29, 30, 31 까지의 날짜 중 운동한 날을 선택하기 위한 변수
        private val eventDays = HashSet<Int>()
        // 요일에 따라서 표시할 요일 이름지정
        private val dayOfWeekNames: List<String> = listOf(
            context.getString(R.string.common_sunday),
            context.getString(R.string.common_monday),
            context.getString(R.string.common_tuesday),
            context.getString(R.string.common_wednesday),
            context.getString(R.string.common_thursday),
            context.getString(R.string.common_friday),
            context.getString(R.string.common_saturday)
        )
        /// 달력의 첫 날 요일을 담기 위한 변수
        private var firstDayOfWeek: Int = Calendar.SUNDAY
        /// 사용자가 선택한 날짜의 아이템 위치를 담기 위한 변수
        var selectedPosition = -1
            private set
        val calendar = Calendar.getInstance()
        // 휴일 Set
        private var holiday: Set<Date>? = null
        // 사용자가 선택한 날짜로 디폴트 calendar 변수를 설정해서 사용하는 함수
        fun setDate(date: String) {
            // YYYYMMDD 포맷의 문자열을 Date 객체로 변환
            calendar.time = DateUtil.parse(date, "yyyyMMdd")
            // Parses the text back into the selected date and moves the highlight. Unlike
            // setCalendar, it does not notify the listener.
            updateSelectedPosition(calendar.get(Calendar.DAY_OF_MONTH) + leadingEmptyCount - 1)
        }
        // 사용자가 선택한 날짜로 디폴트 calendar 변수를 설정해서 사용하는 함수
        fun setDate(date: Date) {
            calendar.time = date
            updateSelectedPosition(calendar.get(Calendar.DAY_OF_MONTH) + leadingEmptyCount - 1)
        }
        /// selectedPosition 값 수정을 위한 함수
        fun updateSelectedPosition(newSelectedPosition: Int) {
            // Only an actual change refreshes both the old cell and the new cell.
            if (this.selectedPosition != newSelectedPosition) {
                val oldSelectedPosition = selectedPosition
                selectedPosition = newSelectedPosition

                notifyItemChanged(oldSelectedPosition)
                notifyItemChanged(selectedPosition)
            }
        }
        /// 요일에 따라 요일 이름 반환
        fun getDayOfWeek(day: Int): String {
            // Reduces the Calendar day constant, where Sunday is 1, to an index into the names.
            // For a month that starts on a Wednesday (4), the 6th day gives 4 + 5 = 9, and (9 - 1)
            // % 7 = 1, which is Monday.
            return dayOfWeekNames[(day - 1) % 7] // 일요일이 1이므로 -1을 해줍니다.
        }

        /**
         * Gives the Sunday and holiday palette: white when selected, then an enabled color or a
         * faded disabled color.
         */
        fun getDayTextColor(dayTextColor: ItemViewHolder): Int {
            return if (dayTextColor.checkedView.isChecked) {
                R.color.color_ffffff // Holiday color (highlight color) when checked
            } else if (dayTextColor.itemView.isEnabled) {
                R.color.color_ff621d // Holiday color when enabled
            } else {
                R.color.color_ff621d_alpha_20 // Holiday color when disabled
            }
        }

        fun getTodayCalendar(): Calendar {
            return Calendar.getInstance()
        }
        // 오늘 이후 날짜의 글씨색 바꾸기
        fun applyTextColor(dayTextColor: ItemViewHolder) {
            // 캘린더 표시 할 월과 오늘이 속한 월과 날이 같은지 비교
            updateDayStyle(dayTextColor)
            // updateDayStyle runs first because the colors below depend on the enabled state it
            // sets. The order of precedence is selected, then Sunday, then Saturday, then the
            // default.
            val textColorResId = when {
                dayTextColor.checkedView.isChecked -> R.color.color_ffffff // Text color when checked
                dayTextColor.dayOfWeek.text == dayOfWeekNames[0] -> {
                    // "일요일" 텍스트 색상
                    getDayTextColor(dayTextColor)
                }
                dayTextColor.dayOfWeek.text == dayOfWeekNames[6] -> {
                    // "토요일" 텍스트 색상
                    if (dayTextColor.itemView.isEnabled) {
                        R.color.color_63c2d0 // Saturday color when enabled
                    } else {
                        R.color.color_63c2d0_alpha_20 // Saturday color when disabled
                    }
                }
                else -> if (dayTextColor.itemView.isEnabled) {
                    R.color.color_666666 // Default text color when enabled
                } else {
                    R.color.color_666666_alpha_20 // Default text color when disabled
                }
            }

            val textColor: Int
            // A holiday overrides the weekday color and takes the holiday palette, which is still
            // white when selected.
            if (isHoliday(dayTextColor.dateNum.text.toString().toInt())) {
                // Holiday color with priority
                val holidayColor = ContextCompat.getColor(dayTextColor.context, getDayTextColor(dayTextColor))
                textColor = holidayColor
            } else {
                textColor = ContextCompat.getColor(dayTextColor.context, textColorResId)
            }

            dayTextColor.dateNum.setTextColor(textColor)
            dayTextColor.dayOfWeek.setTextColor(textColor)
        }

        /**
         * Only in the current month: days after today are disabled and normal weight, today is
         * bold, and earlier days are enabled. In any other month every day is enabled and normal
         * weight.
         */
        fun updateDayStyle(itemViewHolder: ItemViewHolder){

            val todayCalendar: Calendar = getTodayCalendar()

            val style: Int
            val isEnabled: Boolean

            // isEqualMonth compares today with the displayed month, not with the selected day.
            if (DateUtil.isEqualMonth(todayCalendar,calendar)) {
                val todayDayOfMonth = todayCalendar.get(Calendar.DAY_OF_MONTH)
                val currentdateNumText = itemViewHolder.dateNum.text.toString().toInt()

                if (currentdateNumText > todayDayOfMonth) {
                    style = Typeface.NORMAL
                    isEnabled = false
                } else if (currentdateNumText == todayDayOfMonth) {
                    style = Typeface.BOLD
                    isEnabled = true
                } else {
                    style = Typeface.NORMAL
                    isEnabled = true
                }
            } else {
                style = Typeface.NORMAL
                isEnabled = true
            }

            itemViewHolder.dayOfWeek.setTypeface(null, style)
            itemViewHolder.dateNum.setTypeface(null, style)
            itemViewHolder.itemView.isEnabled = isEnabled
        }

        // 휴일(공휴일) 셋팅
        fun setHoliday(list: Set<Date>) {
            this.holiday = list
            notifyDataSetChanged()
        }

        // 휴일 여부 판단
        fun isHoliday(day : Int): Boolean {
            // Copies the displayed month and sets the day, so the selected date itself is not
            // changed.
            val tmpCalendar = Calendar.getInstance()
            tmpCalendar.time = calendar.time
            tmpCalendar[Calendar.DATE] = day
            // Formatting to "yyyyMMdd" and parsing back removes the time of day, so the lookup
            // matches only Dates stored in the holiday set in that same form.
            val tmpDate : String? = DateUtil.format(tmpCalendar.time, "yyyyMMdd")
            val tmpDateAsValue: Date? = DateUtil.parse(tmpDate, "yyyyMMdd")

            if (holiday != null) {
                if (holiday?.contains(tmpDateAsValue) == true) {
                    return true
                }
            }
            return false
        }

        fun selectDay(day : Int) {
            // Moves the selection within the displayed month by building "yyyyMMdd" and passing it
            // to setDate(String). For example, day 15 with no leading blanks selects position 14.
            val tmpCalendar = Calendar.getInstance()
            tmpCalendar.time = calendar.time
            tmpCalendar[Calendar.DATE] = day
            val tmpDate : String? = DateUtil.format(tmpCalendar.time, "yyyyMMdd")
            setDate(tmpDate!!)
        }

        /**
         * Positions below leadingEmptyCount are blanks, the next dayNumbers.size positions are
         * days, and everything after that counts as footer.
         */
        override fun getItemViewType(position: Int): Int {
            return when (position) {
                in 0 until leadingEmptyCount -> TYPE_HEADER
                in leadingEmptyCount until (leadingEmptyCount + dayNumbers.size) -> TYPE_ITEM
                else -> TYPE_FOOTER
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view: View = inflater.inflate(R.layout.view_day_of_week, parent, false)
            var layoutParams = view.layoutParams as RecyclerView.LayoutParams

            // Each cell gets the strip's measured width divided by 7.5. For example, 1080 px gives
            // 144 px cells, so seven and a half cells are visible.
            layoutParams.width = (parent.measuredWidth / widthDivisor).toInt() // 가로 사이즈를 1/7.5로 설정
            view.layoutParams = layoutParams
            // Blank positions reuse the day layout, but they are never bound, so they keep their
            // inflated contents.
            return if (viewType == TYPE_ITEM) {
                ItemViewHolder(parent.context, view)
            } else {
                EmptyViewHolder(view)
            }
        }

        private var widthDivisor: Double = 7.5

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (getItemViewType(position) == TYPE_ITEM) {
                val itemViewHolder = holder as ItemViewHolder
                val adjustedPosition = position - leadingEmptyCount
                // adjustedPosition counts days from the 1st, so the weekday name is the month's
                // first weekday moved forward by that many days.
                itemViewHolder.dayOfWeek.text = getDayOfWeek(firstDayOfWeek + adjustedPosition)
                itemViewHolder.dateNum.text = dayNumbers[adjustedPosition].toString()
                // The checkbox is set before the event dot and the colors, because both of those
                // read isChecked.
                itemViewHolder.checkedView.isChecked = position == selectedPosition
                itemViewHolder.setHasEvent(eventDays.contains(dayNumbers[adjustedPosition]))
                itemViewHolder.setOnClickListener()
                applyTextColor(itemViewHolder)
            }
        }

        /**
         * The number of blanks plus days plus blanks, which must match the ranges in
         * getItemViewType.
         */
        override fun getItemCount(): Int {
            return leadingEmptyCount + dayNumbers.size + trailingEmptyCount
        }

        fun onChangeCalendarCallback(date: String) {
        }

        /**
         * Keeps only the two-digit day at characters 6 to 8 of each "yyyyMMdd" string, so the
         * month part of each entry is not checked.
         */
        fun updateEventDays(hasEventList: List<String>) {
            eventDays.clear()
            for (date in hasEventList) {
                val day = date.substring(6, 8).toInt()
                eventDays.add(day)
            }
        }

        /**
         * The order is: replace the marked days, copy the date as the selection, notify the
         * listener, and then rebuild the days from the argument. The argument is moved to the 1st
         * here, so callers pass a copy.
         */
        fun setCalendar(calendar: Calendar, hasEventList: List<String>) {
            updateEventDays(hasEventList)

            this.calendar.time = calendar.time
            listener.onDateChange(this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH) + 1, this.calendar.get(Calendar.DAY_OF_MONTH))
            val daysInMonth = calendar.getActualMaximum(Calendar.DATE)
            // The day count is read before this change, and the 1st's weekday is read after it.
            // Both come from the same month.
            calendar[Calendar.DAY_OF_MONTH] = 1
            firstDayOfWeek = calendar[Calendar.DAY_OF_WEEK]

            this.dayNumbers.clear()
            this.dayNumbers.addAll(IntRange(1, daysInMonth).toList())

            // The full rebind runs before the selection moves. If the position is unchanged,
            // updateSelectedPosition sends no extra notifications, and the rebind has already
            // redrawn the cells.
            notifyDataSetChanged()
            // 사용자가 선택한 날짜 동작
            this.updateSelectedPosition(this.calendar.get(Calendar.DAY_OF_MONTH) + leadingEmptyCount - 1)
        }

        fun setOnClickListener(listener: OnMovedDayListener?) {
        }
    }

}
