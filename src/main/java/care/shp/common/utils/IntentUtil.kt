/*
 * Builds and launches the app's Android intents: it opens screens inside the app, system settings,
 * browsers and the Play Store, and it starts a foreground service. Each method is stateless; it
 * fills one Intent with class, flags and named extras and then hands it to Context.startActivity
 * or to the BaseActivity/BaseFragment launchActivityForResult helper with a fixed request code.
 * The receiving screens read the extras back under the same string keys, so a key or its type must
 * change on both sides together. Pending intents get their mutability flags from
 * getPendingIntentFlag.
 */
package care.shp.common.utils

import android.app.ActivityManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

import androidx.core.net.toUri

import care.shp.R
import care.shp.background.HealthConnectUtil
import care.shp.ble.ui.activity.BluetoothLeCheckUpActivity
import care.shp.common.base.activity.BaseActivity
import care.shp.common.base.activity.WebViewActivity
import care.shp.common.base.fragment.BaseFragment
import care.shp.common.constants.SHPConstant
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.util.AppUtil
import care.shp.model.server.HomeDashboardModel
import care.shp.proto.DeveloperActivity
import care.shp.proto.QRAccountActivity
import care.shp.proto.pi.activity.FitnessHomeActivity
import care.shp.proto.pi.activity.FitnessSearchActivity
import care.shp.services.auth.activity.IntroActivity
import care.shp.services.auth.activity.LoginActivity
import care.shp.services.challenge.activity.ChallengeActivity
import care.shp.services.challenge.model.DeepLinkData
import care.shp.services.coaching.list.CoachingActivity
import care.shp.services.dashboard.activity.activity.ActivitySelectExerciseActivity
import care.shp.services.dashboard.article.activity.ArticleActivity
import care.shp.services.dashboard.article.activity.ArticleDetailActivity
import care.shp.services.dashboard.diary.activity.DiaryActivity
import care.shp.services.dashboard.diary.activity.DiaryInputSleepActivity
import care.shp.services.dashboard.diary.activity.DiaryInputWaterActivity
import care.shp.services.dashboard.home.activity.GroundActivity
import care.shp.services.dashboard.home.activity.QRCodeActivity
import care.shp.services.dashboard.meal.activity.MealSaveActivity
import care.shp.services.dashboard.meal.activity.MealSearchMultipleActivity
import care.shp.services.dashboard.menu.activity.HealthReportActivity
import care.shp.services.dashboard.menu.activity.ProgramReportActivity
import care.shp.services.dashboard.menu.activity.SettingActivity
import care.shp.services.dashboard.menu.activity.SettingWearableActivity
import care.shp.services.dashboard.menu.activity.UseFAQListActivity
import care.shp.services.dashboard.menu.activity.UseGuideListActivity
import care.shp.services.dashboard.menu.activity.UseInquiryActivity
import care.shp.services.dashboard.menu.activity.UseNoticeListActivity
import care.shp.services.goal.activity.GoalSettingActivity
import care.shp.services.healthdata.activity.HealthConnectActivity
import care.shp.services.healthdata.activity.HealthConnectGuideActivity
import care.shp.services.mission.activity.MissionActivity
import care.shp.services.mission.model.data.MissionItem
import care.shp.services.my_body.activity.MyBodyActivity
import care.shp.services.my_body.activity.MyBodyDetailActivity
import care.shp.services.my_body.activity.MyBodyInputActivity
import care.shp.services.shopping.activity.SHPMallActivity
import care.shp.services.vod.activity.VodMainActivity

import java.util.Calendar
import java.util.Date

object IntentUtil {
    /**
     * Computed on every read as getPendingIntentFlag(0), which yields FLAG_IMMUTABLE on every SDK
     * level: on Android 12+ zero is neither UPDATE_CURRENT nor mutable, so IMMUTABLE is ORed in;
     * below that the zero branch sets IMMUTABLE directly.
     */
    val pendingIntentFlag: Int get() = getPendingIntentFlag(0)

    // From Android 12 on, UPDATE_CURRENT also gets MUTABLE and other flags also get IMMUTABLE
    fun getPendingIntentFlag(flag: Int): Int {
        var newFlag = flag
        // The match on UPDATE_CURRENT is exact equality, so a combination such as UPDATE_CURRENT
        // or ONE_SHOT does not get MUTABLE and falls through to IMMUTABLE. A caller that already
        // set MUTABLE keeps its flag unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            newFlag = if (flag == PendingIntent.FLAG_UPDATE_CURRENT) {
                flag or PendingIntent.FLAG_MUTABLE
            } else if ((flag and PendingIntent.FLAG_MUTABLE) != 0) {
                flag
            } else {
                flag or PendingIntent.FLAG_IMMUTABLE
            }
        } else if (flag == 0) {
            newFlag = PendingIntent.FLAG_IMMUTABLE
        }
        return newFlag
    }

    @Suppress("deprecation")
    fun checkBatterySetting(activity: BaseActivity) {
        try {
            val packageName = activity.packageName
            val pm: PowerManager = activity.getSystemService(
                Context.POWER_SERVICE
            ) as PowerManager
            val activityManager: ActivityManager = activity.getSystemService(
                Context.ACTIVITY_SERVICE
            ) as ActivityManager

            // The check runs only on Android 9+ and only prompts when the system reports the app
            // as background restricted; otherwise nothing is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (activityManager.isBackgroundRestricted) {
                    DialogUtil.showConfirmDialog(
                        activity,
                        activity.getString(R.string.common_dialog_confirm_background_limits),
                        object : IDialogButtonListener() {
                            // The confirm button opens this app's details page in system settings,
                            // where the user can lift the restriction. Any exception in this
                            // method is caught and ignored, so callers get no error.
                            override fun onRightClick() {
                                val i = Intent()
                                i.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                i.data = Uri.parse("package:$packageName")
                                activity.startActivity(i)
                            }
                        }
                    )
                }
            }
        } catch (e: Exception) {
        }
    }

    fun getNotificationIntent(context: Context, mode: Int = 0): Intent {
        return Intent(context, IntroActivity::class.java).apply {
            // NEW_TASK with CLEAR_TASK removes the existing task, so IntroActivity becomes the
            // root. "commonNotiKey" is always set; "notificationMode" is added only when mode is
            // non-zero, so the default of 0 leaves the extra absent.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("commonNotiKey", true)

            if (mode != 0) {
                putExtra("notificationMode", mode)
            }
        }
    }

    fun getPendingIntent(context: Context, action: String): PendingIntent {
        // Request code 0 and an Intent carrying only the action mean that repeated calls with the
        // same action refer to the same broadcast PendingIntent. The flag is always immutable.
        return PendingIntent.getBroadcast(context, 0, Intent(action), pendingIntentFlag)
    }

    fun getStartWebViewIntent(
        activity: BaseActivity, url: String?, isNotificationMode: Boolean = false
    ): Intent {
        return Intent().apply {
            setClass(activity, WebViewActivity::class.java)
            // With SINGLE_TOP and CLEAR_TOP, an existing WebViewActivity is brought forward and
            // given this intent instead of a second copy being stacked. NEW_TASK lets the intent
            // be started from a non-activity context. The url may be null.
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("notificationMode", isNotificationMode)
            putExtra("webUrl", url)
        }
    }

    fun goExerciseActivity(activity: BaseActivity, isMets: Boolean) {
        val intent = Intent().setClass(
            activity, ActivitySelectExerciseActivity::class.java
        )
        // The screen is started for a result with request code 23; the isMets argument is not
        // placed on the intent.
        activity.launchActivityForResult(intent, 23)
    }

    fun moveChromeForUseInfo(context: Context?, url: String) {
        try {
            if (context != null) {
                // The given path is appended to SHPConstant.Url.BASE_URL. The intent is pinned to
                // the Chrome package only when it is installed; otherwise the system picks a
                // viewer. A null context does nothing, and start failures are caught and ignored.
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(SHPConstant.Url.BASE_URL + url)
                )
                if (AppUtil.isAppsInstalled(context, "com.android.chrome")) {
                    intent.setPackage("com.android.chrome")
                }
                context.startActivity(intent)
            }
        } catch (e: Exception) {
        }
    }

    fun moveGroundActivity(context: Context?, deepLinkData: DeepLinkData?) {
        if (context == null) {
            return
        }
        val intent = Intent()
        intent.setClass(context, GroundActivity::class.java)
        // Clearing the task makes GroundActivity the only screen in the stack. The deep link data
        // is passed even when null, and the sign-in analytics event is logged after the start
        // call.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra("deep_link_data", deepLinkData)
        context.startActivity(intent)
        AnalyticsUtil.analyticsSignInEvent(context)
    }

    fun openBrowser(context: Context?, uri: String) {
        val i = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        // NEW_TASK allows this to be called with an application context. A null context silently
        // skips the start.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context?.startActivity(i)
    }

    /**
     * Play Store 이동
     *
     * @param context    Context
     * @param packageNam 이동할 앱의 Package Name
     */
    fun openPlayStore(context: Context, packageNam: String) {
        // Uses the market scheme, so it relies on an installed store app to handle the intent.
        val uri = "market://details?id=$packageNam".toUri()
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    fun startAccountQRCodeActivity(context: Context) {
        context.startActivity(Intent(context, QRAccountActivity::class.java))
    }

    fun startActivitySelectExerciseActivity(context: Context) {
        context.startActivity(Intent().setClass(
            context, ActivitySelectExerciseActivity::class.java)
        )
    }

    fun startAppSettings(activity: BaseActivity?) {
        if (activity == null) {
            return
        }

        // Opens this package's details page in system settings for a result with request code 6. A
        // null activity returns without doing anything.
        val intent = try {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.parse("package:${activity.packageName}")
            }
        } catch (e: ActivityNotFoundException) {
            Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
        }
        activity.launchActivityForResult(
            intent, 6
        )
    }

    fun startArticleDetailActivity(
        context: Context, articleInfo: HomeDashboardModel.ArticleInfo
    ) {
        val intent = Intent()
        intent.setClass(context, ArticleDetailActivity::class.java)
        intent.putExtra("seq", articleInfo.articleSeq)
        // SINGLE_TOP with CLEAR_TOP reuses an ArticleDetailActivity that is already in the task,
        // clearing any screens above it. The article is identified only by its articleSeq.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
            Intent.FLAG_ACTIVITY_CLEAR_TOP
        context.startActivity(intent)
    }

    fun startBodyCheckActivity(context: Context) {
        context.startActivity(Intent(context, BluetoothLeCheckUpActivity::class.java))
    }

    fun startChallengeActivity(
        context: Context, info: HomeDashboardModel.ChallengeInfo? = null
    ) {
        val intent = Intent(context, ChallengeActivity::class.java)
        // The dashboard info is optional and is put as null when the default is used.
        intent.putExtra("challenge_dashboard_data", info)
        context.startActivity(intent)
    }

    fun startCoachActivity(context: Context) {
        context.startActivity(Intent(context, CoachingActivity::class.java))
    }

    fun startDevelopmentActivity(context: Context) {
        context.startActivity(Intent(context, DeveloperActivity::class.java))
    }

    fun startDiaryView(context: Context, pageType: Int = 0, diaryType: Int = 0, date: String? = null) {
        val intent = Intent(context, DiaryActivity::class.java)

        // All three extras are always written, even at their defaults of 0, 0 and null.
        intent.putExtra("diaryPosition", pageType)
        intent.putExtra("diaryType", diaryType)
        intent.putExtra("diaryDate", date)
        context.startActivity(intent)
    }

    fun startFAQActivity(context: Context) {
        context.startActivity(Intent(context, UseFAQListActivity::class.java))
    }

    fun startFitnessCenterActivity(context: Context) {
        val intent = Intent(context, WebViewActivity::class.java)
        // Passes a relative path as "webUrl". Unlike getStartWebViewIntent, this sets no launch
        // flags and no "notificationMode" extra.
        intent.putExtra(
            "webUrl",
            "/web/workout/workoutFitnessInfo.view"
        )
        context.startActivity(intent)
    }

    fun startFitnessCenterDEVActivity(context: Context) {
        val profile = CommonUtil.getProfile(context)?.profile
        // A missing profile and a profile without piProfileInfo are handled alike: a confirm
        // dialog is shown, and only its right button opens FitnessSearchActivity. Otherwise
        // FitnessHomeActivity opens directly.
        if (profile?.piProfileInfo == null) {
            DialogUtil.showConfirmDialog(
                context,
                R.string.fitness_dialog_auth_title,
                R.string.fitness_dialog_auth_message,
                R.string.sign_up_do_auth,
                object : IDialogButtonListener() {
                    override fun onRightClick() {
                        context.startActivity(Intent(context, FitnessSearchActivity::class.java))
                    }
                })
        } else {
            context.startActivity(Intent(context, FitnessHomeActivity::class.java))
        }
    }

    fun startGoalSettingActivity(context: Context) {
        context.startActivity(Intent(context, GoalSettingActivity::class.java))
    }

    fun startGuideActivity(context: Context) {
        context.startActivity(Intent(context, UseGuideListActivity::class.java))
    }

    fun startHealthConnectActivity(context: Context) {
        val healthConnectUtil = HealthConnectUtil.instance
        // Nothing opens when HealthConnectUtil fails to initialize. When it succeeds, the stored
        // Samsung Health preference chooses between the main screen and the guide screen.
        if (healthConnectUtil.initialize(context)) {
            val isUsedSamsungHealth = PreferencesUtil.isSamsungHealthDataEnabled(context)
            val target = if (isUsedSamsungHealth) {
                HealthConnectActivity::class.java
            } else {
                HealthConnectGuideActivity::class.java
            }
            context.startActivity(Intent(context, target))
        }
    }

    fun startHealthRankActivity(context: Context) {
        // Delegates to startDiaryView with page 1 and type 0.
        startDiaryView(context, 1, 0, null)
    }

    fun startInquiryActivity(context: Context) {
        context.startActivity(Intent(context, UseInquiryActivity::class.java))
    }

    fun startLoginActivity(context: Context?, deepLinkData: DeepLinkData? = null) {
        // The deep link extra is added only when data is given. NEW_TASK with CLEAR_TASK leaves
        // LoginActivity as the only screen, and a null context skips the start.
        val loginIntent = Intent(context, LoginActivity::class.java)
        if (deepLinkData != null) {
            loginIntent.putExtra("deep_link_data", deepLinkData)
        }

        loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        context?.startActivity(loginIntent)
    }

    fun startMealSaveActivity(context: Context, date: Date, fragment: BaseFragment) {
        val intent = Intent(context, MealSaveActivity::class.java)

        val cal = Calendar.getInstance()
        cal.time = date

        val today = Calendar.getInstance()
        today[Calendar.HOUR_OF_DAY] = 0
        today[Calendar.MINUTE] = 0
        today[Calendar.SECOND] = 0
        today[Calendar.MILLISECOND] = 0

        // Calendar equality holds only when the date is exactly today's local midnight. For
        // example, a date of today 00:00 or of tomorrow gets the current clock time of day, such
        // as 14:05:33.120, so the meal is stamped at the moment of entry. A past date such as
        // yesterday 09:00 keeps its own time.
        if (cal == today || cal.after(today)) {
            val currentTime = Calendar.getInstance()
            cal[Calendar.HOUR_OF_DAY] = currentTime[Calendar.HOUR_OF_DAY]
            cal[Calendar.MINUTE] = currentTime[Calendar.MINUTE]
            cal[Calendar.SECOND] = currentTime[Calendar.SECOND]
            cal[Calendar.MILLISECOND] = currentTime[Calendar.MILLISECOND]
        }
        // A Date is stored under the intake-date key; setRequestInputMeal stores a String under
        // the same key for a different screen.
        intent.putExtra("ARGUMENT_INTAKE_DATE", cal.time)
        intent.putExtra("ARGUMENT_START_FROM", "MEAL_TAP")
        fragment.launchActivityForResult(
            intent, 100
        )
    }

    fun startMissionActivity(context: Context) {
        context.startActivity(Intent(context, MissionActivity::class.java))
    }

    fun startMyBodyActivity(
        activity: BaseActivity,
        index: Int = 0,
        requestCode: Int = 16
    ) {
        // "intent_from" carries the caller's simple class name so the opened screen can tell who
        // launched it. The request code defaults to 16.
        activity.launchActivityForResult(Intent().apply {
            setClass(activity, MyBodyActivity::class.java)
            putExtra("my_body_category_index", index)
            putExtra(
                "intent_from", activity.javaClass.simpleName
            )
        }, requestCode)
    }

    fun startMyBodyDetailActivity(
        activity: BaseActivity, index: Int = 0
    ) {
        activity.launchActivityForResult(Intent().apply {
            setClass(activity, MyBodyDetailActivity::class.java)
            putExtra("my_body_category_index", index)
            putExtra(
                "intent_from", activity.javaClass.simpleName
            )
        }, 16)
    }

    fun startMyBodyInputActivity(
        activity: BaseActivity,
        index: Int = 0,
        missionItem: MissionItem? = null,
        requestCode: Int = 16
    ) {
        activity.launchActivityForResult(Intent().apply {
            setClass(activity, MyBodyInputActivity::class.java)
            putExtra("my_body_category_index", index)
            putExtra(
                "intent_from", activity.javaClass.simpleName
            )
            // The mission item may be null and is still put on the intent.
            putExtra("mission_detail_info", missionItem)
        }, requestCode)
    }

    fun startNoticeActivity(context: Context) {
        context.startActivity(Intent(context, UseNoticeListActivity::class.java))
    }

    fun startProgramReport(context: Context) {
        context.startActivity(Intent(context, ProgramReportActivity::class.java))
    }

    fun startQRCodeActivity(context: Context) {
        context.startActivity(Intent(context, QRCodeActivity::class.java))
    }

    fun startSHPMallActivity(context: Context, param: String? = "") {
        val intent = Intent()
        intent.setClass(context, SHPMallActivity::class.java)
        // The parameter defaults to an empty string but may also be null. SINGLE_TOP with
        // CLEAR_TOP reuses a mall screen that is already open.
        intent.putExtra("deep_link_parameter", param)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        context.startActivity(intent)
    }

    fun startService(context: Context, cls: Class<*>) {
        // The service starts only when a stored profile exists; a null or empty profile makes this
        // a no-op.
        if (PreferencesUtil.getProfile(context).isNullOrEmpty()) {
            return
        }

        val serviceIntent = Intent(context, cls)
        var log: String = context.javaClass.simpleName

        // The service is started only when it is not already running, so repeated calls do not
        // start it again. Each outcome is appended to a log line that begins with the calling
        // context's class name.
        if (!AppUtil.isServiceRunning(context, cls)) {
            context.startForegroundService(serviceIntent)
            log += " :: isServiceRunning ==> startForegroundService\n"
        } else {
            log += " :: isServiceRunning ==> Still Alive StepCounterService\n"
        }

        DeLog.logStepCount(log)
    }

    fun startSettingActivity(context: Context) {
        context.startActivity(Intent(context, SettingActivity::class.java))
    }

    fun startSleepDiaryActivity(fragment: BaseFragment, isInput: Boolean = false) {
        // Input mode opens the sleep entry screen for a result with request code 36. Otherwise the
        // diary view opens at page 0 with type 4, using the fragment's host activity as context.
        if (isInput) {
            val intent = Intent(
                fragment.requireActivity(), DiaryInputSleepActivity::class.java
            )
            fragment.launchActivityForResult(
                intent, 36
            )
        } else {
            startDiaryView(fragment.requireActivity(), 0, 4, null)
        }
    }

    fun startStoryActivity(context: Context) {
        val intent = Intent()
        intent.setClass(context, ArticleActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
            Intent.FLAG_ACTIVITY_CLEAR_TOP
        context.startActivity(intent)
    }

    fun startVodActivity(context: Context, pageIndex: Int = 0, weekBelongTo: Int? = 0) {
        val intent = Intent(context, VodMainActivity::class.java)
        intent.putExtra("pageIndex", pageIndex)
        // weekBelongTo is nullable, so a null value is put on the intent as is.
        intent.putExtra("weekBelongTo", weekBelongTo)
        context.startActivity(intent)
    }

    fun startWaterActivity(fragment: BaseFragment, isInput: Boolean = false) {
        // A fragment that is not attached has no context, so the method returns early. Input mode
        // uses request code 35, and the diary view uses page 0 with type 2.
        val context = fragment.context ?: return

        if (isInput) {
            val intent = Intent(context, DiaryInputWaterActivity::class.java)
            fragment.launchActivityForResult(
                intent, 35
            )
        } else {
            startDiaryView(context, 0, 2, null)
        }
    }

    fun startWearableActivity(context: Context) {
        context.startActivity(Intent(context, SettingWearableActivity::class.java))
    }

    fun startWebPage(context: Context, uri: String) {
        val i = Intent(Intent.ACTION_VIEW)
        // Unlike openBrowser, this adds no NEW_TASK flag and takes a non-null context.
        i.setData(uri.toUri())
        context.startActivity(i)
    }

    fun startWebView(
        activity: BaseActivity, url: String?,
        requestCode: Int = -1,
        isNotificationMode: Boolean = false
    ) {
        // Builds the intent with the same flags and extras as getStartWebViewIntent and launches
        // it with the given request code, which defaults to -1.
        val intent = getStartWebViewIntent(activity, url, isNotificationMode)
        activity.launchActivityForResult(intent, requestCode)
    }

    fun startWeeklyReportActivity(context: Context) {
        context.startActivity(Intent(context, HealthReportActivity::class.java))
    }

    /**
     * Generates overloads for Java callers, so the trailing meal type and intake date may be
     * omitted there.
     */
    @JvmOverloads
    fun setRequestInputMeal(
        activity: BaseActivity, keyword: String?,
        inputMethod: String?, mealType: String? = null,
        intakeDate: String? = null
    ) {
        // Opens the meal search screen for a result with request code 18. All four extras are
        // always written, and any of them may be null.
        activity.launchActivityForResult(Intent(
            activity, MealSearchMultipleActivity::class.java).apply {
            putExtra("ARGUMENT_SEARCH_KEYWORD", keyword)
            putExtra("ARGUMENT_START_FROM", inputMethod)
            putExtra("ARGUMENT_MEAL_TYPE", mealType)
            putExtra("ARGUMENT_INTAKE_DATE", intakeDate)
        }, 18)
    }
}
