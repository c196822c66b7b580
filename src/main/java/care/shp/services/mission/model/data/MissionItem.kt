/*
 * Holds one mission's settings and progress as a Java-serializable object. Most fields can only be
 * set inside the class. cmpltVl, goalVl, prgMssnMppnSeq, mssnChkYn, mssnNm and mssnTypNm stay
 * writable from outside.
 */
package care.shp.services.mission.model.data

import care.shp.model.data.ExerciseListItemModel

import java.io.Serializable
import java.util.ArrayList

class MissionItem: Serializable {
    var rootCd: String? = null
        private set
    var cmpltVl: Int = 0
    var mssnCtntCd: String? = null
        private set
    var exrcsCd: String? = null
        private set
    var mssnExrcsInfo: ExerciseListItemModel? = null
        private set

    /**
     * Each detail entry is a MissionTypeInfo, which is also Serializable.
     */
    var mssnDtlInfo: ArrayList<MissionTypeInfo>? = null
        private set

    var prgMssnMppnSeq: Int = 0

    var mssnTypCd: String? = null
        private set
    var mssnChkYn: String? = null
    var mssnNm: String? = null
    var mssnStrtDt: String? = null
        private set
    var mssnEndDt: String? = null
        private set
    var mssnTmpltCd: String? = null
        private set
    var mssnTermTypCd: String? = null
        private set
    var cmpltPsnCnt: Int = 0
        private set
    var goalVl: Int = 0
    var mssnTypNm: String? = null
    var mssnCtntNm: String? = null
        private set

    var mssnMemo: String? = null
        private set
}
