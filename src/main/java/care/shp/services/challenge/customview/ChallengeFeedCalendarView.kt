/*
 * Shows one month of a challenge as a seven-column grid with a weekday header, a month title and
 * arrows that step the month back or forward. Everything that depends on the month reads the
 * shared mCalendar, which is kept on day 1 of the displayed month. Cell positions, titles and date
 * strings are all derived from it, and moving the month or calling setData changes it and then
 * rebinds the grid. Until setData stores a non-null start date, the grid has no cells. The
 * selected day is remembered as a text key and a grid position, shared by the cell binder and the
 * click handler, and reported through onDateClick.
 */
package care.shp.services.challenge.customview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.get
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.library.ui.base.BaseViewHolder
import care.shp.library.util.DateUtil
import care.shp.library.util.StringUtil
import care.shp.services.challenge.activity.ChallengeActivity
import care.shp.services.challenge.model.ChallengeCalendarInfoModel
import java.util.Calendar

class ChallengeFeedCalendarView(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs) {
    /**
     * Always points at day 1 of the displayed month; getFirstDayOffset and every cell position
     * rely on that.
     */
    private val mCalendar = Calendar.getInstance().apply { set(Calendar.DATE, 1) }
    private var mClickedPosition = -1
    /**
     * Selected day as a key made of getTitle() plus the two-digit day, e.g. "2024. 03" + "05" =
     * "2024. 0305", which has the same shape as mTodayFormat so it can be compared with mToday
     * directly.
     */
    private var mClickedDate: String? = null
    private val mTodayFormat = "yyyy. MMdd"
    /**
     * Read once when the view is built, so the today highlight does not move if the view outlives
     * the day it was created on.
     */
    private var mToday: String = DateUtil.getTodayDate(mTodayFormat)

    var onDateClick: ((String) -> Unit)? = null
    /**
     * Receives mCalendar itself, not a copy, after each arrow step.
     */
    var onChangeMonth: ((Calendar) -> Unit)? = null

    private var mProgramStartDate: String? = null
    private var mProgramEndDate: String? = null

    private val btnLeft: ImageView
    private val btnRight: ImageView
    private val tvCalendarTitle: TextView
    private var mAdapter: ChallengeCalendarAdapter? = null
    private val mRecyclerView: RecyclerView
    private val mDayTextLayout: LinearLayout

    init {
        val inflater = LayoutInflater.from(context)
        addView(
            inflater.inflate(
                R.layout.view_challenge_feed_calendar,
                this,
                false
            )
        )

        btnLeft = findViewById(R.id.img_month_left)
        btnLeft.setOnClickListener { moveCalendar(-1) }
        btnRight = findViewById(R.id.img_month_right)
        btnRight.setOnClickListener { moveCalendar(1) }
        tvCalendarTitle = findViewById(R.id.tv_calendar_title)
        mDayTextLayout = findViewById(R.id.dayTextLayout)

        mRecyclerView = findViewById<RecyclerView>(R.id.calendarListView).apply {
            mAdapter = ChallengeCalendarAdapter()
            adapter = mAdapter
            layoutManager = GridLayoutManager(context, 7)
        }
        // For non-calorie challenges the first four legend children are hidden and the sixth
        // child, cast to TextView, is relabelled, so the legend layout needs at least six
        // children.
        if (!ChallengeActivity.IS_CALORIE_TYPE) {
            val textLayout = findViewById<LinearLayout>(R.id.legendLayout)
            for (i in 0 until 4) {
                textLayout[i].visibility = View.GONE
            }
            (textLayout[5] as TextView).text = "목표달성"
        }
    }

    /**
     * Builds the yyyy-MM-dd string for a day of the displayed month; this is the form passed to
     * isChallengePeriod and to onDateClick.
     */
    private fun getDate(date: Int): String = Calendar.getInstance().let {
        it.set(mCalendar[Calendar.YEAR], mCalendar[Calendar.MONTH], date)
        return DateUtil.format(it.time, "yyyy-MM-dd")
    }

    private fun getDayTextView(index: Int): TextView {
        return TextView(context).apply {
            text = DateUtil.DAY_OF_WEEK_TEXT[index]
            setTextColor(getTextColor(index))
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f)
            layoutParams = LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT).apply {
                weight = 1.0f
            }
        }
    }

    /**
     * Column of day 1 with Sunday as 0: a month starting on Wednesday has DAY_OF_WEEK 4, so three
     * blank cells come first.
     */
    private fun getFirstDayOffset(): Int {
        val dayOfWeek = mCalendar[Calendar.DAY_OF_WEEK]
        return dayOfWeek - 1
    }

    /**
     * index is a column with Sunday at 0, so subtracting 1 from the Calendar constants maps Sunday
     * to 0 and Saturday to 6; those two get their own colors and every other column is white.
     */
    private fun getTextColor(index: Int) = context.getColor(
        when (index) {
            Calendar.SUNDAY - 1 -> R.color.color_e55640
            Calendar.SATURDAY - 1 -> R.color.color_63c2d0
            else -> android.R.color.white
        }
    )

    private fun getTitle(): String {
        val year = mCalendar[Calendar.YEAR]
        val month = mCalendar[Calendar.MONTH] + 1
        return String.format("%d. %02d", year, month)
    }

    /**
     * The weekday header is added only on the first call, because later calls would otherwise
     * stack duplicate labels.
     */
    private fun initTitleView() {
        tvCalendarTitle.text = getTitle()

        if (mDayTextLayout.childCount == 0) {
            for (day in 0 until 7) {
                mDayTextLayout.addView(getDayTextView(day))
            }
        }
    }

    /**
     * date must be in yyyyMMdd form; its year and month are compared with the displayed month, and
     * null counts as a different month.
     */
    private fun isSameMonth(date: String?): Boolean = date?.let {
        return DateUtil.format(date, "yyyyMMdd", "yyyyMM") == DateUtil.format(mCalendar.time, "yyyyMM")
    } ?: false

    /**
     * Steps by the given number of months; mCalendar stays on day 1 because day 1 exists in every
     * month.
     */
    private fun moveCalendar(month: Int) {
        mCalendar.add(Calendar.MONTH, month)
        initTitleView()
        mAdapter?.notifyDataSetChanged()
        onChangeMonth?.invoke(mCalendar)
        setMonthButtonVisibility()
    }

    /**
     * Hides the left arrow while the start month is shown and the right arrow while the end month
     * is shown; with a null date the matching arrow stays visible.
     */
    private fun setMonthButtonVisibility() {
        btnLeft.visibility = when (isSameMonth(mProgramStartDate)) {
            true -> View.INVISIBLE
            else -> View.VISIBLE
        }
        btnRight.visibility = when (isSameMonth(mProgramEndDate)) {
            true -> View.INVISIBLE
            else -> View.VISIBLE
        }
    }

    /**
     * If the program has ended and no day has been picked yet, the end date becomes the selected
     * key and its month is shown; in every other case, including an ended program with an earlier
     * selection, today's month is shown.
     */
    fun setData(
        mProgramStartDate: String?, mProgramEndDate: String?, data: ArrayList<ChallengeCalendarInfoModel.RS.CalendarInfo>, isEndProgram: Boolean) {
        this.mProgramStartDate = mProgramStartDate
        this.mProgramEndDate = mProgramEndDate
        // 프로그램이 종료되었으면 종료일자의 캘린더가 보여지도록 한다.
        var todayString = DateUtil.format(mProgramEndDate, "yyyyMMdd", mTodayFormat)
        var today = DateUtil.getTodayDate(mTodayFormat)

        if (isEndProgram && mClickedDate == null) {
            mClickedDate = todayString
        } else {
            todayString = today
        }

        mCalendar.time = DateUtil.parse(  todayString,mTodayFormat)
        // Restores the day-1 rule that getFirstDayOffset relies on.
        mCalendar[Calendar.DATE] = 1

        initTitleView()
        // Rebinds every cell and also refreshes the arrows for the new month and program dates.
        mAdapter?.setData(data)
    }

    /**
     * Cell count is leading blanks plus the days in the month, and each position is turned into a
     * day with position - offset + 1.
     */
    inner class ChallengeCalendarAdapter :
        RecyclerView.Adapter<ChallengeCalendarViewHolder>() {

        private val data = ArrayList<ChallengeCalendarInfoModel.RS.CalendarInfo>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChallengeCalendarViewHolder {
            val view = LayoutInflater.from(context).inflate(
                R.layout.view_holder_challenge_feed_calendar,
                parent,
                false
            )
            return ChallengeCalendarViewHolder(view)
        }

        override fun onBindViewHolder(holder: ChallengeCalendarViewHolder, position: Int) {
            // Days without a record pass an empty string, which the holder treats as having no
            // record, so it hides the dots.
            holder.setData(getItem(position) ?: "", position)
        }

        /**
         * Returns the record whose certDt equals this cell's yyyy-MM-dd date, or null. For blank
         * leading cells the day is 0 or less and the lenient Calendar rolls it into the previous
         * month, but the holder ignores records for those cells.
         */
        fun getItem(position: Int): ChallengeCalendarInfoModel.RS.CalendarInfo? {
            val date = position - getFirstDayOffset() + 1
            val dayCalendar = Calendar.getInstance().let {
                it[Calendar.YEAR] = mCalendar[Calendar.YEAR]
                it[Calendar.MONTH] = mCalendar[Calendar.MONTH]
                it[Calendar.DATE] = date
                it
            }
            val certDate = DateUtil.format(dayCalendar.time, "yyyy-MM-dd")
            return data.firstOrNull {
                certDate == it.certDt
            }
        }

        /**
         * A null start date empties the grid; otherwise a 31-day month starting on Wednesday gives
         * 31 + 3 = 34 cells.
         */
        override fun getItemCount() =
            if (mProgramStartDate == null) 0 else mCalendar.getActualMaximum(Calendar.DATE) + getFirstDayOffset()

        /**
         * Copies the caller's items into the adapter's own list, so later changes to the caller's
         * list are not seen until setData is called again.
         */
        fun setData(data: ArrayList<ChallengeCalendarInfoModel.RS.CalendarInfo>) {
            this.data.clear()
            this.data.addAll(data)
            notifyDataSetChanged()
            setMonthButtonVisibility()
        }

    }

    inner class ChallengeCalendarViewHolder(v: View) :
        BaseViewHolder(v) {
        private val tvDate: TextView = v.findViewById(R.id.tv_date)
        private val mPointLayout: LinearLayout = v.findViewById(R.id.pointLayout)

        /**
         * any is the day's record or an empty string; position alone decides the day, the blank
         * state and the weekday color.
         */
        override fun setData(any: Any?, position: Int) {
            val certDate = DateUtil.format(mCalendar.time, "yyyyMMdd")

            val date = position - getFirstDayOffset() + 1
            val isOutside = date < 1
            val dateText = if (!isOutside) String.format("%02d", date) else ""
            // Because blank cells fill the leading columns, position modulo 7 is the weekday
            // column, Sunday first.
            val dayOfWeek = Math.floorMod(position, 7)
            val certification = getTitle() + dateText
            var isClicked = certification == mClickedDate
            val isToday = certification == mToday

            // With nothing selected yet, the cell for today selects itself, so today starts out
            // selected the first time it is bound.
            if (mClickedDate == null && isToday) {
                isClicked = true
                mClickedPosition = position
                mClickedDate = certification
            }

            // Records where the selected cell sits so the click handler can rebind it later to
            // clear its highlight.
            if (isClicked) mClickedPosition = position

            // Selected wins over today: a selected today shows the selected circle, and only an
            // unselected today gets the gray one.
            val circleDrawableResId = when {
                isClicked -> R.drawable.background_oval_sea_foam_blue
                isToday -> R.drawable.background_oval_gray500
                else -> android.R.color.transparent
            }

            tvDate.apply {
                // parseInt drops the leading zero kept in dateText for the key, so "05" is shown
                // as 5.
                text = when (isOutside) {
                    true -> ""
                    else -> Integer.parseInt(dateText).toString()
                }
                setTextColor(when (isClicked) {
                    true -> Color.WHITE
                    else -> getTextColor(dayOfWeek)
                })
                setBackgroundResource(circleDrawableResId)
            }
            // Only real days outside the challenge period are dimmed and made unclickable; blank
            // cells stay at full alpha with no listener.
            if (date > 0) {

                // 챌린지 기간
                if (ChallengeActivity.isChallengePeriod(mContext,getDate(date))) {
                    tvDate.alpha = 1.toFloat()
                    tvDate.setOnClickListener {
                        val dateString = getDate(date)

                        // The rebind runs after this handler returns, when mClickedDate already
                        // holds the new key, so the old cell loses its highlight.
                        if (mClickedPosition != -1) {
                            mAdapter?.notifyItemChanged(mClickedPosition)
                        }
                        mClickedPosition = position
                        mClickedDate = certification
                        // The clicked cell is painted directly instead of being rebound.
                        tvDate.setTextColor(Color.WHITE)
                        tvDate.setBackgroundResource(R.drawable.background_oval_sea_foam_blue)
                        onDateClick?.invoke(dateString)
                    }
                } else {
                    tvDate.alpha = 0.5.toFloat()
                    tvDate.setOnClickListener(null)
                }
            } else {
                tvDate.alpha = 1.toFloat()
                tvDate.setOnClickListener(null)
            }

            // The first three children of the point layout follow the excsYn, mealYn and stepYn
            // flags; a non-calorie challenge also gives the third one the blue oval background.
            if (isOutside || any !is ChallengeCalendarInfoModel.RS.CalendarInfo) {
                mPointLayout.visibility = View.GONE
            } else {
                mPointLayout.visibility = View.VISIBLE
                mPointLayout[0].visibility = if (StringUtil.isY(any.excsYn)) View.VISIBLE else View.GONE
                mPointLayout[1].visibility = if (StringUtil.isY(any.mealYn)) View.VISIBLE else View.GONE
                mPointLayout[2].visibility = if (StringUtil.isY(any.stepYn)) View.VISIBLE else View.GONE
                if (!ChallengeActivity.IS_CALORIE_TYPE){
                    mPointLayout[2].setBackgroundResource(R.drawable.background_oval_blue)
                }
            }
        }
    }

}
