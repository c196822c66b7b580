/*
 * Shows a flat list of food search results, each with brand, product name, amount, calories and a
 * checkbox. setData replaces the whole list and redraws it. Each holder binds one MealFoodInfo. A
 * checkbox change writes the new state into that item's isSelected and then calls
 * onItemSelectedListener with the item. The listener is handed to each holder when the holder is
 * created.
 */
package care.shp.services.dashboard.meal.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import care.shp.databinding.ListItemMealSearchMainBinding
import care.shp.library.util.StringUtil
import care.shp.model.data.MealFoodInfo

import java.util.ArrayList
import java.util.Locale

class MealSearchMainAdapter : RecyclerView.Adapter<MealSearchMainAdapter.MealSearchMainViewHolder>() {
    /**
     * The same callback serves both checking and unchecking. The receiver reads the item's
     * isSelected to tell which happened.
     */
    var onItemSelectedListener: ((MealFoodInfo) -> Unit)? = null
    private val items = ArrayList<MealFoodInfo>()

    override fun onBindViewHolder(holder: MealSearchMainViewHolder, position: Int) {
        holder.setData(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MealSearchMainViewHolder {
        val binding = ListItemMealSearchMainBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // The holder stores the listener value current at creation. Holders made before a later
        // assignment keep the earlier value.
        return MealSearchMainViewHolder(binding, onItemSelectedListener)
    }

    /**
     * Returns null for a position outside the list, and the holder then skips binding.
     */
    private fun getItem(position: Int): MealFoodInfo? {
        return items.getOrNull(position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A null argument leaves the list empty.
     */
    fun setData(data: List<MealFoodInfo>?) {
        items.clear()
        data?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    class MealSearchMainViewHolder(
        val binding: ListItemMealSearchMainBinding,
        var onItemSelectedListener: ((MealFoodInfo)->Unit)? = null
    ) : RecyclerView.ViewHolder(binding.root) {
        fun setData(mealFoodInfo: MealFoodInfo?) {
            // With a null item the holder keeps whatever it last showed.
            mealFoodInfo?:return
            // Brand, product and amount each hide their view when the value is null or empty.
            // Otherwise they show the text.
            if (mealFoodInfo.fdBrand.isNullOrEmpty()) {
                binding.textCompany.visibility = View.GONE
            } else {
                binding.textCompany.visibility = View.VISIBLE
                binding.textCompany.text = mealFoodInfo.fdBrand
            }

            if (mealFoodInfo.fdProduct.isNullOrEmpty()) {
                binding.textTitle.visibility = View.GONE
            } else {
                binding.textTitle.visibility = View.VISIBLE
                binding.textTitle.text = mealFoodInfo.fdProduct
            }

            if (mealFoodInfo.contentValue.isNullOrEmpty()) {
                binding.textAmount.visibility = View.GONE
            } else {
                binding.textAmount.visibility = View.VISIBLE
                binding.textAmount.text = mealFoodInfo.contentValue
            }
            // The calories are truncated to an Int before formatting, so 120.9 shows as "120" with
            // "kcal" appended.
            binding.textCalorie.text = String.format(
                Locale.getDefault(),
                "%skcal",
                StringUtil.toMoneyFormat(mealFoodInfo.intakeCalories.toInt())
            )
            // Removing the listener first keeps the isChecked assignment from firing the callback,
            // including one attached when this holder showed another item.
            binding.checkbox.setOnCheckedChangeListener(null)
            binding.checkbox.isChecked = mealFoodInfo.isSelected
            // Attached after the checked state is set, so only a user change writes back to the
            // item and notifies the listener.
            binding.checkbox.setOnCheckedChangeListener { _, isChecked ->
                mealFoodInfo.isSelected = isChecked
                onItemSelectedListener?.invoke(mealFoodInfo)
            }
        }
    }
}
