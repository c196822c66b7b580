/*
 * Bottom sheet wrapping a CalendarView that reports the tapped day to an ICalendarDialogListener
 * as a yyyyMMdd string and then closes. The API, activity-screen and title flags are plain fields
 * read while the content is built, so they must be set before show. show builds a new sheet
 * through the base builder, createContentView inflates the layout, and bindViews looks up the
 * views. restoreSelectedDate then pushes the remembered date through setSelectedDate, which
 * configures the calendar. A date set before show takes priority over the one passed to show.
 */
package care.shp.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import care.shp.R
import care.shp.common.customview.CalendarView
import care.shp.library.util.DateUtil
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.Date

/**
 * widget_common_calendar_dialog_layout
 * - tv_title
 * - cv_calendar : CalendarView
 * - layoutProgressGuide : 건강퀘스트 Progress Guide
 */
class CommonCalendarDialog : BaseBottomDialog {

    val context: Context
    private val moveYear: Boolean
    private val listener: ICalendarDialogListener

    /**
     * Holds the sheet from the latest show; isAvailable reads it.
     */
    private var bottomSheetDialog : BottomSheetDialog? = null
    private var calendarView: CalendarView? = null
    private var selectedDate: Date? = null
    private var progressGuideLayout: View? = null
    private var callApi: Boolean = false
    private var activityScreen: Boolean = false
    private var hideTitle: Boolean = false

    constructor(context: Context, listener: ICalendarDialogListener) : this(context, false, listener)

    constructor(context: Context, moveYear: Boolean, listener: ICalendarDialogListener) {
        this.context = context
        this.moveYear = moveYear
        this.listener = listener
    }

    override fun createContentView(
        context: Context,
        data: Any,
        dialog: BottomSheetDialog,
        callback: OnBottomDialogActionListener?
    ): View {
        val date = data as Date?

        // content window.
        val view =
            LayoutInflater.from(context).inflate(R.layout.widget_common_calendar_dialog_layout, null, false)

        // An earlier setSelectedDate wins over the date passed in, so reopening keeps the earlier
        // choice.
        if (selectedDate == null) {
            selectedDate = date
        }
        bindViews(view)
        return view
    }

    fun isActivityScreen(isActivityScreen: Boolean) {
        activityScreen = isActivityScreen
    }

    fun isAvailable(): Boolean {
        // True when no sheet has been built yet or the last one is no longer showing.
        return bottomSheetDialog == null || bottomSheetDialog?.isShowing == false
    }

    fun isCallApi(isCallApi: Boolean) {
        callApi = isCallApi
    }

    fun show(date: Date = Date()) : Dialog
    {
        // Each call builds a new sheet with no title and no button labels.
        bottomSheetDialog = createDialog(
            context, null, date,
            null,
            null,
            null
        )
        bottomSheetDialog?.show()
        return bottomSheetDialog!!
    }

    private fun notifyDateSelected(date: Date) {
        // The tapped day goes out as an eight-digit year-month-day string before the sheet is
        // dismissed.
        listener.onDateSelected(DateUtil.format(date, "yyyyMMdd"))
        bottomSheetDialog?.dismiss()
    }

    private fun restoreSelectedDate() {
        selectedDate?.let {
            setSelectedDate(it)
        }
    }

    protected fun bindViews(root: View) {
        calendarView = root.findViewById(R.id.cv_calendar)
        progressGuideLayout = root.findViewById(R.id.layoutProgressGuide)

        root.findViewById<View>(R.id.tv_title).run {
            visibility = if (hideTitle) View.GONE else View.VISIBLE
        }
        // Must run after the lookups above, because setSelectedDate leaves the calendar untouched
        // while calendarView is still null.
        restoreSelectedDate()
    }

    fun setHideTitle(hide: Boolean) {
        hideTitle = hide
    }

    fun setSelectedDate(selectedDate: Date?) {
        // The progress guide appears only when callApi is set and the activity screen is not.
        progressGuideLayout?.visibility = if (callApi && !activityScreen) View.VISIBLE else View.GONE
        // Round-tripping through yyyyMMdd drops the time of day, so the stored field holds
        // midnight of that day.
        this.selectedDate = DateUtil.parse(DateUtil.format(selectedDate, "yyyyMMdd"), "yyyyMMdd")

        // This tests the parameter, not the field. An early call before bindViews finds
        // calendarView null and only records the date for restoreSelectedDate.
        if (selectedDate != null) {
            calendarView?.run {
                setIsHomeMonthlyCalendar(callApi)
                setIsActivityScreen(activityScreen)
                setSelectedDate(selectedDate)
                setIsMoveYear(moveYear)
                holidays = DateUtil.holidaySet

                // Each tap goes to notifyDateSelected, which reports the day and dismisses the
                // sheet.
                onDateClickListener = { date ->
                    notifyDateSelected(date)
                }

                requestCalendarInfoAPI()
            }
        }
    }

    /**
     * Both hooks default to no-ops, so a listener overrides only what it needs.
     */
    abstract class ICalendarDialogListener {
        open fun onDateSelected(date: String) {}
        open fun onCancel() {}
    }
}
