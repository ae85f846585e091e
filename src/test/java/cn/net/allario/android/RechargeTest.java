/*
 * Tests recharging a city card from a bank card, binding and unbinding bank cards, and the checks
 * in the recharge form. Each recharge test starts with openRecharge, which logs zhangsan in from
 * the recharge shortcut. The test then walks the recharge activity's fragments by tag, waiting on
 * currentFragmentTag before touching each one. Pay passwords and SMS codes go through payPassword
 * and checkSms. Balances from api count in hundredths, so 100 yuan adds 10000. shown searches the
 * whole window for a visible, exact text.
 */
package cn.net.allario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.RechargeManager;
import cn.net.allario.android.activity.IndexActivity;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.recharge.RechargeActivity;
import cn.net.allario.android.activity.recharge.bankcard.UserBankCardsActivity;

public class RechargeTest extends AppTestBase {

    /**
     * The city card whose balance api.cardBalance reads before and after each recharge.
     */
    private static final String MAIN_CARD = "8661080310000000001";

    @Test
    public void rechargesACityCardFromABoundBankCardAndListsIt() {
        RechargeActivity recharge = openRecharge();
        // Read before applying, so the check covers only this recharge: 100 yuan must add 10000.
        long before = api.cardBalance(MAIN_CARD);
        applyFor(recharge, "100");
        waitUntil("the bound bank card", () -> "select_bank_card".equals(recharge.currentFragmentTag));
        // zhangsan's bound card is offered, and its label must match exactly.
        assertEquals("工商银行 储蓄卡(6222****1234)", text(recharge, "select_bank_card", R.id.tv_bank_name));
        click(recharge, "select_bank_card", R.id.btn_recharge2);
        // The pay password comes first, then the SMS code sent to the bound card's phone.
        payPassword("222222");
        checkSms(recharge, "13800000001", false);

        waitUntil("the result", () -> "result".equals(recharge.currentFragmentTag));
        assertEquals(before + 10000, api.cardBalance(MAIN_CARD));
        assertTrue(shown(recharge, "100.00元") && shown(recharge, "尾号6222****1234") && shown(recharge, MAIN_CARD));

        click(recharge, "result", R.id.btn_next);  // 继续充值
        // menuItem also asserts that the history item is visible on this page.
        recharge.onOptionsItemSelected(menuItem(recharge, R.id.menu_recharge_his));
        ListView rows = (ListView) view(recharge, "his", R.id.lv_content);
        // Waiting on isShown as well means the text checks below run against a list that is on
        // screen.
        waitUntil("the recharge record", () -> rows.getAdapter().getCount() == 2 && rows.isShown());  // the row + the footer
        // The opening and closing figures differ by the 100.00 just recharged.
        assertTrue(shown(recharge, "100.00") && shown(recharge, "期初:500.00") && shown(recharge, "期末:600.00"));
        // Clicking the record goes back to dest with that record's card filled in.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals("dest", recharge.currentFragmentTag);
        assertEquals(MAIN_CARD, text(recharge, "dest", R.id.tv_dest_content));
    }

    @Test
    public void rechargesWithANewBankCardThroughTheSmsCheck() {
        RechargeActivity recharge = openRecharge();
        long before = api.cardBalance(MAIN_CARD);
        applyFor(recharge, "50");
        waitUntil("the bound bank card", () -> "select_bank_card".equals(recharge.currentFragmentTag));
        // Picks a new bank card instead of the bound one.
        click(recharge, "select_bank_card", R.id.tv_new_bank);
        waitUntil("the new bank card", () -> "new_bank_card".equals(recharge.currentFragmentTag));
        click(recharge, "new_bank_card", R.id.tv_protocol_bank);
        Activity protocol = front(recharge);
        // The protocol screen must show some text; it is closed before the box is ticked.
        assertTrue(((TextView) protocol.findViewById(R.id.tv_content)).getText().length() > 0);
        protocol.finish();
        click(recharge, "new_bank_card", R.id.cb_protocol_bank);
        enter(recharge, "new_bank_card", R.id.et_bank_no, "6217000000000000001");
        click(recharge, "new_bank_card", R.id.btn_recharge2);

        waitUntil("the holder's details", () -> "new_bank_card_pay".equals(recharge.currentFragmentTag));
        enter(recharge, "new_bank_card_pay", R.id.et_bank_v1, "36010219900101123X");
        // The holder's name comes from the account and is not typed.
        assertEquals("张三", text(recharge, "new_bank_card_pay", R.id.et_bank_v2));  // the account's real name
        enter(recharge, "new_bank_card_pay", R.id.et_bank_phone, "13800000009");
        click(recharge, "new_bank_card_pay", R.id.btn_recharge2);
        payPassword("222222");
        // The SMS code is read for the phone typed for the new card, not the account's phone.
        checkSms(recharge, "13800000009", false);

        waitUntil("the result", () -> "result".equals(recharge.currentFragmentTag));
        // 50 yuan adds 5000; the result names the new card's bank and number.
        assertEquals(before + 5000, api.cardBalance(MAIN_CARD));
        assertTrue(shown(recharge, "建设银行") && shown(recharge, "6217000000000000001"));
    }

    @Test
    public void aWrongSmsCodeIsRefused() {
        RechargeActivity recharge = openRecharge();
        long before = api.cardBalance(MAIN_CARD);
        applyFor(recharge, "100");
        waitUntil("the bound bank card", () -> "select_bank_card".equals(recharge.currentFragmentTag));
        click(recharge, "select_bank_card", R.id.btn_recharge2);
        payPassword("222222");
        // Here checkSms types a wrong code.
        checkSms(recharge, "13800000001", true);

        waitUntil("the refusal", () -> "校验码不正确".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays on the SMS check and the balance is left unchanged.
        assertEquals("bank_card_check", recharge.currentFragmentTag);
        assertEquals(before, api.cardBalance(MAIN_CARD));
    }

    @Test
    public void bindsABankCardAndUnbindsIt() {
        IndexActivity index = startApp();
        logIn(index, "zhangsan", "111111");
        index.findViewById(R.id.lyt_bank_card_nums).performClick();
        UserBankCardsActivity cards = (UserBankCardsActivity) front(index);
        RecyclerView list = (RecyclerView) view(cards, "list", R.id.lyt_content);
        // Two items: the bound card, and the add tile at position 1.
        waitUntil("the bound card and the add tile", () -> list.getAdapter().getItemCount() == 2);

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.lyt_add).performClick();
        waitUntil("the new bank card", () -> "new_bank_card".equals(cards.currentFragmentTag));
        click(cards, "new_bank_card", R.id.cb_protocol_bank);
        enter(cards, "new_bank_card", R.id.et_bank_no, "6225880000000000002");
        click(cards, "new_bank_card", R.id.btn_recharge2);
        // Binding goes through new_bank_card_detail, where recharging went through
        // new_bank_card_pay.
        waitUntil("the holder's details", () -> "new_bank_card_detail".equals(cards.currentFragmentTag));
        enter(cards, "new_bank_card_detail", R.id.et_bank_v1, "36010219900101123X");
        assertEquals("张三", text(cards, "new_bank_card_detail", R.id.et_bank_v2));
        enter(cards, "new_bank_card_detail", R.id.et_bank_phone, "13800000001");
        click(cards, "new_bank_card_detail", R.id.btn_recharge2);
        payPassword("222222");
        checkSms(cards, "13800000001", false);
        // After the SMS check the list comes back with three items.
        waitUntil("the refreshed list", () -> "list".equals(cards.currentFragmentTag) && list.getAdapter().getItemCount() == 3);
        // Drains the looper so the new row's views exist before shown searches the screen.
        idle();
        assertTrue(shown(cards, "招商银行"));

        // Switches the list to delete mode; after the idle, the delete button is there to click.
        cards.onOptionsItemSelected(menuItem(cards, R.id.menu_bank_card_delete));
        idle();
        // Position 1 now holds the new card, which the check by bank name below confirms.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.lyt_delete).performClick();
        // The removal is confirmed first and then needs the pay password.
        button(DialogInterface.BUTTON_POSITIVE);
        payPassword("222222");
        waitUntil("the card unbound", () -> list.getAdapter().getItemCount() == 2);
        idle();
        assertTrue(!shown(cards, "招商银行") && shown(cards, "工商银行"));
    }

    @Test
    public void anEmptyAmountIsStoppedByTheForm() {
        RechargeActivity recharge = openRecharge();
        // Submits dest with no amount entered.
        click(recharge, "dest", R.id.btn_recharge2);
        idle();
        assertEquals("请输入充值金额!", ShadowToast.getTextOfLatestToast());
        assertEquals("dest", recharge.currentFragmentTag);
        // An empty token shows that no recharge was applied for.
        assertEquals("", RechargeManager.RechargeManagerHolder.getInstance().rechargeState.getToken());
        // No dialog may be showing; the latest dialog is null if none was ever made.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    // ------------------------------------------------------------ steps

    /** From the app's start: the recharge shortcut asks for a login, and the login resumes the recharge. */
    private RechargeActivity openRecharge() {
        IndexActivity index = startApp();
        View shortcut = index.findViewById(R.id.lyt_bank_recharge);
        waitUntil("the recharge shortcut", shortcut::isShown);
        // The shortcut opens the login screen, whose fields are then filled directly.
        shortcut.performClick();
        Activity login = front(index);
        ((TextView) login.findViewById(R.id.et_login_user_id)).setText("zhangsan");
        ((TextView) login.findViewById(R.id.et_login_user_pwd)).setText("111111");
        login.findViewById(R.id.btn_login).performClick();
        // A newly started activity marks the login as done; front then returns the recharge screen
        // it opened.
        waitUntil("the login", () -> shadowOf(index).peekNextStartedActivity() != null);
        RechargeActivity recharge = (RechargeActivity) front(index);
        waitUntil("the destination card", () -> "dest".equals(recharge.currentFragmentTag));
        return recharge;
    }

    private static void applyFor(RechargeActivity recharge, String yuan) {
        enter(recharge, "dest", R.id.et_recharge_money, yuan);
        click(recharge, "dest", R.id.btn_recharge2);
        // Accepts the dialog that the submit raises.
        button(DialogInterface.BUTTON_POSITIVE);
    }

    /** Asks for the SMS code sent to the phone, then enters it (or another one) and goes on. */
    private void checkSms(Activity activity, String phone, boolean wrong) {
        // Goes only by fragment tag, so it serves the recharge screen and the bank-card screen
        // alike.
        waitUntil("the SMS check", () -> "bank_card_check".equals(((BaseActivity) activity).currentFragmentTag));
        click(activity, "bank_card_check", R.id.btn_checkcode);
        // The send button asks for confirmation before the code goes out.
        button(DialogInterface.BUTTON_POSITIVE);
        // The button's text turns into a countdown once the code is sent; only then is
        // api.lastCode read.
        waitUntil("the code sent", () -> text(activity, "bank_card_check", R.id.btn_checkcode).endsWith("秒后可重发"));
        String code = api.lastCode(phone);
        // A wrong code is the right one plus 1, wrapped to six digits: "123456" gives "123457" and
        // "999999" gives "000000". A code that isn't a number throws NumberFormatException.
        enter(activity, "bank_card_check", R.id.et_check_code, wrong ? String.format("%06d", (Integer.parseInt(code) + 1) % 1000000) : code);
        click(activity, "bank_card_check", R.id.btn_recharge2);
    }

    private static void payPassword(String password) {
        // The dialog must be showing and carry the appsdk's et_content field, so a confirmation
        // dialog still on screen is not mistaken for the password dialog.
        waitUntil("the pay password dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(cn.net.allario.android.appsdk.R.id.et_content) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(cn.net.allario.android.appsdk.R.id.et_content)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void button(int which) {
        // Waits for any showing AlertDialog, then clicks the given button.
        waitUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
    }

    private static MenuItem menuItem(Activity activity, int id) {
        // The idle lets the toolbar's menu be built; if the item is hidden, the assertion fails.
        idle();
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar_common)).getMenu().findItem(id);
        assertTrue(item.isVisible());
        return item;
    }

    private static View view(Activity activity, String tag, int id) {
        // findFragmentByTag gives null for a tag that isn't added, and getView gives null before
        // the view is made; either way the call throws NullPointerException.
        Fragment frag = activity.getFragmentManager().findFragmentByTag(tag);
        return frag.getView().findViewById(id);
    }

    private static String text(Activity activity, String tag, int id) {
        return ((TextView) view(activity, tag, id)).getText().toString();
    }

    private static void enter(Activity activity, String tag, int id, String text) {
        ((TextView) view(activity, tag, id)).setText(text);
    }

    private static void click(Activity activity, String tag, int id) {
        view(activity, tag, id).performClick();
    }

    /**
     * Runs everything queued on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a shown view of the activity's screen carries exactly this text. */
    private static boolean shown(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText with FIND_VIEWS_WITH_TEXT finds only TextViews whose text contains
        // this text, ignoring case, so the cast holds. The loop keeps only exact, visible matches.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown() && text.equals(((TextView) v).getText().toString())) {
                return true;
            }
        }
        return false;
    }
}
