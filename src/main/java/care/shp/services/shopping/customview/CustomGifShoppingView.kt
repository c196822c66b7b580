/*
 * Builds one product tile for the shopping list. It inflates a layout into itself when
 * constructed, fills its image and texts from a mall product item, and passes taps on its root
 * layout to a registered listener. The init block runs initView before any caller can touch the
 * view, so the lateinit fields are set by the time setDataView is called. The index reported on a
 * tap comes from the root layout's tag, which is not set here; whoever holds the view sets it
 * through getmClLayout.
 */
package care.shp.services.shopping.customview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import care.shp.R
import care.shp.library.util.MathUtil
import care.shp.model.server.SHPMallPrdListModel

import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

class CustomGifShoppingView constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, private val glideManager: RequestManager) :
    LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Receives the Int stored in the tapped root layout's tag.
     */
    interface OnViewClickListener {
        fun onViewClick(index: Int)
    }

    private lateinit var clLayout: ConstraintLayout
    private lateinit var ivView: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var tvPrice: TextView
    private lateinit var tvUnit: TextView

    var viewClickListener: OnViewClickListener? = null

    /**
     * Loads through the injected RequestManager, so the request follows that manager's lifecycle.
     * A null url is replaced by an empty string. CenterCrop runs before RoundedCorners(10), so the
     * corners are rounded on the already cropped image.
     */
    private fun setImageView(url: String?) {
        glideManager
            .load(url ?: "")
            .apply(
                RequestOptions()
                    .transform(CenterCrop(), RoundedCorners(10))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.image_loading_full_size))
            .listener(object : RequestListener<Drawable> {
                // Puts the loading drawable behind the image as its background; returning false
                // lets Glide carry on with its usual failure handling on the target.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    ivView.background = ContextCompat.getDrawable(context, R.drawable.image_loading_full_size)
                    return false
                }

                // Returning false leaves Glide to set the drawable into ivView as normal.
                override fun onResourceReady(drawable: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    return false
                }
            })
            .into(ivView)
    }

    fun initView() {
        // Passing this as root attaches the inflated layout to this view, so the returned view is
        // this view itself and the ids are looked up inside it.
        val view = LayoutInflater.from(context).inflate(R.layout.view_custom_gif, this)
        clLayout = view.findViewById(R.id.cl_layout)
        clLayout.setOnClickListener(this)
        ivView = view.findViewById(R.id.iv_view)
        tvTitle = view.findViewById(R.id.tv_title)
        tvContent = view.findViewById(R.id.tv_content)
        tvPrice = view.findViewById(R.id.tv_price)
        tvUnit = view.findViewById(R.id.tv_unit)
    }

    constructor(context: Context?, glideManager: RequestManager) : this(context, null, 0, glideManager)

    constructor(context: Context?, attrs: AttributeSet?, glideManager: RequestManager) : this(context, attrs, 0, glideManager)

    init {
        initView()
    }

    fun getmClLayout(): ConstraintLayout {
        return clLayout
    }

    /**
     * Only clLayout registers this listener. Nothing happens when no listener is set. The tag is
     * cast to Int, so a missing or non-Int tag throws.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.cl_layout -> {
                if (viewClickListener != null) {
                    viewClickListener!!.onViewClick(v.tag as Int)
                }
            }
        }
    }

    /**
     * A null name or description shows as empty text. The price is formatted with the grouping
     * pattern #,### and the default-value string is handed to MathUtil with it. The unit is always
     * the shopping cash unit string.
     */
    fun setDataView(item: SHPMallPrdListModel.RS.SHPMallPrdList) {
        setImageView(item.filePath)
        tvTitle.text = item.prdNm ?: ""
        tvContent.text = item.prdDscrpt ?: ""

        val defaultValue = context.getString(R.string.number_default_value)
        tvPrice.text = MathUtil.toNumFormatObject(item.saleAmt, "#,###", defaultValue)
        tvUnit.text = context.getString(R.string.shopping_cash_unit)
    }

}
