/*
 * Backs a dropdown list of program reports whose first row carries an arrow icon. getView and
 * getDropDownView both go through createItemView, which inflates a new row on every call. That row
 * shows "date, name" and, for position 0 only, makes the icon visible. onItemSelected moves the
 * chosen report to the front, so the current selection is always drawn as the arrow row. The
 * adapter sends no change notification of its own, and its observer methods keep no observers.
 */
package care.shp.services.dashboard.menu.adapter

import android.content.Context
import android.database.DataSetObserver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import care.shp.R
import care.shp.model.server.ProgramReportListModel

class ProgramReportAdapter(private val context: Context, items: List<ProgramReportListModel.RS.ProgramReport>): BaseAdapter() {
    private var items = items

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): ProgramReportListModel.RS.ProgramReport? {
        return items.getOrNull(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun isEmpty(): Boolean {
        return items.isEmpty()
    }

    override fun registerDataSetObserver(observer: DataSetObserver?) {}
    override fun unregisterDataSetObserver(observer: DataSetObserver?) {}
    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun hasStableIds(): Boolean {
        return false
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return createItemView(position, false)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return createDropDownView(position)
    }

    /**
     * Example: items [a, b, c] and position 2 give [c, a, b]. An index outside the list leaves it
     * unchanged. A new list is assigned, so the list passed to the constructor is never modified.
     */
    fun onItemSelected(position: Int) {
        if (position in items.indices) {
            val item = items[position]
            val mutableList = items.toMutableList()
            mutableList.removeAt(position)
            mutableList.add(0, item)
            this.items = mutableList
        }
    }

    /**
     * A missing item or field prints as an empty string, so a null item yields ", ". dropDown dims
     * the text to half alpha. For position 0, dropDown also flips the icon 180 degrees; otherwise
     * the icon stays upright and opaque. Rows past position 0 never touch the icon.
     */
    fun createItemView(position: Int, dropDown: Boolean): View {
        val itemView = LayoutInflater.from(context).inflate(R.layout.list_item_program_report, null, false)

        val item = getItem(position)

        itemView.findViewById<TextView>(android.R.id.text1)?.apply {
            text = String.format("%s, %s", item?.rptDpDt ?: "", item?.rptNm ?: "")
            alpha = if (dropDown) 0.5f else 1.0f
        }
        if (position == 0) {
            itemView.findViewById<ImageView>(android.R.id.icon)?.apply {
                if (dropDown) {
                    alpha = 0.5f
                    rotation = 180f
                } else {
                    alpha = 1.0f
                    rotation = 0f
                }
                visibility = View.VISIBLE
            }
        }

        return itemView
    }

    /**
     * Only the first dropdown row is drawn dimmed with the flipped arrow. Every later row renders
     * as it does in the closed view.
     */
    fun createDropDownView(position: Int): View {
        return createItemView(position, position == 0)
    }
}
