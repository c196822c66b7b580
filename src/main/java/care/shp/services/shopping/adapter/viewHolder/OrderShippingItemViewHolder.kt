/*
 * Renders one order as a list row: date, order number, the first product's image, a title with an
 * added-item count, and the formatted total. setView stores the order in orderData, fills every
 * child view and starts the Glide image load through setImageView. The click handler later reads
 * the same orderData to open either the order detail screen or the product detail screen. Image,
 * title and count all come from the first product of the first delivery group. setView has to run
 * before any click.
 */
package care.shp.services.shopping.adapter.viewHolder

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import care.shp.R
import care.shp.common.base.activity.BaseActivity
import care.shp.library.util.MathUtil
import care.shp.library.util.StringUtil
import care.shp.model.data.UserOrderData
import care.shp.services.shopping.activity.OrderDetailActivity
import care.shp.services.shopping.activity.ProductDetailActivity

import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

/**
 * The init block runs as part of this constructor, so both secondary constructors, which pass null
 * attrs and a zero style, also inflate the layout and wire the clicks.
 */
class OrderShippingItemViewHolder(
    ctx: Context?,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    private val glideManager: RequestManager
) :
    LinearLayout(ctx, attrs, defStyleAttr), View.OnClickListener {

    private val dateView: TextView
    private val orderNumberView: TextView
    private val imageFrame: FrameLayout
    private val imageView: ImageView
    private val titleView: TextView
    private val titleAddView: TextView
    private val priceView: TextView

    /**
     * Stays null until the first setView call; onClick relies on it being set.
     */
    var orderData: UserOrderData? = null

    init {
        LayoutInflater.from(ctx).inflate(R.layout.view_item_shipping_order, this)
        dateView = findViewById(R.id.text_date)
        orderNumberView = findViewById(R.id.tv_order_number)
        imageFrame = findViewById(R.id.fl_iv_view)
        imageView = findViewById(R.id.iv_view)
        titleView = findViewById(R.id.tv_title)
        titleAddView = findViewById(R.id.tv_title_add)
        priceView = findViewById(R.id.tv_price)

        // Both the arrow layout and the arrow frame lead to the order detail, so a tap anywhere on
        // the arrow reaches the same branch.
        imageView.setOnClickListener(this)
        val arrowBtnLayout: View = findViewById(R.id.ll_arrow)
        arrowBtnLayout.setOnClickListener(this)
        val arrowBtn: View = findViewById(R.id.fl_arrow)
        arrowBtn.setOnClickListener(this)
    }

    constructor(ctx: Context?, glideManager: RequestManager) : this(ctx, null, glideManager)

    constructor(ctx: Context?, attrs: AttributeSet?, glideManager: RequestManager) : this(
        ctx,
        attrs,
        0,
        glideManager
    )

    private fun setImageView(orderData: UserOrderData?) {

        orderData?.let {
            // get(0) needs the lists to be non-empty when present; a null anywhere along the chain
            // falls back to an empty string.
            val fileUrl = it.dlvrGrpList?.get(0)?.prdList?.get(0)?.filePath ?: ""

            // Center-crops first and then rounds the corners with a 10-pixel radius, showing the
            // loading drawable while the request runs.
            glideManager.load(fileUrl)
                .apply(
                    RequestOptions()
                        .transform(
                            CenterCrop(),
                            RoundedCorners(10)
                        )
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.image_loading_90)
                )
                .listener(object : RequestListener<Drawable> {
                    // Returning false lets Glide still apply its own failure handling to the
                    // target after the backgrounds are swapped.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        imageView.background =
                            ContextCompat.getDrawable(context, R.drawable.image_loading_90)
                        imageFrame.background = null
                        return false
                    }

                    // The frame gets its shape_square_count_btn background only once an image has
                    // arrived; returning false lets Glide put the drawable into imageView.
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        imageFrame.background =
                            ContextCompat.getDrawable(context, R.drawable.shape_square_count_btn)

                        return false
                    }
                })
                .into(imageView)

        }
    }

    /**
     * The view's context must be a BaseActivity or the cast throws; the order travels under the
     * key shopping_order_detail with request code 44.
     */
    fun openOrderDetail(orderData: UserOrderData?) {
        val intent = Intent(context, OrderDetailActivity::class.java)
        intent.putExtra("shopping_order_detail", orderData)
        (context as BaseActivity).launchActivityForResult(
            intent,
            44
        )
    }

    fun openProductDetail(prdSeq: String) {
        val intent = Intent(context, ProductDetailActivity::class.java)
        intent.putExtra("prdSeq", prdSeq)
        context.startActivity(intent)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.fl_arrow,
            R.id.ll_arrow -> {
                openOrderDetail(orderData)
            }

            R.id.iv_view -> {
                // Needs orderData set and a first product with a non-null prdSeq; any missing link
                // throws before navigation.
                val prdSeq = orderData!!.dlvrGrpList!![0].prdList!![0].prdSeq!!
                openProductDetail(prdSeq)
            }
        }
    }
    fun setView(data: UserOrderData) {
        orderData = data
        dateView.text = data.ordrDtm
        orderNumberView.text = data.ordrSeq
        setImageView(data)
        val mainTitle = data.dlvrGrpList?.get(0)?.prdList?.get(0)?.prdNm
        val addTitle = data.dlvrGrpList?.get(0)?.prdList?.get(0)?.prdNmAdd
        if (StringUtil.isNotEmpty(addTitle)) {
            // Truncation applies only when an added count is shown, and mainTitle must be non-null
            // here; a 10-character name becomes its first 8 characters plus three dots.
            if (mainTitle!!.length > 8) {
                val title = mainTitle!!.substring(0,8)
                titleView.text = title + "..."
            } else {
                titleView.text = mainTitle
            }
            // With addTitle "2" the text is a space, one character, a space, "2" and a final
            // character, so the span below colors index 3 up to 4.
            val countText = SpannableStringBuilder(" 외 $addTitle\uAC74")
            // Color only the additional count, which starts after the 3-char prefix
            countText.setSpan(
                ForegroundColorSpan(context.resources.getColor(R.color.color_63c2d0, null)),
                3,
                3 + addTitle!!.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // Clearing first drops earlier span text when the row is bound again to other data.
            titleAddView.text = ""
            titleAddView.append(countText)

        } else {
            titleView.text = mainTitle
            titleAddView.text = ""
        }
        // totAmt is formatted with the grouping pattern #,### together with the
        // number_default_value string.
        val price = data.totAmt
        priceView.text = MathUtil.toNumFormatObject(
            price,
            "#,###",
            context.getString(R.string.number_default_value))
    }
}
