/*
 * Sends analytics events to Firebase Analytics through the FirebaseAnalytics instance held by
 * SHPApplication, covering screen views, sign-in and button-tap tracking. Screen tracking starts
 * from calculateApiEvent, which maps an API path, web view path or activity class name to a string
 * resource; trackScreenResource resolves it and trackScreen posts logScreenView onto the main
 * looper. Tap tracking goes through trackingEvent, which merges a persistent list of static
 * key/value pairs into every bundle it sends. That list lives for the process and keeps growing
 * until clearStaticParameter or clearStartParameter removes entries, so the parameters a later
 * event carries depend on earlier calls.
 */
package care.shp.common.utils

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import care.shp.R
import care.shp.SHPApplication
import care.shp.library.util.AppUtil
import care.shp.library.util.DateUtil
import care.shp.services.dashboard.home.activity.QRCodeActivity
import care.shp.services.shopping.activity.SHPMallActivity
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Date

object AnalyticsUtil {

    /**
     * Shared by every trackingEvent call until it is cleared. Entries are appended without a key
     * check, so the same key can appear more than once; when the bundle is built the later entry
     * wins, because Bundle.putString replaces an existing key.
     */
    private val staticParameters = ArrayList<Pair<String, String>>()
    /**
     * Passes straight through to the application's FirebaseAnalytics instance, so the property
     * applies to every event logged after it.
     */
    fun setUserProperty(key: String, value: String) {
        SHPApplication.getInstance().firebaseAnalytics.setUserProperty(key, value)
    }

    /**
     * Wraps the name in the standard SCREEN_VIEW event under the SCREEN_NAME parameter. It is only
     * reached through the main-looper post in trackScreen.
     */
    private fun logScreenView(screenName: String) {
        val bundle = Bundle()
        bundle.putString(
            FirebaseAnalytics.Param.SCREEN_NAME,
            screenName
        )
        SHPApplication.getInstance().firebaseAnalytics.logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW, bundle
        )
    }

    /**
     * The standard LOGIN event is sent with the current local time, formatted "yyyy-MM-dd
     * HH:mm:ss", under the METHOD key and the installed app version name under GROUP_ID.
     */
    private fun logLoginEvent(context: Context) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.METHOD, DateUtil.format(Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss"))
        bundle.putString(FirebaseAnalytics.Param.GROUP_ID, AppUtil.getLocalAppVersionName(context))
        SHPApplication.getInstance().firebaseAnalytics.logEvent(
            FirebaseAnalytics.Event.LOGIN, bundle
        )
    }

    fun analyticsSignInEvent(context: Context) {
        // Posting means the event is logged later on the main thread, even when the caller is
        // already on it. The context is held by the posted lambda until the event runs.
        Handler(Looper.getMainLooper()).post {
            logLoginEvent(context)
        }
    }

    /**
     * eventId defaults to "tap_button". A non-null staticParam is stored before the bundle is
     * built, so it is sent with this event and also with every later one until it is removed.
     */
    fun trackingEvent(eventId: String = "tap_button", actionId: String, param: Array<Pair<String, String>>, staticParam: Pair<String, String>? = null) {
        staticParam?.let {
            staticParameters.add(it)
        }
        val bundle = Bundle()
        // The keys are written in a fixed order: action_id, then action_at, then the static pairs,
        // then param. A later write replaces an earlier value for the same key. For example, a
        // static ("screen","A") and a param ("screen","B") send screen=B.
        bundle.putString("action_id", actionId)
        // Timestamp of the tap in the format "yyyy/MM/dd_HH:mm:ss". It is a different format from
        // the one logLoginEvent uses.
        bundle.putString("action_at", DateUtil.getTodayDate("yyyy/MM/dd_HH:mm:ss"))
        staticParameters.forEach {
            bundle.putString(it.first, it.second)
        }
        param.forEach {
            bundle.putString(it.first, it.second)
        }
        SHPApplication.getInstance().firebaseAnalytics.logEvent(
            eventId, bundle
        )
    }

    /**
     * Drops every static parameter, so later trackingEvent calls carry only action_id, action_at
     * and their own param pairs.
     */
    fun clearStaticParameter() {
        staticParameters.clear()
    }

    /**
     * Removes only the first entry whose key matches. If the key was added twice, the second entry
     * stays and is still sent. A key that is not present leaves the list unchanged.
     */
    fun clearStartParameter(key: String) {
        staticParameters.find { it.first == key }?.let {
            staticParameters.remove(it)
        }
    }

    /**
     * A null input returns without logging anything. The when branches are tested top to bottom
     * and the first match wins. For that reason longer prefixes come first: "/api/profile/update"
     * is tested before "/api/profile", and "dailyExerciseDetail" before "dailyExercise". Any other
     * value goes to the else branch at the bottom.
     */
    fun calculateApiEvent(context: Context, szUrl: String?) {
        if (szUrl == null){
            return
        }
        when {
//            24 HRS MOVEMENT
            szUrl.startsWith(QRCodeActivity::class.java.simpleName) -> trackScreenResource(context, R.string.analytics_qrcode_fitness_enter)


//              MEAL
            szUrl.startsWith("/api/meal/v3/record/day") -> trackScreenResource(context, R.string.analytics_meal_intake_daily_screen)
            // The meal-detail codes are matched as substrings anywhere in the URL, including the
            // query, and are tested in the order shown. For example,
            // "/api/meal/v3/detail?code=C01302" logs the lunch screen, and a detail URL with none
            // of the codes logs the default screen.
            szUrl.startsWith("/api/meal/v3/detail") -> {
                when {
                    szUrl.contains("C01301") -> {
                        trackScreenResource(context, R.string.analytics_meal_detail_info_morning_screen)
                    }
                    szUrl.contains("C01302") -> {
                        trackScreenResource(context, R.string.analytics_meal_detail_info_lunch_screen)
                    }
                    szUrl.contains("C01303") -> {
                        trackScreenResource(context, R.string.analytics_meal_detail_info_dinner_screen)
                    }
                    szUrl.contains("C01304") -> {
                        trackScreenResource(context, R.string.analytics_meal_detail_info_snack_screen)
                    }
                    szUrl.contains("C01308") -> {
                        trackScreenResource(context, R.string.analytics_meal_detail_info_drink_screen)
                    }
                    szUrl.contains("C01305") -> {
                        trackScreenResource(context, R.string.analytics_meal_detail_info_night_screen)
                    }
                    else ->{
                        trackScreenResource(context, R.string.analytics_meal_detail_info_default_screen)
                    }
                }
            }
            // The web meal pages are matched by path prefix only, so any query string after the
            // ".view" suffix still matches.
            szUrl.startsWith("/web/meal/searchFood.view") -> trackScreenResource(context, R.string.analytics_web_meal_search_food_screen)
            szUrl.startsWith("/web/meal/drinkInfo.view") -> trackScreenResource(context, R.string.analytics_web_meal_search_drink_screen)
            // The food-group page and the nutrient page share one screen name.
            szUrl.startsWith("/web/meal/infoFoodGroup.view") || szUrl.startsWith("/web/meal/infoNutrient.view") -> trackScreenResource(context, R.string.analytics_web_meal_info_food_group_popup_screen)
            szUrl.startsWith("/web/meal/infoNatrium.view") -> trackScreenResource(context, R.string.analytics_web_meal_info_natrium_popup_screen)
            szUrl.startsWith("/web/meal/infoSugar.view") -> trackScreenResource(context, R.string.analytics_web_meal_info_sugar_popup_screen)
            szUrl.startsWith("/api/meal/v3/recent/list") -> trackScreenResource(context, R.string.analytics_web_input_food)


            // This inner when has no else branch. A detail URL that contains none of "realtime",
            // "fitness" or "manual" logs nothing, and it never falls through to the generic
            // trackScreen. The substrings are tested in order, so a URL containing both "realtime"
            // and "fitness" counts as realtime.
            szUrl.startsWith("/api/activity/exercise/dailyExerciseDetail") -> when {
                szUrl.contains("realtime") -> {
                    trackScreenResource(context, R.string.analytics_activity_daily_exercise_detail_screen)
                }
                szUrl.contains("fitness") -> {
                    trackScreenResource(context, R.string.analytics_activity_exercise_fitness_detail_screen)
                }
                szUrl.contains("manual") -> {
                    trackScreenResource(context, R.string.analytics_activity_exercise_manual_detail_screen)
                }
            }
            // Only reached for dailyExercise URLs that do not start with "dailyExerciseDetail",
            // because the branch above catches those first.
            szUrl.startsWith("/api/activity/exercise/dailyExercise") -> trackScreenResource(context, R.string.analytics_activity_daily_exercise_screen)
            szUrl.startsWith("/api/activity/recommend/list") -> trackScreenResource(context, R.string.analytics_activity_recommend_list_screen)
            // The list path and the saveMulti path are reported as the same screen.
            szUrl.startsWith("/api/activity/exercise/list") || szUrl.startsWith("/api/activity/exercise/saveMulti") -> trackScreenResource(context, R.string.analytics_activity_save_multi_screen)
            szUrl.startsWith("/api/activity/exercise/input/save") -> trackScreenResource(context, R.string.analytics_activity_input_save_screen)


//            CALORIE BALANCE
            szUrl.startsWith("/api/caloriebalance/statistics/calorie") -> trackScreenResource(context, R.string.analytics_calorie_balance_statics_calorie_screen)
            // Statistics paths are matched by prefix, so a period or date suffix after "walk" or
            // "water" still matches.
            szUrl.startsWith("/api/caloriebalance/statistics/walk") -> trackScreenResource(context, R.string.analytics_calorie_balance_statics_walk_screen)
            szUrl.startsWith("/api/caloriebalance/statistics/water") -> trackScreenResource(context, R.string.analytics_calorie_balance_statics_water_screen)


//            HEARTRATE GRAPH
            szUrl.startsWith("/api/heartrate/graph") -> trackScreenResource(context, R.string.analytics_heartrate_graph_screen)


//            SLEEP GRAPH
            szUrl.startsWith("/api/sleep/graph") -> trackScreenResource(context, R.string.analytics_sleep_graph_screen)


//            HEALTH RANKING
            szUrl.startsWith("/api/healthranking/info") -> trackScreenResource(context, R.string.analytics_healthranking_info_screen)
            // The heart-rate info web page is handled inside the health-ranking group and uses its
            // own screen name.
            szUrl.startsWith("/web/heartrate/infoHeartrate.view") -> trackScreenResource(context, R.string.analytics_web_heartrate_info_info_screen)


//            HEALTH CARE
            szUrl.startsWith("/web/healthcare/healthcarebodyInfo.view") -> trackScreenResource(context, R.string.analytics_web_healthcare_mybody_daily_screen)
            // As with exercise detail, a daily mybody URL with none of the listed codes logs
            // nothing. Codes are substring-matched in the order shown, so C00711 is tested first.
            szUrl.startsWith("/api/healthcare/mybody/daily") -> when {
                szUrl.contains("C00711") -> {
                    trackScreenResource(context, R.string.analytics_healthcare_mybody_daily_obesity_screen)
                }
                szUrl.contains("C00714") -> {
                    trackScreenResource(context, R.string.analytics_healthcare_mybody_daily_cholesterol_screen)
                }
                szUrl.contains("C00715") -> {
                    trackScreenResource(context, R.string.analytics_healthcare_mybody_daily_liver_function_screen)
                }
                szUrl.contains("C00713") -> {
                    trackScreenResource(context, R.string.analytics_healthcare_mybody_daily_blood_pressure_screen)
                }
                szUrl.contains("C00712") -> {
                    trackScreenResource(context, R.string.analytics_healthcare_mybody_daily_blood_sugar_screen)
                }
            }
            // Each health-care input page has its own screen name, matched by prefix on the full
            // ".view" path.
            szUrl.startsWith("/web/healthcare/healthcareCardiovascularTest.view") -> trackScreenResource(context, R.string.analytics_web_healthcare_cardiovascular_test_screen)
            szUrl.startsWith("/web/healthcare/healthcareTotalInput.view") -> trackScreenResource(context, R.string.analytics_web_healthcare_total_input_screen)
            szUrl.startsWith("/web/healthcare/healthcareObesityInput.view") -> trackScreenResource(context, R.string.analytics_web_healthcare_obesity_input_screen)
            szUrl.startsWith("/web/healthcare/healthcareCholesterolInput.view") -> trackScreenResource(context, R.string.analytics_web_healthcare_cholesterol_input_screen)
            szUrl.startsWith("/web/healthcare/healthcareLiverInput.view") -> trackScreenResource(context, R.string.analytics_web_healthcare_liver_input_screen)
            szUrl.startsWith("/web/healthcare/healthcareBloodPressureInput.view") -> trackScreenResource(context, R.string.analytics_web_healthcare_blood_pressure_input_screen)
            szUrl.startsWith("/web/healthcare/healthcareBloodSugarInput.view") -> trackScreenResource(context, R.string.analytics_web_healthcare_blood_sugar_input_screen)


//            SETTING
            szUrl.startsWith("/api/setting/quick-menu") -> trackScreenResource(context, R.string.analytics_setting_quick_menu_screen)

            // These settings prefixes include their query strings, so the query must appear
            // exactly as written and in that order for the branch to match.
            szUrl.startsWith("/web/setting/license.view") -> trackScreenResource(context, R.string.analytics_web_setting_license_screen)
            szUrl.startsWith("/web/setting/useTerms.view") -> trackScreenResource(context, R.string.analytics_web_setting_use_terms_screen)
            szUrl.startsWith("/web/setting/infoService.view?info=service") -> trackScreenResource(context, R.string.analytics_web_setting_info_service_screen)
            szUrl.startsWith("/web/setting/infoService.view?info=service") -> trackScreenResource(context, R.string.analytics_web_setting_info_sns_personal_collect_view_screen)
            szUrl.startsWith("/web/setting/infoPersonal.view") -> trackScreenResource(context, R.string.analytics_web_setting_info_personal_collect_view_screen)
            szUrl.startsWith("/web/setting/infoSnsService.view?info=service") -> trackScreenResource(context, R.string.analytics_web_setting_info_sns_service_view_screen)
            szUrl.startsWith("/web/setting/infoService.view?info=service") -> trackScreenResource(context, R.string.analytics_web_setting_info_service_view_screen)
            szUrl.startsWith("/web/setting/infoPersonal.view") -> trackScreenResource(context, R.string.analytics_web_setting_info_personal_view_screen)
            szUrl.startsWith("/web/setting/infoSnsMarketing.view") -> trackScreenResource(context, R.string.analytics_web_setting_info_sns_marketing_view_screen)
            szUrl.startsWith("/web/setting/infoMarketing.view") -> trackScreenResource(context, R.string.analytics_web_setting_info_marketing_view_screen)
            szUrl.startsWith("/web/setting/infoSnsSensitive.view") -> trackScreenResource(context, R.string.analytics_web_setting_info_sns_sensitive_view_screen)
            szUrl.startsWith("/web/setting/infoSensitive.view") -> trackScreenResource(context, R.string.analytics_web_setting_info_sensitive_view_screen)
            szUrl.startsWith("/web/setting/faqList.view") -> trackScreenResource(context, R.string.analytics_web_setting_faq_list_screen)
            // The same noticeList page is told apart by the isMsg query value: "false" logs the
            // notice list here, and "true" logs the message list two branches below.
            szUrl.startsWith("/web/setting/noticeList.view?isMsg=false") -> trackScreenResource(context, R.string.analytics_web_setting_notice_list_screen)
            szUrl.startsWith("/web/setting/contactUs.view") -> trackScreenResource(context, R.string.analytics_web_setting_contact_us_screen)
            szUrl.startsWith("/web/setting/noticeList.view?isMsg=true") -> trackScreenResource(context, R.string.analytics_web_setting_message_list_screen)

//            SURVEY
            szUrl.startsWith("/web/survey/surveyMain.view") -> trackScreenResource(context, R.string.analytics_survey_main_screen)
            // Survey pages are matched by prefix, so query parameters after ".view" do not change
            // the screen.
            szUrl.startsWith("/web/survey/surveyMeal.view") -> trackScreenResource(context, R.string.analytics_survey_meal_screen)

//            PROFILE
            szUrl.startsWith("/api/profile/update") -> trackScreenResource(context, R.string.analytics_profile_update_screen)
            // Catches every other "/api/profile" path. The update path is handled by the branch
            // above.
            szUrl.startsWith("/api/profile") -> trackScreenResource(context, R.string.analytics_profile_screen)
            szUrl.startsWith("/web/goal/goalInfo.view") -> trackScreenResource(context, R.string.analytics_web_goal_goal_info_screen)
            // Goal info and goal modify are separate pages, so each has its own screen name.
            szUrl.startsWith("/web/goal/goalModify.view") -> trackScreenResource(context, R.string.analytics_web_modify_goal)

//            WORK OUT
            szUrl.startsWith("/web/workout/workoutFitnessInfoImg.view") -> trackScreenResource(context, R.string.analytics_web_workout_fitness_info_img_screen)
            // The "InfoImg" prefix is tested first. "workoutFitnessInfoImg.view" does not start
            // with "workoutFitnessInfo.view", so the two never overlap.
            szUrl.startsWith("/web/workout/workoutFitnessInfo.view") -> trackScreenResource(context, R.string.analytics_web_workout_fitness_info_screen)

//            EVENT
            szUrl.startsWith("/web/event/eventList.view") -> trackScreenResource(context, R.string.analytics_web_event_list_screen)
            // The mobile report pages sit inside the event group and each maps to its own screen
            // name.
            szUrl.startsWith("/web/mobilereport/report_list.view") -> trackScreenResource(context, R.string.analytics_web_mobile_report_list_screen)
            szUrl.startsWith("/web/mobilereport/report_home.view") -> trackScreenResource(context, R.string.analytics_web_mobile_report_home_screen)
            szUrl.startsWith("/web/mobilereport/premiumHome.view") -> trackScreenResource(context, R.string.analytics_web_mobile_report_premium_home_screen)

//          CTMS
            szUrl.startsWith("/web/ctms/coaching_list.view") || szUrl.startsWith("/web/ctms/coaching_view.view") -> trackScreenResource(context, R.string.analytics_web_ctms_coaching_screen)


//              MALL
            szUrl.startsWith(SHPMallActivity::class.java.simpleName) -> trackScreenResource(context, R.string.analytics_mall_main_screen)


//              HOME DASHBOARD
            szUrl.startsWith("/api/home/dashboard/v3") -> trackScreenResource(context, R.string.analytics_home_dashboard_screen)


            else -> trackScreen(context, szUrl)
        }

    }

    /**
     * Resolves the resource id through the given context's resources before delegating. An id that
     * does not name a string resource throws Resources.NotFoundException on the calling thread,
     * before anything is posted.
     */
    fun trackScreenResource(context: Context, screenName: Int) {
        trackScreen(context, context.resources.getString(screenName))
    }

    /**
     * Logs only when the context is an Activity. A null context or a non-Activity context, such as
     * the application, is dropped without an event. The check runs on the caller's thread, while
     * the event itself is posted to the main looper.
     */
    fun trackScreen(context: Context?, screenName: String) {
        if (context != null && context is Activity) {
            Handler(Looper.getMainLooper()).post {
                logScreenView(screenName)
            }
        }
    }
}
