/*
 * Base for the app's activities: keeps the screen on for a limited time, optionally subscribes to
 * EventBus network events, binds views once a layout is set, and releases all of it in onDestroy.
 * It also switches fragments in a container chosen by the subclass, where id 0 disables the
 * helpers. It runs a captcha refresh as a queued event task, and shows pay dialogs that report
 * back through StringCallback.
 */
package cn.net.allario.android.activity.base;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.net.allario.android.account.ApiClient;
import cn.net.allario.android.account.NfcCardReader;
import cn.net.allario.android.app.CrashHandler;
import cn.net.allario.android.app.JftApp;
import cn.net.allario.android.appsdk.open.activity.SdkBaseActivity;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.dialog.InputOneDialog;
import cn.net.allario.android.appsdk.open.dialog.WaitingDialog;
import cn.net.allario.android.appsdk.open.iface.IEventTaskRun;
import cn.net.allario.android.appsdk.open.iface.inputone.OnYesButtonClickListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;
import cn.net.allario.android.event.NetworkEvent;
import cn.net.allario.android.result.StateValue;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends SdkBaseActivity {
    protected String logTag;
	private WaitingDialog waitingDialog;											// 等待框
    private Unbinder unbinder;
    /**
     * True from setContentView until onDestroy; keeps unbind to a single call.
     */
    private boolean bound;
    private Handler handler;

	protected final int initTaskCode = 1;											// 初始化任务开始码
	protected final int randCodeTaskCode = 23;
	protected final int payTaskCode = 24;
	protected final int lastTaskCode = 25;

	/**
	 * Must stay non-null, because showFragmentByTag and switchFragmentByTag call equals on it.
	 */
	public String currentFragmentTag;												// 当前显示的Fragment

	public BaseActivity() {
		logTag = StringUtils.makeLogTag("", this.getClass());
		this.currentFragmentTag = "";
	}

    /**
     * Acts only for subclasses that opted into EventBus: it stores the reported mode, then
     * re-checks the network on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkEvent networkEvent) {
        if (needsEventBus()) {
            setNetworkMode(networkEvent.getNetworkMode());
            checkNetwork(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 10分钟后取消屏幕常亮
        handler = new Handler();
        // onDestroy removes this pending runnable, so it never touches a destroyed window.
        handler.postDelayed(new Runnable(){
            @Override
            public final void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }, 600000L);

        // Runs from the base onCreate, so a subclass's needsEventBus answer cannot rely on its own
        // onCreate; onDestroy unregisters under the same check.
        if (needsEventBus()) {
            EventBus.getDefault().register(this);
        }

        // Replaces the process-wide default handler on every creation, so CrashHandler holds the
        // most recently created activity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        this.waitingDialog = new WaitingDialog(this);
    }

    /**
     * Skips super and stores nothing, so no view or fragment state is saved for recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void setContentView(int layoutId, String navLabel, String loadingMessage) {
        super.setContentView(layoutId, navLabel, loadingMessage);
        // Binding follows super.setContentView so the views exist; ButterKnife builds the
        // generated binding, such as WebActivity_ViewBinding.
        unbinder = ButterKnife.bind(this);
        bound = true;
    }

    @Override
	public void onDestroy() {
        if (needsEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        dismissWaitingDialog();
        if (bound) {
            unbinder.unbind();
            bound = false;
        }
        super.onDestroy();
	}

    protected final void startActivityWithExtra(Class<?> startClass, String extraName, String extraValue) {
        Intent intent = new Intent(this, startClass);
        intent.putExtra(extraName, extraValue);
        startActivity(intent);
    }

    public final void showWaitingDialog(String message) {
        // An empty message shows nothing; dialog errors are swallowed.
        if (!this.isFinishing()) {
            if ((!StringUtils.isEmpty(message)) && (this.waitingDialog != null)) {
                try {
                    waitingDialog.CreateDialog(message, false);
                    waitingDialog.show();
                } catch (Exception ignored) {
                }
            }
        }
    }
	
	public final void dismissWaitingDialog() {
        if (this.waitingDialog != null) {
            try {
                this.waitingDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
	}

    // 初始化Fragment
    protected final boolean addFragmentByTag(Fragment fragment, String tag, boolean hide) {
        // True only with a container and a successful add; a fragment added hidden leaves
        // currentFragmentTag unchanged.
        boolean isSuccess = false;

        if (fragmentContainerId() != 0) {
            if (addFragment(fragmentContainerId(), fragment, tag, hide)) {
                isSuccess = true;

                if (!hide)
                    this.currentFragmentTag = tag;
            }
        }

        return isSuccess;
    }

	/**
	 * Also returns false when tag is already current, unlike switchFragmentByTag.
	 */
	protected final boolean showFragmentByTag(String tag) {
		boolean isSuccess = false;

		if (fragmentContainerId() != 0) {
			if (!currentFragmentTag.equals(tag)) {
                if (showFragment(fragmentContainerId(), tag)) {
                    currentFragmentTag = tag;
                    isSuccess = true;
                }
			}
		}

		return isSuccess;
	}

    /**
     * Returns true for the current tag without switching; on a failed switch the old tag stays
     * current.
     */
    public final boolean switchFragmentByTag(String newTag) {
        boolean isSuccess = true;

        if(fragmentContainerId() != 0) {
            if(!currentFragmentTag.equals(newTag)) {
                if(switchFragment(fragmentContainerId(), currentFragmentTag, newTag)) {
                    currentFragmentTag = newTag;
                } else {
                    isSuccess = false;
                }
            }
        } else {
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Offline, the "UpdateRandCode" task fails at once. Otherwise the views are reset and a task
     * is queued and started. Its AsyncTask loads the bitmap off the UI thread, then either shows
     * it and finishes the task, or fails the task on null.
     */
    public final void refreshRandCode(final EditText editPwd, final ProgressBar progressBar,
                                      final ImageView imageView, final boolean isForceNew) {
        if (!this.checkNetwork(false)) {
            failEventTask("UpdateRandCode");
        } else {
            imageView.setVisibility(View.INVISIBLE);
            editPwd.setText("");
            progressBar.setVisibility(View.VISIBLE);

            addEventTask("UpdateRandCode", randCodeTaskCode, new IEventTaskRun() {
                @Override
                public final void doTask(final String taskName) {
                    new AsyncTask<Void, Integer, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(Void... params) {
                            return loadBitmap();
                        }

                        @Override
                        protected final void onPostExecute(Bitmap bitmap) {
                            progressBar.setVisibility(View.INVISIBLE);

                            if(bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                                imageView.setVisibility(View.VISIBLE);
                                BaseActivity.this.finishEventTask(taskName);
                            } else {
                                BaseActivity.this.failEventTask(taskName);
                            }
                        }

                        private Bitmap loadBitmap() {
                            Bitmap imagBmp = null;

                            // Reads and writes shared ApiClient state on a background thread; a
                            // failed refreshToken or any exception yields null.
                            try {
                                ApiClient apiClient = ApiClient.InstanceHolder.getInstance();
                                boolean flag = isForceNew;
                                if (apiClient.refreshToken()) {
                                    // 强制刷新、从未获取过或已超过有效分钟数时重新获取
                                    boolean fgNew = flag ||
                                            (apiClient.loginTime == null) ||
                                            ((JftApp.getInstance().randCodeExpireMinutes > 0) &&
                                             ((new Date().getTime() - apiClient.loginTime.getTime()) / (60 * 1000) >= JftApp.getInstance().randCodeExpireMinutes));

                                    // Fetches when forced, never fetched, nothing cached, or the
                                    // age in whole minutes reaches the limit. With a limit of 5,
                                    // 420000 ms / 60000 = 7 refetches, while 4 min 59 s truncates
                                    // to 4. A limit of 0 or less disables the age test.
                                    if (fgNew || (apiClient.captchaImage == null)) {
                                        new StringBuilder("++getRandCodeBitmap(2.1.2):[").append(apiClient.httpClient.getSessionId()).append("]");
                                        String captchaUrl = apiClient.serverUrl + "/getRandCode";
                                        apiClient.captchaImage = apiClient.httpClient.webGetBitmapByURLConnection(captchaUrl, 10 * 1000);
                                        new StringBuilder("--getRandCodeBitmap(2.1.2):[").append(apiClient.httpClient.getSessionId()).append("]");
                                        apiClient.loginTime = new Date();
                                    }

                                    imagBmp = apiClient.captchaImage;
                                }
                            } catch (Exception ignored) {
                            }

                            return imagBmp;
                        }
                    }.execute();
                }
            });

            startEventTask();
        }
    }

    // 显示输入密码框
    public final void showPayPasswordDialog(final StringCallback callback) {
        // Non-empty input is encrypted, passed to the callback, and true is returned. Empty input
        // toasts and returns false, and any exception returns false without calling back.
        InputOneDialog dialog = new InputOneDialog(this, "输入支付密码：");
        dialog.setLable("");
        dialog.setEditMode("user_pwd", 6, 30, "请输入支付密码", "");
        dialog.setOnYesListener(new OnYesButtonClickListener() {
            @Override
            public boolean onClick(EditFormatText editFormatText, TextView lableView) {
            boolean isCloseDlg = false;

            try {
                String sPass = editFormatText.getValue();
                if (!StringUtils.isEmpty(sPass)) {
                    String password = NfcCardReader.Holder.getInstance().encryptPassword(sPass);

                    callback.onResult(password);
                    isCloseDlg = true;
                } else {
                    showToast("请输入支付密码！");
                }
            } catch (Exception ignored) {
            }

            return isCloseDlg;
            }
        });

        dialog.show();
    }

    // 处理支付结果，发现错误则弹窗等待
    public final void handlePayResult(final StateValue stateValue, final StringCallback callback) {
        // Empty or valid results call back with null at once, and a valid one also toasts. An
        // invalid one calls back with its text only when the dialog button is pressed.
        if (!stateValue.empty) {
            if (stateValue.isValid()) {
                showToast(stateValue.value);
            } else {
                CommonDialog.showTipDlg(this, "缴费通", stateValue.value, "知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(stateValue.value);
                    }
                });

                return;
            }
        }

        callback.onResult(null);
    }

    // 显示支付结果
    public final void showPayResultTip(final StateValue stateValue) {
        // Same display rules as handlePayResult, with nothing reported back.
        if (!stateValue.empty) {
            if (stateValue.isValid()) {
                showToast(stateValue.value);
            } else {
                CommonDialog.showTipDlg(this, "缴费通", stateValue.value, "知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 仅关闭当前Dialog
                    }
                });
            }
        }
    }

    protected abstract boolean needsEventBus();
    protected abstract int fragmentContainerId();
}
