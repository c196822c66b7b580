/*
 * Holds one exercise entry's identifiers, MET value, level and flags, and is Serializable so it
 * can be passed whole.
 */
package care.shp.manager.model

import java.io.Serializable

class ExerciseItemModel : Serializable {
    var srcwdId = ""
    var exrcsNm = ""
    var exrcsId = ""
    var exrcsClsFn: String? = null
    var ioType: String? = null
    var exrcsMetVal = 0.0
    var lvl = 0
    var checkYn = 0

    // 자동재기
    var isAutoStart = false

    var isRealtimeExercise = false
}
