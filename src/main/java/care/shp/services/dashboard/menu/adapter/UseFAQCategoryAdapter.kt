/*
 * Lists FAQ categories by name in a single-type RecyclerView. Taps are reported to an optional
 * listener with the row view, the position and the category. The list is fixed at construction.
 * getOrNull keeps binding from throwing for a position past the end and shows an empty title
 * instead.
 */
package care.shp.services.dashboard.menu.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.model.server.UseFAQModel

class UseFAQCategoryAdapter(data: List<UseFAQModel.RS.Category>, onItemClickListener: OnFAQCategoryItemClickListener?): RecyclerView.Adapter<UseFAQCategoryAdapter.FAQCategoryViewHolder>() {
    private var categories: List<UseFAQModel.RS.Category> = data
    private var itemClickListener: OnFAQCategoryItemClickListener? = onItemClickListener

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FAQCategoryViewHolder {
        val view =  LayoutInflater.from(parent.context).inflate(R.layout.list_item_use_faq_category, parent, false)
        return FAQCategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: FAQCategoryViewHolder, position: Int) {
        // The listener is replaced on each bind and captures that bind's position, so a recycled
        // row reports its new position and category.
        holder.itemView.setOnClickListener {
            itemClickListener?.onItemClick(holder.itemView, position, categories.getOrNull(position))
        }
        holder.bind(categories.getOrNull(position))
    }

    class FAQCategoryViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val titleText = itemView.findViewById<TextView>(R.id.text_title)
        fun bind(data: UseFAQModel.RS.Category?) {
            // A null category or a null name shows an empty title.
            titleText.text = data?.faqTypNm ?: ""
        }
    }

    interface OnFAQCategoryItemClickListener {
        fun onItemClick(view: View, position: Int, item: UseFAQModel.RS.Category?)
    }
}
