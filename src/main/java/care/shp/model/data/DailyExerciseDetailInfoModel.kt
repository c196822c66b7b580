package care.shp.model.data

import java.io.Serializable

/**
 * No serialVersionUID is declared, so adding or changing fields changes the computed one and
 * earlier serialized instances fail to load.
 */
class DailyExerciseDetailInfoModel: Serializable {

    var exerciseId : String = "EH0000"		// 건강정보 ID
    /**
     * A new instance starts as an insert.
     */
    var ioType: String? = "I"                 // 입출력 Flag(D : 삭제, I : 입력, U : 업데이트)
    var startDateTime: String? = null              // 운동 시작 시간(12자리)
    var bndVrsnCd: String = ""                // 밴드버전 코드

    /*insert,update 만*/
    var wtchDpNm : String? = ""				// 디바이스 코드
    /*insert,update 만*/

    var avgSpeed: Double = 0.0
    var calory: Int = 0
    var classYn: String? = null                // 수업기록여부(Y: 수업기록/N: 수업기록아님)
    var labelTyp: String? = null
    var endDateTime: String? = null                // 운동종료시간(12자리)
    var exerciseMinute: Int = 0
    var moveDistance: Double = 0.0
    var exerciseName: String? = null           // 운동명
    var exerciseTotalMinute: Int = 0
    var exrcsClsFn: String? = null
    var exrcsIntnstyCd: String? = null             // 운동 강도 코드
    var exrcsLvl: String? = null                   // 운동 레벨(운동 판단 레벨)
    var exrcsRcmndSeq: String? = null
    var aerobicMinute: Int = 0         // 유산소 운동 시간
    var anaerobicMinute: Int = 0                   // 무산소 운동 시간
    var stretchingMinute: Int = 0      // 스트레칭 시간
    var muscleStrengthMinute: Int = 0   // 근력운동 시간
    var fatBurnMinute: Int = 0      // 체지방 연소 총시간(분)
    var totalCalory: Int = 0
    var heartrateAvg: Double = 0.0            // 평균심박수
    var heartrateMax: Double = 0.0
    var heartrateMin: Double = 0.0
    /**
     * Null by default, not an empty list.
     */
    var heartrateList: MutableList<HeartRateInfoList>? = null
    var restingHrtbt = 0                   // 사용자 안정시 심박수

	/*운동 심박존 data */
    var hrmZone1Tm: Int = 0                   // 심박존1
    var hrmZone2Tm: Int = 0                   // 심박존2
    var hrmZone3Tm: Int = 0               // 심박존3
    var hrmZone4Tm: Int = 0                   // 심박존4
    var hrmZone5Tm: Int = 0                   // 심박존5
    /**
     * Set apart from the Int zone times; nothing here keeps the two in step.
     */
    var strHrmZone1Tm: String? = null
    var strHrmZone2Tm: String? = null
    var strHrmZone3Tm: String? = null
    var strHrmZone4Tm: String? = null
    var strHrmZone5Tm: String? = null


    /**
     * Must stay Serializable, or serializing an outer instance with a non-null list fails.
     */
    class HeartRateInfoList : Serializable {
        var bdExrcsTm: String? = null   //  순번(No) 분단위로 들어옴(ex 1분,2분~~)
        var hrm: Int = 0// 심박수(분당 심박수)
    }
}
