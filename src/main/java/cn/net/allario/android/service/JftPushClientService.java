/*
 * Keeps a websocket to the push server open in the background and handles the actions of
 * push-notification clicks. Bound clients call bindClient to set the user identity, which resets
 * the shared PushState and reconnects. onStartCommand runs download, install and open-app actions
 * directly and sends load and heartbeat to checkPushStatus. checkPushStatus sends a heartbeat or
 * reconnects, then schedules the next heartbeat intent after state.interval seconds. stepTimes[0],
 * [1] and [2] hold the connect attempt, the successful connection and the pending heartbeat.
 */
package cn.net.allario.android.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.support.v4.content.FileProvider;

import cn.net.allario.android.activity.IndexActivity;
import cn.net.allario.android.app.JftApp;
import cn.net.allario.android.appsdk.open.helper.FileHelper;
import cn.net.allario.android.appsdk.open.utils.StringUtils;

import java.io.File;
import java.net.URI;
import java.util.Date;

import org.java_websocket.drafts.Draft_6455;
import org.json.JSONObject;

/**
 * <p>
 * 消息推送服务: 维持与推送服务器的websocket连接(握手、心跳、断线重连), 处理推送通知的点击动作
 * </p>
 */
public class JftPushClientService extends Service {
    private static final String ACTION_LOAD = "cn.net.allario.android.service.push.load";
    /**
     * This is the action checkPushStatus schedules and onDestroy cancels.
     */
    private static final String ACTION_HEARTBEAT = "cn.net.allario.android.service.push.heartbeat";

    /**
     * The same PushState object is given to every socket, so the socket and the service read and
     * write the same fields.
     */
    private PushState state = new PushState();
    /**
     * Readers copy client into a local first, so a concurrent closeWebSocket cannot null it
     * halfway through a use.
     */
    private PushSocketClient client = null;
    /**
     * Once set in onDestroy, this stops checkPushStatus and openWebSocket from reconnecting.
     */
    private boolean destroyed = false;
    /**
     * openWebSocket holds this lock, so two opens cannot interleave their close and create steps.
     */
    private final Object socketLock = new Object();
    private final RemoteCallbackList<JftPushCallback> callbacks = new RemoteCallbackList<JftPushCallback>();

    private final JftPushAidlInterface.JftPushAidlStub binder = new JftPushAidlInterface.JftPushAidlStub() {

        @Override
        public final void bindClient(String userid, String clientVersion, String clientCode) {
            // 绑定新的用户和设备后，以新的身份重新连接；未变时保持现有连接
            if (userid.equals(state.userId) && clientVersion.equals(state.appVersion) && clientCode.equals(state.deviceCode)) {
                return;
            }
            // reset runs first, and the three identity fields are written afterwards, so reset
            // cannot clear them.
            state.reset();
            state.userId = userid;
            state.appVersion = clientVersion;
            state.deviceCode = clientCode;
            openWebSocket();
        }

        @Override
        public final void sendCommand(String cmd, String value) {
            // Without an open socket the command is dropped without notice.
            sendMessage(cmd, value);
        }

        @Override
        public final void setHeartbeatInterval(int second) {
            // The value is in seconds. It takes effect at the next check, for both the reconnect
            // spacing and the next schedule.
            state.interval = second;
        }

        @Override
        public final void registerCallback(JftPushCallback callback) {
            if (callback != null) {
                // Null callbacks are ignored on register and unregister.
                callbacks.register(callback);
            }
        }

        @Override
        public final void unregisterCallback(JftPushCallback callback) {
            if (callback != null) {
                callbacks.unregister(callback);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        JftApp app = JftApp.getInstance();
        // These are the defaults until bindClient replaces deviceCode and appVersion.
        state.deviceId = app.getAppDeviceId();
        state.deviceCode = app.getPushId();
        state.platform = "android";
        state.appVersion = JftApp.getVersionLabel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart brings a null intent, which counts as a load.
        String action = (intent == null) ? ACTION_LOAD : intent.getAction();
        // An intent without an action is also treated as a load.
        if (action == null) {
            action = ACTION_LOAD;
        }
        try {
            switch (action) {
                case "cn.net.allario.android.service.push.openapp": {
                    openIndex("open app");
                    break;
                }
                case "cn.net.allario.android.service.push.openmsg": {
                    openIndex("open msg");
                    break;
                }
                case "cn.net.allario.android.service.push.download": {
                    // The URI and file name come from the intent's extras.
                    ServiceUtils.downloadApk(this, intent.getStringExtra("downUri"), intent.getStringExtra("fileName"));
                    break;
                }
                case "cn.net.allario.android.service.push.install": {
                    // 安装包已下载时直接安装，否则先下载
                    File file = new File(FileHelper.getDownloadPath(), intent.getStringExtra("fileName"));
                    if (file.exists()) {
                        installApk(file);
                    } else {
                        ServiceUtils.downloadApk(this, intent.getStringExtra("downUri"), intent.getStringExtra("fileName"));
                    }
                    break;
                }
                case "cn.net.allario.android.service.push.none":
                    // This action does nothing, but the service still returns its sticky result.
                    break;
                // Any unknown action also runs a status check.
                default:
                    // load and heartbeat
                    checkPushStatus();
                    break;
            }
        } catch (Exception e) {
        }
        // 1 is START_STICKY, so the system recreates the service after killing it.
        return 1;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same stub, so all clients share one connection and one state.
        return binder;
    }

    @Override
    public void onDestroy() {
        // destroyed is set before anything else, so a check running at the same time does not
        // reopen the socket. The heartbeat schedule is cancelled next, then the socket is closed
        // and the callbacks are released.
        destroyed = true;
        ServiceUtils.cancelService(this, JftPushClientService.class, ACTION_HEARTBEAT);
        closeWebSocket();
        callbacks.kill();
        super.onDestroy();
    }

    /**
     * 检查推送连接: 运行中时发送心跳(上次心跳未应答则断开重连); 未运行且距上次连接已满一个心跳周期时重新连接;
     * 然后安排下一次检查
     */
    public final void checkPushStatus() {
        if (destroyed) {
            return;
        }
        PushSocketClient socket = client;
        // Running means status 1 and an open socket. Anything else goes to the reconnect branch.
        if (state.status == 1 && socket != null && socket.isOpen()) {
            if (state.stepTimes[2] != null) {
                // 上次心跳未应答，关闭后由onClose再次检查
                closeWebSocket();
            } else {
                // The time is recorded before sending. The next check treats a still non-null
                // stepTimes[2] as a heartbeat that got no reply.
                state.recordStepTime(2);
                sendMessage("submit", "0002!" + state.clientId);
            }
        } else if (state.stepTimes[0] == null
                || new Date().getTime() - state.stepTimes[0].getTime() >= state.interval * 1000L) {
            openWebSocket();
        }
        // The next check is scheduled on every path, so the cycle continues even when nothing was
        // sent.
        ServiceUtils.scheduleService(this, state.interval, JftPushClientService.class, ACTION_HEARTBEAT);
    }

    /**
     * 关闭websocket连接
     */
    public final void closeWebSocket() {
        // client is cleared and status set to -1 before closing, so other threads stop using the
        // socket first.
        PushSocketClient socket = client;
        client = null;
        state.status = -1;
        if (socket != null) {
            try {
                // Errors while closing are ignored. The socket is already detached.
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 通知所有注册的回调
     */
    public final synchronized void notifyCallbacks(String type, String value) {
        // beginBroadcast must be paired with finishBroadcast, and nested broadcasts are not
        // allowed, which is why the method is synchronized.
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                // A failing or dead callback does not stop delivery to the rest.
                callbacks.getBroadcastItem(i).onPushMessage(type, value);
            } catch (Exception e) {
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * 连接推送服务器，连通后发起第一步握手
     */
    private void openWebSocket() {
        synchronized (socketLock) {
            // The old connection is closed even when the state is not ready and no new one
            // follows.
            closeWebSocket();
            if (destroyed || !state.isReady()) {
                return;
            }
            // The connect and heartbeat times of the last connection are cleared, and a new
            // attempt time is recorded.
            state.stepTimes[1] = null;
            state.stepTimes[2] = null;
            state.recordStepTime(0);
            try {
                // The socket is stored before connecting, so checks made during the connect see it
                // without yet counting it as running.
                final PushSocketClient socket = new PushSocketClient(new URI(JftApp.getPushWsUri()), new Draft_6455());
                socket.context = this;
                socket.state = state;
                client = socket;
                // The blocking connect runs on its own thread, so the caller, possibly the main
                // thread, is not held up.
                new Thread() {
                    @Override
                    public final void run() {
                        try {
                            // A false result or an exception leaves the socket unconnected, and no
                            // first message is sent.
                            if (socket.connectBlocking()) {
                                state.recordStepTime(1);
                                sendMessage("first", state.deviceId);
                            }
                        } catch (Exception e) {
                        }
                    }
                }.start();
            } catch (Exception e) {
                // A bad URI or a failed construction leaves no client, so the next check tries
                // again.
                client = null;
            }
        }
    }

    private void sendMessage(String cmd, String value) {
        PushSocketClient socket = client;
        if (socket != null && socket.isOpen()) {
            try {
                // Each message is a JSON object with cmd, the current time and value.
                JSONObject obj = new JSONObject();
                obj.put("cmd", cmd);
                obj.put("time", StringUtils.getCurrDateTime());
                obj.put("value", value);
                socket.send(obj.toString());
            } catch (Exception e) {
            }
        }
    }

    private void openIndex(String action) {
        Intent intent = new Intent(getBaseContext(), IndexActivity.class);
        // Required because the activity is started from a service context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // IndexActivity receives "open app" or "open msg" in the action extra.
        intent.putExtra("action", action);
        getApplication().startActivity(intent);
    }

    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android N on, a file URI cannot be passed to another app. A FileProvider content
        // URI with the authority package name plus ".provider" is used instead, and read
        // permission is granted to the installer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Older versions accept the plain file URI.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }
}
