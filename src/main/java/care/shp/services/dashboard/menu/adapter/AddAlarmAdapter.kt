/*
 * Backs a list of alarm models, showing each as an AddAlarmViewHolder row and passing deletions
 * on. clearAll and addAll change the items without notifying, so the list redraws only after
 * notifyDataSetChanged is called. When a row reports a delete, the adapter removes that model,
 * refreshes and then tells the outer listener.
 */
package care.shp.services.dashboard.menu.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import care.shp.background.model.BaseAlarmModel
import care.shp.services.dashboard.menu.customview.AddAlarmViewHolder

/**
 * 알람 리스트 아답터
 */
class AddAlarmAdapter(private val mContext: Context, private val mListener: OnAdapterDeleteListener): BaseAdapter(), AddAlarmViewHolder.OnDeleteListener {

    private val items = arrayListOf<BaseAlarmModel>()

    val list: List<BaseAlarmModel>
        get() = items

    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses the recycled row when there is one; the cast assumes any convertView is an
        // AddAlarmViewHolder.
        val view: AddAlarmViewHolder = (convertView as AddAlarmViewHolder?) ?: AddAlarmViewHolder(mContext)
        view.setDeleteListener(this)
        view.setView(items[position])
        return view
    }

    override fun onDeleteAlarm(model: BaseAlarmModel) {
        // Removes the first item equal to the model; if none matches, nothing is removed but the
        // refresh and callback still run.
        items.remove(model)
        notifyDataSetChanged()
        mListener.onDeleteAlarm()
    }

    /**
     * 모든 데이터를 삭제합니다.
     */
    fun clearAll() {
        items.clear()
    }

    /**
     * 모든 데이터를 추가합니다.
     */
    fun addAll(list: List<BaseAlarmModel>?) {
        list?.let {
            items.addAll(it)
        }
    }

    interface OnAdapterDeleteListener {

        fun onDeleteAlarm()
    }
}
