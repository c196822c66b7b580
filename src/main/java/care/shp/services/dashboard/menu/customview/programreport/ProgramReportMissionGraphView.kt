/*
 * Shows a program report's mission results: a five-part circle chart, two summary rows, and two
 * progress charts with count texts. The constructor inflates the layout and caches its child
 * views. bind then fills all of them from one mission info object, with null fields counted as
 * zero. update calls updateView on the three charts, while bind sets the text views directly.
 */
package care.shp.services.dashboard.menu.customview.programreport

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import care.shp.R
import care.shp.common.customview.chart.CircleChartView
import care.shp.common.customview.chart.base.ChartUtils
import care.shp.common.customview.chart.progress.ProgressChartView
import care.shp.model.server.ProgramReportInfoModel
import kotlin.math.roundToInt

class ProgramReportMissionGraphView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes),
    IProgramReportGraphView {
    /**
     * These lateinit fields are assigned in findViews during init. Reading any of them before
     * inflation would throw UninitializedPropertyAccessException.
     */
    lateinit var missionTableButton: View
    lateinit var missionSummaryContainer: View
    lateinit var cardioExerciseLabel: TextView
    lateinit var cardioExerciseValue: TextView
    lateinit var successLabel: TextView
    lateinit var successValue: TextView
    lateinit var missionChart: CircleChartView
    lateinit var onlineFitnessChart: ProgressChartView
    lateinit var onlineFitnessInfo: TextView
    lateinit var dailyMissionChart: ProgressChartView
    lateinit var dailyMissionInfo: TextView

    /**
     * Holds the object from the latest bind call, and is overwritten on every call, including with
     * null.
     */
    var missionInfo: ProgramReportInfoModel.RS.MissionInfo? = null

    init {
        // Inflating with this as root attaches the layout's children to this view, so findViewById
        // in findViews can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_program_report_mission, this)
        findViews()
    }

    private fun findViews() {
        missionTableButton = findViewById(R.id.btn_mission_table)
        missionSummaryContainer = findViewById(R.id.container_mission_summary)
        cardioExerciseLabel = findViewById(R.id.program_report_mission_summary_label_cardiovascular_exercise)
        cardioExerciseValue = findViewById(R.id.program_report_mission_summary_cardiovascular_exercise)
        successLabel = findViewById(R.id.program_report_mission_summary_label_success)
        successValue = findViewById(R.id.program_report_mission_summary_success)
        missionChart = findViewById(R.id.graph_mission)
        onlineFitnessChart = findViewById(R.id.graph_online_fitness)
        onlineFitnessInfo = findViewById(R.id.text_program_report_mission_online_fitness_info)
        dailyMissionChart = findViewById(R.id.graph_daily_mission)
        dailyMissionInfo = findViewById(R.id.text_program_report_mission_daily_mission_info)
    }

    override fun bind(data: Any?) {
        // The caller must pass a MissionInfo or null. Any other type makes the cast throw
        // ClassCastException.
        val missionInfo = data as ProgramReportInfoModel.RS.MissionInfo?
        this.missionInfo = missionInfo
        // The button shows only when missionList is non-null and has at least one entry. Null info
        // or a null list hides it.
        missionTableButton.visibility = if(missionInfo?.missionList?.isNotEmpty() == true) View.VISIBLE else View.GONE

        val missionTotalInfo = missionInfo?.missionTotalInfo

        // The order of these five values must match the index cases in the label when below.
        // Missing values become 0.0.
        val values = arrayListOf(
            missionTotalInfo?.msclEndrncPer?.toDouble() ?: 0.0,
            missionTotalInfo?.cdoplmnrPer?.toDouble() ?: 0.0,
            missionTotalInfo?.bdyCmpntPer?.toDouble() ?: 0.0,
            missionTotalInfo?.msclPer?.toDouble() ?: 0.0,
            missionTotalInfo?.flxbltPer?.toDouble() ?: 0.0,
        )
        missionChart.data = ChartUtils.toPercentage(values)
        // Labels come from the raw values, not from the converted chart data. For example, 33.6 is
        // shown as "34%".
        missionChart.labelList = values.map { "%.0f%%".format(it) }
        val labelFormat = resources.getString(R.string.program_report_mission_percent_format)
        var max = 0.0
        var maxIndex = 0
        // Strict less-than keeps the first index on ties. For [20, 50, 50, 0, 10], maxIndex is 1
        // and max is 50. If every value is zero, maxIndex stays 0 and max stays 0.0.
        values.forEachIndexed { index, value ->
            if (max < value) {
                max = value
                maxIndex = index
            }
        }

        // If missionTotalInfo is null, the check is false and the else branch runs with maxIndex 0
        // and a value of 0.
        if (missionTotalInfo?.isEmptyFitness() == true) {
            cardioExerciseLabel.text = "클래스 미참여"
            cardioExerciseValue.text = ""
        } else {
            cardioExerciseLabel.text = when (maxIndex) {
                0 -> resources.getString(R.string.program_report_mission_label_muscular_endurance)
                1 -> resources.getString(R.string.program_report_mission_label_cadio_endurance)
                2 -> resources.getString(R.string.program_report_mission_label_cardio)
                3 -> resources.getString(R.string.program_report_mission_label_muscle)
                4 -> resources.getString(R.string.program_report_mission_label_flexiblility)
                else -> resources.getString(R.string.program_report_mission_label_cadio_endurance)
            }
            cardioExerciseValue.text = labelFormat.format(max.roundToInt())
        }

        if (missionTotalInfo?.isEmptyMission() == true) {
            successLabel.text = "미션 미참여"
            successValue.text = ""
        } else {
            successLabel.text = "미션 성공"
            // A null dlyMssnPer is passed to ChartUtils.toInt as is.
            successValue.text = labelFormat.format(ChartUtils.toInt(missionTotalInfo?.dlyMssnPer))
        }

        // The integer percent is divided by 100f to get a fraction, so 75 becomes 0.75. A null
        // value gives 0.
        onlineFitnessChart.progress = (missionTotalInfo?.olnFtnsPer ?: 0) / 100f
        // The label is read back from the chart and rounded, so it shows the progress the chart
        // holds, e.g. 0.75 gives 75.
        onlineFitnessChart.label = labelFormat.format((onlineFitnessChart.progress * 100).roundToInt())
        // The format string takes two numbers, the completed count and then the goal. Each
        // defaults to 0 when missing.
        onlineFitnessInfo.text = resources.getString(R.string.program_report_mission_online_fitness_info).format(
            missionTotalInfo?.totOlnFtnsCnt ?: 0,
            missionTotalInfo?.totOlnFtnsGoalCnt ?: 0
        )

        dailyMissionChart.progress = (missionTotalInfo?.dlyMssnPer ?: 0) / 100f
        // The same read-back rounding as the online fitness label is used here.
        dailyMissionChart.label = labelFormat.format((dailyMissionChart.progress * 100).roundToInt())
        dailyMissionInfo.text = resources.getString(R.string.program_report_mission_daily_mission_info).format(
            missionTotalInfo?.totDlyMssnCnt ?: 0,
            missionTotalInfo?.totDlyMssnGoalCnt ?: 0,
        )
    }

    override fun update() {
        missionChart.updateView()
        onlineFitnessChart.updateView()
        dailyMissionChart.updateView()
    }
}
