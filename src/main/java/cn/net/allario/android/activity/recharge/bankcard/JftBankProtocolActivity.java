/*
 * Shows the bank service agreement, read from the asset bank_protocol.txt, in a single TextView.
 * Both the back key and the toolbar navigation button close the screen. The screen subscribes to
 * EventBus, and it also closes when a LoginEvent of type "logout" arrives on the main thread.
 */
package cn.net.allario.android.activity.recharge.bankcard;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.appsdk.open.iface.OnToolbarNavListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.event.LoginEvent;

import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JftBankProtocolActivity extends BaseActivity {

    @BindView(R.id.tv_content)
    TextView tvContent;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onNetworkOK() {
    }

    @Override
    protected void onNetworkFail() {
    }

    @Override
    protected final boolean needsEventBus() {
        // Opts in to EventBus so that onEventMainThread can receive LoginEvent.
        return true;
    }

    @Override
    protected final int fragmentContainerId() {
        // Returns 0 because this screen hosts no fragments.
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol, "快捷充值", "用户服务协议");

        setToolBarNav(new OnToolbarNavListener() {
            @Override
            public final void onNavButtonClick() {
                onBackPressed();
            }
        });
        // 读取协议文本
        try (InputStream is = getAssets().open("bank_protocol.txt")) {
            // The buffer is sized from available(), filled by one read and decoded as UTF-8.
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            String str = new String(buffer, "utf-8");
            tvContent.setText(str);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final LoginEvent event) {
        // Null or empty event types are ignored, and only "logout" is acted on.
        if (StringUtils.isNotEmpty(event.getEventType())) {
            switch (event.getEventType()) {
                case "logout":        // 退出登录
                    finish();
                    break;
            }
        }
    }
}
