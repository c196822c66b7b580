/*
 * Loads and shows one day's activity for whichever date the weekly calendar holds. A calendar
 * selection or a date from the month dialog leads to requestDailyData, which keeps its request in
 * dailyModel so a token-refresh retry can resend it; dailyListener then fills the message and
 * showDailyData fills the totals and the record list. Rows open the result screen and the record
 * button opens the input screen, both under REQUEST_EXERCISE_RESULT, and onActivityResultCallback
 * either shows the day's data they return or fetches it again.
 */
package care.shp.services.dashboard.activity.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.customview.calendar.WeeklyProgressCalendarView
import care.shp.common.utils.DialogUtil
import care.shp.dialog.CommonCalendarDialog
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.DateUtil
import care.shp.library.util.StringUtil
import care.shp.model.data.ExerciseDailyData
import care.shp.model.server.ActivityExerciseDailyModel
import care.shp.services.dashboard.activity.activity.ActivityInputExerciseActivity
import care.shp.services.dashboard.activity.activity.ActivitySelectExerciseActivity
import care.shp.services.dashboard.activity.activity.ExerciseResultActivity
import care.shp.services.dashboard.activity.interfaces.IDashboardUpdate
import care.shp.services.dashboard.home.fragment.BaseHomeCalendarFragment

/**
 * The Activity tab: for the day picked in the weekly calendar it shows the server's message, burnt
 * calories and steps against their goals and the day's exercise records
 * (ActivityExerciseDailyModel). A record opens its result screen; the start button opens the
 * exercise selection, whose result (code 30) makes GroundActivity refresh this tab; the record button
 * opens the manual record input for the day shown.
 */
class ActivityDailyFragment : BaseHomeCalendarFragment(), IDashboardUpdate {

    companion object {
        /**
         * The result and input screens both return under this code, so one branch handles them;
         * the start button's 30 goes through the host activity instead.
         */
        private const val REQUEST_EXERCISE_RESULT = 31

        fun newInstance(): ActivityDailyFragment = ActivityDailyFragment()
    }

    /**
     * Set in onCreateView; refresh checks isInitialized because it can run before the view exists.
     */
    private lateinit var weeklyCalendar: WeeklyProgressCalendarView
    private lateinit var textMessage: TextView
    private lateinit var textCalorie: TextView
    private lateinit var textGoalCalorie: TextView
    private lateinit var textWalkCount: TextView
    private lateinit var textGoalWalkCount: TextView
    private lateinit var textEmpty: TextView
    private val exerciseAdapter = ExerciseAdapter()
    /**
     * Replaced on each request and read again when a refreshed token makes the same request go out
     * a second time.
     */
    private var dailyModel: ActivityExerciseDailyModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_activity_daily, container, false)
        // Runs before the lookups; recyclerView below is nullable, and the list only gets its
        // manager and adapter when it is set.
        initView(view)
        weeklyCalendar = view.findViewById(R.id.weekly_progress_calendar)
        textMessage = view.findViewById(R.id.text_activity_message)
        textCalorie = view.findViewById(R.id.text_burn_calorie)
        textGoalCalorie = view.findViewById(R.id.text_goal_calorie)
        textWalkCount = view.findViewById(R.id.text_walk_count)
        textGoalWalkCount = view.findViewById(R.id.text_goal_walk_count)
        textEmpty = view.findViewById(R.id.text_exercise_empty)
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = exerciseAdapter
        }
        // The three arguments are ignored; requestDailyData reads the date straight from
        // weeklyCalendar.
        weeklyCalendar.onWeeklyCalendarItemSelectedListener = { _, _, _ -> requestDailyData() }
        weeklyCalendar.onMonthlyCalendarClickListener = View.OnClickListener { showCalendarDialog() }
        // Launched through the activity, so code 30 comes back to the activity and not to this
        // fragment's onActivityResultCallback.
        view.findViewById<View>(R.id.button_start_exercise).setOnClickListener {
            (requireActivity() as BaseActivity).launchActivityForResult(Intent(requireContext(), ActivitySelectExerciseActivity::class.java), 30)
        }
        // A record typed in for the day shown comes back with that day's totals, as a changed record does.
        view.findViewById<View>(R.id.button_input_exercise).setOnClickListener {
            // The date goes as eight digits, year then month then day, or as null when the
            // calendar has no date.
            launchActivityForResult(Intent(requireContext(), ActivityInputExerciseActivity::class.java)
                .putExtra("activity_input_date", weeklyCalendar.date?.let { DateUtil.format(it, "yyyyMMdd") }), REQUEST_EXERCISE_RESULT)
        }
        return view
    }

    override fun isCalendarMode(): Int = 3

    override fun refresh() {
        refresh(null)
    }

    /**
     * The bundle is not used; without a view yet the call does nothing.
     */
    override fun refresh(bundle: Bundle?) {
        if (this::weeklyCalendar.isInitialized) weeklyCalendar.refreshCalendar()
    }

    override fun requestDailyData() {
        // Without a selected date no request is sent and the screen keeps what it shows.
        val date = weeklyCalendar.date ?: return
        dailyModel = ActivityExerciseDailyModel(DateUtil.format(date, "yyyyMMdd"))
        requestManager.sendRequest(activity, dailyModel, dailyListener)
    }

    private val dailyListener = object : IHTTPListener() {
        override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
            // A renewed token means this answer is not the day's data, so the request in
            // dailyModel goes out again with this listener.
            if (refreshToken) {
                requestManager.sendRequest(activity, dailyModel, this)
            } else if (isAttached) {
                val rs = result as ActivityExerciseDailyModel.RS
                textMessage.text = rs.activityMessage
                // An empty message hides the whole text view, not just its text.
                textMessage.visibility = if (StringUtil.isNotEmpty(rs.activityMessage)) View.VISIBLE else View.GONE
                showDailyData(rs.dailyExerciseData)
            }
        }

        override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
            // Only a dialog is shown; the figures and list already on screen stay.
            DialogUtil.showFailDialog(activity, code, null)
        }
    }

    /**
     * Null data, or any null field in it, shows as zero and an empty list.
     */
    private fun showDailyData(data: ExerciseDailyData?) {
        textCalorie.text = StringUtil.toMoneyFormat(data?.totalCalory ?: 0)
        textGoalCalorie.text = getString(R.string.activity_daily_goal_calorie, StringUtil.toMoneyFormat(data?.goalCalory ?: 0))
        textWalkCount.text = StringUtil.toMoneyFormat(data?.walkCount ?: 0)
        textGoalWalkCount.text = getString(R.string.activity_daily_goal_walk, StringUtil.toMoneyFormat(data?.goalWalkCount ?: 0))
        exerciseAdapter.items = data?.exerciseTimeList ?: emptyList()
        // Uses the list just set on the adapter, so the empty text and the rows always agree.
        textEmpty.visibility = if (exerciseAdapter.items.isEmpty()) View.VISIBLE else View.GONE
        notifyFragmentChanged()
    }

    private fun showCalendarDialog() {
        // Returns when detached, before requireContext could throw.
        if (context == null) return
        CommonCalendarDialog(requireContext(), object : CommonCalendarDialog.ICalendarDialogListener() {
            override fun onDateSelected(date: String) {
                // The dialog hands back yyyyMMdd text, which is parsed with that same pattern.
                weeklyCalendar.setDate(DateUtil.parse(date, "yyyyMMdd"))
            }
        }).apply {
            isCallApi(true)
            isActivityScreen(true)
            setHideTitle(true)
            // Opens the dialog on the day shown now.
            setSelectedDate(weeklyCalendar.date)
            show()
        }
    }

    /**
     * Sends the record's id, start time and type; the screen's answer comes back under
     * REQUEST_EXERCISE_RESULT.
     */
    private fun openResult(item: ExerciseDailyData.ExerciseTimeList) {
        launchActivityForResult(Intent(requireContext(), ExerciseResultActivity::class.java).apply {
            putExtra("exerciseId", item.exerciseId)
            putExtra("dateTime", item.startDateTime)
            putExtra("exerciseType", item.exerciseType)
        }, REQUEST_EXERCISE_RESULT)
    }

    /**
     * A relabelled or deleted record comes back with the day's new totals.
     */
    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK counts; when the extra is missing or not ExerciseDailyData, the day is
        // fetched from the server instead.
        if (requestCode == REQUEST_EXERCISE_RESULT && resultCode == Activity.RESULT_OK) {
            (data?.getSerializableExtra("ACTIVITY_DAILY_DATA") as? ExerciseDailyData)?.let { showDailyData(it) } ?: requestDailyData()
        }
        super.onActivityResultCallback(requestCode, resultCode, data)
    }

    /**
     * One row per record: name, time span and minutes, burnt calories.
     */
    private inner class ExerciseAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Each new list redraws every row with notifyDataSetChanged.
         */
        var items: List<ExerciseDailyData.ExerciseTimeList> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount(): Int = items.size

        /**
         * A bare holder; onBindViewHolder finds the text views each time it binds.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_activity_daily_exercise, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            holder.itemView.apply {
                findViewById<TextView>(R.id.text_exercise_name).text = item.exerciseName
                // Both times are parsed as yyyyMMddHHmmss, and dateTime is used as the end; a
                // start of 09:30, an end of 10:15 and exrcsingMm 45 give "09:30 ~ 10:15 (45"
                // followed by the minute unit and ")".
                findViewById<TextView>(R.id.text_exercise_time).text = String.format("%s ~ %s (%d%s)",
                    DateUtil.format(item.startDateTime, "yyyyMMddHHmmss", "HH:mm"),
                    DateUtil.format(item.dateTime, "yyyyMMddHHmmss", "HH:mm"),
                    item.exrcsingMm, context.getString(R.string.common_unit_minute))
                findViewById<TextView>(R.id.text_exercise_calorie).text =
                    String.format("%s%s", StringUtil.toMoneyFormat(item.calory), context.getString(R.string.common_unit_kilo_calorie))
                // Set on every bind so the click opens the item now bound, not the one the row
                // held earlier.
                setOnClickListener { openResult(item) }
            }
        }
    }
}
