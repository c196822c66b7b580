/*
 * Lists media folders from the current value of the bucket view model's data. Each folder is shown
 * as its name followed by its count in parentheses, so a bucket named X holding 12 items reads "X
 * (12)". Each getView call inflates a fresh TextView row.
 */
package care.shp.common.ui.picker.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import care.shp.R
import care.shp.common.ui.picker.model.MediaPickerBucketModel
import care.shp.common.ui.picker.model.MediaPickerBucketViewModel

class MediaPickerDirAdapter(private val context: Context, private val bucketViewModel: MediaPickerBucketViewModel) : BaseAdapter(), Filterable {

    private var dirFilter: DirFilter? = null

    override fun getItem(position: Int): String? {
        // An out-of-range position or an unset value gives null, and getView then leaves the row's
        // text as inflated.
        return if((bucketViewModel.data.value?.size ?: 0) > position && position >= 0) {
            val data = bucketViewModel.data.value!![position]
            "${data.name} (${data.count})"
        } else {
            null
        }
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return bucketViewModel.data.value?.size ?: 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_media_picker_dir_item, parent, false)
        getItem(position)?.let {
            (view as TextView).text = it
        }
        return view
    }

    /**
     * Each call builds a new DirFilter over the current list and keeps it in dirFilter. The value
     * must already be set, or the non-null assertion throws.
     */
    override fun getFilter(): Filter = DirFilter(bucketViewModel.data.value!!).apply {
        dirFilter = this
    }

    class DirFilter(val data: List<MediaPickerBucketModel>) : Filter() {
        /**
         * Ignores the constraint and returns every bucket. Because publishResults does nothing,
         * the shown list stays the same.
         */
        override fun performFiltering(constraint: CharSequence?) : FilterResults {
            return FilterResults().apply {
                values = data
                count = data.size
            }
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {}

    }

}
