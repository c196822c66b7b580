/*
 * Keeps a sticky foreground service that subscribes to passive health data and forwards each
 * usable update as a message. onStartCommand starts an hourly timer that repeats the subscription,
 * subscribes once more directly, and posts the foreground notification. Each update is checked
 * against permissions and the shared ExerciseManager.isExercise flag, then its data points are
 * mapped by type onto one Payload.Data. That data is wrapped in a Payload, serialized with Gson
 * and handed to WearableNetworkManager.sendMessage. If no node name is known yet, a capability
 * lookup runs first.
 */
package care.shp.manager.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import androidx.health.services.client.PassiveMonitoringCallback
import androidx.health.services.client.data.DataType
import androidx.health.services.client.data.PassiveMonitoringUpdate
import care.shp.R
import care.shp.library.Constants
import care.shp.library.crash.LogUtil
import care.shp.library.util.IntentUtil
import care.shp.library.util.PermissionUtil
import care.shp.library.wearable.Payload
import care.shp.library.wearable.WearableNetworkManager
import care.shp.manager.ExerciseManager
import care.shp.manager.HealthServicesManager
import care.shp.ui.activity.BaseActivity
import care.shp.ui.activity.MainActivity
import com.google.android.gms.wearable.DataMap
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import java.util.Arrays
import java.util.Timer
import javax.inject.Inject
import kotlin.concurrent.timer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

// 패시브 서비스
@AndroidEntryPoint(Service::class)
class PassiveService : Hilt_PassiveService(), PassiveMonitoringCallback {
    companion object {
        /**
         * Notification id passed to startForeground; it must be non-zero for the service to enter
         * the foreground.
         */
        const val FOREGROUND_NOTIFICATION = 1899999
        /**
         * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
         */
        const val PASSIVE_SERVICE_TIMER = 60 * 60 * 1000L        // 1시간 (1 * 60 * 60 * 1000)
    }

    // 패시브 서비스 타이머
    private var passiveServiceTimer: Timer? = null

    /**
     * This can run many times for one service instance. The timer is created only once, but
     * registerPassiveMonitoring and startForeground run on every start request.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // 패시브 서비스 등록 체크
        receiverChecker()

        // 패시브 디바이스 정보 데이터 수집 등록
        registerPassiveMonitoring()

        // Foreground 시작
        startForeground(FOREGROUND_NOTIFICATION, getForegroundNotification())

        // 서비스가 종료되어도 자동으로 재시작.
        return START_STICKY
    }

    private val localBinder = LocalBinder()
    inner class LocalBinder : Binder()
    /**
     * Every client gets the same binder instance; LocalBinder adds no members of its own.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return localBinder
    }

    override fun onDestroy() {
        // Cancelling and clearing the field means a later onStartCommand on a new instance builds
        // a fresh timer rather than finding a stale one.
        passiveServiceTimer?.cancel()
        passiveServiceTimer = null
        super.onDestroy()
    }

    // 리시버 체크
    private fun receiverChecker() {
        println("${javaClass.simpleName} :: receiverChecker")

        // The null check keeps at most one timer per instance. kotlin.concurrent.timer defaults to
        // an initial delay of 0, so the first tick fires at once on the timer's own thread. On the
        // first start, registration therefore runs twice: once from the timer and once from
        // onStartCommand.
        if (passiveServiceTimer == null) {
            // 타이머 설정
            passiveServiceTimer = timer(period = PASSIVE_SERVICE_TIMER) {
                // 타이머가 주기적으로 실행할 함수
                registerPassiveMonitoring()
            }
        }
    }

    // 헬스 서비스 매니저
    @Inject
    lateinit var healthServicesManager: HealthServicesManager

    // 패시브 디바이스 정보 데이터 수집 등록
    private fun registerPassiveMonitoring() {
        // 권한 체크
        // noinspection MissingPermission
        if (PermissionUtil.checkPermission(this, BaseActivity.REQUIRED_PERMISSIONS)) {
            // 디바이스 정보 데이터 수집 구독
            CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate).launch {
                // Each call builds a new CoroutineScope that is not stored, so onDestroy does not
                // cancel it. The same callback object, this service, is passed on every
                // re-registration.
                healthServicesManager.registerForPassiveData(this@PassiveService)
                println("${javaClass.simpleName} :: registerPassiveMonitoring ==> registerForPassiveData")
            }
        } else {
            println("${javaClass.simpleName} :: registerPassiveMonitoring ==> permission denied")
        }
    }

    // 패시브 디바이스 정보 데이터 수신
    override fun onPassiveMonitoringUpdate(update: PassiveMonitoringUpdate) {
        println("${javaClass.simpleName} :: onPassiveMonitoringUpdate")

        // Permissions are rechecked for every update, because they can be revoked after
        // registration.
        if (PermissionUtil.checkPermission(this, BaseActivity.REQUIRED_PERMISSIONS)) {
            // While an exercise is marked active, the update is only logged and its data is
            // dropped.
            if (ExerciseManager.isExercise) {
                println("${javaClass.simpleName} :: onPassiveMonitoringUpdate ==> isExercise:${ExerciseManager.isExercise}, isRealtimeExercise:${ExerciseManager.isRealtimeExercise}")
            } else {
                // 데이터가 없으면 데이터 수신 하지 않음
                if (update.dataPoints.isEmpty()) {
                    println("${javaClass.simpleName} :: onPassiveMonitoringUpdate ==> data is empty.")
                    // Returning here means no coroutine is launched for an empty update.
                    return
                }

                // Any exception thrown inside the try block is caught below and written with
                // LogUtil. The SupervisorJob keeps a failure in this coroutine from affecting
                // anything else.
                CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate).launch {
                    try {
                        // 워치에 설치된 앱 노드 가져오기
                        if (WearableNetworkManager.nodeName.isEmpty()) {
                            // The node lookup runs only while nodeName is still empty. Its result
                            // arrives through this callback, and nothing below reads what the
                            // callback sets.
                            WearableNetworkManager.getCapabilityList(applicationContext) { map ->
                                for ((_, value) in map) {
                                    WearableNetworkManager.setCapabilityInfo(value)
                                    // 첫번째 정보만 설정 처리
                                    break
                                }

                                // 데이터 로그로그 기록
                                LogUtil.log(
                                    applicationContext,
                                    this@PassiveService.javaClass.simpleName,
                                    map.values.joinToString {
                                        "CapabilityInfo ==> ${Arrays.toString(it.nodes.toTypedArray())}"
                                    }
                                )
                            }
                        }

                        // 전송 데이터 구성
                        val payload = Payload(Constants.Wearable.RESPONSE_DATA, "passive_data")
                        // 데이터 로그로그 기록
                        LogUtil.log(
                            applicationContext,
                            PassiveMonitoringUpdate::class.java.simpleName,
                            "onPassiveMonitoringUpdate ==> ${Arrays.toString(update.dataPoints.toTypedArray())}"
                        )

                        // 데이터 타입별 모델 데이터 매핑 처리
                        val data = Payload.Data("P")
                        // Each point overwrites the field for its type. If two points share a
                        // type, the later one in the list wins.
                        for (dataPoint in update.dataPoints) {
                            when (dataPoint.dataType) {
                                // Only DAILY_STEPS sets the start and end durations inside the
                                // when block; every other type sets a single value field.
                                DataType.DAILY_STEPS -> {
                                    data.dailyStepCount = dataPoint.value.asLong()
                                    data.setStartDurationFromBoot(dataPoint.getStartDurationFromBoot())
                                    data.setEndDurationFromBoot(dataPoint.getEndDurationFromBoot())
                                }

                                DataType.DAILY_DISTANCE -> {
                                    // 일 걸음거리
                                    data.dailyDistance = dataPoint.value.asDouble()
                                }

                                DataType.DAILY_CALORIES -> {
                                    // 일 누적 칼로리
                                    data.dailyCalories = dataPoint.value.asDouble()
                                }

                                DataType.DAILY_FLOORS -> {
                                    // 일 누적 층수
                                    data.dailyFloor = dataPoint.value.asDouble()
                                }

                                DataType.TOTAL_CALORIES -> {
                                    data.calories = dataPoint.value.asDouble()
                                }

                                DataType.ELEVATION_GAIN -> {
                                    data.elevationGain = dataPoint.value.asDouble()
                                }

                                DataType.DISTANCE -> {
                                    // 누적 걸음거리
                                    data.distance = dataPoint.value.asDouble()
                                }

                                DataType.SPEED -> {
                                    data.speed = dataPoint.value.asDouble()
                                }
                                DataType.FLOORS -> {
                                    // 누적 층수
                                    data.floor = dataPoint.value.asDouble()
                                }
                                DataType.HEART_RATE_BPM -> {
                                    // 실시간 심박수
                                    data.heartRate = dataPoint.value.asDouble()
                                }

                                else -> {}
                            }

                            // When the update has no DAILY_STEPS point, the durations are those of
                            // the last point in update.dataPoints; otherwise the values set for
                            // DAILY_STEPS above are kept.
                            if (update.dataPoints.none { it.dataType == DataType.DAILY_STEPS }) {
                                // none() rescans the whole list for every point. When there is no
                                // DAILY_STEPS point, three points set the durations three times,
                                // and the third point's values remain.
                                data.setStartDurationFromBoot(dataPoint.getStartDurationFromBoot())
                                data.setEndDurationFromBoot(dataPoint.getEndDurationFromBoot())
                            }
                        }

                        // 패시브 수집 데이터
                        payload.data = data
                        // Prints only the Data part as JSON; the full Payload is serialized
                        // separately for sending.
                        println("PassiveService :: onPassiveMonitoringUpdate ==> ${Gson().toJson(payload.data)}")
                        // 워치에서 폰으로 패시브 데이터를 보낸다
                        WearableNetworkManager.sendMessage(applicationContext, DataMap().apply {
                            // The whole payload, with its RESPONSE_DATA type and "passive_data"
                            // label, is sent as one JSON string under the key "data".
                            putString("data", Gson().toJson(payload))
                        })
                    } catch (e: Exception) {
                        // 데이터 로그로그 기록
                        LogUtil.log(
                            applicationContext,
                            javaClass.simpleName,
                            e.stackTraceToString()
                        )
                    }
                }
            }
        } else {
            println("${javaClass.simpleName} :: onPassiveMonitoringUpdate ==> permission denied")
        }
    }

    /**
     * 포그라운드 알림 생성
     * notification 생성.
     */
    private fun getForegroundNotification(): Notification {
        // Tapping the notification opens MainActivity.
        val notificationIntent = Intent(applicationContext, MainActivity::class.java)
        // Uses request code 0 with flags built by IntentUtil from FLAG_UPDATE_CURRENT. A later
        // call with the same intent therefore reuses the existing PendingIntent.
        val pendingIntent = PendingIntent.getActivity(
            applicationContext,
            0,
            notificationIntent,
            IntentUtil.getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT)
        )
        // The cast is nullable, so a missing NotificationManager skips channel creation instead of
        // throwing.
        val mNotificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

        if (mNotificationManager != null) {
            // This id must match the one given to the builder below. Creating a channel that
            // already exists does not reset its importance.
            val CHANNEL_ID = "100"
            val channel = NotificationChannel(
                CHANNEL_ID,
                "PassiveService",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.setShowBadge(false)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            mNotificationManager.createNotificationChannel(channel)
        }

        // The builder uses channel "100" even when the channel was not created above.
        val builder: Notification.Builder =
            Notification.Builder(applicationContext, "100")
        builder.setChannelId("100")

        // The notification is ongoing and not auto-cancelled, alerts only once and hides its
        // timestamp. It is public on the lock screen, matching the channel setting.
        return builder
            .setAutoCancel(false)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setCategory(Notification.CATEGORY_ALARM)
            .setContentTitle(applicationContext.getString(R.string.app_name))
            .setSmallIcon(R.mipmap.shp_app_icon_48_round)
            .setShowWhen(false)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setContentIntent(pendingIntent)
            .build()
    }
}
