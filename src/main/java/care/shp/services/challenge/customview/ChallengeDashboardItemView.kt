/*
 * A custom LinearLayout that inflates a dashboard card with a clickable title row above a vertical
 * container of rows. addItem writes rows by position: it reuses the child already at that index or
 * inflates a new one, so a refresh overwrites rows instead of duplicating them. The same container
 * also holds a cert view and a feed section. Each is created once, on first request, and appended
 * after whatever children exist at that moment. The padding setters take dp values and convert
 * them to pixels.
 */
package care.shp.services.challenge.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.get
import care.shp.R
import care.shp.common.utils.ToastUtil
import care.shp.library.util.DisplayUtil
import care.shp.services.challenge.model.ChallengeMyStatusModel

class ChallengeDashboardItemView( context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet) {

    private var mWrapperLayout: LinearLayout
    private var mTitleLayout: LinearLayout
    private var mDashboardLayout: LinearLayout
    private var onTitleClickListener: (() -> Unit)? = null
    lateinit var mCertView: ChallengeCertView

    private lateinit var mFeedLayout : View
    private lateinit var mFeedView : ChallengeFeedView

    init {
        addView(LayoutInflater.from(context).inflate(R.layout.view_challenge_dashboard_item, this, false))

        mWrapperLayout = findViewById(R.id.wrapperLayout)
        // The listener reads onTitleClickListener when the click happens, so setOnClick can be
        // called at any time, and clicks do nothing until it is.
        findViewById<LinearLayout>(R.id.titleLayout).apply { setOnClickListener { onTitleClickListener?.invoke() } }.also { mTitleLayout = it }

        mDashboardLayout = findViewById(R.id.dashboardLayout)
    }

    fun setDashboardTitle(title : String) {
        findViewById<TextView>(R.id.tv_dashboard_title).text = title
    }

    fun addItem(index: Int, title: String, value: String, unit: String, infoMessage: Int = 0) {

        var view: RelativeLayout

        // Reuse works only by position. If index is past the end, the new row is appended at the
        // end rather than at index: with 2 children, addItem(5, ...) creates a third child at
        // position 2.
        if (mDashboardLayout.childCount > index) {
            view = mDashboardLayout[index] as RelativeLayout
        }
        else {
            view = LayoutInflater.from(context).inflate(R.layout.view_challenge_dashboard_item_row, mDashboardLayout, false) as RelativeLayout
            mDashboardLayout.addView(view)
        }

        view.findViewById<TextView>(R.id.tv_title).text = title

        // An infoMessage of 0 means no info, and the icon is hidden. Any other value is handed to
        // ToastUtil.snackBar when the icon is clicked.
        view.findViewById<ImageView>(R.id.img_info_icon).let { img->
            if (infoMessage != 0) {
                img.setOnClickListener { ToastUtil.snackBar(img.context, it, infoMessage) }
                img.visibility = View.VISIBLE
            } else {
                img.visibility = View.GONE
            }
        }

        view.findViewById<TextView>(R.id.tv_value).text = value
        view.findViewById<TextView>(R.id.tv_unit).text = unit
    }

    /**
     * Removes every child of the container, so addItem rows, the cert view and the feed layout all
     * go, and itemCount drops to 0.
     */
    fun clearAllView() {
        mDashboardLayout.removeAllViews()
    }

    /**
     * Counts every child of the container, so the cert view and the feed layout are included
     * alongside addItem rows.
     */
    val itemCount: Int
        get() = mDashboardLayout.childCount

    fun setOnClick(click : () -> Unit) {
        onTitleClickListener = click
    }

    /**
     * INVISIBLE hides the arrow but keeps its space reserved in the layout.
     */
    fun setArrowIconHidden() {
        findViewById<ImageView>(R.id.img_dashboard_arrow_icon).visibility = View.INVISIBLE
    }
    fun setImageIcon(res : Int) {
        findViewById<ImageView>(R.id.icon_view).let{ item ->
            item.setImageResource(res)
            item.visibility = View.VISIBLE
        }
    }

    /**
     * Each side is given in dp and converted to pixels. Omitted sides default to 0, so setting one
     * side resets the others.
     */
    fun setTitlePadding(l : Float = 0f, t : Float = 0f, r : Float = 0f, b: Float = 0f) {
        mTitleLayout.setPadding(DisplayUtil.convertDpToPixel(l), DisplayUtil.convertDpToPixel(t), DisplayUtil.convertDpToPixel(r), DisplayUtil.convertDpToPixel(b))
    }

    /**
     * Uses the same dp conversion but pads the outer wrapper layout instead of the title.
     */
    fun setRightPadding(l : Float = 0f, t : Float = 0f, r : Float = 0f, b: Float = 0f) {
        mWrapperLayout.setPadding(DisplayUtil.convertDpToPixel(l), DisplayUtil.convertDpToPixel(t), DisplayUtil.convertDpToPixel(r), DisplayUtil.convertDpToPixel(b))
    }

    fun setCertView() {
        // The guard makes repeat calls do nothing, so the cert view, with its 16 dp top margin, is
        // built and added only once.
        if (!::mCertView.isInitialized) {
            ChallengeCertView(context).apply {
                val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                params.topMargin = DisplayUtil.convertDpToPixel(16f)
                layoutParams = params
            }.also{ mCertView = it }
            mDashboardLayout.addView(mCertView)
        }
    }

    fun setFeedView(data : ArrayList<ChallengeMyStatusModel.RS.CertInfo>) {
        // The feed layout is inflated and added on the first call only; later calls just refresh
        // its data.
        if (!::mFeedLayout.isInitialized) {
            mFeedLayout = LayoutInflater.from(context).inflate(R.layout.view_challenge_feed, mDashboardLayout, false)
            mDashboardLayout.addView(mFeedLayout)
        }
        mFeedLayout.findViewById<LinearLayout>(R.id.feedEmptyLayout).let { emptyLayout ->
        mFeedLayout.findViewById<ChallengeFeedView>(R.id.feedView).let {
            it.setData(data)
            mFeedView = it
            // Exactly one of the feed list and the empty placeholder is shown: an empty list shows
            // the placeholder.
            if (data.isEmpty()) {
                mFeedView.visibility = View.GONE
                emptyLayout.visibility = View.VISIBLE
            }
            else {
                mFeedView.visibility = View.VISIBLE
                emptyLayout.visibility = View.GONE
            }

        } }

    }
}
