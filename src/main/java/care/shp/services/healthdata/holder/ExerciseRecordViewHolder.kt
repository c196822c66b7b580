/*
 * Binds one Health Connect exercise session to a list row: setView fills six TextViews, looked up
 * once in the constructor, with the origin package, modified time, device model, route result and
 * session times.
 */
package care.shp.services.healthdata.holder

import android.view.View
import android.widget.TextView
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.library.util.DateUtil
import com.google.gson.Gson
import java.util.Locale

class ExerciseRecordViewHolder(v: View) : RecyclerView.ViewHolder(v) {

    // 측정 데이터 패키지
    val packageName: TextView = itemView.findViewById(R.id.tv_package_name)
    // 수정 시간
    val modifyTime: TextView = itemView.findViewById(R.id.tv_modify_time)
    // 기기 모델명
    val modelName: TextView = itemView.findViewById(R.id.tv_model_name)
    // 운동 경로 결과 (JSON)
    val stepCount: TextView = itemView.findViewById(R.id.tv_step_count)
    // 측정 시작
    val startTime: TextView = itemView.findViewById(R.id.tv_start_time)
    // 측정 종료
    val endTime: TextView = itemView.findViewById(R.id.tv_end_time)

    fun setView(item: ExerciseSessionRecord) {
        packageName.text = item.metadata.dataOrigin.packageName
        modifyTime.text = DateUtil.getDateString(item.metadata.lastModifiedTime)

        // Without device metadata the model shows "none", and the label always gets a trailing
        // pipe, so model X reads "X|".
        val model = item.metadata.device?.model ?: "none"
        val label = String.format(Locale.getDefault(),"%s|", model)
        modelName.text = label
        // A new Gson instance on each bind serializes the whole route result object to JSON text.
        stepCount.text = Gson().toJson(item.exerciseRouteResult)
        startTime.text = DateUtil.getDateString(item.startTime)
        endTime.text = DateUtil.getDateString(item.endTime)
    }

}
