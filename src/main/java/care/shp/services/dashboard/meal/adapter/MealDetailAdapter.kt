/*
 * Lists the foods of one meal in a RecyclerView, one row per MealFoodInfo, showing brand, product
 * name, amount and calories. setData replaces the whole list and redraws every row, and a row
 * click passes that row's item to onItemSelectedListener.
 */
package care.shp.services.dashboard.meal.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import care.shp.databinding.ListItemMealDetailBinding
import care.shp.library.util.StringUtil
import care.shp.model.data.MealFoodInfo

import java.util.ArrayList

class MealDetailAdapter : RecyclerView.Adapter<MealDetailAdapter.MealDetailViewHolder>() {
    var onItemSelectedListener: ((MealFoodInfo?) -> Unit)? = null

    /**
     * Owned by the adapter; setData copies the caller's entries into it, so later changes to the
     * caller's list are not seen here.
     */
    private var items: ArrayList<MealFoodInfo> = arrayListOf()

    override fun onBindViewHolder(holder: MealDetailViewHolder, position: Int) {
        // getItem returns null for an index outside the list, and that null is passed to both the
        // click handler and setData.
        val item = getItem(position)

        holder.binding.root.setOnClickListener {
            onItemClick(item, it)
        }

        holder.setData(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MealDetailViewHolder {
        return MealDetailViewHolder(ListItemMealDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    /**
     * Forwards the item captured at bind time, which may be null; nothing happens when no listener
     * is set.
     */
    private fun onItemClick(mealFoodInfo: MealFoodInfo?, view: View) {
        if(onItemSelectedListener != null) {
            onItemSelectedListener?.invoke(mealFoodInfo)
        }
    }

    fun getItem(position: Int): MealFoodInfo? {
        return items.getOrNull(position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        // The id equals the position, so it follows the row's index rather than the food it shows.
        return position.toLong()
    }

    fun setData(data: List<MealFoodInfo>) {
        // Clearing before adding makes this a full replacement; an empty list empties the adapter.
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    class MealDetailViewHolder(val binding: ListItemMealDetailBinding) : RecyclerView.ViewHolder(binding.root) {
        fun setData(mealFoodInfo: MealFoodInfo?) {
            // A null item returns before any view is touched, leaving the row's previous content.
            if(mealFoodInfo == null) return

            if(mealFoodInfo.fdBrand.isNullOrEmpty()) {
                binding.textCompany.visibility = View.GONE
            } else {
                binding.textCompany.visibility = View.VISIBLE
                binding.textCompany.text = mealFoodInfo.fdBrand
            }
            if(mealFoodInfo.fdProduct.isNullOrEmpty()) {
                binding.textTitle.visibility = View.GONE
            } else {
                binding.textTitle.visibility = View.VISIBLE
                binding.textTitle.text = mealFoodInfo.fdProduct
            }
            // The amount appears only when contentValue is set; for example, amountString "1 bowl"
            // with contentValue "210g" gives "1 bowl (210g)".
            if(mealFoodInfo.contentValue.isNullOrEmpty()) {
                binding.textAmount.visibility = View.GONE
            } else {
                binding.textAmount.visibility = View.VISIBLE
                val foodAmount = StringBuilder(mealFoodInfo.amountString).apply {
                    mealFoodInfo.contentValue?.let { contentValue ->
                        append(" (").append(contentValue).append(")")
                    }
                }.toString()
                binding.textAmount.text = foodAmount
            }
            // Calories are written in every case, even when the text fields above are hidden.
            binding.textCalorie.text = StringUtil.toMoneyFormat(mealFoodInfo.calories)
        }
    }
}
