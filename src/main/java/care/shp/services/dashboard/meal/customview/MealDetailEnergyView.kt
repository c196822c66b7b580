/*
 * Shows a meal's total calories and how energy splits across carbohydrate, protein and fat, as
 * text and as a stacked bar. `init` starts the bar with three zero shares. `setData` sums each
 * food's nutrients scaled by its amount, converts grams to kcal with 4/4/9 factors, and derives
 * percentages. Fat's percentage is taken as the remainder, so the displayed shares total 100.
 */
package care.shp.services.dashboard.meal.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import care.shp.common.customview.chart.base.ChartUtils
import care.shp.databinding.ViewMealDetailEnergyBinding
import care.shp.library.util.StringUtil
import care.shp.model.data.MealFoodInfo

import kotlin.math.abs
import kotlin.math.round

class MealDetailEnergyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned in `init`, so it is initialized before any caller can reach it.
     */
    lateinit var mealEnergyBinding: ViewMealDetailEnergyBinding

    init {
        val layoutInflater = LayoutInflater.from(context)
        mealEnergyBinding = ViewMealDetailEnergyBinding.inflate(layoutInflater, null, false)
        addView(mealEnergyBinding.root)

        // Three zero shares, so the bar has data to draw before the first `setData` call.
        mealEnergyBinding.stackedBarChart.data = 
            ChartUtils.toPercentage(
                listOf(
                    abs(ChartUtils.toDouble(0)),
                    abs(ChartUtils.toDouble(0)),
                    abs(ChartUtils.toDouble(0))
                )
            )
        
    }

    fun setData(items: List<MealFoodInfo>) {
        var totalCalorie = 0.0
        var totalCarbohydrate = 0.0
        var totalProtein = 0.0
        var totalFat = 0.0

        // Per-unit values are multiplied by `amount`. An empty list leaves every total at zero.
        items.forEach {
            totalCalorie += it.intakeCalories * it.amount
            totalCarbohydrate += it.carbohydrate * it.amount
            totalProtein += it.protein * it.amount
            totalFat += it.fat * it.amount
        }

        // Uses 4 kcal per gram for carbohydrate and protein and 9 for fat. The total derived from
        // these three is separate from `totalCalorie`, so the two can differ.
        val carbohydrateCal = (totalCarbohydrate * 4)
        val proteinCal = (totalProtein * 4)
        val fatCal = (totalFat * 9)

        val totalCal = carbohydrateCal + proteinCal + fatCal

        // When `totalCal` is 0, the division gives 0/0 = NaN, which falls back to 0.0.
        val carbohydratePercent =
            (carbohydrateCal / totalCal * 100).takeIf { !it.isNaN() } ?: 0.0
        // Example for the fat remainder below: carbohydrate 200 kcal, protein 100 kcal and fat 90
        // kcal give 51.28% and 25.64%. These round to 513 and 256 tenths, and 1000 - 769 = 231
        // gives fat 23.1%.
        val proteinPercent = (proteinCal / totalCal * 100).takeIf { !it.isNaN() } ?: 0.0
        // the fat share is the remainder so the three percentages add up to 100
        val fatPercent = (if (fatCal == 0.0) 0.0 else {
            (1000 - (round(carbohydratePercent * 10) + round(proteinPercent * 10))).toInt() / 10.0
        }).takeIf { !it.isNaN() } ?: 0.0

        // The headline number is the sum of `intakeCalories`, not the macronutrient total.
        mealEnergyBinding.textCalorie.text = StringUtil.toMoneyFormat(totalCalorie)

        mealEnergyBinding.textCarbohydrateCalorie.text =
            String.format("%skcal", StringUtil.toMoneyFormat(carbohydrateCal))
        // One decimal place with the default locale, so the decimal separator follows the device
        // settings.
        mealEnergyBinding.textCarbohydrateCaloriePercent.text =
            String.format("(%.1f%%)", carbohydratePercent)
        mealEnergyBinding.textProteinCalorie.text =
            String.format("%skcal", StringUtil.toMoneyFormat(proteinCal))
        mealEnergyBinding.textProteinCaloriePercent.text =
            String.format("(%.1f%%)", proteinPercent)
        mealEnergyBinding.textFatCalorie.text = String.format("%skcal", StringUtil.toMoneyFormat(fatCal))
        mealEnergyBinding.textFatCaloriePercent.text =
            String.format("(%.1f%%)", fatPercent)

        // `abs` keeps each share non-negative before conversion. This matters if the two rounded
        // shares exceed 1000 tenths and leave a slightly negative fat remainder.
        mealEnergyBinding.stackedBarChart.data = 
            ChartUtils.toPercentage(
                listOf(
                    abs(ChartUtils.toDouble(carbohydratePercent)),
                    abs(ChartUtils.toDouble(proteinPercent)),
                    abs(ChartUtils.toDouble(fatPercent))
                )
            )
        
    }
}
