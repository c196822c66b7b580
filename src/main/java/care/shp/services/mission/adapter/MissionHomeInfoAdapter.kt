/*
 * Shows a two-row summary of mission progress, both rows drawn from one MissionInfo held by the
 * adapter. update stores that object and redraws every row. Each bound holder then reads the
 * shared data field and fills its date, title, count and circle from today's counts (row 0) or the
 * overall counts (row 1).
 */
package care.shp.services.mission.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.common.customview.CustomCircleView
import care.shp.library.ui.base.BaseViewHolder
import care.shp.library.util.DateUtil
import care.shp.services.mission.model.MissionInfoModel

class MissionHomeInfoAdapter(private val layoutInflater: LayoutInflater) : RecyclerView.Adapter<MissionHomeInfoAdapter.MissionInfoViewHolder>() {
    var data: MissionInfoModel.RS.MissionInfo? = null

    override fun onBindViewHolder(holder: MissionInfoViewHolder, position: Int) {
        holder.setView(position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MissionInfoViewHolder {
        val view: View = layoutInflater.inflate(R.layout.list_item_mission_main, parent, false)
        return MissionInfoViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The row count is fixed at two, whatever the data: position 0 is today's progress, and
        // any other position is the total.
        return 2
    }

    fun update(data: MissionInfoModel.RS.MissionInfo) {
        this.data = data
        notifyDataSetChanged()
    }

    inner class MissionInfoViewHolder(v: View) : BaseViewHolder(v) {
        private val tvDate: TextView = v.findViewById(R.id.text_date)
        private val tvMissionInfoTitle: TextView = v.findViewById(R.id.tv_mission_info_title)
        private val tvMissionCount: TextView = v.findViewById(R.id.tv_mission_count)
        private val tvProgress: TextView = v.findViewById(R.id.tv_progress)
        /**
         * The circle's max of 100 lets it take the percentage from setView directly, and rotationY
         * 180 mirrors it horizontally.
         */
        private val mCircleView: CustomCircleView = v.findViewById<CustomCircleView>(R.id.circleView).apply {
            setBgColor(R.color.color_63c2d0_alpha_50)
            setProgressColor(R.color.color_63c2d0)
            setStrokeWidth(8f)
            max = 100
            rotationY = 180f
            isEnableDefaultAnimation = true
        }

        fun setView(position: Int) {
            // While data is null nothing is written, so a recycled holder keeps whatever text it
            // last showed.
            data?.let { missionInfo ->
                if (position == 0) {
                    tvDate.text = DateUtil.format(missionInfo.today, "yy.MM.dd", "MM월 dd일")
                    tvMissionInfoTitle.text = mContext.getString(R.string.mission_main_user_today_progress, missionInfo.usrNcknm)
                    // Shows remaining missions against the total: with 5 missions today and 2
                    // done, the arguments are 3 and 5.
                    tvMissionCount.text =
                        mContext.getString(
                            R.string.mission_main_available_mission_count,
                            missionInfo.todayMssnTotCnt - missionInfo.todayMssnCmpltCnt,
                            missionInfo.todayMssnTotCnt
                        )
                    // Percentage of today's missions done, so 3 of 4 gives 75.0. With zero
                    // missions and zero done, 0.0/0 is NaN, which the label below shows as 0%.
                    val progress:Double = (missionInfo.todayMssnCmpltCnt.toDouble() / missionInfo.todayMssnTotCnt) * 100
                    mCircleView.setProgress(progress)
                    // toInt truncates, so 2 done of 3 (66.67) shows as 66%.
                    tvProgress.text = if(progress.isNaN()) "0%" else "${progress.toInt()}%"

                } else {
                    tvDate.text = mContext.getString(R.string.mission_main_title_total_progress)
                    tvMissionInfoTitle.text = mContext.getString(R.string.mission_main_user_total_progress, missionInfo.usrNcknm)
                    tvMissionCount.text = mContext.getString(R.string.mission_main_complete_mission_count, missionInfo.mssnCmpltCnt, missionInfo.mssnTotCnt)
                    val progress:Double = (missionInfo.mssnCmpltCnt.toDouble() / missionInfo.mssnTotCnt) * 100
                    mCircleView.setProgress(progress)
                    tvProgress.text = if(progress.isNaN()) "0%" else "${progress.toInt()}%"
                }
            }
        }
    }
}
