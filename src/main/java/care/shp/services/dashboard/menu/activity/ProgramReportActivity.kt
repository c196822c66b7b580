/*
 * Shows a program report screen that loads the user's report list, lets one report be picked from
 * a spinner, and draws its sections as five graph views in a scrolling page with a tab bar.
 * onCreate loads the tab names, creates both view models, wires the views and observers in
 * initView, then requests the list. A successful list response fills the spinner; the spinner's
 * position-0 selection requests that report's details, and their arrival scrolls to the top and
 * rebinds every graph. Tabs and scrolling stay in step through sectionViews, whose order is the
 * tab order: tab clicks scroll to a section, and scrolling selects the tab and refreshes that
 * section's graph.
 */
package care.shp.services.dashboard.menu.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.DialogUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.util.ArrayUtil
import care.shp.model.server.ProgramReportInfoModel
import care.shp.model.server.ProgramReportListModel
import care.shp.services.dashboard.menu.adapter.ProgramReportAdapter
import care.shp.services.dashboard.menu.customview.programreport.ProgramReportBodyGraphView
import care.shp.services.dashboard.menu.customview.programreport.ProgramReportCalorieGraphView
import care.shp.services.dashboard.menu.customview.programreport.ProgramReportMissionGraphView
import care.shp.services.dashboard.menu.customview.programreport.ProgramReportWalkGraphView
import care.shp.services.dashboard.menu.customview.programreport.ProgramReportWorkoutGraphView
import care.shp.services.dashboard.menu.viewmodel.ProgramListViewModel
import care.shp.services.dashboard.menu.viewmodel.ProgramReportInfoViewModel
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

internal class ProgramReportActivity :
    BaseActivity(),
    View.OnScrollChangeListener {
    private lateinit var spinner: Spinner
    private lateinit var tab: TabLayout
    private lateinit var appbar: AppBarLayout
    private lateinit var scrollView: NestedScrollView
    private lateinit var scrollContainer: ViewGroup
    private lateinit var scrollRootContainer: ViewGroup
    private lateinit var emptyView: View
    private lateinit var loadingView: View
    /**
     * Null until initView finishes, which is why the empty-list branch reaches it with a safe
     * call.
     */
    private var programListViews: List<View>? = null
    /**
     * Ordered body, workout, walk, mission, calorie, feedback button; index i is tab position i
     * and the index used by onScrollChange.
     */
    private var sectionViews = ArrayList<View>()
    private lateinit var tabNameList: Array<String>

    private lateinit var bodyView: ProgramReportBodyGraphView
    private lateinit var workoutView: ProgramReportWorkoutGraphView
    private lateinit var walkView: ProgramReportWalkGraphView
    private lateinit var missionView: ProgramReportMissionGraphView
    private lateinit var calorieView: ProgramReportCalorieGraphView

    /**
     * Starts at -1, which no computed index can equal once a section is found, so the first match
     * always selects a tab and updates its graph.
     */
    private var currentTabIndex = -1

    private lateinit var programListViewModel: ProgramListViewModel
    private lateinit var reportViewModel: ProgramReportInfoViewModel

    val spinnerItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Position 0 is the report shown. Any other choice goes to the adapter, and the
            // selection is then set back to 0; that change makes the spinner report position 0
            // again, and that call sends the request.
            if (position == 0) {
                val select = spinner.adapter.getItem(position) as ProgramReportListModel.RS.ProgramReport?
                if (select != null) {
                    requestReportInfo(select.prgSeq, select.rptSeq)
                }
            } else {
                (spinner.adapter as ProgramReportAdapter).onItemSelected(position)
                spinner.setSelection(0)
                (spinner.adapter as ProgramReportAdapter).notifyDataSetChanged()
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) = Unit
    }

    val requestProgramReportListListener = object : IHTTPListener() {
        override fun <RQ : Any?, RS : Any?> onFail(
            request: IBaseRequest<RQ, RS>?,
            code: String?,
            msg: String?,
            result: Any?,
        ) {
            // Posting null drives the list observer into its empty branch, hiding the list and
            // tabs and showing the empty view.
            DialogUtil.showFailDialog(this@ProgramReportActivity, code, null)
            programListViewModel.data.value = null
        }

        override fun <RQ : Any?, RS : Any?> onSuccess(
            request: IBaseRequest<RQ, RS>?,
            result: Any?,
            refreshToken: Boolean,
        ) {
            programListViewModel.data.value = (result as ProgramReportListModel.RS).reportList
        }
    }

    val requestProgramReportInfoListListener = object : IHTTPListener() {
        override fun <RQ : Any?, RS : Any?> onFail(
            request: IBaseRequest<RQ, RS>?,
            code: String?,
            msg: String?,
            result: Any?,
        ) {
            DialogUtil.showFailDialog(this@ProgramReportActivity, code, null)
            // The report observer also runs for this null, so each graph's bind receives a null
            // section.
            reportViewModel.data.value = null
        }

        override fun <RQ : Any?, RS : Any?> onSuccess(
            request: IBaseRequest<RQ, RS>?,
            result: Any?,
            refreshToken: Boolean,
        ) {
            reportViewModel.data.value = (result as ProgramReportInfoModel.RS).reportInfo
        }
    }

    private fun initView() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onHandleBackPressed() }
        emptyView = findViewById(R.id.container_empty)
        loadingView = findViewById(R.id.container_loading)
        appbar = findViewById(R.id.appbar)
        scrollView = findViewById(R.id.scroll)
        scrollContainer = findViewById(R.id.scroll_container)
        scrollRootContainer = findViewById(R.id.scroll_root_container)

        spinner = findViewById<Spinner>(R.id.spinner_program_list)
        spinner.onItemSelectedListener = spinnerItemSelectedListener

        programListViewModel.data.observe(this) {
            // A null or empty list, including the null posted on failure, takes the else branch;
            // the `!!` relies on this check.
            if (ArrayUtil.isNotNullAndEmpty(it)) {
                spinner.adapter = ProgramReportAdapter(this, it!!)
            } else {
                programListViews?.forEach { it.visibility = View.GONE }
                tab.visibility = View.GONE
                emptyView.visibility = View.VISIBLE
                loadingView.visibility = View.INVISIBLE
                scrollView.visibility = View.INVISIBLE
            }
        }

        // Each new value, whether a report or null, expands the app bar, scrolls to the top and
        // clears tooltips under scrollRootContainer. This happens before rebinding, so the new
        // report is never shown at an old scroll position.
        reportViewModel.data.observe(this) {
            appbar.setExpanded(true)
            scrollView.fullScroll(View.FOCUS_UP)

            reportViewModel.resetTooltip(scrollRootContainer)

            emptyView.visibility = View.INVISIBLE
            loadingView.visibility = View.INVISIBLE
            scrollView.visibility = View.VISIBLE
            bindBodyGraph()
            bindWorkoutGraph()
            bindWalkGraph()
            bindMissionGraph()
            bindCalorieGraph()
        }

        tab = findViewById<TabLayout>(R.id.program_report_tab).apply {
            // One tab per entry of tabNameList, which onCreate must load before calling initView.
            tabNameList.forEach {
                newTab().apply {
                    text = it
                    view.setOnClickListener {
                        // The click only scrolls; the highlighted tab then follows from
                        // onScrollChange as the scroll position changes.
                        scrollToTabSection(this)
                    }
                    addTab(this)
                }
            }
        }

        scrollView.setOnScrollChangeListener(this@ProgramReportActivity)

        // Collects the ids whose views send clicks to onClick. Ids missing from the layout are
        // skipped by the null-safe call below.
        val clickListenerIdList = arrayListOf<Int>()
        bodyView = findViewById<ProgramReportBodyGraphView>(R.id.report_body).also {
            clickListenerIdList.add(R.id.btn_body_table)
        }
        workoutView = findViewById<ProgramReportWorkoutGraphView>(R.id.report_workout).also {
            clickListenerIdList.add(R.id.image_workout_week_summary_tooltip)
            clickListenerIdList.add(R.id.btn_workout_table)
        }
        walkView = findViewById<ProgramReportWalkGraphView>(R.id.report_walk).also {
            clickListenerIdList.add(R.id.image_walk_week_summary_tooltip)
            clickListenerIdList.add(R.id.btn_walk_table)
        }
        missionView = findViewById<ProgramReportMissionGraphView>(R.id.report_mission).also {
            clickListenerIdList.add(R.id.btn_mission_table)
        }
        calorieView = findViewById<ProgramReportCalorieGraphView>(R.id.report_calorie).also {
            clickListenerIdList.add(R.id.btn_calorie_table)
        }
        clickListenerIdList.add(R.id.btn_feedback)

        clickListenerIdList.forEach { findViewById<View?>(it)?.setOnClickListener(this@ProgramReportActivity) }

        // The feedback button counts as the last section, so reaching the bottom selects index 5,
        // which has no graph to update.
        sectionViews.addAll(
            listOf(
                findViewById(R.id.report_body),
                findViewById(R.id.report_workout),
                findViewById(R.id.report_walk),
                findViewById(R.id.report_mission),
                findViewById(R.id.report_calorie),
                findViewById(R.id.btn_feedback),
            ),
        )

        // Hidden only when the program list comes back empty or fails.
        programListViews = listOf(
            findViewById(R.id.container_program_list),
            findViewById(R.id.container_program_tab_underline),
        )
    }

    /**
     * The first and last tabs use fullScroll so that the app bar is expanded or collapsed to
     * match. Middle tabs scroll to the grandparent's top plus the parent's and the section's own top.
     */
    private fun scrollToTabSection(tab: TabLayout.Tab) {
        when (tab.position) {
            0 -> {
                appbar.setExpanded(true)
                scrollView.fullScroll(View.FOCUS_UP)
            }

            sectionViews.lastIndex -> {
                appbar.setExpanded(false)
                scrollView.fullScroll(View.FOCUS_DOWN)
            }

            else -> {
                // getOrNull ignores tab positions beyond sectionViews. The three summed tops give
                // the section's offset within the scroll content, the same formula onScrollChange
                // uses, so a tab click lands where scroll tracking selects that tab.
                sectionViews.getOrNull(tab.position)?.also {
                    scrollView.smoothScrollTo(
                        0,
                        (it.parent.parent as View).top + (it.parent as View).top + it.top,
                    )
                }
            }
        }
    }

    private fun requestReportList() {
        requestManager.sendRequest(
            this,
            ProgramReportListModel(),
            requestProgramReportListListener,
        )
    }

    private fun requestReportInfo(prgSeq: Int, rptSeq: Int) {
        requestManager.sendRequest(
            this,
            ProgramReportInfoModel(prgSeq, rptSeq),
            requestProgramReportInfoListListener,
        )
    }

    /**
     * Routes the registered ids to the view model; clicks from any other view fall through and do
     * nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.image_workout_week_summary_tooltip -> {
                reportViewModel.showWorkoutTooltip(v, scrollRootContainer)
            }
            R.id.image_walk_week_summary_tooltip -> {
                reportViewModel.showWalkTooltip(v, scrollRootContainer)
            }
            R.id.btn_body_table -> {
                reportViewModel.showInbodyTable()
            }
            R.id.btn_workout_table -> {
                reportViewModel.showWorkoutTable()
            }
            R.id.btn_walk_table -> {
                reportViewModel.showWalkTable()
            }
            R.id.btn_calorie_table -> {
                reportViewModel.showCalorieTable()
            }
            R.id.btn_mission_table -> {
                reportViewModel.showMissionTable()
            }
            R.id.btn_feedback -> {
                reportViewModel.showFeedback()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_program_report)

        // Must happen before initView, which builds the tabs from this array.
        tabNameList = resources.getStringArray(R.array.program_report_tab)

        // Both view models must exist before initView registers observers on their data.
        programListViewModel = ProgramListViewModel.create(this)
        reportViewModel = ProgramReportInfoViewModel.create(this)

        initView()

        // Sent after initView, so the observers are in place when the response is posted.
        requestReportList()
    }

    /**
     * Picks the section under the current scroll position. If the last section's bottom is within
     * the viewport the last index wins. Example: bottom 3000, viewport height 1000, padding 0,
     * scrollY 2000 gives 3000 − 3000 − 0 = 0 ≤ 0, so index 5. Otherwise it walks backward to the
     * last section whose top is at or above scrollY.
     */
    override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        (
            if ((sectionViews.lastOrNull()?.bottom ?: 0) - ((v?.height ?: 0) + scrollY) - (v?.paddingBottom ?: 0) <= 0) {
                sectionViews.lastIndex
            } else {
                // last section whose top is already scrolled past
                sectionViews.listIterator(sectionViews.size).run {
                    // Example with section tops 0, 800, 1600 and scrollY 900: the walk passes
                    // index 2 (1600 > 900) and stops at index 1 (800 ≤ 900). If no top is reached,
                    // the result is -1.
                    while (hasPrevious()) {
                        val t = previous()?.run {
                            (parent.parent as View).top + (parent as View).top + top
                        } ?: 0

                        if (scrollY >= t) {
                            // Right after previous(), nextIndex() is the index of the element just
                            // returned. The labeled return leaves only the run block and yields
                            // that index.
                            return@run nextIndex()
                        }
                    }
                    -1
                }
            }
            ).also { nowIndex ->
                if (nowIndex > -1 && currentTabIndex != nowIndex) {
                    // Acting only on a change means a graph's update() runs once when its section
                    // is entered, not on every scroll step.
                    currentTabIndex = nowIndex
                    tab.getTabAt(nowIndex)?.select()

                    // Indexes 0–4 follow the sectionViews order; index 5, the feedback button,
                    // updates nothing.
                    when (nowIndex) {
                        0 -> bodyView.update()
                        1 -> workoutView.update()
                        2 -> walkView.update()
                        3 -> missionView.update()
                        4 -> calorieView.update()
                    }
                }
            }
    }

    /**
     * Each bind reads the section from the view model's current value. The five binds run one
     * after another in the report observer, and because each one catches its own exception, a
     * failing graph does not stop the later ones from binding.
     */
    fun bindBodyGraph() {
        try {
            bodyView.bind(reportViewModel.data.value?.inbodyInfo)
        } catch (e: Exception) {
            // binding failures are ignored
        }
    }

    fun bindCalorieGraph() {
        try {
            calorieView.bind(reportViewModel.data.value?.caloriesInfo)
        } catch (e: Exception) {
            // binding failures are ignored
        }
    }

    fun bindMissionGraph() {
        try {
            missionView.bind(reportViewModel.data.value?.missionInfo)
        } catch (e: Exception) {
            // binding failures are ignored
        }
    }

    fun bindWalkGraph() {
        try {
            walkView.bind(reportViewModel.data.value?.walkInfo)
        } catch (e: Exception) {
            // binding failures are ignored
        }
    }

    fun bindWorkoutGraph() {
        try {
            workoutView.bind(reportViewModel.data.value?.workoutInfo)
        } catch (e: Exception) {
            // binding failures are ignored
        }
    }
}
