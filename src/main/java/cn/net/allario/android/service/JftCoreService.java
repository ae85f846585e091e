/*
 * Keeps JftPushClientService running and can reopen IndexActivity after a delay. A binder stub
 * starts or stops the push service, and ensurePushServiceRunning calls its start when the running
 * check fails; that check runs on creation, on memory trimming, and whenever the poll thread posts
 * message 1. Worker threads never act directly but post message codes to the handler, which runs
 * them on the main thread where the service is constructed. onDestroy ends the poller and drops
 * queued checks.
 */
package cn.net.allario.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import cn.net.allario.android.activity.IndexActivity;
import cn.net.allario.android.appsdk.open.utils.StringUtils;

public class JftCoreService extends Service {
    private String logTag = StringUtils.makeLogTag("", getClass());
    /**
     * start sends the push service an intent carrying its load action; stop asks the system to
     * stop that service.
     */
    private StrongService binder = new StrongService.StrongServiceStub() {

        @Override
        public final void start() {
            Intent intent = new Intent(getBaseContext(), JftPushClientService.class);
            intent.setAction("cn.net.allario.android.service.push.load");
            getBaseContext().startService(intent);
        }

        @Override
        public final void stop() {
            Intent intent = new Intent(getBaseContext(), JftPushClientService.class);
            getBaseContext().stopService(intent);
        }
    };

    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // Code 1 re-runs the push-service check and 999 opens IndexActivity; any other code is
            // ignored.
            switch (msg.what) {
                case 1:
                    ensurePushServiceRunning();
                    break;
                case 999:
                    Intent intent1 = new Intent(getBaseContext(), IndexActivity.class);
                    // NEW_TASK is required because the activity is launched from a service
                    // context, not from an activity.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.putExtra("action", "");
                    getApplication().startActivity(intent1);
                    break;
            }
        }
    };

    private Thread pollThread;

    @Override
    public void onCreate() {
        ensurePushServiceRunning();
        // 每20秒检查一次推送服务是否在运行
        pollThread = new Thread() {
            @Override
            public final void run() {
                // Polls until interrupted; onDestroy interrupts it.
                while (true)
                    try {
                        Thread.sleep(20000L);
                        // The push service is looked up by its fully qualified class name, so this
                        // string must follow any rename of that class.
                        if (!ServiceUtils.isServiceRunning(JftCoreService.this, "cn.net.allario.android.service.JftPushClientService")) {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            // Posting rather than calling ensurePushServiceRunning here keeps the
                            // restart on the handler's thread.
                            JftCoreService.this.handler.sendMessage(msg);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
            }
        };
        pollThread.start();
    }

    @Override
    public void onDestroy() {
        if (pollThread != null) {
            pollThread.interrupt();
        }
        // Drops pending check requests so none run after destruction; pending 999 messages are
        // left queued.
        handler.removeMessages(1);
        super.onDestroy();
    }


    @Override
    public int onStartCommand(final Intent intent, final int flags, int startId) {
        // A null intent, as the system passes when recreating a sticky service, or a null action
        // makes this block throw, and the empty catch swallows it.
        try {
            String serviceAction = intent.getAction();
            switch (serviceAction) {
                case "cn.net.allario.android.service.core.restartapp": {
                    // 延迟若干秒后重新打开首页
                    final int delay = intent.getIntExtra("delay", 5);
                    new Thread() {
                        @Override
                        public final void run() {
                            try {
                                Thread.sleep(delay * 1000);
                                Message msg = Message.obtain();
                                msg.what = 999;
                                JftCoreService.this.handler.sendMessage(msg);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
        }
        // 1 is the value of START_STICKY, so the system recreates the service after killing it.
        return 1;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client receives the same binder object.
        return (IBinder) binder;
    }

    @Override
    public void onTrimMemory(int level) {
        // Any trim callback, whatever its level, also serves as a chance to restart the push
        // service.
        ensurePushServiceRunning();
    }

    private void ensurePushServiceRunning() {
        if (!ServiceUtils.isServiceRunning(this, "cn.net.allario.android.service.JftPushClientService"))
            try {
                // Calls the local stub directly, so start runs in this process; the catch exists
                // because the interface declares RemoteException.
                this.binder.start();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

}
