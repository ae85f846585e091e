/*
 * Checks the start-up sequence that IndexActivity runs behind its splash and the main screen it
 * leads to. startApp waits for the full start, while launch only builds the activity, so tests
 * that stop at a splash outcome call launch. The token answer set on api before launch picks which
 * branch the splash meets; the test then waits for that branch's dialog, hint or next screen.
 * Started activities are read one at a time through assertStarted, so each check sees the intent
 * for its own tap.
 */
package cn.net.allario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import jakarta.mail.internet.MimeMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.ApiClient;
import cn.net.allario.android.activity.AboutActivity;
import cn.net.allario.android.activity.IndexActivity;
import cn.net.allario.android.activity.PushMsgActivity;
import cn.net.allario.android.activity.fee.UserFeesActivity;
import cn.net.allario.android.activity.login.LoginActivity;
import cn.net.allario.android.activity.recharge.RechargeActivity;
import cn.net.allario.android.activity.safe.ques.SetSafeQuesWhenLoginActivity;
import cn.net.allario.android.activity.transfer.TransferActivity;
import cn.net.allario.android.activity.user.TradeHistoryActivity;
import cn.net.allario.android.app.CrashHandler;
import cn.net.allario.android.appsdk.open.helper.FileHelper;
import cn.net.allario.android.appsdk.open.utils.SpUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;
import cn.net.allario.android.constant.AppConfig;
import cn.net.allario.android.constant.FeeType;
import cn.net.allario.android.constant.PrefKey;
import cn.net.allario.android.database.DbManager;
import cn.net.allario.android.event.LoginEvent;

import org.greenrobot.eventbus.EventBus;

/** The start: the splash's start-up queue, each step against the stand-ins, and the main screen's tabs. */
public class StartTest extends AppTestBase {

    @Test
    public void startsToTheMainScreen() {
        IndexActivity index = startApp();
        // A finished start shows a progress of "100".
        assertEquals("100", text(index, R.id.tv_progress));
        // The system parameters loaded during start can be read from the local database
        // afterwards.
        assertEquals("南昌市", DbManager.getInstance().getSysParam(FeeType.FEE_ELECTRIC.code, "360100"));
        View fee = index.getFragmentManager().findFragmentByTag("fee").getView();
        GridView grid = fee.findViewById(R.id.gv_fee);
        // The fee grid shows one cell per FeeType value, with FEE_MOBILE first.
        assertEquals(FeeType.values().length, grid.getAdapter().getCount());
        assertEquals(FeeType.FEE_MOBILE.name, ((TextView) grid.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // While logged out, the fee page's right-hand action reads the login label.
        assertEquals("登录", text(fee, R.id.tv_function_right));
        fee.findViewById(R.id.tv_title).performClick();
        assertStarted(index, AboutActivity.class);
    }

    @Test
    public void theAssetTabAndTheShortcutsNeedALoginAndLogoutEndsIt() {
        IndexActivity index = startApp();
        index.findViewById(R.id.lyt_transfer_balance).performClick();
        // While logged out the shortcut opens login, passing "index_fee_transfer" in the "req"
        // extra.
        assertEquals("index_fee_transfer", assertStarted(index, LoginActivity.class).getStringExtra("req"));
        logIn(index, "zhangsan", "111111");
        // A login lands on the asset tab, so the fee tab is selected again before its shortcuts
        // are used.
        assertEquals("myAsset", index.currentFragmentTag);
        index.findViewById(R.id.index_tab_1).performClick();
        assertEquals("fee", index.currentFragmentTag);
        View fee = index.getFragmentManager().findFragmentByTag("fee").getView();
        // assertStarted pops the next started intent, so each tap is checked against its own
        // screen in order.
        fee.findViewById(R.id.lyt_transfer_balance).performClick();
        assertStarted(index, TransferActivity.class);
        fee.findViewById(R.id.lyt_bank_recharge).performClick();
        assertStarted(index, RechargeActivity.class);
        fee.findViewById(R.id.lyt_user_fees).performClick();
        assertStarted(index, UserFeesActivity.class);
        // Once logged in, the right-hand action changes from login to the trade history.
        assertEquals("交易记录", text(fee, R.id.tv_function_right));
        fee.findViewById(R.id.tv_function_right).performClick();
        assertStarted(index, TradeHistoryActivity.class);

        index.findViewById(R.id.index_tab_3).performClick();
        // A posted logout event is enough to return the main screen to the fee tab and restore the
        // login label.
        EventBus.getDefault().post(new LoginEvent("logout"));
        waitUntil("the logout", () -> "fee".equals(index.currentFragmentTag));
        assertEquals("登录", text(fee, R.id.tv_function_right));
        // The first back press only shows the press-again toast and does not finish.
        index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStartFromThePushNotificationEndsOnTheMessages() {
        // The "action" extra of "open msg" marks a start from the notification.
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class).putExtra("action", "open msg");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, fromNotification).setup().get();
        // The messages screen starts only as the last step of the start, so the wait polls for any
        // started activity.
        waitUntil("the start's last step", () -> shadowOf(index).peekNextStartedActivity() != null);
        assertTrue(index.findViewById(R.id.lyt_main).isShown());
        assertStarted(index, PushMsgActivity.class);
    }

    @Test
    public void mailsTheCrashSavedByThePreviousRunAndClearsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A thread that dies with this exception reproduces a crash that the handler records in
        // preferences.
        Thread previousRun = new Thread(() -> {
            throw new IllegalStateException("crash of the previous run");
        });
        previousRun.setUncaughtExceptionHandler(new CrashHandler(app));
        previousRun.start();
        // join makes the handler finish before the saved flag is checked.
        previousRun.join();
        SpUtils saved = new SpUtils(app, AppConfig.spPrefix);
        assertTrue(saved.getBoolean(PrefKey.CrashFlag.key, false));
        // The mail server must be up before the start, since the start sends the saved report.
        GreenMail mail = startMailServer();
        try {
            startApp();
            // Waits up to 5000 ms for exactly one message.
            assertTrue(mail.waitForIncomingEmail(5000, 1));
            MimeMessage report = mail.getReceivedMessages()[0];
            assertTrue(report.getSubject().startsWith(AppConfig.fullVersion + " 20"));
            assertTrue(GreenMailUtil.getBody(report).contains("crash of the previous run"));
        } finally {
            mail.stop();
        }
        // Defaults of true and "?" mean these checks only pass if the start actually wrote false
        // and an empty string.
        assertFalse(saved.getBoolean(PrefKey.CrashFlag.key, true));
        assertEquals("", saved.getString("CrashInfo", "?"));
    }

    @Test
    public void offersTheNewerVersionAndDownloadsIt() {
        api.setTokenAnswer(2);
        IndexActivity index = launch();
        waitUntil("the update offer", () -> latestDialogSays("检测到新版本"));
        // The splash hint agrees with the update dialog.
        assertEquals("请升级新版本!", text(index, R.id.tv_hint));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the download", () -> shadowOf(index).peekNextStartedActivity() != null);
        Intent install = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at a file in the download folder; a non-zero length shows the
        // download really wrote it.
        assertTrue(new File(FileHelper.getDownloadPath(), install.getData().getLastPathSegment()).length() > 0);
    }

    @Test
    public void aForcedUpgradeLeadsToTheUpdateOffer() {
        api.setTokenAnswer(5);
        launch();
        waitUntil("the upgrade demand", () -> latestDialogSays("当前版本已停止使用"));
        // Accepting the upgrade demand leads on to the same update offer as an ordinary newer
        // version.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the update offer", () -> latestDialogSays("检测到新版本"));
    }

    @Test
    public void aStartStillLoggedInAnswersTheRealNameTipThenAsksForSecurityQuestions() {
        // the previous run logged lisi in, and the server still holds that login for the device's token
        assertTrue(ApiClient.InstanceHolder.getInstance().refreshToken());
        // Both calls run before the start, so the start begins with lisi already logged in.
        assertTrue(AccountManager.getInstance().login("1", "lisi", 1, "111111"));
        IndexActivity index = startApp();
        String tip = AccountManager.getInstance().loginSession.getRealNameTip();
        // The tip must be non-empty here, or the dialog wait below would match any dialog.
        assertFalse(tip.isEmpty());
        waitUntil("the real-name tip", () -> latestDialogSays(tip));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the security-question step", () -> shadowOf(index).peekNextStartedActivity() != null);
        assertEquals("SafeQues", assertStarted(index, SetSafeQuesWhenLoginActivity.class).getStringExtra("event_type"));
        assertTrue(AccountManager.getInstance().refreshLoginInfo());
        // After a fresh login info refresh, the tip is empty once it has been answered.
        assertEquals("", AccountManager.getInstance().loginSession.getRealNameTip());
    }

    @Test
    public void aGatedDeviceAppliesAsTesterAndGoesOnOnceApproved() {
        AppConfig.appType = "B";  // an internal test build: release builds (A) get only a retry
        api.setTokenAnswer(7);
        IndexActivity index = launch();
        // The tester button appears only in the B build; the wait polls for it to show.
        waitUntil("the tester offer", () -> index.findViewById(R.id.btn_req_tester).isShown());
        assertEquals("本设备不是测试设备，请先申请测试", text(index, R.id.tv_hint));
        applyAsTester(index);
        // The first application is only pending until approveTesters runs.
        waitUntil("the application's answer", () -> "测试申请正在审核中".equals(text(index, R.id.tv_hint)));
        api.approveTesters();
        // Applying again after approval lets the start go on to the main screen.
        applyAsTester(index);
        waitUntil("the main screen", () -> index.findViewById(R.id.lyt_main).isShown());
    }

    @Test
    public void withoutNetworkTheSplashWaitsAndGoesOnOnceItIsBack() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The current network is saved so it can be put back after the offline part.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        IndexActivity index = launch();
        waitUntil("the offline hint", () -> "网络连接不可用!".equals(text(index, R.id.tv_hint)));
        assertTrue(index.findViewById(R.id.lyt_splash).isShown());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The connectivity broadcast is what makes the waiting splash check the network again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("the main screen", () -> index.findViewById(R.id.lyt_main).isShown());
    }

    /**
     * setup drives the activity to resumed without waiting for the start-up queue to finish.
     */
    private static IndexActivity launch() {
        return Robolectric.buildActivity(IndexActivity.class).setup().get();
    }

    private static void applyAsTester(IndexActivity index) {
        index.findViewById(R.id.btn_req_tester).performClick();
        // The tester form is the latest dialog; its two fields take a name and a phone number.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditFormatText) form.findViewById(R.id.et_content_1)).setText("王测试");
        ((EditFormatText) form.findViewById(R.id.et_content_2)).setText("13700000007");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static boolean latestDialogSays(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns false while no dialog exists or the latest one is no longer showing;
        // String.valueOf keeps a null message from throwing.
        return dialog != null && dialog.isShowing() && String.valueOf(shadowOf(dialog).getMessage()).contains(text);
    }

    /**
     * Consumes the next started intent and fails if it is for another screen, returning the intent
     * so callers can check its extras.
     */
    private static Intent assertStarted(IndexActivity index, Class<?> screen) {
        Intent next = shadowOf(index).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(IndexActivity index, int id) {
        // Searches the whole window from the decor view, so splash and main-screen views are both
        // found.
        return text(index.getWindow().getDecorView(), id);
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}
