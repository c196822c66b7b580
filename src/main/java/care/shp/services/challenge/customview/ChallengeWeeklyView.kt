/*
 * Shows one week of challenge step records as a titled row of seven day cells in a seven-column
 * grid. Assigning data copies the records into the view's own list and tells CalendarAdapter to
 * rebind. The adapter always reports seven cells and binds the record at the same index when one
 * exists, so a shorter list leaves trailing cells unbound. Each CalendarViewHolder picks text
 * colour, transparency, stamp image and the today checkbox from its record, the program date range
 * and its cell index. mTodayIndex is shared across bindings, so whether a later cell counts as
 * after today depends on the today cell having been bound first.
 */
package care.shp.services.challenge.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.library.ui.base.BaseViewHolder
import care.shp.library.util.DateUtil
import care.shp.library.util.StringUtil
import care.shp.services.challenge.activity.ChallengeActivity
import care.shp.services.challenge.model.ChallengeMyStatusModel

class ChallengeWeeklyView(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet) {

    /**
     * Grid cell indices that keep their own fixed text colours in setView, whether or not they
     * fall in the program.
     */
    companion object {
        const val SUNDAY = 0
        const val SATURDAY = 6
    }

    var mRecyclerView: RecyclerView
    var mAdapter: CalendarAdapter? = null
    var tvTitle: TextView

    /**
     * The setter replaces the contents rather than the reference, so the adapter keeps reading the
     * same list object.
     */
    var data: ArrayList<ChallengeMyStatusModel.RS.WeekStepInfo> = arrayListOf()
        set(value) {
            field.clear()
            field.addAll(value)
            mAdapter?.notifyDataSetChanged()
        }

    /**
     * Index of the most recently bound cell flagged as today, or -1 until one is bound; it is
     * written only in setView.
     */
    var mTodayIndex = -1

    init {
        val inflatedView =
            LayoutInflater.from(context).inflate(R.layout.view_challenge_weekly, this, false)
        addView(inflatedView)

        tvTitle = findViewById(R.id.tv_title)

        val tmpRecyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // Seven spans match the seven cells from getItemCount, so the week fills exactly one row.
        val gridLayoutManager = GridLayoutManager(context, 7)
        tmpRecyclerView.layoutManager = gridLayoutManager
        val tmpAdapter = CalendarAdapter()
        tmpRecyclerView.adapter = tmpAdapter
        mAdapter = tmpAdapter
        mRecyclerView = tmpRecyclerView
    }

    fun setTitle(title: String?) {
        this.tvTitle.text = title
    }

    inner class CalendarViewHolder(v: View) : BaseViewHolder(v) {

        private val tvDateName = v.findViewById<TextView>(R.id.tv_date_name)
        private val tvDateNumber = v.findViewById<TextView>(R.id.tv_date_number)
        private val imgStamp = v.findViewById<ImageView>(R.id.img_stamp)

        fun setView(any: Any, position: Int) {
            val data = any as ChallengeMyStatusModel.RS.WeekStepInfo
            // Both program bounds are converted from yyyy-MM-dd to yyyyMMdd so they can be
            // compared with chkupDt, whose characters 6 and 7 are shown as the day number.
            val programStartDate = DateUtil.format(
                ChallengeActivity.PROGRAM_START_DATE,
                "yyyy-MM-dd",
                "yyyyMMdd"
            )
            val programEndDate = DateUtil.format(
                ChallengeActivity.PROGRAM_END_DATE,
                "yyyy-MM-dd",
                "yyyyMMdd"
            )
            val checkUpDate = data.chkupDt
            // A record with no check-up date is treated as outside the program.
            val isProgramDate =
                checkUpDate?.let { DateUtil.between(it, b = programStartDate, c = programEndDate) }
                    ?: false
            val isTodayData = StringUtil.isY(data.todayChk)
            if (isTodayData) mTodayIndex = position
            // A cell counts as after today only if a today cell was already bound at a smaller
            // index; with today at 3, cells 4 to 6 get true, but a cell bound before cell 3 gets
            // false.
            var isNotToday = mTodayIndex != -1 && mTodayIndex < position
            val isChallenge = data.attnYn == 1

            var isTintDefault = true

            // Today inside the program is white. Otherwise cells 0 and 6 keep their own colours
            // and are only dimmed when outside the program, while other cells use the darker grey
            // inside the program and the lighter grey outside it.
            val colorResId =
                if (isProgramDate && isTodayData) {
                    android.R.color.white
                } else {
                    when (position) {
                        SUNDAY -> {
                            if (!isProgramDate) isTintDefault = false
                            R.color.color_ff621d
                        }
                        SATURDAY -> {
                            if (!isProgramDate) isTintDefault = false
                            R.color.color_63c2d0
                        }
                        else -> {
                            if (isProgramDate) {
                                R.color.color_666666
                            } else {
                                R.color.color_b3b3b3
                            }
                        }
                    }
                }
            val color = context.getColor(colorResId)


            itemView.alpha = if(isTintDefault) 1f else 0.5f
            tvDateName.text = DateUtil.DAY_OF_WEEK_TEXT[position]
            tvDateName.setTextColor(color)
            tvDateNumber.setTextColor(color)
            tvDateNumber.text = data.chkupDt?.substring(6, 8)



            // The stamp shows only inside the program, and there only for an attended day or a day
            // not after today.
            imgStamp.visibility = if ((isChallenge || !isNotToday) && isProgramDate) VISIBLE else GONE

            // Branch order matters: attended today gets the today stamp, any other attended day
            // the normal stamp, a later day no image (resource 0), and an earlier unattended day
            // the fail stamp.
            val stampResId = when {
                isChallenge && isTodayData -> R.drawable.icon_challenge_calendar_stamp_today
                isChallenge -> R.drawable.icon_challenge_calendar_stamp
                isNotToday -> 0
                else -> R.drawable.icon_challenge_calendar_stamp_fail
            }

            imgStamp.setImageResource(stampResId)
            itemView.findViewById<CheckBox>(R.id.chk_today_yn).isChecked = isTodayData && isProgramDate
        }
    }

    inner class CalendarAdapter : RecyclerView.Adapter<CalendarViewHolder>() {

        override fun onBindViewHolder(holder: CalendarViewHolder, position: Int) {

            // Guards against data holding fewer than seven records, since getItemCount does not
            // depend on data.
            if (data.size > position) {
                data[position].let {
                    holder.setView(it, position)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarViewHolder {
            return CalendarViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.view_holder_challenge_main_weekly, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return 7
        }
    }
}
