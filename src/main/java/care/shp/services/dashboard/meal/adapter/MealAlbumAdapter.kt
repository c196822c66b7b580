/*
 * Shows one month of meal photos in a grid: setData copies a date-keyed map into albumItemList,
 * and applyFilter keeps only the items whose intkDvsnNm equals filter. buildItemList then flattens
 * the kept items into one list in which every row holds exactly spanCount positions. The list
 * holds the month header repeated spanCount times, then for each day its title repeated spanCount
 * times, its photos, and blank fillers that complete the last row. getItemViewType and
 * onBindViewHolder rely on that row alignment: only the first copy of a repeated header or title
 * shows content. Assigning data or filter rebuilds the list, reports it to
 * onAlbumFilterUpdatedListener and rebinds everything.
 */
package care.shp.services.dashboard.meal.adapter

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import care.shp.databinding.ListItemMealAlbumDayBinding
import care.shp.databinding.ListItemMealAlbumHeaderBinding
import care.shp.databinding.ListItemMealAlbumItemBinding
import care.shp.library.util.ArrayUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.DisplayUtil
import care.shp.model.server.MealAlbumModel

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import java.util.Calendar

import kotlin.comparisons.reverseOrder

class MealAlbumAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val glideManager: RequestManager = Glide.with(context)
    /**
     * Keys are day strings that the day holder parses as yyyyMMdd, so the reverse string order
     * used in buildItemList puts the newest day first.
     */
    val albumItemList: HashMap<String, List<MealAlbumModel.RS.MealAlbumItem>> = HashMap()
    private val items: ArrayList<MealAlbumModel.RS.MealAlbumItem> = ArrayList()
    private var monthLabel: String = ""
    /**
     * The setter only stores the value. The item list uses it only on the next setData or filter
     * assignment, and itemDecoration keeps the count it was built with.
     */
    var spanCount = 3
        set(value) {
            field = value
        }
    val itemDecoration: MealAlbumItemDecoration = MealAlbumItemDecoration(spanCount)
    /**
     * Header copies each take a full row, and the extra copies are collapsed to zero height when
     * bound. Date copies take one span each, so spanCount of them fill one row.
     */
    val spanSizeLookup: GridLayoutManager.SpanSizeLookup =
            object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val viewType = getItemViewType(position)
                    return if (viewType == Companion.VIEW_TYPE_HEADER) spanCount else 1
                }
            }
    var filter: String? = null
        set(value) {
            // The value "전체" is treated the same as null, which turns filtering off.
            field = if (value == "전체") null else value
            applyFilter()
        }

    var onMonthClickListener: ((String) -> Unit)? = null
    var onFilterClickListener: (() -> Unit)? = null
    var onItemClickListener: ((MealAlbumModel.RS.MealAlbumItem) -> Unit)? = null
    var onAlbumFilterUpdatedListener: ((ArrayList<MealAlbumModel.RS.MealAlbumItem>) -> Unit)? = null

    override fun getItemCount(): Int {
        return items.size
    }

    fun getItem(position: Int): MealAlbumModel.RS.MealAlbumItem? {
        return items.getOrNull(position)
    }

    override fun getItemId(position: Int): Long {
        // Ids follow positions, so an id names a slot rather than a meal once the list is rebuilt.
        return position.toLong()
    }

    /**
     * With spanCount 3 and two days holding 4 and 3 photos, the result has 3 header copies, 3
     * titles + 4 photos + 2 fillers, then 3 titles + 3 photos, giving 18 positions.
     */
    private fun buildItemList(data: HashMap<String, List<MealAlbumModel.RS.MealAlbumItem>>?): ArrayList<MealAlbumModel.RS.MealAlbumItem> {
        val list = ArrayList<MealAlbumModel.RS.MealAlbumItem>()
        // Month
        val monthTitle = MealAlbumModel.RS.MealAlbumItem()
        // The header holder reads monthLabel directly, so this copy only keeps the header entry's
        // content consistent.
        monthTitle.hhmm = monthLabel
        for (i in 0 until spanCount) {
            list.add(monthTitle)
        }

        data?.let { dayMap ->
            if (ArrayUtil.isNotNullAndEmpty(dayMap)) {
                // Day
                for ((dayItemDate, dayItemList) in dayMap.toSortedMap(reverseOrder())) {
                    // The title's intkDvsnNm is not set, which is what getItemViewType uses to
                    // pick VIEW_TYPE_DATE.
                    val dayTitle = MealAlbumModel.RS.MealAlbumItem()
                    dayTitle.mlIntkDtm = dayItemDate
                    for (i in 0 until spanCount) {
                        list.add(dayTitle) // span을 이용하여 span 만큼 넣어줌
                    }
                    // Day item
                    list.addAll(dayItemList)
                    // Empty item
                    val emptySize = dayItemList.size % spanCount
                    if (emptySize != 0) {
                        for (i in 0 until (spanCount - emptySize)) {
                            val empty = MealAlbumModel.RS.MealAlbumItem()
                            // A non-null intkDvsnNm makes the filler an item cell rather than a
                            // date row. The item holder then hides it unless it carries an
                            // imageUrl.
                            empty.intkDvsnNm = ""
                            list.add(empty)
                        }
                    }
                }
            }
        }

        return list
    }

    private fun applyFilter() {
        val list = if (filter == null) {
            buildItemList(albumItemList)
        } else {
            val filteredData = HashMap<String, List<MealAlbumModel.RS.MealAlbumItem>>()

            for (dateKey in albumItemList.keys) {
                val dayData = albumItemList[dateKey]
                if (dayData != null) {
                    val filteredDayData = ArrayList<MealAlbumModel.RS.MealAlbumItem>()
                    for (item in dayData) {
                        if (item.intkDvsnNm == filter) {
                            filteredDayData.add(item)
                        }
                    }

                    // Days without a matching item are dropped entirely, so no empty date heading
                    // appears.
                    if (ArrayUtil.isNotNullAndEmpty(filteredDayData)) {
                        filteredData[dateKey] = filteredDayData
                    }
                }
            }

            buildItemList(filteredData)
        }

        // items is replaced in place. The listener receives the same list the adapter now shows,
        // before the full rebind.
        items.clear()
        items.addAll(list)
        if (onAlbumFilterUpdatedListener != null)
            onAlbumFilterUpdatedListener!!.invoke(list)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when {
            // The header range is checked first, so the first spanCount positions are headers
            // whatever their content.
            position < spanCount -> Companion.VIEW_TYPE_HEADER
            item?.intkDvsnNm == null -> Companion.VIEW_TYPE_DATE
            else -> Companion.VIEW_TYPE_ITEM
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is MealAlbumHeaderViewHolder -> {
                // Only position 0 shows the month. Its copies get MATCH_PARENT width and zero
                // height, while the visible one wraps its content.
                if (position > 0) {
                    holder.binding.root.layoutParams = ViewGroup.LayoutParams(-1, 0)
                } else {
                    holder.binding.root.layoutParams = ViewGroup.LayoutParams(-1, -2)
                    holder.setData(monthLabel)
                }
            }
            is MealAlbumDayViewHolder -> {
                // Only the copy in column 0 shows the date. Subtracting spanCount makes the first
                // day row receive 0, which selects the shorter height.
                if (position % spanCount == 0) {
                    holder.setData(position - spanCount, item)
                } else {
                    // Recycled holders may still carry a previous date, so the other copies are
                    // cleared.
                    holder.clear()
                }
            }
            is MealAlbumItemViewHolder -> {
                holder.setData(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        val inflater = LayoutInflater.from(parent.context)
        // Bindings are inflated without a parent, which is why the holders set layoutParams at
        // bind time.
        when (viewType) {
            Companion.VIEW_TYPE_HEADER -> {
                val binding = ListItemMealAlbumHeaderBinding.inflate(inflater)
                // Header listeners are read at click time, but the item listener is captured when
                // its holder is created. That means onItemClickListener should be set before the
                // list first creates item holders.
                binding.textMonth.setOnClickListener {
                    onMonthClickListener?.invoke(monthLabel)
                }
                binding.imageButtonFilter.setOnClickListener {
                    onFilterClickListener?.invoke()
                }
                holder = MealAlbumHeaderViewHolder(binding)
            }
            Companion.VIEW_TYPE_DATE -> {
                val binding = ListItemMealAlbumDayBinding.inflate(inflater)
                holder = MealAlbumDayViewHolder(binding)
            }
            else -> {
                val binding = ListItemMealAlbumItemBinding.inflate(inflater)
                holder = MealAlbumItemViewHolder(binding, onItemClickListener)
            }
        }
        return holder
    }

    fun setData(data: HashMap<String, List<MealAlbumModel.RS.MealAlbumItem>>?) {

        albumItemList.clear()
        data?.let {
            albumItemList.putAll(it)
        }

        applyFilter()
    }

    fun setMonth(date: Calendar) {
        // This is not followed by a notify call, so the header shows the new label on its next
        // bind or rebuild.
        monthLabel = DateUtil.format(date.time, "yyyy년 MM월")
    }

    class MealAlbumDayViewHolder(val binding: ListItemMealAlbumDayBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun clear() {
            binding.textDate.text = null
        }

        fun setData(position: Int, data: MealAlbumModel.RS.MealAlbumItem?) {

            // A position below 1 means the first day row, directly under the header, which gets
            // 46dp instead of 54dp.
            if (position < 1) {
                binding.root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.convertDpToPixel(46f))
            } else {
                binding.root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.convertDpToPixel(54f))
            }

            if(data != null) {
                // A null date leaves the text as it was, so callers clear first when reusing the
                // holder.
                data.mlIntkDtm?.let {
                    binding.textDate.text =
                        DateUtil.format(DateUtil.parse(it, "yyyyMMdd"), "MM월 dd일 EEEE")
                }
            }

        }
    }

    class MealAlbumHeaderViewHolder(val binding: ListItemMealAlbumHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun setData(monthString: String) {
            binding.textMonth.text = monthString
        }
    }

    /**
     * Adds a 2dp bottom gap to every cell and a 2dp inner gap on the outer columns. The left
     * column gets space on its right and the right column on its left.
     */
    class MealAlbumItemDecoration(private var columnCount: Int) : RecyclerView.ItemDecoration() {
        private val bottomOffset = DisplayUtil.convertDpToPixel(2f)
        private val sideOffset = DisplayUtil.convertDpToPixel(2f)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            // The extra modulo keeps the column non-negative when the view has no adapter
            // position: -1 with 3 columns gives (-1 + 3) % 3 = 2.
            val columnPosition = (position % columnCount + columnCount) % columnCount
            outRect.bottom = bottomOffset
            when (columnPosition) {
                0 -> {
                    outRect.right = sideOffset
                }
                columnCount - 1 -> {
                    outRect.left = sideOffset
                }
            }
        }
    }

    /**
     * The holder is inner so it can use the adapter's glideManager.
     */
    inner class MealAlbumItemViewHolder(
            val binding: ListItemMealAlbumItemBinding,
            private val onItemClickListener: ((MealAlbumModel.RS.MealAlbumItem) -> Unit)?
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Both callbacks return false so Glide still delivers the result to the image view, while
         * the spinner is hidden either way.
         */
        private var imageLoadListener: RequestListener<Drawable> = object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                binding.progressBar.visibility = View.GONE
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                binding.progressBar.visibility = View.GONE
                return false
            }
        }

        fun setData(data: MealAlbumModel.RS.MealAlbumItem?) {

            if (data != null) {
                // Visibility is reset on every bind because a recycled holder may have been hidden
                // as a filler.
                binding.root.visibility = View.VISIBLE
                binding.image.visibility = View.VISIBLE
                binding.progressBar.visibility = View.VISIBLE
                //Glide
                glideManager.load(if (data.thmlImageUrl != null) data.thmlImageUrl else data.imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                        .centerCrop()
                        .addListener(imageLoadListener)
                        .into(binding.image)
                //Click
                if (data.imageUrl != null) {
                    // Only entries with a full imageUrl are clickable. An entry that has only a
                    // thumbnail is hidden even though its load was started.
                    binding.root.setOnClickListener {
                        onItemClickListener?.invoke(data)
                    }
                } else {
                    binding.root.visibility = View.INVISIBLE
                    binding.root.setOnClickListener(null)
                }
            } else {
                binding.root.visibility = View.INVISIBLE
                binding.root.setOnClickListener(null)
            }
        }
    }

    companion object {
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_DATE = 1
        const val VIEW_TYPE_ITEM = 2
    }
}
