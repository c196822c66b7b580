/*
 * Shows the three certification rows (exercise, meal, walking) of the challenge status screen as a
 * vertical RecyclerView. The caller passes three counts and a total to setData, which stores them
 * in data and totalCount and tells the inner adapter to rebind. The adapter always reports three
 * rows. Each CertViewHolder takes its count from data and its icon and title from rowInfoList at
 * the same position, so both lists must keep the same order. isTotalVisible decides whether a row
 * is measured against totalCount or only against its own count.
 */
package care.shp.services.challenge.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import care.shp.R
import care.shp.library.ui.base.BaseViewHolder

import java.util.Locale

/**
 * 챌린지 - 챌린지 메인 - 진행상태 - 인증 현황
 */
class ChallengeCertView : RecyclerView {

    data class RowInfo(val imgResource: Int, val title: String)

    /**
     * Indexed by row position, and read only through the adapter, which binds index i to row i.
     */
    val data = arrayListOf<Int>() // 0 : 운동, 1 : 식사, 2 : 걷기
    var totalCount: Int = 0

    /**
     * Must stay three entries long and in the same order as data, because getItemCount returns 3
     * and the holder indexes this list by position.
     */
    val rowInfoList = arrayListOf(
        RowInfo(R.drawable.image_challenge_cert_exercise, "운동 인증"),
        RowInfo(R.drawable.image_challenge_cert_meal, "식사 인증"),
        RowInfo(R.drawable.image_challenge_cert_step, "걷기 인증")
    )

    private var isTotalVisible: Boolean = false

    var mAdapter: CertViewAdapter? = null

    constructor(context: Context) : super(context) {
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mAdapter = CertViewAdapter()
        adapter = mAdapter
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mAdapter = CertViewAdapter()
        adapter = mAdapter
    }

    /**
     * add(index, value) inserts rather than replaces, so each call pushes earlier values to index
     * 3 and beyond, and only indices 0 to 2 are shown. isTotalVisible defaults to true here, while
     * the field starts as false.
     */
    fun setData(exerciseReward: Int, mealReward: Int, stepReward: Int, totalCount: Int, isTotalVisible: Boolean = true) {
        this.isTotalVisible = isTotalVisible

        data.add(0, exerciseReward)
        data.add(1, mealReward)
        data.add(2, stepReward)
        this.totalCount = totalCount

        mAdapter?.notifyDataSetChanged()
    }


    /**
     * 어댑터
     */
    inner class CertViewAdapter : RecyclerView.Adapter<BaseViewHolder>() {
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            // Before the first setData the list is empty, so rows stay as inflated instead of
            // failing on the index.
            if (data.size > position) {
                holder.setData(data[position], position)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.view_holder_challenge_main_state_cert, parent, false)
            return CertViewHolder(view)
        }

        override fun getItemCount(): Int {
            return 3
        }
    }


    /**
     * 뷰 홀더
     */
    inner class CertViewHolder(v: View) : BaseViewHolder(v) {
        private val imgIcon = v.findViewById<ImageView>(R.id.img_icon)
        private val tvTitle = v.findViewById<TextView>(R.id.tv_title)

        private val imgCheck = v.findViewById<ImageView>(R.id.img_check)
        private val tvValue = v.findViewById<TextView>(R.id.tv_value)
        private val tvTotalCount = v.findViewById<TextView>(R.id.tv_total_count)
        private val mProgressBar = v.findViewById<ProgressBar>(R.id.progress_challenge)


        override fun setData(any: Any?, position: Int) {
            val rewardCount = any as Int

            val rowInfo = rowInfoList[position]
            imgIcon.setImageResource(rowInfo.imgResource)
            tvTitle.text = rowInfo.title

            if (isTotalVisible) {
                // With a total, the check needs a nonzero count that reaches it: 5 of 5 shows it,
                // while 4 of 5 and 0 of 0 do not.
                imgCheck.visibility = if (rewardCount != 0 && rewardCount >= totalCount) VISIBLE else GONE
                tvTotalCount.text = String.format(Locale.getDefault(), "/%d", totalCount)
            } else {
                // Without a total, any nonzero count shows the check, and tvTotalCount is not set
                // in this branch.
                imgCheck.visibility = if (rewardCount != 0) VISIBLE else GONE
            }
            tvValue.text = rewardCount.toString()

            // Without a total, max equals the count itself, so the bar is full for any count above
            // zero (3 gives max 3 and progress 3) and empty at zero.
            mProgressBar.max = if (isTotalVisible) totalCount else rewardCount
            mProgressBar.progress = rewardCount
        }

    }

}
