/*
 * Renders a weekly step-count report as a scrollable chart with a per-week summary panel. bind
 * takes a WalkInfo and stores it in walkInfo. With no weeks, it hides the chart sections behind a
 * shared empty view. Otherwise it feeds a bar chart of weekly totals and a line chart of daily
 * averages into the ChartScrollLayout, with week labels and styled focus text. When the layout
 * reports a focused index, a wrapper listener looks that index up in the stored walkList, and the
 * inner listener fills the summary title, grade image and counts.
 */
package care.shp.services.dashboard.menu.customview.programreport

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import care.shp.R
import care.shp.common.customview.chart.BarChartView
import care.shp.common.customview.chart.LineChartView
import care.shp.common.customview.chart.base.ChartUtils
import care.shp.common.customview.chart.base.scroll.ChartScrollLayout
import care.shp.common.customview.chart.base.scroll.OnFocusChangedListener
import care.shp.library.util.DisplayUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.ProgramReportInfoModel.RS.WalkInfo

/**
 * 프로그램이용 보고서 > 걸음수 그래프
 */
class ProgramReportWalkGraphView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), IProgramReportGraphView {

    /**
     * Bar chart for each week's total steps; its settings are fixed here once and only its data
     * changes per bind.
     */
    private val barChart = BarChartView(context).apply {
        animationStartPositionRatio = 0.2f
        dataColor = R.color.color_63c2d0
        barPositionInRowRatio = 0.33
        barSizeRatio = 0.33
    }

    /**
     * Line chart for each week's daily average steps.
     */
    private val lineChart = LineChartView(context).apply {
        animationStartPositionRatio = 0.2f
        dataColor = R.color.color_2191ff
    }

    /**
     * One empty-state view reused across binds; it is added to container only when there is
     * nothing to chart.
     */
    private val emptyView = ChartUtils.getEmptyView(context)

    /**
     * Latest bound data. The focus wrapper reads it at callback time, so focus events after a
     * later bind see the new list.
     */
    private var walkInfo: WalkInfo? = null

    private val container: ViewGroup
    private val tableButton: View
    private val graphContainer: View
    private val scrollLayout: ChartScrollLayout
    private val summaryContainer: View
    private val weekSummaryContainer: View
    private val totalCountText: TextView
    private val avgPerDayText: TextView
    private val weekSummaryInfoContainer: View
    private val emptyWeekSummaryText: TextView
    private val weekSummaryTitle: TextView
    private val weekGradeImage: ImageView
    private val weekSummaryTooltip: View
    private val weekSummaryCount: TextView
    private val weekSummaryAvg: TextView

    /**
     * Every non-null view field is assigned here from the inflated layout before bind or any
     * listener can use it.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_program_report_walk, this).apply {
            container = findViewById(R.id.container_walk)
            tableButton = findViewById(R.id.btn_walk_table)
            graphContainer = findViewById(R.id.container_walk_graph)
            scrollLayout = findViewById(R.id.graph_walk)
            summaryContainer = findViewById(R.id.container_walk_summary)
            weekSummaryContainer = findViewById(R.id.container_walk_week_summary)
            totalCountText = findViewById(R.id.text_walk_total_count)
            avgPerDayText = findViewById(R.id.text_walk_avg_per_day)
            weekSummaryInfoContainer = findViewById(R.id.container_walk_week_summary_info)
            emptyWeekSummaryText = findViewById(R.id.empty_walk_week_summary_info)
            weekSummaryTitle = findViewById(R.id.text_walk_week_summary_title)
            weekGradeImage = findViewById(R.id.image_walk_week_grade)
            weekSummaryTooltip = findViewById(R.id.image_walk_week_summary_tooltip)
            weekSummaryCount = findViewById(R.id.text_walk_week_summary_count)
            weekSummaryAvg = findViewById(R.id.text_walk_week_summary_avg)
        }

        // 스크롤 뷰 세팅
        scrollLayout.apply {
            // Starting values for the scroll layout; a non-empty bind later raises focusInfoArea
            // from 61dp to 72dp.
            focusInfoArea = DisplayUtil.convertDpToPixel(61f)
            axisArea = DisplayUtil.convertDpToPixel(44f)
        }
    }

    /**
     * Adapts the layout's index-only callback to the two-argument listener by adding the week at
     * that index. getOrNull yields null when walkInfo or walkList is null or the index is out of
     * range, and the listener treats that as an empty week.
     */
    private fun setOnFocusChangedListener(listener: OnFocusChangedListener) {
        scrollLayout.onFocusChangedListener = (object : ChartScrollLayout.OnFocusChangedListener {
            override fun onFocusChanged(focusIndex: Int) {
                listener.onFocusChanged(focusIndex,
                        walkInfo?.walkList?.getOrNull(focusIndex)
                )
            }
        })
    }

    /**
     * Returns the scroll position to the origin and passes index 0 to performState.
     */
    fun resetScroll() {
        scrollLayout.apply {
            scrollTo(0, 0)
            performState(0)
        }
    }

    /**
     * data must be a WalkInfo or null; any other type makes the cast throw ClassCastException.
     */
    override fun bind(data: Any?) {
        walkInfo = data as WalkInfo?

        weekSummaryTooltip.visibility = if ((walkInfo?.run { tooltipInfo?.run { !isEmpty() } } == true)) View.VISIBLE else View.GONE
        // The grade image shows or hides together with the tooltip, which is visible only when
        // tooltipInfo exists and is not empty.
        weekGradeImage.visibility = weekSummaryTooltip.visibility

        walkInfo?.run {
            // A null or empty walkList takes the else branch, the same as a null walkInfo below.
            if (walkList?.isNotEmpty() == true) {
                // Removing the empty view does nothing if it was never added, and after an earlier
                // empty bind it restores the chart layout.
                container.removeView(emptyView)
                tableButton.visibility = View.VISIBLE
                summaryContainer.visibility = View.VISIBLE
                graphContainer.visibility = View.VISIBLE
                weekSummaryContainer.visibility = View.VISIBLE
                totalCountText.text = getTotalWalkCountString(context)
                avgPerDayText.text = getAvgWalkCountString(context)

                // Both series come from the same walkList, so bar i and line point i are the same
                // week; the values are converted to Double for ChartUtils.
                val totalWalkList = ChartUtils.toChartData(walkList!!.map { it.totWalkVl.toDouble() })
                val walkDailyAveList = ChartUtils.toChartData(walkList!!.map { it.walkDlyAvgVl.toDouble() })

                barChart.data = totalWalkList
                lineChart.data = walkDailyAveList

                scrollLayout.apply {
                    focusInfoArea = DisplayUtil.convertDpToPixel(72f)
                    replaceView(lineChart)
                    replaceView(barChart)
                    // Passes three parallel per-week lists: the daily averages as chart data, axis
                    // labels from the week number (week 3 gives "3W"), and two-line focus text
                    // with grouped numbers.
                    bind(
                            ChartUtils.toChartData(walkList!!.map { it.walkDlyAvgVl.toDouble() }),
                            walkList!!.map { "${it.week}W" },
                            walkList!!.map {
                                SpannableString.valueOf(String.format("총 걸음수 : %s\n일평균 : %s",
                                        StringUtil.toMoneyFormat(it.totWalkVl),
                                        StringUtil.toMoneyFormat(it.walkDlyAvgVl)
                                ))
                                        .apply {
                                            // The spans rely on the fixed label lengths. "총 걸음수 :"
                                            // is 7 characters, so 0 to 7 colors that label and 7
                                            // to returnIndex colors its value. "\n일평균 :" is 6
                                            // characters starting at returnIndex, and the rest up
                                            // to length is the average.
                                            val returnIndex = indexOf('\n')

                                            // 총 걸음수
                                            setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_808080)),
                                                    0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                                            // 일평균
                                            setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_808080)),
                                                    returnIndex, returnIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                                            // 총 걸음수 데이터
                                            setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_4a4a4a)),
                                                    7, returnIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                                            // 일평균 데이터
                                            setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_4a4a4a)),
                                                    returnIndex + 6, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                        }
                            }
                    )
                    // A new listener is installed on every non-empty bind and replaces the
                    // previous one.
                    this@ProgramReportWalkGraphView.setOnFocusChangedListener(object : OnFocusChangedListener {
                        override fun onFocusChanged(focusIndex: Int, data: Any?) {
                            // The condition is true when there is no week at this index or both of
                            // its values are zero; that case shows the empty summary.
                            val walk = data as WalkInfo.Walk?
                            if (walk?.run { totWalkVl != 0 || walkDlyAvgVl != 0 } != true) {
                                // With no usable week, the title is numbered from the index, so
                                // index 0 reads as week 1.
                                weekSummaryTitle.text = String.format("%d주차 기록", focusIndex + 1)

                                // Only grade index 4 can get an icon here, and only if tooltipInfo
                                // has an entry for 4; a null walk counts as index 0 and gets no
                                // image.
                                if (walkInfo?.tooltipInfo?.isExist(4) == true && (walk?.getGradeIndex() ?: 0) == 4) {
                                    weekGradeImage.setImageResource(R.drawable.icon_program_report_grade_fail)
                                } else {
                                    weekGradeImage.setImageDrawable(null)
                                }

                                weekSummaryInfoContainer.visibility = View.GONE
                                emptyWeekSummaryText.visibility = View.VISIBLE
                                emptyWeekSummaryText.text = String.format(this@ProgramReportWalkGraphView.context.getString(R.string.program_report_week_summary_empty), focusIndex + 1)
                            } else {
                                // The title uses the week field from the data rather than
                                // focusIndex + 1.
                                weekSummaryTitle.text = String.format("%d주차 기록", walk.week)

                                // An image is set only when tooltipInfo has this grade index and
                                // the index is at most 4. Otherwise it is cleared, so no image
                                // carries over from another week.
                                if (walkInfo?.tooltipInfo?.isExist(walk.getGradeIndex()) == true && walk.getGradeIndex() <= 4) {
                                    weekGradeImage.setImageResource(walk.getGradeImageId())
                                } else {
                                    weekGradeImage.setImageDrawable(null)
                                }

                                weekSummaryCount.text = StringUtil.toMoneyFormat(walk.totWalkVl)
                                weekSummaryAvg.text = StringUtil.toMoneyFormat(walk.walkDlyAvgVl)
                                weekSummaryInfoContainer.visibility = View.VISIBLE
                                emptyWeekSummaryText.visibility = View.GONE
                            }
                        }
                    })
                    // Runs after the data and the new listener are both in place.
                    resetScroll()
                }
            } else {
                // Removing first lets repeated empty binds add the view again, since
                // ViewGroup.addView throws when the child already has a parent.
                container.removeView(emptyView)
                container.addView(emptyView)
                tableButton.visibility = View.GONE
                summaryContainer.visibility = View.GONE
                graphContainer.visibility = View.GONE
                weekSummaryContainer.visibility = View.GONE
            }
        } ?: run {
            // Same empty layout as above, for a null walkInfo, including a null data argument.
            container.removeView(emptyView)
            container.addView(emptyView)
            tableButton.visibility = View.GONE
            summaryContainer.visibility = View.GONE
            graphContainer.visibility = View.GONE
            weekSummaryContainer.visibility = View.GONE
        }
    }

    /**
     * Redraws both charts with the data from the last bind; walkInfo is not read again.
     */
    override fun update() {
        barChart.updateView()
        lineChart.updateView()
    }
}
