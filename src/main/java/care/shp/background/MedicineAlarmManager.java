/*
 * Stores medicine alarms (time, pill name, memo, active flag) in the app database and keeps the
 * band's medicine reminders in step with them. Every register, update or delete call writes the
 * database first and then calls registerAlarmToBand. That method only syncs, through the inherited
 * syncAlarmsToBand with 5, when the band is flagged connected and its stored version is "C03102".
 * setAlarmToBand passes the band items to the second band manager's medicine-time setter, and
 * makeAlarmPendingIntent creates the local broadcast for one alarm.
 */
package care.shp.background;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import care.shp.SHPApplication;
import care.shp.background.model.BaseAlarmModel;
import care.shp.background.model.MedicineModel;
import care.shp.common.utils.PreferencesUtil;

import com.alronor.wearable.band.sdk.core.item.AlarmItem;

import java.util.ArrayList;
import java.util.List;

public class MedicineAlarmManager extends BaseAlarmManager {

    /**
     * The nested holder class delays creation until the first call, and class initialisation
     * guarantees a single instance.
     */
    public static MedicineAlarmManager getInstance() {
        return MedicineAlarmManagerHolder.MANAGER;
    }

    private static class MedicineAlarmManagerHolder {
        public static final MedicineAlarmManager MANAGER = new MedicineAlarmManager();
    }

    private MedicineAlarmManager() {
    }

    public MedicineModel getAlarmData(int alarmId) {
        return SHPApplication.getInstance().getDB().getMedicineData(alarmId);
    }

    @Override
    public List<BaseAlarmModel> getAlarmAllData() {
        return SHPApplication.getInstance().getDB().getMedicineDataAll();
    }

    public int registerAlarmData(Context context, int alarmId, String time, String pillName, String pillMemo, boolean active) {
        // The returned id comes from the database write. The band sync that follows does not
        // change it and does not run when the band conditions fail.
        int resultId = SHPApplication.getInstance().getDB().setMedicineData(alarmId, time, pillName, pillMemo, active);
        registerAlarmToBand(context);
        return resultId;
    }

    public void updateAlarmData(Context context, int alarmId, boolean isActive) {
        SHPApplication.getInstance().getDB().updateMedicineActive(alarmId, isActive);
        registerAlarmToBand(context);
    }

    public void deleteAlarmData(Context context, int alarmId) {
        SHPApplication.getInstance().getDB().deleteMedicineData(alarmId);
        registerAlarmToBand(context);
    }

    public void registerAlarmToBand(Context context) {
        boolean isBandConnected = PreferencesUtil.getBandConnected(context);
        String version = PreferencesUtil.getBandVersion(context);
        // Any other version, a null version, or a band not flagged connected skips the sync. The
        // database already holds the change, so a later call with the band connected pushes it.
        if (isBandConnected && "C03102".equals(version)) {
            syncAlarmsToBand(5);
        }
    }

    @Override
    public void setAlarmToBand(ArrayList<AlarmItem> alarmItems) {
        SHPApplication.getInstance().getBandTwoManager().setAlarmMedicineTime(alarmItems);
    }

    @Override
    public PendingIntent makeAlarmPendingIntent(Context context, int alarmId) {
        Intent intent = new Intent("care.shp.settings.action.MEDICINE_ALARM");
        intent.putExtra("extra_id", alarmId);
        intent.setPackage(context.getPackageName());
        // The offset of 300 makes the request code differ from the raw id, so id 7 gives 307.
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and only refreshes its extra, so
        // rebuilding it for the same id targets the same pending alarm.
        int uniqueAlarmId = alarmId + 300;
        return PendingIntent.getBroadcast(context, uniqueAlarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
