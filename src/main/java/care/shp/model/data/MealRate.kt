package care.shp.model.data

class MealRate {
    /** 아침 섭취율 */
    var breakfastRate: Int = 0
    /** 점심 섭취율 */
    var lunchRate: Int = 0

    /** 간식 섭취율 */
    var midSnackRate: Int = 0
    /** 야간 섭취율 */
    var dinnerRate: Int = 0
    /** 저녁 간식 섭취율 */
    var snackRate: Int = 0

    /**
     * Nullable, unlike the rate fields, which default to 0.
     */
    var foodGroupGood: String? = null
}
