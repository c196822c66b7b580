/*
 * Builds a GET request that searches exercises by a word and receives exercise lists, frequently
 * done exercises and menu info. The constructor writes the whole query into the service path: the
 * search word is URL-encoded as UTF-8, and an optional parameter is built from fixed code lists.
 * The RQ body has no fields, so all input travels in the URL. Once the response is parsed,
 * sortExerciseList can be called to order exerciseList.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import java.io.Serializable
import java.net.URLEncoder

class ActivityExerciseSearchModel(searchWord: String, includeTreadmill: Boolean) : BaseModel<ActivityExerciseSearchModel.RQ, ActivityExerciseSearchModel.RS>() {

    init {
        // For example, searchWord "run" with includeTreadmill false gives
        // ...?searchWord=run&optional=EH0363,EH0364,EH0365,EH0366,EH0367,EH0368.
        setServiceAPI("/api/activity/exercise/search?searchWord=" + URLEncoder.encode(searchWord, "UTF-8") + "&" + getOptionalStr(includeTreadmill))
        setHttpMethod("GET")

        // REQUEST 설정
        setRq(RQ());
    }

    class RQ : REQUEST()

    class RS : RESPONSE() {
        /**
         * 서버에서 반환된 운동 종류목록
         */
        var exerciseList: ArrayList<ExerciseItem>? = null

        /**
         * 서버에서 반환된 자주 활동한 운동 목록
         */
        var favoriteExerciseList: ArrayList<ExerciseItem>? = null

        /**
         * 서버에서 반환된 운동 종류리스트들의 메뉴 정보
         */
        var exerciseListMenuInfo: ArrayList<MenuInfo>? = null

        /**
         * orderNum 기준 정렬
         */
        fun sortExerciseList() {
            // Sorts in place, ascending by orderNum, and does nothing when the list is null.
            exerciseList?.sortWith { o1, o2 ->
                o1.orderNum - o2.orderNum
            }
        }

        class ExerciseItem : Serializable {
            var exerciseName = ""
            var ioType = ""
            var exrcsClsFn = ""
            var orderNum = 0
            var exrcsDetails: List<ExrcsDetails>? = null

            class ExrcsDetails : Serializable {
                var exerciseId = ""
                var exrcsMetVal = 0.0
                var exrcsIntnstyCd = ""
            }
        }

        class MenuInfo : Serializable {
            var ioType = ""
            var ioTypeMnNm = ""
            var desc = ""
            var ordrNo = 0
        }
    }

    private fun getOptionalTreadmillStr(): String {
        return "EH0369,EH0370,EH0371"
    }

    private fun getOptionalRunning5Str(): String {
        return "EH0363,EH0364,EH0365"
    }

    private fun getOptionalRunning10Str(): String {
        return "EH0366,EH0367,EH0368"
    }

    private fun getOptionalStr(includeTreadmill: Boolean): String {
        // The running5 and running10 codes are always included, and the treadmill codes are
        // appended only when includeTreadmill is true.
        var strOptional: String = "optional=" + getOptionalRunning5Str() + "," + getOptionalRunning10Str()

        if (includeTreadmill) {
            strOptional += ("," + getOptionalTreadmillStr())
        }

        return strOptional
    }
}
