/*
 * Converts between meal-type codes, MealType values, localized meal titles and times of day, maps
 * allergy codes to a name and icon, and records water intake. The string getMealType overload
 * normalizes a date string into a Date. The Date overload wraps that in a Calendar, and the
 * Calendar overload holds the time-window rules. The getMealTitle overloads and
 * getMealType(Context, String) read string resources, so they need a Context and fall back to
 * fixed results without one. setWaterData writes to the application database first, then reads the
 * day's total back to decide whether to send the goal broadcast.
 */
package care.shp.common.utils.shp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Pair
import care.shp.R
import care.shp.SHPApplication
import care.shp.library.util.AppUtil
import care.shp.library.util.DateUtil
import care.shp.services.dashboard.meal.activity.MealSaveActivity.MealType
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object MealUtil {

    /**
     *
     * 식단 저장 페이지 식사 구분 타이틀 제공
     */
    fun getMealTitle(context: Context?, mealType: MealType): String {
        // A null context yields an empty string. Otherwise the when is an exhaustive expression
        // over MealType, so every enum value has a title and no else branch is needed.
        return if (context == null) {
            ""
        } else when (mealType) {
            MealType.BREAKFAST -> context.getString(R.string.meal_detail_morning)
            MealType.LAUNCH -> context.getString(R.string.meal_detail_lunch)
            MealType.DINNER -> context.getString(R.string.meal_detail_dinner)
            MealType.NIGHT -> context.getString(R.string.common_night_meal)
            MealType.SNACK -> context.getString(R.string.meal_detail_snack)
            MealType.OTHER -> context.getString(R.string.common_meal)
        }
    }

    fun getMealType(currentTime: String): String {
        // Slashes and dashes are stripped and the clock part is the current time, so a
        // "yyyy-MM-dd" or "yyyy/MM/dd" string becomes "yyyyMMddHH:mm:ss": the meal of this time
        // of day on that date.
        val nowTime = String.format(
            "%s%s",
            currentTime.replace("-", "").replace("/", ""), DateUtil.format(Date(), "HH:mm:ss", AppUtil.getLocale())
        )
        val f: DateFormat = SimpleDateFormat("yyyyMMddHH:mm:ss", AppUtil.getLocale())
        // A string that still doesn't match the pattern after stripping makes parse throw
        // ParseException, which this method does not catch, so it reaches the caller.
        val nowDate: Date = f.parse(nowTime)
        return getMealType(nowDate)
    }

    fun getMealType(nowDate: Date): String {

        // Calendar.getInstance uses the default time zone and locale, so the hour windows in the
        // Calendar overload are judged in device local time.
        val cal = Calendar.getInstance()
        cal.time = nowDate

        return getMealType(cal)
    }

    /**
     * Each window is built on the same day as cal by copying it and overwriting the clock fields.
     * 05:00:00.000 to 10:59:59.999 gives C01301, 11:00:00.000 to 16:59:59.999 gives C01302,
     * 17:00:00.000 to 22:59:59.999 gives C01303, and every other time gives C01305.
     */
    fun getMealType(cal: Calendar): String {
        // Initial value is only kept if the branch below is skipped by an exception.
        var mealType: String = "C01301"
        try {

            val calST = Calendar.getInstance()
            calST.time = cal.getTime()
            calST.set(Calendar.HOUR_OF_DAY, 5)
            calST.set(Calendar.MINUTE, 0)
            calST.set(Calendar.SECOND, 0)
            calST.set(Calendar.MILLISECOND, 0)

            val calBreakfastET = cal.clone() as Calendar
            calBreakfastET.set(Calendar.HOUR_OF_DAY, 10)
            calBreakfastET.set(Calendar.MINUTE, 59)
            calBreakfastET.set(Calendar.SECOND, 59)
            calBreakfastET.set(Calendar.MILLISECOND, 999)

            val calLaunchST = cal.clone() as Calendar
            calLaunchST.set(Calendar.HOUR_OF_DAY, 11)
            calLaunchST.set(Calendar.MINUTE, 0)
            calLaunchST.set(Calendar.SECOND, 0)
            calLaunchST.set(Calendar.MILLISECOND, 0)

            val calLaunchET = cal.clone() as Calendar
            calLaunchET.set(Calendar.HOUR_OF_DAY, 16)
            calLaunchET.set(Calendar.MINUTE, 59)
            calLaunchET.set(Calendar.SECOND, 59)
            calLaunchET.set(Calendar.MILLISECOND, 999)

            val calDinnerST = cal.clone() as Calendar
            calDinnerST.set(Calendar.HOUR_OF_DAY, 17)
            calDinnerST.set(Calendar.MINUTE, 0)
            calDinnerST.set(Calendar.SECOND, 0)
            calDinnerST.set(Calendar.MILLISECOND, 0)

            val calDinnerET = cal.clone() as Calendar
            calDinnerET.set(Calendar.HOUR_OF_DAY, 22)
            calDinnerET.set(Calendar.MINUTE, 59)
            calDinnerET.set(Calendar.SECOND, 59)
            calDinnerET.set(Calendar.MILLISECOND, 999)

            val midNow = cal.time

            // Both bounds use strict after and before, so an instant exactly on an edge, such as
            // 05:00:00.000, falls through to the else branch. Example: 13:30 fails the first test
            // and passes the second, giving C01302; 23:30 and 04:00 fail all three and give
            // C01305.
            if (midNow.after(calST.time) && midNow.before(calBreakfastET.time)) {
                mealType = "C01301"
            } else if (midNow.after(calLaunchST.time) && midNow.before(calLaunchET.time)) {
                mealType = "C01302"
            } else if (midNow.after(calDinnerST.time) && midNow.before(calDinnerET.time)) {
                mealType = "C01303"
            } else {
                mealType = "C01305"
            }
        } catch (e: ParseException) {
        }

        return mealType
    }

    /**
     *
     * 식단 저장 페이지 식사 구분 타이틀 제공
     */
    fun getMealTitle(context: Context?, mealType: String?): String {
        // A null context gives an empty string, while a null or unrecognized code gives the
        // generic common_meal title. In this mapping C01304 is titled as snack and C01305 as night
        // meal.
        return if (context == null) {
            ""
        } else if (mealType == null) {
            context.getString(R.string.common_meal)
        } else {
            when (mealType) {
                "C01301" -> context.getString(R.string.meal_detail_morning)
                "C01302" -> context.getString(R.string.meal_detail_lunch)
                "C01303" -> context.getString(R.string.meal_detail_dinner)
                "C01304" -> context.getString(R.string.meal_detail_snack)
                "C01305" -> context.getString(R.string.common_night_meal)
                "C01308" -> context.getString(R.string.meal_drink)
                else -> context.getString(R.string.common_meal)
            }
        }
    }

    fun getMealType(context: Context?, mealTypeTitle: String): String {
        // Titles are compared with the meal_lunch, meal_dinner, meal_snack, common_night_meal and
        // meal_drink resources in that order. A null context, or any title matching none of them,
        // returns C01301.
        return if (context == null) {
            "C01301"
        } else if (mealTypeTitle == context.getString(R.string.meal_lunch)) {
            "C01302"
        } else if (mealTypeTitle == context.getString(R.string.meal_dinner)) {
            "C01303"
        } else if (mealTypeTitle == context.getString(R.string.meal_snack)) {
            "C01304"
        } else if (mealTypeTitle == context.getString(R.string.common_night_meal)) {
            "C01305"
        } else if (mealTypeTitle == context.getString(R.string.meal_drink)) {
            "C01308"
        } else {
            "C01301"
        }
    }

    /**
     * Name and icon are chosen together for each C065xx code, so they always describe the same
     * allergen. A null or unknown type falls back to the egg name and icon.
     */
    fun getMealAllergyType(context: Context, type: String?): Pair<String, Int> {

        val name: String
        val icon: Int
        when (type) {
            "C06501" -> {
                icon = R.drawable.icon_diary_allergy_egg
                name = context.getString(R.string.meal_food_allergy_item_egg)
            }
            "C06502" -> {
                icon = R.drawable.icon_diary_allergy_milk
                name = context.getString(R.string.meal_food_allergy_item_milk)
            }
            "C06503" -> {
                icon = R.drawable.icon_diary_allergy_chicken
                name = context.getString(R.string.meal_food_allergy_item_chicken)
            }
            "C06504" -> {
                icon = R.drawable.icon_diary_allergy_beef
                name = context.getString(R.string.meal_food_allergy_item_beef)
            }
            "C06505" -> {
                icon = R.drawable.icon_diary_allergy_buckwheat
                name = context.getString(R.string.meal_food_allergy_item_buckwheat)
            }
            "C06506" -> {
                icon = R.drawable.icon_diary_allergy_wheat
                name = context.getString(R.string.meal_food_allergy_item_wheat)
            }
            "C06507" -> {
                icon = R.drawable.icon_diary_allergy_soybean
                name = context.getString(R.string.meal_food_allergy_item_soybean)
            }
            "C06508" -> {
                icon = R.drawable.icon_diary_allergy_walnut
                name = context.getString(R.string.meal_food_allergy_item_walnut)
            }
            "C06509" -> {
                icon = R.drawable.icon_diary_allergy_peanut
                name = context.getString(R.string.meal_food_allergy_item_peanut)
            }
            "C06510" -> {
                icon = R.drawable.icon_diary_allergy_peach
                name = context.getString(R.string.meal_food_allergy_item_peach)
            }
            "C06511" -> {
                icon = R.drawable.icon_diary_allergy_tomato
                name = context.getString(R.string.meal_food_allergy_item_tomato)
            }
            "C06512" -> {
                icon = R.drawable.icon_diary_allergy_pork
                name = context.getString(R.string.meal_food_allergy_item_pork)
            }
            "C06513" -> {
                icon = R.drawable.icon_diary_allergy_shrimp
                name = context.getString(R.string.meal_food_allergy_item_shrimp)
            }
            "C06514" -> {
                icon = R.drawable.icon_diary_allergy_mackerel
                name = context.getString(R.string.meal_food_allergy_item_mackerel)
            }
            "C06515" -> {
                icon = R.drawable.icon_diary_allergy_mussel
                name = context.getString(R.string.meal_food_allergy_item_mussel)
            }
            "C06516" -> {
                icon = R.drawable.icon_diary_allergy_abalone
                name = context.getString(R.string.meal_food_allergy_item_abalone)
            }
            "C06517" -> {
                icon = R.drawable.icon_diary_allergy_oyster
                name = context.getString(R.string.meal_food_allergy_item_oyster)
            }
            "C06518" -> {
                icon = R.drawable.icon_diary_allergy_clam
                name = context.getString(R.string.meal_food_allergy_item_clam)
            }
            "C06519" -> {
                icon = R.drawable.icon_diary_allergy_crab
                name = context.getString(R.string.meal_food_allergy_item_crab)
            }
            "C06520" -> {
                icon = R.drawable.icon_diary_allergy_squid
                name = context.getString(R.string.meal_food_allergy_item_squid)
            }
            "C06521" -> {
                icon = R.drawable.icon_diary_allergy_sulfurous
                name = context.getString(R.string.meal_food_allergy_item_sulfurous)
            }
            else -> {
                icon = R.drawable.icon_diary_allergy_egg
                name = context.getString(R.string.meal_food_allergy_item_egg)
            }
        }
        // The first element is the localized name and the second is the drawable resource id.
        return Pair.create(name, icon)
    }

    /**
     * 물 마시기 통계입력
     */
    fun setWaterData(activity: Activity, intakeWater: Int, date: String, isY: Boolean) {
        // The flag selects which of the two database writers receives the same date and amount.
        if (isY) {
            SHPApplication.getInstance().db.addWaterDrunkFlagY(date, intakeWater)
        } else {
            SHPApplication.getInstance().db.addWaterDrunk(date, intakeWater)
        }
        // Only a write for today's date can lead to the goal check; a compareDate result of 0 is
        // treated as the same day.
        if (DateUtil.compareDate(DateUtil.todayDate, date) == 0) {
            if (PreferencesUtil.getIntakeWaterAlarm(activity)) {
                // Once this flag is true, later writes for today skip the total read and send
                // nothing.
                if (!PreferencesUtil.getGoalWaterNotificationCalled(activity)) {
                    // The total is read after the write above, so it already includes intakeWater.
                    val todayDrink = SHPApplication.getInstance().db.getWaterDrunk(
                        DateUtil.todayDate
                    )
                    // The broadcast fires when the total reaches the goal or passes it. The flag
                    // is set before sending, so repeated calls cannot broadcast twice while it
                    // stays set.
                    if (todayDrink >= PreferencesUtil.getGoalIntakeWater(activity)) {
                        PreferencesUtil.setGoalWaterNotificationCalled(activity, true)
                        val intent = Intent("care.shp.settings.action.WATER_DRINK_ALARM")
                        // setPackage limits delivery to receivers in this app's own package.
                        intent.setPackage(activity.packageName)
                        activity.sendBroadcast(intent)
                    }
                }
            }
        }
    }
}
