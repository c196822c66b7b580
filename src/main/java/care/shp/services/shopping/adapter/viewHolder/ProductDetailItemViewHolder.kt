/*
 * Shows one chosen product option with its name, quantity and line price, and lets the user delete
 * it or change its quantity. setView stores the option in mData and fills the views. The plus and
 * minus buttons change mData.viewQnty through updateCount, then report the change and the row
 * index to iItemClickListener. The activity is held through a weak reference so the row does not
 * keep it alive.
 */
package care.shp.services.shopping.adapter.viewHolder

import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import care.shp.R
import care.shp.library.util.MathUtil
import care.shp.model.server.SHPMallOrderRegisterModel
import care.shp.services.shopping.activity.ProductDetailActivity

import java.lang.ref.WeakReference

class ProductDetailItemViewHolder @JvmOverloads constructor(
    activity: ProductDetailActivity,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) :
    LinearLayout(activity, attr, defStyle), View.OnClickListener {
    private val activityRef = WeakReference(activity)
    /**
     * Assigned only in setView; a count button tapped before that throws because the property is
     * still uninitialized.
     */
    lateinit var mData: SHPMallOrderRegisterModel.ViewData
    lateinit var titleView: TextView
    lateinit var priceView: TextView
    lateinit var ivDelete: ImageView
    lateinit var countView: TextView
    lateinit var ivCountMinus: ImageView
    lateinit var ivCountPlus: ImageView

    var iItemClickListener: IItemClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_option_product_detail, this)
        titleView = findViewById(R.id.tv_title)
        priceView = findViewById(R.id.tv_price)
        ivDelete = findViewById(R.id.iv_delete)
        ivDelete.setOnClickListener(this)

        val countLayout: LinearLayout = findViewById(R.id.ll_shp_mall_count)
        countView = countLayout.findViewById(R.id.tv_count)
        ivCountMinus = countLayout.findViewById(R.id.iv_count_minus)
        ivCountMinus.setOnClickListener(this)
        ivCountPlus = countLayout.findViewById(R.id.iv_count_plus)
        ivCountPlus.setOnClickListener(this)
    }

    interface IItemClickListener {
        fun clickDeleteButton(index: Int)
        fun clickPlusMinusButton(
            isPlus: Boolean,
            index: Int,
            data: SHPMallOrderRegisterModel.ViewData
        )
    }
    /**
     * Returns false only when the activity's checkMinOrderCount refuses a decrease; if the
     * activity is already gone nothing changes and it still returns true. The shown price is unit
     * amount times the new quantity, e.g. viewAmt 3000 with viewQnty going from 2 to 3 shows 9000.
     */
    fun updateCount(isPlus: Boolean): Boolean {
        activityRef.get()?.let {
            if (isPlus) {
                mData.viewQnty++
            } else {
                if (it.checkMinOrderCount(mData.viewQnty)) {
                    mData.viewQnty--
                } else {
                    return false
                }
            }
            countView.text = mData.viewQnty.toString()
            val price = mData.viewAmt * mData.viewQnty
            priceView.text = MathUtil.toNumFormatObject(
                price,
                "#,###",
                context.getString(R.string.number_default_value))
        }
        return true
    }


    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_delete -> {
                iItemClickListener?.let {
                    // Each button's tag must hold the row index as an Int, or the cast throws.
                    val position: Int = view.tag as Int
                    it.clickDeleteButton(position)
                }
            }

            R.id.iv_count_minus -> {
                // The listener hears about a decrease only when the count actually changed.
                if (updateCount(false)) {
                    iItemClickListener?.let {
                        val position = view.tag as Int
                        it.clickPlusMinusButton(false, position, mData)
                    }
                }
            }

            R.id.iv_count_plus -> {
                // The count rises only when a listener is attached, so without one the plus button
                // does nothing.
                iItemClickListener?.let {
                    updateCount(true)
                    val position = view.tag as Int
                    it.clickPlusMinusButton(true, position, mData)
                }
            }
        }
    }

    fun setView(data: SHPMallOrderRegisterModel.ViewData) {
        this.mData = data
        titleView.text = data.optnNm

        val price = data.viewAmt * data.viewQnty
        priceView.text = MathUtil.toNumFormatObject(
            price,
            "#,###",
            context.getString(R.string.number_default_value)
        )
        countView.text = data.viewQnty.toString()
    }
}
