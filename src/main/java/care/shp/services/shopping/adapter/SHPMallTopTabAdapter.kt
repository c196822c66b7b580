/*
 * Draws mall category tabs in a RecyclerView, sizes each tab from the screen width, and tracks one
 * selected index. A tap goes from the view holder to onItemClick, which notifies
 * ITopTabClickListener and then rebinds all tabs with the new selection.
 */
package care.shp.services.shopping.adapter

import android.app.Activity
import android.graphics.Point
import android.os.Build
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.services.shopping.activity.MallCategory
import care.shp.services.shopping.adapter.viewHolder.SHPMallTopTabViewHolder
import kotlin.math.roundToInt

class SHPMallTopTabAdapter(activity: Activity) : RecyclerView.Adapter<SHPMallTopTabViewHolder>(), SHPMallTopTabViewHolder.IItemClickListener {

    private val categories = mutableListOf<MallCategory>()

    var topTabClickListener: ITopTabClickListener? = null

    /**
     * Screen width in pixels, read once at construction: from activity.display on API 30 and
     * above, and from the deprecated defaultDisplay below that. If the display is null, the point
     * stays at 0 and so does the width.
     */
    private val screenWidth: Float = if (Build.VERSION.SDK_INT >= 30) {
        activity.display
    } else {
        @Suppress("DEPRECATION")
        activity.windowManager.defaultDisplay
    }.run {
        val point = Point()
        this?.getSize(point)

        point.x.toFloat()
    }

    var selectedIndex = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SHPMallTopTabViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.view_custom_tab_layout, parent, false)
        return SHPMallTopTabViewHolder(view)
    }

    override fun onBindViewHolder(holder: SHPMallTopTabViewHolder, position: Int) {
        // The width is set only when it differs from an even split. With more than three
        // categories, each tab gets width/3.5, so three and a half tabs show; for example 1080 px
        // gives 309. With three or fewer, tabs share the width evenly, so 1080 px and 3 tabs give
        // 360 each.
        if (screenWidth / categories.size != holder.llLayout.layoutParams.width.toFloat()) {
            if (categories.size > 3) {
                holder.llLayout.layoutParams.width = (screenWidth / 3.5f).roundToInt()
                holder.llLayout.requestLayout()
            } else {
                holder.llLayout.layoutParams.width = (screenWidth / categories.size).roundToInt()
                holder.llLayout.requestLayout()
            }
        }

        holder.llLayout.tag = position
        holder.setView(categories[position].cdNm)
        holder.setIItemClickListener(this)

        // The selected tab is marked by its title's selected state and a visible underline.
        if (selectedIndex == position) {
            holder.tvTitle.isSelected = true
            holder.vLine.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    /**
     * Stores the index and rebinds every tab so the new selection is drawn.
     */
    fun notifyViewHolder(selectedIndex: Int) {
        this.selectedIndex = selectedIndex
        notifyDataSetChanged()
    }

    override fun onItemClick(index: Int) {
        topTabClickListener?.onClickTopTabOfIndex(index)
        // The listener is told first, then the tab row redraws.
        notifyViewHolder(index)
    }

    fun addAll(categories: List<MallCategory>?) {
        // A null list is ignored; categories are appended to those already held.
        categories?.let {
            this.categories.addAll(it)
            notifyDataSetChanged()
        }
    }

    fun clearAll() {
        categories.clear()
        notifyDataSetChanged()
    }

    interface ITopTabClickListener {
        fun onClickTopTabOfIndex(index: Int)
    }

}
