/*
 * Shows one day's intake summary: three calorie bubbles for carbohydrate, protein and fat, plus
 * progress bars for sodium and sugar measured against their recommended amounts. `setData` writes
 * each bubble's label, then ranks the three calorie values to choose each bubble's size and its
 * position around a ConstraintLayout circle constraint. After that it fills the sodium and sugar
 * rows the same way: amount text, recommendation label, an over-limit icon, and a progress bar.
 * The binding is inflated once and added in `init`, so `setData` can be called again on the same
 * instance, and every call overwrites the previous state.
 */
package care.shp.services.dashboard.meal.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import care.shp.R
import care.shp.common.customview.chart.base.ChartUtils
import care.shp.databinding.ViewMealDailyIntakeCalorieSummaryBinding
import care.shp.library.util.DisplayUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.MealIntakeDailyModel

import com.bumptech.glide.Glide

import java.util.Locale

class MealDailyIntakeCalorieSummaryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Inflated with no parent, so the root's own layout attributes are not applied; `init`
     * attaches it to this FrameLayout through `addView`.
     */
    private val calorieSummaryBinding =
        ViewMealDailyIntakeCalorieSummaryBinding.inflate(LayoutInflater.from(context))

    /**
     * Bubble diameters in pixels for the three size ranks used by `positionBubble`: largest,
     * middle and smallest value.
     */
    private val sizeLarge = DisplayUtil.convertDpToPixel(160F)
    private val sizeMedium = DisplayUtil.convertDpToPixel(120F)
    private val sizeSmall = DisplayUtil.convertDpToPixel(80F)

    init {
        addView(calorieSummaryBinding.root)
    }

    /**
     * 라벨 포맷팅
     */
    private fun formatCalorieLabel(value: Double, rate: Double): String {
        // Builds a two-line label: the amount followed by kcal, then the rate in parentheses. The
        // doubled percent sign in the pattern prints a literal percent sign.
        return String.format(
            Locale.getDefault(),
            "%skcal\n(%s%%)",
            StringUtil.toMoneyFormat(value),
            StringUtil.toMoneyFormat(rate)
        )
    }

    /**
     * Exact equality against one candidate order, largest first. With tied values more than one
     * candidate can match, and the earliest matching branch in `setData` wins. The list must hold
     * at least three elements.
     */
    private fun matchesEnergyOrder(
        list: List<Double>,
        carbo: Double,
        protein: Double,
        fat: Double
    ): Boolean {
        return list[0] == carbo && list[1] == protein && list[2] == fat
    }

    /**
     * 말풍선 위치 조절
     */
    private fun positionBubble(
        view: TextView,
        size: Int,
        circleAngle: Double,
        circleRadius: Double
    ) {
        // The size code is a rank, not a pixel value: 1 gives the largest bubble, -1 the smallest,
        // and any other value the medium size.
        val actualSize = when (size) {
            -1 -> sizeSmall  // 최소
            1 -> sizeLarge   // 최대
            else -> sizeMedium // 나머지
        }

        // The cast requires the bubble's parent to be a ConstraintLayout. The angle is in degrees,
        // the radius is given in dp and converted to pixels here, and assigning `layoutParams`
        // requests a new layout.
        view.layoutParams = (view.layoutParams as ConstraintLayout.LayoutParams).apply {
            width = actualSize
            height = actualSize
            this.circleAngle = circleAngle.toFloat()
            this.circleRadius = DisplayUtil.convertDpToPixel(circleRadius.toFloat())
        }
    }

    /**
     * Labels are written first and do not depend on the ranking. The size and position step that
     * follows depends only on the order of the three calorie values.
     */
    fun setData(model: MealIntakeDailyModel.RS.TotalCalorieInfo) {
        // 라벨 설정
        calorieSummaryBinding.viewBubbleCarbohydrate.text =
            formatCalorieLabel(model.crbhydrtVl, model.crbhydrtRat)
        calorieSummaryBinding.viewBubbleProtein.text =
            formatCalorieLabel(model.prtnVl, model.prtnRat)
        calorieSummaryBinding.viewBubbleFat.text = formatCalorieLabel(model.fatVl, model.fatRat)

        // 영양소 비율에 따라 말풍선 위치 및 크기 조절
        val sortedValues =
            listOf(model.crbhydrtVl, model.prtnVl, model.fatVl).sortedByDescending { it }

        when {
            // Each branch names the nutrients from largest to smallest value, and the largest gets
            // size 1. Example: carbohydrate 300, protein 200, fat 100 sort to [300, 200, 100] and
            // match here, so carbohydrate is large, protein medium and fat small. With
            // carbohydrate 100, protein 100, fat 50, this branch also wins over the protein-first
            // one below.
            matchesEnergyOrder(sortedValues, model.crbhydrtVl, model.prtnVl, model.fatVl) -> {
                positionBubble(
                    calorieSummaryBinding.viewBubbleCarbohydrate,
                    1,
                    38.52,
                    62.63
                )
                positionBubble(
                    calorieSummaryBinding.viewBubbleProtein,
                    0,
                    208.200,
                    78.29
                )
                positionBubble(
                    calorieSummaryBinding.viewBubbleFat,
                    -1,
                    286.23,
                    82.28
                )
            }

            // Carbohydrate largest, then fat, then protein.
            matchesEnergyOrder(sortedValues, model.crbhydrtVl, model.fatVl, model.prtnVl) -> {
                positionBubble(
                    calorieSummaryBinding.viewBubbleCarbohydrate,
                    1,
                    51.480,
                    62.630
                )
                positionBubble(
                    calorieSummaryBinding.viewBubbleProtein,
                    -1,
                    164.44,
                    82.01
                )
                positionBubble(
                    calorieSummaryBinding.viewBubbleFat,
                    0,
                    241.800,
                    78.290
                )
            }

            // Protein largest, then fat, then carbohydrate.
            matchesEnergyOrder(sortedValues, model.prtnVl, model.fatVl, model.crbhydrtVl) -> {
                positionBubble(
                    calorieSummaryBinding.viewBubbleCarbohydrate,
                    -1,
                    38.350,
                    85.430
                )
                positionBubble(
                    calorieSummaryBinding.viewBubbleProtein,
                    1,
                    152.530,
                    56.360
                )
                positionBubble(
                    calorieSummaryBinding.viewBubbleFat,
                    0,
                    326.120,
                    84.315
                )
            }

            // Protein largest, then carbohydrate, then fat.
            matchesEnergyOrder(sortedValues, model.prtnVl, model.crbhydrtVl, model.fatVl) -> {
                positionBubble(
                    calorieSummaryBinding.viewBubbleCarbohydrate,
                    0,
                    33.310,
                    83.760
                )
                positionBubble(
                    calorieSummaryBinding.viewBubbleProtein,
                    1,
                    207.470,
                    56.360
                )
                positionBubble(
                    calorieSummaryBinding.viewBubbleFat,
                    -1,
                    321.13,
                    86.05
                )
            }

            // Fat largest, then protein, then carbohydrate.
            matchesEnergyOrder(sortedValues, model.fatVl, model.prtnVl, model.crbhydrtVl) -> {
                positionBubble(
                    calorieSummaryBinding.viewBubbleCarbohydrate,
                    -1,
                    75.790,
                    81.490
                )
                positionBubble(
                    calorieSummaryBinding.viewBubbleProtein,
                    0,
                    154.090,
                    77.820
                )
                positionBubble(
                    calorieSummaryBinding.viewBubbleFat,
                    1,
                    322.770,
                    62.800
                )
            }

            // Fat largest, then carbohydrate, then protein.
            matchesEnergyOrder(sortedValues, model.fatVl, model.crbhydrtVl, model.prtnVl) -> {
                positionBubble(
                    calorieSummaryBinding.viewBubbleCarbohydrate,
                    0,
                    129.540,
                    81.690
                )
                positionBubble(
                    calorieSummaryBinding.viewBubbleProtein,
                    -1,
                    202.420,
                    86.540
                )
                positionBubble(
                    calorieSummaryBinding.viewBubbleFat,
                    1,
                    312.930,
                    58.730
                )
            }

            else -> {
                // Reached only when no ordering matches, for example when a value is NaN, because
                // NaN never compares equal. All three bubbles then get the medium size, angle 0
                // and radius 0.
                positionBubble(
                    calorieSummaryBinding.viewBubbleCarbohydrate,
                    0,
                    0.0,
                    0.0
                )
                positionBubble(
                    calorieSummaryBinding.viewBubbleProtein,
                    0,
                    0.0,
                    0.0
                )
                positionBubble(
                    calorieSummaryBinding.viewBubbleFat,
                    0,
                    0.0,
                    0.0
                )
            }
        }

        // 나트륨 공급량
        calorieSummaryBinding.textNatriumAmount.text = String.format(Locale.getDefault(), "%.0f", model.naVl)
        // The %d pattern needs an integral recommendation value, while the intake above is printed
        // with %.0f as a whole number.
        calorieSummaryBinding.textNatriumAmountLabel.text = String.format(Locale.getDefault(), "/ %dmg", model.naRcmdVl)
        // Visible only when strictly above the recommendation, matching when the icon is
        // loaded.
        calorieSummaryBinding.imageNatriumAmountOver.visibility = if(model.naVl > model.naRcmdVl) VISIBLE else GONE
        // The bar shows intake against the recommendation as its maximum. Both values are set
        // before `updateViewDirect` is called.
        calorieSummaryBinding.progressNatrium.progress = ChartUtils.toFloat(model.naVl)
        calorieSummaryBinding.progressNatrium.maxProgress = ChartUtils.toFloat(model.naRcmdVl)
        calorieSummaryBinding.progressNatrium.updateViewDirect()
        // Loading null when intake is not over the limit clears any icon left from an earlier
        // `setData` call on the same view.
        Glide.with(calorieSummaryBinding.imageNatriumAmountOver)
            .load(if (model.naVl > model.naRcmdVl) R.drawable.icon_meal_energy_over else null)
            .into(calorieSummaryBinding.imageNatriumAmountOver)


        // 당 공급량
        calorieSummaryBinding.textGlucoseAmount.text = String.format(Locale.getDefault(), "%.0f", model.sugarVl)
        // Same pattern as the sodium row, with grams as the unit.
        calorieSummaryBinding.textGlucoseAmountLabel.text = String.format(Locale.getDefault(), "/ %dg", model.sugarRcmdVl)
        // Shown only when sugar intake is strictly above the recommendation, which is the same
        // condition that loads the icon below.
        calorieSummaryBinding.imageGlucoseAmountOver.visibility = if(model.sugarVl > model.sugarRcmdVl) VISIBLE else GONE
        calorieSummaryBinding.progressGlucose.progress = ChartUtils.toFloat(model.sugarVl)
        calorieSummaryBinding.progressGlucose.maxProgress = ChartUtils.toFloat(model.sugarRcmdVl)
        // Progress and maximum are set before the refresh call, as in the sodium row.
        calorieSummaryBinding.progressGlucose.updateViewDirect()
        Glide.with(calorieSummaryBinding.imageGlucoseAmountOver)
            .load(if (model.sugarVl > model.sugarRcmdVl) R.drawable.icon_meal_energy_over else null)
            .into(calorieSummaryBinding.imageGlucoseAmountOver)
    }
}
