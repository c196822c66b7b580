/*
 * Shows a "yyyy.MM.dd" title with a calendar button above a horizontally scrolling strip of every
 * day in one month, and keeps the selected day, its event marks and the title in step.
 * DayOfWeekAdapter owns the selected Calendar and the month's day list. The outer view rebuilds
 * the adapter through updateCalendar, and the adapter reports each rebuilt date back through its
 * callback to redraw the title. When calendarHasEventType is 1 or 2, loadCalendarInfo fetches the
 * month from the server and marks the days in the exercise or intake date list.
 * HorizontalRecyclerView shares touch between the strip, its parent and the host activity's swipe
 * refresh, and WeeklyDateBehavior shrinks the strip and fades the day part of the title as an
 * AppBarLayout scrolls.
 */
package care.shp.common.customview.calendar

import android.annotation.SuppressLint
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

@SuppressLint("ViewConstructor")
open class WeeklyCalendarView : LinearLayout {

    private var dayOfWeekHeight = 0

    var calendarHasEventType = 0
        /***
         * 달력에 이벤트 표시 여부
         * 0: 기본값, 달력에 표시 X
         * 1: 달력에 표시 (활동)
         * 2: 달력에 표시 (섭취)
         */
        set(value) {
            // Each assignment reloads the month of the current date without scrolling; for values
            // other than 1 and 2 loadCalendarInfo returns at once, so the strip keeps whatever
            // month it showed.
            field = value
            loadCalendarInfo(Calendar.getInstance().time, false)
        }

    private lateinit var yearMonthView: TextView
    private lateinit var headerLayout: RelativeLayout
    /**
     * Created during init by setUpRecyclerDayOfWeek, but only added as a child in
     * onAttachedToWindow.
     */
    lateinit var recyclerDayOfWeek: HorizontalRecyclerView

    val requestManager: RequestManager = SHPApplication.instance.requestManager
    /**
     * Declared above the init block so it already exists when setUpRecyclerDayOfWeek runs. Its
     * callback redraws the title at scale 1f, which makes the day part fully transparent until
     * WeeklyDateBehavior passes a smaller scale.
     */
    val dayOfWeekAdapter = DayOfWeekAdapter(context) { year: Int, month: Int, day: Int ->
        setCalendarText(year, month, day, 1f)
    }

    /**
     * Property initializers and init blocks run in declaration order, so requestManager and
     * dayOfWeekAdapter are ready here. The calendarHasEventType setter does not run for its
     * initial value, so construction sends no request.
     */
    init {
        setUpRecyclerDayOfWeek()
    }

    @JvmOverloads
    fun getTime(format: String = "yyyyMMdd"): String {
        return DateUtil.format(dayOfWeekAdapter.calendar.time, format)
    }

    /**
     * The string must be in yyyyMMdd form.
     */
    fun setDate(date: String) = setDate(DateUtil.parse(date, "yyyyMMdd"))
    fun setDate(date: Date) {
        // If the date is in the month already shown, only the selection moves and no request is
        // sent. For another month, the strip is rebuilt with no event marks and then reloaded.
        // Example: while March is shown, 10 March moves the selection, but 2 April rebuilds the
        // strip.
        if (DateUtil.isEqualMonth(Calendar.getInstance().apply { time = date }, dayOfWeekAdapter.calendar)) {
            dayOfWeekAdapter.setDate(date)
        } else {
            updateCalendar(date, listOf())
            loadCalendarInfo(date, false)
        }
    }

    fun getDate(): Date = dayOfWeekAdapter.calendar.time

    /**
     * Calendar months are 0-based, so one is added to give the 1-based month that setCalendarText
     * prints.
     */
    private fun setDateTitle(scale: Float) {
        val cal = dayOfWeekAdapter.calendar

        setCalendarText(cal[Calendar.YEAR], cal[Calendar.MONTH] + 1, cal[Calendar.DAY_OF_MONTH], scale)
    }

    /**
     * A 24dp square button, centred vertically against the right edge of the header, that opens
     * the date dialog.
     */
    private fun createCalendarButton(): ImageView {
        val calendarImageView = ImageView(context)
        calendarImageView.layoutParams = RelativeLayout.LayoutParams(DisplayUtil.convertDpToPixel(24f), DisplayUtil.convertDpToPixel(24f))
        calendarImageView.setOnClickListener { showCalendarDialog() }
        val layoutParams = calendarImageView.layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        calendarImageView.layoutParams = layoutParams
        calendarImageView.setImageResource(R.drawable.button_calendar)
        return calendarImageView
    }

    /**
     * Must run before the first setCalendarText call because it assigns yearMonthView. Margins are
     * 24dp on the left, top and right and 8dp at the bottom.
     */
    private fun createHeaderLayout() {
        headerLayout = RelativeLayout(context)
        headerLayout.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val layoutParams = headerLayout.layoutParams as LayoutParams
        layoutParams.setMargins(
            DisplayUtil.convertDpToPixel(24f),
            DisplayUtil.convertDpToPixel(24f),
            DisplayUtil.convertDpToPixel(24f),
            DisplayUtil.convertDpToPixel(8f)
        )
        headerLayout.layoutParams = layoutParams

        yearMonthView = createYearMonthView()
        headerLayout.addView(yearMonthView)
        headerLayout.addView(createCalendarButton())
    }

    constructor(context: Context) : super(context, null, 0)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0)

    private fun createYearMonthView(): TextView {
        val yearMonthView = TextView(context)
        yearMonthView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        val layoutParams = yearMonthView.layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
        yearMonthView.layoutParams = layoutParams
        yearMonthView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        return yearMonthView
    }

    /**
     * Rebuilds color_666666 with alpha 255 * (1 - scale). The hex string of a colour int starts
     * with its two alpha digits, which substring drops before the new alpha is prepended. Example:
     * scale 0.75 gives 63, written "3f"; scale 1 gives "00" (transparent); scale 0 gives "ff".
     */
    private fun getFadedColor(scale: Float): Int {
        val colorHex = Integer.toHexString(context.getColor(R.color.color_666666))
        val alpha = String.format("%02x", (255 * (1 - scale)).toInt())
        val baseColor = colorHex.substring(2, colorHex.length)
        val fadingColorHex = "#$alpha$baseColor"

        return Color.parseColor(fadingColorHex)
    }

    /**
     * The month must be 1-based. "yyyy.MM" is drawn in color_666666 and ".dd" in the faded colour.
     * Example: (2024, 3, 5) gives "2024.03.05", and at scale 1 only "2024.03" shows.
     */
    fun setCalendarText(year: Int, month: Int, day: Int, scale: Float) {

        val otherColor = ContextCompat.getColor(context, R.color.color_666666)
        val dayColor = getFadedColor(scale)
        val wordToSpan = SpannableStringBuilder()
        var foregroundSpan = ForegroundColorSpan(otherColor)
        var startIndex = wordToSpan.length
        wordToSpan.append(String.format("%d.%02d", year, month))
        var endIndex = wordToSpan.length
        wordToSpan.setSpan(foregroundSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        foregroundSpan = ForegroundColorSpan(dayColor)
        startIndex = wordToSpan.length
        wordToSpan.append(String.format(".%02d", day))
        endIndex = wordToSpan.length
        wordToSpan.setSpan(foregroundSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        yearMonthView.setText(wordToSpan)
    }

    /**
     * Each constructor installs the horizontal LayoutManager below, and dispatchTouchEvent relies
     * on that when it casts layoutManager to LinearLayoutManager.
     */
    class HorizontalRecyclerView : RecyclerView {
        /**
         * downX and downY hold the raw screen position of the last down event; lastX holds the raw
         * X of the previous event and gives the drag direction.
         */
        private var downX = 0f
        private var downY = 0f
        private var lastX = 0f

        constructor(context: Context) : super(context) {
            layoutManager = LayoutManager(context)
        }

        constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
            layoutManager = LayoutManager(context)
        }

        constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
            layoutManager = LayoutManager(context)
        }

        class LayoutManager(context: Context) : LinearLayoutManager(context) {
            /**
             * The same scroller instance serves every smoothScrollToPosition call; only its target
             * changes.
             */
            private val smoothScroller = Snap2EndSmoothScroller(context)

            init {
                orientation = HORIZONTAL
            }

            override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
                smoothScroller.targetPosition = position
                startSmoothScroll(smoothScroller)
            }
        }

        /**
         * Always passes SNAP_TO_END, so the target day's right edge lines up with the list's right
         * edge. The selected day becomes the last visible column.
         */
        class Snap2EndSmoothScroller(context: Context) : LinearSmoothScroller(context) {
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int =
                super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, SNAP_TO_END)
        }

        override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
            // These are read before the action is handled, on every event.
            val firstCompletePos = (layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
            val lastCompletePos = (layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()

            when (ev?.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = ev.rawX
                    downY = ev.rawY
                }
                MotionEvent.ACTION_CANCEL -> {
                    parent.requestDisallowInterceptTouchEvent(false)
                    setIsSwipeRefreshEnable(true)
                }
                MotionEvent.ACTION_UP -> {
                    parent.requestDisallowInterceptTouchEvent(false)
                    setIsSwipeRefreshEnable(true)
                }
                MotionEvent.ACTION_MOVE -> {
                    // The swipe refresh state changes only once the drag has passed the touch slop
                    // on both axes. A purely horizontal drag with a small vertical drift leaves it
                    // unchanged.
                    if ((abs(ev.rawX - downX) > ViewConfiguration.get(context).scaledTouchSlop)
                        && (abs(ev.rawY - downY) > ViewConfiguration.get(context).scaledTouchSlop)
                    ) {
                        // atan2(dx, dy) measures from the vertical axis, so ±90° means horizontal.
                        // Example: dx=30, dy=10 gives about 71.6°, which is inside 45..135, so
                        // swipe refresh is turned off; dx=10, dy=30 gives about 18.4°, so it stays
                        // on.
                        val angle = Math.toDegrees(atan2((ev.rawX - downX).toDouble(), (ev.rawY - downY).toDouble()))
                        setIsSwipeRefreshEnable(!((angle in 45.0..135.0) || (angle in -135.0..-45.0)))
                    }
                    // dragging right while the first item is fully visible
                    if (lastX < ev.rawX && firstCompletePos == 0) {
                        parent.requestDisallowInterceptTouchEvent(false)
                    } else if (lastX > ev.rawX && (adapter != null && (lastCompletePos + 1 == adapter!!.itemCount))) {
                        // dragging left while the last item is fully visible
                        parent.requestDisallowInterceptTouchEvent(false)
                    } else {
                        // Away from both ends the strip claims the gesture so the parent does not
                        // intercept while the days scroll.
                        parent.requestDisallowInterceptTouchEvent(true)
                    }
                }
            }
            // Updated only after the checks, so the next move event compares against this one.
            if (ev != null) {
                lastX = ev.rawX
            }
            return super.dispatchTouchEvent(ev)
        }

        /**
         * Has an effect only when the view's context is a GroundActivity; any other context is
         * ignored.
         */
        fun setIsSwipeRefreshEnable(enable: Boolean) {
            (context as? GroundActivity)?.setIsSwipeRefreshEnable(enable)
        }
    }

    /**
     * Position layout is leadingBlankCount blank cells, then one cell per day, then
     * trailingBlankCount blank cells. Day d therefore sits at position d + leadingBlankCount - 1.
     */
    class DayOfWeekAdapter(context: Context, private val dateSelectedListener: OnDateSelectedChangeListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        fun interface OnDateSelectedChangeListener {
            fun onDateChange(year: Int, month: Int, day: Int)
        }

        /**
         * When set, a tap is handed to this listener and the adapter does not move the selection
         * itself.
         */
        private var movedDayListener: OnMovedDayListener? = null

        /**
         * isHoliday looks dates up here by Date equality.
         */
        private var holidays: Set<Date>? = null

        private var leadingBlankCount = 0
        private var trailingBlankCount = 0
        private var days = ArrayList<Int>()
        /**
         * Holds only day-of-month numbers; the month of each source string is not kept.
         */
        private val eventDays = HashSet<Int>()
        /**
         * Index 0 is Sunday through index 6 Saturday, matching Calendar.DAY_OF_WEEK minus one.
         * updateItemColor tells Sunday and Saturday cells apart by comparing labels with the first
         * and last entries.
         */
        private val weekDayNames = listOf(
            context.getString(R.string.common_sunday), context.getString(R.string.common_monday), context.getString(R.string.common_tuesday),
            context.getString(R.string.common_wednesday), context.getString(R.string.common_thursday), context.getString(R.string.common_friday),
            context.getString(R.string.common_saturday)
        )
        /**
         * Calendar.DAY_OF_WEEK of the first of the shown month, where 1 is Sunday.
         */
        private var firstWeekDay = 1
        /**
         * Stays NO_POSITION until the first setDate or setCalendar.
         */
        var selectedPosition = RecyclerView.NO_POSITION
            private set

        /**
         * The calendar getter returns this same object, not a copy, so a caller that mutates it
         * changes the adapter's selected date.
         */
        private val selectedCalendar: Calendar = Calendar.getInstance()
        val calendar: Calendar
            get() = selectedCalendar

        /**
         * With a divisor of 7.5, seven and a half cells fit across the parent.
         */
        private var columnWidthDivisor = 7.5

        fun setDate(date: String) {
            selectedCalendar.time = DateUtil.parse(date, "yyyyMMdd")
            // Example: the 15th maps to position 14 when there are no leading blanks.
            updateSelectedPosition(selectedCalendar[Calendar.DAY_OF_MONTH] + leadingBlankCount - 1)
        }

        fun setDate(date: Date) {
            selectedCalendar.time = date
            updateSelectedPosition(selectedCalendar[Calendar.DAY_OF_MONTH] + leadingBlankCount - 1)
        }

        /**
         * Only the old and new positions are rebound, and only when the position actually changes.
         */
        private fun updateSelectedPosition(pos: Int) {
            if (selectedPosition != pos) {
                val prevPosition: Int = selectedPosition
                selectedPosition = pos
                notifyItemChanged(prevPosition)
                notifyItemChanged(selectedPosition)
            }
        }

        private fun getWeekDayName(day: Int): String {
            // Example: firstWeekDay 4 (Wednesday). Position 0 gives (4 - 1) % 7 = 3, Wednesday;
            // position 4 gives 7 % 7 = 0, Sunday.
            return weekDayNames[(day - DAY_OF_WEEK) % DAYS_OF_WEEK]
        }

        /**
         * Builds a new Calendar on every read, so it always reflects the current moment.
         */
        private val today: Calendar
            get() = Calendar.getInstance()

        /**
         * Builds the given day in the selected month and passes it through format and parse in
         * yyyyMMdd. The looked-up Date is therefore whatever DateUtil.parse gives for that day,
         * not the current time of day. A null holiday set means no holidays.
         */
        private fun isHoliday(day: Int): Boolean {
            return holidays?.let {
                val calendar = Calendar.getInstance()
                calendar.time = selectedCalendar.time
                calendar[Calendar.DATE] = day
                it.contains(DateUtil.parse(DateUtil.format(calendar.time, "yyyyMMdd"), "yyyyMMdd"))
            } ?: false
        }

        /**
         * onMovedDay returns Unit, which is not null. When a listener exists the elvis branch is
         * skipped and the selection stays put; setDate runs only without a listener.
         */
        private fun onDayClicked(day: Int) {
            val calendar = Calendar.getInstance()
            calendar.time = selectedCalendar.time
            calendar[Calendar.DATE] = day

            movedDayListener?.onMovedDay(DateUtil.format(calendar.time, "yyyyMMdd"))
                ?: setDate(DateUtil.format(calendar.time, "yyyyMMdd"))
        }

        /**
         * Each string needs at least eight characters, with the day in positions 6..8. Example:
         * "20240315" adds 15.
         */
        private fun setEventDays(hasEventList: List<String>) {
            eventDays.clear()
            hasEventList.forEach {
                val day = it.substring(6, 8)
                eventDays.add(day.toInt())
            }
        }

        /** 선택 여부와 활성 상태에 따른 강조 글씨 색상 선택 **/
        private fun getCheckedColorRes(holder: ItemViewHolder): Int {
            // The checked state wins over the enabled state.
            return when {
                holder.checkedView.isChecked -> R.color.color_ffffff
                holder.itemView.isEnabled -> R.color.color_ff621d
                else -> R.color.color_ff621d_alpha_20
            }
        }

        /** 오늘 날짜 글씨 굵기 및 미래 날짜 비활성 처리 **/
        private fun updateDayStyle(holder: ItemViewHolder) {
            // Only in today's month: later days are disabled, today is bold and earlier days are
            // normal. Example: on the 15th, day 16 is greyed out and cannot be tapped. Other
            // months are fully enabled. The day is read from dateNum, so its text must be bound
            // first.
            var (boldType, enabled) = if (DateUtil.isEqualMonth(today, selectedCalendar)) {
                val todayDate = today[Calendar.DATE]
                holder.dateNum.text.toString().toInt().run {
                    when {
                        this > todayDate -> Typeface.NORMAL to false
                        this == todayDate -> Typeface.BOLD to true
                        else -> Typeface.NORMAL to true
                    }
                }
            } else {
                Typeface.NORMAL to true
            }
            holder.dayOfWeek.setTypeface(null, boldType)
            holder.dateNum.setTypeface(null, boldType)
            holder.itemView.isEnabled = enabled
        }

        /**
         * Example: no blanks and a 31-day month give items at positions 0..30.
         */
        override fun getItemViewType(position: Int): Int = when {
            position in 0 until leadingBlankCount -> TYPE_HEADER
            position < leadingBlankCount + days.size -> TYPE_ITEM
            else -> TYPE_FOOTER
        }

        override fun getItemCount(): Int {
            return leadingBlankCount + days.size + trailingBlankCount
        }

        /**
         * Blank cells keep the inflated layout without any binding.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (getItemViewType(position) != TYPE_ITEM) return

            val itemHolder = holder as ItemViewHolder
            val pos = position - leadingBlankCount
            itemHolder.dayOfWeek.text = getWeekDayName(firstWeekDay + pos)
            itemHolder.dateNum.text = "${days[pos]}"
            // Set before setHasEvent, because the checkbox listener overwrites the event
            // background whenever the checked state flips.
            itemHolder.checkedView.isChecked = position == selectedPosition
            itemHolder.setHasEvent(eventDays.contains(days[pos]))
            itemHolder.setOnClickListener()

            updateItemColor(itemHolder)
        }

        /**
         * Runs updateDayStyle first because the colour choice reads isEnabled. Sunday labels use
         * getCheckedColorRes, Saturday the color_63c2d0 pair and other days the color_666666 pair.
         * A holiday takes the Sunday rule, which still gives color_ffffff when the cell is
         * checked.
         */
        private fun updateItemColor(itemHolder: ItemViewHolder) {
            updateDayStyle(itemHolder)
            val colorRes = if (itemHolder.checkedView.isChecked) {
                R.color.color_ffffff
            } else {
                when (itemHolder.dayOfWeek.text) {
                    weekDayNames.first() -> getCheckedColorRes(itemHolder)
                    weekDayNames.last() -> {
                        if (itemHolder.itemView.isEnabled) R.color.color_63c2d0
                        else R.color.color_63c2d0_alpha_20
                    }
                    else -> {
                        if (itemHolder.itemView.isEnabled) R.color.color_666666
                        else R.color.color_666666_alpha_20
                    }
                }
            }

            val color = if (isHoliday(itemHolder.dateNum.text.toString().toInt())) {
                ContextCompat.getColor(itemHolder.context, getCheckedColorRes(itemHolder))
            } else {
                ContextCompat.getColor(itemHolder.context, colorRes)
            }

            itemHolder.dateNum.setTextColor(color)
            itemHolder.dayOfWeek.setTextColor(color)
        }

        inner class ItemViewHolder(val context: Context, view: View) : RecyclerView.ViewHolder(view) {
            private val hasEventView: View = view.findViewById(R.id.view_has_event)
            val dayOfWeek: TextView = view.findViewById(R.id.tv_day_of_week)
            val dateNum: TextView = view.findViewById(R.id.text_date)
            val checkedView: CheckBox = view.findViewById(R.id.checkbox)

            fun setHasEvent(hasEvent: Boolean) {
                // A checked cell with an event gets background_oval_white, an unchecked one
                // background_oval_prime_cyan, and a day without an event has no background.
                hasEventView.background = when {
                    hasEvent -> when {
                        checkedView.isChecked -> ContextCompat.getDrawable(context, R.drawable.background_oval_white)
                        else -> ContextCompat.getDrawable(context, R.drawable.background_oval_prime_cyan)
                    }
                    else -> null
                }
            }

            /**
             * The day is read from the text at click time, so a recycled holder reports the day it
             * currently shows.
             */
            fun setOnClickListener() {
                itemView.setOnClickListener {
                    onDayClicked(dateNum.text.toString().toInt())
                }
            }

            init {
                // The listener passes the checked state as the event flag; onBindViewHolder calls
                // setHasEvent afterwards so the real flag wins.
                checkedView.setOnCheckedChangeListener { _, isChecked ->
                    setHasEvent(isChecked)
                }
            }
        }

        /**
         * Used for header and footer positions and left unbound.
         */
        inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_day_of_week, parent, false)
            // 항목 너비를 부모 너비의 1/7.5로 지정
            val params = view.layoutParams as RecyclerView.LayoutParams
            /**
             * Example: a 1080px parent gives cells 144px wide. A parent that has not been measured
             * yet gives width 0.
             */
            params.width = ((parent.measuredWidth) / columnWidthDivisor).toInt()
            view.layoutParams = params
            return if (viewType == TYPE_ITEM) {
                ItemViewHolder(parent.context, view)
            } else {
                EmptyViewHolder(view)
            }
        }

        /**
         * Does nothing when no listener is set.
         */
        fun onChangeCalendarCallback(date: String) {
            movedDayListener?.onChangedCalendar(date)
        }

        fun setCalendar(calendar: Calendar, hasEventList: List<String>) {
            setEventDays(hasEventList)

            // The date is copied before the passed calendar is moved to day 1 below. The title
            // callback therefore sees the selected day, not the first of the month.
            selectedCalendar.time = calendar.time
            dateSelectedListener.onDateChange(
                selectedCalendar[Calendar.YEAR], selectedCalendar[Calendar.MONTH] + 1,
                selectedCalendar[Calendar.DAY_OF_MONTH]
            )
            // Example: February 2024 gives 29 days.
            val lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            calendar[Calendar.DAY_OF_MONTH] = 1
            days.clear()
            days.addAll(IntRange(1, lastDay))
            firstWeekDay = calendar[Calendar.DAY_OF_WEEK]
            notifyDataSetChanged()
            // Runs after the full rebind. If the selected position did not change, for example the
            // 10th in both months, this step does nothing.
            updateSelectedPosition(selectedCalendar[Calendar.DAY_OF_MONTH] + leadingBlankCount - 1)
        }

        /**
         * Replaces the set and rebinds every cell so holiday colours update.
         */
        fun setHoliday(list: Set<Date>) {
            holidays = list
            notifyDataSetChanged()
        }

        fun setOnClickListener(listener: OnMovedDayListener?) {
            this.movedDayListener = listener
        }

        companion object {
            private const val DAY_OF_WEEK = 1
            private const val DAYS_OF_WEEK = 7

            const val TYPE_HEADER = 0
            const val TYPE_ITEM = 1
            const val TYPE_FOOTER = 2
        }
    }

    /**
     * Exposes the strip to WeeklyDateBehavior, which resizes it.
     */
    val dayOfWeekView: RecyclerView
        get() = recyclerDayOfWeek

    private fun showCalendarDialog() {
        val calendarDialog =
            CommonCalendarDialog(context, object : CommonCalendarDialog.ICalendarDialogListener() {
                override fun onDateSelected(strDate: String) {
                    // The dialog's string must be in yyyyMMdd form; the month is converted to
                    // Calendar's 0-based value.
                    val strYear = strDate.substring(0, 4)
                    val strMonth = strDate.substring(4, 6)
                    val strDay = strDate.substring(6, 8)

                    val cal = Calendar.getInstance()
                    cal.set(Calendar.YEAR, strYear.toInt())
                    cal.set(Calendar.MONTH, strMonth.toInt() - 1)
                    cal.set(Calendar.DAY_OF_MONTH, strDay.toInt())

                    // For types 1 and 2, the rebuild and scroll wait for the server response in
                    // loadCalendarInfo.
                    if (calendarHasEventType != 1 && calendarHasEventType != 2) {
                        updateCalendar(cal.time, listOf())
                        recyclerDayOfWeek.smoothScrollToPosition(dayOfWeekAdapter.selectedPosition)
                    }
                    loadCalendarInfo(cal.time, true)
                }
            })
        // Types 1 and 2 ask the dialog to call its API; type 1 also marks it as the activity
        // screen. Any other type turns the API call off.
        when (calendarHasEventType) {
            2 -> {
                calendarDialog.isCallApi(true)
                calendarDialog.isActivityScreen(false)
            }
            1 -> {
                calendarDialog.isCallApi(true)
                calendarDialog.isActivityScreen(true)
            }
            else -> calendarDialog.isCallApi(false)
        }
        calendarDialog.setHideTitle(true)
        // The dialog opens at the currently selected date.
        calendarDialog.setSelectedDate(dayOfWeekAdapter.calendar.time)
        calendarDialog.show()
    }

    /**
     * Open so subclasses can replace the loading. On success the strip is rebuilt for cal even
     * within the same month, and it scrolls to the selection only when scroll is true.
     */
    open fun loadCalendarInfo(cal: Date, scroll: Boolean) {
        // Types other than 1 and 2 return here without a request; the dialog moves the strip
        // itself for those types.
        if (calendarHasEventType != 1 && calendarHasEventType != 2) return
        // The return inside run leaves loadCalendarInfo itself, so an empty formatted date sends
        // nothing.
        DateUtil.format(cal, "yyyyMMdd")?.run {
            if (!StringUtil.isNotEmpty(this)) return
            // The request key is the yyyyMM prefix: "20240315" gives "202403". A string shorter
            // than six characters gives "".
            val dateString = try {
                this.substring(0, 6)
            } catch (e: IndexOutOfBoundsException) {
                ""
            }
            // The listener receives the full yyyyMMdd date before the request is sent.
            dayOfWeekAdapter.onChangeCalendarCallback(this)
            requestManager.sendRequest(context, CalendarInfoModel(dateString), object : IHTTPListener() {
                override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                    DialogUtil.showFailDialog(context, code, null)
                }

                override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, isRefreshToken: Boolean) {
                    // After a token refresh, the same load is sent again with the same arguments.
                    if (isRefreshToken) {
                        loadCalendarInfo(cal, scroll)
                        return
                    }
                    result as CalendarInfoModel.RS
                    // Type 2 takes intakeDate and any other type exerciseDate; a null list becomes
                    // empty, clearing all marks.
                    val dateList = if (calendarHasEventType == 2) result.intakeDate else result.exerciseDate
                    updateCalendar(cal, dateList ?: arrayListOf())
                    if (scroll) {
                        recyclerDayOfWeek.smoothScrollToPosition(dayOfWeekAdapter.selectedPosition)
                    }
                }
            })
        }
    }

    /**
     * A clone is passed because setCalendar moves its argument to day 1.
     */
    fun updateCalendar(cal: Date, hasEventList: List<String>) {
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = cal
        dayOfWeekAdapter.setCalendar(calendar.clone() as Calendar, hasEventList)
    }

    /**
     * The header is built first because the adapter callback fired by updateCalendar writes the
     * title. The strip then opens on the current month and scrolls to today.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun setUpRecyclerDayOfWeek() {
        createHeaderLayout()
        recyclerDayOfWeek = HorizontalRecyclerView(context)
        recyclerDayOfWeek.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val layoutParams = recyclerDayOfWeek.layoutParams as LayoutParams
        orientation = HORIZONTAL
        layoutParams.setMargins(0, 0, 0, DisplayUtil.convertDpToPixel(12f))
        recyclerDayOfWeek.layoutParams = layoutParams
        recyclerDayOfWeek.isNestedScrollingEnabled = false

        recyclerDayOfWeek.adapter = dayOfWeekAdapter
        updateCalendar(Calendar.getInstance().time, listOf())
        recyclerDayOfWeek.smoothScrollToPosition(dayOfWeekAdapter.selectedPosition)
    }

    /**
     * Children exist only once attached. Each attach clears and re-adds the header and strip and
     * switches to vertical stacking, replacing the horizontal orientation set during init.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        orientation = VERTICAL
        removeAllViews()
        addView(headerLayout)
        addView(recyclerDayOfWeek)
        dayOfWeekHeight = recyclerDayOfWeek.height
    }

    /**
     * Rebinds every cell without changing the month, selection or event marks.
     */
    fun refresh() = dayOfWeekAdapter.notifyDataSetChanged()

    /**
     * Hands touch back to the strip, re-enables swipe refresh and reloads the selected date's
     * month with scrolling.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun refreshCalendar() {
        recyclerDayOfWeek.parent?.requestDisallowInterceptTouchEvent(true)
        recyclerDayOfWeek.setIsSwipeRefreshEnable(true)
        val cal = dayOfWeekAdapter.calendar.time
        loadCalendarInfo(cal, true)
    }

    /**
     * onMovedDay receives a tapped day as yyyyMMdd and replaces the default selection change.
     * onChangedCalendar receives the full date of each month load before its request.
     */
    interface OnMovedDayListener {
        fun onMovedDay(date: String)
        fun onChangedCalendar(date: String)
    }

    fun setHolidayList(list: Set<Date>) {
        dayOfWeekAdapter.setHoliday(list)
    }

    /**
     * Replaces any earlier listener; null restores the adapter's own tap selection.
     */
    fun setOnClickListener(listener: OnMovedDayListener?) {
        dayOfWeekAdapter.setOnClickListener(listener)
    }

    /**
     * Reacts to an AppBarLayout sibling: as the bar scrolls, the strip loses height and the
     * title's day part fades in.
     */
    class WeeklyDateBehavior(val context: Context, val attrs: AttributeSet) :
        CoordinatorLayout.Behavior<WeeklyCalendarView>() {
        private var headerHeight = 0
        private var actionBarSize = 0
        override fun layoutDependsOn(parent: CoordinatorLayout, child: WeeklyCalendarView, dependency: View): Boolean {
            return dependency is AppBarLayout
        }

        override fun onDependentViewChanged(parent: CoordinatorLayout, child: WeeklyCalendarView, dependency: View): Boolean {
            // The first call stores the strip's measured height and shows the title at scale 1. If
            // that height is still 0, the next call tries again.
            when (headerHeight) {
                0 -> {
                    headerHeight = child.dayOfWeekView.measuredHeight
                    child.setDateTitle(1f)
                }
                else -> {
                    // Example: headerHeight 200 and dependency.y -50 give a 150px strip and scale
                    // 0.75, so the day text gets alpha 0x3f.
                    val newHeight = headerHeight - abs(dependency.y)
                    child.setDateTitle(1 - abs(dependency.y) / headerHeight)
                    val recycler = child.dayOfWeekView
                    val params = recycler.layoutParams as LinearLayout.LayoutParams
                    params.height = newHeight.toInt()
                    recycler.layoutParams = params
                }
            }
            return true
        }

        init {
            val tv = TypedValue()
            // actionBarSize stays 0 when the theme does not resolve the attribute.
            if (context.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarSize =
                    TypedValue.complexToDimensionPixelSize(tv.data, context.resources.displayMetrics)
            }
        }
    }
}
