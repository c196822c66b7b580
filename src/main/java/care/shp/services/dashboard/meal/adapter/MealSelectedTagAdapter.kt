/*
 * Holds the chosen foods and shows them as removable tags. addItem and removeItem change the
 * backing list and send the matching RecyclerView notification. Tapping a tag removes it through
 * the holder's bound adapter and then reports the removed food to the optional listener. getData
 * hands out the live list, getMapData builds a new map keyed by foodId, and searchDataChanged
 * marks every held item as past.
 */
package care.shp.services.dashboard.meal.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.model.data.MealFoodInfo

class MealSelectedTagAdapter(private val tagRemovedListener:OnMealTagRemovedListener? = null) : RecyclerView.Adapter<MealSelectedTagAdapter.SelectedMealViewHolder>() {

    /**
     * This list alone drives the count and binding. getData returns it without a copy, so edits
     * made through that reference send no notifications.
     */
    private var items:ArrayList<MealFoodInfo> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedMealViewHolder {
        return SelectedMealViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_meal_selected_type, parent, false))
    }

    override fun onBindViewHolder(holder: SelectedMealViewHolder, position: Int) {
        // getOrNull makes an out-of-range position bind nothing instead of throwing.
        getItem(position)?.let { holder.setData(it) }
    }

    private fun getItem(position:Int):MealFoodInfo?{
        return items.getOrNull(position)
    }

    override fun getItemId(position: Int): Long {
        // Ids follow the slot position, not the food, so a removal shifts the id of every later
        // tag.
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun addItem(meal:MealFoodInfo){
        items.add(meal)
        // After add the new tag sits at lastIndex; for example, growing from 2 to 3 items notifies
        // index 2.
        notifyItemInserted(items.lastIndex)
    }

    fun removeItem(meal:MealFoodInfo){
        // The index must be read before removal. Both indexOf and remove act on the first equal
        // entry, so they refer to the same slot. A missing meal gives -1, and remove then returns
        // false, so nothing is notified.
        val selectedIndex = items.indexOf(meal)
        if(items.remove(meal)){

            notifyItemRemoved(selectedIndex)
        }

    }

    fun getData():ArrayList<MealFoodInfo>{
        return items
    }
    fun getMapData():HashMap<String, MealFoodInfo>{
        val map = HashMap<String, MealFoodInfo>()
        for(tag in items){
            // If two tags share a foodId, the later tag overwrites the earlier one in the map.
            map[tag.foodId] = tag
        }
        return map
    }

    interface OnMealTagRemovedListener{
        fun onMealTagRemoved(meal:MealFoodInfo)
    }

    fun searchDataChanged(){
        // Only the flag changes, and no notification is sent, so bound views are not refreshed by
        // this call.
        items.forEach { it.isPast = true }
    }

    inner class SelectedMealViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){

        private val titleText :TextView = itemView.findViewById(R.id.text)

        fun setData( meal:MealFoodInfo){

            titleText.text = meal.fdProduct

            // The click listener is set again on each bind, so it captures the meal now shown in
            // this holder.
            itemView.setOnClickListener { view -> onRemoveClick(this, meal, this@MealSelectedTagAdapter, view ) }

        }
        private fun onRemoveClick(holder:SelectedMealViewHolder, meal:MealFoodInfo, adapter:MealSelectedTagAdapter, view:View){

            (holder.bindingAdapter as MealSelectedTagAdapter).removeItem(meal)


            // The tag is removed from the list before the listener hears about it.
            adapter.tagRemovedListener?.onMealTagRemoved(meal)

        }
    }

}
