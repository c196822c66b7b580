package com.alronor.wearable.band.sdk.core;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.alronor.wearable.band.sdk.Converter;
import com.alronor.wearable.band.sdk.L;
import com.alronor.wearable.band.sdk.activity.ExerciseStatusResponse;
import com.alronor.wearable.band.sdk.activity.FullDataReply;
import com.alronor.wearable.band.sdk.command3.VersionInfoResponse;
import com.alronor.wearable.band.sdk.core.interfaces.CharacteristicChangedCallback;
import com.alronor.wearable.band.sdk.core.item.AlarmItem300;
import com.alronor.wearable.band.sdk.core.item.ExerciseHistoryInfoItem300;
import com.alronor.wearable.band.sdk.core.item.ExerciseHistorySyncHrmDBItem;
import com.alronor.wearable.band.sdk.core.item.ExerciseHistorySyncItem;
import com.alronor.wearable.band.sdk.core.item.SleepItem;
import com.alronor.wearable.band.sdk.core.item.SleepSyncItem;
import com.alronor.wearable.band.sdk.core.item.TotalTime;
import com.alronor.wearable.band.sdk.core.item.UrbanInfoItem;
import com.alronor.wearable.band.sdk.b.packet.ActivityPacket;
import com.alronor.wearable.band.sdk.core.item.UrbanInfoSyncItem;
import com.alronor.wearable.band.sdk.core.item.UrbanPPGInfoSyncItem;
import com.alronor.wearable.band.sdk.d.FinishTask;
import com.alronor.wearable.band.sdk.packet.Packet;
import com.alronor.wearable.band.sdk.packet.summary.SleepSummaryPacket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

class BandResponseManager implements CharacteristicChangedCallback {

    public Context context;
    public PWB_SDKManager sdkManager;

    public BandRequestManager requestManager;
    public ListenerManager mListenerManager;
    public BandRequestThread mBandRequestThread;

    public SyncExerciseData syncExerciseData;
    public SyncExerciseData syncExerciseDataTemp;

    public NFCData nfcData;
    public FinishTask dataSession;
    public Timer timer;

    public OTAManager otaManager;
    public ExerciseHistorySyncItem exerciseHistorySyncItem;

    public BandUUID bandUuid;


    public boolean connectionReady = true;
    public boolean responseReady = true;

    public byte lastErrorCode = (byte) 0x00;
    public byte lastErrorSubcode = (byte) 0x00;

    public ArrayList pendingItems = new ArrayList();



    public BandResponseManager() {

        exerciseHistorySyncItem = new ExerciseHistorySyncItem();
    }

    public static OTAManager getOtaManager(BandResponseManager manager) {
        return manager.otaManager;
    }

    /**
     * These static accessors return the value just stored, so callers can assign and use it in one
     * expression.
     */
    public static OTAManager setOtaManager(BandResponseManager manager, OTAManager otaManager) {
        manager.otaManager = otaManager;
        return otaManager;
    }

    public static FinishTask setDataSession(BandResponseManager manager, FinishTask dataSession) {
        manager.dataSession = dataSession;
        return dataSession;
    }

    public static Timer setTimer(BandResponseManager manager, Timer timer) {
        manager.timer = timer;
        return timer;
    }

    public static boolean setConnectionReady(BandResponseManager manager, boolean connectionReady) {
        manager.connectionReady = connectionReady;
        return connectionReady;
    }

    public static boolean isConnectionReady(BandResponseManager manager) {
        return manager.connectionReady;
    }

    public static boolean setResponseReady(BandResponseManager manager, boolean responseReady) {
        manager.responseReady = responseReady;
        return responseReady;
    }

    public static boolean isResponseReady(BandResponseManager manager) {
        return manager.responseReady;
    }

    public BandRequestThread getBandRequestThread() {
        return mBandRequestThread;
    }

    public void init(PWB_SDKManager sdkManager) {
        context = sdkManager.getContext();
        this.sdkManager = sdkManager;

        requestManager = sdkManager.getBandRequestManager();
        mListenerManager = requestManager.getListenerManager();
        mBandRequestThread = requestManager.getBandRequestThread();

        // Callbacks are registered last, so the request and listener fields are set before any
        // band event can reach this object.
        this.sdkManager.getBluetoothLeManager().setCharacteristicChangedCallback(this);
        this.sdkManager.getBluetoothLeManager().setBluetoothGattCallback(gattCallback);
    }

    // Maps a band error code to the SDK result code
    public final int convertErrorCode(byte errorCode) {
        int resultCode;

        switch (errorCode) {
            case 48:
            case 3:
                resultCode = -1;
                break;
            case 2:
                resultCode = 8;
                break;
            case 4:
                resultCode = 9;
                break;
            default:
                resultCode = 1;
                break;
        }

        return resultCode;
    }

    /**
     * Fails the pending request on the request thread with the mapped result code. errorSubcode
     * does not affect the result.
     */
    public final void failRequest(byte errorCode, byte errorSubcode) {
        int resultCode;

        switch (errorCode) {
            case 48:
            case 3:
                resultCode = -1;
                break;
            case 2:
                resultCode = 8;
                break;
            case 4:
                resultCode = 9;
                break;
            default:
                resultCode = 1;
                break;
        }

        mBandRequestThread.fail(resultCode);
    }

    public final SleepItem parseSleepData(SleepSummaryPacket sleepSummaryPacket, boolean isEndTime) {
        int startSleepYear;
        int startSleepMonth;
        int startSleepDay;
        int startSleepHour;
        int startSleepMinute;

        int totalTime;
        int totalDeep;
        int totalLight;
        int hourDeep;
        int hourLight;

        Calendar nowTime = Calendar.getInstance();
        Calendar startSleepTime = Calendar.getInstance();

        // Fields are unsigned bytes, so & 0xFF keeps values 128..255 from going negative. The year
        // is an offset from 2000, giving 2000..2255.
        startSleepYear = (sleepSummaryPacket.getStartSleepYear() & 0xFF) + 2000;
        startSleepMonth = sleepSummaryPacket.getStartSleepMonth() & 0xFF;
        startSleepDay = sleepSummaryPacket.getStartSleepDay() & 0xFF;
        startSleepHour = sleepSummaryPacket.getStartSleepHour() & 0xFF;
        startSleepMinute = sleepSummaryPacket.getStartSleepMinute() & 0xFF;

        // Each byte array is read as one big-endian unsigned number through its hex text, e.g.
        // {0x01, 0x2C} gives "012C", which is 300. More than four bytes, or a value above
        // Integer.MAX_VALUE, throws NumberFormatException.
        totalTime = Integer.parseInt(Converter.ByteArrayToHexString(sleepSummaryPacket.getTotalTime()), 16);
        totalDeep = Integer.parseInt(Converter.ByteArrayToHexString(sleepSummaryPacket.getTotalDeep()), 16);
        totalLight = Integer.parseInt(Converter.ByteArrayToHexString(sleepSummaryPacket.getTotalLight()), 16);

        hourDeep = sleepSummaryPacket.getHourDeep() & 0xFF;
        hourLight = sleepSummaryPacket.getHourLight() & 0xFF;

        // The hour is read before seconds are cleared. It is the hour at which this packet is
        // parsed, not the sleep start hour.
        int currentHour = nowTime.get(Calendar.HOUR_OF_DAY);

        L.d("startTime : " + startSleepYear + " , " +
                startSleepMonth + " , " + startSleepDay + " , " + startSleepHour + " , " + startSleepMinute);

        // The band sends months 1-12 while Calendar counts from 0. Calendar is lenient by default,
        // so out-of-range fields roll over instead of throwing.
        startSleepTime.set(startSleepYear, startSleepMonth - 1, startSleepDay, startSleepHour, startSleepMinute, 0);
        startSleepTime.set(Calendar.MILLISECOND, 0);

        SleepItem sleepItem = new SleepItem(startSleepTime.getTimeInMillis(),
                currentHour, totalTime, totalDeep, totalLight, hourDeep, hourLight);

        // Seconds and milliseconds are cleared only after the item is built. End and current times
        // then share the same minute-aligned instant.
        nowTime.set(Calendar.SECOND, 0);
        nowTime.set(Calendar.MILLISECOND, 0);

        // Without isEndTime, only the current time is set and the end time stays whatever
        // SleepItem holds by default.
        if(isEndTime)
            sleepItem.setEndSleepTime(nowTime.getTimeInMillis());

        sleepItem.setCurrentSleepTime(nowTime.getTimeInMillis());

        L.d(sleepItem.toString());

        return sleepItem;
    }

    public final boolean isValidSleepTime(int startSleepYear, int startSleepMonth, int startSleepDay, int startSleepHour, int startSleepMinute) {
        boolean result = true;

        L.e("isValidSleepTime ; " + result);
        return result;
    }

    /**
     * Returns true for an empty list. The loop checks every item instead of stopping at the first
     * bad one. Each element must be an UrbanInfoSyncItem or the cast throws.
     */
    public final boolean isValidDatePedoTime(List pedoList) {
        boolean result = true;

        for (int i = 0; i < pedoList.size(); i++) {
            UrbanInfoSyncItem urbanInfoSyncItem = (UrbanInfoSyncItem) pedoList.get(i);

            if (urbanInfoSyncItem.getTime() < 0 || urbanInfoSyncItem.getTime() > 23) {
                result = false;
            }
        }

        L.e("isValidDatePedoTime ; " + result);
        return result;
    }

    /**
     * Hour must be 0-23 and minute 0-59 for every item. An empty list passes.
     */
    public final boolean isValidDatePPGTime(List ppgList) {
        boolean result = true;

        for (int i = 0; i < ppgList.size(); i++) {
            UrbanPPGInfoSyncItem urbanPPGInfoSyncItem = (UrbanPPGInfoSyncItem) ppgList.get(i);

            if (urbanPPGInfoSyncItem.getHour() < 0 || urbanPPGInfoSyncItem.getHour() > 23 ||
                    urbanPPGInfoSyncItem.getMinute() < 0 || urbanPPGInfoSyncItem.getMinute() > 59) {
                result = false;
            }
        }

        L.e("isValidDatePPGTime ; " + result);

        return result;
    }

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {

            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                L.e("BandResponseManager, STATE_DISCONNECTED");
                // On disconnect, a running OTA is failed once and then dropped, so a later
                // disconnect does not report the failure again.
                if (otaManager != null) {
                    otaManager.onOTAFail();
                    otaManager = null;
                }
            }
        }
    };

    /**
     * Cancels the measure timer, if one is pending. Called before a PPG or thermometer stop
     * request is built.
     */
    public void removeMeasureTimerTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Parses one notification from the band. Framed packets (STX 0xAA) must pass the Packet
     * checksum and trailer checks; the 0xEE family answers unframed as [cmd, sub, len, msg]. An
     * answer whose type is the waiting request's command + 1 completes that request with the
     * answer its caller reads (answer); the band's real-time exercise report (0x22) goes to the exercise listener;
     * any other packet is only logged.
     */
    public void parsePacketfromBand(byte[] rawData) {
        if (rawData == null || rawData.length < 3) {
            return;
        }
        L.d("RX : " + Converter.ByteArrayToHexString(rawData));

        byte type;
        byte[] payload;
        if (rawData[0] == (byte) 0xAA) {
            Packet packet = new Packet(rawData);
            int length = packet.getLength();
            if (length < 0 || rawData.length < length + 7
                    || !packet.isChecksumValid() || !packet.isValidFrame()) {
                L.e("invalid frame");
                return;
            }
            type = packet.getMessageType();
            payload = Arrays.copyOfRange(rawData, 3, 3 + length);
        } else {
            type = rawData[0];
            payload = Arrays.copyOfRange(rawData, 3, Math.min(rawData.length, 3 + (rawData[2] & 0xFF)));
        }

        if (requestManager.retryCheck(type)) {
            byte[] sent = mBandRequestThread.getRequestList().getFirst().data;
            // An alarm batch (0xEE sub 0x05-0x07) goes on with its next alarm (sub + 0x10) until all are sent.
            if (sent[0] == (byte) 0xEE && sent[1] >= 0x05 && sent[1] <= 0x07
                    && requestManager.getAlarmPos() < requestManager.getAlarmSize()) {
                mBandRequestThread.response(requestManager.getSendPacket((byte) 0xEE, new Object[]{(byte) (sent[1] + 0x10)}));
                return;
            }
            // An NFC write (0xEE sub 0x20 with its chunk count) goes on with its chunks (sub 0x21) until all are sent.
            if (sent[0] == (byte) 0xEE && sent[1] == 0x20) {
                if (rawData[1] == 0x20 || nfcData == null) {
                    nfcData = new NFCData();
                    nfcData.packetCnt = sent[4];
                }
                if (nfcData.sendCnt++ < nfcData.packetCnt) {
                    mBandRequestThread.response(requestManager.getSendPacket((byte) 0xEE, new Object[]{(byte) 0x21}));
                    return;
                }
            }
            mBandRequestThread.complete(answer(sent, rawData, payload));
        } else if (type == 0x22 && mListenerManager.exerciseListener != null) {
            // While its exercise runs the band reports it unrequested (type 0x22, FullDataReply's layout): time (s),
            // steps, heart rate and kcal go to the exercise listener, in the order SHPBandExerciseCallback reads them.
            FullDataReply data = new FullDataReply(rawData);
            mListenerManager.exerciseListener.exerciseRealTimeInfo(Converter.ByteArrayToShort(data.getTime()) & 0xFFFF,
                    Converter.ByteArrayToShort(data.getStep()) & 0xFFFF, data.getHrm() & 0xFF, Converter.ByteArrayToShort(data.getCalories()) & 0xFFFF);
        } else {
            L.d("unrequested packet : " + type);
        }
    }

    /**
     * The band's answer to the request frame sent as its caller reads it: the firmware version
     * (0x58, or 0x30 with selector 0x05) laid out as VersionInfoResponse gives [version String,
     * binType Integer]; the urban mode answers (0x10) give their items (urbanAnswer); the exercise
     * history answer (0xEE sub 0x10) gives its records (exerciseHistory), null without records (no
     * history); an exercise schedule (0xEE sub 0x31) its AlarmItem300 (schedule); the exercise
     * status (0x20 sub 0x08) as ExerciseStatusResponse gives [exercise status Integer]; other answers are
     * their payload bytes (an unframed answer's msg).
     */
    private Object answer(byte[] sent, byte[] rawData, byte[] payload) {
        if (sent[1] == 0x58 || sent[1] == 0x30 && sent[3] == 0x05) {
            VersionInfoResponse version = new VersionInfoResponse(rawData);
            return new Object[]{new String(version.getVersion(), StandardCharsets.US_ASCII).trim(), (int) version.getBinType()};
        }
        if (sent[0] == (byte) 0xAA && sent[1] == 0x10) {
            return urbanAnswer(sent[3], rawData, payload);
        }
        if (sent[0] == (byte) 0xAA && sent[1] == 0x20 && sent[3] == 0x08) {
            return new Object[]{(int) new ExerciseStatusResponse(rawData).getExerciseStatus()};
        }
        if (sent[0] == (byte) 0xEE && sent[1] == 0x10) {
            return rawData[2] == 0 ? null : exerciseHistory(Arrays.copyOfRange(rawData, 3, 3 + (rawData[2] & 0xFF)));
        }
        if (sent[0] == (byte) 0xEE && sent[1] == 0x31 && rawData[2] >= 13) {
            return schedule(Arrays.copyOfRange(rawData, 3, 16));
        }
        return payload;
    }

    /**
     * The band's exercise records, each [mode, start year (from 2000), month, day, hour, minute,
     * hours, minutes, kcal (2 bytes), resting heart rate, n, then n heart rates one a minute from
     * the start]: an ExerciseHistoryInfoItem300 and its heart rate samples each.
     */
    private ExerciseHistorySyncItem exerciseHistory(byte[] msg) {
        ExerciseHistorySyncItem history = new ExerciseHistorySyncItem();
        for (int i = 0; i + 12 <= msg.length; i += 12 + (msg[i + 11] & 0xFF)) {
            ExerciseHistoryInfoItem300 item = new ExerciseHistoryInfoItem300();
            item.mode = ExerciseModeState.byMode(msg[i]);
            Calendar start = Calendar.getInstance();
            start.set(2000 + msg[i + 1], msg[i + 2] - 1, msg[i + 3], msg[i + 4], msg[i + 5], 0);
            start.set(Calendar.MILLISECOND, 0);
            item.startTime = start.getTimeInMillis();
            item.totalTime = new TotalTime(new byte[]{0, msg[i + 6], msg[i + 7], 0});
            item.time = item.totalTime.totalHour * 60 + item.totalTime.totalMinute;
            item.endTime = item.startTime + item.time * 60000L;
            item.calories = ((msg[i + 8] & 0xFF) << 8) | (msg[i + 9] & 0xFF);
            item.stabilityHr = msg[i + 10] & 0xFF;
            List<ExerciseHistorySyncHrmDBItem> samples = new ArrayList<>();
            for (int m = 0; m < (msg[i + 11] & 0xFF); m++) {
                ExerciseHistorySyncHrmDBItem sample = new ExerciseHistorySyncHrmDBItem();
                sample.hrm = msg[i + 12 + m] & 0xFF;
                sample.time = item.startTime + m * 60000L;
                samples.add(sample);
            }
            history.exerciseSyncDBItems.add(item);
            history.exerciseSyncHrmDBItems.add(samples);
        }
        return history;
    }

    /**
     * An exercise schedule as the band keeps it: [day (alarm number), on, hour, minute, Monday to
     * Sunday (unused: the alarm number is the day), mode, duration in minutes].
     */
    private AlarmItem300 schedule(byte[] msg) {
        return new AlarmItem300(msg[0], msg[1], ExerciseModeState.byMode(msg[11]), msg[2] * 60 + msg[3], msg[12] & 0xFF);
    }

    /**
     * An urban mode answer by the sub-command sent: 10 the current counts as ActivityPacket lays
     * them out (an UrbanInfoItem); 16 today's hourly counts, one ActivityPacket record of 8 bytes
     * an hour with the hour in its status byte (UrbanInfoSyncItem); 18 heart rate records of 4
     * bytes [hour, minute, hrm, stress] (UrbanPPGInfoSyncItem); 20 sleep records of 13 bytes laid
     * out as SleepSummaryPacket, each ending now (parseSleepData, a SleepSyncItem); 11 the sleep
     * status (Integer). Hours are today's; the items are listed in the band's order.
     */
    private Object urbanAnswer(byte sub, byte[] rawData, byte[] payload) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        ArrayList<Object> items = new ArrayList<>();
        switch (sub) {
            case 10: {
                if (payload.length < 8) {
                    return payload;
                }
                ActivityPacket packet = new ActivityPacket(rawData);
                UrbanInfoItem item = new UrbanInfoItem((Converter.ByteArrayToShort(packet.getCalories()) & 0xFFFF),
                        (Converter.ByteArrayToShort(packet.getDistance()) & 0xFFFF), (Converter.ByteArrayToShort(packet.getStep()) & 0xFFFF));
                item.hrm = packet.getHrm() & 0xFF;
                return item;
            }
            case 16:
                for (int i = 0; i + 8 <= payload.length; i += 8) {
                    ActivityPacket packet = new ActivityPacket(Arrays.copyOfRange(rawData, i, i + 11));
                    today.set(Calendar.HOUR_OF_DAY, packet.getStatus());
                    items.add(new UrbanInfoSyncItem(packet.getStatus(), (Converter.ByteArrayToShort(packet.getStep()) & 0xFFFF),
                            (Converter.ByteArrayToShort(packet.getDistance()) & 0xFFFF), (Converter.ByteArrayToShort(packet.getCalories()) & 0xFFFF), today.getTimeInMillis()));
                }
                return items;
            case 18:
                for (int i = 0; i + 4 <= payload.length; i += 4) {
                    today.set(Calendar.HOUR_OF_DAY, payload[i]);
                    today.set(Calendar.MINUTE, payload[i + 1]);
                    items.add(new UrbanPPGInfoSyncItem(payload[i], payload[i + 1], payload[i + 2] & 0xFF, payload[i + 3] & 0xFF, today.getTimeInMillis()));
                }
                return items;
            case 20:
                for (int i = 0; i + 13 <= payload.length; i += 13) {
                    SleepItem sleep = parseSleepData(new SleepSummaryPacket(Arrays.copyOfRange(rawData, i, i + 16)) {}, true);
                    SleepSyncItem item = new SleepSyncItem();
                    item.startSleepTime = sleep.startSleepTime;
                    item.endSleepTime = sleep.endSleepTime;
                    item.currentSleepTime = sleep.currentSleepTime;
                    item.totalTime = sleep.totalTime;
                    item.totalDeep = sleep.totalDeep;
                    item.totalLight = sleep.totalLight;
                    items.add(item);
                }
                return items;
            case 11:
                return payload.length > 0 ? (int) payload[0] : null;
            default:
                return payload;
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        byte[] rawData = characteristic.getValue();

        parsePacketfromBand(rawData);
    }
}
