/*
 * Binds one locally stored step item to a list row: unlike the Health Connect holders, setView
 * reads plain fields of StepItem and formats every time with one fixed pattern.
 */
package care.shp.services.healthdata.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.common.database.room.dao.StepItem
import care.shp.library.util.DateUtil
import java.util.Date
import java.util.Locale

class StepRecordViewHolder(v: View) : RecyclerView.ViewHolder(v) {

    // 측정 데이터 패키지
    val packageName: TextView = itemView.findViewById(R.id.tv_package_name)
    // 수정 시간
    val modifyTime: TextView = itemView.findViewById(R.id.tv_modify_time)
    // 기기 모델명
    val modelName: TextView = itemView.findViewById(R.id.tv_model_name)
    // 걸음 수 값
    val stepCount: TextView = itemView.findViewById(R.id.tv_step_count)
    // 측정 시작
    val startTime: TextView = itemView.findViewById(R.id.tv_start_time)
    // 측정 종료
    val endTime: TextView = itemView.findViewById(R.id.tv_end_time)

    fun setView(item: StepItem) {

        packageName.text = item.packageNm
        // millis is treated as epoch milliseconds and wrapped in a Date, while from and to are
        // passed straight to the same formatter.
        modifyTime.text = DateUtil.format(Date(item.millis), "yyyy-MM-dd HH:mm:ss")

        val model = item.device ?: "none"
        val label = String.format(Locale.getDefault(),"%s|", model)
        modelName.text = label
        // %d requires step to be an integer type; a step value of 1234 shows as "1234걸음", with
        // digits in the default locale.
        stepCount.text = String.format(Locale.getDefault(), "%d걸음", item.step)
        startTime.text = DateUtil.format(item.from, "yyyy-MM-dd HH:mm:ss")
        endTime.text = DateUtil.format(item.to, "yyyy-MM-dd HH:mm:ss")
    }

}
