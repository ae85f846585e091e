/*
 * Builds the About screen: a version row that shows a new-version marker and starts an update
 * check when tapped, an auto-download row backed by a two-option dialog, and developer rows whose
 * visibility follows AppConfig.appType. Each setting is looked up in a fixed order: the JftApp
 * singleton field first, then the DbManager setting, then a default that is written back to the
 * database so later reads find it. The message row's text is recomputed from the fee-order count
 * in onResume, and again whenever a JftPushEvent arrives.
 */
package cn.net.allario.android.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.UpdateChecker;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.app.JftApp;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.iface.OnMenuRowClickListener;
import cn.net.allario.android.appsdk.open.iface.OnToolbarNavListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.MenuRowLayout;
import cn.net.allario.android.constant.AppConfig;
import cn.net.allario.android.constant.ConfigKey;
import cn.net.allario.android.database.DbManager;
import cn.net.allario.android.event.JftPushEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AboutActivity extends BaseActivity {

    @BindView(R.id.cr_version)
    MenuRowLayout crVersion;
    @BindView(R.id.cr_switch_ver)
    MenuRowLayout crSwitchVer;
    @BindView(R.id.cr_dev_server)
    MenuRowLayout crDevServer;
    @BindView(R.id.cr_autodownload)
    MenuRowLayout crAutodownload;
    @BindView(R.id.cr_message)
    MenuRowLayout crMessage;
    @BindView(R.id.cr_switch_ws)
    MenuRowLayout crSwitchWs;

    /**
     * Labels for the auto-download dialog. Index 0 maps to wifiAutoDownload "true" and index 1
     * maps to "false". autoDownloadIndex is only ever set to a position in this array.
     */
    private String[] autoDownloadOptions = { "仅WiFi网络", "从不" };
    private int autoDownloadIndex = 0;
    private String[] versionTypeOptions = { "内测版", "开发版" };
    private int versionTypeIndex = 0;

    @Override
    public void onBackPressed() {
        // Closes the activity. The toolbar navigation listener below routes through this method,
        // so the back arrow and the back key behave the same.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about, "关于", null);

        setToolBarNav(new OnToolbarNavListener() {
            @Override
            public void onNavButtonClick() {
                onBackPressed();
            }
        });

        // Unknown appType values fall to default and keep versionTypeIndex at 0, which later hides
        // every developer row. Example: appType "A" with isCurrentVersion() false gives 1, so the
        // version-category row is shown with its fixed label and the dev-server row is hidden.
        switch (AppConfig.appType) {
        case "A":
            if (AppConfig.isCurrentVersion()) {
                versionTypeIndex = 0;
            } else {
                versionTypeIndex = 1;
            }
            break;

        case "C":
            versionTypeIndex = 2;
            break;

        case "D":
            versionTypeIndex = 3;
            break;
        default:
            break;
        }
        crVersion.setSimpleFormat("版本", AppConfig.fullVersion, true);
        final JftApp app = JftApp.getInstance();
        // The flag is cached on the app singleton, and the database is consulted only when that
        // field is empty. An empty database value is replaced by "false" and saved, so this
        // fallback does not repeat on later visits.
        if (StringUtils.isEmpty(app.haveNewVer)) {
            app.haveNewVer = DbManager.getInstance()
                    .getSetting(ConfigKey.HaveNewVer.keyId);
            if (StringUtils.isEmpty(app.haveNewVer)) {
                app.haveNewVer = "false";
                DbManager.getInstance().saveSetting(
                        ConfigKey.HaveNewVer.keyId, app.haveNewVer);
            }
        }
        // Only the exact string "true" shows the marker image. Any other stored text hides the
        // left image.
        if ("true".equals(app.haveNewVer)) {
            crVersion.setLeftImage(R.drawable.newversion);
        } else {
            crVersion.setImageLeftVisibility(View.GONE);
        }
        crVersion.setMenuRowClickListener(new OnMenuRowClickListener() {
            @Override
            public void onRowClick(View v) {
                // checkNetwork(false) gates the update check, and without a network a toast is
                // shown instead. Any exception thrown while checking is caught and ignored, so a
                // tap can end with no visible result.
                try {
                    if (checkNetwork(false)) {
                        UpdateChecker checker = new UpdateChecker(
                                AboutActivity.this);
                        checker.checkUpdate(true, false);
                    } else {
                        showToast("请检查网络连接!");
                    }
                } catch (Exception e) {
                }
            }
        });

        final JftApp app2 = JftApp.getInstance();
        // Same lookup order as haveNewVer, but the default is "true", which selects option 0
        // (WiFi only).
        if (StringUtils.isEmpty(app2.wifiAutoDownload)) {
            app2.wifiAutoDownload = DbManager.getInstance().getSetting(
                    ConfigKey.WifiAutoDownload.keyId);
            if (StringUtils.isEmpty(app2.wifiAutoDownload)) {
                app2.wifiAutoDownload = "true";
                DbManager.getInstance().saveSetting(
                        ConfigKey.WifiAutoDownload.keyId,
                        app2.wifiAutoDownload);
            }
        }
        // Any stored value other than "true" selects option 1.
        if ("true".equals(app2.wifiAutoDownload)) {
            autoDownloadIndex = 0;
        } else {
            autoDownloadIndex = 1;
        }
        crAutodownload.setSimpleFormat("自动下载安装包",
                autoDownloadOptions[autoDownloadIndex], true);
        crAutodownload.setMenuRowClickListener(new OnMenuRowClickListener() {
            @Override
            public void onRowClick(View v) {
                // The dialog opens with the current index preselected. Picking the option that is
                // already selected leaves both the label and the stored setting unchanged.
                CommonDialog.showSelectOneDlg(AboutActivity.this,
                        "自动下载安装包", autoDownloadOptions,
                        autoDownloadIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                try {
                                    if (which != autoDownloadIndex) {
                                        autoDownloadIndex = which;
                                        crAutodownload.setSimpleFormat("自动下载安装包",
                                                autoDownloadOptions[autoDownloadIndex],
                                                true);
                                        // Index 0 stores true and index 1 stores false through
                                        // JftApp, which keeps the saved flag in step with the
                                        // label set just above.
                                        if (autoDownloadIndex == 0) {
                                            JftApp.getInstance()
                                                    .setWifiAutoDownload(true);
                                        } else {
                                            JftApp.getInstance()
                                                    .setWifiAutoDownload(false);
                                        }
                                    }
                                } catch (final Exception e) {
                                }
                                // The dismiss call sits after the try block, so the dialog closes
                                // even if updating the label or the setting throws.
                                dialog.dismiss();
                            }
                        });
            }
        });

        // The auto-download row is fully configured above but hidden here for every app type, so
        // its click listener cannot be reached while this line stays.
        crAutodownload.setVisibility(View.GONE);
        // Visibility by versionTypeIndex: 0 hides the switch, dev-server and crSwitchWs rows. 1
        // shows the switch row with a fixed label and hides dev-server. 2 and 3 show the switch
        // row and leave dev-server as the layout defines it.
        if (versionTypeIndex == 0) {
            crSwitchVer.setVisibility(View.GONE);
            crDevServer.setVisibility(View.GONE);
            crSwitchWs.setVisibility(View.GONE);
        } else {
            if (versionTypeIndex == 1) {
                crSwitchVer.setSimpleFormat("版本类别", "公测版", false);
                crDevServer.setVisibility(View.GONE);
            }
            crSwitchWs.setVisibility(View.GONE);
            crSwitchVer.setVisibility(View.VISIBLE);
        }

        // The message row and crSwitchWs end up hidden in every case, whatever the branches above
        // set. onResume still updates the message row's text while it is hidden.
        crMessage.setVisibility(View.GONE);
        crSwitchWs.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A positive fee-order count for the current login id shows the notice text. A count of
        // zero or less clears the text to the empty string.
        if (DbManager.getInstance()
                .countFeeOrders(AccountManager.getInstance().getLoginId()) > 0) {
            crMessage.setRightText("有新消息");
        } else {
            crMessage.setRightText("");
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, which the view update requires. The
     * body repeats onResume, so a push refreshes the row without waiting for the screen to resume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JftPushEvent event) {
        if (DbManager.getInstance()
                .countFeeOrders(AccountManager.getInstance().getLoginId()) > 0) {
            crMessage.setRightText("有新消息");
        } else {
            crMessage.setRightText("");
        }
    }

    @Override
    protected void onNetworkOK() {
    }

    @Override
    protected void onNetworkFail() {
    }

    @Override
    protected final boolean needsEventBus() {
        return true;
    }

    @Override
    protected final int fragmentContainerId() {
        return 0;
    }

}
