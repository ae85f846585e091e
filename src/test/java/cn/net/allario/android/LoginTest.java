/*
 * Drives the app from its main screen to test the login screen. The tests cover registering a
 * phone number and logging in with it, a password the server refuses, an empty id that the form
 * stops, and the login-history list. Every test starts with startApp and reaches the login screen
 * through openLogin. Each step of an activity is a fragment found by its tag, so the tests wait on
 * currentFragmentTag before touching that step's views. Dialogs are answered with confirm, which
 * also drains the main looper.
 */
package cn.net.allario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.activity.IndexActivity;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.login.LoginActivity;
import cn.net.allario.android.activity.register.UserRegisterActivity;
import cn.net.allario.android.activity.user.UserActivity;
import cn.net.allario.android.database.DbManager;
import cn.net.allario.android.result.account.UserInfo;

/** Login (user form), login history and registration, from the app's start. */
public class LoginTest extends AppTestBase {

    @Test
    public void registersANewUserAndLogsInWithIt() {
        IndexActivity index = startApp();
        LoginActivity login = openLogin(index);
        click(login, R.id.tv_register);
        UserRegisterActivity register = (UserRegisterActivity) front(login);
        // The form is filled only once the captcha image shows, so the captcha read two lines on
        // is taken after the screen has loaded one.
        waitUntil("the captcha", () -> view(register, "new", R.id.iv_randcode).getVisibility() == View.VISIBLE);
        type(view(register, "new", R.id.et_phone_id), "13700000009");
        type(view(register, "new", R.id.et_login_pwd), "abc12345");
        type(view(register, "new", R.id.et_randcode), api.lastCaptcha());
        view(register, "new", R.id.cb_protocol).performClick();
        view(register, "new", R.id.btn_next).performClick();
        // The next button raises a dialog, and it has to be accepted before the SMS check step can
        // come up.
        confirm();
        waitUntil("the SMS check step", () -> "check".equals(register.currentFragmentTag));
        type(view(register, "check", R.id.et_check_code), api.lastCode("13700000009"));
        view(register, "check", R.id.btn_register).performClick();
        waitUntil("the result page", () -> "result".equals(register.currentFragmentTag));
        view(register, "result", R.id.btn_login).performClick();
        // Logging in from the result page finishes the register activity; the session's mobile
        // must then equal the number just registered.
        waitUntil("the login after registering", register::isFinishing);
        assertEquals("13700000009", ((UserInfo) AccountManager.getInstance().loginSession).mobile);
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() {
        LoginActivity login = openLogin(startApp());
        submit(login, "zhangsan", "999999");
        // The refusal shows only as the latest toast's text. Afterwards the account must still be
        // logged out and the login screen still open.
        waitUntil("the refusal", () -> "用户名或密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void anEmptyIdIsCaughtByTheFormBeforeAnyRequest() {
        LoginActivity login = openLogin(startApp());
        // The dialog shown before submitting is kept. The form's check has to stop the login
        // before any waiting dialog opens, so afterwards the latest dialog must be the very same
        // object.
        Dialog before = ShadowDialog.getLatestDialog();
        submit(login, "", "111111");
        assertEquals("请输入用户名/绑定的手机号/绑定的邮箱!", ShadowToast.getTextOfLatestToast());
        assertSame("no waiting dialog, so no login request", before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void pickingALoginFromTheHistoryFillsTheFormAndDeletingItRemovesIt() {
        IndexActivity index = startApp();
        // Logging in and out first leaves zhangsan as the only entry in the history list.
        logIn(index, "zhangsan", "111111");
        logOut(index);
        LoginActivity login = openLogin(index);
        EditText id = login.findViewById(R.id.et_login_user_id);
        // The id field is cleared so that only the picked entry can fill it.
        type(id, "");
        click(login, R.id.iv_login_his_id);
        ListView list = login.findViewById(R.id.lv_content);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        // For zhangsan the form shows zh***san, not the full name.
        assertEquals("zh***san", id.getText().toString());

        click(login, R.id.iv_login_his_id);
        // A fresh row view from the adapter carries the delete icon; clicking it asks for a
        // confirmation.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_tail).performClick();
        confirm();
        // Deleting the only entry empties the field and hides the history button.
        assertEquals("", id.getText().toString());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.iv_login_his_id).getVisibility());
        assertTrue(DbManager.getInstance().getFeeAreas(-1).isEmpty());
    }

    private LoginActivity openLogin(IndexActivity index) {
        click(index, R.id.index_tab_3);
        // front is cast to LoginActivity, so if a different screen comes up the test fails with a
        // ClassCastException.
        return (LoginActivity) front(index);
    }

    private static void submit(LoginActivity login, String userId, String password) {
        // The user-login mode is selected first, so both fields filled below belong to the user
        // form.
        click(login, R.id.rb_user_login);
        type(login.findViewById(R.id.et_login_user_id), userId);
        type(login.findViewById(R.id.et_login_user_pwd), password);
        click(login, R.id.btn_login);
    }

    /** The asset tab's user page, its exit button and the confirmation; the main screen goes back to the fee tab. */
    private void logOut(IndexActivity index) {
        click(index, R.id.iv_user_info);
        UserActivity user = (UserActivity) front(index);
        click(user, R.id.btn_exit);
        confirm();
        // Logout counts as done only once both conditions hold; checking the session alone could
        // go on before the main screen has switched tabs.
        waitUntil("the logout", () -> !AccountManager.getInstance().isLoggedIn() && "fee".equals(index.currentFragmentTag));
    }

    /**
     * Throws NullPointerException if no fragment has this tag or its view isn't made yet, which is
     * why callers wait on currentFragmentTag first.
     */
    private static View view(BaseActivity activity, String fragmentTag, int id) {
        return activity.getFragmentManager().findFragmentByTag(fragmentTag).getView().findViewById(id);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * The cast fails for any view that isn't an EditText; setText fires the field's text watchers.
     */
    private static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    /** The latest dialog's positive button; AlertDialog hands the click on through the main looper. */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without draining the looper, the listener's work would not yet have run when the next
        // line checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
