/*
 * Builds six meal-photo tiles for a RecyclerView, indexes 0 to 5, each showing the same
 * MealAlbumItem photo under a different overlay drawable. It also builds detached filter views
 * that lay out the meal's date, time, meal type, calories and nutrient ratios. Callers set
 * mealAlbumItem and filterTitleList before binding or calling createFilterView; if mealAlbumItem
 * is null, binding only sets the click handler and the selection stroke. A click stores the chosen
 * index, reports it to onItemClickListener and rebinds every row, so only the clicked row's stroke
 * stays selected. createFilterView goes through the same holder and bind path, so one setData
 * routine fills both tiles and filter views.
 */
package care.shp.services.dashboard.meal.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.common.customview.chart.StackedBarChartView
import care.shp.common.customview.chart.base.ChartUtils
import care.shp.databinding.ListItemMealAlbumDetailFilter1Binding
import care.shp.databinding.ListItemMealAlbumDetailFilter2Binding
import care.shp.databinding.ListItemMealAlbumDetailFilter3Binding
import care.shp.databinding.ListItemMealAlbumDetailFilter4Binding
import care.shp.databinding.ListItemMealAlbumDetailFilter5Binding
import care.shp.databinding.ListItemMealAlbumDetailItemBinding
import care.shp.library.util.DateUtil
import care.shp.library.util.DisplayUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.MealAlbumModel

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestOptions

import java.util.Locale

import kotlin.math.absoluteValue

class MealAlbumFilterAdapter : RecyclerView.Adapter<MealAlbumFilterAdapter.AlbumDetailFilterItemViewHolder>() {
    /**
     * Index of the highlighted tile; it starts at 0, so the first tile is selected before any
     * click.
     */
    private var selectedPosition = 0
    var onItemClickListener: ((Int) -> Unit)? = null

    var mealAlbumItem: MealAlbumModel.RS.MealAlbumItem? = null

    /**
     * Titles by index; an index past the end binds an empty title instead of failing.
     */
    var filterTitleList: Array<String> = emptyArray()

    override fun onBindViewHolder(holder: AlbumDetailFilterItemViewHolder, position: Int) {
        // The listener captures the position at bind time; because onFilterClick rebinds all rows,
        // each captured position is refreshed after every click.
        holder.binding.root.setOnClickListener {
            onFilterClick(position, it)
        }
        holder.binding.viewStroke.isSelected = selectedPosition == position

        // Without a meal item, binding stops after the click and selection state, and the image
        // and text are left as they were.
        val mealAlbumItem = mealAlbumItem ?: return
        val title = filterTitleList.getOrNull(position) ?: ""
        holder.setData(title, mealAlbumItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumDetailFilterItemViewHolder {
        return AlbumDetailFilterItemViewHolder(ListItemMealAlbumDetailItemBinding.inflate(LayoutInflater.from(parent.context)))
    }

    private fun onFilterClick(position: Int, view: View) {
        // The index is stored before notifying, so the rebind that notifyDataSetChanged triggers
        // sees the new selection and moves the stroke.
        selectedPosition = position
        onItemClickListener?.invoke(position)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Each position gets its own view type, so RecyclerView only reuses a tile's view for the
        // same index.
        return position
    }

    /**
     * Builds a detached view for filterViewPosition 1 to 5, with any other value getting the fifth
     * layout. It then fills the view through onBindViewHolder with the same index, which also
     * attaches the click handler and selection state. mealAlbumItem must already be set for the
     * fields to be filled.
     */
    fun createFilterView(context: Context, filterViewPosition: Int): View {
        val binding = ListItemMealAlbumDetailItemBinding.inflate(LayoutInflater.from(context))

        val filterView = when(filterViewPosition) {
            1 -> {
                ListItemMealAlbumDetailFilter1Binding.inflate(LayoutInflater.from(context)).root
            }
            2 -> {
                ListItemMealAlbumDetailFilter2Binding.inflate(LayoutInflater.from(context)).root
            }
            3 -> {
                ListItemMealAlbumDetailFilter3Binding.inflate(LayoutInflater.from(context)).root
            }
            4 -> {
                ListItemMealAlbumDetailFilter4Binding.inflate(LayoutInflater.from(context)).root
            }
            5 -> {
                ListItemMealAlbumDetailFilter5Binding.inflate(LayoutInflater.from(context)).root
            }
            else -> {
                ListItemMealAlbumDetailFilter5Binding.inflate(LayoutInflater.from(context)).root
            }
        }
        // Turns the tile into a full-size filter view: the overlay, photo, title and stroke are
        // hidden, and the chosen layout becomes layoutFilter's first child, which setData looks
        // up.
        binding.imageOverlay.visibility = View.GONE
        binding.layoutFilter.visibility = View.VISIBLE
        binding.layoutFilter.addView(filterView)

        binding.layoutImage.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        binding.image.visibility = View.GONE

        binding.textTitle.visibility = View.GONE
        binding.viewStroke.visibility = View.GONE

        // A non-null tag makes setData skip loading the overlay drawable for this view.
        binding.root.tag = ""

        val holder = AlbumDetailFilterItemViewHolder(binding)
        onBindViewHolder(holder, filterViewPosition)

        return binding.root
    }

    override fun getItemCount(): Int {
        // Fixed at six tiles: index 0 has no overlay and indexes 1 to 5 use the filter drawables.
        return 6
    }

    class AlbumDetailFilterItemViewHolder(var binding: ListItemMealAlbumDetailItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * 16 dp is converted to pixels once per holder and used for all four corners.
         */
        private val cornerRadius = DisplayUtil.convertDpToPixel(16.0f).toFloat()
        private val roundedCorners = GranularRoundedCorners(cornerRadius, cornerRadius, cornerRadius, cornerRadius)

        private fun loadImageResource(imageView: ImageView, @DrawableRes resId: Int) {
            // Resource 0 clears the image directly instead of sending an empty resource id to
            // Glide.
            if(resId == 0) {
                imageView.setImageResource(0)
                return
            }
            Glide.with(imageView)
                .load(resId)
                .downsample(DownsampleStrategy.CENTER_INSIDE)
                .apply(RequestOptions().transform(CenterCrop(), roundedCorners))
                .into(imageView)
        }

        private fun loadImageUrl(imageView: ImageView?, imageUrl: String?) {
            // A null URL leaves the view's current image in place.
            if(imageView == null || imageUrl == null) return
            Glide.with(imageView)
                .load(imageUrl)
                .downsample(DownsampleStrategy.CENTER_INSIDE)
                .apply(RequestOptions().transform(CenterCrop(), roundedCorners))
                .into(imageView)
        }

        fun setData(title: String, mealAlbumItem: MealAlbumModel.RS.MealAlbumItem) {
            loadImageUrl(binding.image, mealAlbumItem.imageUrl)
            // The overlay is loaded only for views without a tag. position here is the holder's
            // own RecyclerView position, not the index passed to onBindViewHolder.
            if(binding.root.tag == null) {
                val filterResId = when(position) {
                    0 -> 0
                    1 -> R.drawable.icon_meal_album_filter_1
                    2 -> R.drawable.icon_meal_album_filter_2
                    3 -> R.drawable.icon_meal_album_filter_3
                    4 -> R.drawable.icon_meal_album_filter_4
                    else -> R.drawable.icon_meal_album_filter_5
                }
                loadImageResource(binding.imageOverlay, filterResId)
            }

            binding.textTitle.text = title

            // Stops here when layoutFilter has no child; createFilterView adds one. Every lookup
            // below is optional because the five filter layouts need not hold the same fields.
            val layoutContent = binding.layoutFilter.getChildAt(0) ?: return

            layoutContent.findViewById<TextView>(R.id.textTitle)?.apply {
                text = title
            }
            layoutContent.findViewById<TextView>(R.id.textDateDot)?.apply {
                text = DateUtil.format(mealAlbumItem.date, "yyyy.MM.dd")
            }
            layoutContent.findViewById<TextView>(R.id.textDateKor)?.apply {
                text = DateUtil.format(mealAlbumItem.date, "yyyy년 MM월 dd일")
            }
            layoutContent.findViewById<TextView>(R.id.textDateTime)?.apply {
                // This call passes Locale.US, unlike textTimeKor below, which uses DateUtil's
                // default.
                text = DateUtil.format(mealAlbumItem.date, "yyyy.MM.dd hh:mm a", Locale.US)
            }
            layoutContent.findViewById<TextView>(R.id.textMealType)?.apply {
                // A null meal type leaves the layout's existing text unchanged.
                mealAlbumItem.intkDvsnNm?.let {
                    text = it
                }
            }
            layoutContent.findViewById<TextView>(R.id.textHH)?.apply {
                text = DateUtil.format(mealAlbumItem.date, "HH")
            }
            layoutContent.findViewById<TextView>(R.id.textMM)?.apply {
                text = DateUtil.format(mealAlbumItem.date, "mm")
            }
            layoutContent.findViewById<TextView>(R.id.textTimeKor)?.apply {
                text = DateUtil.format(mealAlbumItem.date, "a hh:mm")
            }
            layoutContent.findViewById<TextView>(R.id.textApm)?.apply {
                text = DateUtil.format(mealAlbumItem.date, "a", Locale.US)
            }
            layoutContent.findViewById<TextView>(R.id.textCalorie)?.apply {
                text = StringUtil.toMoneyFormat(mealAlbumItem.intkCntrlVl.toInt())
            }
            layoutContent.findViewById<TextView>(R.id.textCarbohydrateCalorie)?.apply {
                text = StringUtil.toMoneyFormat(mealAlbumItem.crbhydrtVl.toInt())
            }
            layoutContent.findViewById<TextView>(R.id.textCarbohydrateCaloriePercent)?.apply {
                // Shows the ratio with one decimal in parentheses, so 45.26 becomes (45.3%);
                // Locale.getDefault() makes the decimal separator follow the device.
                text = String.format(Locale.getDefault(), "(%.1f%%)", mealAlbumItem.crbhydrtRat)
            }
            layoutContent.findViewById<TextView>(R.id.textProteinCalorie)?.apply {
                text = StringUtil.toMoneyFormat(mealAlbumItem.prtnVl.toInt())
            }
            layoutContent.findViewById<TextView>(R.id.textProteinCaloriePercent)?.apply {
                text = String.format(Locale.getDefault(), "(%.1f%%)", mealAlbumItem.prtnRat)
            }
            layoutContent.findViewById<TextView>(R.id.textFatCalorie)?.apply {
                text = StringUtil.toMoneyFormat(mealAlbumItem.fatVl.toInt())
            }
            layoutContent.findViewById<TextView>(R.id.textFatCaloriePercent)?.apply {
                text = String.format(Locale.getDefault(), "(%.1f%%)", mealAlbumItem.fatRat)
            }
            layoutContent.findViewById<StackedBarChartView>(R.id.stackedBarChart)?.apply {
                // The three ratios are made non-negative and passed to ChartUtils.toPercentage in
                // carbohydrate, protein, fat order. The chart is then redrawn at once through
                // updateViewDirect.
                listOf(
                    ChartUtils.toDouble(mealAlbumItem.crbhydrtRat).absoluteValue,
                    ChartUtils.toDouble(mealAlbumItem.prtnRat).absoluteValue,
                    ChartUtils.toDouble(mealAlbumItem.fatRat).absoluteValue,
                ).let(ChartUtils::toPercentage).let {
                    data = it
                    updateViewDirect()
                }
            }
        }
    }
}
