/*
 * One day cell of a meal-intake calendar row: a 28dp square label centred in a column that takes
 * an equal share of the row's width. update binds a MealRecord, showing its day of month over the
 * record's progress image, disabling the cell when ftrYn is Y and colouring the text by weekday.
 * isSameDay then matches the bound record's date against another date, and clear blanks the label.
 */
package care.shp.common.customview.calendar

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import care.shp.R
import care.shp.library.util.DisplayUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.MealIntakeDailyModel
import java.util.Calendar
import java.util.Date

class DailyView : LinearLayout {
    private lateinit var dayText: TextView
    var data: MealIntakeDailyModel.RS.MealRecord? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    private fun init(context: Context) {
        // Zero width with weight 1 lets sibling cells split the row evenly, e.g. seven cells each
        // get a seventh.
        val params = LayoutParams(0, LayoutParams.MATCH_PARENT).apply {
            weight = 1f
        }
        layoutParams = params
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        dayText = TextView(context).apply {
            val size = DisplayUtil.convertDpToPixel(28f)
            layoutParams = LayoutParams(size, size)
            gravity = Gravity.CENTER
            textSize = 14f
            setTextAppearance(R.style.Renewal_TextView_4a4a4a)
        }
        addView(dayText)
    }

    /**
     * Leaves data and isEnabled untouched, so isSameDay still answers for the last bound record.
     */
    fun clear() {
        dayText.text = null
        dayText.setBackgroundResource(android.R.color.transparent);
    }

    fun isSameDay(date: Date): Boolean {
        // With no record or no calendar bound, no date matches.
        val dayCalendar = data?.calendar ?: return false
        val dateCalendar = Calendar.getInstance().apply {
            time = date
        }

        // Only the calendar date matters, so compare the year and the day of the year.
        return dayCalendar.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR) &&
            dayCalendar.get(Calendar.DAY_OF_YEAR) == dateCalendar.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * isEnabled must be set before the style branch, which reads it; disabled cells get the grey
     * style whatever the weekday.
     */
    fun update(data: MealIntakeDailyModel.RS.MealRecord) {
        this.data = data
        val calendar = data.calendar
        calendar?.get(Calendar.DAY_OF_MONTH).toString().let {
            dayText.text = it
        }

        // progressImage is used directly as a drawable resource id for the label's background.
        val resId = data.progressImage
        dayText.setBackgroundResource(resId);
        // 활성화 상태 결정
        isEnabled = !StringUtil.isY(data.ftrYn)

        if (isEnabled) {
            // 일요일 빨간색, 토요일 파란색
            when (calendar?.get(Calendar.DAY_OF_WEEK)) {
                Calendar.SUNDAY -> {
                    dayText.setTextAppearance(R.style.Renewal_TextView_f23b3b)
                }

                Calendar.SATURDAY -> {
                    dayText.setTextAppearance(R.style.Renewal_TextView_4971fd)
                }

                else -> {
                    dayText.setTextAppearance(R.style.Renewal_TextView_1a1a1a)
                }
            }
        } else {
            dayText.setTextAppearance(R.style.Renewal_TextView_c5c7c7)
        }
    }
}
