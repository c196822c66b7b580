package care.shp.model.data

/**
 * 1:1문의 입력값. workPlaceId is sent only for restaurant users.
 */
class InquiryDataModel(val email: String, val title: String, val content: String, val workPlaceId: String = "")
