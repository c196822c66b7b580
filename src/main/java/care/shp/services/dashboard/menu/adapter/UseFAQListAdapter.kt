/*
 * Feeds FAQ entries into a RecyclerView and shows each one either as a title-only row or as a
 * category-plus-title row, depending on the mutable viewMode, while loading rows are left to the
 * base adapter. getItemViewType turns the mode into one of three type constants.
 * onCreateViewHolder turns each type into a layout and holder. onBindViewHolder fills the holder
 * and attaches a click handler that forwards the row to the listener given at construction.
 */
package care.shp.services.dashboard.menu.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.library.util.DisplayUtil
import care.shp.model.server.UseFAQModel
import care.shp.services.dashboard.menu.activity.UseFAQListActivity

/**
 * Passes null as the base adapter's second argument and keeps the FAQ listener in its own field,
 * so row clicks reach OnFAQItemClickListener only through handleItemClick.
 */
class UseFAQListAdapter(
    data: MutableList<UseFAQModel.RS.FAQ>,
    listener: OnFAQItemClickListener?,
) : UseDefaultListAdapter<UseFAQModel.RS.FAQ>(data, null) {
    /////////////////////////////////////////////////////////////////////////
    // Definition
    /////////////////////////////////////////////////////////////////////////

    interface OnFAQItemClickListener {
        /**
         * view is the whole row, position is the one captured when the row was bound, and data is
         * null when getItems() has no entry at that position.
         */
        fun onItemClick(view: View, position: Int, data: UseFAQModel.RS.FAQ?)
    }

    abstract class BaseFAQViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(data: UseFAQModel.RS.FAQ?)
    }

    class FAQViewHolder(view: View) : BaseFAQViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.text_title)
        /**
         * Paddings are converted from dp to pixels once per holder, when it is constructed.
         */
        val sidePadding = DisplayUtil.convertDpToPixel(4f)
        val multiLinePadding = DisplayUtil.convertDpToPixel(12f)
        val singleLinePadding = DisplayUtil.convertDpToPixel(18f)

        init {
            titleView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> applyLinePadding() }
        }

        /**
         * lineCount comes from the TextView's current layout, which may not yet match the text
         * just set, so the padding is applied again after each layout of the title.
         */
        override fun bind(data: UseFAQModel.RS.FAQ?) {
            titleView.text = data?.subjct ?: ""
            applyLinePadding()
        }

        /**
         * A wrapped title gets 12dp of top and bottom padding, and any other title gets 18dp. A
         * title not laid out yet reports lineCount 0, so it takes the single-line padding until
         * the layout listener runs this again.
         */
        private fun applyLinePadding() {
            if (titleView.lineCount > 1) {
                titleView.setPadding(
                    sidePadding,
                    multiLinePadding,
                    sidePadding,
                    multiLinePadding
                )
            } else {
                titleView.setPadding(
                    sidePadding,
                    singleLinePadding,
                    sidePadding,
                    singleLinePadding
                )
            }
        }
    }

    class FAQSearchViewHolder(view: View) : BaseFAQViewHolder(view) {
        val categoryView: TextView = view.findViewById(R.id.text_category)
        val titleView: TextView = view.findViewById(R.id.text_title)

        override fun bind(data: UseFAQModel.RS.FAQ?) {
            // A null model or null field shows as empty text, so the row never keeps text from the
            // item this holder showed before.
            categoryView.text = data?.faqTypNm ?: ""
            titleView.text = data?.subjct ?: ""
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // Override Method
    /////////////////////////////////////////////////////////////////////////

    override fun getItemViewType(position: Int): Int {
        val baseViewType = super.getItemViewType(position)
        // view type 1 is handled by the base adapter
        if (baseViewType == VIEW_TYPE_LOADING) {
            return VIEW_TYPE_LOADING
        }
        // viewMode is read on every call, so changing it affects only rows created or bound
        // afterward. VIEW_MODE_CATEGORY gives TYPE_IMPORTANT, VIEW_MODE_SEARCH gives TYPE_SEARCH,
        // and any other value gives TYPE_ALL.
        return when(viewMode) {
            UseFAQListActivity.VIEW_MODE_CATEGORY -> TYPE_IMPORTANT
            UseFAQListActivity.VIEW_MODE_SEARCH -> TYPE_SEARCH
            else -> TYPE_ALL
        }
    }

    override fun onBindViewHolder(holderBase: RecyclerView.ViewHolder, position: Int) {
        // Loading rows are bound by the base adapter and get no click handler.
        if (getItemViewType(position) == VIEW_TYPE_LOADING) {
            super.onBindViewHolder(holderBase, position)
            return
        }
        // The handler captures position as of this bind and is replaced each time the row is
        // rebound.
        holderBase.itemView.setOnClickListener {
            handleItemClick(holderBase, position, it)
        }
        (holderBase as? BaseFAQViewHolder)?.bind(getItems().getOrNull(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            // TYPE_IMPORTANT and TYPE_ALL share one layout and holder class.
            TYPE_IMPORTANT, TYPE_ALL -> {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_use_faq, parent, false)
                return FAQViewHolder(view)
            }
            TYPE_SEARCH -> {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_use_faq_search, parent, false)
                return FAQSearchViewHolder(view)
            }
            else -> {
                // Any other type, the loading type included, is created by the base adapter.
                super.onCreateViewHolder(parent, viewType)
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // Custom Method
    /////////////////////////////////////////////////////////////////////////

    private var faqItemClickListener: OnFAQItemClickListener? = null
    var viewMode: Int = UseFAQListActivity.VIEW_MODE_CATEGORY

    init {
        faqItemClickListener = listener
    }

    private fun handleItemClick(holderBase: RecyclerView.ViewHolder, position: Int, view: View) {
        faqItemClickListener?.let { listener ->
            listener.onItemClick(holderBase.itemView, position, getItems().getOrNull(position))
        }
    }

    companion object {
        const val TYPE_SEARCH = 10
        const val TYPE_ALL = 11
        const val TYPE_IMPORTANT = 12
    }
}
