/*
 * Feeds the coaching chat list, binding each row together with its neighbours from data. Positions
 * outside the list give null neighbours, which ChatViewHolder treats as the list ends. Item ids
 * are simply the positions.
 */
package care.shp.services.coaching.list.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.services.coaching.model.CoachingLocalModel

class CoachingAdapter constructor() : RecyclerView.Adapter<ChatViewHolder>() {

    /**
     * Assigning a new list makes no notify call here.
     */
    var data: List<CoachingLocalModel> = emptyList()

    private fun getModelAt(position: Int): CoachingLocalModel? {
        // Returns null for -1 and for data.size, which are the positions just beyond the first and
        // last items.
        return if (position in 0 until (data.size)) {
            data[position]
        } else null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ChatViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_coaching_chat_message, parent, false)
    )

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        val current = getModelAt(position) ?: return
        holder.bind(
            getModelAt(position - 1),
            current,
            getModelAt(position + 1)
        )
    }

    /**
     * The date of the first row, or null when the list is empty.
     */
    fun getDate(): String? {
        return data.firstOrNull()?.date
    }

    companion object {
        const val UPLOAD_HOLDER_TEXT_FLAG = "care.shp.services.coaching.adapter.UPLOAD"

        var isReverse = false
    }
}
