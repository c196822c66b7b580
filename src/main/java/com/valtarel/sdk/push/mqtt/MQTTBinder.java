/*
 * Holds one process-wide MQTT connection to the push broker and turns each message that arrives
 * into a broadcast to PushReceiver. withInfo must run first. It stores the user id, server URI,
 * application key and a fresh close-message id, and it builds or refreshes the shared ConnectInfo.
 * ConnectInfo.start connects through the Paho async client. The connect listener then subscribes
 * to the application-key topic and reports through IMQTTServiceCallback. A first failure triggers
 * one reconnect; a second tears the connection down and calls onFinish. A delayed Handler message
 * keyed by handlerCloseId lets callers close the connection after a set time.
 */
package com.valtarel.sdk.push.mqtt;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valtarel.sdk.common.util.APMSUtil;
import com.valtarel.sdk.common.util.CLog;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.Prefs;
import com.valtarel.sdk.push.PushReceiver;

import java.io.ByteArrayInputStream;

import javax.net.ssl.SSLSocketFactory;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.logging.MLog;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MQTTBinder {

    /**
     * Single shared binder. It keeps the context passed to the first newInstance call.
     */
    private static MQTTBinder instance;
    /**
     * Static so getChild and the listeners inside ConnectInfo (which pass it to onConnect) all see
     * the same object.
     */
    private static ConnectInfo connectInfo;

    /**
     * Both are static because the static nested ConnectInfo reads them in configureOptions,
     * createClient and the subscribe call. They are set only by withInfo, so ConnectInfo is not
     * usable before withInfo has run.
     */
    private static String userId;        // 사용자 데이터 키
    private static String applicationKey; // 어플리케이션 키

    private String serverUri;
    private Prefs prefs;

    /**
     * Action and extra key of the broadcast that messageArrived sends to PushReceiver; KEY_MSG
     * carries the payload as a string.
     */
    public static final String ACTION_RECEIVED_MSG = "org.mosquitto.android.mqtt.MSGRECVD";
    public static final String KEY_MSG = "org.mosquitto.android.mqtt.MSG";
    /**
     * Preferences key under which the last close-message id is persisted across process restarts.
     */
    private static String handlerCloseKey = "KEY_HANDLER_CLOSE_ID";
    /**
     * Handler "what" value that ConnectInfo's handler treats as a close request; it is renewed by
     * each withInfo call.
     */
    private static int handlerCloseId;

    public Context ctx;

    private MQTTBinder(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * 회원 식별키 리턴
     */
    static String getUserId() {
        return userId;
    }

    /**
     * Lazy singleton. A later call with another context still returns the first instance with its
     * first context.
     */
    public static MQTTBinder newInstance(Context ctx) {
        if (instance == null) {
            instance = new MQTTBinder(ctx);
        }
        return instance;
    }

    /**
     * Throws if newInstance has not run yet; MQTTService.onDestroy relies on catching this.
     */
    public static MQTTBinder getInstance() {
        if (instance == null) {
            throw new RuntimeException();
        }
        return instance;
    }

    public ConnectInfo getChild() {
        return connectInfo;
    }

    /**
     * <p>MQTT 정보 설정</p>
     *
     * @param protocol
     */
    public ConnectInfo withInfo(String id, String protocol, String host, int port) {

        userId = id;
        serverUri = protocol + "://" + host + ":" + port;

        // Read again on every call. It serves both as the connect password and as the topic
        // subscribed to after connect.
        applicationKey = APMSUtil.getApplicationKey(ctx);
        prefs = new Prefs(ctx);

        // Only the first call creates the ConnectInfo. Later calls update its connection data and
        // options, and the client is rebuilt from them: an idle client is closed at once (one still
        // connecting is kept), a connected one is disconnected first, and that disconnect
        // reconnects on success.
        if (connectInfo == null) {
            connectInfo = new ConnectInfo(ctx, protocol, serverUri);
            connectInfo.configureOptions();
            connectInfo.createClient(serverUri);
        } else {
            connectInfo.protocol = protocol;
            connectInfo.serverUri = serverUri;
            connectInfo.configureOptions();
            if (connectInfo.client != null && !connectInfo.client.isConnected()) {
                try {
                    connectInfo.client.close();
                    connectInfo.client = null;
                } catch (Exception e) {
                }
            }
            connectInfo.disconnectGracefully();
        }

        // Each call moves the id up by one, starting from 1001 when nothing is stored (default
        // 1000 plus 1). A stored 1000000 becomes 1000001 and wraps to 1000. A close scheduled
        // under an earlier id no longer matches handleMessage, and cancelListener does not remove
        // it.
        handlerCloseId = prefs.getInt(handlerCloseKey, 1000) + 1;

        if (handlerCloseId > 1000000) {
            handlerCloseId = 1000;
        }

        prefs.putInt(handlerCloseKey, handlerCloseId);
        return connectInfo;
    }

    /**
     * Owns the Paho client, its connect options and the caller's callback. Every close path sets
     * client to null, and connect treats null as a signal to rebuild options and client from
     * serverUri.
     */
    public static class ConnectInfo {

        private MqttAsyncClient client;
        private MqttConnectOptions options;
        private IMQTTServiceCallback callback;
        public String protocol;
        private String serverUri;
        private Context context;
        /**
         * 재접속 횟수
         */
        public int currentCnt;

        private ConnectInfo(Context context, String protocol, String url) {
            this.context = context;
            this.protocol = protocol;
            this.serverUri = url;
        }

        /**
         * The user id becomes the MQTT client id, with in-memory persistence, so no in-flight
         * state survives the process. On MqttException the assignment is skipped, client keeps its
         * previous value, and the error is only logged.
         */
        private void createClient(String url) {
            try {
                client = new MqttAsyncClient(url, getUserId(), new MemoryPersistence());
            } catch (MqttException e) {
                CLog.e(MLog.getMessageByResponseCode(e.toString()));
            }
        }

        /**
         * <p>MQTT 연결을 위한 파라미터를 설정한다</p>
         */
        private void configureOptions() {

            // A fresh options object each call, so a socket factory or credentials from an earlier
            // configuration do not carry over.
            options = new MqttConnectOptions();

            // ssl 설정
            if ("ssl".equals(protocol)) {
                try {
                    // The stored CA certificate text and its password are read as strings and
                    // turned into a socket factory that trusts that certificate.
                    String signKey = DataKeyUtil.getDBKey(context, "ssl_sign_key");
                    String signPass = DataKeyUtil.getDBKey(context, "ssl_sign_pass");
                    SSLSocketFactory ssl = SelfSignedSocketFactory.getSSLSocketFactory(new ByteArrayInputStream(signKey.getBytes()), signPass);
                    options.setSocketFactory(ssl);
                } catch (Exception e) {
                    CLog.e("[[ ConnectInfo ]] " + e.getMessage());
                    // On any SSL setup failure this returns before clean session, timeout and
                    // credentials are set, so the options keep Paho's defaults for those.
                    return;
                }
            }

            options.setCleanSession(true);                         // 이전 세션 Message Queue에 남아 있는 메시지 처리 여부
            // Paho reads this value in seconds.
            options.setConnectionTimeout(30);                      // 최대 연결 대기 시간
            options.setUserName(getUserId());                      // 사용자 ID 를 전달 (※ 사용자가 직접 확인용으로 사용한다)
            options.setPassword(applicationKey.toCharArray());     // 사용자 비밀번호 (※ 사용자가 직접 확인용으로 사용한다)
        }

        /**
         * <p>기기를 MQTT broker 접속시킨다</p>
         */
        private final synchronized void connect() {
            try {
                // A null client means an earlier close cleared it, so the options and client are
                // rebuilt from the current serverUri before connecting.
                if (client == null) {
                    configureOptions();
                    createClient(serverUri);
                }
                // The message callback is registered before connecting, so deliveries that start
                // right after the subscribe already reach messageArrived.
                client.setCallback(mqttCallback);
                // Returns at once; the outcome arrives later in connectListener, with the user id
                // as the token's context object.
                client.connect(options, getUserId(), connectListener);
            } catch (MqttSecurityException e) {
                CLog.e("[[ start ]] " + e.getMessage());
            } catch (MqttException e) {
                CLog.e("[[ start ]] " + MLog.getMessageByResponseCode(e.toString()));
            }
        }

        /**
         * <p>접속을 시도 하며 결과를 콜백으로 리턴한다</p>
         *
         * @param callback
         */
        public final synchronized void start(IMQTTServiceCallback callback) {
            // A null argument keeps the callback from an earlier start instead of clearing it.
            if (callback != null) {
                this.callback = callback;
            }
            connect();
        }

        /**
         * <p>handle message 사용시</p>
         *
         * @param duration
         */
        public void closeToAfterMillisecond(long duration) {
            // Posts the close message to this object's handler, which calls disconnect. With
            // DEFAULT_KEEP_ALIVE_TIME (60000 ms) the connection closes one minute later.
            handler.sendEmptyMessageDelayed(handlerCloseId, duration);
        }

        public void cancelListener() {
            // Drops a pending delayed close that carries the current id.
            handler.removeMessages(handlerCloseId);
        }

        /**
         * <p>기존 연결을 종료한 후 flag 가 켜져 있으면 같은 서버로 재접속한다</p>
         */
        private final synchronized void reconnect() {
            // The URI is read before the client is discarded. The new client is built on this URI,
            // not on serverUri.
            String currentServerURI = client.getCurrentServerURI();

            try {
                // Zero quiesce and zero wait time, then a forced close. The old client is dropped
                // whatever the outcome.
                client.disconnectForcibly(0, 0);
                client.close(true);
                client = null;
            } catch (Exception e) {
            }

            // With no URI to reuse, the retry stops here and client stays null.
            if(TextUtils.isEmpty(currentServerURI)) {
                return;
            }

            // Both stored flags must equal "Y". Because createClient runs first, connect finds a
            // non-null client and reuses the existing options without rebuilding them.
            if(APMSUtil.getPrivateFlag(context).equals("Y") && APMSUtil.getMQTTFlag(context).equals("Y")) {
                createClient(currentServerURI);
                connect();
            } else {
                CLog.i("retry is cancelled because of flag is off");
            }

        }

        /**
         * Force-closes the client only if it is connected; a client that is not connected is left
         * as it is. The callback's onFinish runs in every case, even when client is null.
         */
        private void disconnect() {
            if (client != null) {
                boolean isConnect = client.isConnected();
                CLog.i("[[ close ]] isConnect: " + isConnect);
                if (isConnect) {
                    try {
                        client.disconnectForcibly(0, 0);
                        client.close(true);
                        client = null;
                    } catch (MqttException e) {
                        CLog.w("[[ close ]] " + MLog.getMessageByResponseCode(e.toString()));
                    } catch (Exception e) {
                    }
                }
            } else {
                CLog.w("[[ disconnect ]] client is null");
            }
            if (callback != null) {
                callback.onFinish();
            }
        }

        /**
         * Asks the broker for a clean disconnect with no quiesce time, and only if the client is
         * connected. An unconnected client is not touched here.
         */
        private void disconnectGracefully() {
            if (client != null) {
                boolean isConnect = client.isConnected();
                CLog.i("[[ beforeStopAfterRun ]] isConnect: " + isConnect);
                if (isConnect) {
                    try {
                        client.disconnect(0L, null, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken iMqttToken) {
                                CLog.d("[[ beforeStopAfterRun, onSuccess ]] ");
                                try {
                                    // After a successful disconnect, the client is closed and
                                    // cleared so that connect rebuilds it. This is how the URI and
                                    // options set by withInfo take effect.
                                    client.close();
                                } catch (Exception e) {
                                }
                                client = null;
                                connect();
                            }

                            @Override
                            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                                // On failure the old client stays in place and connected, and no
                                // new connect is made.
                                CLog.d("[[ beforeStopAfterRun, onFailure ]] " + throwable);
                            }
                        });
                    } catch (MqttException e) {
                        CLog.w("[[ beforeStopAfterRun ]] " + MLog.getMessageByResponseCode(e.toString()));
                    } catch (Exception e) {
                    }
                }
            }
        }

        /**
         * <p>MQTT 접속 확인 처리</p>
         */
        private IMqttActionListener connectListener = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                try {
                    // A success resets the retry counter, so the next failure gets its one retry
                    // again.
                    currentCnt = 0;
                    // Subscribes to the topic named by the application key at QoS 1 (at least
                    // once), so the same message may arrive more than once.
                    client.subscribe(applicationKey, 1);
                    if (callback != null) {
                        // Passes the shared static ConnectInfo, which is this same object once
                        // withInfo has run.
                        callback.onConnect(connectInfo);
                    }
                } catch (MqttException e) {
                    CLog.e("[[ onSuccess ]] " + MLog.getMessageByResponseCode(e.toString()));
                }
            }

            @Override
            public void onFailure(IMqttToken token, Throwable e) {

                if (e != null) {
                    CLog.w("[[ onFailure ]] " + "currentUri:" + client.getCurrentServerURI() + " " + MLog.getMessageByResponseCode(e.toString()));
                } else {
                    CLog.w("[[ onFailure ]] " + "currentUri:" + client.getCurrentServerURI());
                }

                try {
                    // Waits two seconds on the callback thread before deciding between retry and
                    // teardown.
                    Thread.sleep(2000);
                } catch (Exception e1) {
                }

                /**
                 * 그래도 안되는 경우 연결 종료
                 */
                CLog.d("[[ onFailure ]] currentCnt(" + currentCnt + ")");
                // currentCnt counts retries since the last success. At 0 it becomes 1 and
                // reconnect is tried. At 1 it is reset to 0 and disconnect runs, which calls
                // onFinish. If reconnect skips the retry (empty URI or flags off), the count stays
                // at 1, and the next failure goes straight to disconnect.
                if (1 > currentCnt) {

                    currentCnt++;

                    try {
                        /**
                         * 재연결 처리
                         */
                        reconnect();
                    } catch (Exception e1) {
                        CLog.w("[[ onFailure ]] retryConnect: " + e1.getMessage());
                    }
                } else {

                    try {
                        currentCnt = 0;
                        disconnect();
                    } catch (Exception e1) {
                        CLog.w(e1.getMessage());
                    }
                }
            }
        };

        /**
         * <p>브로커로 부터 받은 메시지 처리</p>
         */
        private MqttCallback mqttCallback = new MqttCallback() {

            @Override
            public void connectionLost(Throwable e) {
                if (e != null) {
                    CLog.w("[[ connectionLost ]]" + MLog.getMessageByResponseCode(e.toString()));
                } else {
                    CLog.w("[[ connectionLost ]]");
                }
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {

                if (message == null) {
                    CLog.w("[[ messageArrived ]] message is empty");
                    return;
                }

                if (message.getPayload() == null) {
                    CLog.w("[[ messageArrived ]] message payload is empty");
                    return;
                }

                // Decoded with the platform default charset, which is UTF-8 on Android.
                String receivedMsg = new String(message.getPayload());
                CLog.i("[[ messageArrived ]] messageArrived!!!! messageId : " + message.getId() + " payload : " + receivedMsg);

                // An explicit intent to PushReceiver carries the payload string under KEY_MSG.
                Intent intent = new Intent(context, PushReceiver.class);
                intent.setAction(ACTION_RECEIVED_MSG);
                intent.putExtra(KEY_MSG, receivedMsg);
                context.sendBroadcast(intent);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        };

        /**
         * Created without a Looper argument, so it uses the looper of the thread that constructs
         * ConnectInfo.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only the current close id counts. Duplicates queued under the same id are
                // removed before disconnecting, so disconnect runs once.
                if (msg.what == handlerCloseId) {
                    removeMessages(handlerCloseId);
                    disconnect();
                }
            }
        };
    }

    /**
     * <p>MQTT 서비스 콜백</p>
     */
    public interface IMQTTServiceCallback {
        /**
         * <p>접속 성공시 처리</p>
         */
        void onConnect(ConnectInfo connectInfo);

        /**
         * <p>연결 종료시 처리. 재접속 처리하지 않는다</p>
         */
        void onFinish();
    }

}
