/*
 * Shows a program report's weekly workout data as two charts: a bar chart of workout minutes and a
 * line chart of calories per week, with labels and tooltips on a scrollable chart. It also shows
 * totals and a summary card for the week in focus. bind() either shows the charts and summaries or
 * hides them and shows a shared empty view. When focus moves on the chart, the scroll layout's
 * index is looked up in the stored workout list to fill the week card. update() redraws the scroll
 * layout and both charts.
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
import care.shp.model.server.ProgramReportInfoModel

/**
 * Builds its charts and inflates its layout once in init, so every view field is set before bind()
 * or update() can run.
 */
class ProgramReportWorkoutGraphView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : FrameLayout(context, attrs, defStyleAttr, defStyleRes),
    IProgramReportGraphView {
    private var barChartView: BarChartView
    private var lineChartView: LineChartView
    /**
     * Created once per instance and reused, so it can be removed and added again without making a
     * new view on each bind.
     */
    private var emptyView: View = ChartUtils.getEmptyView(context)

    /**
     * Kept from the last bind so the focus callback can look up the workout at a chart index after
     * bind() returns.
     */
    private var workoutInfo: ProgramReportInfoModel.RS.WorkoutInfo? = null
    private val container: ViewGroup
    private val tableButton: View
    private val graphContainer: View
    private val chartScrollLayout: ChartScrollLayout
    private val summaryContainer: View
    private val totalTimeText: TextView
    private val totalCalorieText: TextView
    private val weekSummaryContainer: View
    private val weekSummaryInfoContainer: View
    private val emptyWeekSummaryText: TextView
    private val weekSummaryTitle: TextView
    private val weekGradeImage: ImageView
    private val weekSummaryTooltip: View
    private val weekSummaryCountText: TextView
    private val weekSummaryDurationText: TextView
    private val weekSummaryCalorieText: TextView

    /**
     * The charts are built before the layout is inflated, but they are only attached to the scroll
     * layout when bind() gets a non-empty list.
     */
    init {
        barChartView = BarChartView(context).apply {
            animationStartPositionRatio = .2f
            dataColor = R.color.color_63c2d0
            barPositionInRowRatio = .33
            barSizeRatio = .33
        }

        lineChartView = LineChartView(context).apply {
            animationStartPositionRatio = .2f
            dataColor = R.color.color_2191ff
        }

        LayoutInflater.from(context).inflate(R.layout.layout_program_report_workout, this).also {
            container = it.findViewById(R.id.container_workout)
            tableButton = it.findViewById(R.id.btn_workout_table)
            graphContainer = it.findViewById(R.id.container_workout_graph)
            chartScrollLayout = it.findViewById(R.id.graph_workout)
            summaryContainer = it.findViewById(R.id.container_workout_summary)
            totalTimeText = it.findViewById(R.id.text_workout_total_time)
            totalCalorieText = it.findViewById(R.id.text_workout_total_calorie)
            weekSummaryContainer = it.findViewById(R.id.container_workout_week_summary)
            weekSummaryInfoContainer = it.findViewById(R.id.container_workout_week_summary_info)
            emptyWeekSummaryText = it.findViewById(R.id.empty_workout_week_summary_info)
            weekSummaryTitle = it.findViewById(R.id.text_workout_week_summary_title)
            weekGradeImage = it.findViewById(R.id.image_workout_week_grade)
            weekSummaryTooltip = it.findViewById(R.id.image_workout_week_summary_tooltip)
            weekSummaryCountText = it.findViewById(R.id.text_workout_week_summary_count)
            weekSummaryDurationText = it.findViewById(R.id.text_workout_week_summary_duration)
            weekSummaryCalorieText = it.findViewById(R.id.text_workout_week_summary_calorie)
        }
    }

    /**
     * Resets both the scroll position and the layout's focus state to the start, so a new bind
     * does not keep the previous data's scroll offset.
     */
    private fun resetScroll() {
        chartScrollLayout.scrollTo(0, 0)
        chartScrollLayout.performState(0)
    }

    /**
     * Adapts the layout's index-only callback to the two-argument listener by adding the workout
     * at that index. getOrNull gives null for an index outside the list or when no data is bound.
     */
    private fun setOnFocusChangedListener(l: OnFocusChangedListener) {
        chartScrollLayout.onFocusChangedListener = (object : ChartScrollLayout.OnFocusChangedListener {
            override fun onFocusChanged(index: Int) {
                l.onFocusChanged(index, workoutInfo?.workoutList?.getOrNull(index))
            }
        })
    }

    override fun bind(data: Any?) {
        // Expects a WorkoutInfo or null; any other non-null type throws ClassCastException here.
        // The chain that follows shows the tooltip and grade image only when tooltipInfo exists
        // and is not empty. A null workoutInfo or null tooltipInfo gives GONE.
        workoutInfo = data as ProgramReportInfoModel.RS.WorkoutInfo?
        workoutInfo?.tooltipInfo
            ?.let { !it.isEmpty() }
            .run { this == true }
            .run { if (this) View.VISIBLE else View.GONE }
            .run {
                weekSummaryTooltip.visibility = this
                weekGradeImage.visibility = this
            }

        // A null data or a null or empty workoutList takes the else branch. Both cases count as no
        // data.
        if (data != null && (data as ProgramReportInfoModel.RS.WorkoutInfo).workoutList?.isNotEmpty() == true) {
            tableButton.visibility = View.VISIBLE
            summaryContainer.visibility = View.VISIBLE
            graphContainer.visibility = View.VISIBLE
            weekSummaryContainer.visibility = View.VISIBLE

            // empty view 삭제
            container.removeView(emptyView)

            // The totals come from the whole WorkoutInfo, not from the focused week.
            totalTimeText.text = data.getTotalTimeString(context)
            totalCalorieText.text = data.getTotalCalorieString(context)

            // The bar chart plots minutes per week; the block below gives the line chart calories
            // in the same week order, so index i means the same week in both charts.
            data.workoutList
                ?.map { it.wkouMnt.toDouble() }
                ?.run { ChartUtils.toChartData(this) }
                ?.also { barChartView.data = it }

            data.workoutList
                ?.map { it.wkouClr.toDouble() }
                ?.run { ChartUtils.toChartData(this) }
                ?.also { lineChartView.data = it }

            // focusInfoArea is given in pixels, converted from 72dp.
            chartScrollLayout.apply {
                focusInfoArea = DisplayUtil.convertDpToPixel(72f)
                replaceView(lineChartView)
                replaceView(barChartView)

                data.workoutList
                    ?.map { it.wkouClr.toDouble() }
                    ?.run { ChartUtils.toChartData(this) }
                    ?.apply {
                        // Each week becomes a label such as "3W" for week 3. This list has the
                        // same length and order as the chart data, so labels, tooltips and focus
                        // indexes stay aligned.
                        val labels = data.workoutList?.map { it.week.toString() + "W" }
                        val focusInfos = data.workoutList?.map {
                            // Minutes use %d as a plain integer; calories go through toMoneyFormat
                            // before they are put into the text.
                            SpannableString.valueOf(String.format("운동시간 : %d\n소모 Kcal : %s", it.wkouMnt, StringUtil.toMoneyFormat(it.wkouClr))).apply {
                                val enterPosition = indexOf('\n')
                                // These offsets are fixed to the label text: 0..6 covers "운동시간 :"
                                // and enterPosition+10 ends after "소모 Kcal :". Changing either label
                                // means updating the offsets.
                                setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_808080)), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                // This grey span starts at the newline itself, so its ten
                                // characters are the line break plus the second label.
                                setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_808080)), enterPosition, enterPosition + 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                // The darker spans cover only the values. For 45 minutes,
                                // characters 6 up to the newline hold " 45".
                                setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_4a4a4a)), 6, enterPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_4a4a4a)), enterPosition + 10, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                        }
                        bind(this, labels.orEmpty(), focusInfos.orEmpty())
                    }

                // The object passed here is the two-argument listener, so it goes through this
                // view's private wrapper above rather than straight to the layout.
                setOnFocusChangedListener(object : OnFocusChangedListener {
                    override fun onFocusChanged(index: Int, data: Any?) {
                        // A week counts as empty when no workout exists at the index, or when both
                        // its count and its minutes are zero. Calories are not checked.
                        val workout = data as ProgramReportInfoModel.RS.WorkoutInfo.Workout?
                        if (workout == null || workout.wkouCnt == 0 && workout.wkouMnt == 0) {
                            // Uses index + 1 because the workout may be null and have no week
                            // number.
                            weekSummaryTitle.text = String.format("%d주차 기록", index + 1)
                            // The fail icon shows only when grade 4 is in tooltipInfo and the
                            // empty week's grade index is 4. A null workout falls back to 0, so it
                            // never gets the icon.
                            workoutInfo?.tooltipInfo
                                ?.let { it.isExist(4) && (workout?.getGradeIndex() ?: 0) == 4 }
                                .run {
                                    if (this == true) weekGradeImage.setImageResource(R.drawable.icon_program_report_grade_fail) else weekGradeImage.setImageDrawable(null)
                                }
                            weekSummaryInfoContainer.visibility = View.GONE
                            emptyWeekSummaryText.visibility = View.VISIBLE
                            emptyWeekSummaryText.text = String.format(this@ProgramReportWorkoutGraphView.context.getString(R.string.program_report_week_summary_empty), index + 1)
                        } else {
                            // Uses the workout's own week number, which may differ from index + 1.
                            weekSummaryTitle.text = String.format("%d주차 기록", workout.week)
                            // A grade image shows only for a grade index that tooltipInfo contains
                            // and that is at most 4. Otherwise the image is cleared, so an image
                            // from an earlier focus does not remain.
                            workoutInfo?.tooltipInfo
                                ?.let { it.isExist(workout.getGradeIndex()) && workout.getGradeIndex() <= 4 }
                                .run {
                                    if (this == true) weekGradeImage.setImageResource(workout.getGradeImageId()) else weekGradeImage.setImageDrawable(null)
                                }
                            weekSummaryCountText.text = workout.wkouCnt.toString()
                            weekSummaryDurationText.text = workout.wkouMnt.toString()
                            weekSummaryCalorieText.text = StringUtil.toMoneyFormat(workout.wkouClr)
                            weekSummaryInfoContainer.visibility = View.VISIBLE
                            emptyWeekSummaryText.visibility = View.GONE
                        }
                    }
                })

                // Runs last, after the charts, data and listener are in place on the scroll
                // layout.
                resetScroll()
            }
        } else {
            tableButton.visibility = View.GONE
            summaryContainer.visibility = View.GONE
            graphContainer.visibility = View.GONE
            weekSummaryContainer.visibility = View.GONE

            // empty view 중복 없이 다시 추가
            container.removeView(emptyView)
            container.addView(emptyView)
        }
    }

    /**
     * Redraws the current data without binding again. It works on the chart objects even when they
     * hold no data yet.
     */
    override fun update() {
        chartScrollLayout.invalidate()
        barChartView.updateView()
        lineChartView.updateView()
    }
}
