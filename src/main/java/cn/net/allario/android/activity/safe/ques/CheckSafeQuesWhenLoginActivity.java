/*
 * Runs the security-question check that follows login. onCreate adds one verify fragment wired to
 * CheckSafeQuesFragCallback, and onStart, while no fragment is current, switches to it and starts
 * verification for the logged-in user. Leaving early goes through a dialog whose second button
 * finishes and posts a "logout" LoginEvent. The activity also subscribes to LoginEvent and closes
 * on "logout". A hint view appears when the network check fails and hides when it succeeds.
 */
package cn.net.allario.android.activity.safe.ques;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.safe.frag.SafeQuesVerifyFrag;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.iface.OnToolbarNavListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.event.LoginEvent;
import cn.net.allario.android.result.account.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 登录时校验安全问题
 */
public class CheckSafeQuesWhenLoginActivity extends BaseActivity {
    @BindView(R.id.tv_hint)
    TextView tvHint;
    /**
     * Read from the "event_type" intent extra in onCreate; package-private because
     * CheckSafeQuesFragCallback reads it when the check passes.
     */
    String eventType;
    private SafeQuesVerifyFrag checkFrag;

    @Override
    public void onBackPressed() {
        /** 登录时提醒不能直接跳过安全问题校验 */
        CommonDialog.showCheckDlg(this, "提示", "继续回答安全问题还是退出登录?", "继续", "退出登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                EventBus.getDefault().post(new LoginEvent("logout"));
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frag_frame, "安全问题校验", "");
        setToolBarNav(new OnToolbarNavListener() {
            @Override
            public void onNavButtonClick() {
                onBackPressed();
            }
        });
        eventType = getIntent().getStringExtra("event_type");
        checkFrag = new SafeQuesVerifyFrag();
        checkFrag.callback = new CheckSafeQuesFragCallback(this);
        // If the fragment cannot be added, the activity closes at once; otherwise a network check
        // starts.
        if (addFragmentByTag(checkFrag, "check", true)) {
            checkNetwork(false);
        } else {
            finish();
        }
    }

    @Override
    protected final int fragmentContainerId() {
        return R.id.frag_framecontent;
    }

    @Override
    protected final boolean needsEventBus() {
        return true;
    }

    @Subscribe
    public void onEventMainThread(LoginEvent event) {
        if (StringUtils.isNotEmpty(event.getEventType())) {
            switch (event.getEventType()) {
                case "logout":
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Guarded by an empty currentFragmentTag so that a later onStart, once a fragment is
        // current, does not restart verification.
        if (StringUtils.isEmpty(currentFragmentTag)) {
            try {
                if (switchFragmentByTag("check")) {
                    // The login session is cast to UserInfo, and its userId is passed to
                    // startVerify along with the fixed mode arguments and the two button labels.
                    final UserInfo userInfo = (UserInfo) AccountManager.getInstance().loginSession;
                    final String userId = userInfo.userId;
                    checkFrag.startVerify(userId, "1", "FFFF", "退出登录", "提交");
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onNetworkOK() {
        tvHint.setVisibility(View.GONE);
    }

    @Override
    protected void onNetworkFail() {
        tvHint.setText("网络连接不可用！");
        tvHint.setVisibility(View.VISIBLE);
    }
}
