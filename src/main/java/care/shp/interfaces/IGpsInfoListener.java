package care.shp.interfaces;

import android.location.Location;

import care.shp.model.server.ActivityExerciseSaveModel;

import java.util.Map;

/**
 * Callback base class for exercise tracking updates, covering location with speed figures,
 * calories, heart-rate maps, time, play type and an exercise stopped from a band. Each method has
 * an empty default, so subclasses override only what they handle.
 */
public abstract class IGpsInfoListener {

    public void getLocation(Location location, String isRunSwitchStatus, double value1, double value2, double avgSpeed, boolean isPlaying, long hourMin2) {
    }

    public void getKcal(double kcal, int milliSeconds) {
    }

    public void getHrmData(Map<String, Object> map) {

    }

    public void getTime(String time) {

    }

    public void getPlayType(String playType) {

    }

    public void stopExerciseFromBand(ActivityExerciseSaveModel data) {

    }

}
