/*
 * Backs a media grid in which an optional camera tile sits at index 0, the media items follow, and
 * an optional footer row comes last. Data enters through setData, which resets the selection, or
 * through addData, which appends. Each tap on a media cell goes through onItemClick. That method
 * toggles the item's check flag, keeps selectedFile in selection order, updates totalSize,
 * renumbers the badges and then reports to onItemClickListener. Selection state is shared across
 * holders through selectedFile and the models' check and checkNumber fields, so a rebind reads
 * those fields back.
 */
package care.shp.common.ui.picker.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.common.ui.picker.MediaPickerItemModel
import care.shp.common.utils.ToastUtil
import care.shp.databinding.ListItemMediaPickerBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

class MediaPickerAdapter(
    context: Context,
    private val isCameraVisible: Boolean,
    private val isMultiSelection: Boolean,
    private val onItemClickListener: ((View?, MediaPickerItemModel?) -> Unit)?,
    private val onItemDetailClickListener: ((View?, MediaPickerItemModel?) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var glide: RequestManager = Glide.with(context)
    private var items: MutableList<MediaPickerItemModel> = ArrayList()
    private var allItems: MutableList<MediaPickerItemModel> = ArrayList()
    /**
     * Pairs of adapter position and model, in the order they were chosen. The position also serves
     * as an index into items, because the camera tile occupies index 0 there as well.
     */
    var selectedFile : MutableList<Pair<Int, MediaPickerItemModel>> = ArrayList()
        private set
    private val cameraItem = MediaPickerItemModel()
    /**
     * When true, one extra row past the last item is counted, and getItemViewType gives it type 1
     * so that onCreateViewHolder builds a footer for it.
     */
    var hasFooter : Boolean = true

    /**
     * In multi-selection this is the sum of the sizes of the checked items. In single selection it
     * is the size of the one checked item, or 0.
     */
    var totalSize = 0f

    fun getItem(position: Int): MediaPickerItemModel? {
        return if(position >= 0 && items.size > position) items[position]
        else null
    }

    fun addData(data: List<MediaPickerItemModel>) {
        // The camera tile is added only to an empty list, so repeated appends keep a single camera
        // tile at index 0. The current selection is left as it is.
        if(items.size == 0 && isCameraVisible) {
            items.add(cameraItem)
        }
        items.addAll(data)
        allItems.addAll(data)
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: List<MediaPickerItemModel>) {
        items.clear()
        items.addAll(data)
        if(isCameraVisible) {
            items.add(0, cameraItem)
        }
        allItems.clear()
        allItems.addAll(items)
        selectedFile.clear()
        totalSize = 0f
        // Passing null for both arguments tells the listener that the selection was cleared.
        onItemClickListener?.invoke(null, null)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size + if(hasFooter) 1 else 0
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return if(hasFooter && position == itemCount - 1) 1
        else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is MediaViewHolder) {
            val data = getItem(position) ?: return
            holder.setData(data)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder = if(viewType == 1) {
            MediaFooterViewHolder.getInstance(parent)
        } else {
            MediaViewHolder(ListItemMediaPickerBinding.inflate(LayoutInflater.from(parent.context), null, false))
        }
        return holder
    }

    companion object

    class MediaFooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        companion object {
            fun getInstance(parent: ViewGroup): RecyclerView.ViewHolder {
                return MediaFooterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_media_picker_footer, parent, false))
            }
        }
    }

    inner class MediaViewHolder(val binding: ListItemMediaPickerBinding) : RecyclerView.ViewHolder(binding.root) {

        fun setData(data: MediaPickerItemModel) {

            binding.imageVideo.visibility = if(data.type == MediaPickerItemModel.MediaType.IMAGE) View.GONE else View.VISIBLE

            glide
                .load(data.uri)
                .centerCrop()
                .into(binding.imageBackground)

            binding.imageBackground.setOnClickListener {
                onItemClick(it)
            }

            // The camera tile has no detail button.
            if(bindingAdapterPosition == 0 && isCameraVisible) {
                binding.buttonDetail.visibility = View.GONE
                binding.buttonDetail.setOnClickListener(null)
            } else {
                binding.buttonDetail.visibility = View.VISIBLE
                binding.buttonDetail.setOnClickListener {
                    onDetailClick(this@MediaPickerAdapter, this, data, it)
                }
            }
            binding.root.isSelected = data.check
            binding.textCount.isSelected = data.check
            // Rebinding an unchecked item zeroes its stale number, which covers the item just
            // deselected in onItemClick.
            if (!data.check) {
                data.checkNumber = 0
                binding.textCount.text = null
            } else binding.textCount.text = data.checkNumber.toString()
        }

        fun onItemClick(v: View?) {
            val position = bindingAdapterPosition
            val data = getItem(position) ?: return
            if(position == 0 && isCameraVisible) {
                //if click on camera item, trigger callback and return
                onItemClickListener?.invoke(v, data)
                return
            }
            // Checking is refused once ten items are selected (a size of 10 is greater than 9).
            // Unchecking is still allowed.
            if(!data.check && selectedFile.size > 9) {
                v?.context?.run {
                    ToastUtil.toast(this, getString(R.string.media_picker_max_selection))
                }
                return
            }


            data.check = !data.check
            binding.root.isSelected = data.check
            binding.textCount.isSelected = data.check

            // In single-selection mode, the previous pick is unchecked, redrawn and removed from
            // selectedFile before the new tap is recorded.
            if (!isMultiSelection && selectedFile.size > 0) {
                val pos = selectedFile.first().first
                if (pos > items.size) return

                items[pos].check = false
                notifyItemChanged(pos, null)
                selectedFile.clear()
            }

            if (binding.root.isSelected) {
                selectedFile.add(Pair(position, data))
                if(isMultiSelection) {
                    totalSize += data.size
                } else {
                    totalSize = data.size.toFloat()
                }
                onItemClickListener?.invoke(v, data)
            } else {
                if(isMultiSelection) {
                    totalSize -= data.size
                } else {
                    totalSize = 0f
                }
                selectedFile.removeIf { it.first == position }
                onItemClickListener?.invoke(null, data)
            }
            data.checkNumber = selectedFile.size
            binding.textCount.text = data.checkNumber.toString()
            notifyItemChanged(position, null)

            // Badges are renumbered from 1 in selection order. With A, B and C picked as 1, 2 and
            // 3, unchecking B leaves A as 1 and C as 2, and each affected cell is redrawn.
            selectedFile.forEachIndexed { index, selection ->
                selection.second.checkNumber = index + 1
                notifyItemChanged(selection.first, null)
            }
        }

        private fun onDetailClick(adapter: MediaPickerAdapter, holder: MediaViewHolder, data: MediaPickerItemModel, v: View?) {
            // The listener receives the thumbnail view, not the tapped button, together with the
            // model.
            adapter.onItemDetailClickListener?.invoke(holder.binding.imageBackground, data)
        }

    }

}
