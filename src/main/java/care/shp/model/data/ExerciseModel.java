/*
 * Serializable bundle of one exercise session's results: the server save data, heart-rate samples,
 * time labels, GPS points, speed extremes and three flags. It has no behavior; the constructor
 * stores each argument, keeping the same list references the caller passed. Java serialization
 * succeeds only if activityExerciseData, the list classes and their elements are all serializable
 * too.
 */
package care.shp.model.data;

import care.shp.model.server.ActivityExerciseSaveModel;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ExerciseModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    public ActivityExerciseSaveModel.RS activityExerciseData;
    public List<Map<String, Object>> heartRateDataList;
    public List<String> timeList;
    public List<RealExerciseGPSModel> exerciseGPSModelList;
    public boolean isAppTaskKilled;
    public boolean isNoShowMapView;
    public boolean isNoSave;
    public double maxSpeed;
    public double minSpeed;

    /**
     * The parameter order differs from the field order, and adjacent doubles and booleans share
     * types, so swapped arguments compile without any error.
     */
    public ExerciseModel(double maxSpeed, double minSpeed, boolean isAppTaskKilled,
                         boolean isNoSave, boolean isNoShowMapView,
                         List<Map<String, Object>> heartRateDataList,
                         List<String> timeList, List<RealExerciseGPSModel> exerciseGPSModelList,
                         ActivityExerciseSaveModel.RS activityExerciseData) {
        this.maxSpeed = maxSpeed;
        this.minSpeed = minSpeed;
        this.isAppTaskKilled = isAppTaskKilled;
        this.isNoSave = isNoSave;
        this.isNoShowMapView = isNoShowMapView;
        this.heartRateDataList = heartRateDataList;
        this.timeList = timeList;
        this.exerciseGPSModelList = exerciseGPSModelList;
        this.activityExerciseData = activityExerciseData;
    }

}
