/*
 * Requests a page of inquiries via GET. Each item's state line reads "status | created time", and
 * the status part is colored when it marks completion.
 */
package care.shp.model.server

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import androidx.core.content.ContextCompat
import care.shp.R
import care.shp.library.network.BaseModel
import care.shp.library.util.SpanUtil

class UseInquiryListModel(range: Int = 20, currentPage: Int = 1) : BaseModel<UseInquiryListModel.RQ, UseInquiryListModel.RS>() {
    init {
        serviceAPI = "/api/support/inqry/list?range=$range&currentPage=$currentPage"
        httpMethod = "GET"
        rq = RQ()
    }

    class RQ: BaseModel.REQUEST()
    open class RS: BaseModel.RESPONSE() {
        var inqryList: List<Inquiry> = listOf()

        open class Inquiry: UseDefaultDetailModel() {
            var inqryStatTypNm: String = ""

            override fun getStateText(): String {
                // With status "S" and time "T" the result is "S | T"; a null crtDtm prints as "S |
                // null".
                return String.format("%s | %s", inqryStatTypNm,crtDtm)
            }

            override fun getStateSpannable(context: Context): Spannable? {
                val stateText = getStateText()
                // Only status names containing "완료" get colored. The span runs from 0 to the
                // status length, which is exactly the status prefix of the state text.
                if (inqryStatTypNm.contains("완료")) {
                    val spanStateColor = ContextCompat.getColor(context, R.color.color_0c8ce9)
                    return SpanUtil.setColorSpan(stateText, spanStateColor, 0, inqryStatTypNm.length)
                }
                // Any other status comes back as plain text with no spans.
                return SpannableString(stateText)
            }
        }
    }
}
