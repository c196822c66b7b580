/*
 * Saves when the meal survey prompt is next due, as a yyyyMMdd string, with the date chosen by
 * which dialog button was pressed.
 */
package care.shp.services.dashboard.home.viewmodel

import care.shp.common.base.activity.BaseActivity
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.interfaces.IDialogButtonListener
import care.shp.library.util.DateUtil
import java.util.Calendar

class MealSurveyDialogButtonListener(
    private val activity: BaseActivity
) : IDialogButtonListener() {

    override fun onLeftClick() {
        val calendar = Calendar.getInstance()
        // The left button pushes the next prompt back by one day from now.
        calendar.add(Calendar.DATE, 1)
        val date = calendar.time
        PreferencesUtil.setMealSurvey(
            activity,
            DateUtil.format(
                date,
                "yyyyMMdd"
            )
        )
    }

    override fun onRightClick() {
        val calendar = Calendar.getInstance()
        // Adding one to WEEK_OF_MONTH moves the date seven days ahead, and the survey page opens
        // only after that new date is saved.
        calendar.add(Calendar.WEEK_OF_MONTH, 1)
        val date = calendar.time
        PreferencesUtil.setMealSurvey(
            activity,
            DateUtil.format(
                date,
                "yyyyMMdd"
            )
        )
        activity.showWebViewActivity("/web/survey/surveyMeal.view")
    }

}
