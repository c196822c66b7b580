/*
 * Lists mission ranking entries, one row per MissionRankItem showing rank, nickname, completion
 * count and a round profile image. update replaces the adapter's own list with the given items, or
 * empties it on null, and then redraws everything. getItemCount and setData both read that list,
 * so bound positions index into its current contents.
 */
package care.shp.services.mission.adapter

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.library.ui.base.BaseViewHolder
import care.shp.services.mission.model.MissionRankListModel
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * 미션 랭킹 리스트 어댑터
 */
class MissionRankListAdapter(private val layoutInflater: LayoutInflater) :
    RecyclerView.Adapter<MissionRankListAdapter.MissionListViewHolder>() {

    /**
     * Owned by the adapter: update copies items in rather than keeping the caller's list.
     */
    private val data = mutableListOf<MissionRankListModel.RS.MissionRankItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MissionListViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val v = layoutInflater.inflate(R.layout.list_item_mission_rank_list, parent, false)
        return MissionListViewHolder(v)
    }

    override fun onBindViewHolder(holder: MissionListViewHolder, position: Int) {
        holder.setData(position)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Clearing first means a null argument leaves an empty list.
     */
    fun update(data: List<MissionRankListModel.RS.MissionRankItem>?) {
        this.data.clear()
        data?.let {
            this.data.addAll(data)
        }
        notifyDataSetChanged()
    }

    inner class MissionListViewHolder(v: View) : BaseViewHolder(v) {

        private val tvRankSeq = v.findViewById<TextView>(R.id.tv_rank_seq)
        private val imgRankUserProfile = v.findViewById<ImageView>(R.id.img_rank_user_profile)
        private val tvRankUserName = v.findViewById<TextView>(R.id.tv_rank_user_name)
        private val tvRankCompleteCount = v.findViewById<TextView>(R.id.tv_rank_complete_count)

        /**
         * The row content's background must be a GradientDrawable or this cast throws; its fill
         * colour is set once per holder, not on each bind.
         */
        init {
            (v.findViewById<RelativeLayout>(R.id.layout_list_item_content).background as GradientDrawable).setColor(mContext.getColor(R.color.color_ebebeb))
        }


        fun setData(position: Int) {
            val item = data[position]

            // A new oval drawable is set as the image background on every bind.
            imgRankUserProfile.background = ShapeDrawable(OvalShape())
            tvRankSeq.text =item.rnk
            tvRankUserName.text = item.usrNcknm
            // The %d format requires mssnCmpltCnt to be an integer type.
            tvRankCompleteCount.text = String.format("%d개", item.mssnCmpltCnt)

            // Glide shows the placeholder while loading and crops the loaded image to a circle;
            // the request is tied to the row's context.
            Glide.with(itemView.context)
                .load(item.profileImgUrl)
                .placeholder(R.drawable.image_join_id_thumbnail)
                .apply(RequestOptions().circleCrop())
                .into(imgRankUserProfile)
        }
    }

}
