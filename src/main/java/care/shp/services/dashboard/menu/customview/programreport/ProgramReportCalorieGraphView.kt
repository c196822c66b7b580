/*
 * Shows a calorie and nutrient report in a FrameLayout that inflates its own layout and looks up
 * every child view once, at construction. bind takes a CalorieInfo or null, writes the two calorie
 * totals and the circle chart, and fills a stacked bar from three rates. It then either fills five
 * progress bars with coloured labels, or hides the nutrient section and shows a shared empty view.
 * update only calls updateView on the seven chart views; bind itself never calls updateView.
 */
package care.shp.services.dashboard.menu.customview.programreport

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import care.shp.R
import care.shp.common.customview.chart.CircleChartView
import care.shp.common.customview.chart.StackedBarChartView
import care.shp.common.customview.chart.base.ChartUtils
import care.shp.common.customview.chart.progress.HorizontalProgressChartView
import care.shp.library.util.StringUtil
import care.shp.model.server.ProgramReportInfoModel
import kotlin.math.abs

/**
 * Report card for calorie data, plugged in through IProgramReportGraphView; all view references
 * are filled in init and reused on every bind.
 */
class ProgramReportCalorieGraphView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), IProgramReportGraphView {

    /**
     * Hidden together with the two main calorie texts when both totals are zero.
     */
    private var summaryContainer: View? = null
    private var burnCalorieText: TextView? = null
    private var recommendCalorieText: TextView? = null
    /**
     * The summary texts never get their own values; bind copies them from the main calorie texts.
     */
    private var summaryBurnCalorieText: TextView? = null
    private var summaryRecommendCalorieText: TextView? = null
    private var calorieCircleChart: CircleChartView? = null

    private var calorieInfoContainer: ViewGroup? = null

    /**
     * Four sections whose visibility is always switched together: all visible with nutrient data,
     * all gone in the empty state.
     */
    private var nutrientViews: List<View>? = null

    private var eatBarChart: StackedBarChartView? = null
    private var eatCarbohydrateText: TextView? = null
    private var eatProteinText: TextView? = null
    private var eatFatText: TextView? = null

    private var nutrientCalorieChart: HorizontalProgressChartView? = null
    private var nutrientCalorieValueText: TextView? = null
    private var nutrientCarbohydrateChart: HorizontalProgressChartView? = null
    private var nutrientCarbohydrateValueText: TextView? = null
    private var nutrientProteinChart: HorizontalProgressChartView? = null
    private var nutrientProteinValueText: TextView? = null
    private var nutrientFatChart: HorizontalProgressChartView? = null
    private var nutrientFatValueText: TextView? = null
    private var nutrientNatriumChart: HorizontalProgressChartView? = null
    private var nutrientNatriumValueText: TextView? = null

    private var calorieTableButton: View

    /**
     * Holds the most recent argument of bind, including null.
     */
    private var calorieInfo: ProgramReportInfoModel.RS.CalorieInfo? = null

    /**
     * Created once and reused, so bind must detach it before attaching it again.
     */
    private var emptyView: View


    init {
        // Passing this as the root attaches the inflated layout to this FrameLayout, so every
        // lookup below searches this view's own children.
        val rootView =
            LayoutInflater.from(context).inflate(R.layout.layout_program_report_calorie, this)

        calorieTableButton = rootView.findViewById(R.id.btn_calorie_table)

        summaryContainer = rootView.findViewById(R.id.container_calorie_summary)
        burnCalorieText = rootView.findViewById(R.id.program_report_calorie_burn_calorie)
        recommendCalorieText = rootView.findViewById(R.id.program_report_calorie_recommend_calorie)
        summaryBurnCalorieText =
            rootView.findViewById(R.id.program_report_calorie_summary_burn_calorie)
        summaryRecommendCalorieText =
            rootView.findViewById(R.id.program_report_calorie_summary_recommend_calorie)

        calorieInfoContainer = rootView.findViewById(R.id.container_calorie_info)

        calorieCircleChart = rootView.findViewById(R.id.graph_calorie)
        // Two colours, one per piece: bind always hands the circle chart a two-element list.
        calorieCircleChart?.pieceColorList = listOf(R.color.color_18df8d, R.color.color_ebebeb)

        nutrientViews = listOf(
            rootView.findViewById(R.id.program_report_calorie_container_eat),
            rootView.findViewById(R.id.program_report_calorie_bar_nutrient),
            rootView.findViewById(R.id.program_report_calorie_container_nutrient_title),
            rootView.findViewById(R.id.program_report_calorie_container_nutrient_info)
        )

        eatBarChart = rootView.findViewById(R.id.graph_calorie_eat)
        eatCarbohydrateText = rootView.findViewById(R.id.text_program_report_calorie_eat_carbohydrate)
        eatProteinText = rootView.findViewById(R.id.text_program_report_calorie_eat_protein)
        eatFatText = rootView.findViewById(R.id.text_program_report_calorie_eat_fat)

        nutrientCalorieChart = rootView.findViewById(R.id.graph_calorie_nutrient_calorie)
        nutrientCalorieValueText =
            rootView.findViewById(R.id.program_report_calorie_nutrient_value_calorie)
        nutrientCarbohydrateChart =
            rootView.findViewById(R.id.graph_calorie_nutrient_carbohydrate)
        nutrientCarbohydrateValueText =
            rootView.findViewById(R.id.program_report_calorie_nutrient_value_carbohydrate)
        nutrientProteinChart = rootView.findViewById(R.id.graph_calorie_nutrient_protein)
        nutrientProteinValueText =
            rootView.findViewById(R.id.program_report_calorie_nutrient_value_protein)
        nutrientFatChart = rootView.findViewById(R.id.graph_calorie_nutrient_fat)
        nutrientFatValueText = rootView.findViewById(R.id.program_report_calorie_nutrient_value_fat)
        nutrientNatriumChart = rootView.findViewById(R.id.graph_calorie_nutrient_natrium)
        nutrientNatriumValueText =
            rootView.findViewById(R.id.program_report_calorie_nutrient_value_natrium)

        emptyView = ChartUtils.getEmptyView(context)
    }


    /**
     * Builds the natrium label; same steps as formatCalorieLabel but with the mg format string.
     */
    private fun formatMgLabel(value: Int, avg: Int): SpannableString {
        // Both numbers are formatted with toMoneyFormat before insertion, so the span length below
        // is the length of the formatted value.
        val valueStr = StringUtil.toMoneyFormat(value)
        val avgStr = StringUtil.toMoneyFormat(avg)
        val s = String.format(
            context.getString(R.string.program_report_calorie_nutrient_mg_format),
            valueStr,
            avgStr
        )
        val spannableString = SpannableString(s)
        // Reaching the reference counts as over it: 2000 against 2000 takes the color_ff6140
        // branch, 1999 takes color_666666.
        if (value >= avg) {
            // The span covers characters 0 to valueStr.length, so it lands on the value only when
            // the format string places the value first.
            spannableString.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.color_ff6140
                    )
                ),
                0,
                valueStr.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        } else {
            spannableString.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.color_666666
                    )
                ),
                0,
                valueStr.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        // Bold is applied to the same leading range in both branches.
        spannableString.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            valueStr.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    /**
     * Builds the label for the calorie, carbohydrate, protein and fat bars from one format string,
     * colouring and bolding the leading value.
     */
    private fun formatCalorieLabel(value: Int, avg: Int): SpannableString {
        val valueStr = StringUtil.toMoneyFormat(value)
        val avgStr = StringUtil.toMoneyFormat(avg)
        val s = String.format(
            context.getString(R.string.program_report_calorie_nutrient_calorie_format),
            valueStr,
            avgStr
        )
        val spannableString = SpannableString(s)

        // Same rule as the mg label: a value equal to or above avg gets color_ff6140.
        if (value >= avg) {
            spannableString.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.color_ff6140
                    )
                ),
                0,
                valueStr.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        } else {
            spannableString.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.color_666666
                    )
                ),
                0,
                valueStr.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        spannableString.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            valueStr.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    /**
     * A null argument is accepted and leads to the empty state; an argument of another type makes
     * the cast throw a ClassCastException.
     */
    override fun bind(data: Any?) {
        val calorie = (data as ProgramReportInfoModel.RS.CalorieInfo?)
        calorieInfo = calorie

        // A missing object or a null total is shown as 0 rather than skipped.
        burnCalorieText?.text = String.format(
            resources.getString(R.string.program_report_calorie_format),
            StringUtil.toMoneyFormat(calorie?.totMtbls ?: 0)
        )
        summaryBurnCalorieText?.text = burnCalorieText?.text

        recommendCalorieText?.text =
            String.format(
                resources.getString(R.string.program_report_calorie_format),
                StringUtil.toMoneyFormat(calorie?.rcmdCrly ?: 0)
            )
        summaryRecommendCalorieText?.text = recommendCalorieText?.text

        // Both totals must be zero, with null counted as zero, to hide them; one non-zero total
        // keeps both visible.
        if ((calorie?.totMtbls ?: 0) == 0 && (calorie?.rcmdCrly ?: 0) == 0) {
            burnCalorieText?.visibility = View.GONE
            recommendCalorieText?.visibility = View.GONE
            summaryContainer?.visibility = View.GONE
        } else {
            burnCalorieText?.visibility = View.VISIBLE
            recommendCalorieText?.visibility = View.VISIBLE
            summaryContainer?.visibility = View.VISIBLE
        }

        val recommendCalorie = calorie?.rcmdCrly?.toDouble() ?: 0.0
        val burnCalorie = calorie?.totMtbls?.toDouble() ?: 0.0
        // Circle chart pieces: filled share and remainder, capped at a full circle
        val calorieList: List<Double>
        // Both zero gives an empty chart, and recommended at or above burned fills it completely.
        if (recommendCalorie == 0.0 && burnCalorie == 0.0) {
            calorieList = arrayListOf(0.0, 0.0)
        } else if (recommendCalorie >= burnCalorie) {
            calorieList = arrayListOf(1.0, 0.0)
        } else {

            // Only reached when burnCalorie exceeds recommendCalorie, e.g. 1500 recommended and
            // 2000 burned gives 0.75 and 0.25.
            var percent = recommendCalorie / burnCalorie
            if (percent > 1.0) {
                percent = 1.0
            }
            calorieList = arrayListOf(percent, (1 - percent))
        }
        calorieCircleChart?.data = ChartUtils.toPercentage(calorieList)

        // Absolute values keep a negative rate from shrinking the other bar pieces; this is set
        // before the null and zero checks, so the bar gets data even in the empty state.
        eatBarChart?.data = (
            ChartUtils.toPercentage(
                listOf(
                    abs(ChartUtils.toDouble(calorie?.crbhydrtNtrtRate)),
                    abs(ChartUtils.toDouble(calorie?.prtnNtrtRate)),
                    abs(ChartUtils.toDouble(calorie?.fatNtrtRate))
                )
            )
        )

        calorie?.let {
            // All three rates being zero counts as no nutrient data, even when the calorie totals
            // above are shown.
            if (calorie.crbhydrtNtrtRate == 0
                && calorie.prtnNtrtRate == 0
                && calorie.fatNtrtRate == 0
            ) {
                calorieTableButton.visibility = View.GONE
                nutrientViews?.forEach {
                    it.visibility = View.GONE
                }
                // Removing first keeps a repeated bind from attaching emptyView twice, which
                // Android rejects for a view that already has a parent.
                calorieInfoContainer?.removeView(emptyView)
                calorieInfoContainer?.addView(emptyView)
                // Returning here leaves the nutrient texts and progress values from any earlier
                // bind in place; they are only hidden.
                return
            }
            calorieTableButton.visibility = View.VISIBLE
            // Detaches the empty view left by an earlier empty bind before the real content is
            // shown again.
            calorieInfoContainer?.removeView(emptyView)
            nutrientViews?.forEach {
                it.visibility = View.VISIBLE
            }

            // The raw rate values are formatted as percentages, while the bar chart above uses
            // their absolute values rescaled by toPercentage.
            eatCarbohydrateText?.text = String.format(
                resources.getString(R.string.program_report_calorie_percent_format),
                calorie.crbhydrtNtrtRate
            )
            eatProteinText?.text = String.format(
                resources.getString(R.string.program_report_calorie_percent_format),
                calorie.prtnNtrtRate
            )
            eatFatText?.text = String.format(
                resources.getString(R.string.program_report_calorie_percent_format),
                calorie.fatNtrtRate
            )

            // Progress is the daily average and the maximum is the recommended value, e.g. 1800 of
            // 2000 fills the bar to 1800/2000.
            nutrientCalorieChart?.progress = ChartUtils.toFloat(calorie.dlyAvgClryVl)
            nutrientCalorieChart?.maxProgress = ChartUtils.toFloat(calorie.rcmdCrly)
            nutrientCalorieValueText?.text =
                formatCalorieLabel(
                    ChartUtils.toInt(calorie.dlyAvgClryVl),
                    ChartUtils.toInt(calorie.rcmdCrly)
                )

            // Carbohydrate, protein and fat follow the same pattern: average as progress, its nar
            // value as the maximum, and the same pair in the label.
            nutrientCarbohydrateChart?.progress = ChartUtils.toFloat(calorie.crbhydrtAvgVl)
            nutrientCarbohydrateChart?.maxProgress = ChartUtils.toFloat(calorie.narCrbhdrt)
            nutrientCarbohydrateValueText?.text =
                formatCalorieLabel(
                    ChartUtils.toInt(calorie.crbhydrtAvgVl),
                    ChartUtils.toInt(calorie.narCrbhdrt)
                )

            nutrientProteinChart?.progress = ChartUtils.toFloat(calorie.prtnAvgVl)
            nutrientProteinChart?.maxProgress = ChartUtils.toFloat(calorie.narPrtn)
            nutrientProteinValueText?.text =
                formatCalorieLabel(
                    ChartUtils.toInt(calorie.prtnAvgVl),
                    ChartUtils.toInt(calorie.narPrtn)
                )

            nutrientFatChart?.progress = ChartUtils.toFloat(calorie.fatAvgVl)
            nutrientFatChart?.maxProgress = ChartUtils.toFloat(calorie.narFat)
            nutrientFatValueText?.text =
                formatCalorieLabel(
                    ChartUtils.toInt(calorie.fatAvgVl),
                    ChartUtils.toInt(calorie.narFat)
                )

            nutrientNatriumChart?.progress = ChartUtils.toFloat(calorie.naAvgVl)
            // Natrium has no reference field here; the fixed 2000 is used as both the bar maximum
            // and the label comparison.
            nutrientNatriumChart?.maxProgress = 2000f
            nutrientNatriumValueText?.text =
                formatMgLabel(ChartUtils.toInt(calorie.naAvgVl), 2000)
        } ?: run {
            // Runs only when calorie is null, because the let block above returns Unit for any
            // non-null value; it gives the same empty state as the all-zero rates case.
            calorieTableButton.visibility = View.GONE
            nutrientViews?.forEach {
                it.visibility = View.GONE
            }
            calorieInfoContainer?.removeView(emptyView)
            calorieInfoContainer?.addView(emptyView)
        }
    }

    /**
     * Refreshes the circle chart, the stacked bar and the five progress bars through updateView.
     */
    override fun update() {
        calorieCircleChart?.updateView()
        eatBarChart?.updateView()
        nutrientCalorieChart?.updateView()
        nutrientCarbohydrateChart?.updateView()
        nutrientProteinChart?.updateView()
        nutrientFatChart?.updateView()
        nutrientNatriumChart?.updateView()
    }
}
