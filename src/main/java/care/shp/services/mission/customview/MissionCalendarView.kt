/*
 * Shows one month as a seven-column grid of day cells under a month label, marks a selected
 * start/end range, greys out days outside an enabled window and puts a dot on days flagged in a
 * map. setMonth moves the shared calendar to the 1st of the month, gives the adapter the
 * blank-cell offset, the day count and the row count, and stores mYear/mMonth. The grid is only
 * redrawn by updateView, so callers set the month and then call updateView. While binding, each
 * cell writes its own date into the shared calendar and then reads it back for text colour, range
 * background, dot and click date.
 */
package care.shp.services.mission.customview

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.library.util.DateUtil
import care.shp.library.util.DisplayUtil
import care.shp.services.dashboard.home.adapter.ItemOffsetDecoration
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class MissionCalendarView(context: Context): LinearLayout(context) {

    /**
     * Shared by setMonth and every view holder; each bind or click overwrites it, so it holds the
     * date of the last cell touched, not the displayed month.
     */
    private val calendar = Calendar.getInstance()

    private lateinit var monthTextView: TextView

    private lateinit var recyclerView: RecyclerView

    /**
     * Inflated without a parent; init adds it with its own params and a top margin.
     */
    val layout: View = LayoutInflater.from(context).inflate(R.layout.layout_mission_calendar_view, null)

    private var calendarAdapter: CalendarAdapter? = null

    var mStartDate: Date? = null
    var mEndDate: Date? = null

    /**
     * Must be non-null before any in-month cell binds, because isEnableDate assigns both to
     * Calendar.time.
     */
    var mEnableStartDate: Date? = null
    var mEnableEndDate: Date? = null

    /**
     * Keys are dates formatted as yyyy-MM-dd in the default locale; only a true value shows the
     * dot.
     */
    var pointMap: Map<String, Boolean>? = null
    var mYear: Int = 0
    var mMonth: Int = 0

    private var onItemClickListener: ((Date) -> Unit)? = null

    init {
        setBackgroundColor(Color.WHITE)

        val margin = DisplayUtil.convertDpToPixel(9.0f)
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        layoutParams.topMargin = margin
        addView(layout, layoutParams)

        // Runs after addView so the RecyclerView and month label can be looked up inside the
        // inflated layout.
        initView()
    }

    fun initView() {
        val recyclerView = layout.findViewById<RecyclerView>(R.id.recyclerView)
        // One column per weekday; the span lookup gives each cell a single column, so days wrap
        // into weeks.
        val layoutManager = GridLayoutManager(recyclerView.context, 7)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return 1
            }
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(ItemOffsetDecoration(0))
        calendarAdapter = CalendarAdapter().also { adapter ->
            recyclerView.adapter = adapter
        }
        this.recyclerView = recyclerView
        this.monthTextView = layout.findViewById(R.id.tv_month)
    }

    inner class CalendarAdapter: RecyclerView.Adapter<CalendarAdapter.CalendarViewHolder>() {

        /**
         * Number of blank cells before the 1st: the 1st's DAY_OF_WEEK minus 1, so a month starting
         * on Sunday gets 0 and one starting on Saturday gets 6. All three stay 0 until setMonth
         * runs, which leaves the grid empty.
         */
        var firstDayOfWeek: Int = 0
        var maxDate: Int = 0
        var maxWeek: Int = 0

        inner class CalendarViewHolder(view: View): RecyclerView.ViewHolder(view) {

            private val startPeriodView: View = view.findViewById(R.id.bg_start_period)
            private val endPeriodView: View = view.findViewById(R.id.bg_end_period)
            private val dateTextView: TextView = view.findViewById(R.id.text_date)
            private val pointView: View = view.findViewById(R.id.pointView)
            private var date: Int = 0

            private fun hasPoint(): Boolean {
                // Reads the shared calendar, so it is only correct right after setCalendar has set
                // this cell's date.
                val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val key = format.format(calendar.time)

                pointMap?.let { map ->
                    if (map.containsKey(key)) {
                        return map[key]!!
                    }
                }

                return false
            }

            /**
             * Clears all three backgrounds first because holders are recycled. The start day gets
             * the oval, plus the start bar if an end exists; the end day gets the oval and the end
             * bar; days strictly between get both bars.
             */
            private fun setBackground() {
                dateTextView.setBackgroundColor(Color.TRANSPARENT)
                startPeriodView.setBackgroundColor(Color.TRANSPARENT)
                endPeriodView.setBackgroundColor(Color.TRANSPARENT)
                if (mStartDate != null && DateUtil.isSameDate(mStartDate, calendar.time)) {
                    dateTextView.setBackgroundResource(R.drawable.background_oval_prime_cyan)
                    // Overrides the colour setData chose just before, which is why setData calls
                    // this after setting the colour.
                    dateTextView.setTextColor(Color.WHITE)

                    if (mEndDate != null) {
                        startPeriodView.setBackgroundColor(context.getColor(R.color.color_ebebeb))
                    }
                } else if (mEndDate != null && DateUtil.isSameDate(mEndDate, calendar.time)) {
                    dateTextView.setBackgroundResource(R.drawable.background_oval_prime_cyan)
                    dateTextView.setTextColor(Color.WHITE)

                    endPeriodView.setBackgroundColor(context.getColor(R.color.color_ebebeb))

                } else if (mStartDate != null && mEndDate != null) {

                    if (calendar.timeInMillis > mStartDate!!.time && calendar.timeInMillis < mEndDate!!.time) {
                        val color = context.getColor(R.color.color_ebebeb)
                        startPeriodView.setBackgroundColor(color)
                        endPeriodView.setBackgroundColor(color)
                    }

                } else {
                    dateTextView.setBackgroundColor(Color.TRANSPARENT)
                    startPeriodView.setBackgroundColor(Color.TRANSPARENT)
                    endPeriodView.setBackgroundColor(Color.TRANSPARENT)
                }
            }

            private fun setCalendar() {
                calendar[Calendar.DATE] = date
                calendar[Calendar.MONTH] = mMonth
                calendar[Calendar.YEAR] = mYear
                calendar[Calendar.SECOND] = 0
                calendar[Calendar.MINUTE] = 0
                calendar[Calendar.HOUR_OF_DAY] = 0
            }

            fun setData(position: Int) {
                // Turns the grid position into a day of the month. With firstDayOfWeek 3,
                // positions 0 to 2 give 0 or less and are hidden, and position 3 gives day 1.
                date = position + 1 - firstDayOfWeek
                setCalendar()
                if (date > 0 && date < (maxDate + 1)) {
                    val enable = isEnableDate(date)
                    itemView.visibility = View.VISIBLE
                    dateTextView.text = date.toString()

                    if (enable) {
                        itemView.setOnClickListener {
                            // Sets the calendar again because other binds may have changed it
                            // since this cell was bound.
                            setCalendar()
                            onItemClickListener?.invoke(calendar.time)
                        }
                    } else {
                        itemView.setOnClickListener(null)
                    }

                    // Only today's cell is bold.
                    dateTextView.setTypeface(null, if (DateUtil.isToday(calendar.time)) Typeface.BOLD else Typeface.NORMAL)


                    // Enabled days get a Sunday colour, a Saturday colour or the default colour;
                    // disabled days all get the alpha variant.
                    dateTextView.setTextColor(context.getColor(
                        if (enable) {
                            when (calendar.get(Calendar.DAY_OF_WEEK)) {
                                Calendar.SUNDAY -> R.color.color_ff6000
                                Calendar.SATURDAY -> R.color.color_63c2d0
                                else -> R.color.color_666666
                            }

                        } else {
                            R.color.color_666666_alpha_50
                        }))


                    setBackground()

                    pointView.visibility = if (hasPoint()) {
                        View.VISIBLE
                    } else {
                        View.INVISIBLE
                    }

                } else {
                    // INVISIBLE keeps the blank cell in its column, so later days still line up
                    // under their weekday.
                    itemView.visibility = View.INVISIBLE
                }
            }
        }

        override fun onBindViewHolder(holder: CalendarViewHolder, position: Int) {
            holder.setData(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.list_item_mission_calendar, parent, false)
            return CalendarViewHolder(view)
        }

        override fun getItemCount(): Int {
            // Whole weeks only, including blank cells before the 1st and after the last day.
            return maxWeek * 7
        }

    }

    /**
     * The day keeps the current time of day, while the window runs from midnight of the enable
     * start to midnight after the enable end. With an enable range of the 3rd to the 10th, the 3rd
     * and the 10th count (each is later than midnight that day), and the 11th does not.
     */
    fun isEnableDate(date: Int): Boolean {
        val startCalendar = Calendar.getInstance().also { calendar ->
            calendar[Calendar.DATE] = date
            calendar[Calendar.MONTH] = mMonth
            calendar[Calendar.YEAR] = mYear
        }

        val enableStart = Calendar.getInstance().also { calendar ->
            calendar.time = mEnableStartDate
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.HOUR_OF_DAY] = 0
        }

        val enableEnd = Calendar.getInstance().also { calendar ->
            calendar.time = mEnableEndDate
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar.add(Calendar.DATE, 1)
        }

        return startCalendar.time > enableStart.time && startCalendar.time < enableEnd.time
    }

    fun setMonth(month: Int, year: Int) {
        calendar[Calendar.DATE] = 1
        calendar[Calendar.MONTH] = month
        calendar[Calendar.YEAR] = year

        // The month is zero-based, so month 0 is shown with the year followed by 01.
        val monthStr = String.format("%d. %02d", year, month+1)
        monthTextView.text = monthStr

        calendarAdapter?.let { adapter ->
            adapter.firstDayOfWeek = calendar[Calendar.DAY_OF_WEEK] - 1
            adapter.maxDate = calendar.getActualMaximum(Calendar.DATE)
            // Rounds the filled cells up to whole rows. For an offset of 5 and 31 days, (5 + 31 +
            // 6) / 7 = 6 rows.
            adapter.maxWeek = (adapter.firstDayOfWeek + adapter.maxDate + 6) / 7
        }

        // Cells read these when bound and clicked, so they take effect at the next redraw.
        this.mYear = year
        this.mMonth = month
    }

    fun setOnItemClickListener(callback: (Date) -> Unit) {
        this.onItemClickListener = callback
    }

    fun updateView(startDate: Date?, endDate: Date?, pointMap: Map<String, Boolean>?) {
        this.mStartDate = startDate
        this.mEndDate = endDate
        this.pointMap = pointMap
        // Rebinds every cell with the new range and dots, and with the month from the last
        // setMonth call.
        calendarAdapter?.notifyDataSetChanged()
    }


}
