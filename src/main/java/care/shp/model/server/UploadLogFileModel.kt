/*
 * Builds a multipart POST to the log-send endpoint that carries the profile's usrId and one
 * FileInputStream for each given file. The keys are "file", "file1", "file2" and so on.
 */
package care.shp.model.server

import android.content.Context
import care.shp.common.utils.CommonUtil
import care.shp.library.network.BaseModel
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

/**
 * Each FileInputStream is opened here in init, which is why the constructor declares
 * FileNotFoundException.
 */
class UploadLogFileModel @Throws(FileNotFoundException::class) constructor(context: Context?, fileList: Array<File>) : BaseModel<UploadLogFileModel.RQ, UploadLogFileModel.RS>() {
    init {
        setServiceAPI("/api/log/send")
        setHttpMethod("POST")
        isMultiPart = true

        val initial = "file"

        parameter.put("id", CommonUtil.getProfile(context)?.profile?.usrId) // 로그인 사용자의 id
        for ((index, file) in fileList.iterator().withIndex()) {
            // Index 0 gets the bare key, and later files append their index. For example, three
            // files map to "file", "file1" and "file2".
            parameter.put(if (index >= 1) { initial + index }  else { initial }, FileInputStream(file))
        }
        rq = RQ()
    }

    class RQ: BaseModel.REQUEST()
    class RS: BaseModel.RESPONSE()
}
