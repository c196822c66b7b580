/*
 * Lists video clips in a RecyclerView and, when selection is enabled, lets the user toggle clips
 * in or out of a checked list that starts out holding every clip. Each toggle sums the checked
 * clips' durations, multiplies the sum by the set count when that count is above one, formats the
 * result, and passes the checked count, the total count and the text to onSelection. Call
 * setSetInfo before rows are created, because each holder decides at construction whether it takes
 * clicks and shows its play-order number.
 */
package care.shp.services.vod.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.library.ui.base.BaseViewHolder
import care.shp.library.util.DateUtil
import care.shp.services.vod.model.data.VodInfo

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestOptions

class VodDetailListAdapter(private val context: Context) :
    RecyclerView.Adapter<VodDetailListAdapter.VodViewHolder>() {

    private var onSelection: ((Int, Int, String) -> Unit)? = null
    private val data = ArrayList<VodInfo>()
    /**
     * Order here is play order: a row's number is its index in this list plus one.
     */
    private val checkedList = ArrayList<VodInfo>()
    private var isSelectable: Boolean = false
    /**
     * Repeat factor applied to the summed duration; values of 1 or less leave the sum unchanged.
     */
    private var mSetCount: Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VodViewHolder {
        return VodViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.view_holder_vod_info_detail,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: VodViewHolder, position: Int) {
        holder.setData(data[position])
    }

    override fun getItemCount() = data.size

    fun checkAll(check: Boolean) {
        checkedList.clear()
        if (check) {
            checkedList.addAll(data)
        }
        // Every row rebinds so that its selected state and play number match the new checked list.
        notifyItemRangeChanged(0, data.size)
    }

    fun setSetInfo(count: Int, isSelectable: Boolean) {
        mSetCount = count
        this.isSelectable = isSelectable
    }

    fun setOnSelection(onSelection: ((Int, Int, String) -> Unit)? = null) {
        this.onSelection = onSelection
    }

    /**
     * Returns the adapter's own list, not a copy, so later toggles change what the caller holds.
     */
    fun getCheckedVideoList(): ArrayList<VodInfo> {
        return checkedList
    }

    fun setData(data: ArrayList<VodInfo>?) {
        this.data.clear()
        checkedList.clear()

        if (data != null) {
            this.data.addAll(data)
            // A fresh data set starts with every clip checked.
            checkedList.addAll(data)
        }
        // The whole list is replaced, so its size may change: rows are inserted or removed too.
        notifyDataSetChanged()
    }

    inner class VodViewHolder(v: View) : BaseViewHolder(v) {
        private lateinit var item: VodInfo
        private val imgThumb = v.findViewById<ImageView>(R.id.img_thumb)
        private val tvTitle = findViewById(R.id.tv_holder_title) as TextView
        private val tvCategory = findViewById(R.id.tv_holder_category) as TextView
        private val tvPlayIndex = findViewById(R.id.tv_holder_play_index) as TextView

        init {
            // Covers only the state before the first bind; setData then overwrites it from
            // checkedList.
            v.isSelected = true
            if (isSelectable) {
                v.setOnClickListener {
                    // isSelected mirrors membership in checkedList as of the last bind, so it
                    // decides whether this tap checks or unchecks the clip.
                    if (!it.isSelected) {
                        check()
                    } else {
                        uncheck()
                    }

                    var totalMillis=0L
                    for (v in checkedList) {
                        totalMillis += v.millis
                    }

                    // Example: checked clips of 60000 and 90000 ms with mSetCount 3 give 450000 ms
                    // before formatting.
                    getTimeFormat(if(mSetCount > 1) { totalMillis*mSetCount }else {totalMillis}) { time ->
                        onSelection?.invoke(
                            checkedList.size, data.size,
                            time
                        )
                    }
                }
                tvPlayIndex.visibility = View.VISIBLE
            } else {
                tvPlayIndex.visibility = View.GONE
            }
        }

        private fun check() {
            if (!checkedList.contains(item)) {
                checkedList.add(item)
                // Only this row needs rebinding: the clip is appended at the end, so earlier rows
                // keep their numbers.
                notifyItemChanged(data.indexOf(item))
            }
        }

        private fun getTimeFormat(millis: Long, callback: (String) -> Unit) {
            // Zero parts are left out, so a zero duration yields an empty string; the units are
            // Korean hour, minute and second suffixes.
            DateUtil.getTime(millis) { hours, minutes, seconds ->
                var time = ""
                if (hours > 0)
                    time = "${hours}시간 ";

                if (minutes > 0)
                    time += "${minutes}분 ";

                if (seconds > 0)
                    time += "${seconds}초"

                callback(time)
            }
        }

        private fun uncheck() {
            checkedList.remove(item)
            // Removing a clip shifts the play number of every clip after it, so all rows rebind.
            notifyItemRangeChanged(0, data.size)
        }

        override fun setData(any: Any?) {
            item = any as VodInfo

            itemView.isSelected = checkedList.contains(item)
            val corner = GranularRoundedCorners(8f, 8f, 8f, 8f)

            Glide
                .with(mContext)
                .load(item.filePath)
                .apply(RequestOptions().transform(CenterInside(), corner))
                .into(imgThumb)

            tvTitle.text = item.exrcsNm
            getTimeFormat(item.millis) { time ->
                tvCategory.text = "%s, %s".format(time, item.vdClpExrcsGoalNm)
            }

            // An unchecked clip has indexOf -1, so its label reads "0"; the label is shown only
            // when selection is enabled.
            tvPlayIndex.text = String.format("%d", checkedList.indexOf(item) + 1)
        }
    }
}
