/*
 * Holds the notices shown on the program screen and binds each one to a NoticeViewHolder built
 * from a single row layout. setData replaces the whole list and refreshes every row.
 */
package care.shp.services.coaching.program

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.services.coaching.model.CoachingProgramInfoModel

class ProgramNoticeAdapter: RecyclerView.Adapter<NoticeViewHolder>() {
    private val notices: MutableList<CoachingProgramInfoModel.RS.Noti> = ArrayList()

    override fun onBindViewHolder(holder: NoticeViewHolder, position: Int) {
        // An out-of-range position binds nothing, leaving the holder's old contents.
        getNotice(position)?.let { notice -> holder.bind(notice) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoticeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_coaching_program_notice, parent, false)
        // viewType is not consulted, so both view types inflate the same layout.
        return NoticeViewHolder(view)
    }

    private fun getNotice(position: Int): CoachingProgramInfoModel.RS.Noti? {
        return if (position in 0..(itemCount-1)) {
            notices[position]
        } else {
            null
        }
    }

    override fun getItemCount(): Int {
        return notices.size
    }

    override fun getItemId(position: Int): Long {
        // Ids are just positions, so an id follows the slot, not the notice.
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0)
            1
        else
            0
    }

    fun setData(data: List<CoachingProgramInfoModel.RS.Noti>?) {
        notices.clear()
        // Both branches notify, so an empty or null list also clears rows already on screen.
        if (data.isNullOrEmpty()) {
            notifyDataSetChanged()
        } else {
            notices.addAll(data)
            notifyDataSetChanged()
        }
    }

    companion object
}
