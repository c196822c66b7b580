/*
 * Shows a list of meal image search results, each in a MealImageView with a loading overlay. The
 * overlay is shown when a row is bound and hidden when the image view reports a load. One
 * tagVisibility flag applies to every row. The selection listener is handed to each image view as
 * it is bound.
 */
package care.shp.services.dashboard.meal.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import care.shp.databinding.ListItemMealImageSliderBinding
import care.shp.model.server.MealFoodImageSearchModel
import care.shp.services.dashboard.meal.customview.MealImageView

class MealImageSliderAdapter : RecyclerView.Adapter<MealImageSliderAdapter.MealImageViewHolder>() {

    var onImageItemSelectedListener: MealImageView.OnItemSelected? = null
    private val items = ArrayList<MealFoodImageSearchModel.RS.MealFoodImageSearchInfo>()
    /**
     * Setting this redraws every row so all bound images take the new value.
     */
    var tagVisibility: Boolean = true
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class MealImageViewHolder(var binding: ListItemMealImageSliderBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun onImageLoadedListener(isLoaded: Boolean) {
            // Hides the overlay whether or not the load succeeded, since isLoaded is not checked.
            binding.layoutLoading.visibility = View.GONE
        }

        fun setData(data: MealFoodImageSearchModel.RS.MealFoodImageSearchInfo, tagVisibility: Boolean) {
            // Reset on every bind because reused holders may still have the overlay hidden from an
            // earlier item.
            binding.layoutLoading.visibility = View.VISIBLE
            binding.mealImage.onImageLoadedListener = this::onImageLoadedListener
            binding.mealImage.setData(data, tagVisibility)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MealImageViewHolder {
        val binding = ListItemMealImageSliderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MealImageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MealImageViewHolder, position: Int) {
        val item = items.getOrNull(position)
        // An out-of-range position leaves the holder as it was.
        if (item != null) {
            holder.setData(item, tagVisibility)
            // Read at bind time, so a listener set later reaches only rows bound after that.
            holder.binding.mealImage.onItemSelected = onImageItemSelectedListener
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setData(data: List<MealFoodImageSearchModel.RS.MealFoodImageSearchInfo>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }
}
