/*
 * Runs the home dashboard screen: it finds seven card views in the inflated layout, gives them the
 * activity-scoped view models and sends each card's click to another screen, a tab switch or a
 * dialog. Data flows in when refresh asks the profile, dashboard and dialog view models to load;
 * each new dashboard value then redraws six of the cards, while the wearable view model feeds the
 * walk and slider views directly. The user-info banner is shown or hidden from the cached
 * profile's prflSetYn flag. setView must run after the views are found, because every listener and
 * observer it installs touches those lateinit fields.
 */
package care.shp.services.dashboard.home.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import care.shp.R
import care.shp.SHPApplication
import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.AnalyticsUtil
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.IntentUtil
import care.shp.common.utils.ToastUtil
import care.shp.library.util.StringUtil
import care.shp.model.server.HomeDashboardModel
import care.shp.model.server.HomeDashboardModel.BodyInfoType
import care.shp.model.server.HomeDashboardModel.PhysicalActivityInfoCardType
import care.shp.model.server.HomeDashboardModel.ProgramCardType
import care.shp.services.dashboard.activity.activity.ActivitySelectExerciseActivity
import care.shp.services.dashboard.activity.interfaces.IDashboardUpdate
import care.shp.services.dashboard.diary.activity.DiaryActivity
import care.shp.services.dashboard.diary.activity.DiaryInputSleepActivity
import care.shp.services.dashboard.diary.activity.DiaryInputWaterActivity
import care.shp.services.dashboard.home.activity.GroundActivity
import care.shp.services.dashboard.home.adapter.GroundPagerAdapter
import care.shp.services.dashboard.home.customview.HomeArticleView
import care.shp.services.dashboard.home.customview.HomeBodyInfoView
import care.shp.services.dashboard.home.customview.HomeBookmarkExerciseView
import care.shp.services.dashboard.home.customview.HomeCardSliderView
import care.shp.services.dashboard.home.customview.HomeEnergyInfoView
import care.shp.services.dashboard.home.customview.HomeVODView
import care.shp.services.dashboard.home.customview.HomeWalkInfoView
import care.shp.services.dashboard.home.viewmodel.HomeDashboardViewModel
import care.shp.services.dashboard.home.viewmodel.HomeDialogViewModel
import care.shp.services.dashboard.home.viewmodel.HomeWearableViewModel
import care.shp.services.dashboard.home.viewmodel.ProfileViewModel
import care.shp.services.my_body.activity.MyBodyDetailActivity
import care.shp.services.vod.activity.VodDetailActivity
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Implements IDashboardUpdate so a host can ask for a reload; both refresh overloads end in the
 * same three requests.
 */
class HomeFragment : BaseHomeFragment(), IDashboardUpdate {
    /**
     * The card views are assigned in onViewCreated; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewWalkInfo: HomeWalkInfoView
    private lateinit var viewCardSlider: HomeCardSliderView
    private lateinit var viewEnergyInfo: HomeEnergyInfoView
    private lateinit var viewBookmarkExercise: HomeBookmarkExerciseView
    private lateinit var viewBodyInfo: HomeBodyInfoView
    private lateinit var viewVOD: HomeVODView
    private lateinit var viewArticle: HomeArticleView

    /**
     * Set at the end of setView; updateBannerVisibility checks only that a view exists and then
     * relies on this being assigned.
     */
    private lateinit var layoutInputUserInfoBanner: View

    /**
     * activityViewModels scopes each view model to the host activity, so other fragments of that
     * activity share the same instance and its state outlives this fragment's view.
     */
    private val profileViewModel : ProfileViewModel by activityViewModels { ProfileViewModel.factory() }
    private val homeDashboardViewModel : HomeDashboardViewModel by activityViewModels { HomeDashboardViewModel.factory() }
    private val homeDialogViewModel : HomeDialogViewModel by activityViewModels { HomeDialogViewModel.factory() }
    private val homeWearableViewModel : HomeWearableViewModel by activityViewModels { HomeWearableViewModel.factory() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewWalkInfo = findViewById(R.id.home_walk_info) as HomeWalkInfoView
        viewCardSlider = findViewById(R.id.home_card_slider) as HomeCardSliderView
        viewEnergyInfo = findViewById(R.id.home_energy_info) as HomeEnergyInfoView
        viewBookmarkExercise = findViewById(R.id.home_bookmark_exercise) as HomeBookmarkExerciseView
        viewBodyInfo = findViewById(R.id.home_body_info) as HomeBodyInfoView
        viewVOD = findViewById(R.id.home_vod) as HomeVODView
        viewArticle = findViewById(R.id.home_article) as HomeArticleView

        setView()
    }

    //Fragment활성화시 호출 됩니다.
    override fun onResume() {
        // The goal dialog is forwarded lifecycle calls only while it is showing; here it resumes
        // before super.onResume, while onPause forwards after super.onPause.
        homeDialogViewModel.goalCompleteDialog?.let { dialog ->
            if(dialog.isShowing)
                homeDialogViewModel.goalCompleteDialog?.onResume()
        }

        // The wearable view model is initialised again on every resume, not once per view.
        homeWearableViewModel.init()

        super.onResume()
    }

    //Fragment백그라운드 진입시 호출 됩니다.
    override fun onPause() {
        super.onPause()

        homeDialogViewModel.goalCompleteDialog?.let { dialog ->
            if(dialog.isShowing)
                homeDialogViewModel.goalCompleteDialog?.onPause()
        }
    }

    override fun refresh() {
        refresh(null)
    }

    /**
     * The three requests run one after another in a coroutine on lifecycleScope, which is
     * cancelled when the fragment is destroyed.
     */
    override fun refresh(bundle : Bundle?) {
        //Todo : IsActive 체크 하는 절차가 맞음?
        lifecycleScope.launch() {
            // activity is null once the fragment is detached, and the requireActivity calls below
            // would throw in that state.
            if(null == activity || false == lifecycleScope.isActive)
                return@launch

            profileViewModel.requestProfile(requireActivity() as BaseActivity)

            homeDashboardViewModel.requestGetHomeData(requireActivity() as BaseActivity)

            homeDialogViewModel.checkGoalComplete(requireActivity() as BaseActivity)
        }

        // Reads whatever profile CommonUtil has cached at this moment rather than waiting for
        // requestProfile; the isVisibleInputUserInfoBanner observer runs it again later.
        updateBannerVisibility()
    }

    /**
     * super.onClick runs first for the ids the base fragment handles; only the banner id is
     * matched here.
     */
    override fun onClick(v: View) {
        super.onClick(v)

        when(v.id) {
            R.id.layout_input_user_info_banner -> {
                lifecycleScope.launch {
                    // Showing the dialog runs in a coroutine, so the dialog view model gets a
                    // launch scope tied to this fragment.
                    homeDialogViewModel.showInputUserInfoDialog(requireActivity() as BaseActivity)
                }
            }
        }
    }

    private fun setView() {
        viewWalkInfo.onStepGoalListener = ::onStepGoalListener
        viewCardSlider.onCardClickListener = ::onSliderCardClickListener
        viewEnergyInfo.onCardClickListener = ::onEnergyCardClickListener
        viewBodyInfo.onCardClickListener = ::onBodyInfoCardClickListener
        viewVOD.onCardClickListener = ::onVODListItemClickListener
        viewArticle.onCardClickListener = ::onArticleCardClickListener

        viewWalkInfo.homeWearableViewModel = homeWearableViewModel

        viewCardSlider.homeWearableViewModel = homeWearableViewModel
        viewCardSlider.homeDashboardViewModel = homeDashboardViewModel

        viewEnergyInfo.homeDashboardViewModel = homeDashboardViewModel
        viewBookmarkExercise.homeDashboardViewModel = homeDashboardViewModel
        viewBodyInfo.homeDashboardViewModel = homeDashboardViewModel
        viewVOD.homeDashboardViewModel = homeDashboardViewModel
        viewArticle.homeDashboardViewModel = homeDashboardViewModel

        // The cards are given the view model before they are attached, when they find no lifecycle owner to observe
        // with; they are drawn from here each time the dashboard arrives.
        homeDashboardViewModel.dashboardData.removeObservers(viewLifecycleOwner)
        // Any new value redraws all six cards, whatever it contains; the walk view is left out and
        // follows the wearable view model instead.
        homeDashboardViewModel.dashboardData.observe(viewLifecycleOwner) {
            listOf(viewCardSlider, viewEnergyInfo, viewBookmarkExercise, viewBodyInfo, viewVOD, viewArticle).forEach { it.refresh() }
        }

        // Removing earlier observers first keeps a second setView call on the same view lifecycle
        // from adding duplicates.
        homeDialogViewModel.isVisibleInputUserInfoBanner.removeObservers(viewLifecycleOwner)
        homeDialogViewModel.isVisibleInputUserInfoBanner.observe(viewLifecycleOwner) {
            updateBannerVisibility()
        }

        homeDialogViewModel.isUserInfoUpdated.removeObservers(viewLifecycleOwner)
        homeDialogViewModel.isUserInfoUpdated.observe(viewLifecycleOwner) {
            // Only a true value triggers a reload; false is ignored.
            if (it) refresh()
        }

        layoutInputUserInfoBanner = findViewById(R.id.layout_input_user_info_banner)
        layoutInputUserInfoBanner.setOnClickListener(this)
    }

    /**
     * Example: prflSetYn "N" shows the banner and "Y" hides it; a null profile, a missing inner
     * profile or an empty flag leaves the visibility unchanged.
     */
    private fun updateBannerVisibility() {
        // view is null before onCreateView and after onDestroyView, which makes requireContext and
        // the banner reference unfit to use.
        if(null == view) return
        CommonUtil.getProfile(requireContext())?.let { profile ->
            val commonProfile = profile.profile
            if(null != commonProfile && StringUtil.isNotEmpty(commonProfile.prflSetYn)) {
                when (commonProfile.prflSetYn) {
                    "N" -> layoutInputUserInfoBanner.visibility = View.VISIBLE;
                    else -> layoutInputUserInfoBanner.visibility = View.GONE;
                }
            }
        }
    }

    /**
     * Runs the goal-completion check in a coroutine and then calls refresh, which issues
     * checkGoalComplete again as its third request.
     */
    private fun onStepGoalListener(step : Int) {
        lifecycleScope.launch {
            (activity as? BaseActivity)?.let { baseActivity ->
                if (false == lifecycleScope.isActive)
                    return@launch
                homeDialogViewModel.checkGoalComplete(baseActivity)
            }
        }

        refresh()
    }

    /**
     * Each program card type maps to one destination; types not listed fall into else and open
     * nothing.
     */
    private fun onSliderCardClickListener(type : ProgramCardType, data : HomeDashboardModel.ProgramCard) {
        when(type) {
            ProgramCardType.CALORIE_CHALLENGE,
            ProgramCardType.WALK_CHALLENGE  -> IntentUtil.startChallengeActivity(requireActivity(), data.chlgInfo)
            ProgramCardType.MISSION         -> IntentUtil.startMissionActivity(requireActivity())
            ProgramCardType.REPORT          -> IntentUtil.startProgramReport(requireActivity())
            ProgramCardType.CLASS -> {
                // Without loaded dashboard data the class card neither logs the analytics event
                // nor opens the video screen, since the current premium week comes from that data.
                homeDashboardViewModel.dashboardData.value?.let { homeData ->
                    AnalyticsUtil.trackingEvent(actionId = "main_clss_thumb", param = arrayOf(), staticParam = Pair("clss_start_id", "main_clss_thumb"))
                    IntentUtil.startVodActivity(requireActivity(), weekBelongTo = homeData.prmuVodCurrWeek)
                }
            }
            // Example: cardVl2 null, "" or "0" opens goal setting; "3000" or even "00" opens diary
            // type 1, because the check is an exact string comparison.
            ProgramCardType.WALK_ROUTINE    -> {
                // cardVl2가 비어 있거나 "0"이면 목표설정 화면을 엽니다.
                if(data.cardVl2.isNullOrEmpty() || data.cardVl2.equals("0")) {
                    IntentUtil.startGoalSettingActivity(requireActivity())
                } else {
                    IntentUtil.startDiaryView(requireActivity(), diaryType = 1);
                }
            }
            // Same rule as the walk routine, but a set goal opens diary type 2.
            ProgramCardType.WATER_ROUTINE   -> {
                // cardVl2가 비어 있거나 "0"이면 목표설정 화면을 엽니다.
                if(data.cardVl2.isNullOrEmpty() || data.cardVl2.equals("0")) {
                    IntentUtil.startGoalSettingActivity(requireActivity())
                } else {
                    IntentUtil.startDiaryView(requireActivity(), diaryType = 2);
                }
            }
            else -> {}
        }
    }

    private fun onArticleCardClickListener(data : HomeDashboardModel.ArticleInfo) {
        IntentUtil.startArticleDetailActivity(requireContext(), data)
    }


    /**
     * The analytics event is logged before the watch check, so a class that cannot be watched yet
     * is still counted as a click.
     */
    private fun onVODListItemClickListener(clssCntsSn : HomeDashboardModel.ClassInfo) {
        AnalyticsUtil.trackingEvent(
            actionId = "main_clss_card",
            param = arrayOf(Pair("type", if(false == StringUtil.isY(clssCntsSn.prmuYn)) "basic" else "premium")),
            staticParam = Pair("clss_start_id", "main_clss_card"))

        // wtchFlag other than Y shows a snackbar and stops before any intent is built.
        if(false == StringUtil.isY(clssCntsSn.wtchFlag)) {
            ToastUtil.snackBar(requireActivity(), resId = R.string.common_dialog_vod_not_open_yet)
            return;
        }

        // classType inverts prmuYn: prmuYn "Y" gives 0 (premium), any other value gives 1 (free),
        // matching the type sent to analytics.
        val intent = Intent()
                .setClass(requireContext(), VodDetailActivity::class.java)
                .putExtra("exrcsRcmndSeq", clssCntsSn.exrcsRcmndSeq)
                //<!-- 클래스 타입 (0: 프리미엄,  1: 무료) -->
                .putExtra("classType", if(false == StringUtil.isY(clssCntsSn.prmuYn)) 1 else 0)

        startActivity(intent)
    }

    private fun onEnergyCardClickListener(type : PhysicalActivityInfoCardType) {
        when(type) {
            // Basal metabolic rate opens the diary screen with diaryType 0.
            PhysicalActivityInfoCardType.BASAL_METABOLIC_RATE   -> startActivity(Intent().putExtra("diaryType",0).setClass(requireContext(), DiaryActivity::class.java))
            // The hard cast requires GroundActivity as host; in any other activity it throws
            // ClassCastException.
            PhysicalActivityInfoCardType.CONSUMED_CALORIE       -> (requireActivity() as GroundActivity).setSelectedTabView(GroundPagerAdapter.PAGE_MEAL)
            // Opens exercise selection through BaseActivity with request code 30, so the result
            // reaches that activity's result handling, not this fragment.
            PhysicalActivityInfoCardType.BURN_CALORIE           -> (requireActivity() as BaseActivity).launchActivityForResult(
                Intent().setClass(requireContext(), ActivitySelectExerciseActivity::class.java), 30)
            PhysicalActivityInfoCardType.HEART_RATE             -> {
                // Without a connected wearable the user is sent to pair one; otherwise heart rate
                // opens diary type 3.
                if(false == SHPApplication.instance.mWearableManager.isConnected())
                    IntentUtil.startWearableActivity(requireContext())
                else
                    IntentUtil.startDiaryView(requireContext(), diaryType = 3)
            }
            else -> {}
        }
    }

    /**
     * The when builds an optional Intent. Only a non-null result is started, so the else branch
     * opens nothing. Weight, body fat and muscle open the same screen at scroll index 0, 3 and 5.
     */
    private fun onBodyInfoCardClickListener(type : BodyInfoType, data : HomeDashboardModel.BodyInfo) {
        when(type) {
            BodyInfoType.WEIGHT -> {
                Intent().setClass(requireContext(), MyBodyDetailActivity::class.java)
                    .putExtra("my_body_category_index", 0)
                    .putExtra("my_body_scroll_index", 0);
            }
            BodyInfoType.FAT -> {
                Intent().setClass(requireContext(), MyBodyDetailActivity::class.java)
                    .putExtra("my_body_category_index", 0)
                    .putExtra("my_body_scroll_index", 3);
            }
            BodyInfoType.MUSCLE -> {
                Intent().setClass(requireContext(), MyBodyDetailActivity::class.java)
                    .putExtra("my_body_category_index", 0)
                    .putExtra("my_body_scroll_index", 5);
            }
            BodyInfoType.WATER -> {
                // A zero reading opens the water input screen directly; any recorded value opens
                // the diary with diaryType 2.
                if(data.isZeroValue())
                    Intent().setClass(requireContext(), DiaryInputWaterActivity::class.java)
                else
                    Intent().setClass(requireContext(), DiaryActivity::class.java)
                            .putExtra("diaryType", 2)
            }
            BodyInfoType.SLEEP -> {
                // Sleep follows the water rule, with diaryType 4 for the diary view.
                if(data.isZeroValue())
                    Intent().setClass(requireContext(), DiaryInputSleepActivity::class.java)
                else
                    Intent().setClass(requireContext(), DiaryActivity::class.java)
                            .putExtra("diaryType", 4)
            }
            else ->  null
        }?.also {
            // Started with this fragment's startActivity, so no result is expected back.
            startActivity(it)
        }
    }

    companion object {
        /**
         * Builds the fragment with no arguments bundle; all its data comes from the shared view
         * models after onViewCreated.
         */
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }
}
