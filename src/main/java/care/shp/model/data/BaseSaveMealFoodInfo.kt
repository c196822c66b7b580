package care.shp.model.data

import java.io.Serializable
import java.util.Objects

/**
 * 식사기록 저장용 기본 클래스
 *
 */
open class BaseSaveMealFoodInfo:Serializable {

    var foodId                  = ""   // 식품번호
    var intkOrdrNmbr            = 0    // 카트내 순번
    open var coordinateInfo: CoordinateInfo?   = null // 좌표 정보
        get() = if ((field?.w ?: 0) == 0 && (field?.h ?: 0) == 0) {
            null
        } else {
            field
        }
    var attachSeq               = null as Int? // 사진 첨부 순번
    var foodName                = null as String? // 식품명
    var drinkRatio                  = 0.0 // 음료량 섭취비율 (마신량(%))
        set(value) {
            field = when {
                // Negative values store 10.0, not 0. Values above 700 store 700.0, so 750 becomes
                // 700.
                value < 0      -> 10.0
                value > 700    -> 700.0
                else           -> value
            }
        }
    var intakeRatio             = 0.0 // 섭취비율   반찬 10~300%
        set(value) {
            field = when {
                // Values are clamped to 10–300: 5 stores 10.0 and 350 stores 300.0. The 0.0
                // initial value skips the setter.
                value < 10      -> 10.0
                value > 300     -> 300.0
                else            -> value
            }
        }
    var mealType                = null as String? // 섭취타입
    var inputType                = null as String? // 식품입력타입
        get() = field ?: if (coordinateInfo == null) "C33101" else "C33102"

    var delYn                   = "N"  // 삭제 여부

    var hhmm                   = null as String? // 섭취시간
    var intakeDate                   = null as String? // 섭취일자
    var emptyStmch              = "N"  // 빈속여부
    var updtIntakeDate            = null as String? // 수정된 섭취일자
    var updtMealType            = null as String? // 수정된 섭취타입


    /**
     * this와 param의  필드값이 같은지 확인 후 결과값 Return
     *
     * @param other BaseSaveMealFoodInfo
     * @return Boolean
     */
    fun isEquals(other:BaseSaveMealFoodInfo): Boolean {
        var result = true

        // The fields of the runtime class and of each superclass are compared, so a
        // BaseMealFoodInfo's foodId and the other base fields count too. Fields that throw on
        // read, including a mismatched other class, are skipped.
        val fields = generateSequence<Class<*>>(this.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }
        for (field in fields) {
            try {
                field.isAccessible = true
                val next = field.get(other)
                val current = field.get(this)
                // Once result turns false it stays false, but the loop still reads every field.
                if (result && ((next == null && current == null) || Objects.equals(next, current))) {
                    result = true
                } else {
                    result = false
                }
            } catch (e : Exception){

            }
        }

        return result
    }
}
