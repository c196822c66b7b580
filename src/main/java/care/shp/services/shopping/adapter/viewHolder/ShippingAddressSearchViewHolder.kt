/*
 * Shows one address search result as a row that inflates its own layout, with a road-name address
 * and a lot-number address that can each be tapped. setView must run first: it builds the address
 * strings into private fields and shows them. onClick later reads those fields, underlines the
 * tapped address text and passes the zip code and address to the listener. With no listener set, a
 * tap does nothing, not even the underline.
 */
package care.shp.services.shopping.adapter.viewHolder

import android.content.Context
import android.text.Spannable
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import care.shp.R
import care.shp.model.server.SHPMallAddressSearchModel

class ShippingAddressSearchViewHolder(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {
    var mLlRoadAddress: LinearLayout
    var mLlNumberAddress: LinearLayout
    private val tvZipCode: TextView
    private val tvRoadAddress: TextView
    private val tvAddRoadAddress: TextView
    private val tvNumberAddress: TextView

    /**
     * These start empty, so a tap before setView reports empty strings.
     */
    private var zipCode = ""
    private var address = ""
    private var numberAddress = ""
    private var addAddress = ""

    private var itemClickListener: IItemClickListener? = null

    interface IItemClickListener {
        fun onItemClick(zipCode: String, address: String, addAddress: String)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_search_address_shipping, this)

        mLlRoadAddress = findViewById<LinearLayout?>(R.id.ll_road_address).apply {
            setOnClickListener(this@ShippingAddressSearchViewHolder)
        }
        mLlNumberAddress = findViewById<LinearLayout?>(R.id.ll_number_address).apply {
            setOnClickListener(this@ShippingAddressSearchViewHolder)
        }

        tvZipCode = findViewById(R.id.tv_zip_code)
        tvRoadAddress = findViewById(R.id.tv_road_address)
        tvAddRoadAddress = findViewById(R.id.tv_add_road_address)
        tvNumberAddress = findViewById(R.id.tv_number_address)
    }

    fun setIItemClickListener(listener: IItemClickListener?) {
        itemClickListener = listener
    }

    /**
     * Underlines the whole current text in place; this needs the TextView's text to be held as a
     * Spannable, or the cast throws.
     */
    private fun setTextUnderLine(tvView: TextView){
        val spannableString = tvView.text as Spannable
        spannableString.setSpan(UnderlineSpan(), 0, tvView.text.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * The road choice underlines both the road address and its extra detail line; the other choice
     * underlines only the lot-number address.
     */
    private fun settingTextUnderLine(isRoad: Boolean) {
        if(isRoad) { // 새주소
            setTextUnderLine(tvRoadAddress)
            setTextUnderLine(tvAddRoadAddress)
        } else {
            setTextUnderLine(tvNumberAddress)
        }
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.ll_road_address -> itemClickListener?.let{
                settingTextUnderLine(true)
                it.onItemClick(zipCode, address, addAddress)
            }
            R.id.ll_number_address -> itemClickListener?.let {
                settingTextUnderLine(false)
                // The lot-number choice has no extra detail, so the listener gets an empty third
                // argument.
                it.onItemClick(zipCode, numberAddress, "")
            }
        }
    }

    fun setView(item: SHPMallAddressSearchModel.RS.ZipCodeVO.ZipCodeList) {
        zipCode = item.zipcode ?: ""
        // Parts are joined by single spaces, with a null street name or number shown as empty. For
        // example, overAddr A, streetNm B and streetBun null give "A B " with a trailing space.
        address = "${item.overAddr} ${item.streetNm ?: ""} ${item.streetBun ?: ""}"
        addAddress = item.braket ?: ""
        numberAddress = "${item.overAddr} ${item.hDongNm ?: ""} ${item.jiBun ?: ""}"


        tvZipCode.text = zipCode
        tvRoadAddress.text = address
        // The view shows braket as it is, while addAddress keeps its null-to-empty form for the
        // listener.
        tvAddRoadAddress.text = item.braket
        tvNumberAddress.text = numberAddress

    }
}
