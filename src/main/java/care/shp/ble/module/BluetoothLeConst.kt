package care.shp.ble.module

import java.util.UUID

/**
 * Shared constants for the BLE module: device names, broadcast keys, GATT UUIDs and protocol
 * codes.
 */
object BluetoothLeConst {
    /**
     * A device's scan name and model name can differ, as here, so keep both when adding a device.
     */
    const val SUPPORT_DEVICE_SCAN_NAME_I_RIVER_SBE130B = "icomon"   //  아이리버 S-BE103B
    const val SUPPORT_MODEL_WEIGHT_SCALE_I_RIVER_SBE103B = "SB-E103B"   // 아이리버 S-BE103B
    const val SUPPORT_DEVICE_SCAN_NAME_INBODY_BP170B = "BP170B"
    const val SUPPORT_MODEL_BLOOD_PRESSURE_INBODY_BP170B = "BP170B"
    const val SUPPORT_DEVICE_SCAN_NAME_CARESENS_PREMIER_N = "CareSens"
    const val SUPPORT_MODEL_BLOOD_GLUCOSE_CARESENS_PREMIER_N = "CareSens Premier N"
    const val SUPPORT_DEVICE_SCAN_NAME_INBODY_H20NEW = "InBodyH20New"
    const val SUPPORT_MODEL_WEIGHT_SCALE_INBODY_H20NEW = "InBodyDial(W)"

    const val DEVICE_ADDRESS = "device_address"

    /** 블루투스 연결 상태값. */
    /** LE 연결과 연결이 끊어져 있는 상태 */
    const val BLUETOOTH_GATT_STATE_DISCONNECTED = 0

    /** LE 연결 (connected) 상태 */
    const val BLUETOOTH_GATT_STATE_CONNECTED = 2

    /** LE 장치 서비스 검색 상태 */
    const val BLUETOOTH_GATT_STATE_CONFUSED = 4

    /** LE 연결 close 상태 */
    const val BLUETOOTH_GATT_STATE_CLOSED = 0x00000008

    /** LE 장치 disappearance  상태 */
    const val BLUETOOTH_GATT_STATE_DISAPPEARANCE = 19
    const val ACTION_CLEAR = "clear"
    const val ACTION_COLLECT = "collect"
    const val ACTION_COLLECT_COMPLETE = "collect_complete"
    const val ACTION_COMPLETE = "complete"
    const val ACTION_SEND_COMMAND = "send_command"


    /** 필터 아이템 값을 비교하는 방법 */
    /** 필터 아이템 값을 미만 비교. */
    const val FILTER_ITEM_TYPE_COMPARE_LESS_THEN = 0x01

    /** 필터 아이템 값을 일치 비교. */
    const val FILTER_ITEM_TYPE_COMPARE_EQUAL = 0x02

    /** 필터 아이템 값을 초과 비교. */
    const val FILTER_ITEM_TYPE_COMPARE_GREATER_THEN = 0x03

    /** 필터 아이템 값을 index 일치 비교. */
    const val FILTER_ITEM_TYPE_COMPARE_INDEX_EQUAL = 0x01

    /** 필터 아이템 값을 index 불일치 비교. */
    const val FILTER_ITEM_TYPE_COMPARE_INDEX_NOT_EQUAL = 0x04

    /** 필터 아이템 값의 길이와 일치여부 비교. */
    const val FILTER_ITEM_TYPE_COMPARE_ITEM_LENGTH = 0x02

    /** 필드 값을 비교를 통한 필터 아이템 필드 길이와 일치여부 비교. */
    const val FILTER_ITEM_TYPE_COMPARE_LIST_LENGTH = 0x03

    const val COMMAND_BLOCK_TYPE_HEX = "hex"

    const val COMMAND_TYPE_TIME_SYNC = "time_sync"
    const val COMMAND_BLOCK_KEY_HEIGHT_LOW = "height_low"
    const val COMMAND_BLOCK_KEY_HEIGHT_HIGH = "height_high"
    const val COMMAND_BLOCK_KEY_HEIGHT = "height"
    const val COMMAND_BLOCK_KEY_GENDER = "gender"
    const val COMMAND_BLOCK_KEY_AGE = "age"
    const val COMMAND_BLOCK_KEY_SEQ = "seq"
    const val COMMAND_BLOCK_KEY_H20_SUM = "h20_sum"


    // Notification or Indication 수신용 Descriptor
    val BLE_DESCRIPTOR_DESCRIPTOR: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    /**
     * 0x2A04 on the Bluetooth base UUID is the standard Peripheral Preferred Connection Parameters
     * characteristic.
     */
    object COMMON {
        /** 장치 페어링시 각종 설정 변경일 경우 해당 uuid로 전송 */
        val CONNECTION_PARAPMETER_UUID: UUID = UUID.fromString("00002a04-0000-1000-8000-00805f9b34fb")
    }

    /**
     * Receivers match these action and extra strings exactly, so a changed value must change in
     * every sender and receiver at once.
     */
    const val INTENT_BLE_BROADCAST_STATE = "care.shp.ble.BLE_BROADCAST_STATE"
    const val INTENT_BLE_BROADCAST_EXTRA = "care.shp.ble.BLE_BROADCAST_EXTRA"
    const val INTENT_BLE_BROADCAST_DATA = "care.shp.ble.BLE_BROADCAST_DATA"
    const val INTENT_BLE_BROADCAST_DEVICE_ADDRESS = "care.shp.ble.BLE_BROADCAST_DEVICE_ADDRESS"
    const val INTENT_BLE_BROADCAST_DEVICE_NAME = "care.shp.ble.BLE_BROADCAST_DEVICE_NAME"
    const val INTENT_BLE_GATT_CONNECTING = "care.shp.ble.GATT_CONNECTING"
    const val INTENT_BLE_GATT_CONNECTED = "care.shp.ble.GATT_CONNECTED"
    const val INTENT_BLE_GATT_CANCELED_CONNECT = "care.shp.ble.GATT_CANCELED_CONNECT"
    const val INTENT_BLE_GATT_CONNECT_ERROR = "care.shp.ble.GATT_CONNECT_ERROR"
    const val INTENT_BLE_GATT_CONNECT_ETC = "care.shp.ble.GATT_CONNECT_ETC"
    const val INTENT_BLE_GATT_DISCONNECTED = "care.shp.ble.GATT_DISCONNECTED"
    const val INTENT_BLE_GATT_READY = "care.shp.ble.BLE_GATT_READY"
    const val INTENT_BLE_GATT_RESPONSE_DATA = "care.shp.ble.GATT_RESPONSE_DATA"
    const val INTENT_BLE_GATT_READ_CHARACTERISTIC = "care.shp.ble.GATT_READ_CHARACTERISTIC"
    const val INTENT_BLE_GATT_OPERATE_STARTED = "care.shp.ble.GATT_OPERATE_STARTED"
    const val INTENT_BLE_GATT_FINISH_DISCOVERED = "care.shp.ble.BLE_BLE_FINISH_DISCOVERED"
    const val INTENT_BLE_GATT_RESPONSE_FINISH = "care.shp.ble.GATT_RESPONSE_FINISH"
    const val INTENT_BLE_GATT_POWER_OFF = "care.shp.ble.GATT_POWER_OFF"

    const val VALUE = "VALUE"

    /** Glucose */
    object GLUCOSE {
        /**
         * 16-bit Bluetooth SIG numbers on the base UUID. 0x2A25 (Serial Number String) and 0x2A28
         * (Software Revision String) are Device Information characteristics, not glucose-only
         * ones.
         */
        val BLE_CHAR_GLUCOSE_SERIALNUM: UUID = UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb")
        val BLE_CHAR_SOFTWARE_REVISION: UUID = UUID.fromString("00002A28-0000-1000-8000-00805f9b34fb")
        /**
         * 0x2A18 Glucose Measurement and 0x2A34 Glucose Measurement Context are standard Glucose
         * service characteristics.
         */
        val BLE_CHAR_GLUCOSE_MEASUREMENT: UUID = UUID.fromString("00002A18-0000-1000-8000-00805f9b34fb")
        val BLE_CHAR_GLUCOSE_CONTEXT: UUID = UUID.fromString("00002A34-0000-1000-8000-00805f9b34fb") // contextUUID
        /**
         * Record Access Control Point. The operator, op code and response values below follow its
         * standard numbering.
         */
        val BLE_CHAR_GLUCOSE_RACP: UUID = UUID.fromString("00002A52-0000-1000-8000-00805f9b34fb") // racpUUID

        /**
         * On the base UUID but not one of the standard glucose characteristics above.
         */
        val BLE_CHAR_CUSTOM_TIME: UUID = UUID.fromString("0000FFF1-0000-1000-8000-00805f9b34fb") // timeUUID
        /**
         * Not on the Bluetooth base UUID, so it has no 16-bit short form.
         */
        val BLE_CHAR_CUSTOM_TIME_MC: UUID = UUID.fromString("01020304-0506-0708-0900-0A0B0C0D0E0F")

        // Operator
        const val OPERATOR_NULL = 0
        /**
         * An RACP request is an op code, then an operator, then any operand. OPERATOR_ALL_RECORDS
         * takes no operand.
         */
        const val OPERATOR_ALL_RECORDS = 1
        const val OPERATOR_LESS_THEN_OR_EQUAL = 2
        const val OPERATOR_GREATER_THEN_OR_EQUAL = 3
        const val OPERATOR_WITHING_RANGE = 4
        const val OPERATOR_FIRST_RECORD = 5
        const val OPERATOR_LAST_RECORD = 6

        // Operation codes
        const val OP_CODE_REPORT_STORED_RECORDS = 0x01 // 8'b00000001
        const val OP_CODE_DELETE_STORED_RECORDS = 0x02 // 8'b00000010
        const val OP_CODE_ABORT_OPERATION = 0x03 // 8'b00000011
        const val OP_CODE_REPORT_NUMBER_OF_RECORDS = 0x04 // 8'b00000100
        /**
         * The meter sends 0x05 and 0x06 in reply. The app sends 0x01–0x04.
         */
        const val OP_CODE_NUMBER_OF_STORED_RECORDS_RESPONSE = 0x05 // 8'b00000101
        const val OP_CODE_RESPONSE_CODE = 0x06 // 8'b00000110

        // Operation code : 응답결과 값 define
        const val RESPONSE_SUCCESS = 0x01 // 8'b00000001
        /**
         * A response code follows OP_CODE_RESPONSE_CODE and the request op code it answers.
         */
        const val RESPONSE_OP_CODE_NOT_SUPPORTED = 0x02 // 8'b00000010
        const val RESPONSE_INVALID_OPERATOR = 0x03 // 8'b00000011
        const val RESPONSE_OPERATOR_NOT_SUPPORTED = 0x04 // 8'b00000100
        const val RESPONSE_INVALID_OPERAND = 0x05 // 8'b00000101
        const val RESPONSE_NO_RECORDS_FOUND = 0x06 // 8'b00000110
        const val RESPONSE_ABORT_UNSUCCESSFUL = 0x07 // 8'b00000111
        const val RESPONSE_PROCEDURE_NOT_COMPLETED = 0x08 // 8'b00001000
        const val RESPONSE_OPERAND_NOT_SUPPORTED = 0x09 // 8'b00001001

        /**
         * 0x0B is outside the standard response codes 0x01–0x09 above, so it can't be mistaken for
         * one.
         */
        const val RESPONSE_DATA = 0x0B // 11

        // Flag 값 define
        const val COMPLETE_RESULT_FROM_METER = 0xC0 // 8'b11000000
        /**
         * COMPLETE_RESULT_FROM_METER (0xC0) includes this 0x40 bit, so a flag byte of 0xC0 also
         * passes a (flags and 0x40) test.
         */
        const val BLOOD_GLUCOSE_LOW = 0x40 // 8'b01000000
        const val BLOOD_GLUCOSE_HIGH = 0x20 // 8'b00100000

        // 필터 타입 값 define
        const val FILTER_TYPE_SEQUENCE_NUMBER = 0x01
    }

    /** InBody 체성분측정기 */
    object INBODY {
        /**
         * Same UUIDs as TREADMILL.SERVICE_UUID, RX_UUID and TX_UUID, in lowercase. UUID.fromString
         * ignores case.
         */
        val RX_SERVICE_UUID: UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e")
        /**
         * TX_CHAR_UUID (...0002) is TREADMILL.RX_UUID, and RX_CHAR_UUID (...0003) is
         * TREADMILL.TX_UUID. The two objects name the same characteristics the opposite way, so
         * match on the value.
         */
        val TX_CHAR_UUID: UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e")
        val RX_CHAR_UUID: UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")
    }

    /**
     * The STATE_ values 31–36 stay clear of the BLUETOOTH_GATT_STATE_ values 0, 2, 4, 8 and 19.
     */
    object TREADMILL {
        /** 체성분·체력 측정기기 상태 */
        // 블루투스 연결 시작 : 실제 블루투스 연결을 시작하는것이 아닌 로직이 시작됨.
        const val STATE_BLUETOOTH_INIT = 31

        // 블루투스 서비스 데이터 전송 대기 시작
        const val STATE_BLUETOOTH_START_SCAN = 32

        // 블루투스 서비스 데이터 전송 대기 중지, 체력 기기 리턴 대기 시작
        const val STATE_BLUETOOTH_STOP_SCAN = 33

        // 체력 측정 기기 오픈 후 콜백으로 연결 상태 변경시마다 갱신
        const val STATE_BLUETOOTH_CONNECTING = 34

        /** 체성분·체력 측정기기 상태가 되면 서비스 데이터 전송 전송 요청 푸시 */
        // 체력 측정 기기 연결 완료
        const val STATE_BLUETOOTH_CONNECTED = 35

        // 체력 측정 기기 연결 끊김
        const val STATE_BLUETOOTH_DISCONNECT = 36

        /** 체력 데이터 값 정의 */
        // 정상응답 (가장 일반적인 응답)
        const val DATA_STATE_SUCCESS = 0

        // 만보기의 고장 또는 기타 이유에서 작동 불가
        const val DATA_STATE_FAIL = 1

        // 운동중 또는 세션 다 채웠을 때 Restart 요청을 받음
        const val DATA_STATE_NOT_READY = 2

        // 체크섬 에러
        const val DATA_STATE_CHECKSUM_ERROR = 3

        // 충전중
        const val DATA_STATE_CHARGING = 4


        // 운동 종류
        const val DATA_FITNESS = "00" // 기체조
        /**
         * Exercise types are two-digit uppercase hex strings. String comparison is case-sensitive,
         * so "0a" won't match DATA_TREADMILL_SENSOR.
         */
        const val DATA_RUNNING = "01" // 런닝
        const val DATA_NOT_USED = "02"
        const val DATA_BICYCLE = "03" // 자전거
        const val DATA_TREADMILL = "04" // 트레드밀
        const val DATA_WEIGHT = "05" // 웨이트
        const val DATA_SWIMMING = "06" // 수영
        const val DATA_PALATES = "07" // 필라테스
        const val DATA_CIRCUIT = "08" // 서킷
        const val DATA_ETC = "09" // 기타
        const val DATA_TREADMILL_SENSOR = "0A" // 체력 만보기 운동

        /** 블루투스 서비스 uuid 목록 정의 */
        const val SERVICE_UUID = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E"
        /**
         * These are Strings, unlike the UUID fields in INBODY. A String never equals a UUID, so
         * parse with UUID.fromString before comparing.
         */
        const val RX_UUID = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E"
        const val TX_UUID = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E"

        /** 체력 측정기기 전달 명령어 세트 */
        // 연결 요청
        const val COMMAND_TREADMILL_CONNECT = "01"

        // 연결 상태 체크
        const val COMMAND_TREADMILL_IS_CONNECTED = "02"

        // 운동 시작
        const val COMMAND_TREADMILL_START = "03"

        // 운동 상태 받기
        const val COMMAND_TREADMILL_EXERCISE_DATA = "04"

        // 운동 중지
        const val COMMAND_TREADMILL_PAUSE = "05"

        // 운동 종료
        const val COMMAND_TREADMILL_STOP = "06"

        // 체력 기기 연결 해제
        const val COMMAND_TREADMILL_DISCONNECT = "07"

        // 시간 동기화
        const val COMMAND_TREADMILL_TIME_SYNC = "08"

        // 트레드밀 서비스 시작 헤더 정의
        const val DATA_HEADER_REQ = "F1"
        /**
         * Headers and command codes are two-digit hex strings, like the exercise types.
         */
        const val DATA_HEADER_ACK = "F2"


    }


}
