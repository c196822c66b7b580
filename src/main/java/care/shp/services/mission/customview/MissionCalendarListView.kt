/*
 * Shows a fixed weekday header row above a scrollable column of month calendars covering a
 * program's date range, and lets the user pick a start and end date across those months. The
 * constructor builds the header and an empty scroll container. setMonthList then adds one
 * MissionCalendarView per month and queues a scroll to the month holding the selected start. A
 * click in any month updates the shared mStartDate and mEndDate, notifies the registered callback,
 * and refreshes every month with the range and pointMap.
 */
package care.shp.services.mission.customview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.get
import androidx.core.widget.NestedScrollView
import care.shp.R
import care.shp.library.util.DateUtil
import care.shp.library.util.DisplayUtil
import java.util.Calendar
import java.util.Date

class MissionCalendarListView(context: Context, attributeSet: AttributeSet) :
    LinearLayout(context, attributeSet) {

    private lateinit var mCalendarView: MissionCalendarView
    private lateinit var mScrollViewContainer: LinearLayout
    private var mStartDate: Date? = null
    private var mEndDate: Date? = null
    private var mLastUpdateCalendarView: MissionCalendarView? = null
    private lateinit var mScrollView: NestedScrollView
    private var mScrollIndex = 0

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        initView()
    }

    // Scrolls to the month at mScrollIndex once the layout is done, then detaches itself.
    private val scrollLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        // A child's top is only known after layout, which is why this runs in a global layout
        // listener rather than directly in setMonthList.
        val y: Int = mScrollViewContainer[mScrollIndex].top
        mScrollView.apply {
            scrollTo(0, y)
        }
        // Detaching here stops later layout passes, such as those after refresh, from snapping the
        // scroll back to this month.
        removeGlobalLayoutListener()
    }

    private var onClickCallback: ((isSelectStart: Boolean, Date) -> Unit)? = null

    private fun getChildView(index: Int, strDate: String): TextView {
        val textView = TextView(context)

        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)

        // Index runs 1 to 7, so the first and last header columns get their own colors and the
        // rest are gray.
        val textColor = when (index) {
            1 -> R.color.color_ff6000
            7 -> R.color.color_63c2d0
            else -> R.color.color_666666
        }
        val color = textView.context.getColor(textColor)
        textView.setTextColor(color)

        textView.gravity = Gravity.CENTER
        textView.text = strDate

        return textView
    }

    private fun initCalendarView(month: Int, year: Int, programStartDate: Date, programEndDate: Date) {
        mCalendarView = MissionCalendarView(context).also {
            it.mEnableStartDate = programStartDate
            it.mEnableEndDate = programEndDate
            it.setMonth(month, year)
            it.setOnItemClickListener { date ->
                if (it.mStartDate != null && it.mEndDate == null && it.mStartDate!!.time <= date.time) {
                    setSelectEndDate(date)
                    onClickCallback?.invoke(false, date)
                    refresh()
                } else {
                    // Any other click begins a new range, so the previous end is cleared before
                    // the callback and refresh.
                    setSelectStartDate(date)
                    setSelectEndDate(null)
                    onClickCallback?.invoke(true, date)
                    refresh()
                }
            }
        }

        mCalendarView.apply {
            this@MissionCalendarListView.mScrollViewContainer.addView(
                this,
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    // Puts 24dp of space between consecutive months.
                    bottomMargin = DisplayUtil.convertDpToPixel(24f)
                }
            )
        }
    }

    private fun initWeeklyTitleView() {
        LinearLayout(context).apply {
            orientation = HORIZONTAL
            // A weightSum of 7, with each zero-width child weighted 1, gives seven equal columns.
            weightSum = 7f

            for (i in 1..7) {
                val childView = getChildView(i, DateUtil.DAY_OF_WEEK_TEXT[i - 1])
                addView(childView,
                    LayoutParams(0, LayoutParams.MATCH_PARENT).apply {
                        weight = 1f
                    }
                )
            }

            this@MissionCalendarListView.addView(
                this,
                LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.convertDpToPixel(40f))
            )
        }
    }

    internal fun refresh() {
        val childCount = mScrollViewContainer.childCount

        for (i in 0 until childCount) {
            mScrollViewContainer[i].let {
                // The cast holds because initCalendarView is the only code that adds children to
                // this container. After the loop, mLastUpdateCalendarView is the last month.
                val calendarView = it as MissionCalendarView
                calendarView.updateView(mStartDate, mEndDate, pointMap)
                mLastUpdateCalendarView = calendarView
            }
        }
    }

    private fun removeGlobalLayoutListener() {
        mScrollView.let {
            it.viewTreeObserver.removeOnGlobalLayoutListener(scrollLayoutListener)
        }
    }

    fun clear() {
        // Clears only the selection; the months and pointMap stay.
        mStartDate = null
        mEndDate = null
        refresh()
    }

    fun getSelectedEndDate() = mEndDate
    fun setSelectEndDate(endDate: Date?) {
        mEndDate = endDate
    }

    fun getSelectedStartDate() = mStartDate
    fun setSelectStartDate(startDate: Date?) {
        mStartDate = startDate
    }

    /**
     * Runs from init. Each call adds another header and another scroll view to this layout.
     */
    fun initView() {
        try {
            initWeeklyTitleView()

            mScrollView = NestedScrollView(context).also {
                addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

                mScrollViewContainer = LinearLayout(context).apply {
                    orientation = VERTICAL
                }

                it.addView(mScrollViewContainer)
            }

        } catch (e: Exception) {
        }
    }

    private val pointMap = mutableMapOf<String, Boolean>()

    fun setMonthList(programStart: Date, programEnd: Date) {
        // Only the day is reset to the 1st, so firstCalendar keeps programStart's time of day
        // while the loop below steps through months.
        val firstCalendar = Calendar.getInstance().apply {
            timeInMillis = programStart.time
            set(Calendar.DAY_OF_MONTH, 1)
        }

        // An existing start earlier than programStart is moved forward to programStart.
        if (mStartDate != null && programStart.after(mStartDate)) {
            mStartDate = programStart
        }

        val lastCalendar = Calendar.getInstance().apply {
            timeInMillis = programEnd.time
        }

        // Number of months between the first shown month and the selected start date
        mScrollIndex = if (mStartDate != null) {
            val calendar = Calendar.getInstance().apply {
                time = mStartDate!!
            }

            val monthNumber = firstCalendar.get(Calendar.MONTH)
            val yearNumber = firstCalendar.get(Calendar.YEAR)

            val startMonthNumber = calendar.get(Calendar.MONTH)
            val startYearNumber = calendar.get(Calendar.YEAR)

            // For example, if the first month is November (10) and the start falls in February (1)
            // of the next year, the gap is 12 + (1 − 10) = 3, the fourth child.
            val gap = (startYearNumber - yearNumber) * 12 + (startMonthNumber - monthNumber)

            gap
        } else {
            0
        }

        // Adds months in order while their first day is before programEnd, so child index matches
        // the month offset used by mScrollIndex.
        while (firstCalendar.timeInMillis < lastCalendar.timeInMillis) {
            val month = firstCalendar.get(Calendar.MONTH)
            val year = firstCalendar.get(Calendar.YEAR)

            // Existing months are never removed, so another call appends a second run of months.
            initCalendarView(month, year, programStart, programEnd)
            firstCalendar.add(Calendar.MONTH, 1)
        }

        mScrollView.viewTreeObserver.addOnGlobalLayoutListener(scrollLayoutListener)
    }

    fun setOnClickDate(onClickCallback: (isSelectStart: Boolean, date: Date) -> Unit) {
        this.onClickCallback = onClickCallback
    }

    fun setPointMap(map: Map<String, Boolean>) {
        // Copies the entries into this view's own map, so later changes to the caller's map have
        // no effect until setPointMap is called again.
        this.pointMap.let {
            it.clear()
            it.putAll(map)
        }

        refresh()
    }
}
