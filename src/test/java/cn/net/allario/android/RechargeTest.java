package cn.net.allario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.activity.IndexActivity;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.login.LoginActivity;
import cn.net.allario.android.activity.recharge.RechargeActivity;

public class RechargeTest extends AppTestBase {

    private static final String MAIN_CARD = "3100000000000000001";

    @Test
    public void rechargesACityCardFromABoundBankCard() {
        RechargeActivity recharge = openRecharge();
        long before = api.cardBalance(MAIN_CARD);
        applyFor(recharge, "100");

        waitUntil("the bound bank card", () -> "select_bank_card".equals(recharge.currentFragmentTag));
        click(recharge, "select_bank_card", R.id.btn_recharge2);
        payPassword("222222");
        waitUntil("the SMS check", () -> "bank_card_check".equals(recharge.currentFragmentTag));
        checkSms(recharge, () -> api.lastCode("13800000001"));

        waitUntil("the result", () -> "result".equals(recharge.currentFragmentTag));
        assertEquals(before + 10000, api.cardBalance(MAIN_CARD));
    }

    // ------------------------------------------------------------ steps

    /** From the app's start: the recharge shortcut asks for a login, then opens the recharge. */
    private RechargeActivity openRecharge() {
        IndexActivity index = startApp();
        View shortcut = index.findViewById(R.id.lyt_bank_recharge);
        waitUntil("the recharge shortcut", shortcut::isShown);
        shortcut.performClick();
        Activity login = started(index);
        assertTrue(login instanceof LoginActivity);
        ((TextView) login.findViewById(R.id.et_login_user_id)).setText("zhangsan");
        ((TextView) login.findViewById(R.id.et_login_user_pwd)).setText("111111");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("the login", () -> AccountManager.getInstance().isUserLogin() && login.isFinishing());
        shortcut.performClick();
        return (RechargeActivity) started(index);
    }

    private void applyFor(RechargeActivity recharge, String yuan) {
        waitUntil("the destination card", () -> "dest".equals(recharge.currentFragmentTag));
        ((TextView) view(recharge, "dest", R.id.et_recharge_money)).setText(yuan);
        click(recharge, "dest", R.id.btn_recharge2);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    private void checkSms(BaseActivity activity, java.util.function.Supplier<String> code) {
        click(activity, "bank_card_check", R.id.btn_checkcode);
        button(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the code sent", () -> code.get() != null);
        ((TextView) view(activity, "bank_card_check", R.id.et_check_code)).setText(code.get());
        click(activity, "bank_card_check", R.id.btn_recharge2);
    }

    private static void payPassword(String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(cn.net.allario.android.appsdk.R.id.et_content)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void button(int which) {
        waitUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
    }

    private static View view(Activity activity, String tag, int id) {
        Fragment frag = ((BaseActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        return frag.getView().findViewById(id);
    }

    private static void click(Activity activity, String tag, int id) {
        view(activity, tag, id).performClick();
    }

    private static Activity started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
