/*
 * Builds a multipart POST that uploads a meal photo for analysis, from either an in-memory Bitmap
 * or a file location resolved through FileUtil. Both constructors set the same endpoint and an
 * empty RQ, and put the image stream in parameter under PARAM_FILE_DATA. RS returns, for each
 * analysed image, its attachment number, image URL and recognised foods.
 */
package care.shp.model.server

import android.content.Context
import android.graphics.Bitmap
import care.shp.library.network.BaseModel
import care.shp.library.util.FileUtil
import care.shp.library.util.ImageUtil
import care.shp.model.data.MealFoodInfo
import java.io.ByteArrayInputStream

/**
 * 음식 사진 분석
 */
class MealFoodImageSearchModel : BaseModel<MealFoodImageSearchModel.RQ, MealFoodImageSearchModel.RS> {
    constructor(bitmap: Bitmap) : super() {
        serviceAPI = "/api/meal/v3/photo/analyse"
        isMultiPart = true
        httpMethod = "POST"
        rq = RQ()
        // The bitmap is turned into bytes and wrapped in a stream, so it is sent the same way as
        // the file stream.
        val inputStream = ByteArrayInputStream(ImageUtil.getByteFromBitmap(bitmap))
        parameter.put(PARAM_FILE_DATA, inputStream)
    }

    constructor(context: Context, fileData: String) : super() {
        serviceAPI = "/api/meal/v3/photo/analyse"
        isMultiPart = true
        httpMethod = "POST"
        rq = RQ()
        val inputStream = FileUtil.getInputStreamFromUri(context, fileData)
        parameter.put(PARAM_FILE_DATA, inputStream)
    }

    class RQ : REQUEST()
    class RS : RESPONSE() {
        var result: ArrayList<MealFoodImageSearchInfo>? = null

        data class MealFoodImageSearchInfo(
            var attachSeq: Int? = null,
            var imageUrl: String? = null,
            var foodList: List<MealFoodInfo>? = null
        )
    }

    companion object {
        const val PARAM_FILE_DATA = "uploadImgs"
    }
}
