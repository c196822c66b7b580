/*
 * Sends a multipart POST to /api/setting/inquiry/save with the inquiry's email, title and content
 * as form parameters, plus an optional image and workplace id; RQ and RS carry no fields.
 */
package care.shp.model.server

import android.graphics.Bitmap

import care.shp.library.network.BaseModel
import care.shp.library.util.ImageUtil
import care.shp.model.data.InquiryDataModel

import java.io.ByteArrayInputStream

/**
 * 1:1문의 등록
 */
class InquirySaveModel(bitmap: Bitmap?, inquiryDataModel: InquiryDataModel, usrYn: String) : BaseModel<InquirySaveModel.RQ, InquirySaveModel.RS>() {
    init {
        serviceAPI = "/api/setting/inquiry/save"
        httpMethod = "POST"
        isMultiPart = true
        // With no bitmap no imageArr part is added; otherwise the bytes from ImageUtil are wrapped
        // in a stream.
        if (bitmap != null) {
            parameter["imageArr"] = ByteArrayInputStream(ImageUtil.getByteFromBitmap(bitmap))
        }
        parameter["email"] = inquiryDataModel.email
        parameter["title"] = inquiryDataModel.title
        parameter["content"] = inquiryDataModel.content
        // workPlaceId is sent only when usrYn is exactly "Y"; any other value, "y" included,
        // leaves it out.
        if (usrYn == "Y") {
            parameter["workPlaceId"] = inquiryDataModel.workPlaceId
        }

        rq = RQ()
    }

    class RQ : REQUEST() {
    }

    class RS : RESPONSE() {
    }
}
