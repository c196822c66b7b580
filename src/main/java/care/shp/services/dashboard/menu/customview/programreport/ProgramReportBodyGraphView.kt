/*
 * Shows one stored body-measurement record as a line chart, with four tab buttons that choose
 * which series to show. bind stores the record and reruns selectTab with the current index, so the
 * chosen tab is kept when new data arrives. selectTab restyles the old and new buttons. It then
 * shows either the shared empty placeholder or the chart and summary texts for that series. update
 * only asks the chart to redraw.
 */
package care.shp.services.dashboard.menu.customview.programreport

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.SpannableString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import care.shp.R
import care.shp.common.customview.chart.LineChartView
import care.shp.common.customview.chart.base.ChartUtils
import care.shp.common.customview.chart.base.scroll.ChartScrollLayout
import care.shp.library.util.AppUtil
import care.shp.library.util.DateUtil
import care.shp.model.server.ProgramReportInfoModel

import java.util.ArrayList

class ProgramReportBodyGraphView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
): FrameLayout(context, attrs, defStyleAttr, defStyleRes), IProgramReportGraphView, View.OnClickListener {

    /**
     * A single chart instance is reused by every tab; selectTab swaps its data and puts it back
     * into the scroll layout through replaceView.
     */
    private val lineChart = LineChartView(context).apply {
        animationStartPositionRatio = 0.2f
    }
    /**
     * The shared placeholder goes into bodyContainer when there is no record or no graph.
     */
    private val emptyView = ChartUtils.getEmptyView(context)

    private val bodyContainer: ViewGroup
    private val tableButton: View
    private val scrollLayout: ChartScrollLayout

    private val tabContainer: View
    private val tabButtons: List<Button>
    /**
     * This index points into both tabButtons and the record's indexed series. It starts at 0 and
     * is kept across bind calls.
     */
    private var selectedIndex = 0

    private val summaryContainer: View

    private val startValue: TextView
    private val startUnit: TextView

    private val endValue: TextView
    private val endUnit: TextView

    private val dateText: TextView

    private val diffText: TextView

    private val percentText: TextView

    /**
     * When this is null, selectTab hides the tabs, table button, chart and summary, and shows only
     * the placeholder.
     */
    private var inbodyInfo: ProgramReportInfoModel.RS.InbodyInfo? = null

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.layout_program_report_body, this)

        bodyContainer = root.findViewById(R.id.container_body)
        tableButton = root.findViewById(R.id.btn_body_table)
        scrollLayout = root.findViewById(R.id.graph_body)
        tabContainer = root.findViewById(R.id.container_body_tab)
        tabButtons = listOf(
            root.findViewById(R.id.btn_body_weight),
            root.findViewById(R.id.btn_body_muscle),
            root.findViewById(R.id.btn_body_bmi),
            root.findViewById(R.id.btn_body_fat)
        )
        summaryContainer = root.findViewById(R.id.container_body_summary)
        startValue = root.findViewById(R.id.text_body_start_value)
        startUnit = root.findViewById(R.id.text_body_start_unit)
        endValue = root.findViewById(R.id.text_body_end_value)
        endUnit = root.findViewById(R.id.text_body_end_unit)
        dateText = root.findViewById(R.id.text_body_date)
        diffText = root.findViewById(R.id.text_body_diff)
        percentText = root.findViewById(R.id.text_body_percent)

        // onClick maps each button id to its position in tabButtons.
        tabButtons.forEach { it.setOnClickListener(this) }
    }

    /**
     * Turns a "yyyy-MM-dd" string into "yy. MM. dd"; a null date gives the fixed "00. 00. 00"
     * text.
     */
    private fun formatDate(date: String?): String {
        return date?.let {
            DateUtil.format(it, "yyyy-MM-dd", "yy. MM. dd")
        } ?: "00. 00. 00"
    }

    private fun selectTab(index: Int) {
        // getOrNull makes an out-of-range index restyle nothing instead of throwing.
        tabButtons.getOrNull(selectedIndex)?.let {
            it.isSelected = false
            it.setTextColor(ContextCompat.getColor(it.context, R.color.color_b3b3b3))
            // From API 28, Typeface.create sets a numeric weight (400 here, 600 for the selected
            // tab); older devices fall back to the NORMAL or BOLD style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                it.setTypeface(Typeface.create(it.typeface, 400, false))
            } else {
                it.setTypeface(it.typeface, Typeface.NORMAL)
            }
        }

        selectedIndex = index
        tabButtons.getOrNull(index)?.let {
            it.isSelected = true
            it.setTextColor(ContextCompat.getColor(it.context, R.color.color_ffffff))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                it.setTypeface(Typeface.create(it.typeface, 600, false))
            } else {
                it.setTypeface(it.typeface, Typeface.BOLD)
            }
        }

        inbodyInfo?.let { info ->
            tabContainer.visibility = VISIBLE
            tableButton.visibility = VISIBLE
            // The placeholder is always removed before it is added, because adding a view that
            // already has a parent throws.
            bodyContainer.removeView(emptyView)
            // The table button is shown only when the record has an overall summary.
            if (info.inbodySummary == null)
                tableButton.visibility = GONE

            // The record's get operator returns the series for the selected tab. A null series or
            // a null graph leads to the empty state.
            val detail = info[selectedIndex]
            if (detail == null || detail.graph == null) {
                scrollLayout.visibility = GONE
                summaryContainer.visibility = GONE
                bodyContainer.removeView(emptyView)
                bodyContainer.addView(emptyView)
                // let is inline, so this return leaves selectTab itself, and the chart and summary
                // are not touched.
                return
            } else {
                scrollLayout.visibility = VISIBLE
                bodyContainer.removeView(emptyView)
            }

            // The horizontal scroll is read before the chart is swapped and reapplied after, so
            // switching tabs keeps the position; with no child yet it starts at 0.
            val scrollX = if (scrollLayout.childCount > 0) scrollLayout.scrollX else 0
            scrollLayout.backupState()

            // Example: 72.38 gives floor(723.8)/10 = 72.3, and -1.25 gives floor(-12.5)/10 = -1.3.
            val values = ArrayList(detail.graph!!.map { Math.floor(it.chckVlNmbr.toDouble() * 10) / 10 }) // 내림 소숫점 첫째 자리까지
            val data = ChartUtils.toChartData(values)
            lineChart.data = data
            scrollLayout.replaceView(lineChart)

            // The check dates become the x labels, and each floored value is shown with one
            // decimal in AppUtil.locale, so 72.3 reads "72.3".
            scrollLayout.bind(
                data,
                ArrayList(detail.graph!!.map { it.chkupDt }),
                ArrayList(values.map { SpannableString.valueOf("${String.format(AppUtil.locale, "%.1f", it)}") })
            )

            scrollLayout.scrollTo(scrollX, 0)
            scrollLayout.restoreState()

            if (detail.summary != null) {
                summaryContainer.visibility = VISIBLE

                val unit = info.getUnit(context, selectedIndex)

                startValue.text = "${String.format("%.1f", detail.summary!!.strVl)}"
                startUnit.text = unit
                endValue.text = "${String.format("%.1f", detail.summary!!.endVl)}"
                endUnit.text = unit
                dateText.text = String.format(AppUtil.locale, "%s - %s",
                    formatDate(detail.summary!!.prgStrDt),
                    formatDate(detail.summary!!.prgEndDt)
                )
                diffText.text = String.format(AppUtil.locale, "%.1f %s", detail.summary!!.difVl, unit)
                diffText.setCompoundDrawablesWithIntrinsicBounds(0, 0, detail.summary!!.getDiffImage(), 0)
                // The sign of difVl picks the colour: negative, zero and positive each get their
                // own colour resource.
                diffText.setTextColor(
                    if (detail.summary!!.difVl < 0F) {
                        ContextCompat.getColor(context, R.color.color_2191ff)
                    } else if (detail.summary!!.difVl == 0F) {
                        ContextCompat.getColor(context, R.color.color_cccccc)
                    } else {
                        ContextCompat.getColor(context, R.color.color_ff6140)
                    }
                )
                // %d needs an integer hdrdPer, and %% prints a literal percent sign, so 12 becomes
                // "12 %".
                percentText.text = String.format(AppUtil.locale, "%d %%", detail.summary!!.hdrdPer)
            } else {
                summaryContainer.visibility = GONE
            }
        } ?: run {
            // With no record at all, the tab row is hidden as well, unlike the no-graph case.
            tabContainer.visibility = GONE
            tableButton.visibility = GONE
            scrollLayout.visibility = GONE
            summaryContainer.visibility = GONE
            bodyContainer.removeView(emptyView)
            bodyContainer.addView(emptyView)
        }
    }

    override fun bind(data: Any?) {
        // A non-null value of another type throws ClassCastException here; null is accepted and
        // shows the empty state.
        inbodyInfo = data as ProgramReportInfoModel.RS.InbodyInfo?

        selectTab(selectedIndex)
    }

    override fun update() {
        // This redraws the current chart data only; it does not reread inbodyInfo.
        lineChart.updateView()
    }

    override fun onClick(v: View) {
        // Ids map to 0 to 3 in the same order as tabButtons; any other id is ignored.
        when (v.id) {
            R.id.btn_body_weight -> selectTab(0)
            R.id.btn_body_muscle -> selectTab(1)
            R.id.btn_body_bmi -> selectTab(2)
            R.id.btn_body_fat -> selectTab(3)
        }
    }
}
