/*
 * Shows a web page whose address and toolbar title arrive as the "URL" and "TITLE" intent extras,
 * and loads it with JavaScript enabled after the base activity's network check. The back key steps
 * through the page history before the activity finishes. A "logout" login event closes the
 * activity, and the base network hooks show or hide a hint text.
 */
package cn.net.allario.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.appsdk.open.iface.OnToolbarNavListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.event.LoginEvent;

import org.greenrobot.eventbus.Subscribe;

public class WebActivity extends BaseActivity {
    // Layout binder
    @BindView(R.id.tv_hint) TextView tvHint;
    @BindView(R.id.pbLoad) ProgressBar pbLoad;
    @BindView(R.id.wv_comm) WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = "";
        String title = "";

        // Without "URL", onBackPressed only calls finish, which takes effect after onCreate
        // returns. Setup below still runs with an empty url and loads nothing. A missing "TITLE"
        // leaves title null.
        Intent intent = getIntent();
        if (intent.hasExtra("URL")) {
            title = intent.getStringExtra("TITLE");
            url = intent.getStringExtra("URL");
        } else {
            onBackPressed();
        }

        setContentView(R.layout.activity_web, title, null);
        setToolBarNav(new OnToolbarNavListener() {
            @Override
            public final void onNavButtonClick() {
                onBackPressed();
            }
        });

        // The bound views exist only after setContentView, because the base override runs the
        // binding there, so view access must stay below it.
        pbLoad.setMax(100);
        pbLoad.setMax(0);
        pbLoad.setVisibility(View.GONE);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // A plain WebViewClient makes followed links load inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());

        if (checkNetwork(true)) {
            if (StringUtils.isNotEmpty(url)) {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public final int fragmentContainerId() {
        return 0;
    }

    @Override
    public final boolean needsEventBus() {
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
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

    /**
     * With no threadMode given, EventBus delivers this on the posting thread. It is reached only
     * because needsEventBus returns true and the base class registers the activity.
     */
    @Subscribe
    public void onEventMainThread(LoginEvent loginEvent) {
        if (StringUtils.isNotEmpty(loginEvent.getEventType())) {
            switch (loginEvent.getEventType()) {
                case "logout":
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key so the activity stays open. With no history left,
        // default key handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
