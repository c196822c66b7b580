package care.shp.model.server;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Gson-mapped summary of one day's activity: a list of exercise entries with type, calories,
 * times, intensity, average speed and heart rate, plus the day's walk count, goals and total
 * calories.
 */
public class ExerciseDailyData implements Serializable {

    @Expose
    public List<ExerciseTimeList> exerciseTimeList;

    @Expose
    public int walkCount;

    @Expose
    public int goalCalory; // 목표 소모 칼로리

    @Expose
    public int goalWalkCount; // 목표 걸음 수

    @Expose
    public int totalCalory; // 당일 소모한 총 칼로리


    /**
     * A non-static inner class, so each entry keeps a reference to its enclosing
     * ExerciseDailyData, and Java serialization of an entry writes that outer object as well.
     */
    public class ExerciseTimeList implements Serializable {

        @Expose
        public String exerciseType;

        @Expose
        public int calory;

        /**
         * Three generic string columns, filled from JSON keys of the same names and not
         * interpreted here.
         */
        @Expose
        public String column1;

        @Expose
        public String column2;

        @Expose
        public String column3;

        @Expose
        public String exerciseName;

        @Expose
        public String startDateTime;

        @Expose
        public String dateTime;

        @Expose
        public String exrcsIntnstyCd;

        @Expose
        public int exrcsingMm;

        @Expose
        public int exrcsAvgSpd;

        @Expose
        public int exrcsHrtbtAvg;  // 심박수

        @Expose
        public String labelTyp; // 라벨타입

        @Expose
        public String exerciseId; // 운동id
    }

}
