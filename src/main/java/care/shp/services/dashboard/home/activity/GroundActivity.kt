/*
 * Hosts the four-tab home screen (home, meal, activity, menu), swapping one fragment from
 * GroundPagerAdapter into a single container and keeping tab selection, the sub action bar and
 * pull-to-refresh in step with the chosen position. onCreate builds the views, then routes any
 * deep link to a tab or another screen, and results from launched screens come back through
 * onActivityResultCallback to refresh or switch tabs. Between onResume and onPause it binds the
 * step counter service, listens for shakes and registers a coaching message-count listener, and
 * onPause releases each of these.
 */
package care.shp.services.dashboard.home.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import care.shp.R
import care.shp.SHPApplication
import care.shp.background.service.StepCounterService
import care.shp.common.base.activity.BaseActivity
import care.shp.common.base.activity.WebViewActivity
import care.shp.common.customview.CustomActionBar
import care.shp.common.customview.CustomSubActionBar
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DialogUtil
import care.shp.common.utils.IntentUtil
import care.shp.common.utils.ToastUtil
import care.shp.common.utils.shp.ExerciseUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.common.utils.shp.RequestUtil
import care.shp.common.utils.shp.ShakeUtil
import care.shp.library.util.AppUtil
import care.shp.library.util.StringUtil
import care.shp.model.data.ExerciseListItemModel
import care.shp.services.challenge.activity.ChallengeUserRegisterActivity
import care.shp.services.coaching.list.CoachingActivity
import care.shp.services.coaching.utils.FirebaseManager
import care.shp.services.dashboard.home.adapter.GroundPagerAdapter
import care.shp.services.dashboard.home.viewmodel.HomeDialogViewModel
import care.shp.services.dashboard.home.viewmodel.HomeWearableViewModel
import care.shp.services.dashboard.home.viewmodel.ProfileViewModel
import care.shp.services.dashboard.menu.activity.ProfileActivity

class GroundActivity : BaseActivity(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, CustomActionBar.OnMenuClickListener {

    /**
     * These indexes serve both as pager positions and as indexes into listTabs, so the order of
     * views built in initTabs must match them.
     */
    companion object {
        private const val TAB_HOME = 0
        private const val TAB_MEAL = 1
        private const val TAB_ACTIVITY = 2
        private const val TAB_MENU = 3
    }

    private val profileViewModel: ProfileViewModel by viewModels { ProfileViewModel.factory() }
    private val homeDialogViewModel: HomeDialogViewModel by viewModels { HomeDialogViewModel.factory() }
    private val wearableViewModel: HomeWearableViewModel by viewModels { HomeWearableViewModel.factory() }

    private lateinit var customSubActionBar: CustomSubActionBar
    private lateinit var groundPagerAdapter: GroundPagerAdapter
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    /**
     * Set only while bound, from onServiceConnected, and cleared on disconnect and in onPause.
     */
    private var stepCounterService: StepCounterService? = null
    private var isServiceBound = false

    private lateinit var listTabs: List<FrameLayout>
    /**
     * Zero at start, so the first back press always differs by far more than two seconds and only
     * shows the exit message.
     */
    private var lastBackPressedTime: Long = 0

    /**
     * Must run before anything calls setSelectedTabView, because that method uses
     * groundPagerAdapter, listTabs and customSubActionBar. Each new profile value re-applies the
     * action bar for the current tab and re-registers the coaching listener.
     */
    private fun setView() {
        customSubActionBar = findViewById<CustomSubActionBar>(R.id.custom_actionbar).apply {
            setHomeTitle(TAB_HOME)
            setOnMenuClickListener(this@GroundActivity)
        }

        groundPagerAdapter = GroundPagerAdapter(this)

        mSwipeRefreshLayout = findViewById(R.id.refreshLayout)
        mSwipeRefreshLayout.setOnRefreshListener(this)

        initTabs()

        profileViewModel.profileData.observe(this) {
            updateActionBarForPosition(groundPagerAdapter.currentPosition)
            initCoachingFirebase()
        }
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResultCallback(requestCode, resultCode, data)
        // 38: coaching web view, 123: challenge registration (both launched from the deep link handling below)
        when (requestCode) {
            // Drops the read permission on the shared file path.
            17 -> revokeUriPermission(CommonUtil.getFilePath(mContext), Intent.FLAG_GRANT_READ_URI_PERMISSION)
            18 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val returnPath = data?.getStringExtra("MEAL_RETURN_PATH")
                    // A null extra also differs from "MEAL_HOME", so an OK result without the
                    // extra still switches to the meal tab and hands it the data.
                    if (returnPath != "MEAL_HOME") {
                        setSelectedTabView(TAB_MEAL)
                        groundPagerAdapter.update(TAB_MEAL, data)
                    }
                }
            }
            30 -> {
                if (resultCode == Activity.RESULT_OK) {
                    setSelectedTabView(TAB_ACTIVITY)
                    groundPagerAdapter.refresh(TAB_ACTIVITY)
                }
            }
            23,
            38,
            -> groundPagerAdapter.refresh(TAB_HOME)
            24 -> groundPagerAdapter.refresh(TAB_MEAL)
            // Forced so the home tab is refreshed even when it is already the current position.
            123 -> setSelectedTabView(TAB_HOME, null, true)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.layout_tab_home -> setSelectedTabView(TAB_HOME)
            R.id.layout_tab_meal -> setSelectedTabView(TAB_MEAL)
            R.id.layout_tab_activity -> setSelectedTabView(TAB_ACTIVITY)
            R.id.layout_tab_menu -> setSelectedTabView(TAB_MENU)
            R.id.button_menu_right_qrcode -> IntentUtil.startQRCodeActivity(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ground)
        // Starting the service, not only binding it, lets it keep running after onPause unbinds.
        IntentUtil.startService(this, StepCounterService::class.java)
        setView()
        homeDialogViewModel.startProcess(this)
        // Runs after setView, since deep link handling switches tabs.
        handleDeepLink(intent)
        IntentUtil.checkBatterySetting(this)
    }

    override fun onHandleBackPressed() {
        val currentTime = System.currentTimeMillis()
        // Leave only when back is pressed a second time within two seconds
        if (currentTime - lastBackPressedTime in 0L..2000L) {
            super.onHandleBackPressed()
        } else {
            lastBackPressedTime = currentTime
            ToastUtil.snackBar(this, R.string.home_screen_exit_message)
        }
    }

    override fun onMenuClick(view: View) {
        when (view.id) {
            R.id.image_menu_right_profile -> {
                val intent = Intent().apply { setClass(this@GroundActivity, ProfileActivity::class.java) }
                startActivity(intent)
            }
            R.id.image_menu_right_qr -> IntentUtil.startQRCodeActivity(this)
            R.id.image_menu_right_coaching -> {
                val intent = Intent().apply { setClass(this@GroundActivity, CoachingActivity::class.java) }
                startActivity(intent)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A home refresh request skips deep link handling for that intent.
        if (intent.getBooleanExtra("isHomeRefresh", false)) {
            groundPagerAdapter.refresh(TAB_HOME)
        } else {
            handleDeepLink(intent)
        }
    }

    override fun onPause() {
        // The flag is set by a successful bind; clearing it keeps a repeated pause from unbinding
        // twice.
        if (isServiceBound) {
            unbindService(serviceConnection)
            isServiceBound = false
        }
        stepCounterService = null
        // Turns shake detection off; onResume turns it back on.
        ShakeUtil.getInstance(this)!!.setOnOff(false)
        // Removes the listener so badge updates stop while paused.
        FirebaseManager.getCoachingFirebase().setOnMessageCountListener(null)

        super.onPause()
    }

    override fun onRefresh() {
        groundPagerAdapter.refresh(groundPagerAdapter.currentPosition)
        // The spinner is cleared right away rather than when the fragment finishes loading.
        mSwipeRefreshLayout.isRefreshing = false
    }

    override fun onResume() {
        // Runs before super.onResume, unlike the rest of this method.
        wearableViewModel.enableWearableStateListener()
        super.onResume()
        AppUtil.hideSoftKeyBoard(mContext, window.decorView)
        // bindService returns whether the bind started, and onPause relies on that flag to decide
        // whether to unbind.
        isServiceBound = bindService(Intent(mContext, StepCounterService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        initCoachingFirebase()
        ShakeUtil.getInstance(this)?.setShakeItListener(
            object : ShakeUtil.ShakeItListener {
                override fun onShake() {
                    // Only users for whom isVanttUser is true get the QR screen on shake, and not
                    // while the goal-complete dialog is showing; for others the callback just
                    // switches shake detection back on.
                    if (PreferencesUtil.isVanttUser(this@GroundActivity)) {
                        val isShowingDialog = homeDialogViewModel.goalCompleteDialog?.isShowing == true
                        if (!isShowingDialog) {
                            ShakeUtil.getInstance(application)?.vibration()
                            IntentUtil.startQRCodeActivity(this@GroundActivity)
                        }
                    } else {
                        ShakeUtil.getInstance(this@GroundActivity)?.setOnOff(true)
                    }
                }
            },
        )?.setOnOff(true)

        homeDialogViewModel.checkGoalComplete(this)

        // The step count is sent only when the user takes part in a mission or a challenge.
        if (PreferencesUtil.isMissionYn(this) || PreferencesUtil.isChallengeYn(this)) {
            RequestUtil.requestSaveStepCount(this)
        }
    }

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The binder is cast to the service's local binder, so this connection only works for
            // an in-process StepCounterService; the service is also shared through the application
            // object.
            stepCounterService = (service as StepCounterService.LocalBinder).getService()
            shpApplication.stepCounterService = stepCounterService
            service.getService().registerStepCounterSensor()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // The binding itself stays until onPause unbinds it.
            stepCounterService = null
        }
    }

    /**
     * Needs a profile with a member number; the message-count listener is added only when
     * ctmsPrgSeq is also non-null. Badge updates are applied only while this activity is the
     * application's current activity.
     */
    private fun initCoachingFirebase() {
        val commonProfileModel = CommonUtil.getProfile(mContext)?.profile
        if (commonProfileModel?.memberNo != null) {
            FirebaseManager.getCoachingFirebase().initFireStore(commonProfileModel.ctmsPrgSeq, commonProfileModel.memberNo!!)
            commonProfileModel.ctmsPrgSeq?.run {
                FirebaseManager.getCoachingFirebase().setOnMessageCountListener(object : FirebaseManager.FirebaseChatCallback {
                    override fun onMessageCount(count: Int) {
                        val currentActivity = SHPApplication.getInstance().currentActivity
                        if (currentActivity is GroundActivity) {
                            updateCoachingBadgeCount(count)
                        }
                    }
                })
            }
        }
    }

    /**
     * Each tab view gets this activity as its click listener, and home is selected at the end,
     * which also places the first fragment.
     */
    private fun initTabs() {
        val allListTabs = arrayListOf(
            findViewById<FrameLayout>(R.id.layout_tab_home).apply {
                setOnClickListener(this@GroundActivity)
            },
            findViewById<FrameLayout>(R.id.layout_tab_meal).apply {
                setOnClickListener(this@GroundActivity)
            },
            findViewById<FrameLayout>(R.id.layout_tab_activity).apply {
                setOnClickListener(this@GroundActivity)
            },
            findViewById<FrameLayout>(R.id.layout_tab_menu).apply {
                setOnClickListener(this@GroundActivity)
            },
        )
        listTabs = allListTabs
        setSelectedTabView(TAB_HOME)
    }

    /**
     * Always stops any running refresh animation before changing whether swipe is allowed.
     */
    fun setIsSwipeRefreshEnable(enable: Boolean) {
        mSwipeRefreshLayout.run {
            isRefreshing = false
            isEnabled = enable
        }
    }

    /**
     * Swaps in the fragment for the position, marks only that tab view selected, and then either
     * updates or refreshes the pager. Example: with home current, tapping home again calls
     * update(0, null); tapping meal sets currentPosition to 1, refreshes it and sets the action
     * bar for meal. A forced call always takes the refresh path, even for the current position.
     */
    fun setSelectedTabView(position: Int, intent: Intent? = null, isForceUpdate: Boolean = false) {
        groundPagerAdapter.run {
            getRegisteredFragment(position)?.let {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.layout_fragment, it)
                    .commit()
            }

            val size = listTabs.size
            // A position beyond the tab list leaves the selection unchanged but still goes through
            // the pager and action bar steps.
            if (position < size) {
                // Skips the loop when the tab is already the selected one.
                if (!listTabs[position].isSelected) {
                    for (index in 0 until size) {
                        listTabs[index].isSelected = (index == position)
                    }
                }
            }

            customSubActionBar.setHomeTitle(position)

            if (currentPosition == position && !isForceUpdate) {
                update(position, intent)
            } else {
                currentPosition = position
                refresh(position)
                updateActionBarForPosition(position)
            }
        }
    }

    private fun handleDeepLink(intent: Intent) {
        // Deep links are ignored unless this activity is in the foreground.
        if (!AppUtil.isForegroundActivity(this)) {
            return
        }

        // The link data comes from mDeepLinkData held by the base activity, not from the intent
        // argument; a null or unlisted major falls to the else branch and shows home.
        val major = mDeepLinkData?.major
        val url = mDeepLinkData?.url
        val deepLinkParameter = mDeepLinkData?.deepLinkParameter
        // Dispatch on the deep link's major code
        when (major) {
            110 -> {
                setSelectedTabView(TAB_MEAL)
                groundPagerAdapter.refresh(TAB_MEAL)
            }
            116,
            111,
            -> IntentUtil.setRequestInputMeal(this, deepLinkParameter, "C06202")
            112 -> setSelectedTabView(TAB_MEAL)
            113,
            114,
            -> setSelectedTabView(TAB_ACTIVITY)
            118 -> {
                setSelectedTabView(TAB_HOME)
                IntentUtil.startWebView(this, url)
            }
            119 -> {
                setSelectedTabView(TAB_HOME)

                val mWearableManager = shpApplication.mWearableManager
                if (mWearableManager.isWearableUser()) {
                    // Two status codes show an alert instead of opening the exercise screen; any
                    // other code opens it.
                    mWearableManager.checkConnectState {
                        when (it) {
                            3 -> {
                                DialogUtil.showAlertDialog(mContext, getString(R.string.setting_wearable_restart_fail_comment), null)
                            }
                            41001 -> {
                                DialogUtil.showAlertDialog(mContext, getString(R.string.setting_wearable_exercising_comment), null)
                            }
                            else -> IntentUtil.goExerciseActivity(this, false)
                        }
                    }
                } else {
                    IntentUtil.goExerciseActivity(this, false)
                }
            }
            120 -> {
                val commonProfileModel = CommonUtil.getProfile(mContext)?.profile
                val isProfileNotEmpty = commonProfileModel != null
                val isCtmsPrgSeqEmpty = StringUtil.isNotEmpty(CommonUtil.getProfile(mContext)?.profile?.ctmsPrgSeq)
                val isCtmsMsgViewUrlValid = StringUtil.isNotEmpty(CommonUtil.getProfile(mContext)?.profile?.ctmsMsgViewUrl)

                // All three must hold, meaning a profile plus non-empty ctmsPrgSeq and
                // ctmsMsgViewUrl; otherwise the link is ignored and the tab does not change.
                if (isProfileNotEmpty && isCtmsPrgSeqEmpty && isCtmsMsgViewUrlValid) {
                    setSelectedTabView(TAB_HOME)
                    val webViewIntent = Intent(this, WebViewActivity::class.java)
                    webViewIntent.putExtra("webUrl", CommonUtil.getProfile(mContext)?.profile!!.ctmsMsgViewUrl)
                    launchActivityForResult(webViewIntent, 38)
                }
            }
            1101 -> {
                IntentUtil.startMissionActivity(this)
                // Overwrites the notification extras on the passed intent once the mission screen
                // has been started.
                intent.putExtra("notificationMode", -1)
                intent.putExtra("deep_link_parameter", "")
            }
            1202 -> {
                try {
                    // A non-numeric parameter throws here and the catch swallows it, so nothing is
                    // launched.
                    val seq = deepLinkParameter?.toInt()
                    val challengeUserRegisterLauncher =
                        Intent(this, ChallengeUserRegisterActivity::class.java).apply {
                            putExtra("seq", seq)
                        }
                    launchActivityForResult(challengeUserRegisterLauncher, 123)
                } catch (e: Exception) {
                }
            }
            1301 -> ExerciseUtil.startExerciseActivity(this, this, ExerciseListItemModel.defaultListItemModel, false)
            else -> setSelectedTabView(TAB_HOME)
        }
    }

    /**
     * The menu tab hides the sub action bar and turns off pull-to-refresh; the other three show it
     * and allow refresh. Positions outside 0 to 3 change nothing.
     */
    private fun updateActionBarForPosition(position: Int) {
        when (position) {
            TAB_HOME -> {
                customSubActionBar.run {
                    visibility = View.VISIBLE
                    setHomeTitle(TAB_HOME)
                }
                setIsSwipeRefreshEnable(true)
            }
            TAB_MEAL -> {
                customSubActionBar.run {
                    visibility = View.VISIBLE
                    setHomeTitle(TAB_MEAL)
                }
                setIsSwipeRefreshEnable(true)
            }
            TAB_ACTIVITY -> {
                customSubActionBar.run {
                    visibility = View.VISIBLE
                    setHomeTitle(TAB_ACTIVITY)
                }
                setIsSwipeRefreshEnable(true)
            }
            TAB_MENU -> {
                customSubActionBar.run {
                    setHomeTitle(TAB_MENU)
                    visibility = View.GONE
                }
                setIsSwipeRefreshEnable(false)
            }
        }
    }

    /**
     * Looks up the action bar by id and sets the badge only when the profile has a non-empty
     * ctmsPrgSeq; a missing view is skipped.
     */
    private fun updateCoachingBadgeCount(messageCount: Int) {
        val customActionBar = findViewById<CustomActionBar?>(R.id.custom_actionbar)
        customActionBar?.run {
            if (StringUtil.isNotEmpty(CommonUtil.getProfile(mContext)?.profile?.ctmsPrgSeq)) {
                isRightMenuCoachingBadgeCount(messageCount)
            }
        }
    }
}
