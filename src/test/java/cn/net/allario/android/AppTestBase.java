package cn.net.allario.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import cn.net.allario.activity.R;
import cn.net.allario.android.activity.IndexActivity;
import cn.net.allario.android.activity.login.LoginActivity;
import cn.net.allario.android.constant.AppConfig;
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

    @Before
    public void startStandIns() throws Exception {
        api = ApiStandIn.start();
        AppConfig.ServerUrls.apiUrls = new String[] {api.apiUrl()};
        AppConfig.ServerUrls.versionQueryUrls = new String[] {api.versionQueryUrl()};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopStandIns() {
        api.stop();
    }

    /** Starts the launcher activity and waits until the splash has given way to the main layout. */
    protected IndexActivity startApp() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        waitUntil("the main screen", () -> index.findViewById(cn.net.allario.activity.R.id.lyt_main).isShown());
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
     * id (user id, name, phone or e-mail) and password, 登录 is clicked, and the wait lasts until
     * the login screen has closed. Users in stubs/api/api-data.txt.
     */
    protected LoginActivity logIn(IndexActivity index, String userId, String password) {
        index.findViewById(R.id.index_tab_3).performClick();
        LoginActivity login = (LoginActivity) front(index);
        login.findViewById(R.id.rb_user_login).performClick();
        ((EditText) login.findViewById(R.id.et_login_user_id)).setText(userId);
        ((EditText) login.findViewById(R.id.et_login_user_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("the login of " + userId, login::isFinishing);
        return login;
    }
}
