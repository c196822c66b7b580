/*
 * Shows one ordered product as a row: thumbnail, status, name, first option, quantity and price.
 * Glide loads the image and swaps the frame background on success or failure. A tap on the row
 * opens ProductDetailActivity for the product. The tracking button opens a web tracking page or a
 * shipping info dialog, depending on the carrier name. setIdentifyScreen must be called before
 * setView, because setView reads the screen flag to decide what is visible. setView must run
 * before any click, since both click paths read mItem.
 */
package care.shp.services.shopping.adapter.viewHolder

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import care.shp.R
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.IntentUtil
import care.shp.dialog.ShippingInfoDialog
import care.shp.library.util.ArrayUtil
import care.shp.library.util.MathUtil
import care.shp.library.util.StringUtil
import care.shp.model.data.UserOrderData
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

class OrderProductItemViewHolder(
    context: Context?, attrs: AttributeSet?, defStyleAttr: Int,
    private val glideManager: RequestManager
) :
    LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    private var cancelApiListener: ICallOrderCancelApiListener? = null

    constructor(context: Context?, glideManager: RequestManager) : this(context, null, glideManager)

    constructor(context: Context?, attrs: AttributeSet?, glideManager: RequestManager) :
            this(context, attrs, 0, glideManager)

    private val imageFrame: FrameLayout
    private val imageView: ImageView

    private val stateText: TextView
    private val titleText: TextView
    private val optionText: TextView
    private val countText: TextView
    private val priceText: TextView

    private val trackingButton: FrameLayout

    /**
     * Assigned only in setView. A click before that throws, because the property is lateinit.
     */
    private lateinit var mItem: UserOrderData.ShippingListItem.ProductInfo

    //결제완료화면에선 false 주문상세에선 true

    private var isOtherScreen: Boolean = false

    /**
     * The layout is inflated into this view itself. Both the tracking button and the whole
     * ll_layout area send their clicks to onClick.
     */
    init {
        inflate(context, R.layout.view_item_order_product_payment, this)

        imageFrame = findViewById(R.id.fl_iv_view)
        imageView = findViewById(R.id.iv_view)

        stateText = findViewById(R.id.tv_state)
        titleText = findViewById(R.id.tv_title)
        optionText = findViewById(R.id.tv_option)
        countText = findViewById(R.id.tv_count)

        priceText = findViewById(R.id.tv_price)

        trackingButton = findViewById<FrameLayout>(R.id.btn_shipping_tracking).apply {
            this.setOnClickListener(this@OrderProductItemViewHolder)
        }

        findViewById<View>(R.id.ll_layout).apply {
            this.setOnClickListener(this@OrderProductItemViewHolder)
        }
    }

    /**
     * A null filePath is passed to Glide as an empty string rather than as null. The image is
     * center-cropped first and then given corners with a radius of 10 pixels.
     */
    private fun setImageView(model: UserOrderData.ShippingListItem.ProductInfo) {
        glideManager.load(model.filePath ?: "")
            .apply(
                RequestOptions()
                    .transform(CenterCrop(), RoundedCorners(10))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.image_loading_90)
            )
            .listener(object : RequestListener<Drawable> {
                // On failure the loading drawable becomes the image's background and the frame
                // border is cleared. Returning false leaves the rest of the failure handling to
                // Glide.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    imageView.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.image_loading_90
                    );
                    imageFrame.background = null;
                    return false;
                }

                // The framed background is added only once an image has loaded. Returning false
                // lets Glide put the drawable into imageView as usual.
                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    imageFrame.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.shape_square_count_btn
                    );
                    return false;
                }
            })
            .into(imageView);
    }

    /**
     * ProductDetailActivity receives the product sequence under the extra key "prdSeq".
     */
    fun startProductDetail() {
        Intent(context, ProductDetailActivity::class.java)
            .putExtra("prdSeq", mItem.prdSeq)
            .also {
                context.startActivity(it)
            }
    }

    fun showShippingInfoError() {
        DialogUtil.showTitleDialog(
            context,
            context.getString(R.string.dialog_shipping_info_error)
        )
    }

    /**
     * When ArrayUtil.contain finds the carrier name among the five listed names, the stored
     * trackingUrl is opened in a web page, or an error dialog appears if it is null. Any other
     * carrier needs both a carrier name and an invoice number to open ShippingInfoDialog.
     */
    fun openTracking() {
        if (ArrayUtil.contain(
                mItem.dlvrCompNm,
                "CJ대한통운",
                "한진택배",
                "롯데택배",
                "로젠택배",
                "우체국택배"
            )
        ) {
            mItem.trackingUrl?.let {
                IntentUtil.startWebPage(context, it)
            } ?: run {
                showShippingInfoError()
            }
        } else {
            if (mItem.dlvrCompNm == null || mItem.invcNo == null) {
                showShippingInfoError()
                return
            }

            ShippingInfoDialog(context, mItem.dlvrCompNm, mItem.invcNo).show()
        }
    }

    /**
     * Clicks are dispatched by view id, and ids other than these two are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_shipping_tracking -> {
                //배송정보
                openTracking()
            }
            R.id.ll_layout -> {
                startProductDetail()
            }
        }
    }

    fun setICallOrderCancelApiListener(listener: ICallOrderCancelApiListener?) {
        cancelApiListener = listener
    }

    interface ICallOrderCancelApiListener {
        fun callRequestCancelApi()
    }

    /**
     * The flag becomes true when the class's simple name differs from the
     * shopping_activity_name_OrderPaymentActivity string. A null class or an empty name leaves the
     * flag as it was, which starts as false.
     */
    fun setIdentifyScreen(klass: Class<*>?) {
        klass?.let {
            if (!StringUtil.isEmpty(klass.simpleName)) {
                this.isOtherScreen =
                    context.getString(R.string.shopping_activity_name_OrderPaymentActivity) != it.simpleName
            }
        }

    }

    @SuppressLint("SetTextI18n")
    fun setView(item: UserOrderData.ShippingListItem.ProductInfo) {
        this.mItem = item

        setImageView(item)

        stateText.text = item.statusNm
        titleText.text = item.prdNm

        // Only the first option's name is shown. A null or empty option list leaves optionText
        // unchanged.
        item.ordrPrdOptnList?.let {
            if (it.isNotEmpty())
                optionText.text = it[0].optnNm
        }
        countText.text = "${item.qnty}"

        // The amount is formatted with the pattern #,###, and the number_default_value string is
        // passed as the fallback argument.
        priceText.text = MathUtil.toNumFormatObject(
            item.prdAmt,
            "#,###",
            context.getString(R.string.number_default_value)
        )

        // The button is reset to GONE first, so a reused row cannot keep an earlier state. It
        // turns VISIBLE only for the four listed status codes, and only when isOtherScreen is
        // true. A null status code keeps it hidden.
        trackingButton.visibility = GONE
        if (isOtherScreen) {
            mItem.statusCd?.let { code ->
                trackingButton.visibility = when (code) {
                    "C21105", "C21106", "C21111", "C21112" -> {
                        VISIBLE
                    }
                    else -> {
                        GONE
                    }
                }
            }
        } else {
            // When the flag is false the status text is hidden. setView never makes it visible
            // again.
            stateText.visibility = GONE
        }
    }
}
