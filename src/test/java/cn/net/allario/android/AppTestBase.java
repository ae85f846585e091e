package cn.net.allario.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowEnvironment;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.NfcCardReader;
import cn.net.allario.android.activity.IndexActivity;
import cn.net.allario.android.activity.login.LoginActivity;
import cn.net.allario.android.appsdk.open.helper.FileHelper;
import cn.net.allario.android.appsdk.open.utils.DeviceUtils;
import cn.net.allario.android.constant.AppConfig;
import cn.net.allario.android.database.DbManager;
import cn.net.allario.android.service.JftCoreService;
import cn.net.allario.android.service.JftPushClientService;
import stubs.api.ApiStandIn;

/**
 * What every job test shares, as the launcher does it: a fresh API stand-in on loopback, the app's
 * server lists pointed at it once JftApp has started, the permissions IndexActivity asks for
 * granted, and a main looper driven until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {

    protected ApiStandIn api;
    /** The push service IndexActivity binds to, created as the system would; PushTest also starts it. */
    protected ServiceController<JftPushClientService> pushService;
    /** The launcher activity's controller (startApp), for what the system does to it later: new intents, pause/resume. */
    protected ActivityController<IndexActivity> indexController;

    @Before
    public void startStandIns() throws Exception {
        api = ApiStandIn.start();
        AppConfig.ServerUrls.apiUrls = new String[] {api.apiUrl()};
        AppConfig.ServerUrls.versionQueryUrls = new String[] {api.versionQueryUrl()};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // A device with its external storage mounted, as JftApp's FileHelper.Init expects at start
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileHelper.Init(RuntimeEnvironment.getApplication());
        pushService = Robolectric.buildService(JftPushClientService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), JftPushClientService.class),
                new ComponentName(RuntimeEnvironment.getApplication(), JftPushClientService.class), pushService.get().onBind(null));
    }

    @After
    public void stopStandIns() throws Exception {
        api.stop();
        pushService.destroy();
        endProcess();
    }

    /**
     * Robolectric keeps one class loader for all tests, so the app's singletons would outlive the
     * test that made them (a closed database, a login session, stale EventBus subscribers). Each
     * test ends as the app's process would: they are dropped, and the next test's JftApp starts
     * with new ones.
     */
    private static void endProcess() throws Exception {
        DbManager.instance = null;
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        for (String name : new String[] {"ApiClient$InstanceHolder", "AccountManager$SingletonHolder",
                "AccountRegistration$AccountRegistrationHolder", "SecurityManager$InstanceHolder",
                "PayAccounts$InstanceHolder", "ScoreDetailQuery$Holder", "NfcCardReader$Holder",
                "RechargeManager$RechargeManagerHolder", "FeeService$Holder", "TransferManager$Holder"}) {
            Class<?> holder = Class.forName("cn.net.allario.android.account." + name);
            for (Field field : holder.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == holder.getEnclosingClass()) {
                    Constructor<?> create = field.getType().getDeclaredConstructor();
                    create.setAccessible(true);
                    field.setAccessible(true);
                    field.set(null, create.newInstance());
                }
            }
        }
    }

    /** Starts the launcher activity and waits until the splash has given way to the main layout. */
    protected IndexActivity startApp() {
        indexController = Robolectric.buildActivity(IndexActivity.class).setup();
        IndexActivity index = indexController.get();
        waitUntil("the main screen", () -> index.findViewById(cn.net.allario.activity.R.id.lyt_main).isShown());
        // The start-up queue goes on after the main layout (CardRealNameTip, SafeQues, StartAction,
        // 100 ms apart): let it through, as before a user's first tap, so a quick login can't
        // overtake it (looper time, no real wait).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return index;
    }

    /** Runs the main looper (and lets the app's worker threads run) until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * A loopback SMTP server (GreenMail) where the app's crash_mail.properties sends, with the
     * user it logs in as.
     */
    protected static GreenMail startMailServer() throws IOException {
        Properties mail = new Properties();
        try (InputStream in = DeviceUtils.class.getResourceAsStream("crash_mail.properties")) {
            mail.load(in);
        }
        GreenMail server = new GreenMail(new ServerSetup(Integer.parseInt(mail.getProperty("port")),
                mail.getProperty("host"), ServerSetup.PROTOCOL_SMTP));
        server.setUser(mail.getProperty("from"), mail.getProperty("username"), mail.getProperty("password"));
        server.start();
        return server;
    }

    /**
     * The system's part for the services the app has started: JftCoreService is created and
     * started, and the push service (bound above) gets each command sent to it.
     */
    protected void runStartedServices() {
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(JftCoreService.class.getName())) {
                Robolectric.buildService(JftCoreService.class, started).create().startCommand(0, 1);
            } else if (started.getAction() != null) {
                pushService.withIntent(started).startCommand(0, 1);
            }
        }
    }

    /** The activity the app started next from this one, built from its intent and set up (created, started, resumed). */
    protected static Activity front(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Logs in as a logged-out user does: the asset tab opens LoginActivity, its user form takes the
     * id (user name, phone or e-mail; the form refuses a bare numeric id) and password, 登录 is
     * clicked, and the wait lasts until the login screen has closed. Users in stubs/api/api-data.txt.
     */
    protected LoginActivity logIn(IndexActivity index, String userId, String password) {
        index.findViewById(R.id.index_tab_3).performClick();
        return logIn((LoginActivity) front(index), userId, password);
    }

    /** The same on a login screen the app has opened. */
    protected static LoginActivity logIn(LoginActivity login, String userId, String password) {
        login.findViewById(R.id.rb_user_login).performClick();
        ((EditText) login.findViewById(R.id.et_login_user_id)).setText(userId);
        ((EditText) login.findViewById(R.id.et_login_user_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("the login of " + userId, login::isFinishing);
        return login;
    }

    /**
     * The same account logs in on another device, as that device does it over HTTP: its own did
     * and token from /getToken, then /open/userLogin with the password in the client's form.
     */
    protected void logInElsewhere(String userId, String password) throws Exception {
        String token = new JSONObject(post("/getToken", "", "")).getJSONObject("base").getString("token");
        post("/open/userLogin", token, "loginMode=1&userName=" + userId + "&userLoginPwd="
                + NfcCardReader.Holder.getInstance().encryptPassword(password));
    }

    private String post(String path, String token, String content) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(api.apiUrl() + path).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("did=another-device&token=" + token + "&content=" + URLEncoder.encode(content, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
