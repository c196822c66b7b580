/*
 * Builds a multipart POST that sends a file stream and the profile's usrId through the parameter
 * map. The RQ body stays empty.
 */
package care.shp.model.server

import android.content.Context

import care.shp.common.utils.CommonUtil
import care.shp.library.network.BaseModel

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

class UploadDbFileModel @Throws(FileNotFoundException::class) constructor(context: Context?, shpDbFile: File?) : BaseModel<UploadDbFileModel.RQ, UploadDbFileModel.RS>() {

    init {
        setServiceAPI("/api/log/device")
        setHttpMethod("POST")
        isMultiPart = true
        // The file is opened here, so a missing file throws FileNotFoundException from the
        // constructor, as its @Throws annotation declares.
        parameter["file"] = FileInputStream(shpDbFile)
        // The ?. chain stores null for id when there is no profile or no inner profile.
        parameter["id"] = CommonUtil.getProfile(context)?.profile?.usrId
        setRq(RQ())
    }

    class RS : BaseModel.RESPONSE() {
    }

    class RQ : BaseModel.REQUEST() {

    }
}
