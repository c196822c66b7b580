/*
 * Lists the title, value and unit rows of the challenge dashboard in a vertical RecyclerView.
 * Callers hand a list to the adapter's setData, which copies it into the adapter's own list and
 * rebinds. Each DashboardInfoViewHolder then writes one ChallengeDashboardData into its three text
 * views. Only the XML constructor exists, so the view can only be created by inflating a layout.
 */
package care.shp.services.challenge.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.library.ui.base.BaseViewHolder

class ChallengeDashBoardListView : RecyclerView {

    var mAdapter: DashBoardAdapter? = null

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mAdapter = DashBoardAdapter()
        adapter = mAdapter
    }

    /**
     * value is Any? and is printed through a string template, so a null value shows as the text
     * null. unit defaults to empty.
     */
    data class ChallengeDashboardData(val title: String, val value: Any?, val unit: String = "")

    inner class DashBoardAdapter : RecyclerView.Adapter<BaseViewHolder>() {

        private val data = arrayListOf<ChallengeDashboardData>()
        /**
         * Returns the live list, and changes made through it are not followed by a notify call.
         */
        fun getData() = data

        override fun getItemCount() = data.size

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            holder.setData(data[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.view_holder_challenge_main_dashboard, parent, false)
            return DashboardInfoViewHolder(view)
        }


        /**
         * clear runs before addAll, so passing the list returned by getData() would leave the
         * adapter empty.
         */
        fun setData(data: ArrayList<ChallengeDashboardData>) {
            this.data.clear()
            this.data.addAll(data)
            notifyDataSetChanged()
        }

    }

    inner class DashboardInfoViewHolder(v: View) : BaseViewHolder(v) {
        private val tvListTitle: TextView = v.findViewById(R.id.tv_list_title)
        private val tvListValue = v.findViewById<TextView>(R.id.tv_list_value)
        private val tvListUnit = v.findViewById<TextView>(R.id.tv_list_unit)

        /**
         * Overrides the one-argument setData, which is the form onBindViewHolder calls. The cast
         * fails on anything other than ChallengeDashboardData.
         */
        override fun setData(any: Any?) {
            val info = any as ChallengeDashboardData
            tvListTitle.text = info.title
            tvListValue.text = "${info.value}"
            tvListUnit.text = info.unit
        }

    }
}
