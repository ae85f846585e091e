/*
 * Shows the real-name service agreement. On creation it reads the real_protocol.txt asset as UTF-8
 * text into one TextView. It closes itself on back, on the toolbar navigation button, or on a
 * logout login event.
 */
package cn.net.allario.android.activity.user;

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

/**
 * 实名认证服务协议页面。
 */
public class JftRealProtocolActivity extends BaseActivity {
    @BindView(R.id.tv_content)
    TextView tvContent;

    @Override
    public void onBackPressed() {
        // Back just finishes the page; the toolbar navigation listener below routes here too.
        this.finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_protocol, "实名认证", "服务协议");

        setToolBarNav(new OnToolbarNavListener() {
            @Override
            public void onNavButtonClick() {
                onBackPressed();
            }
        });

        // try-with-resources closes the asset stream whether reading succeeds or fails.
        try (InputStream is = this.getAssets().open("real_protocol.txt")) {//打开资源
            // The buffer is sized from available() and filled by a single read call, so the text
            // shown is whatever that one read returns.
            int size = is.available();  //获取文本字节数
            byte[] bytes = new byte[size];  //创建byte数组用于存放从文本读取到的字节
            is.read(bytes);  //读取文本
            String text = new String(bytes,"utf-8"); //创建字符串用于接收读取到的字符
            tvContent.setText(text); //设置字符串
        } catch (IOException e) {
            // On an IOException the stack trace is printed and tvContent keeps its layout text.
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onEventMainThread(final LoginEvent event) {
        // Events with an empty or null type are ignored, and only "logout" acts, by finishing this
        // page.
        if (StringUtils.isNotEmpty(event.getEventType())) {
            switch (event.getEventType()) {
                case "logout": // 退出。
                    this.finish();
                    break;
            }
        }
    }

    @Override
    protected void onNetworkOK() {
    }

    @Override
    protected void onNetworkFail() {
    }

    @Override
    protected final int fragmentContainerId() {
        return 0;
    }

    @Override
    protected final boolean needsEventBus() {
        // Returns true; this page has a @Subscribe handler for logout events.
        return true;
    }
}
