package care.shp.model.server;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Gson-mapped detail of one day's exercise: minutes by exercise type, calories, distance, average
 * speed, start and end times, heart-rate average, maximum and minimum, a per-sample heart-rate
 * list, and five heart-rate zone durations. All fields are public and the class has no behavior.
 */
public class DailyExerciseDetailInfoModel implements Serializable {

    /**
     * Keys missing from the JSON leave Gson's defaults in place: 0 for numbers, and null for
     * strings and heartrateList.
     */
    @Expose
    public int aerobicMinute;
    @Expose
    public int anaerobicMinute;
    @Expose
    public int calory;
    @Expose
    public int exerciseMinute;
    @Expose
    public int fatBurnMinute;
    @Expose
    public int muscleStrengthMinute;
    @Expose
    public int stretchingMinute;
    @Expose
    public double moveDistance;
    @Expose
    public double avgSpeed;
    @Expose
    public String startDateTime;
    @Expose
    public String endDateTime;
    @Expose
    public double heartrateAvg;
    @Expose
    public double heartrateMax;
    @Expose
    public double heartrateMin;

    @Expose
    public List<HeartRateInfoList> heartrateList;

    @Expose
    public String exrcsClsFn; // 운동분류코드
    /**
     * The string and int zone fields are separate JSON keys that Gson fills independently; nothing
     * here keeps the two forms consistent.
     */
    @Expose
    public String strHrmZone1Tm; // 심박구간1시간(자세히)
    @Expose
    public String strHrmZone2Tm; // 심박구간2시간(자세히)
    @Expose
    public String strHrmZone3Tm; // 심박구간3시간(자세히)
    @Expose
    public String strHrmZone4Tm; // 심박구간4시간(자세히)
    @Expose
    public String strHrmZone5Tm; // 심박구간5시간(자세히)
    @Expose
    public int hrmZone1Tm; // 심박구간1시간
    @Expose
    public int hrmZone2Tm; // 심박구간2시간
    @Expose
    public int hrmZone3Tm; // 심박구간3시간
    @Expose
    public int hrmZone4Tm; // 심박구간4시간
    @Expose
    public int hrmZone5Tm; // 심박구간5시간
    @Expose
    public int totalCalory; // 총 칼로리
    @Expose
    public int exerciseTotalMinute; // 총 운동 시간
    @Expose
    public String exrcsIntnstyCd; // 운동이 수행되는 강도
    @Expose
    public String exerciseName; // 운동명
    @Expose
    public String ioType;
    @Expose
    public String exerciseId; // 운동아이디
    @Expose
    public String labelTyp; // 라벨타입

    /**
     * Implements Serializable because the enclosing Serializable model holds a list of these, and
     * serializing that list requires it.
     */
    public static class HeartRateInfoList implements Serializable {
        /**
         * 데이터 생성 일시
         */
        @Expose
        public String bdExrcsTm;

        /**
         * 심박수
         */
        @Expose
        public int hrm;
    }

}
