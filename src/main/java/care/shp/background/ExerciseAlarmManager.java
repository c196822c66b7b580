/*
 * Stores exercise alarms in the application database and copies them to the band, as a singleton.
 * Each register, update or delete call writes the database first. It then re-sends all alarms as
 * three band slots through the band-two manager, but only when the band is marked connected and
 * its stored version equals one specific value. It also builds the broadcast PendingIntent that
 * the base class uses for system alarms.
 */
package care.shp.background;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import care.shp.SHPApplication;
import care.shp.background.model.BaseAlarmModel;
import care.shp.background.model.ExerciseModel;
import care.shp.common.constants.SHPConstant;
import care.shp.common.utils.PreferencesUtil;

import com.alronor.wearable.band.sdk.core.item.AlarmItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 운동 알람을 관리한다.
 */

public class ExerciseAlarmManager extends BaseAlarmManager {

    public static ExerciseAlarmManager getInstance() {

        return ExerciseAlarmManagerHolder.MANAGER;
    }

    private static class ExerciseAlarmManagerHolder {
        public static final ExerciseAlarmManager MANAGER = new ExerciseAlarmManager();
    }

    private ExerciseAlarmManager() { }

    public BaseAlarmModel getAlarmData(int id) {
        return getExerciseAlarmData(id);
    }

    public ExerciseModel getExerciseAlarmData(int id) {
        return SHPApplication.getInstance().getDB().getExerciseData(id);
    }

    @Override
    public List<BaseAlarmModel> getAlarmAllData() {
        return SHPApplication.getInstance().getDB().getExerciseDataAll();
    }

    /**
     * Saves the alarm under a fixed exercise type constant and re-syncs the band. It returns the
     * id from the database but schedules no system alarm itself.
     */
    public int registerAlarmData(Context context, int alarmId, String time, String repeat, String title, boolean isActive) {
        int id = SHPApplication.getInstance().getDB()
                .setExerciseData(alarmId, SHPConstant.ConfigAlarm.EXERCISE_TYPE.BREAKFAST, time, repeat, isActive);

        registerAlarmToBand(context);

        return id;
    }

    public void updateAlarmData(Context context, int alarmId, boolean isActive) {
        // Only the active flag changes in the database. The band still receives the full list
        // again, because its slots are rebuilt from the whole table.
        SHPApplication.getInstance().getDB().updateExerciseActive(alarmId, isActive);

        registerAlarmToBand(context);
    }

    public void deleteAlarmData(Context context, int alarmId) {
        // Slots follow list position, so deleting the first of three alarms moves the other two
        // into slots 1 and 2 and leaves slot 3 as a placeholder.
        SHPApplication.getInstance().getDB().deleteExerciseData(alarmId);

        registerAlarmToBand(context);
    }

    public void registerAlarmToBand(Context context) {
        // 운동알람은 해당 버전의 밴드에만 등록할 수 있다.
        if (PreferencesUtil.getBandConnected(context) && "C03102".equals(PreferencesUtil.getBandVersion(context))) {
            syncAlarmsToBand(3);
        }
    }

    @Override
    public void setAlarmToBand(ArrayList<AlarmItem> alarmItems) {
        SHPApplication.getInstance().getBandTwoManager().setAlarmExerciseTime(alarmItems);
    }

    @Override
    public PendingIntent makeAlarmPendingIntent(Context context, int alarmId) {
        Intent intent = new Intent("care.shp.settings.action.EXERCISE_ALARM");
        intent.putExtra("extra_id", alarmId);
        intent.setPackage(context.getPackageName());

        // The request code alarmId + 400 (id 2 gives 402) gives each alarm its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing match, and setPackage limits
        // delivery to this app.
        return PendingIntent.getBroadcast(context, alarmId + 400, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
