/*
 * Shows a two-row mission progress summary built from one MissionRankInfo record held in data. The
 * first row gives the user's weekly completion, and the second compares the participants' average
 * with the user's cumulative completion. update stores the record and redraws both rows.
 * onBindViewHolder passes each position to the holder's setView, which reads the adapter's shared
 * data field and picks the row content by position. Both rows reuse one item layout and switch
 * parts of it on or off, so each branch sets every visibility it depends on.
 */
package care.shp.services.mission.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.common.customview.CustomCircleView
import care.shp.library.util.DateUtil
import care.shp.services.mission.model.MissionRankInfoModel

class MissionRankInfoAdapter(private val layoutInflater: LayoutInflater) :
    RecyclerView.Adapter<MissionRankInfoAdapter.MissionInfoViewHolder>() {

    /**
     * Every holder reads this through the inner class; while it is null, rows are still laid out
     * but setView leaves their views untouched.
     */
    var data: MissionRankInfoModel.RS.MissionRankInfo? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MissionInfoViewHolder {
        val v = layoutInflater.inflate(R.layout.list_item_mission_main, parent, false)
        return MissionInfoViewHolder(v)
    }

    override fun onBindViewHolder(holder: MissionInfoViewHolder, position: Int) {
        holder.setView(position)
    }

    override fun getItemCount(): Int {
        // Fixed at two rows whatever data holds: position 0 is the weekly card and every other
        // position is the overall card.
        return 2
    }

    fun update(data: MissionRankInfoModel.RS.MissionRankInfo) {
        this.data = data
        // Rebinds both rows, since the single record feeds each of them.
        notifyDataSetChanged()
    }

    inner class MissionInfoViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        private val tvDate = v.findViewById<TextView>(R.id.text_date)
        private val tvRankInfoTitle = v.findViewById<TextView>(R.id.tv_mission_info_title)
        private val tvRankCount = v.findViewById<TextView>(R.id.tv_mission_count)
        private val tvProgress = v.findViewById<TextView>(R.id.tv_progress)

        // 외각 원 차트
        private val mOutCircleView = v.findViewById<CustomCircleView>(R.id.outCircleView).apply {
            setBgColor(R.color.color_127786_alpha_50)
            setProgressColor(R.color.color_127786)
            setStrokeWidth(5f)
            // Mirroring around the vertical axis makes the ring fill in the opposite direction;
            // max of 100 lets setProgress take percentages directly.
            rotationY = 180f
            max = 100
        }

        // 내부 원 차트
        private val mCircleView = v.findViewById<CustomCircleView>(R.id.circleView).apply {
            setBgColor(R.color.color_63c2d0_alpha_50)
            setProgressColor(R.color.color_63c2d0)
            setStrokeWidth(8f)
            rotationY = 180f
            max = 100
        }


        private val llCompletion = v.findViewById<LinearLayout>(R.id.ll_completion)
        private val tvTotalCompletion = v.findViewById<TextView>(R.id.tv_total_completion)
        private val tvMyCompletion = v.findViewById<TextView>(R.id.tv_my_completion)


        fun setView(position: Int) {
            val data = this@MissionRankInfoAdapter.data
            if (data != null) {
                when (position) {
                    0 -> {
                        // Holders are recycled between positions, so the weekly branch hides the
                        // completion block and outer ring that the other branch shows.
                        tvRankCount.visibility = View.VISIBLE
                        llCompletion.visibility = View.GONE
                        mOutCircleView.visibility = View.GONE

                        // Both week bounds arrive as yyyyMMdd and are reformatted through DateUtil
                        // to yy.MM.dd before being joined with a dash.
                        tvDate.text =
                            String.format(
                                "%s - %s",
                                DateUtil.format(data.weekStrDt, "yyyyMMdd", "yy.MM.dd"),
                                DateUtil.format(data.weekEndDt, "yyyyMMdd", "yy.MM.dd")
                            )
                        tvRankInfoTitle.text =
                            String.format("%s님의 주간 달성도", data.usrNcknm)
                        tvRankCount.text = String.format(
                            "달성한 미션 %d/%d개",
                            data.weekCmpltCnt,
                            data.weekTotCnt
                        )

                        // Completed over total as a percentage, e.g. 3 of 4 gives 75.0 and the
                        // label 75%; 2 of 3 gives 66.67, which toInt truncates to 66%.
                        val percent = (data.weekCmpltCnt.toDouble() / data.weekTotCnt) * 100
                        mCircleView.setProgress(percent)

                        // 0 of 0 divides to NaN, which is shown as 0% instead of a number.
                        tvProgress.text =
                            if (percent.isNaN()) "0%" else "${percent.toInt()}%"

                    }
                    else -> {
                        tvRankCount.visibility = View.GONE
                        llCompletion.visibility = View.VISIBLE
                        mOutCircleView.visibility = View.VISIBLE

                        // Programme dates are shown as received, without the reformatting applied
                        // to the week bounds.
                        tvDate.text =
                            String.format(
                                "%s - %s",
                                data.prgStrDt,
                                data.prgEndDt
                            )
                        tvRankInfoTitle.text = "참가자 평균 달성도"
                        tvTotalCompletion.text = String.format(
                            "전체 참가자 평균 %d/%d개",
                            data.totUsrAvgCnt,
                            data.mssnTotCnt
                        )
                        tvMyCompletion.text =
                            String.format("나의 누적 달성 %d/%d개", data.totCmpltCnt, data.mssnTotCnt)

                        // The inner ring and label show the participants' average share of all
                        // missions; the var is then reused for the user's own share, which drives
                        // the outer ring and has no text label.
                        var percent = (data.totUsrAvgCnt.toDouble() / data.mssnTotCnt) * 100
                        mCircleView.setProgress(percent)
                        tvProgress.text = if (percent.isNaN()) "0%" else "${percent.toInt()}%"
                        percent = (data.totCmpltCnt.toDouble() / data.mssnTotCnt) * 100
                        mOutCircleView.setProgress(percent)
                    }
                }
            }
        }
    }

}
