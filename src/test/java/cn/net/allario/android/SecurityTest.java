/*
 * Drives the account-security flows end to end from the app's start: binding a phone, resetting a
 * forgotten login password, changing the card and login passwords, and setting and checking
 * security questions. Each test starts the app, usually logs in, then opens screens by tapping
 * rows and reaches the activity each tap starts through front. Fields are filled and buttons
 * tapped inside a named fragment of a BaseActivity, so every step names the page (fragment tag) it
 * expects to be on. Codes and captchas come from what the api object recorded for a phone number.
 * Most waits end on the activity's currentFragmentTag or on the latest toast text.
 */
package cn.net.allario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.activity.IndexActivity;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.login.LoginActivity;
import cn.net.allario.android.activity.safe.ques.CheckSafeQuesWhenLoginActivity;
import cn.net.allario.android.activity.safe.ques.SafeQuesSetActivity;

/** Bound phone, forgotten and changed passwords, card password and security questions, from the app's start. */
public class SecurityTest extends AppTestBase {

    /**
     * Only onCreate runs here, with no login, so the screen must decide to finish inside create
     * itself.
     */
    @Test
    public void theQuestionScreenOpenedWithoutALoginJustCloses() {
        startApp();
        // create() alone is enough, since the check under test happens before the activity is
        // started or resumed.
        SafeQuesSetActivity ques = Robolectric.buildActivity(SafeQuesSetActivity.class).create().get();
        assertTrue(ques.isFinishing());
    }

    /**
     * The code typed is exactly the one the api object last recorded for this number, so this test
     * covers only the accepted path.
     */
    @Test
    public void bindsAPhoneWithTheCodeTheServerIssued() {
        IndexActivity index = startApp();
        logIn(index, "zhangsan", "111111");
        BaseActivity bind = codeStepOfPhoneBind(index, "13700000009");
        type(bind, "bind", R.id.et_check_code, api.lastCode("13700000009"));
        click(bind, "bind", R.id.btn_next);
        waitUntil("the result page", () -> "result".equals(bind.currentFragmentTag));
        // The result fragment's texts are gathered recursively, so the number may sit in any
        // nested TextView of that layout.
        assertTrue(texts(view(bind, "result", R.id.lyt_safe_info)).contains("13700000009"));
        // Finishing the bind screen is what brings the user screen back, so the fresh user screen
        // reads the bound number.
        bind.finish();
        BaseActivity user = userScreen(index);
        assertEquals("13700000009", ((TextView) view(user, "index", R.id.cr_account_phone).findViewById(R.id.tv_row_right)).getText().toString());
    }

    @Test
    public void aWrongCodeIsRefused() {
        IndexActivity index = startApp();
        logIn(index, "zhangsan", "111111");
        BaseActivity bind = codeStepOfPhoneBind(index, "13700000009");
        // Picks a code sure to differ from the issued one: if the issued code is "123456" it types
        // "654321", otherwise "123456".
        type(bind, "bind", R.id.et_check_code, api.lastCode("13700000009").equals("123456") ? "654321" : "123456");
        click(bind, "bind", R.id.btn_next);
        waitUntil("the refusal", () -> "校验码不正确".equals(ShadowToast.getTextOfLatestToast()));
        // The page tag is still "bind", so a wrong code neither advances nor leaves the code step.
        assertEquals("bind", bind.currentFragmentTag);
    }

    /**
     * The reset starts from the login screen while logged out, so the new password can only take
     * effect through that reset.
     */
    @Test
    public void resetsAForgottenLoginPasswordAndLogsInWithTheNewOne() {
        IndexActivity index = startApp();
        click(index, R.id.index_tab_3);
        BaseActivity login = (BaseActivity) front(index);
        type(login, "login", R.id.et_login_user_id, "zhangsan");
        click(login, "login", R.id.tv_reset_loginpwd);
        BaseActivity reset = (BaseActivity) front(login);
        // Tapping the SMS row is what makes a captcha get issued, so the wait below polls until
        // one is recorded.
        row(reset, "query", R.id.cr_check_sms);
        waitUntil("the captcha", () -> !api.lastCaptcha().isEmpty());
        type(reset, "user", R.id.et_randcode, api.lastCaptcha());
        click(reset, "user", R.id.btn_next);
        waitUntil("the code step", () -> "bind".equals(reset.currentFragmentTag));
        // The SMS code goes to the number tied to zhangsan, not to a number typed here, so
        // lastCode is read for that stored number.
        type(reset, "bind", R.id.et_check_code, api.lastCode("13800000001"));
        type(reset, "bind", R.id.et_person_id, "36010219900101123X");
        click(reset, "bind", R.id.btn_next);
        waitUntil("the new password step", () -> "reset".equals(reset.currentFragmentTag));
        type(reset, "reset", R.id.et_pwd_new1, "abc12345");
        type(reset, "reset", R.id.et_pwd_new2, "abc12345");
        click(reset, "reset", R.id.btn_update_pwd);
        waitUntil("the result page", () -> "result".equals(reset.currentFragmentTag));
        assertEquals("现在登录", ((TextView) view(reset, "result", R.id.btn_next)).getText().toString());
        click(reset, "result", R.id.btn_next);
        // The login that the result button triggers finishes the reset screen, which is the signal
        // that it completed.
        waitUntil("the login", reset::isFinishing);
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(AccountManager.getInstance().isUserLogin());
    }

    /**
     * The second attempt reuses the original old password; only a real change on the server makes
     * it fail.
     */
    @Test
    public void changesACardPasswordAndTheOldOneStopsWorking() {
        IndexActivity index = startApp();
        logIn(index, "zhangsan", "111111");
        BaseActivity user = userScreen(index);
        row(user, "index", R.id.cr_card_pwd);
        BaseActivity card = (BaseActivity) front(user);
        cardPassword(card, "330000000001", "123456", "654321");
        waitUntil("the result page", () -> "result".equals(card.currentFragmentTag));
        // Back from the result page returns to the modify_card page; idling the main looper lets
        // that fragment change run before the fields are filled again.
        card.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        cardPassword(card, "330000000001", "123456", "111222");
        waitUntil("the refusal", () -> "卡号或卡密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        // Staying on modify_card shows the refused change did not move to the result page.
        assertEquals("modify_card", card.currentFragmentTag);
    }

    @Test
    public void aCardPasswordChangeRejectedAfterALoginElsewhereLeadsToLogin() throws Exception {
        IndexActivity index = startApp();
        logIn(index, "zhangsan", "111111");
        BaseActivity user = userScreen(index);
        row(user, "index", R.id.cr_card_pwd);
        BaseActivity card = (BaseActivity) front(user);
        // Logging the same user in elsewhere before submitting makes the server refuse this
        // session's request.
        logInElsewhere("zhangsan", "111111");
        cardPassword(card, "330000000001", "123456", "654321");
        // The wait ends when any activity has been started, then front checks it is the login
        // screen.
        waitUntil("the login screen", () -> shadowOf(card).peekNextStartedActivity() != null);
        assertTrue(front(card) instanceof LoginActivity);
        assertTrue(card.isFinishing());
        // isLoggedIn turns false, so the refusal also ends the local session, not just this
        // screen.
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void setsSecurityQuestionsThenFailsAndPassesTheirCheck() {
        IndexActivity index = startApp();
        click(index, R.id.index_tab_3);
        BaseActivity login = (BaseActivity) front(index);
        type(login, "login", R.id.et_login_user_id, "lisi");
        type(login, "login", R.id.et_login_user_pwd, "111111");
        // The current latest dialog is kept so the wait below reacts only to a new dialog shown
        // after the login tap.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(login, "login", R.id.btn_login);
        waitUntil("the real-name tip", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        // The negative button of the tip leads straight on to setting security questions.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BaseActivity set = (BaseActivity) front(login);
        // Three answers, one per question; answer types and submits each in turn on the "set"
        // page.
        answer(set, "set", "江西南昌", "育才小学", "三国演义");
        waitUntil("the result page", () -> "result".equals(set.currentFragmentTag));
        set.finish();

        BaseActivity user = userScreen(index);
        row(user, "index", R.id.cr_safe);
        BaseActivity ques = (BaseActivity) front(user);
        row(ques, "manage", R.id.cr_ques_reset);
        // A wrong answer first, to prove the check refuses it and stays on the "check" page.
        answer(ques, "check", "江西九江");
        waitUntil("the refusal", () -> "安全问题回答不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("check", ques.currentFragmentTag);
        answer(ques, "check", "江西南昌");
        waitUntil("the SMS step", () -> "sms".equals(ques.currentFragmentTag));
        click(ques, "sms", R.id.btn_checkcode);
        // The SMS code only exists after btn_checkcode is tapped, so this wait polls until
        // lastCode is no longer null.
        waitUntil("the code", () -> api.lastCode("13900000002") != null);
        type(ques, "sms", R.id.et_check_code, api.lastCode("13900000002"));
        click(ques, "sms", R.id.btn_next);
        waitUntil("the new questions", () -> "set".equals(ques.currentFragmentTag));
        answer(ques, "set", "张大山啊", "李小花啊", "篮球足球");
        waitUntil("the result page", () -> "result".equals(ques.currentFragmentTag));
        // The last new answer appears on the result page, showing the set questions were replaced.
        assertTrue(texts(view(ques, "result", R.id.lyt_safe_info)).contains("篮球足球"));
    }

    /**
     * The user returns to the asset tab ("myAsset") only after the check screen finishes.
     */
    @Test
    public void answersTheQuestionTheServerAsksAtLoginAndStaysLoggedIn() {
        IndexActivity index = startApp();
        BaseActivity check = questionCheckAtLogin(index);
        assertTrue(check instanceof CheckSafeQuesWhenLoginActivity);
        answer(check, "check", "江西赣州");
        waitUntil("the check to pass", check::isFinishing);
        assertTrue(AccountManager.getInstance().isUserLogin());
        assertEquals("myAsset", index.currentFragmentTag);
    }

    @Test
    public void givingUpTheQuestionAtLoginLogsOut() {
        IndexActivity index = startApp();
        BaseActivity check = questionCheckAtLogin(index);
        click(check, "check", R.id.btn_safeques1);
        // The negative button of the dialog raised by btn_safeques1 logs the user out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Logging out switches the main screen back to the fee tab, so the wait targets that tag.
        waitUntil("the fee tab after the logout", () -> "fee".equals(index.currentFragmentTag));
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertTrue(check.isFinishing());
    }

    @Test
    public void changesTheLoginPasswordFromTheSettingsScreen() {
        IndexActivity index = startApp();
        logIn(index, "zhangsan", "111111");
        BaseActivity user = userScreen(index);
        row(user, "index", R.id.cr_user_pwd);
        BaseActivity settings = (BaseActivity) front(user);
        // The first change moves the password from "111111" to "abc12345".
        modifyLoginPassword(settings, "111111", "abc12345");
        waitUntil("the result page", () -> "result".equals(settings.currentFragmentTag));
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The same old password now fails, because it is no longer current on the server.
        modifyLoginPassword(settings, "111111", "xyz12345");
        waitUntil("the refusal", () -> "原密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal must not reach the result page; which page remains open is left unchecked.
        assertFalse("result".equals(settings.currentFragmentTag));
    }

    /** wangwu logs in; the server asks him for a security question at each login (api-data.txt). */
    private BaseActivity questionCheckAtLogin(IndexActivity index) {
        // The activity front returns after this login is the question check the server asks for.
        return (BaseActivity) front(logIn(index, "wangwu", "111111"));
    }

    /** The user screen (我的信息), from the asset tab. */
    private static BaseActivity userScreen(IndexActivity index) {
        // click(Activity, int) searches the whole activity, since this icon is not looked up
        // inside a tagged fragment.
        click(index, R.id.iv_user_info);
        return (BaseActivity) front(index);
    }

    /** 手机 on the user screen, a new number, 下一步: the code is sent and the code step shows. */
    private static BaseActivity codeStepOfPhoneBind(IndexActivity index, String phone) {
        // Each call opens a fresh user screen, so the bind activity started from it is taken from
        // that screen via front.
        BaseActivity user = userScreen(index);
        row(user, "index", R.id.cr_account_phone);
        BaseActivity bind = (BaseActivity) front(user);
        type(bind, "checkId", R.id.et_check_id, phone);
        click(bind, "checkId", R.id.btn_next);
        // Moving to "bind" shows the server accepted the number and issued a code.
        waitUntil("the code step", () -> "bind".equals(bind.currentFragmentTag));
        return bind;
    }

    /**
     * Fills the modify_card page and submits; the same new password goes in both confirmation
     * fields, so mismatched input is never exercised here.
     */
    private static void cardPassword(BaseActivity card, String cardNo, String oldPwd, String newPwd) {
        type(card, "modify_card", R.id.et_card_no, cardNo);
        type(card, "modify_card", R.id.et_pwd_old, oldPwd);
        type(card, "modify_card", R.id.et_pwd_new1, newPwd);
        type(card, "modify_card", R.id.et_pwd_new2, newPwd);
        click(card, "modify_card", R.id.btn_update_pwd);
    }

    /** 登录密码, 我记得原密码, the old and new password. */
    private static void modifyLoginPassword(BaseActivity settings, String oldPwd, String newPwd) {
        // Two rows in turn: the "manage" page's login-password row, then the "query" page's modify
        // row, which opens "modify_user".
        row(settings, "manage", R.id.cr_login_pwd);
        row(settings, "query", R.id.cr_modify_pwd);
        type(settings, "modify_user", R.id.et_pwd_old, oldPwd);
        type(settings, "modify_user", R.id.et_pwd_new1, newPwd);
        type(settings, "modify_user", R.id.et_pwd_new2, newPwd);
        click(settings, "modify_user", R.id.btn_update_pwd);
    }

    /** Answers the questions the step offers in turn (下一题 / 提交 / 下一步). */
    private static void answer(BaseActivity activity, String tag, String... answers) {
        // Every answer uses the same field and button; a step's page change between answers is
        // left to the app, so the tag must stay valid for all of them.
        for (String answer : answers) {
            type(activity, tag, R.id.et_safe_ques_answer, answer);
            click(activity, tag, R.id.btn_safeques2);
        }
    }

    /**
     * Finds a view inside the fragment with this tag; if no such fragment is attached, the chained
     * calls throw, so callers must first wait for the page.
     */
    private static View view(BaseActivity activity, String tag, int id) {
        return activity.getFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    /**
     * Sets the text directly, with no key events, so only the field's value reaches the screen's
     * handlers.
     */
    private static void type(BaseActivity activity, String tag, int id, String text) {
        ((TextView) view(activity, tag, id)).setText(text);
    }

    /**
     * Idling the main looper after the click runs any posted work, such as fragment transactions,
     * before the test goes on.
     */
    private static void click(BaseActivity activity, String tag, int id) {
        view(activity, tag, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same as above for views looked up on the whole activity rather than inside a tagged
     * fragment.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A menu row (MenuRowLayout) takes the tap on its inner row. */
    private static void row(BaseActivity activity, String tag, int id) {
        // The click goes to the inner row, since the outer row layout does not take the tap
        // itself.
        view(activity, tag, id).findViewById(R.id.lyt_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first collection of every TextView's text, including buttons and edit fields, since
     * they extend TextView; other leaf views contribute nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are visited in index order, so the list keeps on-screen layout order
                // within each group.
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        // A view that is neither TextView nor ViewGroup yields an empty list.
        return texts;
    }
}
