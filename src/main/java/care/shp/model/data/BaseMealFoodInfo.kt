package care.shp.model.data

/**
 * 섭취열량 반환값
 *
 */
open class BaseMealFoodInfo: BaseSaveMealFoodInfo() {
    var intakeCalories          = 0.0 // 섭취열량
    var carbohydrate            = 0.0 // 탄수화물
    var protein                 = 0.0 // 단백질
    var fat                     = 0.0 // 지방
    /**
     * The cast makes the property a String?. A bare null would give it the type Nothing?, and no
     * string could then be assigned.
     */
    var fdBrand                 = null as String? // 식품 브랜드
    var fdProduct               = null as String? // 식품 제조사
    var contentValue            = null as String? // 함량
    var transFattyAcid          = 0.0 // 트랜스지방
    var fattyAcid               = 0.0 // 포화지방산
    var alcoholYn               = "N" // 주류여부
    var cholesterol             = 0.0 // 콜레스테롤
    var natrium                 = 0.0 // 나트륨
    var sugar                   = 0.0 // 당
    var fiber                   = 0.0 // 섬유질
}
