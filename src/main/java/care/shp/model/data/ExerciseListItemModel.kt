/*
 * Serializable list item for one selectable exercise, built from explicit fields or by companion
 * factories for the at-home and default quick exercise items. Both constructors substitute
 * "EH0000" when a null exercise id is passed.
 */
package care.shp.model.data

import care.shp.common.utils.shp.ExerciseUtil
import care.shp.model.server.ActivityExerciseSearchModel
import java.io.Serializable

class ExerciseListItemModel : Serializable {

    var srcwdId: String? = null

    var exrcsNm: String? = null

    /**
     * Fallback exercise id, also used by both constructors for null input.
     */
    var exrcsId: String = "EH0000"

    var exrcsMetVal = 0.0

    var exrcsClsFn: String? = null

    var ioType: String? = null

    var lvl = 0

    var checkYn = 0

    var isAutoStart = false // autoStart 확인용 boolean

    /**
     * Sets ioType and exrcsClsFn directly and leaves isAutoStart false.
     */
    constructor(
            srcwdId: String?,
            exrcsNm: String?,
            exrcsId: String?,
            exrcsMetVal: Double,
            ioType: String?,
            exrcsClsFn: String?,
    ) {
        this.srcwdId = srcwdId
        this.exrcsNm = exrcsNm
        this.exrcsId = exrcsId ?: "EH0000"
        this.exrcsMetVal = exrcsMetVal
        this.ioType = ioType
        this.exrcsClsFn = exrcsClsFn
    }

    /**
     * Named-argument calls without ioType and exrcsClsFn resolve here, because the other
     * constructor has no defaults for them.
     */
    constructor(
        srcwdId: String? = null,
        exrcsNm: String? = null,
        exrcsId: String? = null,
        exrcsMetVal: Double,
        isAutoStart: Boolean = false

        ) {
        this.srcwdId = srcwdId
        this.exrcsNm = exrcsNm
        this.exrcsId = exrcsId ?: "EH0000"
        this.exrcsMetVal = exrcsMetVal
        this.isAutoStart = isAutoStart
    }

    companion object {
        /**
         * With default arguments this returns the at-home item with auto start enabled.
         */
        fun getVodListItemModel(exrcsNm: String? = "SHP@home", exrcsId: String? = "C34302"): ExerciseListItemModel {
            return ExerciseListItemModel(exrcsNm = exrcsNm, exrcsId = exrcsId, exrcsMetVal = 0.0, isAutoStart = true)
        }

        val atHomeListItemModel: ExerciseListItemModel
            get() {
                // Builds a fresh instance on every access, with isAutoStart left false, unlike
                // getVodListItemModel.
                val model = ExerciseListItemModel(exrcsNm = "SHP@home", exrcsId = "C34302", exrcsMetVal = 0.0)
                return model
            }

        /**
         * 기본 퀵 운동의 2번째 상세 운동으로 모델을 만든다.
         */
        val defaultListItemModel: ExerciseListItemModel
            get() {
                val exerciseWrapManager: ActivityExerciseSearchModel.RS.ExerciseItem = ExerciseUtil.defaultQuickExercise
                // Throws if the detail list is null or has fewer than two entries.
                val details = exerciseWrapManager.exrcsDetails!![1]
                val model = ExerciseListItemModel(exrcsNm = exerciseWrapManager.exerciseName, exrcsId = details.exerciseId, exrcsMetVal = details.exrcsMetVal)
                model.ioType = exerciseWrapManager.ioType
                model.exrcsClsFn = exerciseWrapManager.exrcsClsFn
                return model
            }
    }
}
