/*
 * A month-grid calendar widget that builds one cell per date of the displayed month and draws them
 * through an inner ArrayAdapter, marking the selected date, today, and optional exercise or meal
 * records. The month shown is held in `calendar`; buttons, swipes and "today" change it and then
 * call requestCalendarInfoAPI. In home mode that sends a server request whose listener stores the
 * response and calls updateCalendar; otherwise it redraws at once. The adapter reads the view's
 * shared state (`calendar`, selectedDate, mealRecords, exerciseDates) at draw time. During
 * construction both mode flags are false, so setting them later needs another
 * requestCalendarInfoAPI call to fetch data.
 */
package care.shp.common.customview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import care.shp.R
import care.shp.SHPApplication
import care.shp.common.utils.DialogUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.AppUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.DisplayUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.CalendarInfoModel
import care.shp.model.server.MealIntakeDailyModel
import care.shp.model.server.MealMonthlyCalendarModel
import care.shp.server.RequestManager
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.math.min

/**
 * Implements OnSwipeListener so that CalendarGestureListener can send horizontal flings back to
 * this view as month changes.
 */
@SuppressLint("ClickableViewAccessibility")
class CalendarView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), View.OnClickListener, OnSwipeListener {

    private val requestManager: RequestManager = SHPApplication.instance.requestManager
    /**
     * Holds the month being displayed. Navigation changes only this, and the adapter compares each
     * cell's month and year against it.
     */
    private val calendar = Calendar.getInstance()
    /**
     * The highlighted date. Cell clicks, setSelectedDate and the today button change it, and
     * getView reads it on every draw.
     */
    private var selectedDate: Date = Date()
    /**
     * Cells of the current grid, rebuilt in place by updateCalendar. Click positions from the
     * adapter index into this list.
     */
    private val days = mutableListOf<Date>()
    private lateinit var gridCalendar: GridView
    private val titleFormat = SimpleDateFormat("yyyy년 MM월", AppUtil.getLocale())
    private var adapter: CalendarAdapter? = null
    /**
     * Server meal records keyed by their parsed date. The adapter matches them to cells with
     * compareTo, so both sides must be midnight dates in the same time zone.
     */
    private val mealRecords = mutableListOf<Pair<Date, MealIntakeDailyModel.RS.MealRecord>>()
    private val exerciseDates = mutableListOf<Date>()
    /**
     * Set only by a successful meal response. loadMealRecords checks isInitialized before reading
     * it.
     */
    private lateinit var mealMonthlyCalendar: MealMonthlyCalendarModel.RS
    private lateinit var calendarInfo: CalendarInfoModel.RS
    /**
     * Parses the yyyyMMdd date strings in server responses into midnight Dates.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
    lateinit var calendarTitle: TextView
    lateinit var yearPrevButton: LinearLayout
    lateinit var yearNextButton: LinearLayout
    lateinit var monthPrevButton: LinearLayout
    lateinit var monthNextButton: LinearLayout
    /**
     * Passed to each new adapter in updateCalendar. When it is null, an empty set is used instead.
     */
    var holidays: Set<Date>? = null
    private val gestureDetector: GestureDetectorCompat
    private var moveYear = false
    /**
     * When false, requestCalendarInfoAPI skips the network and only redraws.
     */
    private var isHomeMonthlyCalendar = false
    /**
     * Chooses between the exercise request and markers (true) and the meal request and markers
     * (false).
     */
    private var isActivityScreen = false
    var onDateClickListener: ((date: Date) -> Unit)? = null

    /**
     * gestureDetector is assigned before initViews, which installs the grid touch listener that
     * uses it. The views must exist before the first request, because updateCalendar writes to the
     * grid and the buttons.
     */
    init {
        gestureDetector = GestureDetectorCompat(context, CalendarGestureListener(this))
        initViews()
        requestCalendarInfoAPI()
    }

    /**
     * Only toggles the year buttons. updateCalendar may later hide the next-year button again when
     * moving forward a year would pass the current month.
     */
    fun setIsMoveYear(moveYear: Boolean) {
        this.moveYear = moveYear
        if (moveYear) {
            yearPrevButton.visibility = VISIBLE
            yearNextButton.visibility = VISIBLE
        } else {
            yearPrevButton.visibility = GONE
            yearNextButton.visibility = GONE
        }
    }

    /**
     * Stores the flag only; it takes effect at the next requestCalendarInfoAPI call.
     */
    fun setIsHomeMonthlyCalendar(isHomeMonthlyCalendar: Boolean) {
        this.isHomeMonthlyCalendar = isHomeMonthlyCalendar
    }

    fun setIsActivityScreen(isActivityScreen: Boolean) {
        this.isActivityScreen = isActivityScreen
    }

    /**
     * Returns early and keeps the old list when no exercise response has arrived yet. Strings that
     * fail to parse are skipped.
     */
    private fun loadExerciseDates() {
        if (!::calendarInfo.isInitialized) return
        exerciseDates.clear()
        val exerciseDates = calendarInfo.exerciseDate
        exerciseDates?.forEach { record ->
            try {
                val date = dateFormat.parse(record)
                this.exerciseDates.add(date!!)
            } catch (e: ParseException) {
            }
        }
    }

    /**
     * Clears the list before the initialization check, so no meal markers are drawn until a meal
     * response is stored.
     */
    private fun loadMealRecords() {
        mealRecords.clear()
        if (!::mealMonthlyCalendar.isInitialized) return
        val mealRecord = mealMonthlyCalendar.mealRecord
        mealRecord?.forEach { record ->
            try {
                val date = dateFormat.parse(record.rcrdDt)
                mealRecords.add(Pair(date, record))
            } catch (e: ParseException) {
            }
        }
    }

    private fun initViews() {
        val root = LayoutInflater.from(getContext()).inflate(R.layout.layout_control_calendar, this)
        monthPrevButton = root.findViewById(R.id.layoutButtonMonthPrev)
        monthNextButton = root.findViewById(R.id.layoutButtonMonthNext)
        yearPrevButton = root.findViewById(R.id.layoutButtonYearPrev)
        yearNextButton = root.findViewById(R.id.layoutButtonYearNext)
        calendarTitle = root.findViewById(R.id.textCalendarTitle)
        gridCalendar = root.findViewById(R.id.gridCalendar)
        monthPrevButton.setOnClickListener(this)
        monthNextButton.setOnClickListener(this)
        yearPrevButton.setOnClickListener(this)
        yearNextButton.setOnClickListener(this)
        root.findViewById<View>(R.id.textToday).setOnClickListener(this);

        // Passes grid touches to the fling detector and returns false, so the GridView still
        // handles its own scrolling and cell clicks.
        gridCalendar.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
            false
        }
    }

    /**
     * Returns the selected date formatted as yyyyMMdd.
     */
    fun getSelectedDate(): String {
        return DateUtil.format(selectedDate, "yyyyMMdd")
    }

    /**
     * Each button shifts the displayed month or year and then reloads. Calendar.add carries across
     * year boundaries, so one month back from January shows December of the previous year.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.layoutButtonMonthPrev -> {
                calendar.add(Calendar.MONTH, -1)
                requestCalendarInfoAPI()
            }

            R.id.layoutButtonMonthNext -> {
                calendar.add(Calendar.MONTH, 1)
                requestCalendarInfoAPI()
            }

            R.id.layoutButtonYearPrev -> {
                calendar.add(Calendar.YEAR, -1)
                requestCalendarInfoAPI()
            }

            R.id.layoutButtonYearNext -> {
                calendar.add(Calendar.YEAR, 1)
                requestCalendarInfoAPI()
            }
            // setSelectedDate already redraws with the new month. The request that follows fetches
            // that month's records and redraws again when the response arrives.
            R.id.textToday -> {
                setSelectedDate(Date())
                requestCalendarInfoAPI()
            }
        }
    }

    /**
     * A left-to-right swipe goes to the previous month. Swipes obey the buttons' enabled state, so
     * a right-to-left swipe cannot go past the month that is disabled in updateCalendar.
     */
    override fun onSwipeLtr() {
        if (monthPrevButton.isEnabled) {
            monthPrevButton.performClick()
        }
    }

    override fun onSwipeRtl() {
        if (monthNextButton.isEnabled) {
            monthNextButton.performClick()
        }
    }

    /**
     * Consumes every non-null touch on the view itself so that flings outside the grid are
     * detected too.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            gestureDetector.onTouchEvent(event)
            return true
        }
        return super.onTouchEvent(event)
    }

    /**
     * yearMonth takes the first six characters of the formatted date (yyyyMMdd becomes yyyyMM).
     * The chosen listener stores the response and redraws, or shows a failure dialog and redraws.
     */
    fun requestCalendarInfoAPI(isActivityAPI: Boolean = isActivityScreen) {
        if (isHomeMonthlyCalendar) {
            val calendarDate: String = DateUtil.format(calendar.time, "yyyyMMdd")
            if (StringUtil.isNotEmpty(calendarDate)) {
                var yearMonth: String
                yearMonth = try {
                    calendarDate.substring(0, 6)
                } catch (e: IndexOutOfBoundsException) {
                    ""
                }
                if (isActivityAPI) {
                    val request = CalendarInfoModel(yearMonth)
                    requestManager.sendRequest(context, request, calendarInfoListener)
                } else {
                    val request = MealMonthlyCalendarModel(yearMonth)
                    requestManager.sendRequest(context, request, mealMonthlyListener)
                }
            }
        } else updateCalendar()
    }

    /**
     * Moves the displayed month to the date's month and redraws without a network request.
     */
    fun setSelectedDate(date: Date) {
        selectedDate = date
        calendar.time = date
        updateCalendar()
    }

    /**
     * Rebuilds the grid: the cells, the records reloaded from the stored responses, a new adapter,
     * the button states and the title.
     */
    fun updateCalendar() {
        days.clear()
        val calculationCal: Calendar = calendar.clone() as Calendar
        calculationCal[Calendar.DAY_OF_MONTH] = 1

        calculationCal.set(Calendar.DAY_OF_MONTH, 1)
        // DAY_OF_WEEK counts Sunday as 1, so this is the number of leading cells before day 1.
        // Example: a 31-day month starting on Wednesday (4) gives 3 leading cells and 34 cells in
        // total.
        val monthBeginningCell = calculationCal[Calendar.DAY_OF_WEEK] - 1
        val endCalDay = calculationCal.getActualMaximum(Calendar.DAY_OF_MONTH)
        val calMaxCellCount = endCalDay + monthBeginningCell
        // Steps back to the Sunday that starts the first week. The loop then stops at the month's
        // last day, so there are no trailing cells from the next month, and the count never
        // exceeds 42.
        calculationCal.add(Calendar.DAY_OF_MONTH, -(calculationCal.get(Calendar.DAY_OF_WEEK) - 1))
        for (i in 0 until min(42, calMaxCellCount)) {
            // Formatting and then re-parsing drops the time of day, so the cells equal the
            // midnight dates parsed from the server data.
            days.add(DateUtil.parse(DateUtil.format(calculationCal.time, "yyyyMMdd"), "yyyyMMdd"))
            calculationCal.add(Calendar.DATE, +1)
        }
        loadMealRecords()
        loadExerciseDates()
        val calendarAdapter = CalendarAdapter(context, days, holidays ?: emptySet(), selectedDate)
        adapter = calendarAdapter
        gridCalendar.setAdapter(calendarAdapter)
        // A click stores the new selection, redraws the cells so the highlight moves, then
        // notifies the outside listener.
        calendarAdapter.setOnDateClickListener(object : OnDateClickListener {
            override fun onClick(view: View?, position: Int) {
                selectedDate = days[position]
                calendarAdapter.notifyDataSetChanged()
                onDateClickListener?.invoke(selectedDate)
            }
        })
        val today = Calendar.getInstance()
        // Hides next-year when the displayed year is the current one. One year back, today is
        // shifted back a year to compare months: with today in March and May of last year
        // displayed, a year forward would pass today, so the button hides. Today is restored
        // afterwards for the month check below.
        if (moveYear) {
            if (today[Calendar.YEAR] - calendar[Calendar.YEAR] == 0) {
                yearNextButton.visibility = GONE
            } else if (today[Calendar.YEAR] - calendar[Calendar.YEAR] == 1) {
                today.add(Calendar.YEAR, -1)
                if (today.get(Calendar.MONTH) < calendar.get(Calendar.MONTH)) {
                    yearNextButton.visibility = GONE
                } else {
                    yearNextButton.visibility = VISIBLE
                }
                today.add(Calendar.YEAR, +1)
            } else {
                yearNextButton.visibility = VISIBLE
            }
        }
        // Hides and disables next-month while the current month is displayed. The disabled state
        // also blocks right-to-left swipes.
        if (today[Calendar.YEAR] == calendar[Calendar.YEAR]
            && today[Calendar.MONTH] == calendar[Calendar.MONTH]
        ) {
            monthNextButton.isEnabled = false
            monthNextButton.visibility = GONE
            monthNextButton.getChildAt(0).backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_c5c7c7))
        } else {
            monthNextButton.visibility = VISIBLE
            monthNextButton.isEnabled = true
            monthNextButton.getChildAt(0).backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_35a0b1))
        }
        calendarTitle.text = titleFormat.format(calendar.time)
    }

    /**
     * On a token refresh the request is sent again. On failure the grid is redrawn from whatever
     * response was stored before.
     */
    private val mealMonthlyListener: IHTTPListener = object : IHTTPListener() {
        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, isTokenRefresh: Boolean) {
            if (isTokenRefresh) {
                requestCalendarInfoAPI()
            } else {
                mealMonthlyCalendar = result as MealMonthlyCalendarModel.RS
                updateCalendar()
            }
        }

        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, state: String?, message: String?, result: Any?) {
            DialogUtil.showFailDialog(context, state, null)
            updateCalendar()
        }
    }

    private val calendarInfoListener: IHTTPListener = object : IHTTPListener() {
        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, isTokenRefresh: Boolean) {
            if (isTokenRefresh) {
                // Calls with the default argument, so the repeated request follows the current
                // isActivityScreen flag.
                requestCalendarInfoAPI()
            } else {
                calendarInfo = result as CalendarInfoModel.RS
                updateCalendar()
            }
        }

        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, state: String?, message: String?, result: Any?) {
            DialogUtil.showFailDialog(context, state, null)
            updateCalendar()
        }
    }
    /**
     * Built anew on every redraw. The selection highlight is limited to lastDayCalendar's month,
     * which is the displayed month because the cells end on its last day. today is fixed when the
     * adapter is created.
     */
    private inner class CalendarAdapter(context: Context, days: List<Date>, mHolidaySet: Set<Date>, defaultSelectedDate: Date?) :
        ArrayAdapter<Date>(context, R.layout.layout_control_calendar_day_view, days) {
        private val holidaySet: Set<Date>
        private var dateClickListener: OnDateClickListener? = null
        private val today = Date()
        private val todayCalendar: Calendar
        private val calendar = Calendar.getInstance()
        private val selectedCalendar: Calendar
        private val lastDayCalendar: Calendar
        fun setOnDateClickListener(dateClickListener: OnDateClickListener?) {
            this.dateClickListener = dateClickListener
        }

        init {
            holidaySet = mHolidaySet
            todayCalendar = Calendar.getInstance()
            selectedCalendar = Calendar.getInstance()
            selectedCalendar.time = defaultSelectedDate ?: Date()
            val last = Calendar.getInstance()
            days.lastOrNull()?.let { last.time = it }
            lastDayCalendar = last
            todayCalendar.time = today
        }

        /**
         * Recycled views keep the fonts, backgrounds and click handlers of earlier cells, so the
         * click handler is rebound and the styles are reset before each cell is painted.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val date = getItem(position)
            calendar.time = date
            val day = calendar[Calendar.DATE]
            val dayOfWeek = calendar[Calendar.DAY_OF_WEEK]
            val month = calendar[Calendar.MONTH]
            val year = calendar[Calendar.YEAR]
            val view: View
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_control_calendar_day_view, parent, false)
            } else {
                view = convertView
            }
            var holder = view.tag as CalendarViewHolder?
            if (holder == null) {
                holder = CalendarViewHolder(view)
            }

            view.tag = holder
            view.setOnClickListener { clickedView ->
                handleDateClick(date, month, this@CalendarView, year, position, clickedView)
            }

            holder.tvDate.setTypeface(null, Typeface.NORMAL)
            holder.tvDate.background = null
            holder.vHasEvent.background = null

            // Reads the outer selectedDate, so notifyDataSetChanged after a click is enough to
            // move the highlight.
            selectedCalendar.time = selectedDate
            if (date != null) {
                holder.tvDate.text = calendar[Calendar.DAY_OF_MONTH].toString()
                // Order of precedence: the selected day in the displayed month, then today, then
                // other days of the displayed month (future ones greyed), and otherwise a blank
                // cell for leading days of the previous month.
                if ((day == selectedCalendar[Calendar.DAY_OF_MONTH] && month == selectedCalendar[Calendar.MONTH]
                            && year == selectedCalendar[Calendar.YEAR])
                    && month == lastDayCalendar[Calendar.MONTH]
                ) {
                    holder.tvDate.setTextColor(ContextCompat.getColor(context, R.color.color_ffffff))
                    holder.tvDate.setBackgroundResource(R.drawable.background_oval_white)
                    holder.tvDate.backgroundTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_35a0b1))
                } else if (day == todayCalendar[Calendar.DAY_OF_MONTH] && month == todayCalendar[Calendar.MONTH]
                    && year == todayCalendar[Calendar.YEAR]
                ) {
                    holder.tvDate.setTextColor(ContextCompat.getColor(context, R.color.color_127786))
                    holder.tvDate.setBackgroundResource(R.drawable.background_today)
                } else if (month == this@CalendarView.calendar[Calendar.MONTH] && year == this@CalendarView.calendar[Calendar.YEAR]
                ) {
                    holder.tvDate.setTextColor(ContextCompat.getColor(context, R.color.color_191c1c))
                    holder.tvDate.setBackgroundResource(0)
                    if (calendar.after(todayCalendar)) {
                        holder.tvDate.setTextColor(ContextCompat.getColor(context, R.color.color_c5c7c7))
                    }
                } else {
                    holder.tvDate.text = ""
                    holder.tvDate.setBackgroundResource(0)
                }
            }
            // Markers appear only in home mode. Exercise dates get a cyan dot. For meal dates the
            // marker is resized to 24dp and uses the record's progressImage as a drawable
            // resource.
            if (isHomeMonthlyCalendar) {
                if (isActivityScreen) {
                    for (record in exerciseDates) {
                        if (record.compareTo(date) == 0) {
                            holder.vHasEvent.background = ContextCompat.getDrawable(context, R.drawable.background_oval_prime_cyan)
                        }
                    } // 운동
                } else {
                    var params = holder.vHasEvent.layoutParams
                    params.width = DisplayUtil.convertDpToPixel(24f)
                    params.height = DisplayUtil.convertDpToPixel(24f)
                    holder.vHasEvent.layoutParams = params
                    for (record in mealRecords) {
                        if (record.first.compareTo(date) == 0) {
                            val drawable = record.second.progressImage
                            holder.vHasEvent.visibility = VISIBLE
                            holder.vHasEvent.background = ContextCompat.getDrawable(context, drawable)
                        }
                    }
                } // 음식
            }
            return view
        }

        /**
         * Forwards the click only for dates in the displayed month that are not after the today
         * captured when the adapter was built.
         */
        private fun handleDateClick(date: Date?, month: Int, calendarView: CalendarView, year: Int, position: Int, view: View) {
            if (dateClickListener != null && date != null && month == calendarView.calendar[Calendar.MONTH]
                && year == calendarView.calendar[Calendar.YEAR] && !date.after(today)
            ) {
                dateClickListener!!.onClick(view, position)
            }
        }
    }

    interface OnDateClickListener {
        fun onClick(view: View?, position: Int)
    }

    /**
     * Converts a fling into a swipe only when the horizontal travel is larger than the vertical
     * one and both distance and speed exceed 100. Example: dx 150, dy 40 and vx 300 is a
     * left-to-right swipe, which goes to the previous month. A missing first event counts as
     * position 0.
     */
    internal class CalendarGestureListener(private val swipeListener: OnSwipeListener) : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(event1: MotionEvent?, event2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val distanceY = event2.y - (event1?.y ?: 0f)
            val distanceX = event2.x - (event1?.x ?: 0f)
            if (abs(distanceX) > abs(distanceY) && abs(distanceX) > SWIPE_DISTANCE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                if (distanceX > 0) swipeListener.onSwipeLtr() else swipeListener.onSwipeRtl()
            }
            return true
        }

        companion object {
            private const val SWIPE_DISTANCE_THRESHOLD = 100
            private const val SWIPE_VELOCITY_THRESHOLD = 100
        }
    }

    /**
     * Caches the cell's date text and marker view. It is stored in the view's tag so recycled
     * cells skip findViewById.
     */
    private inner class CalendarViewHolder(val root: View) {
        val tvDate: TextView
        val vHasEvent: View

        init {
            tvDate = root.findViewById(R.id.text_date)
            vHasEvent = root.findViewById(R.id.view_has_event)
        }
    }
}
