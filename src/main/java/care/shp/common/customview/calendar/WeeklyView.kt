/*
 * Shows one week as a row of seven DailyView children and loads that week's meal records from the
 * server. update(focusDate) works out the week's reference date, sends a MealWeeklyModel request,
 * and handles the reply in a coroutine on the main dispatcher. Each record goes to its view in
 * reverse order, and each enabled view gets a click listener. The listener and getChild both use
 * the same day index, 6 - child position. select marks whichever child reports the same day as a
 * given date.
 */
package care.shp.common.customview.calendar

import android.content.Context
import android.widget.LinearLayout
import care.shp.SHPApplication
import care.shp.library.util.DateUtil
import care.shp.model.server.MealWeeklyModel
import care.shp.server.RequestManager
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WeeklyView(context: Context, private val onWeeklyCalendarItemSelectedListener: (WeeklyView, DailyView, indexDayOfWeek: Int) -> Unit) : LinearLayout(context) {
    private val dailyViews: ArrayList<DailyView> = ArrayList()
    private var weekStartDate: Date? = null

    init {
        for (i in 0..<7) {
            val view: DailyView = DailyView(context)
            dailyViews.add(view)
            addView(view)
        }
    }

    private fun requestWeekData(focusDate: Date) {
        try {
            val calendar = Calendar.getInstance().also {
                it.time = focusDate
            }
            // 요일 값만큼 날짜를 되돌려 주 기준일을 구한다
            calendar.add(Calendar.DATE, 0 - calendar.get(Calendar.DAY_OF_WEEK))
            weekStartDate = calendar.time
            val model = MealWeeklyModel(null, DateUtil.format(calendar.time, "yyyyMMdd"))
            // If the request throws RequestException, the error dialog is shown and the coroutine
            // returns before any view is touched.
            CoroutineScope(Dispatchers.Main).launch {
                val response = try {
                    SHPApplication.instance.requestManager.sendRequestSync(context, model)
                } catch (e: RequestManager.RequestException) {
                    e.showErrorDialog(context)
                    return@launch
                }
                for ((idx, view) in dailyViews.withIndex()) {
                    // 뷰 순서와 기록 순서는 반대로 매칭된다
                    response?.mealRecord?.getOrNull(6 - idx)?.let {
                        view.update(it)
                    }

                    // update can run many times on the same views, so disabled views have their
                    // listener cleared and no listener from an earlier week stays behind.
                    if (view.isEnabled) {
                        view.setOnClickListener {
                            view.isSelected = true
                            // Passes the same index the record came from, and getChild turns it
                            // back into this view.
                            onWeeklyCalendarItemSelectedListener(this@WeeklyView, view, 6 - idx)
                        }
                    } else {
                        view.setOnClickListener(null)
                    }
                }
            }
        } catch (e: RequestManager.RequestException) {
            e.showErrorDialog(context)
        } catch (e: Exception) {
        }
    }

    fun getChild(indexDayOfWeek: Int): DailyView {
        // The day index is the reverse of child order: index 2 returns child 4, and index 0
        // returns the last child.
        return super.getChildAt(6 - indexDayOfWeek) as DailyView
    }

    fun select(date: Date?) {
        if (date == null) {
            return
        }
        // Only the first view matching the date is set selected, and other views keep their
        // current selected state.
        dailyViews.find { view -> view.isSameDay(date) }?.isSelected = true
    }

    fun update(focusDate: Date) {
        // Each call starts a new request.
        requestWeekData(focusDate)
    }
}
