/*
 * Shows a week-by-week calendar strip whose ViewPager2 pages go back in time, with page 0 as the
 * current week and page n as n weeks earlier. WeeklyCalendarAdapter maps each page to the Saturday
 * ending its week, caches those dates, and keeps the selected date, week and day. A day click goes
 * through the adapter's onDailyItemClickListener, then onDailyViewSelectedListener, which
 * recolours the weekday labels and title and passes the selection to
 * onWeeklyCalendarItemSelectedListener. Each page change calls refreshCalendar, which selects the
 * same weekday again or falls back to today's weekday.
 */
package care.shp.common.customview.calendar

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import care.shp.R
import care.shp.common.utils.DeLog
import care.shp.databinding.ViewWeeklyCalendarBinding
import care.shp.library.ui.base.BaseViewHolder
import care.shp.library.util.DateUtil
import care.shp.library.util.StringUtil
import care.shp.services.dashboard.home.activity.GroundActivity
import java.util.Calendar
import java.util.Date
import java.util.Locale

class WeeklyProgressCalendarView @JvmOverloads constructor(context: Context,
                                                           attrs: AttributeSet? = null,
                                                           defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Receives the chosen week, day and weekday index (0 is Sunday, 6 is Saturday); both views are
     * null when no laid-out page could be found.
     */
    open var onWeeklyCalendarItemSelectedListener: ((selectedWV: WeeklyView?, selectedDV: DailyView?,
                                        indexDayOfWeek: Int)->Unit)? = null

    /**
     * Setting this attaches the listener to the calendar image layout; the setter never stores the
     * value in the backing field.
     */
    open var onMonthlyCalendarClickListener: OnClickListener? = null
        set(value) {
            binding.layoutImageCalendar.setOnClickListener(value)
        }

    private var touchDownX = 0f
    private var touchDownY = 0f

    /**
     * Turns the host GroundActivity's pull-to-refresh off while the pager is dragged, so a
     * horizontal swipe is not taken as a refresh; any other host context is left alone.
     */
    private fun setIsSwipeRefreshEnable(enable : Boolean) {
        if (context is GroundActivity) {
            (context as GroundActivity).findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.isEnabled = enable
        }
    }

    /**
     * Last fade value given to setDateTitle, reused when it is called without an argument so that
     * selection updates keep the current fade.
     */
    private var titlePercent = 1.0f

    private val binding = ViewWeeklyCalendarBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Index i matches Calendar.DAY_OF_WEEK - 1, so Sunday is at 0; onDayOfWeekClick relies on this
     * order through indexOf.
     */
    private val dayOfWeekViews = arrayOfNulls<TextView>(7).apply {
        set(0, binding.textSun)
        set(1, binding.textMon)
        set(2, binding.textTue)
        set(3, binding.textWed)
        set(4, binding.textThu)
        set(5, binding.textFri)
        set(6, binding.textSat)

        forEach {
            it?.setOnClickListener(::onDayOfWeekClick)
        }
    }

    private val adapter = WeeklyCalendarAdapter(context).apply {
        onItemClickListener = ::onDailyViewSelectedListener
    }

    val date: Date?
        get() = adapter.selectedDate

    val dayOfWeekView: View
        get() = binding.layoutFold

    init {
        binding.viewPagerWeek.apply {
            adapter = this@WeeklyProgressCalendarView.adapter
            // MOVE asks the parent not to intercept and disables refresh; UP and CANCEL restore
            // both, so the vertical gesture works again after each drag.
            setOnTouchListener { _, event ->
                when(event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touchDownX = event.rawX
                        touchDownY = event.rawY
                    }
                    MotionEvent.ACTION_UP -> {
                        this@WeeklyProgressCalendarView.parent.requestDisallowInterceptTouchEvent(false)
                        setIsSwipeRefreshEnable(true)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        this@WeeklyProgressCalendarView.parent.requestDisallowInterceptTouchEvent(true)
                        setIsSwipeRefreshEnable(false)
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        this@WeeklyProgressCalendarView.parent.requestDisallowInterceptTouchEvent(false)
                        setIsSwipeRefreshEnable(true)
                    }
                }
                // The enclosing view's inherited dispatchTouchEvent result decides whether the
                // event counts as consumed.
                return@setOnTouchListener super.dispatchTouchEvent(event)
            }
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    refreshCalendar()
                }
            })
        }
    }

    open fun refreshCalendar() {
        val currentItem = binding.viewPagerWeek.currentItem
        if (adapter.itemCount > currentItem) {
            try {
                // Posting defers the rebind (update plus select) until after the page change
                // finishes.
                binding.viewPagerWeek.post { adapter.notifyItemChanged(currentItem)}
            } catch (e: IllegalStateException) {

            }
        }
        // ViewPager2's child at index 0 is its internal RecyclerView, and the only way to reach
        // the bound WeeklyViewHolder for the current page.
        val pagerAdapterPos = (binding.viewPagerWeek[0] as RecyclerView).findViewHolderForAdapterPosition(currentItem)
        val weeklyView = (pagerAdapterPos as? WeeklyViewHolder)?.weeklyView
        val dailyView = weeklyView?.getChild( adapter.beforeSelectedDayOfWeekIndex)

        if (pagerAdapterPos != null && dailyView != null) {
            // 이전에 선택된 항목이 있으면 적용
            val ftrYn = dailyView.data?.ftrYn
            // The remembered weekday is clicked again only if its day has a ftrYn value that is
            // not Y and the view is enabled; a null ftrYn falls through to today.
            if (ftrYn != null && !StringUtil.isY(ftrYn) && dailyView.isEnabled) {
                dailyView.performClick()
                return
            }

            // 없으면 오늘 요일 항목을 선택
            val todayDayOfWeek = Calendar.getInstance()[Calendar.DAY_OF_WEEK]
            val fixKeyDailyView = (pagerAdapterPos as? WeeklyViewHolder)?.weeklyView?.getChild(todayDayOfWeek - 1)
            adapter.beforeSelectedDayOfWeekIndex = todayDayOfWeek - 1
            if (fixKeyDailyView != null) {
                fixKeyDailyView.performClick()
            }
            else {
                onWeeklyCalendarItemSelectedListener?.invoke(null,null, todayDayOfWeek - 1)
                onDailyViewSelectedListener(weeklyView, dailyView, todayDayOfWeek - 1)
            }
        } else {
            // No holder is bound yet, so only the remembered index is reported and the labels are
            // refreshed.
            onWeeklyCalendarItemSelectedListener?.invoke(null, null, adapter.beforeSelectedDayOfWeekIndex)
            onDailyViewSelectedListener(null, null, adapter.beforeSelectedDayOfWeekIndex)
        }
    }

    /**
     * updateSelectedDate returns the page for the date (for example 3 for a date three weeks
     * back), and refreshCalendar then selects a day on that page.
     */
    fun setDate(date: Date) {
        setDateTitle()
        binding.viewPagerWeek.setCurrentItem(adapter.updateSelectedDate(date))
        refreshCalendar()
    }

    open fun setDateTitle(percent: Float = titlePercent) {
        titlePercent = percent
        val mainColor = ContextCompat.getColor(context, R.color.color_000000)
        // The day suffix's alpha is 255 * (1 - percent): 0.5 gives 127, and 0 gives a fully opaque
        // 255.
        val subColor = Color.argb((255 * (1 - percent)).toInt(), Color.red(mainColor), Color.green(mainColor), Color.blue(mainColor))
        // Falls back to the current time when nothing is selected yet.
        val calendar = Calendar.getInstance().also {
            adapter.selectedDate?.let(it::setTime)
        }
        val builder = SpannableStringBuilder()
        var span = ForegroundColorSpan(mainColor)
        var startIndex = builder.length
        builder.append(String.format(Locale.getDefault(), "%d년 %d월", calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1))
        builder.setSpan(span, startIndex, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // At percent 1 only year and month are shown; any lower value appends the day in the
        // fading colour.
        if (percent != 1f) {
            span = ForegroundColorSpan(subColor)
            startIndex = builder.length
            builder.append(String.format(Locale.getDefault(), " %d일", calendar[Calendar.DATE]))
            builder.setSpan(span, startIndex, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        binding.textTitle.text = builder
    }

    open fun onDailyViewSelectedListener(weeklyView:WeeklyView?, dailyView: DailyView?, indexDayOfWeek: Int) {
        setDateTitle()
        val todayOfWeek = Calendar.getInstance()[Calendar.DAY_OF_WEEK]
        dayOfWeekViews.forEachIndexed { i, textView ->
            if (textView?.isSelected == true) {
                textView?.isSelected = false
            }
            // After the reset above, every non-null label is unselected, so today's colour applies
            // only on page 0, the current week; Sunday and Saturday get their own colours.
            if (textView?.isSelected == false && binding.viewPagerWeek.currentItem == 0 && i + 1 == todayOfWeek) {
                textView?.setTextColor(context.getColor(R.color.color_05a4bb))
            } else if (1 == i + 1) {
                textView?.setTextColor(context.getColor(R.color.color_f23b3b))
            } else if (7 == i + 1) {
                textView?.setTextColor(context.getColor(R.color.color_4971fd))
            } else {
                textView?.setTextColor(context.getColor(R.color.color_4a4a4a))
            }
        }
        // getOrNull leaves every label unselected for an out-of-range index, such as -1.
        dayOfWeekViews.getOrNull(indexDayOfWeek)?.apply {
            isSelected = true
            setTextColor(context.getColor(R.color.color_ffffff))
        }

        onWeeklyCalendarItemSelectedListener?.invoke(weeklyView, dailyView, indexDayOfWeek)
    }

    open fun onDayOfWeekClick(view: View) {
        // indexOf turns the label into 0 to 6; nothing happens until a week has been selected.
        adapter.selectedWeeklyView?.getChild(dayOfWeekViews.indexOf(view as TextView))?.performClick()
    }

    /**
     * Keeps the selection state that is shared across pages and turns page positions into
     * week-ending dates.
     */
    class WeeklyCalendarAdapter(private val context: Context) : RecyclerView.Adapter<WeeklyViewHolder>() {

        open var selectedIndex = 0
        open var selectedDate: Date? = null
        open var selectedWeeklyView: WeeklyView? = null
        open var selectedDailyView: DailyView? = null

        open var onItemClickListener: ((selectedWV: WeeklyView?, selectedDV: DailyView?,
                                        indexDayOfWeek: Int)->Unit)? = null

        open var beforeSelectedDayOfWeekIndex: Int = 0

        private val dates = ArrayList<Date>()

        init {
            updateSelectedDate(Date())
        }

        /**
         * Int.MAX_VALUE makes the weeks going back practically unbounded.
         */
        override fun getItemCount(): Int = Int.MAX_VALUE

        override fun onBindViewHolder(holder: WeeklyViewHolder, position: Int) {
            holder.weeklyView.update(getDateAt(position))
            holder.weeklyView.select(selectedDate)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeeklyViewHolder {
            val weeklyView = WeeklyView(context, ::onDailyItemClickListener).apply {
                layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            return WeeklyViewHolder(weeklyView)
        }

        fun onDailyItemClickListener(weeklyView: WeeklyView?, dailyView: DailyView?, indexDayOfWeek: Int) {
            // Falls back to the previously selected day's data, so a null dailyView still updates
            // the date, but selectedDailyView then becomes null.
            val data = dailyView?.data ?: selectedDailyView?.data
            if (data != null ) {
                selectedDailyView?.isSelected = false
                selectedWeeklyView = weeklyView
                selectedDailyView = dailyView
                updateSelectedDate(DateUtil.parse(data.rcrdDt, "yyyyMMdd"))
                selectedDailyView?.isSelected = true
            }
            // This runs after updateSelectedDate, which sets the index from the parsed date, so
            // the clicked index wins.
            beforeSelectedDayOfWeekIndex = indexDayOfWeek
            onItemClickListener?.invoke(weeklyView, dailyView, indexDayOfWeek)
        }

        /**
         * Stores the date and its weekday index, rebinds every page and returns the page position
         * for the caller to scroll to.
         */
        open fun updateSelectedDate(date: Date): Int {
            DeLog.d(WeeklyCalendarAdapter::class.java.simpleName, ">> $date")
            val calendar = Calendar.getInstance()
            calendar.time = date
            // date to position
            beforeSelectedDayOfWeekIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1
            selectedDate = date
            selectedIndex = weeksBetween(date)
            notifyDataSetChanged()
            return selectedIndex
        }

        /**
         * Returns the page position for a date, counted in weeks back from today's week: the whole
         * weeks between the Saturdays of the two weeks, as getDateAt steps back, so today in week 20
         * and a date in week 17 gives 3, also across the end of a year.
         */
        fun weeksBetween(selectedDate: Date): Int {
            val today = Calendar.getInstance()
            val prev = Calendar.getInstance().also {
                it.time = selectedDate
            }
            today.add(Calendar.DATE, 7 - today[Calendar.DAY_OF_WEEK])
            prev.add(Calendar.DATE, 7 - prev[Calendar.DAY_OF_WEEK])
            // Rounding absorbs the extra or missing hour across a daylight-saving change and the
            // different times of day (for example 2.994 weeks rounds to 3).
            return Math.round((today.timeInMillis - prev.timeInMillis) / (7 * 24 * 60 * 60 * 1000.0)).toInt()
        }

        /**
         * Returns the cached Saturday for the page, or computes it as the Saturday of the week
         * that is position weeks before now.
         */
        open fun getDateAt(position: Int): Date {
            return dates.getOrNull(position) ?: Calendar.getInstance().apply {
                add(Calendar.WEEK_OF_YEAR, -position)
                add(Calendar.DATE, 7 - this[Calendar.DAY_OF_WEEK])
                // Fills each missing slot from dates.size up to position, so indexes stay aligned:
                // for an empty cache and position 2, it adds this week's Saturday at 0, last
                // week's at 1, then the computed date at 2.
                if (position >= dates.size) {
                    for (i in dates.size until position) {
                        dates.add(i, Calendar.getInstance().also {
                            it.time = time
                            it.add(Calendar.WEEK_OF_YEAR, position - dates.size)
                        }.time)
                    }
                }
                dates.add(position, time)
            }.time
        }
    }

    /**
     * refreshCalendar casts to this type to reach the page's WeeklyView.
     */
    class WeeklyViewHolder(val weeklyView: WeeklyView) : BaseViewHolder(weeklyView)

}
