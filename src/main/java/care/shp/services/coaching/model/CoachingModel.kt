/*
 * Builds a GET request for the coach message detail of one program, and turns each returned
 * message into the chat items the screen uses. The constructors put prgSeq, a timestamp and an
 * optional startDate into serviceAPI, and set httpMethod and rq on BaseModel. In RS, each
 * CoachingList entry is classified from its content URLs, file path and body. toCoachingItemModel
 * then returns zero, one or two CoachingLocalModel items that share its boardSeq, time and date.
 * ProgramInfo reports whether the program is active from its remaining-day count.
 */
package care.shp.services.coaching.model

import care.shp.library.network.BaseModel
import care.shp.library.util.StringUtil
import care.shp.services.coaching.constants.Keyword
import java.io.Serializable
import java.util.Date

class CoachingModel : BaseModel<CoachingModel.RQ, CoachingModel.RS> {
    constructor(prgSeq: Int, startDate: String?) {
        // t takes the current epoch milliseconds, so the URL differs between calls made in
        // different milliseconds. startDate is appended as given, without encoding.
        var api = "/api/ctms/msgDetail?cocTyp=H&prgSeq=$prgSeq&t=${Date().time}"
        if (startDate != null) {
            api += "&startDate=$startDate"
        }

        serviceAPI = api
        httpMethod = "GET"
        rq = RQ()
    }

    /**
     * toInt throws NumberFormatException when prgSeq is not a decimal integer.
     */
    constructor(prgSeq: String) : this(prgSeq.toInt(), null)

    constructor(prgSeq: Int) : this(prgSeq, null)

    // Request Model
    inner class RQ : BaseModel.REQUEST()

    // Response Model.
    inner class RS : BaseModel.RESPONSE() {
        var list: List<CoachingList>? = null
        var prgInfo: ProgramInfo? = null
        // 답글가능여부(O/Y)
        var rplAbl: String? = null

        inner class CoachingList : Serializable {
            var boardSeq = 0
            var brdTit: String? = null
            var brdBody: String? = null
            var ctntUrlList //이미지 및 동영상 정보리스트
                : List<String>? = null
            var delMsg //삭제 메세지(입력 되어 있으면 삭제됨 표시)
                : String? = null
            var msgType //코치메세지 타입 (HS - 읽음표시 안함, HJ - 프로그램 문구, HR - 안읽음, UR - 사용자)
                : String? = null
            var sendDt: String? = null
            var filePath //img 정보
                : String? = null
            var width = 0
            var height = 0
            var usrId // 등록자
                : String? = null
            var image //아바타 url
                : String? = null

            private val thumbnail: CoachingLocalModel.ImageData?
                get() = filePath?.let { CoachingLocalModel.ImageData(it, width, height) }

            val isUserMessage: Boolean
                get() = msgType == "UR"

            // 메시지를 p2p 로컬에서 사용하는 Model로 변환시켜주는 함수
            fun toCoachingItemModel(): List<CoachingLocalModel>? {
                // 메시지가 삭제된 경우는 p2p 로컬 메시지로 변환하지 않고 null을 반환합니다.
                if (delMsg != null) return null

                val isUserMessage = isUserMessage

                var type: CoachingLocalModel.Companion.ChatType

                // Order matters here: a non-blank first URL wins over filePath. A message with
                // both a URL and an image file becomes VIDEO or URL, never IMAGE. For example,
                // ["a.m3u8"] gives VIDEO and ["a.jpg"] gives URL.
                type = when {
                    (ctntUrlList?.firstOrNull()?.isNotBlank() == true) -> {
                        val url = ctntUrlList?.firstOrNull()!!
                        if (url.endsWith(".mp4") || url.endsWith(".m3u8")) {
                            CoachingLocalModel.Companion.ChatType.VIDEO
                        } else {
                            CoachingLocalModel.Companion.ChatType.URL
                        }
                    }
                    ((ctntUrlList?.size ?: 0) > 0) -> { // 이전버전 코치메시지로 따로 타입 구분이 없을 경우
                        CoachingLocalModel.Companion.ChatType.TEXT
                    }
                    (filePath?.isNotBlank() == true) -> { // 이미지파일
                        CoachingLocalModel.Companion.ChatType.IMAGE
                    }
                    else -> CoachingLocalModel.Companion.ChatType.TEXT
                }

                // A null sendDt yields empty time and date strings rather than skipping the
                // message.
                val time = sendDt?.let { CoachingLocalModel.Companion.getTimeString(it) } ?: ""
                val date = sendDt?.let { CoachingLocalModel.Companion.getDateString(it) } ?: ""

                // This writes "" into the field itself, so the call changes the object, and the
                // later brdBody!! uses cannot throw.
                if (brdBody == null) brdBody = ""

                val data = when(type) {
                    CoachingLocalModel.Companion.ChatType.TEXT -> {
                        // A TEXT message with a blank body produces no data, so the method returns
                        // an empty list rather than null.
                        if (brdBody!!.isNotBlank()) {
                            CoachingLocalModel.TextChatData(brdTit ?: "", brdBody!!)
                        } else null
                    }
                    CoachingLocalModel.Companion.ChatType.URL -> {
                        // thumbnail is null unless filePath is set, and then it carries width and
                        // height.
                        CoachingLocalModel.URLChatData(ctntUrlList?.firstOrNull()!!, thumbnail, brdBody!!)
                    }
                    CoachingLocalModel.Companion.ChatType.VIDEO -> {
                        CoachingLocalModel.VideoChatData(ctntUrlList?.firstOrNull()!!, thumbnail, brdBody!!)
                    }
                    CoachingLocalModel.Companion.ChatType.IMAGE -> {
                        CoachingLocalModel.ImageChatData(filePath!!, width, height, brdBody!!)
                    }
                    else -> null
                }

                val result = ArrayList<CoachingLocalModel>()

                if (data != null) {
                    result.add(CoachingLocalModel(boardSeq, isUserMessage, type, data, time, date))
                }

                // 타입구분이 안되거나 이미지/비디오 + 텍스트 메시지가 있을때 (리스트는 이미지/비디오 + 텍스트 포함하고 있지만 깔끔하게 포장을 해서결국 UI는 이미지/비디오만 보임)
                if (!brdBody.isNullOrBlank() && ((type == CoachingLocalModel.Companion.ChatType.IMAGE && !Keyword.isImage(brdBody)) || (type == CoachingLocalModel.Companion.ChatType.VIDEO && !Keyword.isVideo(brdBody)) || type == CoachingLocalModel.Companion.ChatType.URL)) {
                    result.add(CoachingLocalModel(boardSeq, isUserMessage, CoachingLocalModel.Companion.ChatType.TEXT, CoachingLocalModel.TextChatData(brdTit ?: "", brdBody!!), time, date))
                }

                return result
            }
        }

        inner class ProgramInfo : Serializable {
            var rmnDay: String? = null

            val isActive: Boolean
                get() = StringUtil.parseInt(rmnDay) >= 0

            /**
             * The init block runs after the property initializer, so rmnDay starts as "-1" rather
             * than null.
             */
            init {
                // -1 설정.. 미체크용.
                rmnDay = "-1"
            }
        }
    }
}
