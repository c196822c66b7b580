/*
 * Renders the home screen's horizontal strip of program cards from the dashboard response and
 * keeps the walking cards updated with live step counts. setInfo or refresh passes the card list
 * to renderCards, which clears the strip and builds one view per known card type through
 * createCardView, which inflates a layout, picks colours and fills it in through bindCardView.
 * renderCards also remembers the walk-routine and active walk-challenge cards and their views, so
 * onObserveStepCount can rewrite their values and rebind them in place. Both view-model setters
 * move LiveData observers between old and new models, but only once a view-tree lifecycle owner
 * can be found.
 */
package care.shp.services.dashboard.home.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.findViewTreeLifecycleOwner

import care.shp.R
import care.shp.SHPApplication
import care.shp.common.customview.chart.progress.HorizontalProgressChartView
import care.shp.common.utils.IntentUtil
import care.shp.common.utils.ToastUtil
import care.shp.library.util.DateUtil
import care.shp.library.util.DisplayUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.HomeDashboardModel
import care.shp.services.dashboard.home.interfaces.IHomeView
import care.shp.services.dashboard.home.viewmodel.HomeDashboardViewModel
import care.shp.services.dashboard.home.viewmodel.HomeWearableViewModel

class HomeCardSliderView @JvmOverloads constructor(context: Context, attrs : AttributeSet? = null, defStyleAttr : Int = 0, defStyleRes : Int = 0) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), IHomeView {
    private val scrollView: HorizontalScrollView
    private val scrollContainer: ViewGroup

    /**
     * The inflated layout must contain both ids, since the two non-null fields are assigned from
     * findViewById here.
     */
    init {
        inflate(context, R.layout.view_home_card_slider, this)
        scrollView = findViewById(R.id.horizontal_scroll)
        scrollContainer = findViewById(R.id.layout_horizontal_scroll)
    }

    /**
     * The old model's observer is removed and the new one added only when a lifecycle owner is
     * found. Without one, the model is still stored but nothing is observed until it is set again.
     */
    var homeDashboardViewModel : HomeDashboardViewModel? = null
        set(value) {
            findViewTreeLifecycleOwner()?.also { owner ->
                field?.dashboardData?.removeObserver(::onObserveDashboard)
                value?.dashboardData?.observe(owner, ::onObserveDashboard)
            }
            field = value
        }

    var homeWearableViewModel : HomeWearableViewModel? = null
        set(value) {
            findViewTreeLifecycleOwner()?.also { owner ->
                field?.stepCount?.removeObserver(::onObserveStepCount)
                value?.stepCount?.observe(owner, ::onObserveStepCount)
            }
            field = value
        }

    /**
     * Prefers the wearable view model's current step count and falls back to the wearable manager
     * when that value is null or 0.
     */
    private val defaultStepCount : Long
        get() {
            return homeWearableViewModel?.stepCount?.value?.takeIf { it != 0L } ?: SHPApplication.instance.mWearableManager.getStepCountValue()
        }

    /**
     * Only the program-card list of the dashboard response is used; it goes through setInfo like
     * refresh does.
     */
    fun onObserveDashboard(info : HomeDashboardModel.RS) {
        setInfo(info.homePrgCard)
    }

    /**
     * These card and view pairs are set only by renderCards and let step updates reach the walking
     * cards without rebuilding the strip.
     */
    private var walkRoutineCard : HomeDashboardModel.ProgramCard? = null
    private var walkRoutineView : View? = null
    private var walkChallengeCard : HomeDashboardModel.ProgramCard? = null
    private var walkChallengeView : View? = null
    /**
     * Receives the card's type and model when any rendered card is tapped.
     */
    var onCardClickListener : ((HomeDashboardModel.ProgramCardType, HomeDashboardModel.ProgramCard) -> Unit)? = null

    /**
     * Rewrites the tracked cards' models in place and rebinds their views. For the routine card
     * with goal 8000 and 5000 steps, the title reports the 3000 steps left; at 8000 or more it
     * switches to the success icon; with no goal or a goal of 0 it clears both values and shows
     * the setup prompt.
     */
    fun onObserveStepCount(walkCount: Long) {
        walkRoutineCard?.also { programCard: HomeDashboardModel.ProgramCard ->
            val goal : Int = programCard.cardVl2?.toInt() ?: 0
            programCard.cardVl1 = walkCount.toString()
            // The routine card is only updated when its view exists, although cardVl1 is already
            // overwritten above.
            walkRoutineView?.also { view: View ->
                if (goal == 0) {
                    programCard.cardTitle = "걸음수 루틴을 설정해 주세요."
                    programCard.cardVl1 = null
                    programCard.cardVl2 = null
                    setCardIcon(view, R.drawable.icon_home_card_walk)
                } else if (goal > walkCount) {
                    // Steps are narrowed to Int before subtracting from the goal.
                    programCard.cardTitle = "걷기 루틴 완료까지 " + StringUtil.toMoneyFormat(goal - walkCount.toInt()) + "걸음 남았어요"
                    setCardIcon(view, R.drawable.icon_home_card_walk)
                } else {
                    programCard.cardTitle = "걷기 루틴완료!"
                    setCardIcon(view, R.drawable.icon_home_card_walk_success)
                }
                // Shows the information icon, whose toast names the connected wearable taken from
                // the wearable view model.
                view.findViewById<View>(R.id.image_card_information)?.also { icon ->
                    icon.visibility = View.VISIBLE
                    icon.setOnClickListener {
                        val wearableName = homeWearableViewModel?.getWearableName(icon.context)
                        ToastUtil.toast(icon.context, String.format(icon.context.resources.getString(R.string.home_card_walk_information), wearableName))
                    }
                }
                // No colour resources are passed, so the tints set when the card was created stay
                // as they are.
                bindCardView(view, programCard)
            }
        }
        walkChallengeView?.also { view: View ->
            walkChallengeCard?.also { programCard: HomeDashboardModel.ProgramCard ->
                programCard.cardVl1 = StringUtil.toMoneyFormat(walkCount.toInt())
                // The challenge card stores the already formatted step count in cardVl1.
                bindCardView(view, programCard)
            }
        }
    }

    /**
     * cardType picks the layout: 2 progress, 3 date, 4 progress with switch, anything else (1
     * here) the button layout. cardColor 1 to 3 pick fixed colour sets and any other value falls
     * back to a fourth; for example, colour 3 gives the same background and chart colour but a
     * darker tag.
     */
    fun createCardView(cardType: Int, cardColor: Int, cardData: HomeDashboardModel.ProgramCard) : View {
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
            it.marginEnd = DisplayUtil.convertDpToPixel(8f)
        }
        val layout = when (cardType) {
            2 -> R.layout.list_item_home_card_slider_progress
            3 -> R.layout.list_item_home_card_slider_date
            4 -> R.layout.list_item_home_card_slider_progress_switch
            else -> R.layout.list_item_home_card_slider_button
        }

        // Inflated without a parent; renderCards adds it to the scroll container later, using
        // these layout params.
        View.inflate(context, layout, null).also {
            it.layoutParams = params

            val backgroundResource = when (cardColor) {
                1 -> R.color.color_05a4bb
                2 -> R.color.color_2f74c9
                3 -> R.color.color_e893a2
                else -> R.color.color_ae93e8
            }

            val tagResource = when (cardColor) {
                1 -> R.color.color_00798a
                2 -> R.color.color_0654af
                3 -> R.color.color_d34e67
                else -> R.color.color_7955c5
            }

            val chartResource = when (cardColor) {
                1 -> R.color.color_05a4bb
                2 -> R.color.color_0654af
                3 -> R.color.color_d34e67
                else -> R.color.color_7955c5
            }

            return bindCardView(it, cardData, backgroundResource, tagResource, chartResource)
        }
    }

    /**
     * Sets the icon as the background of the image_card view, if the layout has one.
     */
    fun setCardIcon(v : View, iconResource: Int) {
        v.findViewById<ImageView>(R.id.image_card)?.setBackgroundResource(iconResource)
    }

    /**
     * Tracked walk cards are cleared first so step updates never touch views from an earlier
     * render. A null list leaves the strip empty.
     */
    fun renderCards(list: List<HomeDashboardModel.ProgramCard>?) {
        walkRoutineCard = null
        walkRoutineView = null
        walkChallengeCard = null
        walkChallengeView = null
        scrollContainer.removeAllViews()
        list?.forEach { card: HomeDashboardModel.ProgramCard ->
            val type = card.getType()
            var view : View? = null

            when (type) {
                HomeDashboardModel.ProgramCardType.CLASS -> {
                    view = createCardView(2, 4, card)
                    setCardIcon(view, R.drawable.icon_home_card_program)
                }
                HomeDashboardModel.ProgramCardType.MISSION -> {
                    view = createCardView(2, 2, card)
                    setCardIcon(view, R.drawable.icon_home_card_mission_count)
                }
                HomeDashboardModel.ProgramCardType.CALORIE_CHALLENGE -> {
                    // Once the completion certificate start date has passed, the date layout
                    // replaces the button layout.
                    view = if (DateUtil.isPast(card.chlgInfo?.cpltCtfctStrtDt)) { // 소모칼로리 챌린지를 종료하고 성공확인서 노출
                        createCardView(3, 1, card)
                    } else {
                        createCardView(1, 1, card)
                    }
                    setCardIcon(view, R.drawable.icon_home_card_challenge_burn)

                    // Only the calorie-challenge card's button opens exercise selection; the whole
                    // card still fires onCardClickListener.
                    view.findViewById<View>(R.id.layout_card_button)?.setOnClickListener {
                        IntentUtil.startActivitySelectExerciseActivity(context)
                    }
                }
                HomeDashboardModel.ProgramCardType.WALK_CHALLENGE -> {
                    // A finished walk challenge gets the date layout and is not tracked, so later
                    // step updates leave it alone.
                    view = if (DateUtil.isPast(card.chlgInfo?.cpltCtfctStrtDt)) { // 걸기 챌린지를 종료하고 성공확인서 노출
                        createCardView(3, 1, card)
                    } else {
                        // The card and its view must both be stored before onObserveStepCount
                        // runs, or the first step-count fill is skipped and the server values stay
                        // on screen.
                        walkChallengeCard = card;
                        createCardView(2, 1, card).also {
                            walkChallengeView = it
                            onObserveStepCount(defaultStepCount)
                        }
                    }
                    setCardIcon(view, R.drawable.icon_home_card_challenge_walk)
                }
                HomeDashboardModel.ProgramCardType.WALK_ROUTINE -> {
                    // The top banner is overwritten locally, whatever the server sent.
                    card.cardTopBnnr = "오늘의 루틴"
                    walkRoutineCard = card;
                    // Uses colour set 3, the same as the water routine.
                    view = createCardView(2, 3, card).also {
                        walkRoutineView = it
                        onObserveStepCount(defaultStepCount)
                    }
                }
                HomeDashboardModel.ProgramCardType.WATER_ROUTINE -> {
                    // Today's intake comes from the local database, not from the server's cardVl1.
                    card.cardVl1 = SHPApplication.instance.db.getWaterDrunk(DateUtil.getTodayDate()).toString()
                    card.cardTitle = card.cardTitle?.replace("ml", "mL")
                    card.cardTopBnnr = "오늘의 루틴"
                    var iconResource = R.drawable.icon_home_card_water

                    // A null goal counts as "0", which leads to the setup prompt. For a 2000 goal
                    // with 1200 drunk, the else branch reports the 800 mL left.
                    if ((card.cardVl2 ?: "0") == "0") {
                        card.cardVl1 = null
                        card.cardVl2 = null
                        card.cardTitle = "물마시기 루틴을 설정해 주세요."
                    } else if (card.isOverGoal()) {
                        // Which values count as over the goal is decided by isOverGoal on the card
                        // model.
                        card.cardTitle = "물마시기 루틴 완료!"
                        iconResource = R.drawable.icon_home_card_water_success
                    } else {
                        card.cardTitle = "물마시기 루틴 완료까지 " + StringUtil.toMoneyFormat((card.cardVl2?.toInt() ?: 0) - (card.cardVl1?.toInt() ?: 0)) + "mL 남았어요"
                    }

                    // The chosen icon is applied after binding, because createCardView does not
                    // set icons.
                    view = createCardView(2, 3, card)
                    setCardIcon(view, iconResource)
                }
                HomeDashboardModel.ProgramCardType.REPORT -> {
                    view = createCardView(3, 2, card)
                    setCardIcon(view, R.drawable.icon_home_card_program_report)
                }
                else -> view = null
            }

            // Card types with no branch above produce no view and are skipped.
            view?.also {
                it.setOnClickListener {
                    onCardClickListener?.invoke(type, card)
                }
                scrollContainer.addView(it)
            }
        }
    }

    /**
     * Re-renders from the view model's current dashboard value and hides the strip when there is
     * none.
     */
    override fun refresh() {
        setInfo(homeDashboardViewModel?.dashboardData?.value?.homePrgCard)
    }

    /**
     * A null value hides the view. A list is rendered only when its first element is a
     * ProgramCard, so an empty list or any other type changes nothing, including visibility.
     */
    override fun setInfo(info: Any?, vararg params: Any?) {
        if (info == null) {
            visibility = View.GONE
        } else if (info is List<*>) {
            if (info.firstOrNull() is HomeDashboardModel.ProgramCard) {
                renderCards(info as List<HomeDashboardModel.ProgramCard>)
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Null colour resources leave the current tints, which lets onObserveStepCount rebind text and
     * progress without losing colours. Views missing from a layout are skipped.
     */
    fun bindCardView(v : View, cardData: HomeDashboardModel.ProgramCard, backgroundResource: Int? = null, tagResource: Int? = null, chartResource: Int? = null) : View {
        backgroundResource?.let {
            v.findViewById<View>(R.id.layout_background)?.backgroundTintList = ContextCompat.getColorStateList(context, it)
        }

        // The tag keeps its layout text when cardTopBnnr is null.
        v.findViewById<TextView>(R.id.text_card_tag)?.also { tv: TextView ->
            tagResource?.let {
                tv.backgroundTintList = ContextCompat.getColorStateList(tv.context, it)
            }
            cardData.cardTopBnnr?.let {
                tv.text = it
            }
        }

        v.findViewById<TextView>(R.id.text_card_title)?.let { tv: TextView ->
            tv.text = cardData.cardTitle ?: ""
        }

        // A numeric cardVl1 is shown through toMoneyFormat, a non-numeric one as it is, and null
        // clears the text.
        v.findViewById<TextView>(R.id.text_card_text_1)?.let { tv: TextView ->
            tv.text = if (cardData.cardVl1 == null) {
                null
            } else if (StringUtil.isNumberString(cardData.cardVl1 ?: "0")) {
                StringUtil.toMoneyFormat(cardData.cardVl1?.toInt() ?: 0)
            } else {
                cardData.cardVl1
            }
        }

        // The goal gets a leading slash, so "2000" is shown as "/" followed by its money-formatted
        // form.
        v.findViewById<TextView>(R.id.text_card_text_2)?.let { tv: TextView ->
            tv.text = if (cardData.cardVl2 == null) {
                null
            } else if (StringUtil.isNumberString(cardData.cardVl2 ?: "")) {
                String.format("/%s", StringUtil.toMoneyFormat(cardData.cardVl2?.toInt() ?: 0))
            } else {
                String.format("/%s", cardData.cardVl2)
            }
        }

        // Progress is the ratio of the digits in cardVl1 to those in cardVl2. For example, 1200
        // and 2000 give 0.6, and a goal of 0 gives 0.
        v.findViewById<HorizontalProgressChartView>(R.id.horizontal_progress_card)?.let { pv: HorizontalProgressChartView ->
            chartResource?.let {
                pv.dataColor = it
            }
            val current = StringUtil.onlyNumber(cardData.cardVl1 ?: "0").toInt()
            val goal = StringUtil.onlyNumber(cardData.cardVl2 ?: "0").toInt()
            // The ratio is not capped, so 2400 against 2000 passes 1.2 to the chart.
            pv.progress = if (goal == 0) 0f else (current.toFloat() / goal.toFloat())
        }

        return v
    }
}
