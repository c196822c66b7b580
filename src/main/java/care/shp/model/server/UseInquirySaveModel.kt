/*
 * Posts a new inquiry as a multipart request. It sends the type code, the body, a fixed OS type
 * code and up to three optional file Uris.
 */
package care.shp.model.server

import android.net.Uri
import care.shp.library.network.BaseModel

class UseInquirySaveModel(inqryTypCd: String, body: String, file1: Uri?, file2: Uri?, file3: Uri?) : BaseModel<UseInquirySaveModel.RQ, UseInquirySaveModel.RS>(){
    init {
        serviceAPI = "/api/support/inqry/write"
        httpMethod = "POST"
        isMultiPart = true
        parameter.apply {
            put("inqryTypCd", inqryTypCd)
            put("body", body)
            put("inqryOsTypCd", inqryOsTypCd)

            // Null Uris are skipped, so only the file keys actually given are sent.
            file1?.let { put("file1", it) }
            file2?.let { put("file2", it) }
            file3?.let { put("file3", it) }
        }
        rq = RQ()
    }

    class RQ: BaseModel.REQUEST()
    class RS: BaseModel.RESPONSE()

    companion object {
        /**
         * Sent as inqryOsTypCd with every save, whatever the caller passes.
         */
        private val inqryOsTypCd = "C02601"
    }
}
