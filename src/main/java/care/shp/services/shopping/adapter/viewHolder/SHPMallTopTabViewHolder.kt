/*
 * Holds one tab cell of a tab list. Taps on the container go to a registered listener along with
 * the Int stored in the container's tag. setView resets the cell to its unselected look.
 */
package care.shp.services.shopping.adapter.viewHolder

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import care.shp.R

class SHPMallTopTabViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), View.OnClickListener {
    var llLayout: LinearLayout = itemView.findViewById<LinearLayout?>(R.id.ll_layout).apply {
        setOnClickListener(this@SHPMallTopTabViewHolder)
    }
    var tvTitle: TextView = itemView.findViewById(R.id.tv_title)
    var vLine: View = itemView.findViewById(R.id.v_line)

    private var itemClickListener: IItemClickListener? = null

    interface IItemClickListener {
        fun onItemClick(index: Int)
    }

    fun setIItemClickListener(listener: IItemClickListener?) {
        itemClickListener = listener
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The tag is cast to Int here, so whoever binds this holder must put an Int tag on
            // llLayout before it can be tapped.
            R.id.ll_layout -> itemClickListener?.onItemClick(v.tag as Int)
        }
    }

    /**
     * Always clears the selected state and hides the line, so any highlight for the chosen tab has
     * to be applied after this call or it is undone.
     */
    fun setView(title: String?) {
        tvTitle.text = title ?: ""
        tvTitle.isSelected = false
        vLine.visibility = View.GONE
    }
}
