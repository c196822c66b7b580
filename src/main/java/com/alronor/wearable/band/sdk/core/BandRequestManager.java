/*
 * Turns each band command byte and its arguments into the bytes sent to the band, and queues
 * requests for sending. getSendPacket switches on the command and builds each packet in one of
 * three ways: through a request class's build and getBytes, through framed for the newer bands'
 * frame, or through buildPacket for the three-byte headers of command -18. Multi-step transfers
 * keep state between calls, so their start command must be built before the follow-ups that read
 * it. That state is either a SyncData or OTAData field, or a job appended to the FIFO syncDataList
 * and read from its head. requestPacket checks the connection and firmware-update state, registers
 * the caller's listener, and queues a Request on BandRequestThread. retryCheck matches a response
 * against the head of that thread's list.
 */
package com.alronor.wearable.band.sdk.core;

import android.content.Intent;

import com.alronor.wearable.band.sdk.L;
import com.alronor.wearable.band.sdk.protocol.connection.Connection250Request;
import com.alronor.wearable.band.sdk.protocol.connection.ConnectionRequest;
import com.alronor.wearable.band.sdk.protocol.transfer.CustomContentsDataRequest;
import com.alronor.wearable.band.sdk.protocol.transfer.CustomContentsStartRequest;
import com.alronor.wearable.band.sdk.protocol.transfer.OtaDataRequest;
import com.alronor.wearable.band.sdk.protocol.transfer.OtaStartRequest;
import com.alronor.wearable.band.sdk.protocol.exercise.ExerciseAtoBStartRequest;
import com.alronor.wearable.band.sdk.protocol.exercise.ExerciseBtoAStartConfirm;
import com.alronor.wearable.band.sdk.protocol.exercise.ExerciseDataRequest;
import com.alronor.wearable.band.sdk.protocol.exercise.ExerciseGoalStepRequest;
import com.alronor.wearable.band.sdk.protocol.exercise.ExerciseModeRequest;
import com.alronor.wearable.band.sdk.protocol.exercise.ExerciseSettingRequest;
import com.alronor.wearable.band.sdk.protocol.exercise.ExerciseStateRequest;
import com.alronor.wearable.band.sdk.protocol.exercise.ExerciseStopRequest;
import com.alronor.wearable.band.sdk.protocol.exercise.ExerciseSyncCancelRequest;
import com.alronor.wearable.band.sdk.protocol.exercise.ExerciseSyncEndRequest;
import com.alronor.wearable.band.sdk.protocol.exercise.ExerciseSyncStartRequest;
import com.alronor.wearable.band.sdk.protocol.measure.BasePressureRequest;
import com.alronor.wearable.band.sdk.protocol.measure.MeasureDataRequest;
import com.alronor.wearable.band.sdk.protocol.measure.MeasureResultRequest;
import com.alronor.wearable.band.sdk.protocol.measure.PpgDataRequest;
import com.alronor.wearable.band.sdk.protocol.measure.PpgStartRequest;
import com.alronor.wearable.band.sdk.protocol.measure.PpgStopRequest;
import com.alronor.wearable.band.sdk.protocol.measure.ThermometerStartRequest;
import com.alronor.wearable.band.sdk.protocol.measure.ThermometerStopRequest;
import com.alronor.wearable.band.sdk.protocol.message.BandInfoRequest;
import com.alronor.wearable.band.sdk.protocol.message.BandStatusRequest;
import com.alronor.wearable.band.sdk.protocol.message.ByteDataRequest;
import com.alronor.wearable.band.sdk.protocol.message.DefaultRequest;
import com.alronor.wearable.band.sdk.protocol.message.ExerciseCancelRequest;
import com.alronor.wearable.band.sdk.protocol.message.ExerciseGoalRequest;
import com.alronor.wearable.band.sdk.protocol.message.FirmwareInfoRequest;
import com.alronor.wearable.band.sdk.protocol.message.FirmwareVersionRequest;
import com.alronor.wearable.band.sdk.protocol.message.ScheduleStartRequest;
import com.alronor.wearable.band.sdk.protocol.message.ScheduleTextRequest;
import com.alronor.wearable.band.sdk.protocol.message.SmsDataRequest;
import com.alronor.wearable.band.sdk.protocol.message.SmsStartRequest;
import com.alronor.wearable.band.sdk.protocol.setting.AlarmCountRequest;
import com.alronor.wearable.band.sdk.protocol.setting.BandWearRequest;
import com.alronor.wearable.band.sdk.protocol.setting.ExerciseDisplayRequest;
import com.alronor.wearable.band.sdk.protocol.setting.ExerciseDisplayShortRequest;
import com.alronor.wearable.band.sdk.protocol.setting.FlagRequest;
import com.alronor.wearable.band.sdk.protocol.setting.LanguageRequest;
import com.alronor.wearable.band.sdk.protocol.setting.OledDisplayRequest;
import com.alronor.wearable.band.sdk.protocol.setting.PpgIntervalRequest;
import com.alronor.wearable.band.sdk.protocol.setting.SleepAlarmRequest;
import com.alronor.wearable.band.sdk.protocol.setting.TimeFormatRequest;
import com.alronor.wearable.band.sdk.protocol.setting.TimeRangeRequest;
import com.alronor.wearable.band.sdk.protocol.setting.TimeSyncRequest;
import com.alronor.wearable.band.sdk.protocol.setting.TiltRequest;
import com.alronor.wearable.band.sdk.protocol.setting.UnitRequest;
import com.alronor.wearable.band.sdk.protocol.setting.UrbanSleepRequest;
import com.alronor.wearable.band.sdk.protocol.setting.UserProfileRequest;
import com.alronor.wearable.band.sdk.protocol.setting.WearCheckRequest;
import com.alronor.wearable.band.sdk.protocol.sync.BandResetRequest;
import com.alronor.wearable.band.sdk.protocol.sync.ExerciseSyncStopRequest;
import com.alronor.wearable.band.sdk.protocol.sync.PpgSyncStartRequest;
import com.alronor.wearable.band.sdk.protocol.sync.SettingRequest;
import com.alronor.wearable.band.sdk.protocol.sync.SleepSyncRequest;
import com.alronor.wearable.band.sdk.protocol.sync.SyncDataRequest;
import com.alronor.wearable.band.sdk.protocol.sync.SyncStartRequest;
import com.alronor.wearable.band.sdk.protocol.sync.TimeOffsetRequest;
import com.alronor.wearable.band.sdk.protocol.sync.UpdateRequest;
import com.alronor.wearable.band.sdk.protocol.sync.UrbanSyncEndRequest;
import com.alronor.wearable.band.sdk.protocol.sync.UrbanSyncRequest;
import com.alronor.wearable.band.sdk.util.ByteUtils;
import com.alronor.wearable.band.sdk.core.interfaces.SDKRequest;
import com.alronor.wearable.band.sdk.core.item.AlarmItem;
import com.alronor.wearable.band.sdk.core.item.AlarmItem300;
import com.alronor.wearable.band.sdk.core.item.BandLanguage;
import com.alronor.wearable.band.sdk.core.item.ExerciseDiplaySettingItem;
import com.alronor.wearable.band.sdk.core.item.ExerciseDisplaySettingItem;
import com.alronor.wearable.band.sdk.core.item.ExerciseGoalItem;
import com.alronor.wearable.band.sdk.core.item.ExerciseSyncItem;
import com.alronor.wearable.band.sdk.core.item.FitnessActive;
import com.alronor.wearable.band.sdk.core.item.UnitItem;
import com.alronor.wearable.band.sdk.packet.Packet;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * 밴드에 전송할 패킷을 구성하는 클래스
 *
 */
class BandRequestManager {

	/**
	 * Created in the constructor with both the SDK manager and this instance; requestPacket queues
	 * every Request on it, and retryCheck reads its pending list.
	 */
	private BandRequestThread requestThread; // 요청스레드
	private PWB_SDKManager sdkManager; // SDK Core
	/**
	 * Created in the constructor; requestPacket and setDelayReqeustListener store the caller's
	 * listener here, in a slot chosen by command, before the request is queued.
	 */
	private ListenerManager listenerManager; // 응답 콜백관리 리스너

	/**
	 * Sent as the extra version byte, only in the PWB_250 connection request built by command 9.
	 */
	private final int defaultVersion = 1;
	private final int maxSyncSize = 32;
	/**
	 * While true, requestPacket turns away every command except the OTA start (-108) and OTA data
	 * (-106) with result 16; those two commands set it through setFirmWareUpdating.
	 */
	public boolean mIsFirmWareUpdating = false;
	/**
	 * Set to true again each time the PPG start command (-128) is built.
	 */
	public boolean mIsRunningPPGMeasure = true;

	/**
	 * Set to true again each time the thermometer start command (-120) is built.
	 */
	public boolean mIsRunningThermometerMeasure = true;

	/**
	 * FIFO 동기화 작업 데이터 리스트
	 */
	private ArrayList<SyncData> syncDataList = new ArrayList<SyncData>();

	/**
	 * Alarm 동기화 작업 변수
	 */
	private ArrayList<AlarmItem> alarmList; // throw 하기 위한 Alarm ArrayList
	/**
	 * Sequence number of the next -18 sub-command 0x21 text chunk; sub-command 0x20 resets it to 1
	 * and each full 12-byte chunk advances it.
	 */
	private int sendCount = 1;

	/**
	 * Each of these is replaced by its start command and read by its follow-ups: 32 creates the
	 * manbo data read by 34, 36 the PPG data read by 38, 40 the sleep data read by 42, -112 the
	 * custom contents used by -110, and 64 the exercise data read by 66, 72 and 74. A follow-up
	 * built before its start finds a null field, and getSendPacket returns null.
	 */
	private SyncData manboSyncData;
	private SyncData ppgSyncData;
	private SyncData sleepSyncData;
	private SyncData customContentsData;
	private SyncData exerciseSyncData;

	/**
	 * Stored and returned only through setExerciseSyncItem and getExerciseSyncItem; no packet
	 * built here reads it.
	 */
	private ExerciseSyncItem exerciseSyncItem;

	/**
	 * Replaced by -18 sub-commands 0x10 and 0x12; 0x11 and 0x13 send the sendCnt of these objects,
	 * so each needs its start sub-command first.
	 */
	private SyncExerciseData exerciseDbData;
	private SyncExerciseData exerciseHrmDbData;

	/**
	 * Built by the OTA start (-108) from the firmware image; the OTA data command (-106) reads its
	 * blockData, packetCount and packetRemainder.
	 */
	private OTAData otaData;
	/**
	 * KSC-5601 bytes of the text given to -18 sub-command 0x20; sub-command 0x21 slices this array
	 * into chunks.
	 */
	private byte[] textBytes;

	/**
	 * Only the SDK manager comes from the caller; the request thread and the listener manager are
	 * both created here.
	 */
	public BandRequestManager(PWB_SDKManager sdkManager) {
		this.sdkManager = sdkManager;
		if (requestThread == null)
			requestThread = new BandRequestThread(sdkManager, this);
		if (listenerManager == null)
			listenerManager = new ListenerManager();
	}

	/**
	 * Bytes left for the last 12-byte chunk: 30 bytes give 6, and 24 bytes give 0, meaning the
	 * data splits into full chunks.
	 */
	private int getRemainderCount(byte[] data){
		L.e(":::nfc = " + ByteUtils.toHexString(data));
		int remain = data.length % 12;
		L.e(":::::remain = " + remain);
		return remain;
	}

	/** The older bands' command for each setting selector of command 0x30 (SettingManager). */
	private static final byte[] SETTING_COMMANDS = { 0, 0x50, 0x52, 0x54, 0x56, 0x58, 0x5A, 0x66, 0x5E, 0x6A, 0x5C,
			0x62, 0x64, 0x6C };

	/**
	 * The newer bands' frame (PWB_600 이상): AA, the command, the payload's length, the payload, the checksum, A5 5A 7E.
	 */
	private static byte[] framed(byte command, byte[] payload) {
		// The packet is sized from the payload length, and the payload goes in from buffer index
		// 3, after the start byte, the command and the length byte. The checksum is updated once
		// the payload is in place, before the trailing bytes are set. The length travels in a
		// single byte, so a payload must fit that range. A one-byte payload 08 under command 0x20
		// starts AA 20 01 08.
		Packet packet = new Packet((byte) payload.length);
		packet.setStx((byte) 0xAA);
		packet.setMessageType(command);
		packet.setLengthByte((byte) payload.length);
		System.arraycopy(payload, 0, packet.buffer, 3, payload.length);
		packet.updateChecksum();
		packet.setCs((byte) 0xA5);
		packet.setEtx1((byte) 0x5A);
		packet.setEtx3((byte) 0x7E);
		return packet.getBuffer();
	}

	/**
	 * A newer band's exercise schedule (AlarmItem300) carries its exercise mode and duration index
	 * after the alarm's 11 bytes.
	 */
	private static byte[] withSchedule(AlarmItem item, byte[] alarm) {
		// Items of any other AlarmItem type keep the 11-byte array as given. For an AlarmItem300,
		// a 13-byte copy takes the mode index at index 11 and getEndTime() narrowed to a byte at
		// index 12, and the array passed in is not modified.
		if (!(item instanceof AlarmItem300)) {
			return alarm;
		}
		byte[] schedule = Arrays.copyOf(alarm, 13);
		schedule[11] = (byte) ((AlarmItem300) item).getMode().idx;
		schedule[12] = (byte) ((AlarmItem300) item).getEndTime();
		return schedule;
	}

	/**
	 * Lays out the command, the sub-command, the length and then the message bytes. msg is read
	 * only for its first msgLen bytes, so a null msg is accepted only with msgLen 0. That case
	 * gives a three-byte header, such as EE 01 00 for command -18 and sub-command 0x01.
	 */
	private static byte[] buildPacket(int cmd, int sub, int msgLen, byte[] msg) {
		L.e(":::::msgLen = " + msgLen);
		byte[] packet = new byte[msgLen + 3];

		packet[0] = (byte) cmd;
		packet[1] = (byte) sub;
		packet[2] = (byte) msgLen;

		for (int i = 0, j = 3; i < msgLen; i++, j++)
			packet[j] = msg[i];

		return packet;
	}

	/**
	 * Number of 12-byte chunks, rounded up: 30 bytes are 2 full chunks plus 6 bytes, so 3; 24
	 * bytes are exactly 2.
	 */
	private int getPacketCount(byte[] data){
		L.e(":::nfc = " + ByteUtils.toHexString(data));
		int length = data.length;
		int packetCnt = length / 12;
		int remain = length % 12;
		L.e(":::::length = " + length + ", packetCnt = " + packetCnt + ", remain = " + remain);
		if(remain == 0)
			return packetCnt;
		else
			return ++packetCnt;
	}

	/**
	 * @return ALARM POSITION : 패킷 전송 인덱스 ( 알람 개수만큼 다 보낼때까지 사용 )
	 */
	public int getAlarmPos() {
		// Reads the head entry of syncDataList, the job being sent; -1 tells the caller that no
		// job is queued.
		if (syncDataList.size() > 0) {
			return syncDataList.get(0).alarmPos;
		} else {
			return -1;
		}
	}

	/**
	 * @return ALARM Size : 알람 개수
	 */
	public int getAlarmSize() {
		// Same head-entry rule as getAlarmPos; -1 when the list is empty.
		if (syncDataList.size() > 0) {
			return syncDataList.get(0).alarmSize;
		} else {
			return -1;
		}
	}

	/**
	 * @return REQUEST THREAD : 패킷 전송 스레드
	 */
	public BandRequestThread getBandRequestThread() {
		return this.requestThread;
	}

	/**
	 * Null until -112 is built, and again after initCustomContentsData.
	 */
	public SyncData getCustomContentsData() {
		return customContentsData;
	}

	/**
	 * Null until command 64 builds an exercise sync start on its older-band path.
	 */
	public SyncData getExerciseData() {
		return exerciseSyncData;
	}

	/**
	 * Null until -18 sub-command 0x10 has been built.
	 */
	public SyncExerciseData getExerciseDbData() {
		return exerciseDbData;
	}

	/**
	 * Null until -18 sub-command 0x12 has been built.
	 */
	public SyncExerciseData getExerciseHrmDbData() {
		return exerciseHrmDbData;
	}

	public ExerciseSyncItem getExerciseSyncItem() {
		return exerciseSyncItem;
	}

	/**
	 * @return LISTENER MANAGER : 응답 콜백 리스너 매니저
	 */
	public ListenerManager getListenerManager() {
		return listenerManager;
	}

	/**
	 * @return MANBO DATA : 매보 싱크 데이터
	 */
	public SyncData getManboData() {
		// Replaced each time command 32 builds its older-band sync start; its syncCount feeds
		// command 34.
		return manboSyncData;
	}

	/**
	 * Null until an OTA start (-108) is built with a non-null firmware image.
	 */
	public OTAData getOTAData() {
		return this.otaData;
	}

	/**
	 * @return PPG DATA : 어반PPG 싱크 데이터
	 */
	public SyncData getPPGData() {
		// Replaced by command 36; its syncIndex feeds command 38.
		return ppgSyncData;
	}

	/**
	 * 
	 * @param command
	 *            : 패킷 명령어
	 * @param params
	 *            : 패킷 수신 파라메터
	 * @return Connection : 요청전송 패킷. 알 수 없는 명령어이거나 실행예외가 발생하면 null
	 */
	public byte[] getSendPacket(byte command, Object[] params) {
		// Every case writes its bytes here. Any exception thrown while building ends in the outer
		// catch, and the method returns null. Such exceptions include a params element of the
		// wrong type, a missing element, or a follow-up built before its start command. Commands
		// above 0x7F appear as negative case labels, so -124 is the byte 0x84.
		byte mData[] = null;
		try {
			switch (command) {
				/**
				 * 밴드 초기연결 요청 패킷 구성
				 */
				case 9: {
					// PWB_250 bands get Connection250Request, which adds the version byte; any
					// other or unknown band type gets ConnectionRequest. Both carry a key from
					// ByteUtils.generateKey and the profile's age, gender, height and weight. Each
					// profile value is narrowed to one byte, so a height of 175 goes out as the
					// bit pattern 0xAF.
					BandUUID bandUUID = sdkManager.getBandUUID();
					if (bandUUID != null && bandUUID == BandUUID.PWB_250) {
						Connection250Request connectionReq = new Connection250Request();
						byte[] authKey = ByteUtils.generateKey();
						UserProfile userProfile = sdkManager.getUserProfile();
						L.d("[BLE_MSG_CONNECTION_REQ] : " + userProfile.toString());
						byte[] userProfileData = { (byte) userProfile.getAge(),
						(byte) userProfile.getGender(),
						(byte) userProfile.getHeight(),
						(byte) userProfile.getWeight() };
						connectionReq.setFirstArray(authKey);
						connectionReq.setSecondArray(userProfileData);
						connectionReq.setFirstByte((byte) defaultVersion);
						connectionReq.build();
						mData = connectionReq.getBytes();
					} else {
						ConnectionRequest connectionReq = new ConnectionRequest();
						byte[] authKey = ByteUtils.generateKey();
						UserProfile userProfile = sdkManager.getUserProfile();
						L.d("[BLE_MSG_CONNECTION_REQ] : " + userProfile.toString());
						byte[] userProfileData = { (byte) userProfile.getAge(),
								(byte) userProfile.getGender(),
								(byte) userProfile.getHeight(),
								(byte) userProfile.getWeight() };
						connectionReq.setFirstArray(authKey);
						connectionReq.setSecondArray(userProfileData);
						connectionReq.build();
						mData = connectionReq.getBytes();
					}
					break;
				}
				/**
				 * 밴드 유저프로파일 정보 전송
				 */
				case 82: {
					// Same four profile bytes as the connection request, sent on their own.
					UserProfileRequest userProfileReq = new UserProfileRequest();

					UserProfile userProfile = sdkManager.getUserProfile();
					L.d("[BLE_MSG_USERPROFILE_REQ] age " + userProfile.getAge() + ",sex : "
							+ userProfile.getGender() + ",height : "
							+ userProfile.getHeight() + ",weight : "
							+ userProfile.getWeight());
					byte[] userProfileData = { (byte) userProfile.getAge(),
							(byte) userProfile.getGender(),
							(byte) userProfile.getHeight(),
							(byte) userProfile.getWeight() };
					userProfileReq.setFirstArray(userProfileData);
					userProfileReq.build();
					mData = userProfileReq.getBytes();
					break;
				}

				/**
				 * 언어 설정
				 */
				case 84: {

					// KOREAN maps to 0, ENGLISH to 1, and every other value, null included, to 2.
					BandLanguage language = (BandLanguage) params[0];
					LanguageRequest languageRequest = new LanguageRequest();
					byte languageByte = 2;
					if (language == BandLanguage.KOREAN) {
						languageByte = 0;
					} else if (language == BandLanguage.ENGLISH) {
						languageByte = 1;
					}
					languageRequest.setFirstByte(languageByte);
					languageRequest.build();
					mData = languageRequest.getBytes();
					break;
				}
				/**
				 * 시간 동기화 요청
				 */
				case 80: {
					TimeSyncRequest timeSyncReq = new TimeSyncRequest();
					// The only value set on this request here is a key from ByteUtils.generateKey.
					byte[] authKey = ByteUtils.generateKey();
					timeSyncReq.setFirstArray(authKey);
					timeSyncReq.build();
					mData = timeSyncReq.getBytes();
					break;
				}
				/**
				 * UI 표시 변경 요청
				 */
				case 94: {
					FlagRequest flagReq = new FlagRequest();
					// A null params[0] fails the Boolean unboxing, so the result is null through
					// the outer catch.
					byte flag = (Boolean) params[0] ? (byte) 1 : (byte) 0;
					flagReq.setFirstByte(flag);
					flagReq.build();
					mData = flagReq.getBytes();
					break;
				}
				/**
				 * 심박수 OLED 디스플레이 설정 요청
				 */
				case 104: {

					OledDisplayRequest oledDisplayReq = new OledDisplayRequest();
					// Inverted flag: true is sent as 0 and false as 1, unlike the tilt setting
					// below, where true is 1.
					int oledFlag = (Boolean) params[0] ? 0 : 1;
					L.e("BLE_MSG_OLED_DISPLAY_REQ : " + oledFlag);
					oledDisplayReq.setFirstByte((byte) oledFlag);
					oledDisplayReq.build();
					mData = oledDisplayReq.getBytes();
					break;
				}

				/**
				 * 틸트 설정
				 */
				case 100: {
					TiltRequest tiltReq = new TiltRequest();
					int value = (Boolean) params[0] ? 1 : 0;
					L.e("BLE_MSG_TILT_REQ : " + value);
					tiltReq.setFirstByte((byte) value);
					tiltReq.build();
					mData = tiltReq.getBytes();
					break;
				}

					case 106: {
						SleepAlarmRequest sleepAlarmReq = new SleepAlarmRequest();
						// params[0] is the on/off flag and params[1] is the alarm time, which
						// ByteUtils.toBytes puts into two bytes; where each lands in the packet is
						// up to SleepAlarmRequest.build.
						int isSleepAlarm = (Boolean) params[0] ? 1 : 0;
						int alarmTime = (int) params[1];
						L.e("BLE_MSG_SLEEP_ALARM_REQ : " + isSleepAlarm + "isSleepAlarm : "
								+ (isSleepAlarm != 0) + " alarmTime : " + alarmTime);
						byte[] dataLenBytes = ByteUtils.toBytes(alarmTime, 2); //수면 알람
						sleepAlarmReq.setFirstArray(dataLenBytes);
						sleepAlarmReq.setFirstByte((byte) isSleepAlarm);
						sleepAlarmReq.build();
						mData = sleepAlarmReq.getBytes();
						break ;
					}

					case 108: {
						TimeFormatRequest timeFormatReq = new TimeFormatRequest();
						// Only 0 stays 0; any other format value, such as 24, is sent as 1.
						int timeFormat = (int) params[0] == 0 ? 0 : 1;
						L.e("BLE_MSG_TIME_FORMAT_REQ : " + timeFormat);

						timeFormatReq.setFirstByte((byte)timeFormat);
						timeFormatReq.build();
						mData = timeFormatReq.getBytes();
						break ;
					}

				/**
				 * 심박수 측정 인터벌 설정
				 */
				case 102: {
					L.e("BLE_MSG_PPG_INTERVAL_REQ");
					PpgIntervalRequest ppgIntervalReq = new PpgIntervalRequest();
					// The interval is narrowed to one byte, so only its low 8 bits reach the band.
					int interval = (int) params[0];
					L.d("urban ppg interval : " + interval);
					ppgIntervalReq.setFirstByte((byte) interval);
					ppgIntervalReq.build();
					mData = ppgIntervalReq.getBytes();
					break;
				}
				/**
				 * 단위 설정
				 */
				case 86: {
					UnitRequest unitRequest = new UnitRequest();
					UnitItem unitItem = (UnitItem) params[0];
					// Each unit gets its own byte: 1 only for MILE, MPH and FEET, and 0 for any
					// other value.
					byte distance = (unitItem.getDistance() == UnitItem.DISTANCE.MILE) ? (byte) 1
							: (byte) 0;
					byte speed = (unitItem.getSpeed() == UnitItem.SPEED.MPH) ? (byte) 1
							: (byte) 0;
					byte altitude = (unitItem.getAltitude() == UnitItem.ALTITUDE.FEET) ? (byte) 1
							: (byte) 0;
					unitRequest.setFirstByte(distance);
					unitRequest.setSecondByte(speed);
					unitRequest.setThirdByte(altitude);
					unitRequest.build();
					mData = unitRequest.getBytes();
					break;
				}
				/**
				 * Shealth Pressure 데이터 전송
				 */
				case -124: {
					BasePressureRequest basePressureRequest = new BasePressureRequest();
					// The pressure is formatted to one decimal, passed through ByteUtils.roundText
					// and parsed back. It is then multiplied by ten and truncated to an int that
					// is sent in two bytes, so the text 1013.5 becomes 10135. Commands 52 and 49
					// encode their base pressure the same way.
					float basePressure = (Float) params[0];
					String basePressureStr = ByteUtils
							.roundText(String.format("%.1f", basePressure));
					basePressure = Float.valueOf(basePressureStr);
					int bp = (int) (basePressure * 10);
					byte[] packetData = ByteUtils.toBytes(bp, 2);
					basePressureRequest.setFirstArray(packetData);
					basePressureRequest.build();
					mData = basePressureRequest.getBytes();
					break;
				}

				/**
				 * 설정 요청 (PWB_600 이상): the selector, then the payload of the older bands' own command
				 * for that setting (SETTING_COMMANDS). Those that take a null first element (0x50,
				 * 0x58) get it in the selector's place; the others get the arguments after it.
				 */
				case 48: {
					// params[0] must be a Byte and indexes SETTING_COMMANDS; an index outside the
					// table throws, and the result is null.
					byte selector = (byte) params[0];
					byte legacyCommand = SETTING_COMMANDS[selector];
					Object[] legacyParams = Arrays.copyOfRange(params, 1, params.length);
					if (legacyCommand == 0x50 || legacyCommand == 0x58) {
						legacyParams = params.clone();
						legacyParams[0] = null;
					}
					// Builds the older band's packet by calling this method again. Index 2 of that
					// packet is read as the payload length and the bytes after it are copied. A
					// legacy length byte of 4 gives a 5-byte payload: the selector, then those 4
					// bytes. If the legacy build returns null, reading it throws, and this call
					// returns null too.
					byte[] legacy = getSendPacket(legacyCommand, legacyParams);
					byte[] payload = new byte[legacy[2] + 1];
					payload[0] = selector;
					System.arraycopy(legacy, 3, payload, 1, legacy[2]);
					mData = framed(command, payload);
					break;
				}

				/**
				 * 어반 모드 요청 (PWB_600 이상): the sub-command, then each argument after it, an
				 * Integer in two bytes (ByteUtils.toBytes), a Byte in one.
				 */
				case 16: {
					// Every element must be an Integer or a Byte; any other type fails the Byte
					// cast, and the result is null. The elements (Byte 3, Integer 600, Byte 1)
					// produce a four-byte payload.
					java.io.ByteArrayOutputStream msg = new java.io.ByteArrayOutputStream();
					for (Object param : params) {
						byte[] bytes = param instanceof Integer ? ByteUtils.toBytes((Integer) param, 2) : new byte[] { (Byte) param };
						msg.write(bytes, 0, bytes.length);
					}
					mData = framed(command, msg.toByteArray());
					break;
				}

				/**
				 * 밴드 버전 정보 요청 패킷
				 */
				case 119: {
					FirmwareVersionRequest firmwareVersionRequest = new FirmwareVersionRequest();
					// The request carries a single 0 byte.
					firmwareVersionRequest.setFirstByte((byte) 0);
					firmwareVersionRequest.build();
					mData = firmwareVersionRequest.getBytes();
					break;
				}
				/**
				 * 밴드 펌웨어 업데이트 시작 요청 패킷
				 */
				case 19: {
					UpdateRequest firmwareUpdate = new UpdateRequest();
					boolean isUpdate = (boolean) params[0];
					// true is sent as 1 and false as 0.
					firmwareUpdate.setFirstByte((byte) (isUpdate ? 1 : 0));
					L.e("isUpdate : " + isUpdate);
					firmwareUpdate.build();
					mData = firmwareUpdate.getBytes();
					break;
				}
				case 22: {
					SettingRequest settingRequest = new SettingRequest();
					// The int in params[0] goes out as two bytes through ByteUtils.toBytes.
					settingRequest.setFirstArray(ByteUtils.toBytes((int) params[0], 2));
					settingRequest.build();
					mData = settingRequest.getBytes();
					break;
				}
				case 114: {
					BandStatusRequest bandStatusRequest = new BandStatusRequest();
					bandStatusRequest.build();
					mData = bandStatusRequest.getBytes();
					break;
				}
				case 116: {
					FirmwareInfoRequest firmwareInfoRequest = new FirmwareInfoRequest();
					firmwareInfoRequest.build();
					mData = firmwareInfoRequest.getBytes();
					break;
				}
				/**
				 * 밴드 리셋 요청 패킷
				 */
				case 26: {
					BandResetRequest resetRequest = new BandResetRequest();
					resetRequest.build();
					mData = resetRequest.getBytes();
					break;
				}
				case 29: {
					L.e("BLE_MSG_TIME_OFFSET_REQ");
					TimeOffsetRequest timeOffsetRequest = new TimeOffsetRequest();
					// Each offset is cut to one byte by ByteUtils.toBytes(value, 1), and the
					// request carries the first element of that array.
					int firstOffset = (int) params[0];
					int secondOffset = (int) params[1];
					timeOffsetRequest.setFirstByte(ByteUtils.toBytes(firstOffset, 1)[0]);
					timeOffsetRequest.setSecondByte(ByteUtils.toBytes(secondOffset, 1)[0]);
					timeOffsetRequest.build();
					mData = timeOffsetRequest.getBytes();
					break;
				}
				case -18: {
					// Sub-command dispatch for command -18 (the byte 0xEE). The sub-command is
					// params[0], and most cases read their argument from params[1] and build
					// through buildPacket.
					byte subcmd = (byte) params[0];
					L.e("::::::::::::::::");
					byte[] dataLenBytes;
					switch (subcmd) {
						// These sub-commands carry no data, only the three-byte header.
						case 0x01:
						case 0x09:
						case 0x0A:
						case 0x0B:
						case 0x0C:
						case 0x0E:
						case 0x0F:
						case 0x60:
							mData = buildPacket(command, subcmd, 0, null);
							break;

						case 0x02:
						case 0x0D: {
							// The byte array is copied as it is, and its length becomes the length
							// byte.
							byte[] name = (byte[]) params[1];
							L.e("::::::::::::::::name.length = " + name.length);
							mData = buildPacket(command, subcmd,
									name.length, name);
							break;
						}

						case 0x03:
						case 0x04:
							// The int in params[1] goes out as two bytes.
							dataLenBytes = ByteUtils.toBytes((int) params[1], 2);
							mData = buildPacket(command, subcmd,
									dataLenBytes.length, dataLenBytes);
							break ;

						/**
						 * 알람 추가 / 삭제 / 변경 요청
						 */
						case 0x05:
						case 0x06:
						case 0x07: {
							L.e(":alarmSize = " + getAlarmSize() + ", alarmPos = " + getAlarmPos());
							// params[1] is the full alarm list and params[2] the total count. Only
							// the item at the new job's alarmPos is sent now. The job is appended
							// to syncDataList so that sub-commands 0x15 to 0x17 can send the rest.
							ArrayList<AlarmItem> list = (ArrayList<AlarmItem>) params[1];
							int totalCount = (int) params[2];
							SyncData data = new SyncData();
							data.setAlarmList(list);
							data.alarmSize = totalCount;
							AlarmItem addItem = (AlarmItem) data.getAlarmList().get(
									data.alarmPos++);
							byte[] packetData = new byte[11];
							packetData[0] = (byte) (addItem.getAlarmNum() & 0xFF);
							packetData[1] = (byte) (addItem.getAlarmEnable() & 0xFF);
							// Alarm time is in minutes of the day: 450 becomes hour 7 and minute
							// 30.
							packetData[2] = (byte) ((addItem.getAlarmTime() / 60) & 0xFF);
							packetData[3] = (byte) ((addItem.getAlarmTime() % 60) & 0xFF);
							L.e("Send Info = " + addItem.getAlarmNum()
									+ ", " + addItem.getAlarmEnable()
									+ ", " + (addItem.getAlarmTime() / 60)
									+ ", " + (addItem.getAlarmTime() % 60));
							// Seven day flags follow, Monday first and Sunday last, each 1 or 0.
							packetData[4] = (byte) (addItem.getMon() ? 1 : 0);
							packetData[5] = (byte) (addItem.getTue() ? 1 : 0);
							packetData[6] = (byte) (addItem.getWed() ? 1 : 0);
							packetData[7] = (byte) (addItem.getThu() ? 1 : 0);
							packetData[8] = (byte) (addItem.getFri() ? 1 : 0);
							packetData[9] = (byte) (addItem.getSat() ? 1 : 0);
							packetData[10] = (byte) (addItem.getSun() ? 1 : 0);
							packetData = withSchedule(addItem, packetData);
							mData = buildPacket(command, subcmd, packetData.length, packetData);
							// The job is appended only after the packet is built, so an exception
							// above leaves syncDataList unchanged.
							syncDataList.add(data);
							break;
						}

						case 0x08:
							// One byte from ByteUtils.toBytes(value, 1).
							dataLenBytes = ByteUtils.toBytes((int) params[1], 1);
							mData = buildPacket(command, subcmd,
									dataLenBytes.length, dataLenBytes);
							break ;

						case 0x10:
							mData = buildPacket(command, subcmd, 0, null);
							// A fresh object replaces any earlier one, so the following 0x11
							// requests read the sendCnt of this new object.
							exerciseDbData = new SyncExerciseData();
							break ;

						case 0x11:
							// Needs sub-command 0x10 first. Without it, exerciseDbData is null,
							// the exception skips the broadcast below, and the result is null.
							dataLenBytes = ByteUtils.toBytes(exerciseDbData.sendCnt, 2);
							L.e(":::::sendNum = " + exerciseDbData.sendCnt);
							mData = buildPacket(command, subcmd, 2, dataLenBytes);
							break ;

						case 0x12:
							// Same pairing as 0x10 and 0x11, here for the HRM object that 0x13
							// reads.
							exerciseHrmDbData = new SyncExerciseData();
							mData = buildPacket(command, subcmd, 0, null);
							break ;

						case 0x13:
							dataLenBytes = ByteUtils.toBytes(exerciseHrmDbData.sendCnt, 2);
							L.e(":::::sendNum = " + exerciseHrmDbData.sendCnt);
							mData = buildPacket(command, subcmd, 2, dataLenBytes);
							break;

						case 0x15:
						case 0x16:
						case 0x17: {
							// Sent under the matching sub-command 0x05 to 0x07, so 0x16 goes out
							// as 0x06. The item comes from the head of syncDataList. That head is
							// the job appended by the first alarm packet only when no other job
							// was queued before it. Each call advances that job's alarmPos by one.
							subcmd -= 0x10;
							L.e("::::::submsg = " + ((byte) params[0]) + ", " + "subMsg - 0x10 " + subcmd);
							SyncData eattingData = syncDataList.get(0);
							L.e("::::eattingData.alarmSize = " + eattingData.alarmSize
									+ ", eattingData.alarmPos = " + eattingData.alarmPos);
							AlarmItem alarmItem = (AlarmItem) eattingData.getAlarmList().get(
									eattingData.alarmPos++);
							// Same 11-byte layout, or 13 bytes for an AlarmItem300, as the first
							// alarm packet.
							byte[] packetData = new byte[11];
							packetData[0] = (byte) (alarmItem.getAlarmNum() & 0xFF);
							packetData[1] = (byte) (alarmItem.getAlarmEnable() & 0xFF);
							packetData[2] = (byte) ((alarmItem.getAlarmTime() / 60) & 0xFF);
							packetData[3] = (byte) ((alarmItem.getAlarmTime() % 60) & 0xFF);
							L.e("Send Info = " + alarmItem.getAlarmNum()
									+ ", " + alarmItem.getAlarmEnable() + ", "
									+ (alarmItem.getAlarmTime() / 60) + ", "
									+ (alarmItem.getAlarmTime() % 60));
							packetData[4] = (byte) (alarmItem.getMon() ? 1 : 0);
							packetData[5] = (byte) (alarmItem.getTue() ? 1 : 0);
							packetData[6] = (byte) (alarmItem.getWed() ? 1 : 0);
							packetData[7] = (byte) (alarmItem.getThu() ? 1 : 0);
							packetData[8] = (byte) (alarmItem.getFri() ? 1 : 0);
							packetData[9] = (byte) (alarmItem.getSat() ? 1 : 0);
							packetData[10] = (byte) (alarmItem.getSun() ? 1 : 0);
							packetData = withSchedule(alarmItem, packetData);
							mData = buildPacket(command,
									subcmd, packetData.length, packetData);
							break ;
						}

						// Header-only sub-commands.
						case 0x1E:
						case 0x1F:
						case 0x22:
							mData = buildPacket(command, subcmd, 0, null);
							break ;

						case 0x30:
						case 0x31:
						case 0x32:
						case 0x36:
						case 0x37:
						case 0x38:
						case 0x39:
							// One byte from params[1] for each of these sub-commands.
							dataLenBytes = ByteUtils.toBytes((int) params[1], 1);
							L.e(":::::times.length = " + dataLenBytes.length);
							mData = buildPacket(command, subcmd, dataLenBytes.length, dataLenBytes);
							break ;

						case 0x40:
							// Two bytes from params[1].
							dataLenBytes = ByteUtils.toBytes((int) params[1], 2);
							L.e(":::::times.length = " + dataLenBytes.length);
							mData = buildPacket(command, subcmd, dataLenBytes.length, dataLenBytes);
							break ;

						case 0x33:
							// Keeps the low 8 bits, so 300 is sent as 44.
							dataLenBytes = new byte[] { (byte) ((int) params[1] & 0xFF) };
							mData = buildPacket(command, subcmd,
									dataLenBytes.length, dataLenBytes);
							break ;

						case 0x20:
							// Starts a new text: the chunk sequence goes back to 1 and the
							// KSC-5601 encoding replaces textBytes. The two-byte payload is 0x20
							// and the chunk count, so a 30-byte text sends 20 03. Sub-command 0x21
							// reads textBytes, so it must follow this one.
							sendCount = 1;
							textBytes = ((String) params[1]).getBytes("KSC-5601");
							int packetCnt = getPacketCount(textBytes);
							L.e(":::::packetCnt = " + packetCnt);
							L.e("------> mNfcInfo = " + ByteUtils.toHexString(textBytes));
							mData = buildPacket(command, subcmd, 2, new byte[]{(byte) 0x20, (byte)(packetCnt & 0xFF)});
							break ;

						// Each call sends one chunk: a sequence byte starting at 1, then a slice
						// of textBytes. Calls send the 12-byte slices at offsets 0, 12, 24 and so
						// on. When the length is not a multiple of 12, the last chunk (the third
						// call at the earliest) sends the remainder slice and sendCount stops
						// advancing. For a 30-byte text the payloads are 13, 13 and 7 bytes long.
						case 0x21:
							int startPos, endPos, remain;
							if(sendCount < Math.max(3, getPacketCount(textBytes)) || getRemainderCount(textBytes) == 0){
								ByteBuffer buf = ByteBuffer.allocate(13);
								buf.put((byte) sendCount);
								startPos = (sendCount - 1) * 12;
								endPos = sendCount * 12;
								L.e("------> sendNum = " + sendCount + ", startPos = " + startPos + ",  endPos = " + endPos);
								byte[] packet = Arrays.copyOfRange(textBytes, startPos, endPos); // 12byte 씩 처리
								L.e("------> packet = " + ByteUtils.toHexString(packet));
								buf.put(packet);
								L.e("------> sendData = " + ByteUtils.toHexString(buf.array()));
								mData = buildPacket(command, subcmd, 13, buf.array());
								L.e("------> compose sendData = " + ByteUtils.toHexString(mData));
								sendCount++;
							}else{
								//마지막 패킷
								remain = getRemainderCount(textBytes);
								// The buffer holds exactly the sequence byte and the remainder, so
								// buf.array() is the whole payload handed to buildPacket.
								ByteBuffer buf = ByteBuffer.allocate(remain+1);
								buf.put((byte) sendCount);
								startPos = (sendCount - 1) * 12;
								endPos = startPos + remain;
								L.e("------> sendNum = " + sendCount + ", startPos = " + startPos + ",  endPos = " + endPos);
								byte[] packet = Arrays.copyOfRange(textBytes, startPos, endPos); // 12byte 씩 처리
								L.e("------> packet = " + ByteUtils.toHexString(packet));
								buf.put(packet);
								L.e("------> sendData = " + ByteUtils.toHexString(buf.array()));
								mData = buildPacket(command, subcmd, remain + 1, buf.array());
								L.e("------> compose sendData = " + ByteUtils.toHexString(mData));
							}
							break ;

						// The favourite exercises: their count, then each one's mode index.
						case 0x34: {
							// The payload is one count byte from getExerciseCount, then one mode
							// index for each key of the exercises map, in the map's iteration
							// order. The buffer is one byte plus one per key.
							FitnessActive fitness = (FitnessActive) params[1];
							ByteBuffer buf = ByteBuffer.allocate(1 + fitness.exercises.size());
							buf.put((byte) fitness.getExerciseCount());
							for (ExerciseModeState mode : fitness.exercises.keySet()) {
								buf.put((byte) mode.idx);
							}
							mData = buildPacket(command, subcmd, buf.capacity(), buf.array());
							break ;
						}

						case 0x23:
							// Low 8 bits of params[1] in a single byte.
							byte[] dataBytes = new byte[] { (byte) ((int) params[1] & 0xFF) };
							L.e(":::::sendNum = " + dataBytes[0]);
							mData = buildPacket(command, subcmd, 1, dataBytes);
							break ;

						case 0x50:
						case 0x51:
							// Header-only sub-commands.
							mData = buildPacket(command, subcmd, 0, null);
							break ;

						default:
							// An unknown sub-command gives null, yet still reaches the broadcast
							// below.
							mData = null;
							break ;
					}
					L.e("Send Packet = [" + ByteUtils.toHexString(mData) +  "]");
					// Each -18 packet that was built without an exception is broadcast with this
					// action. Its hex text is put under the extra receive_data, and the broadcast
					// goes through the SDK manager's context.
					Intent intent = new Intent("com.alronor.wearable.band.sdk.shp.intent");
					intent.putExtra("receive_data", ByteUtils.toHexString(mData));
					sdkManager.getContext().sendBroadcast(intent);
					break;
				}

				case 32: {
					// The exercise status request of PWB_600 and later bands carries its sub-command (0x08).
					if (params != null && params.length > 0 && params[0] instanceof Byte) {
						mData = framed(command, new byte[] { (Byte) params[0] });
						break;
					}
					SyncStartRequest syncReq = new SyncStartRequest();
					syncReq.build();
					manboSyncData = new SyncData();
					mData = syncReq.getBytes();
					break;
				}
				case 34: {
					SyncDataRequest syncDataReq = new SyncDataRequest();
					// syncCount of the object made by command 32, narrowed to a byte. Without
					// command 32 first, the field is null and the result is null.
					syncDataReq.setFirstByte((byte) manboSyncData.syncCount);
					syncDataReq.build();
					mData = syncDataReq.getBytes();
					break;
				}
				case 36: {
					PpgSyncStartRequest ppgSyncStartRequest = new PpgSyncStartRequest();
					ppgSyncStartRequest.build();
					// Replaces ppgSyncData, whose syncIndex command 38 sends.
					ppgSyncData = new SyncData();
					mData = ppgSyncStartRequest.getBytes();
					break;
				}
				case 38: {
					UrbanSyncRequest urbanSyncReq = new UrbanSyncRequest();
					urbanSyncReq.setFirstByte((byte) ppgSyncData.syncIndex);
					urbanSyncReq.build();
					mData = urbanSyncReq.getBytes();
					break;
				}
				case 40: {
					UrbanSyncEndRequest urbanSyncEndReq = new UrbanSyncEndRequest();
					urbanSyncEndReq.build();
					// The urban sync end also creates sleepSyncData, so command 40 must come
					// before the sleep sync request 42.
					sleepSyncData = new SyncData();
					mData = urbanSyncEndReq.getBytes();
					break;
				}
				case 42: {
					SleepSyncRequest urbanSyncReq = new SleepSyncRequest();
					urbanSyncReq.setFirstByte((byte) sleepSyncData.sleepSyncIndex);
					urbanSyncReq.build();
					mData = urbanSyncReq.getBytes();
					break;
				}
				case 45: {
					ExerciseSyncStopRequest exerciseSyncStopRequest = new ExerciseSyncStopRequest();
					exerciseSyncStopRequest.build();
					mData = exerciseSyncStopRequest.getBytes();
					break;
				}
				case -104 : {
					L.e("SMS_START_REQ");
					SmsStartRequest smsStartRequest = new SmsStartRequest();
					byte[] smsData = (byte[]) params[0];
					SyncData mSmsTextData = new SyncData();
					L.i("smsData.length = " + smsData.length);
					// The text is split into 12-byte packets, rounded up, so 30 bytes give 3. The
					// byte length and the packet count each go out in one byte. The job is
					// appended to syncDataList for the SMS data command -102.
					int packetCnt = (smsData.length / 12);
					if((smsData.length % 12) != 0)
						packetCnt++;
					byte[] dataLenBytes = ByteUtils.toBytes(smsData.length, 1);
					byte[] packetLenBytes = ByteUtils.toBytes(packetCnt, 1);
					L.i("dataLenBytes[0] = " + dataLenBytes[0]);
					L.i("packetLenBytes[0] = " + packetLenBytes[0]);
					smsStartRequest.setFirstByte(dataLenBytes[0]);
					smsStartRequest.setSecondByte(packetLenBytes[0]);
					smsStartRequest.build();
					mSmsTextData.smsPacketCount = packetCnt;
					mSmsTextData.smsText = smsData;
					syncDataList.add(mSmsTextData);
					mData = smsStartRequest.getBytes();

					break;
				}
				case -102 : {
					L.e("SMS_DATA_REQ");
					// Works on the head of syncDataList, so it sends this SMS text only when its
					// job is first in the queue; an empty queue throws, and the result is null.
					SyncData mSmsTextData = getSyncData();
					L.e(":::mSmsTextData = " + mSmsTextData);
					SmsDataRequest smsDataRequest = new SmsDataRequest();
					byte[] smsText =  mSmsTextData.smsText;
					L.d("smsText size : " + smsText.length);
					byte[] contentData = new byte[12];
					// Each call copies one slice, starting at smsTextCount times 12, into a
					// zero-filled 12-byte buffer. For a 30-byte text the slices are bytes 0 to 11,
					// then 12 to 23, then 6 bytes from 24, since 30 is less than 36. The sequence
					// byte is the count after the increment, so those slices are numbered 1, 2 and
					// 3.
					int destLength = 0;

					L.e("mSmsTextData.smsTextCount * 12 = " + (mSmsTextData.smsTextCount * 12));
					if(smsText.length <= 12){
						destLength = smsText.length;
					}else if(smsText.length < ((mSmsTextData.smsTextCount + 1) * 12)){
						destLength = smsText.length - (mSmsTextData.smsTextCount * 12);
					}else{
						destLength = 12;
					}
					L.e("destLength = " + destLength);
					System.arraycopy(smsText, mSmsTextData.smsTextCount * 12, contentData, 0, destLength);

					mSmsTextData.smsTextCount++;
					L.d("mSmsTextData.smsTextCount : " + mSmsTextData.smsTextCount);
					smsDataRequest.setFirstByte((byte) mSmsTextData.smsTextCount);
					smsDataRequest.setFirstArray(contentData);
					smsDataRequest.build();
					mData = smsDataRequest.getBytes();

					break;
				}

				case -100 : {
					L.e("SCHEDULE_START_REQ");
					ScheduleStartRequest scheduleStartRequest = new ScheduleStartRequest();
					byte[] scheduleData = (byte[]) params[0];
					SyncData mScheduleTextData = new SyncData();
					L.i("scheduleData.length = " + scheduleData.length);
					// Same packet arithmetic and queueing as the SMS start (-104), here for the
					// schedule data command -98.
					int packetCnt = (scheduleData.length / 12);
					if((scheduleData.length % 12) != 0)
						packetCnt++;
					byte[] dataLenBytes = ByteUtils.toBytes(scheduleData.length, 1);
					byte[] packetLenBytes = ByteUtils.toBytes(packetCnt, 1);
					L.i("dataLenBytes[0] = " + dataLenBytes[0]);
					L.i("packetLenBytes[0] = " + packetLenBytes[0]);
					scheduleStartRequest.setFirstByte(dataLenBytes[0]);
					scheduleStartRequest.setSecondByte(packetLenBytes[0]);
					scheduleStartRequest.build();
					mScheduleTextData.schedulePacketCount = packetCnt;
					mScheduleTextData.scheduleText = scheduleData;
					syncDataList.add(mScheduleTextData);
					mData = scheduleStartRequest.getBytes();
					break;
				}
				case -98 : {
					L.e("SCHEDULE_DATA_REQ");
					// Same slicing as the SMS data command, driven by scheduleTextCount of the
					// head job in syncDataList.
					SyncData mScheduleTextData = getSyncData();
					ScheduleTextRequest scheduleTextRequest = new ScheduleTextRequest();
					byte[] scheduleText =  mScheduleTextData.scheduleText;
					L.d("scheduleText size : " + scheduleText.length);
					byte[] contentData = new byte[12];
					int destLength = 0;

					L.e("mScheduleTextData.smsTextCount * 12 = " + (mScheduleTextData.scheduleTextCount * 12));
					if(scheduleText.length <= 12){
						destLength = scheduleText.length;
					}else if(scheduleText.length < ((mScheduleTextData.scheduleTextCount + 1) * 12)){
						destLength = scheduleText.length - (mScheduleTextData.scheduleTextCount * 12);
					}else{
						destLength = 12;
					}
					L.e("destLength = " + destLength);
					System.arraycopy(scheduleText, mScheduleTextData.scheduleTextCount * 12, contentData, 0, destLength);

					mScheduleTextData.scheduleTextCount++;
					L.d("mScheduleTextData.scheduleTextCount : " + mScheduleTextData.scheduleTextCount);
					scheduleTextRequest.setFirstByte((byte) mScheduleTextData.scheduleTextCount);
					scheduleTextRequest.setFirstArray(contentData);
					scheduleTextRequest.build();
					mData = scheduleTextRequest.getBytes();

					break;
				}

				case -112 : {
					L.e("BLE_MSG_CUSTOM_CONTENTS_START_REQ");
					CustomContentsStartRequest customContentsReq = new CustomContentsStartRequest();

					// The display time goes out as one byte, and the vibrate and storage flags as
					// 1 or 0. Only the content is kept, in a new customContentsData whose counter
					// -110 advances.
					int displayTime = (int) params[0];
					int isVibrate = (boolean) params[1] ? 1 : 0;
					int isStorageType = (boolean) params[2] ? 1 : 0;
					byte[] contentData = (byte[]) params[3];

					customContentsData = new SyncData();
					customContentsData.customContents = contentData;

					L.d("displayTime : " + displayTime
							+ ", isVibrate : " + (isVibrate != 0)
							+ ", isStorageType : " + (isStorageType != 0));

					customContentsReq.setFirstByte((byte)displayTime);
					customContentsReq.setSecondByte((byte) isVibrate);
					customContentsReq.setThirdByte((byte) isStorageType);
					customContentsReq.build();
					mData = customContentsReq.getBytes();
					break;
				}
				case -110 : {
					L.e("BLE_MSG_CUSTOM_CONTENTS_DATA_REQ");
					CustomContentsDataRequest customContentsDataReq = new CustomContentsDataRequest();
					byte[] contentData = (byte[]) params[0];
					L.d("contentData size : " + contentData.length);
					byte[] sendData = new byte[12];

					// The first call sends bytes 0 to 11 of the array passed in, and each later
					// call sends bytes 12 to 23. The array therefore needs at least 12 bytes for
					// the first call and 24 for later calls, or the copy throws and the result is
					// null. The count after the increment, 1, then 2 and so on, is the sequence
					// byte.
					if(customContentsData.customContentsSendCnt == 0){
						System.arraycopy(contentData, 0, sendData, 0, 12);
					}else{
						System.arraycopy(contentData, 12, sendData, 0, 12);
					}
					customContentsData.customContentsSendCnt++;

					L.d("ContentSendCnt : " + customContentsData.customContentsSendCnt);
					customContentsDataReq.setFirstByte((byte) customContentsData.customContentsSendCnt);
					customContentsDataReq.setFirstArray(sendData);
					customContentsDataReq.build();
					mData = customContentsDataReq.getBytes();
					break;
				}

				case 72 : {
					ExerciseSettingRequest exerciseSettingRequest = new ExerciseSettingRequest();
					// Reads exerciseSyncData, which only the older-band path of command 64
					// creates; a null field gives null.
					byte value = (byte) exerciseSyncData.exerciseSettingValue;
					exerciseSettingRequest.setFirstByte(value);
					exerciseSettingRequest.build();
					mData = exerciseSettingRequest.getBytes();
					break;
				}

				case 74: {
					ExerciseGoalStepRequest exerciseGoalStepReq = new ExerciseGoalStepRequest();
					// Same dependence on command 64 as the setting request above.
					byte value = (byte) exerciseSyncData.exerciseGoalStep;
					exerciseGoalStepReq.setFirstByte(value);
					exerciseGoalStepReq.build();
					mData = exerciseGoalStepReq.getBytes();
					break;
				}

				case -108 : {
					L.e("BLE_OTA_START_REQ");
					OtaStartRequest otaReq = new OtaStartRequest();
					byte[] firmwareData = (byte[]) params[0];
					// A null image skips every setter and the build step, and otaData keeps its
					// previous value.
					if (firmwareData == null) {
						L.d("firmwareData size is null");
					} else {
						// Blocks are 256 bytes, or 2048 on a PWB_250, and each block goes out in
						// 12-byte packets. For 256 that is 21 full packets plus 4 bytes, so
						// packetCount is 22 and packetRemainder is 4. For 2048 it is 171 packets,
						// the last holding 8 bytes. A 1000-byte image in 256-byte blocks has 3
						// full blocks and 232 bytes left, so blockCount is 4.
						int blockSize = 256;
						BandUUID bandUUID = sdkManager.getBandUUID();
						if (bandUUID != null && bandUUID == BandUUID.PWB_250) {
							blockSize = 2048;
						}

						otaData = new OTAData();
						otaData.firmwareData = firmwareData;
						otaData.dataLength = firmwareData.length;
						otaData.blockRemainder = firmwareData.length % blockSize;
						otaData.packetRemainder = blockSize % 12;
						int blockCnt = firmwareData.length / blockSize;
						int packetCnt = blockSize / 12;

						if (otaData.blockRemainder != 0) {
							blockCnt += 1;
						}
						if (otaData.packetRemainder != 0) {
							packetCnt += 1;
						}
						otaData.blockCount = blockCnt;
						otaData.packetCount = packetCnt;
						L.e(otaData.toString());

						// The header carries the total image length in four bytes and the block
						// count in two.
						byte[] dataLenBytes = ByteUtils.toBytes(otaData.dataLength, 4);
						byte[] packetLenBytes = ByteUtils.toBytes(otaData.blockCount, 2);
						L.d("dataLenBytes lenth: " + dataLenBytes.length);
						L.d("packetLenBytes lenth: " + packetLenBytes.length);
						otaReq.setFirstArray(dataLenBytes);
						otaReq.setSecondArray(packetLenBytes);
						otaReq.build();
					}
					mData = otaReq.getBytes();
					break;
				}

				case -106 : {
					OtaDataRequest otaDataRequest = new OtaDataRequest();
					try {
						byte[] packetData = new byte[12];

						// params[0] is the zero-based packet index within the current block. The
						// sequence byte is one more, and the copy starts at index times 12, so
						// index 21 reads from offset 252. Once the sequence reaches packetCount,
						// only packetRemainder bytes are copied, 4 in a 256-byte block, and the
						// rest of the 12 bytes stay zero. A failed copy gives null through the
						// inner catch.
						int sendCnt = (int) params[0] + 1;
						int srcPosition = (sendCnt) * 12 - 12;
						L.e("OTA SendCnt : " + sendCnt + ",srcPos : " + srcPosition);
						if (sendCnt < otaData.packetCount) {
							System.arraycopy(otaData.blockData, srcPosition, packetData, 0, 12);
						} else { // 마지막 패킷
							System.arraycopy(otaData.blockData, srcPosition, packetData, 0, otaData.packetRemainder);
						}

						otaDataRequest.setFirstByte((byte) sendCnt);
						otaDataRequest.setFirstArray(packetData);
						otaDataRequest.build();
						mData = otaDataRequest.getBytes();
					} catch ( Exception e ) {
						e.printStackTrace();
						mData = null;
					}
					break;
				}

				case 60: {
					ExerciseModeRequest exerciseModeRequest = new ExerciseModeRequest();
					// RUNNING, CLIMBING and BICYCLE map to 1, 2 and 3, and any other mode stays 0.
					// A null mode throws in the switch, and the result is null. Commands 52, 64
					// and 120 use the same mapping.
					ExerciseModeState modeState = (ExerciseModeState) params[0];
					int mode = 0;
					switch (modeState) {
						case RUNNING:
							mode = 1;
							break;
						case CLIMBING:
							mode = 2;
							break;
						case BICYCLE:
							mode = 3;
							break;
					}
					exerciseModeRequest.setFirstByte((byte) mode);
					exerciseModeRequest.build();
					mData = exerciseModeRequest.getBytes();
					break;
				}


				case 52: {

					L.e("BLE_MSG_EXERCISE_AtoB_START_REQ");
					ExerciseAtoBStartRequest aToBStartRequest = new ExerciseAtoBStartRequest();

					// params[0] is the goal item and params[1] the base pressure.
					ExerciseGoalItem exerciseItem = (ExerciseGoalItem) params[0];
					float basePressure = (Float) params[1];
					String pressure = ByteUtils.roundText(String.format("%.1f",
							basePressure));
					int base_pressure = (int) (Float.valueOf(pressure) * 10);
					int mode = 0;
					ExerciseModeState modeState = exerciseItem.getMode();
					L.d("modeState : " + exerciseItem.getMode()
							+ ". goalStep : " + exerciseItem.getGoalStep()
							+ ". goalDistance : " + exerciseItem.getGoalDistance()
							+ ". goalTime : " + exerciseItem.getGoalTime()
							+ ". goalAltitude : " + exerciseItem.getGoalAltitude()
							+ ". base_pressure : " + base_pressure);
					switch (modeState) {
						case RUNNING:
							mode = 1;
							break;
						case CLIMBING:
							mode = 2;
							break;
						case BICYCLE:
							mode = 3;
							break;
					}

					// Distance is rounded to two decimals and scaled by 100, so 5.25 goes out as
					// 525. Step, time and altitude go out as they are, each in two bytes.
					float distance = exerciseItem.getGoalDistance();
					String distanceStr = ByteUtils.roundText(String.format("%.2f",
							distance));
					int goalDistance = (int) (Float.valueOf(distanceStr) * 100);
					L.d("goalDistance : " + goalDistance);


					aToBStartRequest.setFirstByte((byte) mode);
					aToBStartRequest.setFirstArray(ByteUtils.toBytes(exerciseItem.getGoalStep(), 2));
					aToBStartRequest.setSecondArray(ByteUtils.toBytes(goalDistance, 2));
					aToBStartRequest.setThirdArray(ByteUtils.toBytes(exerciseItem.getGoalTime(), 2));
					aToBStartRequest.setFourthArray(ByteUtils.toBytes(exerciseItem.getGoalAltitude(), 2));
					aToBStartRequest.setFifthArray(ByteUtils.toBytes(base_pressure, 2));
					aToBStartRequest.build();
					mData = aToBStartRequest.getBytes();

					break;
				}

				case 54: {
					ExerciseStopRequest exerciseStopRequest = new ExerciseStopRequest();
					exerciseStopRequest.build();
					mData = exerciseStopRequest.getBytes();
					break;
				}

				case 49: {
					L.e("BLE_MSG_EXERCISE_BtoA_START_CFM");
					ExerciseBtoAStartConfirm exerciseConfirm = new ExerciseBtoAStartConfirm();
					ExerciseGoalItem exerciseItem = (ExerciseGoalItem) params[0];
					float mBasePressure = (Float) params[1];
					String pressure = ByteUtils.roundText(String.format("%.1f",
							mBasePressure));
					int base_pressure = (int) (Float.valueOf(pressure) * 10);
					float distance = exerciseItem.getGoalDistance();
					String distanceStr = ByteUtils.roundText(String.format("%.2f",
							distance));
					int goalDistance = (int) (Float.valueOf(distanceStr) * 100);
					L.d("base_pressure : " + base_pressure + ",goalDistance : " + goalDistance);

					// Like the A-to-B start, but with a fixed 0 first byte and no altitude;
					// distance and pressure use the same scaling.
					exerciseConfirm.setFirstByte((byte) 0);
					exerciseConfirm
							.setFirstArray(ByteUtils.toBytes(exerciseItem.getGoalStep(), 2));
					exerciseConfirm.setSecondArray(ByteUtils.toBytes(goalDistance, 2));
					exerciseConfirm.setThirdArray(ByteUtils.toBytes(exerciseItem.getGoalTime(), 2));
					exerciseConfirm.setFourthArray(ByteUtils.toBytes(base_pressure, 2));
					exerciseConfirm.build();
					mData = exerciseConfirm.getBytes();
					break;
				}
				case 51: {
					// The sync end always carries a 0 byte.
					byte response = 0;
					ExerciseSyncEndRequest exerciseSyncEndRequest = new ExerciseSyncEndRequest();
					exerciseSyncEndRequest.setFirstByte(response);
					exerciseSyncEndRequest.build();
					mData = exerciseSyncEndRequest.getBytes();
					break;
				}
				case 62: {
					ExerciseStateRequest exerciseStateRequest = new ExerciseStateRequest();
					exerciseStateRequest.build();
					mData = exerciseStateRequest.getBytes();
					break;
				}

				case 64: {
					/**
					 * 알림 (PWB_600 이상, NotificationManager): the sub-code, then its values: bytes as they
					 * are, a text as its length and its KSC-5601 bytes (as 0x20 encodes a text), a switch
					 * as 1 or 0. callRinging(13 bytes) gives AA 40 0E 01 <13 bytes> CS A5 5A 7E.
					 */
					if (params != null && params[0] instanceof Byte) {
						java.io.ByteArrayOutputStream payload = new java.io.ByteArrayOutputStream();
						// Values of any other type are skipped without error. A Byte or Boolean is
						// written as its low 8 bits, and a text's length is also written as a
						// single byte.
						for (Object value : params) {
							if (value instanceof Byte) payload.write((Byte) value);
							else if (value instanceof Boolean) payload.write((Boolean) value ? 1 : 0);
							else if (value instanceof byte[]) payload.write((byte[]) value);
							else if (value instanceof String) {
								byte[] text = ((String) value).getBytes("KSC-5601");
								payload.write(text.length);
								payload.write(text);
							}
						}
						mData = framed(command, payload.toByteArray());
						break;
					}
					// Older-band path: a new exerciseSyncData replaces the previous one and
					// records the mode from params[0]; commands 66, 72 and 74 read it.
					ExerciseSyncStartRequest exerciseSyncReq = new ExerciseSyncStartRequest();
					ExerciseModeState modeState = (ExerciseModeState) params[0];
					L.e("BLE_MSG_EXERCISE_SYNC_START_REQ : " + modeState
							+ ", mExerciseData : " + exerciseSyncData);
					int mode = 0;
					switch (modeState) {
						case RUNNING:
							mode = 1;
							break;
						case CLIMBING:
							mode = 2;
							break;
						case BICYCLE:
							mode = 3;
							break;
					}

					exerciseSyncData = new SyncData();
					exerciseSyncReq.setFirstByte((byte) mode);
					exerciseSyncReq.build();
					exerciseSyncData.exerciseMode = (ExerciseModeState) params[0];
					mData = exerciseSyncReq.getBytes();
					break;
				}

				case 70: {
					ExerciseSyncCancelRequest exerciseSyncCancelReq = new ExerciseSyncCancelRequest();
					exerciseSyncCancelReq.build();
					mData = exerciseSyncCancelReq.getBytes();
					break;
				}

				case 66: {
					ExerciseDataRequest req = new ExerciseDataRequest();
					// exerciseSyncIndex of the object created by command 64, narrowed to a byte.
					req.setFirstByte((byte) exerciseSyncData.exerciseSyncIndex);
					req.build();
					mData = req.getBytes();
					break;
				}

				case 124 : {
					DefaultRequest defaultReq = new DefaultRequest();
					defaultReq.build();
					mData = defaultReq.getBytes();
					break;
				}

				case -128: {
					L.e("BLE_MSG_URBAN_PPG_START_REQ");
					// The flag is set when the packet is built, before it is sent.
					mIsRunningPPGMeasure = true;
					PpgStartRequest ppgReq = new PpgStartRequest();
					ppgReq.build();
					mData = ppgReq.getBytes();
					break;
				}
				case -126: {
					L.e("BLE_MSG_URBAN_PPG_STOP_REQ");
					// First removes the response manager's measure timer task, when both the SDK
					// manager and its response manager exist; command -118 does the same before
					// the thermometer stop.
					if(sdkManager != null && sdkManager.getBandResponseManager() != null) {
						sdkManager.getBandResponseManager().removeMeasureTimerTask();
					}
					PpgStopRequest ppgStopReq = new PpgStopRequest();
					ppgStopReq.build();
					mData = ppgStopReq.getBytes();
					break;
				}

				case -122: {
					PpgDataRequest ppgDataReq = new PpgDataRequest();
					ppgDataReq.build();
					mData = ppgDataReq.getBytes();
					break;
				}

				case -120: {
					ThermometerStartRequest thermometerStartReq = new ThermometerStartRequest();
					thermometerStartReq.build();
					mIsRunningThermometerMeasure = true;
					mData = thermometerStartReq.getBytes();
					break;
				}

				case -118: {
					if(sdkManager != null && sdkManager.getBandResponseManager() != null) {
						sdkManager.getBandResponseManager().removeMeasureTimerTask();
					}
					ThermometerStopRequest thermometerStopReq = new ThermometerStopRequest();
					thermometerStopReq.build();
					mData = thermometerStopReq.getBytes();
					break;
				}
				case -116: {
					MeasureDataRequest measureDataRequest = new MeasureDataRequest();
					measureDataRequest.build();
					mData = measureDataRequest.getBytes();
					break;
				}

				case -114: {
					MeasureResultRequest measureResultRequest = new MeasureResultRequest();
					measureResultRequest.build();
					mData = measureResultRequest.getBytes();
					break;
				}

				case 88: {
					WearCheckRequest wearCheckRequest = new WearCheckRequest();
					wearCheckRequest.build();
					mData = wearCheckRequest.getBytes();
					break;
				}
				case 90: {
					UrbanSleepRequest urbanSleepRequest = new UrbanSleepRequest();
					// params[0] goes out as one byte and params[1], a boolean, as 1 or 0.
					int value = (int) params[0];
					int isOn = (boolean) params[1] ? 1 : 0;
					urbanSleepRequest.setFirstByte((byte) value);
					urbanSleepRequest.setSecondByte((byte) isOn);
					urbanSleepRequest.build();
					mData = urbanSleepRequest.getBytes();
					break;
				}
				case 92: {
					TimeRangeRequest timeRangeRequest = new TimeRangeRequest();
					// Each Integer is unboxed, then narrowed to a byte, so 23, 59, 6 and 30 go out
					// as those four bytes.
					byte startHour = (byte) (int) params[0];
					byte startMin = (byte) (int) params[1];
					byte endHour = (byte) (int) params[2];
					byte endMin = (byte) (int) params[3];
					L.e("start_hour : " + startHour + ", start_min : " + startMin
							+ ", end_hour : " + endHour + ", end_min : " + endMin);
					timeRangeRequest.setFirstByte(startHour);
					timeRangeRequest.setSecondByte(startMin);
					timeRangeRequest.setThirdByte(endHour);
					timeRangeRequest.setFourthByte(endMin);
					timeRangeRequest.build();
					mData = timeRangeRequest.getBytes();
					break;
				}
				case 96: {
					// There are two item types: ExerciseDisplaySettingItem adds an HRM flag to the
					// six flags of ExerciseDiplaySettingItem. Any other type fails the second
					// cast, and the result is null.
					if(params[0] instanceof ExerciseDisplaySettingItem) {
						ExerciseDisplaySettingItem settingItem = (ExerciseDisplaySettingItem) params[0];
						ExerciseDisplayRequest displayReq = new ExerciseDisplayRequest();

						byte[] settingData = new byte[] {
								(byte)(settingItem.isHrm() ? 1 : 0),
								(byte)(settingItem.isTime() ? 1 : 0),
								(byte)(settingItem.isStep() ? 1 : 0),
								(byte)(settingItem.isDistance() ? 1 : 0),
								(byte)(settingItem.isCalorie() ? 1 : 0),
								(byte)(settingItem.isSpeed() ? 1 : 0),
								(byte)(settingItem.isAltitude() ? 1 : 0)
						};

						// Counts the enabled items: with HRM, time and step on, the count is 3.
						int displayCnt = 0;

						for(int i = 0; i < settingData.length; i++) {
							if(settingData[i] == 1)
								displayCnt++;
						}

						L.d("displayCnt : " + displayCnt
								+ ", hrm : " + settingData[0]
								+ " , time :" + settingData[1]
								+ ", step : " + settingData[2]
								+ " , distance : " + settingData[3]
								+ " , calorie : " + settingData[4]
								+ ", speed : " + settingData[5]
								+ ",altitude : " + settingData[6]);

						// The setters take the flags in a different order from the array: step
						// goes to the first byte, distance to the second, calorie to the third and
						// speed to the fourth. Time goes to the fifth, altitude to the sixth, the
						// count to the seventh and HRM to the eighth.
						displayReq.setSeventhByte((byte)displayCnt);
						displayReq.setEighthByte(settingData[0]);
						displayReq.setFifthByte(settingData[1]);
						displayReq.setFirstByte(settingData[2]);
						displayReq.setSecondByte(settingData[3]);
						displayReq.setThirdByte(settingData[4]);
						displayReq.setFourthByte(settingData[5]);
						displayReq.setSixthByte(settingData[6]);
						displayReq.build();
						mData = displayReq.getBytes();
					} else {
						ExerciseDiplaySettingItem settingItem = (ExerciseDiplaySettingItem) params[0];
						ExerciseDisplayShortRequest displayReq = new ExerciseDisplayShortRequest();

						byte[] settingData = new byte[]{
								(byte)(settingItem.isTime() ? 1 : 0),
								(byte)(settingItem.isStep() ? 1 : 0),
								(byte)(settingItem.isDistance() ? 1 : 0),
								(byte)(settingItem.isCalorie() ? 1 : 0),
								(byte)(settingItem.isSpeed() ? 1 : 0),
								(byte)(settingItem.isAltitude() ? 1 : 0)
						};

						int displayCnt = 0;

						for(int i = 0; i < settingData.length; i++) {
							if(settingData[i] == 1)
								displayCnt++;
						}

						L.d("displayCnt : " + displayCnt
								+ " , time :" + settingData[0]
								+ ", step : " + settingData[1]
								+ " , distance : " + settingData[2]
								+ " , calorie : " + settingData[3]
								+ ", speed : " + settingData[4]
								+ ",altitude : " + settingData[5]);

						// Same placement as the longer request, without the HRM byte.
						displayReq.setSeventhByte((byte)displayCnt);
						displayReq.setFifthByte(settingData[0]);
						displayReq.setFirstByte(settingData[1]);
						displayReq.setSecondByte(settingData[2]);
						displayReq.setThirdByte(settingData[3]);
						displayReq.setFourthByte(settingData[4]);
						displayReq.setSixthByte(settingData[5]);
						displayReq.build();
						mData = displayReq.getBytes();
					}

					break;
				}


				/**
				 * 척박 감지 알람 설정
				 */
				case 98: {
					BandWearRequest request = new BandWearRequest();
					boolean isOn = (boolean) params[0];
					request.setFirstByte(isOn ? (byte) 1
							: (byte) 0);
					request.build();
					mData = request.getBytes();
					break;
				}
				case 110: {
					AlarmCountRequest countRequest = new AlarmCountRequest();
					int count = (int) params[0];
					// The first byte is always 3, and the second is the count narrowed to a byte.
					countRequest.setFirstByte((byte) 3);
					countRequest.setSecondByte((byte) count);
					countRequest.build();
					mData = countRequest.getBytes();
					break;
				}

				case 112: {
					ByteDataRequest dataRequest = new ByteDataRequest();
					// params[0] is passed through as the request's byte array.
					byte[] data = (byte[]) params[0];
					dataRequest.setFirstArray(data);
					dataRequest.build();
					mData = dataRequest.getBytes();
					break;
				}

				/**
				 * 운동 목표값 설정
				 */
				case 120: {
					// With a known band type, a PWB_250 gets a goal request and every other type
					// gets a cancel request.
					BandUUID uuid = sdkManager.getBandUUID();
					if (uuid != null) {
						if (uuid == BandUUID.PWB_250) {
							ExerciseGoalRequest exerciseGoalRequest = new ExerciseGoalRequest();
							int goal_type = (int) params[0];
							ExerciseGoalItem goalItem = (ExerciseGoalItem) params[1];
							int value = 0;
							int type = 0;
							ExerciseModeState exerciseMode = goalItem.getMode();
							int mode = 0;

							// Goal type 2 sends the step goal, 3 sends the distance times 100, and
							// 5 sends the altitude. The distance is truncated with no rounding
							// first, so 1.5 becomes 150. Any other goal type becomes type 4 with
							// the time goal.
							switch (goal_type) {
								case 2:
									type = 2;
									value = goalItem.getGoalStep();
									break;
								case 3:
									type = 3;
									value = (int) (goalItem.getGoalDistance() * 100);
									break;
								case 5:
									type = 5;
									value = goalItem.getGoalAltitude();
									break;
								default:
									type = 4;
									value = goalItem.getGoalTime();
									break;
							}

							switch (exerciseMode) {
								case RUNNING:
									mode = 1;
									break;
								case CLIMBING:
									mode = 2;
									break;
								case BICYCLE:
									mode = 3;
									break;
							}

							L.i("value = " + value + ", exerciseMode = " + exerciseMode + ", goalType = " + goal_type + ", exerciseMode = " + exerciseMode.ordinal());
							exerciseGoalRequest.setFirstByte((byte) mode);
							exerciseGoalRequest.setSecondByte((byte) type);
							exerciseGoalRequest.setFirstArray(ByteUtils.toBytes(value, 2));
							exerciseGoalRequest.build();
							mData = exerciseGoalRequest.getBytes();
						} else {
							ExerciseCancelRequest exerciseCancelRequest = new ExerciseCancelRequest();
							exerciseCancelRequest.build();
							mData = exerciseCancelRequest.getBytes();
						}
						break;
					}
					// BandUUID가 없으면 아래의 밴드 정보 요청으로 이어짐
				}
				case 122: {
					// Also reached by command 120 when the band type is unknown.
					BandInfoRequest bandInfoRequest = new BandInfoRequest();
					bandInfoRequest.build();
					mData = bandInfoRequest.getBytes();
					break ;
				}

				default:
					// Unknown commands give null.
					L.d("default : " + command);
					mData = null;
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			mData = null;
		}
		return mData;
	}

	public SyncData getSleepData() {
		return sleepSyncData;
	}

	/**
	 * @return SYNC_DATA : 싱크 데이터
	 */
	public SyncData getSyncData() {
		// Head of syncDataList: the job that -102 and -98 read, and the same entry that alarm
		// sub-commands 0x15 to 0x17 use. An empty list throws IndexOutOfBoundsException to the
		// caller.
		return syncDataList.get(0);
	}

	public void initAlarmData() {
		// Clears only alarmList; alarm jobs already queued in syncDataList stay.
		alarmList = null;
	}

	public void initCustomContentsData() {
		// After this, -110 throws on the null field and gives null until -112 is built again.
		customContentsData = null;
	}

	public boolean isFirmWareUpdating() {
		L.e(":::::::mIsFirmWareUpdating = " + mIsFirmWareUpdating);
		return mIsFirmWareUpdating;
	}

	/**
	 * 싱크 데이터 리스트를 초기화
	 */
	public void removeAllSyncData() {
		if (syncDataList.size() > 0) {
			syncDataList.clear();
		}
	}

	/**
	 * 싱크 데이터를 리스트에서 삭제
	 */
	public void removeSyncData() {
		// Drops the head job, so the next queued job becomes the one getSyncData returns; an empty
		// list throws IndexOutOfBoundsException.
		syncDataList.remove(0);
	}

	/**
	 * 요청 패킷을 요청 스레드의 큐에 넣는 기능
	 *
	 * @param command
	 *            : 요청 패킷 명령어
	 * @param params
	 *            : 패킷 수신 파라메터
	 * @param sdkListener
	 *            : 패킷 응답 리스너
	 * @param mode
	 *            : 요청 명령어 모드 ( N : 전송)
	 */
	public void requestPacket(byte command, byte[] params,
							  SDKRequest sdkListener, int mode, int... reIndex) {
		// A disconnected band gets result 6 at once, and nothing is queued.
		if (sdkManager.getConnectionState() == ConnectionState.DISCONNECTED) {
			L.d("can not reqeust ==> " + sdkManager.getConnectionState());
			if (sdkListener != null)
				sdkListener.onResult(6, null);
			return;
		}
		// 펌웨어 업데이트 중에는 OTA 시작(-108) / OTA 데이터(-106) 요청만 허용
		if(isFirmWareUpdating()
				&& !(command == -108)
				&& !(command == -106)) {
			L.e("Band firmware updating....");
			if (sdkListener != null)
				sdkListener.onResult(16, null);
			return;
		}

		// The OTA start and data requests set the update flag, which then blocks every other
		// command until setFirmWareUpdating(false) is called.
		if(command == -108 || command == -106) {
			setFirmWareUpdating(true);
		}

		// Two reIndex values mark a reordered request. For -18 they pick the reorder listener
		// slot, and for every command they pick the thread's reorder list. Both queue branches
		// read reIndex[0] as the Request's reorderIndex, so at least one value must be passed.
		if (command == -18) {
			if (reIndex.length == 2) {
				listenerManager.setReorderSHPRequestListener(sdkListener);
			} else {
				listenerManager.setSHPRequestListener(sdkListener);
			}
		} else {
			setDelayReqeustListener(command, sdkListener);
		}

		if (reIndex.length == 2) {
			// The mode argument is stored in the Request's timeout field.
			requestThread.addReorderRequestList(new Request(command, params,
					sdkListener, reIndex[0], mode));
		} else {
			requestThread.addRequestList(new Request(command, params,
					sdkListener, reIndex[0], mode));
		}

		// Called after every enqueue, whichever list received the request.
		requestThread.start();
	}

	public boolean retryCheck(byte response) {

		// 스레드의 요청리스트 객체를 받음. null처리
		LinkedList<Request> list = requestThread.getRequestList();
		if (list != null) {
			if (list.size() == 0)
				return false;
			byte command = list.get(0).command;
			L.d("retryCheck, [TX / RX : " + command + " / " + response + "]");
			// A response counts as the answer when it is one more than the request's command, so
			// 32 is answered by 33. The sum is an int, so a command of 127 never matches a byte
			// response.
			if (command + 1 == response) {
				L.d("request success");
				return true;
			}
		}
		return false;
	}

	/**
	 * 큐 객체에 넣기전에 각 명령어에 맞는 리스너 설정해주는 기능
	 *
	 * @param command
	 *            : 전송받은 명령어 값
	 * @param listener : 리스너 객체
	 */
	public void setDelayReqeustListener(byte command, SDKRequest listener) {
		// Only the listed commands have a dedicated listener slot. For any other command nothing
		// is stored here, and the listener travels only inside the Request.
		L.d(String.valueOf(command));
		switch (command) {

			case -128: {
				listenerManager.setMeasurePPGRequestListener(listener);
				break;
			}

			case -120 : {
				listenerManager.setMeasureThermometerRequestListener(listener);
				break ;
			}

			case 32: {
				listenerManager.setUrbanSyncRequestListener(listener);
				break;
			}
			case 36: {
				listenerManager.setUrbanPPGSyncRequestListener(listener);
				break;
			}
			case 40: {
				listenerManager.setUrbanSleepSyncRequestListener(listener);
				break;
			}
			case 64: {
				listenerManager.setExerciseSyncRequestListener(listener);
				break;
			}
			case -104: {
				listenerManager.setSmsTextListener(listener);
				break;
			}
			case -112: {
				listenerManager.setContentRequestListner(listener);
				break;
			}
			case -108: {
				listenerManager.setBandFirmwareUpdateListener(listener);
				break;
			}

			case -100: {
				listenerManager.setScheduleTextListener(listener);
				break;
			}
		}
	}

	public void setExerciseSyncItem(ExerciseSyncItem mExerciseSyncItem) {
		this.exerciseSyncItem = mExerciseSyncItem;
	}

	public void setFirmWareUpdating(boolean mIsFirmWareUpdating) {
		this.mIsFirmWareUpdating = mIsFirmWareUpdating;
	}

	/**
	 * 요청 스레드에 넣기위한 요청 객체
	 */
	public class Request {

		/**
		 * Raw parameter bytes as passed to requestPacket.
		 */
		byte[] data;
		SDKRequest listener;
		byte command;
		/**
		 * Filled from the mode argument of requestPacket.
		 */
		int timeout;
		/**
		 * reIndex[0] from requestPacket, stored for reordered and plain requests alike.
		 */
		int reorderIndex;

		public Request(byte command, byte[] data, SDKRequest listener, int reorderIndex, int timeout) {
			this.command = command;
			this.data = data;
			this.listener = listener;
			this.reorderIndex = reorderIndex;
			this.timeout = timeout;
		}
	}
}
