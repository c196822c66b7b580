/*
 * A ViewPager2 and a text overlay are stacked in a FrameLayout. An anonymous adapter binds each
 * url in images with Glide, using whatever RequestOptions are current at bind time. images is the
 * adapter's backing list, so it changes only through setData, which notifies the adapter. The
 * page-change callback refreshes the "current/total" overlay before reporting the position.
 */
package care.shp.common.customview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * Swipeable images from urls. A tap reports the image's index to the selected listener, a page
 * change to the focused listener; FLOAT_NUMBER shows "current/total" over the images.
 */
class ImageSliderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    enum class IndicatorType { NONE, FLOAT_NUMBER }

    private val images = ArrayList<String>()
    private var requestOptions = RequestOptions()
    private var indicatorType = IndicatorType.NONE
    private var onItemSelected: ((Int) -> Unit)? = null
    private var onItemFocused: ((Int) -> Unit)? = null
    private val pager = ViewPager2(context)
    /**
     * A white label on translucent black that stays hidden until updateIndicator decides it should
     * show.
     */
    private val indicator = TextView(context).apply {
        setTextColor(Color.WHITE)
        setBackgroundColor(0x66000000)
        visibility = GONE
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Added after the pager so it draws on top, in the bottom-end corner.
        addView(indicator, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // Each page is a full-size, center-cropped ImageView built in code; onBindViewHolder
            // relies on this when it casts itemView.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                ImageView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // requestOptions is read on every bind, so options set later apply once pages
                // rebind.
                Glide.with(holder.itemView).load(images[position]).apply(requestOptions).into(holder.itemView as ImageView)
                // The position is read when the tap happens, not when the page was bound.
                holder.itemView.setOnClickListener { onItemSelected?.invoke(holder.bindingAdapterPosition) }
            }

            override fun getItemCount() = images.size
        }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The overlay is updated first, so it already shows the new page when the focused
                // listener runs.
                updateIndicator()
                onItemFocused?.invoke(position)
            }
        })
    }

    private fun updateIndicator() {
        // The text is updated even while hidden. For example, the third of five images has
        // currentItem 2 and shows "3/5".
        indicator.visibility = if (indicatorType == IndicatorType.FLOAT_NUMBER && images.isNotEmpty()) VISIBLE else GONE
        indicator.text = "${pager.currentItem + 1}/${images.size}"
    }

    fun setData(list: List<String>) {
        images.clear()
        images.addAll(list)
        pager.adapter?.notifyDataSetChanged()
        // Called after the notify so the total reflects the new list; an empty list hides the
        // overlay.
        updateIndicator()
    }

    fun setGlideRequestOption(options: RequestOptions) {
        requestOptions = options
        // Rebinds every page so the new options reach images already on screen.
        pager.adapter?.notifyDataSetChanged()
    }

    fun setIndicatorType(type: IndicatorType) {
        indicatorType = type
        updateIndicator()
    }

    fun setSelectedPosition(position: Int) {
        // Moving to a different page fires onPageSelected, so the focused listener also hears
        // moves made from code.
        pager.currentItem = position
    }

    fun setOnItemSelectedListener(listener: (Int) -> Unit) {
        onItemSelected = listener
    }

    fun setOnItemFocusedListener(listener: (Int) -> Unit) {
        onItemFocused = listener
    }
}
