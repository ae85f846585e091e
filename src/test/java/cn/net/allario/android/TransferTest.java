/*
 * Drives card transfers from the main screen's transfer shortcut, or a card's menu, through
 * TransferActivity's pages to the server's balances. The screen swaps fragments tagged "query",
 * "self", "in", "out" and "result"; tests wait on currentFragmentTag before touching a page.
 * Amounts are typed in yuan while api.cardBalance reports cents, so "12.34" moves 1234. Depending
 * on the path, submitting raises a confirm dialog, a password dialog, or both, answered through
 * clickLatestDialog.
 */
package cn.net.allario.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.net.allario.activity.R;
import cn.net.allario.android.activity.IndexActivity;
import cn.net.allario.android.activity.login.LoginActivity;
import cn.net.allario.android.activity.transfer.TransferActivity;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

/** Transfers between cards and accounts, from the app's start through TransferActivity to the API stand-in. */
public class TransferTest extends AppTestBase {

    /**
     * CARD1 and CARD2 belong to zhangsan; CARD4 is reached by its card id "330000000004" and
     * password.
     */
    private static final String CARD1 = "8661080310000000001", CARD2 = "8661080310000000002", CARD4 = "8661080310000000004";

    @Test
    public void selfTransferMovesTheAmountBetweenTwoOfTheUsersCards() {
        TransferActivity transfer = openTransfer();
        view(transfer, "query", R.id.lyt_transfer_self).performClick();
        waitUntil("the self page", () -> "self".equals(transfer.currentFragmentTag));
        assertEquals(CARD1, text(transfer, "self", R.id.tv_src_content));
        assertEquals(CARD2, text(transfer, "self", R.id.tv_dest_content));
        // Zero is refused locally with a toast, before any dialog.
        type(view(transfer, "self", R.id.et_transfer_money), "0");
        view(transfer, "self", R.id.btn_transfer).performClick();
        assertEquals("请正确输入转储金额!", ShadowToast.getTextOfLatestToast());
        type(view(transfer, "self", R.id.et_transfer_money), "12.34");
        view(transfer, "self", R.id.btn_transfer).performClick();
        // The self transfer asks only for a password in a dialog; "222222" is typed into its
        // content field.
        type(ShadowAlertDialog.getLatestAlertDialog().findViewById(cn.net.allario.android.appsdk.R.id.et_content), "222222");
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the result", () -> "result".equals(transfer.currentFragmentTag));
        // 12.34 yuan is 1234 cents: CARD1 goes from 50000 to 48766 and CARD2 from 8000 to 9234.
        assertEquals(50000 - 1234, api.cardBalance(CARD1));
        assertEquals(8000 + 1234, api.cardBalance(CARD2));
        view(transfer, "result", R.id.btn_next).performClick();
        view(transfer, "query", R.id.lyt_transfer_self).performClick();
        waitUntil("the self page", () -> "self".equals(transfer.currentFragmentTag));
        // 48766 cents shows as 487.66, and 9234 cents as 92.34; the source hint also carries the
        // 30.00 in parentheses.
        assertEquals("余额：487.66元(保证金30.00元)", text(transfer, "self", R.id.tv_src_hint));
        assertEquals("余额：92.34元", text(transfer, "self", R.id.tv_dest_hint));
    }

    @Test
    public void transferInFromACardByItsPassword() {
        IndexActivity index = startApp();
        logIn(index, "zhangsan", "111111");
        RecyclerView cards = index.findViewById(R.id.lyt_cards);
        // The RecyclerView only lays out visible rows, so it is scrolled to the second card before
        // the row is searched for.
        cards.scrollToPosition(1);
        waitUntil("the cards", () -> cardView(cards, "0002") != null);
        cardView(cards, "0002").findViewById(R.id.tv_btn_front1).performClick();
        // Item 0 of the card's menu opens the "in" page with this card as the destination.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TransferActivity transfer = (TransferActivity) front(index);
        waitUntil("the in page", () -> "in".equals(transfer.currentFragmentTag));
        assertEquals(CARD2, text(transfer, "in", R.id.tv_dest_content));
        type(view(transfer, "in", R.id.et_src_id), "330000000004");
        type(view(transfer, "in", R.id.et_src_pwd), "654321");
        view(transfer, "in", R.id.iv_query_src_card).performClick();
        waitUntil("the card's balance", () -> view(transfer, "in", R.id.tv_src_hint).isShown());
        // CARD4 holds 5000 cents, shown as 50.00.
        assertEquals("卡序号：" + CARD4 + "\n余额：50.00元", text(transfer, "in", R.id.tv_src_hint));
        type(view(transfer, "in", R.id.et_transfer_money), "0");
        view(transfer, "in", R.id.btn_transfer).performClick();
        assertEquals("请正确输入转储金额!", ShadowToast.getTextOfLatestToast());
        type(view(transfer, "in", R.id.et_transfer_money), "20.00");
        view(transfer, "in", R.id.btn_transfer).performClick();
        // The in transfer needs only the confirm dialog, because the card password was typed on
        // the page.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the result", () -> "result".equals(transfer.currentFragmentTag));
        // 20.00 yuan moves 2000 cents, from 5000 to 3000 on CARD4 and from 8000 to 10000 on CARD2.
        assertEquals(5000 - 2000, api.cardBalance(CARD4));
        assertEquals(8000 + 2000, api.cardBalance(CARD2));
    }

    @Test
    public void aWrongCardPasswordIsRefusedWithTheServersMessage() {
        TransferActivity transfer = openTransfer();
        view(transfer, "query", R.id.lyt_transfer_in).performClick();
        type(view(transfer, "in", R.id.et_src_id), "330000000004");
        type(view(transfer, "in", R.id.et_src_pwd), "123456");
        view(transfer, "in", R.id.iv_query_src_card).performClick();
        waitUntil("the refusal", () -> "卡号或卡密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the source hint stays hidden.
        assertEquals(View.GONE, view(transfer, "in", R.id.tv_src_hint).getVisibility());
    }

    @Test
    public void anAmountOfZeroOrAboveWhatMayMoveIsRefused() {
        TransferActivity transfer = openTransfer();
        view(transfer, "query", R.id.lyt_transfer_out).performClick();
        // The out page shows CARD1's 500.00 with 30.00 in parentheses.
        assertEquals("余额：500.00元(保证金30.00元)", text(transfer, "out", R.id.tv_src_hint));
        type(view(transfer, "out", R.id.et_dest_id), "330000000004");
        // 470.01 is one cent above 500.00 less 30.00, and is refused with a toast.
        type(view(transfer, "out", R.id.et_transfer_money), "470.01");
        view(transfer, "out", R.id.btn_transfer).performClick();
        assertEquals("转储金额超出了转出账号可转金额!", ShadowToast.getTextOfLatestToast());
        type(view(transfer, "out", R.id.et_transfer_money), "0");
        view(transfer, "out", R.id.btn_transfer).performClick();
        assertEquals("请正确输入转储金额!", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt changed CARD1's 50000 cents.
        assertEquals(50000, api.cardBalance(CARD1));
    }

    @Test
    public void theHistoryListsTheTransferAndItsRowPrefillsTheNext() {
        TransferActivity transfer = openTransfer();
        view(transfer, "query", R.id.lyt_transfer_out).performClick();
        type(view(transfer, "out", R.id.et_dest_id), "330000000004");
        type(view(transfer, "out", R.id.et_transfer_money), "100");
        view(transfer, "out", R.id.btn_transfer).performClick();
        // The out transfer asks first for confirmation, then for the password dialog that follows.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        type(ShadowAlertDialog.getLatestAlertDialog().findViewById(cn.net.allario.android.appsdk.R.id.et_content), "222222");
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the result", () -> "result".equals(transfer.currentFragmentTag));
        // 100 yuan is 10000 cents: CARD1 drops to 40000 and CARD4 rises to 15000.
        assertEquals(50000 - 10000, api.cardBalance(CARD1));
        assertEquals(5000 + 10000, api.cardBalance(CARD4));
        view(transfer, "result", R.id.btn_next).performClick();
        ListView list = (ListView) view(transfer, "query", R.id.lv_content);
        // The history is queried again after the result page; the wait polls until the adapter
        // holds two rows, with row 0 being this transfer.
        waitUntil("the history row", () -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("卡间转储 100.00 " + CARD1 + " " + CARD4, rowText(row, R.id.tv_transfer_type) + " " + rowText(row, R.id.tv_transfer_money)
                + " " + rowText(row, R.id.tv_transfer_from) + " " + rowText(row, R.id.tv_transfer_to));
        // Tapping the row opens the out page with the row's destination already filled in.
        list.performItemClick(row, 0, 0);
        waitUntil("the out page", () -> "out".equals(transfer.currentFragmentTag));
        assertEquals(CARD4, ((EditFormatText) view(transfer, "out", R.id.et_dest_id)).getValue());
    }

    /** From the main screen's transfer shortcut, through the login screen it opens, to the transfer screen with its history queried. */
    private TransferActivity openTransfer() {
        IndexActivity index = startApp();
        index.findViewById(R.id.lyt_transfer_balance).performClick();
        // The shortcut opens the login screen first, since the app starts logged out.
        LoginActivity login = (LoginActivity) front(index);
        type(login.findViewById(R.id.et_login_user_id), "zhangsan");
        type(login.findViewById(R.id.et_login_user_pwd), "111111");
        login.findViewById(R.id.btn_login).performClick();
        // After the login the transfer screen is started from the main screen, so the wait polls
        // that activity's started intents.
        waitUntil("the transfer screen", () -> shadowOf(index).peekNextStartedActivity() != null);
        TransferActivity transfer = (TransferActivity) front(index);
        // The query page's progress bar gone means the history request finished.
        waitUntil("the history", () -> view(transfer, "query", R.id.pb_query).getVisibility() == View.GONE);
        return transfer;
    }

    /**
     * Returns the laid-out row whose card serial, with spaces removed, ends with the given digits,
     * or null while no such row is on screen yet.
     */
    private static View cardView(RecyclerView cards, String serialEnd) {
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView sno = cards.getChildAt(i).findViewById(R.id.tv_card_sno);
            if (sno != null && sno.getText().toString().replace(" ", "").endsWith(serialEnd)) {
                return cards.getChildAt(i);
            }
        }
        return null;
    }

    /** A view of one of TransferActivity's pages, by the page's tag. */
    private static View view(TransferActivity transfer, String page, int id) {
        return transfer.getFragmentManager().findFragmentByTag(page).getView().findViewById(id);
    }

    private static String text(TransferActivity transfer, String page, int id) {
        return ((TextView) view(transfer, page, id)).getText().toString();
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Every field typed here is an EditFormatText; any other view type throws a cast exception.
     */
    private static void type(View field, String text) {
        ((EditFormatText) field).setText(text);
    }

    /**
     * The latest dialog may be a plain or password dialog; idling afterwards lets the request its
     * button posts start before the test goes on.
     */
    private static void clickLatestDialog(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
