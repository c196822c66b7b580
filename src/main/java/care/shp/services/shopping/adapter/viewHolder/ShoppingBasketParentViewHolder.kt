/*
 * Renders the header row for a delivery group in the shopping basket, showing the group name and a
 * checkbox. setView binds the group. A checkbox click flips the group's isChecked flag and reports
 * it through IParentCheckBoxListener, along with a group index read from the checkbox tag.
 */
package care.shp.services.shopping.adapter.viewHolder

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import care.shp.R
import care.shp.model.server.SHPMallBasketListModel

class ShoppingBasketParentViewHolder(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * Public so the owner can set its tag, which onClick reads as the group index.
     */
    val cbCheck: CheckBox
    private val shipperView: TextView
    val vLine: View

    interface IParentCheckBoxListener { fun onParentCheckedChangedForDelete(pIndex: Int, isChecked: Boolean) }

    private var checkBoxListener: IParentCheckBoxListener? = null
    private var group: SHPMallBasketListModel.RS.CartListVO.DlvrGrpVO? = null

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_parent_basket_shopping, this)
        vLine = findViewById(R.id.v_line)
        cbCheck = findViewById(R.id.cb_check)
        cbCheck.setOnClickListener(this)
        shipperView = findViewById(R.id.tv_shipper)
    }

    /**
     * The tag must hold an Int, or the cast throws, and a group must be bound first. Without a
     * listener, the click neither toggles the flag nor reports anything.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.cb_check && checkBoxListener != null) {
            val pIndex = v.tag as Int
            group!!.apply {
                isChecked = !isChecked
                checkBoxListener!!.onParentCheckedChangedForDelete(pIndex, isChecked)
            }
        }
    }

    fun setIParentCheckBoxListener(listener: IParentCheckBoxListener?) {
        checkBoxListener = listener
    }

    /**
     * Only sets the displayed state; the checkbox tag used by onClick is not set here.
     */
    fun setView(item: SHPMallBasketListModel.RS.CartListVO.DlvrGrpVO) {
        group = item
        cbCheck.isChecked = item.isChecked
        shipperView.text = item.dlvrGrpNm
    }
}
