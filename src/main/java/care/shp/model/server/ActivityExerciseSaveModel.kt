package care.shp.model.server

import care.shp.SHPApplication
import care.shp.background.model.ExerciseSaveModel
import care.shp.common.utils.shp.PreferencesUtil
import care.shp.library.network.BaseModel
import care.shp.model.data.ShoesInfoModel
import java.io.Serializable

class ActivityExerciseSaveModel(exerciseSaveList: List<ExerciseSaveModel>) : BaseModel<ActivityExerciseSaveModel.RQ, ActivityExerciseSaveModel.RS>(), Serializable {
    /**
     * The whole list goes in one call, so several exercises are saved together.
     */
    class RQ(var exerciseSaveList: List<ExerciseSaveModel>) : BaseModel.REQUEST()
    class RS : BaseModel.RESPONSE() {
        var exerciseDetailData: ExerciseDetailData? = null
        var shoesInfo: ShoesInfoModel? = null

        class ExerciseDetailData: Serializable {
            var wtchDpNm : String? = null // 웨어러블 디바이스 명
            var startDateTime : String? = null // 운동 시작 시간
            var ioType : String? = null // 실내/야외 구분 코드 00:실외, 01:실내(유산소, 근력), 02:실내(유연성)
            /**
             * These two are non-null and start with fixed codes, unlike the nullable text fields.
             */
            var exerciseId : String = "EH0000" // 온디맨드 운동ID
            var bndVrsnCd: String = "C03100" // 품목코드
            var exerciseName : String? = null // 운동명
            var exerciseMinute = 0 // 운동시간(분)
            var fatBurnMinute = 0 // 지방연소시간(분)
            var muscleStrengthMinute = 0 // 근력강화시간(분)
            var heartrateAvg = 0 // 평균심박수
            var heartrateMax = 0 // 최대심박수
            var heartrateMin = 0 // 최소심박수
            var restingHrtbt = 0 // 안정시 심박수
            var calory = 0 // 소모 칼로리
            var labelTyp: String? = null
            var moveDistance = 0.0 // 이동거리
            var avgSpeed = 0.0 // 평균속도
            var exrcsClsFn: String? = null // 운동분류(00:유산소, 01:무산소, 02:스트레칭)
            /**
             * The strHrmZone fields below hold the same five zones as formatted text.
             */
            var hrmZone1Tm // 60% 미만 수축기 계산 값
                    = 0
            var hrmZone2Tm // 60~69% 수축기 계산 값
                    = 0
            var hrmZone3Tm // 70~79% 수축기 계산 값
                    = 0
            var hrmZone4Tm // 80~89% 수축기 계산 값
                    = 0
            var hrmZone5Tm // 90% 이상 수축기 계산 값
                    = 0
            var strHrmZone1Tm: String? = null // 60% 미만 수축기 계산 값 (포멧)
            var strHrmZone2Tm: String? = null // 60~69% 수축기 계산 값 (포멧)
            var strHrmZone3Tm: String? = null // 70~79% 수축기 계산 값 (포멧)
            var strHrmZone4Tm: String? = null // 80~89% 수축기 계산 값 (포멧)
            var strHrmZone5tm: String? = null // 90% 이상 수축기 계산 값 (포멧)
            var heartrateList: List<HeartRateInfoList>? = null

            class HeartRateInfoList: Serializable {
                var bdExrcsTm: String? = null // 신체활동시각
                var hrm // 심박수
                        = 0
            }
        }
    }

    companion object {
        /**
         * A fixed serialVersionUID keeps serialized instances readable across builds, as long as
         * the fields stay compatible.
         */
        private const val serialVersionUID = 1L
    }

    init {
        serviceAPI = "/api/activity/exercise/saveMulti"
        setHttpMethod("POST")
        // The foreground flag is read from preferences once, while the model is built. Later
        // preference changes do not reach this request.
        setAppForeground(PreferencesUtil.getCallHomeInfoApi(SHPApplication.getContext()))
        rq = RQ(exerciseSaveList)
    }
}
