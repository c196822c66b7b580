/*
 * Shows an editable list of meal food entries in a RecyclerView, one row per MealFoodInfo. Each
 * row shows a group number for photo-based entries, a title, a calorie label and an amount input,
 * and the input's changes refresh that label. Row taps, delete taps and amount changes are
 * reported through the three listener properties, which callers set. setData replaces the whole
 * list and redraws every row.
 */
package care.shp.services.dashboard.meal.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import care.shp.databinding.ListItemMealCreateBinding
import care.shp.library.util.StringUtil
import care.shp.model.data.MealFoodInfo
import java.util.Locale

class MealFoodEditListAdapter : RecyclerView.Adapter<MealFoodEditListAdapter.MealPhotoInputViewHolder>() {

    /**
     * Backing list owned by the adapter; only setData changes its contents.
     */
    private val items = ArrayList<MealFoodInfo>()

    var onItemSelectedListener: ((MealFoodInfo?) -> Unit)? = null
    var onItemDeletedListener: ((MealFoodInfo?) -> Unit)? = null
    /**
     * Receives the adapter's own live list on every amount change, not only the entry that
     * changed.
     */
    var onItemChangedListener: ((List<MealFoodInfo?>) -> Unit)? = null

    inner class MealPhotoInputViewHolder(val binding: ListItemMealCreateBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(mealFoodInfo: MealFoodInfo?) {
            if (mealFoodInfo == null) return

            if (mealFoodInfo.isPhotoData) {
                binding.textImageGroup.visibility = View.VISIBLE
                // groupSeq is shown plus one, so groupSeq 0 is displayed as "1".
                binding.textImageGroup.text = String.format(Locale.getDefault(), "%d", mealFoodInfo.groupSeq + 1)
            } else {
                binding.textImageGroup.visibility = View.GONE
            }

            // Prefers fdProduct and falls back to foodName when it is null.
            binding.textTitle.text = mealFoodInfo.fdProduct ?: mealFoodInfo.foodName
            binding.imageButtonDelete.setOnClickListener {
                // The position is read at click time, so a row that moved after binding reports
                // its current entry; a position of -1 yields null.
                onItemDeletedListener?.invoke(getItemAt(absoluteAdapterPosition))
            }
            binding.imageButtonDelete.visibility = View.VISIBLE

            binding.textCalorie.text =
                String.format(Locale.getDefault(), "%skcal", StringUtil.toMoneyFormat(mealFoodInfo.calories))
            // The calorie label is rebuilt from the food the input view passes back, then
            // listeners get the full list.
            binding.mealInputAmount.onFoodChangedListener = { food: MealFoodInfo ->
                binding.textCalorie.text =
                    String.format(Locale.getDefault(), "%skcal", StringUtil.toMoneyFormat(food.calories))
                onItemChangedListener?.invoke(items)
            }
            binding.mealInputAmount.setData(mealFoodInfo)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MealPhotoInputViewHolder {
        val binding = ListItemMealCreateBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MealPhotoInputViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MealPhotoInputViewHolder, position: Int) {
        // Captured at bind time, unlike the delete handler, which looks up the position when
        // clicked.
        val info = getItemAt(position)
        holder.binding.root.setOnClickListener {
            holder.binding.mealInputAmount.keyboardHide()
            onItemSelectedListener?.invoke(info)
        }
        holder.bind(info)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    private fun getItemAt(position: Int): MealFoodInfo? {
        // getOrNull turns any out-of-range position into null instead of throwing.
        return items.getOrNull(position)
    }

    fun setData(data: List<MealFoodInfo>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }
}
