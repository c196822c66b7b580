/*
 * Builds an abstract home dashboard row: a title, a more button and a horizontal container of
 * rounded thumbnail cards. A HomeDashboardViewModel is attached through a setter, and its
 * dashboardData updates reach onObserveDashboard for subclasses to render. A row is refilled by
 * calling initLayout and then addChildView once per card, since cards are only ever appended.
 */
package care.shp.services.dashboard.home.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.findViewTreeLifecycleOwner

import care.shp.R
import care.shp.library.util.DisplayUtil
import care.shp.model.server.HomeDashboardModel
import care.shp.services.dashboard.home.interfaces.IHomeView
import care.shp.services.dashboard.home.viewmodel.HomeDashboardViewModel

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestOptions

abstract class HomeLeanbackView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyle, defStyleRes), IHomeView {

    lateinit var textTitle: TextView
    lateinit var buttonMore: View
    private val childContainer: ViewGroup

    // Kept as a single instance so the same observer can be removed again
    private val dashboardObserver = Observer<HomeDashboardModel.RS> { onObserveDashboard(it) }

    /**
     * The setter removes the shared observer from the previous model first, so the view never gets
     * updates from two models. If findViewTreeLifecycleOwner returns null at that moment, the new
     * model is stored but not observed.
     */
    var homeDashboardViewModel: HomeDashboardViewModel? = null
        set(value) {
            field?.dashboardData?.removeObserver(dashboardObserver)
            findViewTreeLifecycleOwner()?.also {
                value?.dashboardData?.observe(it, dashboardObserver)
            }
            field = value
        }

    var onClickMoreListener: (()->Unit)? = null

    init {
        inflate(context, R.layout.view_home_leanback, this)

        textTitle = findViewById(R.id.text_title)
        buttonMore = findViewById(R.id.text_more)
        childContainer = findViewById(R.id.layout_horizontal_scroll)

        // onClickMoreListener is read at click time, so it can be replaced after construction.
        buttonMore.setOnClickListener {
            onClickMoreListener?.invoke()
        }
    }

    /**
     * Does nothing by default; subclasses override it to render each update.
     */
    open fun onObserveDashboard(info: HomeDashboardModel.RS) {}

    /**
     * With a null url, nothing is added and null is returned. The default "H,1:1" makes the
     * thumbnail square.
     */
    fun addChildView(url: String?, ratio: String? = "H,1:1"): View? {
        return createChildView(url, ratio)?.also {
            childContainer.addView(it)
        }
    }

    // Returns null when there is no thumbnail url to show
    fun createChildView(url: String?, ratio: String?): View? {
        // Inflated without a parent, so the card's root gets layout params only when addChildView
        // adds it. Each image is fitted with CenterInside and then gets 8dp rounded corners.
        return inflate(context, R.layout.list_item_home_leanback, null).also {
            val imageView = it.findViewById<ImageView>(R.id.image_thumbnail)
            val corner = DisplayUtil.convertDpToPixel(8f).toFloat()
            val transform = CenterInside()
            if (url != null) {
                Glide.with(it)
                    .load(url)
                    .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                    .apply(
                        RequestOptions().transform(
                            transform,
                            GranularRoundedCorners(corner, corner, corner, corner)
                        )
                    )
                    .into(imageView)
                    ?: return null
            } else {
                return null
            }
            // The H prefix sizes the height from the width, so "H,1:1.2714285714" makes a 100px
            // wide image about 127px tall.
            imageView.layoutParams = (imageView.layoutParams as ConstraintLayout.LayoutParams).apply {
                dimensionRatio = ratio
            }
        }
    }

    /**
     * Removes the old cards; without this, each refill would append duplicates.
     */
    fun initLayout(title: String? = "") {
        textTitle.text = title
        childContainer.removeAllViews()
    }
}
