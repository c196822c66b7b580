/*
 * Shows the chosen media as thumbnails, each with a delete button. The list is replaced as a whole
 * through setData. A delete tap only reports the model to onMediaPickerSelectedItemDeleteListener,
 * and the adapter's own list changes only when setData is called again.
 */
package care.shp.common.ui.picker.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import care.shp.common.ui.picker.MediaPickerItemModel
import care.shp.databinding.ListItemMediaPickerMultipleSelectedBinding
import com.bumptech.glide.Glide

class MediaPickerSelectedAdapter(private val onMediaPickerSelectedItemDeleteListener: ((MediaPickerItemModel) -> Unit)?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var selectedItems: MutableList<MediaPickerItemModel> = ArrayList()

    /**
     * Returns null for positions outside the list, including -1 when a holder is no longer bound.
     */
    private fun getItem(position: Int): MediaPickerItemModel? {
        return if(position >= 0 && selectedItems.size > position) selectedItems[position]
        else null
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: List<MediaPickerItemModel>) {
        selectedItems.clear()
        selectedItems.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return selectedItems.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is MediaSelectedViewHolder) {
            val data = getItem(position) ?: return
            holder.setData(data)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : RecyclerView.ViewHolder {
        return MediaSelectedViewHolder(ListItemMediaPickerMultipleSelectedBinding.inflate(LayoutInflater.from(parent.context), null, false))
    }

    inner class MediaSelectedViewHolder(val binding: ListItemMediaPickerMultipleSelectedBinding) : RecyclerView.ViewHolder(binding.root) {

        fun setData(data: MediaPickerItemModel) {
            // Glide is obtained from the row's context on each bind, unlike MediaPickerAdapter,
            // which keeps one RequestManager.
            Glide
                .with(binding.root.context)
                .load(data.uri)
                .into(binding.imageBackground)

            binding.buttonDelete.setOnClickListener {
                onDeleteClick(it)
            }
        }

        private fun onDeleteClick(v: View?) {
            // The position is read at tap time rather than captured at bind time, so the callback
            // gets the entry the row shows now. An unbound row produces no callback.
            val position = bindingAdapterPosition
            val data = getItem(position) ?: return
            onMediaPickerSelectedItemDeleteListener?.invoke(data)
        }

    }

}
