/*
 * Binds one Health Connect heart-rate record to a list row: setView fills six TextViews, found
 * once in the constructor, with the origin package, modified time, device model, heart-rate
 * samples and the record's time range.
 */
package care.shp.services.healthdata.holder

import android.view.View
import android.widget.TextView
import androidx.health.connect.client.records.HeartRateRecord
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.library.util.DateUtil
import java.util.Locale

class HeartRateRecordViewHolder(v: View) : RecyclerView.ViewHolder(v) {

    // 측정 데이터 패키지
    val packageName: TextView = itemView.findViewById(R.id.tv_package_name)
    // 수정 시간
    val modifyTime: TextView = itemView.findViewById(R.id.tv_modify_time)
    // 기기 모델명
    val modelName: TextView = itemView.findViewById(R.id.tv_model_name)
    // 심박 샘플 목록
    val stepCount: TextView = itemView.findViewById(R.id.tv_step_count)
    // 측정 시작
    val startTime: TextView = itemView.findViewById(R.id.tv_start_time)
    // 측정 종료
    val endTime: TextView = itemView.findViewById(R.id.tv_end_time)

    fun setView(item: HeartRateRecord) {

        packageName.text = item.metadata.dataOrigin.packageName
        modifyTime.text = DateUtil.getDateString(item.metadata.lastModifiedTime)

        // Missing device metadata yields "none", and the trailing pipe is always added, so a
        // record with no device shows "none|".
        val model = item.metadata.device?.model ?: "none"
        val label = String.format(Locale.getDefault(),"%s|", model)
        modelName.text = label
        // Copying the samples to an array and calling contentToString prints each sample's
        // toString between brackets, giving "[]" for an empty list.
        stepCount.text = item.samples.toTypedArray().contentToString()
        startTime.text = DateUtil.getDateString(item.startTime)
        endTime.text = DateUtil.getDateString(item.endTime)

    }

}
