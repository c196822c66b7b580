/*
 * Shows a list of product option groups in an AdapterView, one ProductDetailSpinnerViewHolder per
 * group, and passes row taps outward. When a row asks for its popup, the adapter looks up that
 * group's name and option list by index and hands them to IShowOptionListPopupListener. Once the
 * user picks an option, updateSpinnerText stores it in the group's tempOptnGrpNm and redraws, and
 * initSpinnerText clears every stored choice.
 */
package care.shp.services.shopping.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import care.shp.model.server.SHPMallDetailModel.RS.PrdDetailVO.PrdVO.PrdOptnVO
import care.shp.model.server.SHPMallDetailModel.RS.PrdDetailVO.PrdVO.PrdOptnVO.PrdOptnList
import care.shp.services.shopping.adapter.viewHolder.ProductDetailSpinnerViewHolder

class ProductDetailSpinnerAdapter : BaseAdapter(), ProductDetailSpinnerViewHolder.IShowOptionPopupListener {

    private val items = mutableListOf<PrdOptnVO>()

    var iShowOptionListPopupListener: IShowOptionListPopupListener? = null

    fun addAll(items: List<PrdOptnVO>?) {
        items?.let {
            this.items.addAll(items)
            notifyDataSetChanged()
        }
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // The holder is itself the row view, so a recycled convertView is cast back to it.
        val viewHolder = (convertView as ProductDetailSpinnerViewHolder?)
            ?: ProductDetailSpinnerViewHolder(parent?.context)

        viewHolder.iShowOptionPopupListener = this
        // The tag keeps the row position so the holder can report which group was tapped.
        viewHolder.mRlLayout.tag = position

        viewHolder.setView(items[position])

        return viewHolder
    }

    // 스피너 데이터 초기화
    fun initSpinnerText() {
        for (i in 0 until items.size) {
            // Only the temporary display name is reset; the groups themselves stay in the list.
            items[i].tempOptnGrpNm = null
        }
        notifyDataSetChanged()
    }

    // 스피너 선택 완료 후 이름 업데이트
    fun updateSpinnerText(spinnerIndex: Int, item: PrdOptnList) {
        items[spinnerIndex].tempOptnGrpNm = item.optnGrpNm
        notifyDataSetChanged()
    }

    override fun showOptionPopup(index: Int) {
        // Both optnGrpNm and prdOptnList must be non-null for this index, or the !! operators
        // throw.
        iShowOptionListPopupListener?.showOptionListPopup(index, items[index].optnGrpNm!!, items[index].prdOptnList!!)
    }

    interface IShowOptionListPopupListener {
        fun showOptionListPopup(spinnerIndex: Int, spinnerName: String, optionList: List<PrdOptnList>)
    }
}
