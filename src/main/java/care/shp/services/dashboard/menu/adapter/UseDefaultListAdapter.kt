/*
 * Shows a list of UseDefaultDetailModel rows, with an optional loading row appended at the end.
 * The loading flag adds one position past the last item, and only that position gets the loading
 * view type, which displays loadingState. setData replaces the contents and redraws the whole
 * list. setInLoading adds or removes the trailing row with item notifications. Taps on normal rows
 * reach the listener with the view, position and item.
 */
package care.shp.services.dashboard.menu.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.model.server.UseDefaultDetailModel

open class UseDefaultListAdapter<T : UseDefaultDetailModel>(data: List<T>, onItemClickListener: OnItemClickListener<T>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var itemClickListener: OnItemClickListener<T>? = onItemClickListener
    /**
     * This is a copy, so the clear and addAll in setData never touch the caller's list.
     */
    private var items = data.toMutableList()
    private var loading = false
    /**
     * This text is read only when the loading row is bound, so a change appears once that row is
     * bound again.
     */
    var loadingState = ""

    override fun getItemViewType(position: Int): Int {
        // Example: three items with loading on give four positions, and position 3 is the loading
        // row.
        return if (loading && position >= items.size) VIEW_TYPE_LOADING else VIEW_TYPE_NORMAL
    }

    override fun getItemCount(): Int {
        return items.size + (if (loading) 1 else 0)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_LOADING) {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_loading, parent, false)
            UseDefaultListBottomLoadingViewHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_use_default, parent, false)
            UseDefaultListViewHolder<T>(itemView)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UseDefaultListViewHolder<*>) {
            holder as UseDefaultListViewHolder<T>
            // The listener captures the position at bind time and reports that position until the
            // row is bound again.
            holder.itemView.setOnClickListener {
                itemClickListener?.onItemClick(holder.itemView, position, items.getOrNull(position))
            }
            holder.bind(items.getOrNull(position))
        } else if (holder is UseDefaultListBottomLoadingViewHolder) {
            holder.bind(loadingState)
        }
    }

    class UseDefaultListBottomLoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val statusText = itemView.findViewById<TextView>(R.id.text_status)

        /**
         * Only null hides the text. An empty string keeps the text visible but blank.
         */
        fun bind(loadingState: String?) {
            loadingState?.let {
                statusText.visibility = View.VISIBLE
                statusText.text = it
            } ?: run {
                statusText.visibility = View.GONE
            }
        }

    }

    class UseDefaultListViewHolder<T : UseDefaultDetailModel>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val stateText: TextView = itemView.findViewById(R.id.text_state)
        private val titleText: TextView = itemView.findViewById(R.id.text_title)

        fun bind(data: T?) {
            // A null item returns early and leaves the texts from the previous bind in place.
            data ?: return
            // The styled text is preferred; the plain state text is used only when no spannable is
            // returned.
            stateText.text = data.getStateSpannable(stateText.context) ?: data.getStateText()
            titleText.text = data.subjct
        }
    }

    /**
     * This returns the adapter's live list, so later setData calls show through it.
     */
    fun getItems(): List<T> {
        return items
    }

    fun isInLoading(): Boolean {
        return loading
    }

    fun setData(data: List<T>?) {
        items.clear()
        if (data != null) items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Turning loading on signals the loading row as inserted after the last item, turning it off as
     * removed; setting the current state again signals nothing.
     */
    fun setInLoading(loading: Boolean) {
        if (this.loading == loading) return
        this.loading = loading
        if (loading) {
            // items.size is the index just past the last item, where the loading row appears or
            // disappears.
            notifyItemInserted(items.size)
        } else {
            notifyItemRemoved(items.size)
        }
    }

    interface OnItemClickListener<T> {
        fun onItemClick(view: View, position: Int, item: T?)
    }
    companion object {
        const val VIEW_TYPE_NORMAL = 0
        const val VIEW_TYPE_LOADING = 1
    }
}
