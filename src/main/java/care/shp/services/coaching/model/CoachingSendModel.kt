/*
 * Builds a multipart POST that sends a user's reply message for a program, with an optional
 * attached file. The Uri constructor only converts the Uri to a string and delegates, and both
 * constructors fill the same parameter map.
 */
package care.shp.services.coaching.model

import android.content.Context
import android.net.Uri
import care.shp.library.network.BaseModel
import care.shp.library.util.FileUtil

/**
 * P2P 메시지 보내기
 */
class CoachingSendModel : BaseModel<CoachingSendModel.RQ, CoachingSendModel.RS> {
    constructor(context: Context, prgSeq: Int, brdBody: String, usrNm: String, fileData: Uri) : this(context, prgSeq, brdBody, usrNm, fileData.toString())

    constructor(context: Context, prgSeq: Int, brdBody: String, usrNm: String, fileData: String? = null) {
        multiPart = true

        if (fileData != null) {
            parameter["file"] = fileData
            // file always gets the string form. filedata is added only when FileUtil returns a
            // stream, so an unreadable file leaves just the file parameter.
            FileUtil.getInputStreamFromUri(context, fileData)?.let { parameter["filedata"] = it }
        }

        // The reply always goes out with parentSeq 0 and cocTyp "H".
        parameter["parentSeq"] = 0
        parameter["cocTyp"] = "H"
        parameter["prgSeq"] = prgSeq
        parameter["usrNm"] = usrNm
        parameter["brdBody"] = brdBody

        serviceAPI = "/api/ctms/replyChMsg"

        httpMethod = "POST"
        rq = RQ()
    }

    inner class RQ : BaseModel.REQUEST()

    inner class RS : BaseModel.RESPONSE()
}
