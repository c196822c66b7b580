package care.shp.model.data

import java.io.Serializable

/**
 * 사진 속 음식의 위치 (이미지 픽셀 좌표)와 그 식사 순번
 */
class CoordinateInfo : Serializable {
    var x = 0
    var y = 0
    var w = 0
    var h = 0
    var mealSeq = 0
}
