/*
 * Shows a goal-achieved dialog whose distance reads 5Km for the first three listed exercise codes
 * and 10Km for the next three. For a null or other code, the layout's own text stays. The layout
 * is set in init, so the views exist from construction.
 */
package care.shp.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView

import care.shp.R

class GoalAchieveDialog(context: Context, exerciseId: String?) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_goal_achieve)

        // 운동 코드에 따라 목표 거리 텍스트를 설정한다.
        findViewById<TextView>(R.id.tv_goal_distance).apply {
            if ("EH0363" == exerciseId ||
                "EH0364" == exerciseId ||
                "EH0365" == exerciseId)
                text = "5Km"
            else if ("EH0366" == exerciseId ||
                "EH0367" == exerciseId ||
                "EH0368" == exerciseId)
                text = "10Km"
        }

        findViewById<View>(R.id.btn_confirm).setOnClickListener { onConfirmClicked(it) }
    }

    private fun onConfirmClicked(view: View) {
        dismiss()
    }
}
