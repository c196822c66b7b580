/*
 * Shows one food's details in a bottom sheet, either read-only through show or editable through
 * showEditMode. Both call the base show with the food as data, and the base then calls
 * createContentView to build the views. editMode must be set before that build, because it decides
 * which layouts appear. In edit mode, each amount change redraws the totals, reaches editListener,
 * and is stored in editedFood, which the save button passes to the save listener before
 * dismissing. The favorite button flips the food's flag and asks the view model to save it.
 */
package care.shp.services.dashboard.meal.customview

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View

import care.shp.common.base.activity.BaseActivity
import care.shp.databinding.DialogFoodDetailBinding
import care.shp.dialog.BaseBottomDialog
import care.shp.library.util.StringUtil
import care.shp.model.data.MealFoodInfo
import care.shp.services.dashboard.meal.viewmodel.MealFavoriteViewModel

import com.google.android.material.bottomsheet.BottomSheetDialog

class BottomFoodDetailDialog(
    var mealFavoriteViewModel: MealFavoriteViewModel? = null
) : BaseBottomDialog() {

    private var editListener: ((MealFoodInfo) -> Unit)? = null

    /**
     * This starts as the food given to showEditMode, so saving without any change delivers that
     * same food.
     */
    private var editedFood: MealFoodInfo? = null

    /**
     * createContentView reads this flag, so showEditMode sets it before calling super.show.
     */
    private var editMode = false

    override fun createContentView(
        context: Context,
        data: Any,
        dialog: BottomSheetDialog,
        callback: OnBottomDialogActionListener?
    ): View {


        val binding = DialogFoodDetailBinding.inflate(LayoutInflater.from(context))


        // data must be a MealFoodInfo. Any other type throws ClassCastException here.
        val info = data as MealFoodInfo



        // A null or empty brand hides the brand line entirely.
        if(info.fdBrand.isNullOrEmpty())binding.textBrand.visibility = View.GONE
        else{
            binding.textBrand.visibility = View.VISIBLE
            binding.textBrand.text = info.fdBrand
        }
        binding.textTitle.text = info.fdProduct
        binding.textContentValue.text = info.contentValue
        binding.textIntakeAmountUnit.text = info.amountLabel
        binding.imageButtonFavorite.isSelected = StringUtil.isY(info.favfdYn)

        bindAmounts(binding, info)

        binding.imageButtonFavorite.setOnClickListener {

            // The view is toggled first. The new state is then written back into info and sent to
            // the view model. The context must be a BaseActivity, or the cast fails.
            it.isSelected = !it.isSelected
            info.favfdYn = StringUtil.toString(it.isSelected)

            mealFavoriteViewModel?.requestSaveFavorite(context as BaseActivity, info.foodId,  it.isSelected)
        }


        if(editMode){

            binding.layoutAmountDetail.visibility = View.GONE
            binding.layoutAmountEdit.visibility = View.VISIBLE
            binding.layoutButton.visibility = View.VISIBLE

            // On each change the totals are redrawn first, then the edit listener runs, then the
            // food is kept for saving.
            binding.mealInputAmount.onFoodChangedListener = {
                bindAmounts(binding, it)
                editListener?.invoke(it)
                editedFood = it
            }
            binding.mealInputAmount.setData(info);

            binding.buttonSave.setOnClickListener {
                // These buttons only forward to the callback. In showEditMode, that callback saves
                // or cancels and then dismisses.
                callback?.onRightButtonClick()
            }
            binding.buttonCancel.setOnClickListener {
                callback?.onLeftButtonClick()
            }

        }else{

            binding.layoutAmountDetail.visibility = View.VISIBLE
            binding.layoutAmountEdit.visibility = View.GONE
            binding.layoutButton.visibility = View.GONE

        }


        return binding.root

    }

    fun show(context:Context, food:MealFoodInfo, onBottomDialogActionListener:OnBottomDialogActionListener?): Dialog {

        // The food is passed as data, the three other base parameters are null, and the caller's
        // callback is passed through unchanged.
        return super.show(context, null, food, null, null, onBottomDialogActionListener)

    }

    fun showEditMode(context:Context, food:MealFoodInfo, onFoodEditListener: ((MealFoodInfo) -> Unit)?, onFoodSaveListener: ((MealFoodInfo) -> Unit)?): Dialog {

        editMode = true
        editedFood = food
        editListener = onFoodEditListener

        return super.show(context, null, food, null, null, object : OnBottomDialogActionListener(){

            override fun onLeftButtonClick() {
                super.onLeftButtonClick()
                dismiss()
            }

            override fun onRightButtonClick() {
                super.onRightButtonClick()

                // The save listener gets the latest edited food, or the original if nothing
                // changed.
                editedFood?.let { onFoodSaveListener?.invoke(it) }
                dismiss()
            }

        })
    }

    private fun bindAmounts(binding:DialogFoodDetailBinding, data:MealFoodInfo){

        // Each nutrient field is multiplied by amount; for example, intakeCalories 120 with amount
        // 1.5 shows 180, formatted by StringUtil.toMoneyFormat.
        binding.textIntakeAmount.text = StringUtil.toMoneyFormat(data.amount)
        binding.textCalorieAmount.text = StringUtil.toMoneyFormat(data.intakeCalories *  data.amount)
        binding.textCarbohydrateAmount.text = StringUtil.toMoneyFormat(data.carbohydrate *  data.amount)
        binding.textFiberAmount.text = StringUtil.toMoneyFormat(data.fiber *  data.amount)
        binding.textSugarAmount.text = StringUtil.toMoneyFormat(data.sugar *  data.amount)
        binding.textProteinAmount.text = StringUtil.toMoneyFormat(data.protein *  data.amount)
        binding.textFatAmount.text = StringUtil.toMoneyFormat(data.fat *  data.amount)
        binding.textFattyAmount.text = StringUtil.toMoneyFormat(data.fattyAcid *  data.amount)
        binding.textTransFattyAmount.text = StringUtil.toMoneyFormat(data.transFattyAcid *  data.amount)
        binding.textCholesterolAmount.text = StringUtil.toMoneyFormat(data.cholesterol *  data.amount)
        binding.textNatriumAmount.text = StringUtil.toMoneyFormat(data.natrium *  data.amount)

    }

}
