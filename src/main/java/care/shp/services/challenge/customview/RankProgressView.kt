/*
 * Places the top-ranked users or teams along a horizontal progress bar, each avatar offset from
 * the left in proportion to its value between a minimum and a maximum. setData stores the mode and
 * range, then fills data with the ranking list reversed, or pads it with null placeholders when
 * there is nothing to rank. The avatars are built later in a global layout listener on the bar,
 * once its measured width exists, and only while rankListLayout is still empty. The entry flagged
 * as the user's own moves the separate myProfileLayout, sets the bar's progress and adds an empty
 * View so later placeholders, positioned by child count, keep their slots.
 */
package care.shp.services.challenge.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import care.shp.R
import care.shp.library.util.DisplayUtil
import care.shp.library.util.StringUtil
import care.shp.services.challenge.model.data.ChallengeRankInfo
import care.shp.services.challenge.model.data.ChallengeTopRankInfo
import kotlin.math.roundToInt

class RankProgressView(context: Context, attributeSet: AttributeSet) :
    LinearLayout(context, attributeSet) {

    private val rankListLayout: FrameLayout
    private val myProfileLayout: LinearLayout
    private val myProfileImageView: RankProfileImageView
    private val progressBar: ProgressBar

    private var topRankInfo: ChallengeTopRankInfo? = null

    /**
     * maxValue holds the span (max minus min), not the raw maximum, and is also used as the bar's
     * max.
     */
    private var maxValue: Int = 0
    private var minValue: Int = 0

    private var isSolo = true

    /**
     * Null entries are placeholders drawn as grey empty avatars.
     */
    private var data: ArrayList<ChallengeRankInfo?> = arrayListOf()

    init {
        val inflatedView = LayoutInflater.from(context)
            .inflate(R.layout.view_rank_progress_view, this, false)
        addView(inflatedView)

        rankListLayout = findViewById(R.id.rankListLayout)
        myProfileLayout = findViewById(R.id.myProfileLayout)
        myProfileImageView = findViewById<RankProfileImageView>(R.id.myProfileImageView).apply {
            setStrokeWidth(3f)
        }


        progressBar = findViewById<ProgressBar>(R.id.progress_bar).apply {
            // Runs on every layout pass, but builds avatars only while none exist, so they are
            // created once; if data is empty nothing is added and the check repeats on later
            // passes.
            viewTreeObserver.addOnGlobalLayoutListener {
                if (rankListLayout.childCount == 0) {
                    for (info in data) {
                        initUserView(info)
                    }
                }
            }
        }
    }

    private fun initEmptyView() {
        myProfileLayout.visibility = VISIBLE
        myProfileImageView.setImage(R.drawable.image_challenge_rank_empty)
        // Pads with nulls up to three entries; any entries already present are kept.
        while (data.size < 3) {
            data.add(null)
        }
    }

    private fun initProgressView(data: ArrayList<ChallengeRankInfo>) {
        // Reverses the caller's list in place, which is the same list object held by topRankInfo.
        data.reverse()
        this.data.clear()
        this.data.addAll(data)
    }

    private fun initRankData(rankData: ChallengeRankInfo?) {
        if(rankData == null) return
         rankData.apply {
             // In team mode the team fields are copied over the user fields, so the rest of the
             // code reads one set of fields; repeated calls copy the same values again.
             if(!isSolo) {
                usrRnk = teamRnk
                myRnkYn = myTeamRnkYn
                usrNcknm = teamNm
                usrVl = teamVl
             }
        }
    }

    private fun initUserView(rankData: ChallengeRankInfo?) {

        initRankData(rankData)

        // With all placeholders, the second one counts as the user's own: the first sees 0
        // children, the second sees 1, and the third sees 2 because the user's entry also added a
        // child.
        val isMe = (rankData == null && rankListLayout.childCount == 1) || StringUtil.isY(rankData?.myRnkYn)
        val characterSize = 16f
        val plusSize = if(isMe) 4f else 0f
        // 28 dp minus 16 dp, or minus 20 dp for the user's own avatar, giving a base offset of 12
        // dp or 8 dp.
        val rivWidth =
            DisplayUtil.convertDpToPixel(28f - (characterSize + plusSize))

        // 진행바의 진척도에 따른 X 좌표 값 구하기
        val progressRect = progressBar.measuredWidth
        // Placeholders are spaced by quarters of the bar, right to left; with a 400 px bar the
        // offsets are 300, 200 and 100 for 0, 1 and 2 existing children.
        val approachProgress = if (rankData == null) progressRect - progressRect / 4 * (rankListLayout.childCount + 1) else {
            val progress = rankData.usrVl - minValue

            if (isMe) {
                progressBar.progress = progress
            }

            // 좌측 마진 계산하기
            val myRate = progress.toFloat() / maxValue.toFloat()
            val leftMargin =
                (progressRect * if (myRate.isNaN()) 0f else myRate).roundToInt()

            // Clamps the offset to the bar width, which also catches an infinite rate from a zero
            // span.
            if (leftMargin > progressRect) progressRect else leftMargin
        }

        if (isMe) {
            // An empty View stands in for the user's entry so the child count still advances.
            rankListLayout.addView(View(context))
            myProfileImageView.setRankImageView(rankData, isSolo)
            myProfileLayout.visibility = VISIBLE
            (myProfileLayout.layoutParams as FrameLayout.LayoutParams).apply {
                leftMargin = rivWidth + approachProgress
            }.run {
                // Reassigning the layout params applies the new left margin.
                myProfileLayout.layoutParams = this
            }
        } else {
            val myRankView = LayoutInflater.from(context)
                .inflate(R.layout.view_challenge_rank_user_item, this, false)
            val myProfile = myRankView.findViewById<RankProfileImageView>(R.id.rankImageView)
            myProfile.setRankImageView(rankData, isSolo)
            myProfile.setStrokeColor(R.color.color_b3b3b3)
            if(rankData == null) {
                myProfile.setImageTint(R.color.color_b3b3b3)
            }

            (myRankView.layoutParams as LinearLayout.LayoutParams).apply {
                leftMargin = rivWidth + approachProgress
            }

            rankListLayout.addView(myRankView)
        }
    }

    fun setData(data: ChallengeTopRankInfo?, isSolo: Boolean) {
        this.isSolo = isSolo
        this.topRankInfo = data
        // Solo mode takes the user ranking list and team mode the team list; a null or empty list
        // falls back to placeholders.
        val rankInfoList = if(topRankInfo == null) null else if (isSolo) {
            topRankInfo?.frntRnkUsrList
        } else {
            topRankInfo?.frntRnkTeamList
        }
        if (rankInfoList.isNullOrEmpty()) {
            initEmptyView()
        } else {
            minValue = topRankInfo?.minVl ?: 0
            // For minVl 1000 and maxVl 6000 the bar's max becomes 5000, and every value is
            // measured from 1000.
            maxValue = (topRankInfo?.maxVl ?: 0) - minValue
            progressBar.max = maxValue
            initProgressView(rankInfoList)
        }
    }
}
