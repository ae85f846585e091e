/*
 * Runs the client side of the push WebSocket and moves the session held in the shared PushState
 * forward as server messages arrive. A "first" message carries the handshake values: the client
 * derives an AES key from the nonce, RSA-encrypts its submit data and sends it back. "submit"
 * messages acknowledge steps and set status, heartbeat interval and retry count. "push" messages
 * are decrypted with the session key, filtered to this device or user, acknowledged, stored,
 * announced to callbacks and shown as a notification. A close marks the session stopped and asks
 * the service to check the push status.
 */
package cn.net.allario.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.database.DbManager;
import cn.net.allario.android.db.dao.PushMsgDao;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * websocket client
 * </p>
 */
public final class PushSocketClient extends WebSocketClient {

    /**
     * Must be the owning JftPushClientService, because onMessage and onClose cast it without a
     * check.
     */
    Context context;
    /**
     * Shared with the service. It must be assigned before any message or close arrives, because
     * the handlers use it without null checks.
     */
    PushState state;
    private String logTag = StringUtils.makeLogTag("", getClass());

    public PushSocketClient(URI serverUri, Draft draft) {
        super(serverUri, draft);
    }

    @Override
    public final void onOpen(ServerHandshake handshakedata) {
        new StringBuilder().append(StringUtils.getCurrDateTime()).append(" " + "onOpen");

        clearState();
    }

    @Override
    public final void onMessage(String message) {
        new StringBuilder().append(StringUtils.getCurrDateTime()).append(" " + "onMessage").append(" ").append(message);

        clearState();

        try {
            JSONObject obj = new JSONObject(message);
            // A message without "cmd" makes getString throw a JSONException, and the outer catch
            // drops the message.
            String cmd = obj.getString("cmd");
            // 根据cmd的类型来处理返回的消息:
            switch (cmd) {
                case "first": {
                    try {
                        // 第一步握手
                        String first = obj.getString("value");
                        if (StringUtils.isNotEmpty(first)) {
                            // The limit of -1 keeps trailing empty fields, so the length checks
                            // count every comma. "ok,T,N,C" splits into four parts holding the
                            // server time, the nonce and the client id. A reply with a field
                            // missing fails the check and is ignored.
                            String[] firsts = first.split(",", -1);
                            switch (firsts[0]) {
                                case "ok":
                                    if (firsts.length == 4) {
                                        // 更新最后一次活动时间：
                                        state.updateLastActive();
                                        // 记录客户端序号，用于一下步提交
                                        String clientId = firsts[3];
                                        // 本次会话令牌
                                        String nonce = firsts[2];
                                        String serverTime = firsts[1];
                                        state.clientId = clientId;
                                        state.nonce = nonce;
                                        state.serverTime = serverTime;
                                        // 生成aeskey
                                        state.aesKey = ServiceUtils.generateAesKey(nonce);
                                        new StringBuilder("raw:").append(state.aesKey);
                                        //将消息封装一下，rsa加密，提交
                                        obj.put("value", state.deviceId + "," + state.buildSubmitData());
                                        new StringBuilder("send:").append(obj.toString());
                                        // aesKey must already be assigned, because buildSubmitData
                                        // appends it as its last field. This put replaces the
                                        // plain-text value set just before, so the value sent is
                                        // deviceId plus the hex RSA ciphertext. The second
                                        // buildSubmitData call takes a fresh timestamp.
                                        String enData = ServiceUtils.rsaEncrypt(state.buildSubmitData());
                                        obj.put("value", state.deviceId + "," + enData);
                                        // 发送数据至业务服务器
                                        send(obj.toString());
                                    }
                                    break;
                                case "fail":
                                    // "fail,reason" stores the reason, closes the socket through
                                    // the service and marks the session stopped. Replies with
                                    // another number of parts are ignored.
                                    if (firsts.length == 2) {
                                        //更新最后运行时间：
                                        state.updateLastActive();
                                        state.reason = firsts[1];
                                        ((JftPushClientService) context).closeWebSocket();
                                        state.status = -1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        // Any exception thrown while handling the handshake marks the session
                        // stopped instead of reaching the outer JSON catch.
                        state.status = -1;
                    }
                }
                break;
                case "submit": {
                    //提交结果
                    String submit = obj.getString("value");
                    if (StringUtils.isNotEmpty(submit)) {
                        // Acknowledgements are "!"-separated, with the step code first and the
                        // result second. A four-part 0001 "ok" reply whose third part is 300 sets
                        // a 300-second heartbeat interval and status 1, meaning running.
                        String[] submits = submit.split("!", -1);
                        switch (submits[0]) {
                            case "0001":
                                if ("ok".equals(submits[1])) {
                                    if (submits.length == 4) {
                                        try {
                                            //更新最后运行时间：
                                            state.updateLastActive();
                                            //设置心跳时间
                                            state.interval = Integer.valueOf(submits[2]);
                                            //运行
                                            state.status = 1;
                                            // Clears step slot 0 to mark that step as answered.
                                            // The 9999 and 0002 replies clear slots 1 and 2.
                                            state.stepTimes[0] = null;
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                                break;
                            case "0002":
                                // Heartbeat acknowledgement: clears step slot 2 and takes the
                                // retry count from the third part.
                                if ("ok".equals(submits[1])) {
                                    // 推送心跳
                                    state.stepTimes[2] = null;
                                    //更新最后运行时间：
                                    state.updateLastActive();
                                    //重试次数缓存刷新
                                    state.retryCount = Integer.parseInt(submits[2]);
                                }
                                break;
                            // 9999 clears step slot 1 and returns the status to running.
                            case "9999":
                                if ("ok".equals(submits[1])) {
                                    state.stepTimes[1] = null;
                                    //更新最后运行时间：
                                    state.updateLastActive();
                                    //运行
                                    state.status = 1;
                                }
                                break;
                        }
                    }
                    break;
                }
                case "push": {
                    String undata = obj.getString("value");
                    //aeskey先转化，再解密
                    String aesDecrypted = ServiceUtils.aesDecrypt(state.aesKey, undata);
                    if (StringUtils.isNotEmpty(aesDecrypted)) {
                        // The plaintext must carry msg_type and obj_id. "dev" and "obj" messages
                        // are accepted only when obj_id equals deviceCode, and "user" messages
                        // only when it equals userId. Anything else is dropped without an
                        // acknowledgement.
                        JSONObject dataObject = new JSONObject(aesDecrypted);
                        // 检测消息对象是否为本设备或本用户
                        if (("dev".equals(dataObject.getString("msg_type")) && state.deviceCode.equals(dataObject.getString("obj_id")))
                                || ("user".equals(dataObject.getString("msg_type")) && state.userId.equals(dataObject.getString("obj_id"))) || ("obj".equals(dataObject.getString("msg_type")) && state.deviceCode.equals(dataObject.getString("obj_id")))) {
                            //更新最后运行时间：
                            state.updateLastActive();
                            try {
                                //(1000)服务器推送任务消息，客户端等确认
                                JSONObject sub = new JSONObject();
                                sub.put("cmd", "submit");
                                sub.put("time", StringUtils.getCurrDateTime());
                                // Sends acknowledgement code 1000 with "msg_id,send_id" before
                                // anything is stored. If building or sending it fails, the
                                // exception is swallowed and processing continues.
                                sub.put("value", 1000 + "!" + dataObject.getString("msg_id") + "," + dataObject.getString("send_id"));
                                send(sub.toString());
                                new StringBuilder("send:").append(sub.toString());
                            } catch (Exception ex) {
                            }
                            //content内容自动认定是json数据
                            JSONObject objContent = new JSONObject(dataObject.getString("content"));
                            //数据库缓存：
                            DbManager dbManager = DbManager.getInstance();
                            PushMsgDao msgDao = new PushMsgDao(dbManager.database);
                            String obj_id = dataObject.getString("obj_id");
                            String msg_time = dataObject.getString("msg_time");
                            String ticker = dataObject.getString("ticker");
                            String title = dataObject.getString("title");
                            // The push's content is itself JSON text, and the stored body is its
                            // inner content field. Non-JSON content ends the handler through the
                            // outer catch before anything is saved.
                            String content = objContent.getString("content");
                            String msg_type = dataObject.getString("msg_type");
                            // The id returned by insertMessage travels in the notification intent
                            // as saveId.
                            String saveid = msgDao.insertMessage(obj_id, msg_time, ticker, title, content, msg_type);

                            // post update push msg list
                            JftPushClientService service = (JftPushClientService) context;
                            // Callbacks receive only type "push" with value "new", not the message
                            // itself.
                            service.notifyCallbacks("push", "new");// 方便各activity做界面更新

                            // 推送解析
                            String sendid = dataObject.getString("send_id");

                            String ticker1 = dataObject.getString("ticker");
                            String title1 = dataObject.getString("title");
                            String msgContent = dataObject.getString("content");
                            new StringBuilder("notify sendId=").append(sendid).append(", saveId=").append(saveid);
                            try {
                                // Parses the same content again for the action and the
                                // notification text. A JSONException here skips only the
                                // notification, because the message is already stored and
                                // announced.
                                JSONObject msgObj = new JSONObject(msgContent);
                                Intent notifyIntent = new Intent(service, JftPushClientService.class);
                                notifyIntent.putExtra("sendId", sendid);
                                notifyIntent.putExtra("saveId", saveid);
                                int action = 0;
                                // action also serves as the notification id passed to notify: 0
                                // for none, 1 for open app or open msg, 2 for download or install.
                                // A new notification of the same kind therefore replaces the one
                                // already shown.
                                switch (msgObj.getString("action")) {
                                    case "open app":
                                        notifyIntent.setAction("cn.net.allario.android.service.push.openapp");
                                        action = 1;
                                        break;
                                    case "open msg":
                                        notifyIntent.setAction("cn.net.allario.android.service.push.openmsg");
                                        action = 1;
                                        break;
                                    case "download":
                                        notifyIntent.setAction("cn.net.allario.android.service.push.download");
                                        notifyIntent.putExtra("downUri", msgObj.getString("uri"));
                                        notifyIntent.putExtra("fileName", msgObj.getString("filename"));
                                        notifyIntent.putExtra("ver", msgObj.getString("ver"));
                                        action = 2;
                                        break;
                                    case "install":
                                        notifyIntent.setAction("cn.net.allario.android.service.push.install");
                                        notifyIntent.putExtra("downUri", msgObj.getString("uri"));
                                        notifyIntent.putExtra("fileName", msgObj.getString("filename"));
                                        notifyIntent.putExtra("ver", msgObj.getString("ver"));
                                        action = 2;
                                        break;
                                    case "none":
                                        notifyIntent.setAction("cn.net.allario.android.service.push.none");
                                        action = 0;
                                        break;
                                    // An unknown action returns from onMessage without notifying,
                                    // after storage and callbacks have already run.
                                    default:
                                        // 未知动作不发通知
                                        return;
                                }
                                // Request code 1 with FLAG_UPDATE_CURRENT makes notifications with
                                // the same action share one PendingIntent. Its extras are
                                // overwritten with the latest message's sendId and saveId.
                                PendingIntent msgIntent = PendingIntent.getService(service, 1, notifyIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                //启动通知，返回NotificationManager实例
                                NotificationManager nMgr = (NotificationManager) service.getSystemService(
                                        service.NOTIFICATION_SERVICE);
                                //建立通知主题
                                NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(service);
                                nBuilder.setContentTitle(title1)                                //设置通知主题
                                        .setContentText(msgObj.getString("content"))       //设置通知内容
                                        .setSmallIcon(R.drawable.login_logo ) //设置通知小ICON
                                        .setAutoCancel(true)                                //点击后自动消除通知
                                        .setTicker(ticker1)                                 //设置提示文字
                                        .setDefaults(Notification.DEFAULT_ALL)
                                        .setLargeIcon(BitmapFactory.decodeResource(service.getResources(), R.drawable.login_logo ))
                                        .setContentIntent(msgIntent);                       //设置点击后启动的意图

                                Notification notify = nBuilder.build();                  //获得Notification实例
                                nMgr.notify(action, notify);                                    //对通知进行广播
                            } catch (JSONException e) {
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing required key ends the handling of this message only, and
            // the connection stays open.
            e.printStackTrace();
        }
    }

    @Override
    public final void onClose(int code, String reason, boolean remote) {
        new StringBuilder().append(StringUtils.getCurrDateTime()).append(" " + "onClose").append(" ").append(code).append(",").append(reason).append(",").append(remote);

        clearState();
        new StringBuilder("onClose:").append(code).append(",").append(reason).append(",").append(remote);
        // Setting status to -1 first means checkPushStatus runs with the session already marked
        // stopped.
        state.status = -1;
        ((JftPushClientService) context).checkPushStatus();
    }

    @Override
    public final void onError(Exception ex) {
        new StringBuilder().append(StringUtils.getCurrDateTime()).append(" " + "onError").append(" ").append(ex.getMessage());
        // onError leaves the status as it is. Only onClose and the fail and exception paths of the
        // handshake set it to -1.
        clearState();
    }

    private synchronized void clearState() {
    }
}
