package care.shp.model.data

import java.io.Serializable

/**
 * 사진 속 음식 좌표 정보 (원본 이미지 픽셀 기준)
 */
class CoordinateInfo : Serializable {
    var x = 0 // 좌측
    var y = 0 // 상단
    var w = 0 // 너비
    var h = 0 // 높이
    var mealSeq = 0 // 같은 음식 묶음 순번
}
