/*
 * Renders one product row of a shopping basket as an inflated LinearLayout that is also its own
 * click listener. setView binds a product item, stores its index and computes the row total. The
 * plus and minus buttons change the item's quantity in place, recompute the row price and report a
 * one-unit price change through IPlusMinusNotifyListener. The checkbox flips the item's checked
 * flag and reports the row total, signed, through IChildCheckBoxListener. setView must run before
 * clicks are handled, because the checkbox handler reads the bound product.
 */
package care.shp.services.shopping.adapter.viewHolder

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import care.shp.R
import care.shp.common.utils.DialogUtil
import care.shp.library.util.ArrayUtil
import care.shp.library.util.MathUtil
import care.shp.model.server.SHPMallBasketListModel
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

class ShoppingBasketChildViewHolder : LinearLayout, View.OnClickListener {
    private val checkBox: CheckBox
    private val imageFrame: FrameLayout
    private val imageView: ImageView
    private val titleView: TextView
    private val optionView: TextView
    private val countView: TextView
    private val priceView: TextView
    private val mallCountView: TextView
    /**
     * Supplied by the caller; every image load for this row goes through it.
     */
    private val glideManager: RequestManager
    /**
     * Reused buffer for the option text, cleared at the start of each buildOptionText call.
     */
    private val optionBuilder = StringBuilder()

    interface IChildCheckBoxListener {
        fun onChildCheckedChangedForDelete(isChecked: Boolean, price: Int)
    }

    interface IPlusMinusNotifyListener {
        fun notifyValueByPlusMinus(pIndex: Int, isNotifyTotalView: Boolean, totalPrice : Int)
    }

    private var position = 0
    private var product: SHPMallBasketListModel.RS.CartListVO.DlvrGrpVO.PrdListVO? = null
    private var childCheckBoxListener: IChildCheckBoxListener? = null
    private var notifyListener: IPlusMinusNotifyListener? = null
    /**
     * Row total for the current quantity, qnty times (product saleAmt plus the first option's
     * saleAmt). setView and changeCount set it, and the checkbox handler reports it.
     */
    private var totalPrice = 0

    constructor(context: Context?, glideManager: RequestManager) : this(
        context,
        null,
        glideManager
    )

    constructor(context: Context?, attrs: AttributeSet?, glideManager: RequestManager) : this(
        context,
        attrs,
        0, glideManager
    )

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, glideManager: RequestManager) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        this.glideManager = glideManager
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_child_basket_shopping, this)
        checkBox = findViewById(R.id.cb_check)
        checkBox.setOnClickListener(this)
        imageFrame = findViewById(R.id.fl_iv_view)
        imageView = findViewById(R.id.iv_view)
        imageView.setOnClickListener(this)
        titleView = findViewById(R.id.tv_title)
        optionView = findViewById(R.id.tv_option)
        countView = findViewById(R.id.tv_count)
        priceView = findViewById(R.id.tv_price)
        // Quantity is shown in two text views, the top-level tv_count and the one inside
        // ll_shp_mall_count; setView and changeCount always write both. ll_count is hidden, so
        // only this mall counter and its minus/plus buttons are visible.
        val shpCountView = findViewById<LinearLayout>(R.id.ll_shp_mall_count)
        mallCountView = shpCountView.findViewById(R.id.tv_count)
        findViewById<View>(R.id.ll_count).visibility = GONE
        shpCountView.findViewById<View>(R.id.iv_count_minus).setOnClickListener(this)
        shpCountView.findViewById<View>(R.id.iv_count_plus).setOnClickListener(this)
    }


    /**
     * A null path is passed to Glide as an empty string. On success the frame gets the bordered
     * background. On failure the loading drawable becomes the image view's background and the
     * frame background is cleared. Both callbacks return false, so Glide still handles the target
     * itself.
     */
    private fun setImageView(filePath: String?) {
        glideManager
            .load(filePath ?: "")
            .apply(
                RequestOptions()
                    .transform(CenterCrop(), RoundedCorners(10))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.image_loading_90)
            )
            .listener(object : RequestListener<Drawable>{
                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ) : Boolean {
                    imageFrame.background = ContextCompat.getDrawable(context, R.drawable.shape_square_count_btn)
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ) : Boolean {
                    imageView.background =  ContextCompat.getDrawable(context,
                        R.drawable.image_loading_90
                    )
                    imageFrame.background = null
                    return false
                }

            })
            .into(imageView)

    }

    /**
     * Returns false and shows the minimum-order dialog when count is 1 or less, so minus never
     * takes the quantity below 1. For example, 2 passes and becomes 1; a second press on 1 is
     * refused.
     */
    private fun checkMinCount(count: Int): Boolean {
        var isSuccess = true
        if (count <= 1) {
            isSuccess = !isSuccess
            showMinOrderDialog()
        }
        return isSuccess
    }

    private fun changeCount(isPlus: Boolean) {
        // Changes the bound item's qnty in place, so the shared model holds the new quantity. With
        // no bound product nothing happens.
        product?.apply {
            if (isPlus) qnty += 1
            else {
                if(checkMinCount(qnty)) qnty -= 1
                else return
            }

            countView.text = "$qnty"
            mallCountView.text = "$qnty"
            // Only the first option's price counts. For example, qnty 3, saleAmt 1000 and option
            // saleAmt 500 give 3*1000 + 3*500 = 4500.
            val sum = (qnty * saleAmt) + if(ArrayUtil.isNotNullAndEmpty(ordrPrdOptnList)) qnty * ordrPrdOptnList!![0].saleAmt else 0
            this@ShoppingBasketChildViewHolder.totalPrice = sum
            priceView.text = MathUtil.toNumFormatObject(
                sum, "#,###", context.getString(R.string.number_default_value)
            )

            // The item's checked flag is passed as isNotifyTotalView, so the listener can tell
            // whether the overall total should follow.
            notifyTotalChanged(isChecked, isPlus)
        }
    }

    private fun openProductDetail() {
        val intent = Intent(context, ProductDetailActivity::class.java)
        intent.putExtra("prdSeq", product?.prdSeq)
        context.startActivity(intent)
    }

    /**
     * Sends the price of one unit, not the new row total. With a unit price of 1500 it sends +1500
     * on plus and -1500 on minus. Nothing is sent if no listener or product is set.
     */
    private fun notifyTotalChanged(isNotifyTotalView: Boolean, isPlus : Boolean){
        notifyListener?.let { notify ->
            product?.let { product ->
                val price = product.saleAmt + if(ArrayUtil.isNotNullAndEmpty(product.ordrPrdOptnList)) product.ordrPrdOptnList!![0].saleAmt else 0
                notify.notifyValueByPlusMinus (position, isNotifyTotalView, if(isPlus) price else (-1 * price))
            }
        }
    }

    /**
     * Joins the option names with " - ", for example "Red - L". An empty list gives an empty
     * string.
     */
    private fun buildOptionText(list: List<SHPMallBasketListModel.RS.CartListVO.DlvrGrpVO.PrdListVO.OrdrPrdOptnListVO>): String {
        optionBuilder.setLength(0)
        list.forEachIndexed{ i, listVO ->
            optionBuilder.append(listVO.optnNm)
            if(i != list.size -1) optionBuilder.append(" - ")
        }
        return optionBuilder.toString()
    }

    private fun showMinOrderDialog(){
        DialogUtil.showAlertDialog(
            context,
            context.getString(R.string.shopping_min_order_count_message),
            null
        )
    }

    override fun onClick(v: View) {
        when(v.id){
            // Toggles the item's own flag rather than reading the checkbox state. It sends
            // +totalPrice when the item becomes checked and -totalPrice when it is unchecked, so
            // the listener can keep a running sum. Without a listener the flag is not toggled.
            R.id.cb_check -> {
                childCheckBoxListener?.let {
                    product!!.apply {
                        isChecked = !isChecked
                        it.onChildCheckedChangedForDelete(
                            isChecked,
                            (if(isChecked) totalPrice  else (-1 * totalPrice))
                        )
                    }
                }
            }
            R.id.iv_view -> openProductDetail()
            R.id.iv_count_minus -> changeCount(isPlus = false)
            R.id.iv_count_plus -> changeCount(isPlus = true)
        }
    }

    fun setIChildCheckBoxListener(listener: IChildCheckBoxListener?) {
        childCheckBoxListener = listener
    }

    fun setITotalValueNotifyListener(listener: IPlusMinusNotifyListener?) {
        notifyListener = listener
    }

    /**
     * pIndex is kept and later passed to notifyValueByPlusMinus. ordrPrdOptnList must be non-null
     * here, or the !! throws.
     */
    fun setView(pIndex: Int, item: SHPMallBasketListModel.RS.CartListVO.DlvrGrpVO.PrdListVO) {
        position = pIndex
        product = item
        checkBox.isChecked = item.isChecked
        setImageView(item.filePath)
        titleView.text = item.prdNm
        optionView.text = buildOptionText(item.ordrPrdOptnList!!)
        countView.text = "${item.qnty}"
        mallCountView.text = "${item.qnty}"

        // Same formula as changeCount, so the initial price and the total reported by the checkbox
        // match later recalculations.
        totalPrice = item.qnty * item.saleAmt + if(ArrayUtil.isNotNullAndEmpty(item.ordrPrdOptnList)) item.ordrPrdOptnList!![0].saleAmt * item.qnty else 0
        priceView.text = MathUtil.toNumFormatObject(
            totalPrice, "#,###", context.getString(R.string.number_default_value)
        )
    }
}
