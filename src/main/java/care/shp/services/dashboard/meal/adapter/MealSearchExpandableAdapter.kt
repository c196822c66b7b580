/*
 * Shows one group of meal food search results as an expandable list: a header row at position 0
 * followed by the group's food rows, each with a selectable check icon. The `expanded` flag
 * decides which rows show. When expanded, every item in the group is shown. When collapsed, only
 * the items in the selected map are shown. The header click toggles the flag, and each toggle
 * rebuilds the visible list and redraws every row. A check click goes from ItemViewHolder through
 * onItemSelectionChanged, which tells the optional listener and updates the selected map.
 * forceUnselectItem lets outside code clear a selection.
 */
package care.shp.services.dashboard.meal.adapter

import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.library.util.SpanUtil
import care.shp.library.util.StringUtil
import care.shp.model.data.MealFoodInfo
import care.shp.model.data.MealFoodSearchResultGroupModel

import java.util.Locale

import kotlin.properties.Delegates

/**
 * The constructor reads group.items to find a default selection and fill the rows, so the group
 * should already hold its items. defaultForceSelect decides whether the item whose fdProduct
 * equals the keyword starts selected.
 */
open class MealSearchExpandableAdapter(
    val group: MealFoodSearchResultGroupModel,
    defaultExpanded: Boolean = false,
    defaultForceSelect: Boolean = true,
    private val listener: OnMealSearchItemSelectedListener? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * Position 0 returns this type. Every other position returns 1.
         */
        const val VIEW_TYPE_HEADER = 2
    }

    /**
     * Rows after the header: either every item in the group or only the selected ones, depending
     * on `expanded`.
     */
    private val visibleItems = ArrayList<MealFoodInfo>()
    /**
     * Keyed by foodId, so two items that share a foodId hold a single slot here.
     */
    private val selectedItems = HashMap<String, MealFoodInfo>()

    /**
     * The observable callback runs on every assignment, including one that keeps the same value.
     * That is why the assignment in init always fills visibleItems.
     */
    private var expanded: Boolean by Delegates.observable(false) { _, _, newValue ->
        if (newValue) {
            visibleItems.clear()
            visibleItems.addAll(group.items)
        } else {
            visibleItems.clear()
            // Items listed in the selected map are marked selected again before they become the
            // collapsed rows.
            selectedItems.entries.forEach {
                it.value.isSelected = true
            }
            // The collapsed rows follow HashMap iteration order, not the order of group.items.
            visibleItems.addAll(selectedItems.values)
        }
        notifyDataSetChanged()
    }

    /**
     * Each header click flips `expanded`, which fires the observable above.
     */
    private val headerClickListener = View.OnClickListener { expanded = !expanded }

    init {
        // Matches the first item whose fdProduct equals the group keyword exactly. If none
        // matches, nothing is preselected.
        val defaultSelected = group.items.find { it.fdProduct == group.keyword }
        defaultSelected?.also {
            it.isSelected = defaultForceSelect
            if (defaultForceSelect) {
                selectedItems[defaultSelected.foodId] = defaultSelected
                listener?.onItemSelected(defaultSelected)
            }
        }
        // This runs after the fields above are set up, so the observable can fill visibleItems.
        expanded = defaultExpanded
    }

    /**
     * The listener is told before the map is updated. Redrawing the single row refreshes the
     * percentage visibility from the item's flag.
     */
    private fun onItemSelectionChanged(adapterPosition: Int, item: MealFoodInfo, selected: Boolean) {
        if (selected) {
            listener?.onItemSelected(item)
            selectedItems[item.foodId] = item
        } else {
            listener?.onItemDeselected(item)
            selectedItems.remove(item.foodId)
        }
        notifyItemChanged(adapterPosition)
    }

    /**
     * Matches by both foodId and seq, while the map removal uses foodId only. The result is always
     * true.
     */
    fun forceUnselectItem(item: MealFoodInfo): Boolean {
        selectedItems.remove(item.foodId)
        if (expanded) {
            val groupItemIndex = group.items
                .indexOfFirst { it.foodId == item.foodId && it.seq == item.seq }
            groupItemIndex
                .takeIf { it >= 0 }
                ?.let { index ->  group.items[index].isSelected = false; return@let index }
                ?.also { index ->
                // visible info selection updated
                    if (index in visibleItems.indices) visibleItems[index].isSelected = false
                }
            notifyItemRangeChanged(groupItemIndex, 2)
        } else {
            // When collapsed, the copies in both lists are cleared, because the same item can be
            // found in each.
            val visibleItemIndex = visibleItems.indexOfFirst { it.foodId == item.foodId && it.seq == item.seq}
            takeIf { visibleItemIndex >= 0 }?.run { visibleItems[visibleItemIndex].isSelected = false }
            val groupItemIndex = group.items.indexOfFirst { it.foodId == item.foodId && it.seq == item.seq }
            takeIf { groupItemIndex >= 0 }?.run { group.items[groupItemIndex].isSelected = false }
            // When the item is not among the visible rows, the redraw starts at position 0.
            notifyItemRangeChanged(visibleItemIndex.takeIf { it >= 0 } ?: 0, 2)
        }
        return true
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            VIEW_TYPE_HEADER
        } else {
            1
        }
    }

    override fun getItemCount(): Int {
        // One extra row for the header. For example, 3 visible items give a count of 4.
        return visibleItems.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder){
            is ItemViewHolder -> {
                // Shifts by one for the header, so position 1 maps to visibleItems[0].
                val item = visibleItems[position - 1]
                val adapterPosition = position
                // The position is captured at bind time, and this captured value is the row that
                // gets redrawn after a click.
                holder.bind(item, group) { _item, selected ->
                    onItemSelectionChanged(adapterPosition, _item, selected)
                }
            }
            is GroupViewHolder -> holder.bind(group, expanded, headerClickListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LayoutInflater.from(parent.context).let { inflater ->
            if (viewType == VIEW_TYPE_HEADER) {
                val view = inflater.inflate(R.layout.list_item_meal_search_group, parent, false)
                GroupViewHolder(view)
            } else {
                val view = inflater.inflate(R.layout.list_item_meal_search_child, parent, false)
                ItemViewHolder(view)
            }
        }
    }

    /**
     * Binds the header title, the fold icon state and the click handler that toggles expansion.
     */
    open class GroupViewHolder(view: View): RecyclerView.ViewHolder(view) {
        private val rootView: View = view
        private val titleText: TextView = itemView.findViewById(R.id.text_title)
        val foldIcon: ImageView = itemView.findViewById(R.id.image_fold)
        private val itemContainer: ViewGroup = itemView.findViewById(R.id.linear_meal_item_container)

        open fun bind(
            mealFoodSearchResultGroupModel: MealFoodSearchResultGroupModel,
            expanded: Boolean,
            onHeaderClickListener: View.OnClickListener?
        ) {
            foldIcon.isSelected = expanded
            // With no items the header gets no click handler and cannot toggle. The keyword check
            // below may then hide the icon for the recent-search group.
            foldIcon.visibility = if (mealFoodSearchResultGroupModel.items.isEmpty()) {
                rootView.setOnClickListener(null)
                View.GONE
            } else {
                rootView.setOnClickListener(onHeaderClickListener)
                View.VISIBLE
            }
            // An empty keyword marks the recent-search group. It gets a fixed title and never
            // shows the fold icon.
            if (mealFoodSearchResultGroupModel.keyword.isEmpty()) {
                val groupTitle = itemView.context.getString(R.string.meal_recently_search)
                titleText.text = buildTitle(groupTitle)
                foldIcon.visibility = View.GONE
            } else {
                val groupTitle = String.format(
                    Locale.getDefault(),
                    itemView.context.getString(R.string.meal_search_group_title),
                    mealFoodSearchResultGroupModel.keyword,
                    mealFoodSearchResultGroupModel.items.size
                )
                titleText.text = buildTitle(groupTitle)
                foldIcon.visibility = if (mealFoodSearchResultGroupModel.items.isEmpty()) View.GONE else View.VISIBLE
            }
        }

        private fun buildTitle(title: String): Spannable {
            // The value is the index of the last apostrophe in the title, used as the end of the
            // colored span. For example, in "'rice' 3" it is 5, so the color runs from 0 toward 5.
            // With no apostrophe, or one only at index 0, the title stays uncolored.
            val keywordLength = title.lastIndexOf("'")
            return if (keywordLength > 0) {
                SpanUtil.getSpan(
                    title,
                    SpanUtil.SpanData(
                        color = ContextCompat.getColor(itemView.context, R.color.color_4a4a4a),
                        start = 0,
                        end = keywordLength,
                        type = SpanUtil.SpanType.COLOR
                    )
                )
            } else {
                SpannableString(title)
            }
        }
    }

    /**
     * Binds one food row. It also turns clicks on the row or the check icon into selection
     * changes.
     */
    open class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val rootView: View = view
        private val foodNameText: TextView = itemView.findViewById(R.id.text_food_name)
        private val unitText: TextView = itemView.findViewById(R.id.text_unit)
        private val calorieText: TextView = itemView.findViewById(R.id.text_calorie)
        val checkIcon: ImageView = itemView.findViewById(R.id.image_check)
        private val percentageText: TextView = itemView.findViewById(R.id.text_percentage)

        fun bind(
            mealFoodInfo: MealFoodInfo,
            mealFoodSearchResultGroupModel: MealFoodSearchResultGroupModel,
            itemSelectedListener: (MealFoodInfo, Boolean) -> Unit
        ) {
            foodNameText.text = mealFoodInfo.getFoodTitleSpannableString(
                foodNameText.context,
                mealFoodSearchResultGroupModel.keyword
            )
            // Clears the listener left over from the item this recycled holder showed before, then
            // attaches one for the current item.
            checkIcon.setOnClickListener(null)
            checkIcon.setOnClickListener {
                checkIcon.isSelected = !checkIcon.isSelected
                mealFoodInfo.isSelected = checkIcon.isSelected
                itemSelectedListener.invoke(mealFoodInfo, checkIcon.isSelected)
            }
            // A tap anywhere on the row acts like a tap on the check icon, so both paths share one
            // toggle.
            rootView.setOnClickListener {
                checkIcon.performClick()
            }
            updateDetails(mealFoodInfo)

            // These lines set the state directly and do not trigger the click listener, so binding
            // never reports a selection change.
            checkIcon.isSelected = mealFoodInfo.isSelected
            percentageText.visibility = if (mealFoodInfo.isSelected) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        /**
         * Fills the unit and the calorie text and always blanks the percentage text.
         */
        private fun updateDetails(mealFoodInfo: MealFoodInfo) {
            unitText.text = mealFoodInfo.contentValue
            calorieText.text = String.format(
                Locale.getDefault(),
                "%s%s",
                StringUtil.toMoneyFormat(mealFoodInfo.intakeCalories),
                itemView.context.getString(R.string.common_unit_kilo_calorie)
            )
            percentageText.text = ""
        }
    }

    /**
     * Both callbacks fire on user toggles. onItemSelected also fires from init when the default
     * item is force-selected.
     */
    interface OnMealSearchItemSelectedListener {
        fun onItemSelected(meal: MealFoodInfo)
        fun onItemDeselected(meal: MealFoodInfo)
    }
}
