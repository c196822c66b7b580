/*
 * Shows the header of a running challenge: a D-day label, a goal sentence, an accumulated value
 * and a progress ring. The constructor inflates the layout, caches its views, styles the ring and
 * picks the type icon. setData later fills these views from a ChallengeInfo and passes the value
 * and the goal to setProgress. Both steps read the static ChallengeActivity.IS_CALORIE_TYPE, which
 * switches between calorie and step wording and values, so the flag has to be set before the view
 * is built for the icon to match.
 */
package care.shp.services.challenge.customview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import care.shp.R
import care.shp.common.customview.CustomCircleView
import care.shp.library.util.SpanUtil
import care.shp.library.util.StringUtil
import care.shp.services.challenge.activity.ChallengeActivity
import care.shp.services.challenge.model.data.ChallengeInfo

import java.text.DecimalFormat

/**
 * 챌린지 - 챌린지 메인 - 진행상태 - 대시보드
 */
class ChallengeDashBoardView : LinearLayout {

    val mProgressCircle: CustomCircleView
    val tvDay: TextView
    val imgDayIcon: ImageView
    val tvComment: TextView
    val tvAccumulatorTitle: TextView
    val tvAccumulatorValue: TextView

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {

        // add and init view
        addView(LayoutInflater.from(context).inflate(R.layout.view_challenge_dashboard, this, false))
        imgDayIcon = findViewById(R.id.img_d_day_icon)
        tvDay = findViewById(R.id.tv_d_day)
        tvComment = findViewById(R.id.tv_comment)
        tvAccumulatorTitle = findViewById(R.id.tv_accumulate_title)
        tvAccumulatorValue = findViewById(R.id.tv_accumulate_value)

        mProgressCircle = findViewById(R.id.circleView)
        with(mProgressCircle) {
            setBgColor(R.color.color_63c2d0_alpha_50)
            setProgressColor(R.color.color_63c2d0)
            setAngle(0f, 300f)
            setRotation(120f)
            setBackgroundStrokeCap(true)
            setStrokeWidth(15f)
            setCirclePadding(10f)
            // The ring starts with progress equal to max until setData calls setProgress.
            max = 100
            setProgress(100.0)
        }

        // The icon is chosen only once, here. A later change to IS_CALORIE_TYPE affects the texts
        // set in setData but not this icon.
        findViewById<ImageView>(R.id.img_dashboard_type_icon).setImageResource(if (ChallengeActivity.IS_CALORIE_TYPE) R.drawable.image_challenge_accumulate else R.drawable.image_challenge_dashboard_step)
    }


    fun setData(info: ChallengeInfo, isTeamMode: Boolean = true) {
        var accumulatorValue = 0
        var accumulatorTitle = ""
        var prefix = ""
        var postfix = ""
        // Calorie mode uses accrVl in both team and solo mode and changes only the title. Step
        // mode switches between the daily average and today's count.
        if (ChallengeActivity.IS_CALORIE_TYPE) {
            accumulatorValue = info.accrVl
            accumulatorTitle = if (isTeamMode) "누적 소모칼로리(평균)" else "누적 소모칼로리"
            prefix = "누적"
            postfix = "Kcal"
        } else {
            prefix = "하루"
            postfix = "걸음"
            if (isTeamMode) {
                accumulatorValue = info.avgStepCnt
                accumulatorTitle = "하루 평균 걸음수"
            } else {
                accumulatorValue = info.todayVl
                accumulatorTitle = "오늘 걸음수"
            }
        }

        val rmiPrgDay = info.rmiPrgDay
        // A negative remaining-day count means the challenge has ended.
        if (rmiPrgDay < 0) {
            // 종료
            imgDayIcon.visibility = GONE
            // Inside a LinearLayout subclass, LayoutParams resolves to LinearLayout.LayoutParams,
            // so this cast holds only while tvDay sits directly in a LinearLayout.
            val params = tvDay.layoutParams as LayoutParams
            params.leftMargin = 0
            tvDay.layoutParams = params
            tvDay.text = "종료"
        } else {
            // The color span covers what follows "D-": 5 gives "D-5" colored from 2 to 3, and 0
            // gives "D-DAY" colored from 2 to 5.
            val dDay = if (rmiPrgDay == 0) "DAY" else "$rmiPrgDay"
            tvDay.text = SpanUtil.setColorSpan("D-$dDay", Color.parseColor("#63C2D0"), 2, dDay.length + 2)
        }

        val valueString = StringUtil.toMoneyFormat(info.clgGlVl)

        val comment = String.format("%s %s %s %s", prefix, valueString, postfix, info.clgGlTxt)
        // The bold range starts after the prefix and one space. With prefix "하루" (length 2) and
        // valueString "500", characters 3 to 6 are bold. Reordering the format arguments would
        // shift this range.
        tvComment.text = SpanUtil.setBoldSpan(comment, prefix.length + 1, prefix.length + 1 + valueString.length)

        tvAccumulatorTitle.text = accumulatorTitle
        // Groups digits with commas, so 12345 becomes 12,345.
        tvAccumulatorValue.text = DecimalFormat("#,###").format(accumulatorValue)

        // The ring's max is the goal clgGlVl, and its progress is the same value shown in
        // tvAccumulatorValue.
        setProgress(accumulatorValue.toDouble(), info.clgGlVl)
    }


    fun setProgress(progress: Double, max: Int) {
        mProgressCircle.max = max
        mProgressCircle.setProgress(progress)
    }

}
