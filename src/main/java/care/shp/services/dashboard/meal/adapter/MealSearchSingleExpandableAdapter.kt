/*
 * Limits the expandable meal search list to a single chosen food. The base adapter is built with
 * two true flags, and changeSelectItem clears whichever other item in the group is still marked
 * selected. The nested view holders replace the group and child layouts, blank the header's fold
 * icon, bind headers without a click listener, and give each row a radio-style check icon.
 */
package care.shp.services.dashboard.meal.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.model.data.MealFoodInfo
import care.shp.model.data.MealFoodSearchResultGroupModel

class MealSearchSingleExpandableAdapter(data: MealFoodSearchResultGroupModel,
                                        mealItemSelectedListener:MealSearchExpandableAdapter.OnMealSearchItemSelectedListener? = null)
    : MealSearchExpandableAdapter(data, true, true, mealItemSelectedListener) {

    private val searchResultGroup: MealFoodSearchResultGroupModel = data

    // Only one item may stay selected: unselect any other selected item
    fun  changeSelectItem(selectItem:MealFoodInfo){

        // find stops at the first other selected item, so this clears at most one entry per call.
        // The != check uses MealFoodInfo equality, which keeps the item passed in untouched.
        val item = searchResultGroup.items.find { it.isSelected && it != selectItem }

        if((item != null))forceUnselectItem(item)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val layoutInflater = LayoutInflater.from(parent.context)

        // The header type gets the group layout. Every other type gets the child layout.
        return if (viewType == VIEW_TYPE_HEADER) {
            GroupViewHolder(layoutInflater.inflate(R.layout.list_item_meal_search_group, parent, false))
        } else {
            ItemViewHolder(layoutInflater.inflate(R.layout.list_item_meal_search_child, parent, false))
        }
    }



    class GroupViewHolder(view: View) : MealSearchExpandableAdapter.GroupViewHolder(view){

        init {

            // A null drawable leaves the fold icon empty on every header this holder creates.
            foldIcon.setImageDrawable(null)

        }


        override fun bind(mealFoodSearchResultGroupModel: MealFoodSearchResultGroupModel, expanded:Boolean, onHeaderClickListener: View.OnClickListener?) {
            // null replaces the given listener, so tapping a header does nothing here, while
            // expanded is still passed to the base bind.
            super.bind(mealFoodSearchResultGroupModel,expanded, null)



        }

    }

    class ItemViewHolder(view: View):MealSearchExpandableAdapter.ItemViewHolder(view){
        init {

            // The radio selector drawable shows each row's selected state as a single choice.
            checkIcon.setImageResource(R.drawable.selector_meal_search_radio)

        }
    }

}
