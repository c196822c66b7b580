package care.shp.proto.pi

import android.app.Activity
import care.shp.SHPApplication
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.proto.pi.model.FitnessHomeModel.PI_FIT_DATA

object FitnessManager {

    /**
     * Keys are bare codes. Comments mark the age group each code applies to, which matches
     * getItemCodes.
     */
    private val componentNames = hashMapOf(
        Pair("100", "심폐지구력"),
        Pair("110", "유연성"),
        Pair("120", "근력"),
        Pair("130", "근지구력"),
        Pair("140", "근기능(상지, 하지)"),       // 65세 이상
        Pair("150", "민첩성"),       // 65세 미만
        Pair("160", "순발력"),       // 65세 미만
        Pair("170", "협응력"),       // 65세 이상
        Pair("180", "평형성")        // 65세 이상
    )

    /**
     * Returns this same HashMap, not a copy, so changes made through it also change what
     * getItemName returns.
     */
    fun getComponentItems() = componentNames

    const val TYPE_HEALTH = 0
    const val TYPE_EXERCISE = 1

    /**
     * 입력된 나이와 운동정보 분류 타입 정보로 확인하여 필요한 운동 종목의 코드 리스트를 리턴한다.
     *
     * @param age 나이
     * @param type TYPE_HEALTH or TYPE_EXERCISE
     */
    private fun getItemCodes(age: Int, type: Int) : ArrayList<String> {
        // Age 65 falls in the older group. An unknown type yields an empty list.
        return when (type) {
            TYPE_HEALTH -> {
                if (age < 65) {
                    arrayListOf("100", "120", "130", "110")
                } else {
                    arrayListOf("100", "140", "110")
                }
            }
            TYPE_EXERCISE -> {
                if (age < 65) {
                    arrayListOf("150", "160")
                } else {
                    arrayListOf("170", "180")
                }
            }
            else -> ArrayList()
        }
    }

    /**
     * 홈화면의 건강체력 목록 정보를 조회하여 실제적으로 필요한 운동 항목을 필터링한다
     *
     * @param srcList 전체 운동 항목 데이타 리스트
     * @param type TYPE_HEALTH or TYPE_EXERCISE
     */
    private fun buildFitnessList(srcList: ArrayList<PI_FIT_DATA>, type: Int) : ArrayList<PI_FIT_DATA> {
        // Age comes from the first entry only, and an empty srcList throws NoSuchElementException.
        val age = srcList.first().age
        val list = ArrayList<PI_FIT_DATA>()
        // Output follows getItemCodes order, not srcList order. A code with no matching entry gets
        // a placeholder holding only the name.
        getItemCodes(age, type).forEach { code ->
            list.add(srcList.find { e -> e.ctznHeltMsmtItemCd == code } ?: PI_FIT_DATA(
                ctznHeltMsmtItemNm = getItemName(code)
            ))
        }
        return list
    }

    fun getHomeHealthList(srcList: ArrayList<PI_FIT_DATA>) = buildFitnessList(srcList, TYPE_HEALTH)

    fun getHomeExerciseList(srcList: ArrayList<PI_FIT_DATA>) = buildFitnessList(srcList, TYPE_EXERCISE)

    /**
     * 운동종목 코드로 종목명을 리턴한다.
     *
     * @param code 운동 종목 코드
     * @return 운동 종목명
     */
    fun getItemName(code: String): String? {
        // Strips the "itemCd" prefix, so "itemCd120" and "120" both resolve. An unknown code
        // returns null.
        return componentNames[code.replace("itemCd", "")]
    }

    /**
     * 저장 되어있는 운동관련 정보를 삭제한다.
     */
    fun expireFitnessInfo(activity: Activity) {
        val profile = CommonUtil.getProfile(activity)
        // Clears only the fitness part, then writes the whole profile back.
        profile?.profile?.piProfileInfo = null
        val json = SHPApplication.getInstance().gson.toJson(profile)
        PreferencesUtil.setProfile(activity, json)
    }
}
