/*
 * Shows one day's health records in a list, switching between step rows read from the local Room
 * database and heart-rate or exercise records read through HealthConnectUtil. The previous and
 * next buttons and a date picker set startTime, endTime and currentDate, and every date change
 * reloads step records. The radio group picks which loader runs. Each loader hands its list to
 * HistoryAdapter.setData on the UI thread, which rebuilds the per-package header views, appends a
 * blank spacer row and refreshes the list. On creation the Health Connect helper is set up and its
 * permission check runs on resume, and the status reported to onUpdateStatus decides whether the
 * screen closes, asks for permission or selects the step category.
 */
package care.shp.services.healthdata.activity

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import care.shp.R
import care.shp.background.HealthConnectUtil
import care.shp.common.base.activity.BaseActivity
import care.shp.common.database.room.dao.StepItem
import care.shp.common.utils.DeLog
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.ToastUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.util.ArrayUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.DisplayUtil
import care.shp.services.dashboard.home.adapter.ItemOffsetDecoration
import care.shp.services.healthdata.holder.ExerciseRecordViewHolder
import care.shp.services.healthdata.holder.HeartRateRecordViewHolder
import care.shp.services.healthdata.holder.StepRecordViewHolder

import android.content.Intent

import java.time.Instant
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implements StatusCallback so HealthConnectUtil can report availability into onUpdateStatus.
 */
class HealthConnectLogActivity : BaseActivity(), HealthConnectUtil.StatusCallback {

    /**
     * Assigned in the launchWhenCreated block of onCreate; the heart-rate, exercise and status
     * paths read it, so they must not run before that block.
     */
    private lateinit var healthConnectUtil: HealthConnectUtil
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    private lateinit var textViewDate: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var headerLayout: LinearLayout

    private lateinit var dataCategoryGroup: RadioGroup

    private var historyAdapter: HistoryAdapter? = null
    /**
     * Written by HistoryAdapter.setData and read by getItemViewType, so every non-spacer row uses
     * the type of the latest load.
     */
    var dataType = TYPE_STEP

    /**
     * Midnight of the selected day after setSelectedDate; the previous and next buttons step from
     * this value.
     */
    var currentDate = Date()
    /**
     * Defaults to today's start in the system zone and to now, so before any date is picked the
     * reads cover today up to the present.
     */
    var startTime: Instant = ZonedDateTime.now().truncatedTo(ChronoUnit.DAYS).toInstant()
    var endTime: Instant = Instant.now()

    /**
     * Holds one kind of record at a time plus a trailing spacer; header views for step packages
     * live outside the list in headerLayout.
     */
    inner class HistoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        // Mixed list of StepItem, HeartRateRecord or ExerciseSessionRecord, followed by the Int 0
        // that marks the spacer.
        private val items = mutableListOf<Any>()
        // Maps package name to step count and is rebuilt on every setData.
        private val packageSteps = HashMap<String, Long>()

        fun setData(data: List<Any>?, type: Int) {
            dataType = type

            // Checked against the incoming list before the spacer is added, so an empty or null
            // load shows the empty view even though the list still has one row.
            findViewById<TextView>(R.id.tv_empty_view).visibility = if(data.isNullOrEmpty()) View.VISIBLE else View.GONE

            items.clear()

            if(ArrayUtil.isNotNullAndEmpty(data)) {
                items.addAll(data!!)
            }

            // set dummy data
            items.add(0)

            // The 0 appended just above is what getItemViewType matches to TYPE_DUMMY, giving an
            // 80dp blank row after the data.
            refreshPackageHeaders()

            // Reads today's step count, not the selected day's, on an IO thread and shows it in a
            // snackbar; this runs on every setData, whatever the record type.
            CoroutineScope(Dispatchers.IO).launch {
                val item = shpApplication.roomManager?.db?.stepItemDao()?.getSamsungHealthCurrentStepCount(DateUtil.getTodayDate())
                runOnUiThread {
                    ToastUtil.snackBar(this@HealthConnectLogActivity, String.format(Locale.getDefault(),"현재 걸음수는 %d보 입니다.", item?.step))
                }
            }

            notifyDataSetChanged()
        }

        // A later StepItem with the same package overwrites the earlier one instead of adding to
        // it: rows A=100, B=50, A=300 give headers A 300 and B 50. A null package name is grouped
        // under the empty string.
        private fun refreshPackageHeaders() {
            headerLayout.removeAllViews()
            packageSteps.clear()

            items.forEach {
                if (it is StepItem) {
                    val packageName = it.packageNm ?: ""
                    packageSteps[packageName] = it.step
                }
            }

            packageSteps.forEach {
                addPackageHeader(Pair(it.key, it.value))
            }
        }

        private fun addPackageHeader(item: Pair<String, Long>) {
            val root = layoutInflater.inflate(R.layout.view_holder_health_connect_header, headerLayout, false)

            val packageNameTv = root.findViewById<TextView>(R.id.tv_package_name)
            packageNameTv.text = item.first

            val totalTextView = root.findViewById<TextView>(R.id.tv_total_step_count)
            totalTextView.text = String.format(Locale.getDefault(), "총 %d걸음", item.second)

            // Inserting at index 0 puts each new header above the ones already added, so headers
            // appear in the reverse of the HashMap's iteration order.
            headerLayout.addView(root, 0)
        }

        override fun getItemViewType(position: Int): Int {
            // Only the spacer equals 0; records of any type compare unequal, so they take the
            // current dataType.
            return if (items[position] == 0) TYPE_DUMMY else dataType
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val viewHolder: RecyclerView.ViewHolder
            // All three data holders inflate the same row layout; any other view type, in practice
            // TYPE_DUMMY, becomes a plain View 80dp tall.
            viewHolder = when (viewType) {
                TYPE_STEP -> {
                    val v: View = layoutInflater.inflate(R.layout.view_holder_health_step_record, parent, false)
                    StepRecordViewHolder(v)
                }
                TYPE_HEART_RATE -> {
                    val v: View = layoutInflater.inflate(R.layout.view_holder_health_step_record, parent, false)
                    HeartRateRecordViewHolder(v)
                }
                TYPE_EXERCISE -> {
                    val v: View = layoutInflater.inflate(R.layout.view_holder_health_step_record, parent, false)
                    ExerciseRecordViewHolder(v)
                }
                else -> {
                    val v = View(this@HealthConnectLogActivity)
                    val px = DisplayUtil.convertDpToPixel(80f)
                    v.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px)
                    DummyViewHolder(v)
                }
            }
            return viewHolder
        }

        // Each cast matches the holder created for dataType, so it holds as long as items and
        // dataType come from the same setData call; the spacer's holder matches none of the checks
        // and binds nothing.
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is StepRecordViewHolder) {
                holder.setView(items[position] as StepItem)
            }

            if (holder is HeartRateRecordViewHolder) {
                holder.setView(items[position] as HeartRateRecord)
            }

            if (holder is ExerciseRecordViewHolder) {
                holder.setView(items[position] as ExerciseSessionRecord)
            }
        }
    }

    /**
     * Plain holder for the spacer row, with nothing to bind.
     */
    inner class DummyViewHolder(v: View) : RecyclerView.ViewHolder(v)

    /**
     * Called by pull-to-refresh; it reloads step records whichever category is selected.
     */
    private fun refreshStepRecords() {
        loadStepRecords()
    }

    private fun confirmDeleteAll(view: View) {
        DialogUtil.showConfirmDialog(this, "Do you want to delete all data?", object : IDialogButtonListener() {

            // Runs only on the confirm button: deletes every step row through the DAO on an IO
            // thread, then reloads the step list on the UI thread so the cleared state shows.
            override fun onRightClick() {
                CoroutineScope(Dispatchers.IO).launch {
                    shpApplication.roomManager?.db?.stepItemDao()?.deleteAll()
                    runOnUiThread {
                        loadStepRecords()
                    }
                }
            }
        })
    }

    private fun showDatePicker(v: View) {
        val dialog = DatePickerDialog(this)

        dialog.setOnDateSetListener { dp, year, month, day ->
            onDateSelected(dp, year, month, day)
        }

        dialog.show()
    }

    private fun onDateSelected(dp: DatePicker, year: Int, month: Int, day: Int) {
        // DatePicker months start at 0, so 1 is added; the result is an eight-digit yyyyMMdd
        // string, e.g. month 0 and day 7 end it in 0107.
        val date = String.format(Locale.getDefault(), "%04d%02d%02d", year, month + 1, day)
        setSelectedDate(date)
    }

    private fun onCategoryChanged(group: RadioGroup?, checkId: Int) {
        when (checkId) {
            R.id.rdo_step -> loadStepRecords()
            R.id.rdo_heart_rate -> loadHeartRateRecords()
            R.id.rdo_exercise -> loadExerciseRecords()
        }
    }

    fun setSelectedDate(date: String) {
        // Appending 000000 and 235959 builds yyyyMMddHHmmss strings for the first and last second
        // of the day, which bound the Health Connect reads.
        startTime = DateUtil.getInstant(date + "000000")
        endTime = DateUtil.getInstant(date + "235959")

        // currentDate comes from startTime, so later previous and next steps start from midnight
        // of this day.
        currentDate = Date.from(startTime)
        textViewDate.text = DateUtil.format(date, "yyyyMMdd", "yyyy.MM.dd (E)")

        // Always reloads step records, even when heart rate or exercise is the selected category.
        loadStepRecords()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Passes -1 or 1 with currentDate to DateUtil.getDate and formats the result back to
            // yyyyMMdd, so the change goes through setSelectedDate like a picked date.
            R.id.btn_prev -> setSelectedDate(DateUtil.format(DateUtil.getDate(-1, 0, 0, currentDate), "yyyyMMdd"))
            R.id.btn_next -> setSelectedDate(DateUtil.format(DateUtil.getDate(1, 0, 0, currentDate), "yyyyMMdd"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_health_connect_log)
        initActionBar(false, "Health Connect")

        // The progress indicator stays up until onUpdateStatus or a loader dismisses it.
        showProgress()

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener { refreshStepRecords() }

        findViewById<ImageButton>(R.id.btn_prev).setOnClickListener(this)		// 일 단위 - 전날
        findViewById<ImageButton>(R.id.btn_next).setOnClickListener(this)		// 일 단위 - 다음날

        textViewDate = findViewById(R.id.tv_date)
        textViewDate.text = DateUtil.getTodayDate("yyyy.MM.dd (E)")
        textViewDate.setOnClickListener { showDatePicker(it) }

        dataCategoryGroup = findViewById(R.id.data_category_group)
        dataCategoryGroup.setOnCheckedChangeListener { group, checkedId ->
            onCategoryChanged(group, checkedId)
        }

        headerLayout = findViewById(R.id.headerLayout)

        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this@HealthConnectLogActivity)

        val offsetDecoration = ItemOffsetDecoration(6)
        recyclerView.addItemDecoration(offsetDecoration)

        historyAdapter = HistoryAdapter()
        recyclerView.adapter = historyAdapter

        // Launched before the resume block, this assigns healthConnectUtil, which the resume block
        // reads, and makes this activity the status callback.
        lifecycleScope.launchWhenCreated {
            healthConnectUtil = HealthConnectUtil.instance
            healthConnectUtil.statusCallback = this@HealthConnectLogActivity
            healthConnectUtil.initialize(this@HealthConnectLogActivity)
            healthConnectUtil.registerForActivityResult(this@HealthConnectLogActivity)
        }

        lifecycleScope.launchWhenResumed {
            healthConnectUtil.checkPermission()
        }

        findViewById<Button>(R.id.btn_delete_all).setOnClickListener { v -> confirmDeleteAll(v) }
    }

    override fun onUpdateStatus(status: Int) {
        super<HealthConnectUtil.StatusCallback>.onUpdateStatus(status)

        // A status of 0 closes the screen.
        if(status == 0) {
            dismissProgress()
            finish()
            return
        }

        // SDK_UNAVAILABLE shows a dialog whose confirm button starts
        // HealthConnectUtil.launchPermission in lifecycleScope.
        if (status == HealthConnectClient.SDK_UNAVAILABLE) {
            dismissProgress()

            DialogUtil.showConfirmDialog(this@HealthConnectLogActivity, "헬스 커넥트 권한 없음", object : IDialogButtonListener() {
                override fun onRightClick() {
                    lifecycleScope.launch {
                        healthConnectUtil.launchPermission()
                    }
                }
            })

            return
        }

        // 200 is accepted alongside SDK_AVAILABLE; any other status does nothing here, so the
        // progress indicator stays showing.
        if(status == HealthConnectClient.SDK_AVAILABLE || status == 200) {
            dismissProgress()

            // The callback result is handled inside runOnUiThread, since dialogs and the radio
            // group must be touched on the UI thread.
            healthConnectUtil.checkSamsungHealthPermissionGranted { data ->
                runOnUiThread {
                    // A true result shows a dialog that opens the Health Connect settings screen;
                    // false shows an alert and checks the step button.
                    if(data) {
                        DialogUtil.showConfirmDialog(
                            this@HealthConnectLogActivity,
                            "삼성헬스 데이터 없음",
                            object : IDialogButtonListener() {
                                override fun onRightClick() {
                                    startActivity(
                                        Intent(HealthConnectClient.ACTION_HEALTH_CONNECT_SETTINGS)
                                    )
                                }
                            })
                    }
                    else {
                        DialogUtil.showAlertDialog(this@HealthConnectLogActivity, "삼성헬스 데이터 있음 == 고로 권한 허용됨.")
                        // Checking rdo_step fires onCategoryChanged and loads step records, but
                        // only if it wasn't already checked, since RadioGroup reports only
                        // changes.
                        dataCategoryGroup.check(R.id.rdo_step)
                    }
                }
            }
        }
    }

    /**
     * Runs in lifecycleScope on the main thread and suspends on the read; a null response passes
     * null to setData, which shows the empty view.
     */
    private fun loadExerciseRecords() {
        lifecycleScope.launch {
            val response = healthConnectUtil.readExercise(startTime, endTime)

            runOnUiThread {
                dismissProgress()

                historyAdapter?.setData(response?.records, TYPE_EXERCISE)
            }

            DeLog.d(this.javaClass.name, ":: readRecord exercise ==> data:" + response?.records)

        }
    }

    /**
     * Same flow as loadExerciseRecords, with heart-rate records and TYPE_HEART_RATE.
     */
    private fun loadHeartRateRecords() {
        lifecycleScope.launch {
            val response = healthConnectUtil.readHeartRate(startTime, endTime)

            runOnUiThread {
                dismissProgress()
                historyAdapter?.setData(response?.records, TYPE_HEART_RATE)
            }

            DeLog.d(this.javaClass.name,":: readRecord heart rate ==> data:" + response?.records)
        }
    }

    private fun loadStepRecords() {
        // Shows progress itself because date changes, pull-to-refresh and deletion reach here
        // directly.
        showProgress()

        CoroutineScope(Dispatchers.IO).launch {
            // Queries the Room step table for the yyyyMMdd of startTime on an IO thread.
            val items = shpApplication.roomManager?.db
                ?.stepItemDao()
                ?.getList(DateUtil.format(Date.from(startTime), "yyyyMMdd"))

            // When the DAO chain yields null, the list, the refresh spinner and the progress
            // indicator are all left as they were.
            if (items != null) {
                runOnUiThread {
                    historyAdapter?.setData(items, TYPE_STEP)
                    swipeRefreshLayout.isRefreshing = false

                    dismissProgress()
                }
            }
        }
    }

    /**
     * TYPE_DUMMY is kept apart from 0 to 2 so the spacer view type never matches a data type.
     */
    companion object {
        const val TYPE_STEP = 0
        const val TYPE_HEART_RATE = 1
        const val TYPE_EXERCISE = 2

        const val TYPE_DUMMY = 100
    }
}
