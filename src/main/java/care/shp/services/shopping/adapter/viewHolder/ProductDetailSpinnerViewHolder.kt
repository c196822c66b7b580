/*
 * Shows one option group as a tappable row and asks a listener to open the option popup for it.
 * setView fills in group details on the child options and picks the label and its color. onClick
 * passes the row index, read from the tapped layout's tag, to iShowOptionPopupListener.
 */
package care.shp.services.shopping.adapter.viewHolder

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import care.shp.R
import care.shp.model.server.SHPMallDetailModel

class ProductDetailSpinnerViewHolder @JvmOverloads constructor(
    ctx: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    LinearLayout(ctx, attrs, defStyleAttr), View.OnClickListener {
    lateinit var optionText: TextView
    lateinit var mRlLayout: RelativeLayout

    var iShowOptionPopupListener: IShowOptionPopupListener? = null

    interface IShowOptionPopupListener {
        fun showOptionPopup(index: Int)
    }

    init {
        LayoutInflater.from(ctx).inflate(R.layout.view_option_detail_product, this)

        mRlLayout = findViewById(R.id.rl_layout)
        mRlLayout.setOnClickListener(this)
        optionText = findViewById(R.id.tv_option)
    }

    override fun onClick(view: View) {
        iShowOptionPopupListener?.let {
            when (view.id) {
                R.id.rl_layout -> {
                    val position = view.tag as Int
                    it.showOptionPopup(position)
                }
            }
        }
    }

    fun setView(data: SHPMallDetailModel.RS.PrdDetailVO.PrdVO.PrdOptnVO) {
        // Mutates the passed data: each child option without a group sequence takes the group's
        // sequence and name.
        data.prdOptnList?.forEach {
            if (it.optnGrpSeq == null) {
                it.optnGrpSeq = data.optnGrpSeq
                it.optnGrpNm = data.optnGrpNm
            }
        }

        // A non-null tempOptnGrpNm is shown in color_4a4a4a instead of the group name; otherwise
        // the group name shows in color_898989.
        if (data.tempOptnGrpNm != null) {
            optionText.setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a))
        } else
            optionText.setTextColor(ContextCompat.getColor(context, R.color.color_898989))

        optionText.text = data.tempOptnGrpNm ?: data.optnGrpNm

    }
}
