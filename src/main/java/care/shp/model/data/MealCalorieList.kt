package care.shp.model.data

import java.io.Serializable

/**
 * Every field but intakeCalorie is nullable. intakeCalorie defaults to 0, so unset and zero intake
 * look the same.
 */
class MealCalorieList : Serializable {
    /** 식사 유형  */
    var mealType: String? = null
    /** 식사 유형 명  */
    var mealTypeNm: String? = null
    /** 공복시간  */
    var hhmm: String? = null
    /** 이미지  */
    var imageUrl: String? = null
    /** 섭취  */
    var intakeCalorie: Int = 0
    /** 섭취 상태  */
    var calorieState: String? = null
    /** 섭취 상태 컬럼 1  */
    var column1: String? = null
    /** 섭취 상태 컬럼 2  */
    var column2: String? = null
    /** 섭취 상태 컬럼 3  */
    var column3: String? = null
    /** 영양 밸런스  */
    var nutrientBalance: List<String>? = null
}
