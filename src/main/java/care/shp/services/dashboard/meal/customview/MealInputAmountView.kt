/*
 * Edits the amount of one food. The minus and plus buttons step its ratio by 50, and a typed value
 * is committed when the field loses focus or Done is pressed. setData binds the food and wires
 * every handler. Alcohol changes go to drinkRatio and all others to intakeRatio, after which
 * changeAmount rewrites the field from the food's amount and notifies onFoodChangedListener.
 */
package care.shp.services.dashboard.meal.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout

import care.shp.databinding.ViewMealInputAmountBinding
import care.shp.library.util.AppUtil
import care.shp.library.util.StringUtil
import care.shp.model.data.MealFoodInfo

import kotlin.math.max

class MealInputAmountView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr:Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Inflated without a parent and attached in init.
     */
    private val binding = ViewMealInputAmountBinding.inflate(LayoutInflater.from(context))

    private var foodInfo : MealFoodInfo? = null
    var onFoodChangedListener : ((MealFoodInfo) -> Unit)? = null

    init {
        addView(binding.root)
    }

    /**
     * Replaces the field text with the amount at one decimal; notify = false lets setData fill the
     * field without firing the listener.
     */
    fun changeAmount(mealFoodInfo: MealFoodInfo, notify: Boolean = true) {
        with(binding) {
            editTextAmount.text.clear()
            editTextAmount.text.append(String.format("%.1f", mealFoodInfo.amount))

            if (notify) onFoodChangedListener?.invoke(mealFoodInfo)
        }
    }

    /**
     * Parses the field, raises the value to at least 0.1, truncates it to one decimal and stores
     * it times 100 as the ratio. Example: "1.27" becomes 12.7, truncated to 12, giving 1.2 and a
     * ratio of 120; "0" gives 0.1 and 10. Before setData it changes nothing.
     */
    fun commitAmount() {
        val amount = (max(0.1, StringUtil.parseDouble(binding.editTextAmount.text.toString())) * 10).toInt() / 10.0

        when {
            StringUtil.isY(foodInfo?.alcoholYn) -> foodInfo?.drinkRatio = amount * 100
            else -> foodInfo?.intakeRatio = amount * 100
        }

        foodInfo?.let { changeAmount(mealFoodInfo = it) }
    }

    /**
     * Commits first so the typed value is kept when the keyboard closes.
     */
    fun keyboardHide() {
        commitAmount()
        AppUtil.hideSoftKeyBoard(context, binding.editTextAmount)
    }

    fun setData(mealFoodInfo: MealFoodInfo) {
        foodInfo = mealFoodInfo

        with(binding) {
            textAmountLabel.apply {
                text = mealFoodInfo.amountLabel

                setOnClickListener {
                    editTextAmount.requestFocusFromTouch()
                    AppUtil.showSoftKeyBoard(this@MealInputAmountView.context, editTextAmount)
                }
            }

            imageButtonMinus.apply {
                setOnClickListener {
                    when {
                        // Steps down by 50 but never below 10, the ratio for an amount of 0.1.
                        StringUtil.isY(mealFoodInfo.alcoholYn) -> mealFoodInfo.drinkRatio = max(0.1 * 100, mealFoodInfo.drinkRatio - 50)
                        else -> mealFoodInfo.intakeRatio = max(0.1 * 100, mealFoodInfo.intakeRatio - 50)
                    }

                    changeAmount(mealFoodInfo = mealFoodInfo)
                }

                visibility = View.VISIBLE
            }

            imageButtonPlus.apply {
                setOnClickListener {
                    when {
                        StringUtil.isY(mealFoodInfo.alcoholYn) -> mealFoodInfo.drinkRatio += 50
                        else -> mealFoodInfo.intakeRatio += 50
                    }

                    changeAmount(mealFoodInfo = mealFoodInfo)
                }

                visibility = View.VISIBLE
            }

            editTextAmount.apply {
                setOnFocusChangeListener { _, hasFocus ->
                    if (!hasFocus) commitAmount()
                }

                // Returns false so the editor's default Done handling still runs after the commit.
                setOnEditorActionListener { _, actionId, event ->
                    when( actionId ) {
                        EditorInfo.IME_ACTION_DONE -> commitAmount()
                    }

                    return@setOnEditorActionListener false
                }
            }

            changeAmount(mealFoodInfo = mealFoodInfo, notify = false)
        }
    }
}
