/*
 * Shows today's step count, walking distance and step source in a home dashboard card. Setting
 * homeWearableViewModel registers observers: wearable state changes relabel the source, and step
 * count changes redraw the numbers. onObserveState sets useMobileSteps from the wearable name and
 * the Samsung Health preference. updateStepCount reads that flag on a background thread, writes
 * the texts on the UI thread and calls onStepGoalListener once the goal is met.
 */
package care.shp.services.dashboard.home.customview

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.findViewTreeLifecycleOwner

import care.shp.R
import care.shp.SHPApplication
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.MathUtil
import care.shp.library.util.StringUtil
import care.shp.services.dashboard.diary.activity.DiaryActivity
import care.shp.services.dashboard.home.interfaces.IHomeView
import care.shp.services.dashboard.home.viewmodel.HomeWearableViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomeWalkInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), IHomeView {
    private lateinit var stepTypeView: TextView
    private lateinit var stepCountIcon: ImageView
    private lateinit var stepCountText: TextView
    private lateinit var distanceText: TextView

    var onStepGoalListener: ((Int) -> Unit)? = null
    /**
     * Set to true the first time the goal is met and never reset here, so the goal listener fires
     * at most once per view instance.
     */
    private var stepGoalReached = false
    var homeWearableViewModel: HomeWearableViewModel? = null
        set(value) {
            // Observers are moved only when the view already has a lifecycle owner. Otherwise the
            // model is stored without any observer being registered.
            val lifecycleOwner = this.findViewTreeLifecycleOwner()
            if (lifecycleOwner != null) {
                field?.wearableState?.removeObserver(::onObserveState)
                value?.wearableState?.observe(lifecycleOwner, ::onObserveState)
                field?.stepCount?.removeObserver(::onObserveStepCount)
                value?.stepCount?.observe(lifecycleOwner, ::onObserveStepCount)
            }
            field = value
        }

    init {
        inflate(context, R.layout.view_home_walk_info, this)
        stepTypeView = findViewById(R.id.text_step_type)
        stepCountIcon = findViewById(R.id.imageStepCount)
        stepCountText = findViewById(R.id.text_step_count)
        distanceText = findViewById(R.id.text_distance)
        // The info icon shows a toast with the wearable name filled into the home_walk_information
        // string.
        findViewById<View>(R.id.icon_information)?.setOnClickListener { view ->
            val wearableName = homeWearableViewModel?.getWearableName(context)
            ToastUtil.toast(context, String.format(context.resources.getString(R.string.home_walk_information), wearableName))
        }
        // Tapping anywhere else on the card opens DiaryActivity with diaryType 1.
        setOnClickListener { view ->
            context.startActivity(Intent().setClass(context, DiaryActivity::class.java).putExtra("diaryType", 1))
        }
    }

    /**
     * The state argument is not read. The source is chosen in this order: a band name, then an
     * enabled Samsung Health link, then a watch or wearable name, otherwise the phone. Each branch
     * sets the icon and useMobileSteps together with the label.
     */
    fun onObserveState(state: Int? = homeWearableViewModel?.wearableState?.value) {
        val wearableName = homeWearableViewModel?.getWearableName(context)
        val stepType = if (wearableName?.contains("밴드") == true || wearableName?.contains("Band") == true) {
            stepCountIcon.setImageResource(R.drawable.icon_walk_band)
            useMobileSteps = false
            "밴드"
        } else {
            if(PreferencesUtil.isSamsungHealthDataEnabled(context)) {
                stepCountIcon.setImageResource(R.drawable.icon_walk_mobile)
                useMobileSteps = true
                "삼성헬스"
            } else {
                if(wearableName?.contains("웨어러블") == true || wearableName?.contains("Watch") == true) {
                    stepCountIcon.setImageResource(R.drawable.icon_walk_watch)
                    useMobileSteps = false
                    "웨어러블"
                } else {
                    stepCountIcon.setImageResource(R.drawable.icon_walk_mobile)
                    useMobileSteps = true
                    "모바일"
                }
            }
        }
        stepTypeView.text = String.format("%s 걸음수", stepType)
    }

    /**
     * Read by resolveStepCount on the IO thread, so a change of source affects only counts
     * resolved after onObserveState runs.
     */
    private var useMobileSteps = true

    fun onObserveStepCount(walkCount: Long) {
        updateStepCount(walkCount)
    }

    /**
     * 모바일 걸음 수를 쓰고 삼성헬스 연동이 켜져 있으면 오늘 저장된 걸음 수를 사용
     */
    fun resolveStepCount(walkCount: Long): Long {
        var stepCount = walkCount
        // Band and watch sources keep walkCount as passed. A phone source with Samsung Health
        // enabled uses the count stored for today, or 0 when there is no room manager.
        if(useMobileSteps) {
            if(PreferencesUtil.isSamsungHealthDataEnabled(context)) {
                stepCount = SHPApplication.instance.roomManager?.getTodayStepCount(DateUtil.getTodayDate()) ?: 0L
            }
        }
        return stepCount
    }

    /**
     * Both arguments are ignored, and the count is reread from the wearable manager.
     */
    override fun setInfo(info: Any?, vararg params: Any?) {
        updateStepCount()
    }

    /**
     * 걷기 거리 계산 함수
     *
     * @param stepCount:Long - 걸음 수
     * @return 사용자 프로필의 키(없으면 170)로 보폭을 구해 계산한 킬로미터 거리
     */
    fun calculateDistance(context: Context, stepCount: Long): String {
        val profile = CommonUtil.getProfile(context)

        val height = profile?.profile?.height ?: 170.0
        // Stride is height minus 100 cm. For 170 cm and 10000 steps, the result is 70 × 10000 /
        // 100000 = 7.0 km.
        val distance = (height - 100) * stepCount / 100000// 평균 보폭 x 걸음 수 / 100 -> 미터 to 킬로미터 1000
        return "" + MathUtil.toDoubleDotOne(distance)
    }

    override fun refresh() {
        updateStepCount()
        onObserveState()
    }

    /**
     * 총 걸음 수를 통해 현재 날 걸음 수 build
     */
    fun updateStepCount(walkCount: Long = SHPApplication.instance.mWearableManager.getStepCountValue()) {
        // The possible database read runs on the IO dispatcher. The views are then changed only
        // through the current activity, so nothing is drawn when there is none.
        CoroutineScope(Dispatchers.IO).launch {
            val totalStepCount = resolveStepCount(walkCount).toInt()
            SHPApplication.instance.currentActivity?.runOnUiThread {
                stepCountText.text = StringUtil.toMoneyFormat(totalStepCount)
                distanceText.text = calculateDistance(context, walkCount)

                // The count is compared with the saved goal on every update, but only the first
                // crossing is reported.
                if (totalStepCount >= PreferencesUtil.getGoalStepCount(context) && !stepGoalReached) {
                    onStepGoalListener?.invoke(totalStepCount)
                    stepGoalReached = true
                }
            }
        }
    }
}
