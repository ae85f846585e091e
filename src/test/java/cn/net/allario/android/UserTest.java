/*
 * Runs the app end to end under Robolectric. Each test starts it through AppTestBase, logs in
 * through the real login screen where it needs to, clicks views, fills in and presses the latest
 * alert dialog, and polls with waitUntil until background replies reach the main thread. Expected
 * balances, card numbers and issued codes are read back from the inherited api object, so the
 * assertions follow whatever data it holds. Some tests pay through the FeeService and PayAccounts
 * singletons directly, and later screens must then list that payment. The helpers at the end find
 * card rows, list rows and text by view id.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.FeeService;
import cn.net.allario.android.account.NfcCardReader;
import cn.net.allario.android.account.PayAccounts;
import cn.net.allario.android.activity.IndexActivity;
import cn.net.allario.android.activity.login.LoginActivity;
import cn.net.allario.android.activity.user.UserActivity;
import cn.net.allario.android.appsdk.open.view.MenuRowLayout;
import cn.net.allario.android.constant.ConfigKey;
import cn.net.allario.android.constant.FeeType;
import cn.net.allario.android.constant.PayChannel;
import cn.net.allario.android.database.DbManager;
import cn.net.allario.android.fee.model.FeeTarget;

/** The asset tab, the personal centre, points and trade history and About, from the app's start to the API stand-in. */
public class UserTest extends AppTestBase {

    /**
     * The test user's two bound cards, in the order the asset tab lists them after login at
     * positions 0 and 1.
     */
    private static final String CARD1 = "8661080310000000001", CARD2 = "8661080310000000002";

    @Test
    public void assetTabShowsTheUsersCardsAndBalancesFromTheServer() {
        IndexActivity index = logInAsZhangsan();
        assertEquals("zhangsan", text(index, R.id.tv_login));
        assertEquals(" 已实名 ", text(index, R.id.tv_user_real));
        // The total is both card balances plus the account balance, in fen and formatted by yuan:
        // cards of 100 and 250 and an account of 50 give 400, shown as "4.00".
        assertEquals(yuan(api.cardBalance(CARD1) + api.cardBalance(CARD2) + api.accountBalance("zhangsan")),
                text(index, R.id.tv_total_balance));
        assertEquals("缴费通卡2张", text(index, R.id.tv_reg_card_nums));
        assertEquals(yuan(api.cardBalance(CARD1) + api.cardBalance(CARD2)), text(index, R.id.tv_reg_card_balance));
        // The account balance also appears on its own, in brackets after a pending-entry label.
        assertEquals("(待入账：" + yuan(api.accountBalance("zhangsan")) + ")", text(index, R.id.tv_reg_balance));
        assertEquals(CARD1, cardNo(index, 0));
        assertEquals("￥" + yuan(api.cardBalance(CARD1)), text(card(index, 0), R.id.tv_card_balance));
        assertEquals(CARD2, cardNo(index, 1));
        assertEquals("￥" + yuan(api.cardBalance(CARD2)), text(card(index, 1), R.id.tv_card_balance));

        // The eye toggle masks the total and blanks each card balance, and it stores the choice as
        // "false" under DispMyMoney, so the setting outlives the screen.
        index.findViewById(R.id.iv_balance_visiable).performClick();
        assertEquals("****", text(index, R.id.tv_total_balance));
        assertEquals("", text(card(index, 0), R.id.tv_card_balance));
        assertEquals("false", DbManager.getInstance().getSetting(ConfigKey.DispMyMoney.keyId));
    }

    @Test
    public void bindsASubCardAndItAppears() {
        IndexActivity index = logInAsZhangsan();
        // Position 2 comes after the two bound cards and holds the add tile; its lyt_add opens the
        // two-field bind dialog.
        card(index, 2).findViewById(R.id.lyt_add).performClick();
        type(R.id.et_content_1, "330000000002");
        type(R.id.et_content_2, "123456");
        press(DialogInterface.BUTTON_POSITIVE);
        // The first number is already bound, so a toast reports it; the retry below types into the
        // same latest dialog.
        assertEquals("该卡已经绑定!", ShadowToast.getTextOfLatestToast());
        type(R.id.et_content_1, "330000000004");
        type(R.id.et_content_2, "654321");
        press(DialogInterface.BUTTON_POSITIVE);
        // The count reaching three shows that the card list reloaded from the server after the
        // bind.
        waitUntil("the new card", () -> "缴费通卡3张".equals(text(index, R.id.tv_reg_card_nums)));
        assertEquals("8661080310000000004", cardNo(index, 2));
    }

    @Test
    public void setsAMainCard() {
        IndexActivity index = logInAsZhangsan();
        // tv_btn_back3 on the second card asks to make it the main card, and the dialog's positive
        // button confirms.
        card(index, 1).findViewById(R.id.tv_btn_back3).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The new main card moves to position 0, which pushes the old one to position 1.
        waitUntil("the new main card first", () -> CARD2.equals(cardNo(index, 0)));
        assertEquals(CARD1, cardNo(index, 1));
    }

    @Test
    public void editsTheAddressAndSeesItAfterARefresh() {
        IndexActivity index = logInAsZhangsan();
        index.findViewById(R.id.iv_user_info).performClick();
        UserActivity user = (UserActivity) front(index);
        // lyt_person switches UserActivity to the personal page that holds the address row.
        user.findViewById(R.id.lyt_person).performClick();
        MenuRowLayout address = user.findViewById(R.id.cr_account_addr);
        click(address);
        type(R.id.et_content, "南昌市东湖区八一大道8号");
        press(DialogInterface.BUTTON_POSITIVE);
        // The row's right text changes only once the save reply arrives, hence the wait.
        waitUntil("the saved address", () -> "南昌市东湖区八一大道8号".equals(address.getRightText().getText().toString()));

        SwipeRefreshLayout refresh = user.findViewById(R.id.lyt_refresh);
        // No swipe runs here, so the refresh is simulated: the layout is marked refreshing, then
        // the private mListener is fetched by reflection and called directly.
        refresh.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        // The listener clears refreshing when the reload ends; the address still reading the saved
        // value shows that the server kept it.
        waitUntil("the refresh", () -> !refresh.isRefreshing());
        assertEquals("南昌市东湖区八一大道8号", address.getRightText().getText().toString());
    }

    @Test
    public void appliesForRealNameAndConfirmsItWithTheIssuedCode() {
        IndexActivity index = startApp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the start's last steps, before lisi's tip can meet them
        // With nobody logged in, tab 3 opens LoginActivity instead of the asset tab.
        index.findViewById(R.id.index_tab_3).performClick();
        LoginActivity login = (LoginActivity) front(index);
        // rb_user_login selects login by account name before the name and password are filled in.
        login.findViewById(R.id.rb_user_login).performClick();
        ((EditText) login.findViewById(R.id.et_login_user_id)).setText("lisi");
        ((EditText) login.findViewById(R.id.et_login_user_pwd)).setText("111111");
        login.findViewById(R.id.btn_login).performClick();
        // This user is not verified, so login raises a tip about it; the negative button dismisses
        // it and lets the login finish.
        waitUntil("the real-name tip", () -> message().contains("实名认证"));
        press(DialogInterface.BUTTON_NEGATIVE);
        waitUntil("the login", login::isFinishing);
        shadowOf(index).getNextStartedActivity(); // the safe-question screen, left for later
        assertEquals(" 未实名 ", text(index, R.id.tv_user_real));

        index.findViewById(R.id.tv_user_real).performClick();
        UserActivity user = (UserActivity) front(index);
        // Tapping the unverified badge opens UserActivity on the real_detail fragment, which shows
        // the user's card number.
        waitUntil("the application", () -> "real_detail".equals(user.currentFragmentTag));
        assertEquals("8661080310000000003", text(user, R.id.tv_real_content));
        ((EditText) user.findViewById(R.id.et_name)).setText("李四");
        ((EditText) user.findViewById(R.id.et_person_id)).setText("360102199202021231");
        ((EditText) user.findViewById(R.id.et_phone)).setText("13900000002");
        // The agreement box is ticked before btn_next is pressed, moving to the real_check
        // fragment.
        user.findViewById(R.id.cb_protocol_real).performClick();
        user.findViewById(R.id.btn_next).performClick();
        waitUntil("the check", () -> "real_check".equals(user.currentFragmentTag));
        user.findViewById(R.id.btn_checkcode).performClick();
        // The positive button confirms sending the code; once it is sent, the button shows a
        // resend countdown.
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the code sent", () -> text(user, R.id.btn_checkcode).endsWith("秒后可重发"));
        ((EditText) user.findViewById(R.id.et_check_code)).setText(api.lastCode("13900000002"));
        user.findViewById(R.id.btn_real_check).performClick();
        waitUntil("the person page", () -> "person".equals(user.currentFragmentTag));
        // After verification the name row shows only the first character followed by an asterisk,
        // and the apply button is hidden.
        assertEquals("李*", ((MenuRowLayout) user.findViewById(R.id.cr_account_uname)).getRightText().getText().toString());
        assertFalse(user.findViewById(R.id.btn_real).isShown());
        assertEquals(" 已实名 ", text(index, R.id.tv_user_real));
    }

    @Test
    public void pointsAndTradeHistoryListThePayment() {
        IndexActivity index = logInAsZhangsan();
        // The tile must first reach 120.00 so the initial load does not race the payment below.
        waitUntil("the points tile", () -> "120.00".equals(text(index, R.id.tv_reg_points)));
        // 3000 fen is a 30.00 top-up, the amount the rows below show.
        payWalletTopUp(CARD1, 3000);

        index.findViewById(R.id.lyt_reg_points).performClick();
        Activity points = front(index);
        View row = firstRow(points);
        assertEquals("绿卡钱包, 30.00元", text(row, R.id.tv_trade_info));
        assertEquals(CARD1, text(row, R.id.tv_trade_account));
        // This row shows 30 points for the 30.00 payment.
        assertEquals("30", text(row, R.id.tv_points));
        String time = text(row, R.id.tv_trade_time);
        // The month header comes from the row's time: characters 0–3 give the year and 5–6 the
        // month, joined with the year and month characters.
        assertEquals(time.substring(0, 4) + "年" + time.substring(5, 7) + "月", text(row, R.id.tv_flag));

        // Tab 1's right-hand title button opens the trade history list.
        index.findViewById(R.id.index_tab_1).performClick();
        index.findViewById(R.id.tv_function_right).performClick();
        row = firstRow(front(index));
        assertEquals(CARD1, text(row, R.id.tv_middle));
        assertEquals("30.00", text(row, R.id.tv_top_right));
        assertEquals("成功", text(row, R.id.tv_result));
    }

    @Test
    public void tradeHistoryRejectedAfterALoginElsewhereLeadsToLoginAndBack() throws Exception {
        IndexActivity index = logInAsZhangsan();
        payWalletTopUp(CARD1, 3000);
        // A second login for the same user makes the server reject this session's next request.
        logInElsewhere("zhangsan", "111111");
        index.findViewById(R.id.index_tab_1).performClick();
        index.findViewById(R.id.tv_function_right).performClick();
        Activity history = front(index);
        // The rejection starts LoginActivity from the history screen; the wait lasts until that
        // start is queued.
        waitUntil("the login screen", () -> shadowOf(history).peekNextStartedActivity() != null);
        assertTrue(history.isFinishing()); // closed by the logout the rejection posts
        // Logging in again on that login screen returns to the index, and history then opens and
        // lists the earlier payment.
        logIn((LoginActivity) front(history), "zhangsan", "111111");
        index.findViewById(R.id.tv_function_right).performClick();
        assertEquals(CARD1, text(firstRow(front(index)), R.id.tv_middle));
    }

    @Test
    public void updateCheckOnAboutFindsTheNewerVersion() {
        IndexActivity index = startApp();
        // tv_title opens the About screen, whose cr_version row shows the version.
        index.findViewById(R.id.tv_title).performClick();
        MenuRowLayout version = front(index).findViewById(R.id.cr_version);
        // The row's left icon shows before any tap, marking that a newer version is known.
        assertTrue(version.findViewById(R.id.iv_row_left).isShown());
        click(version);
        waitUntil("the update dialog", () -> message().contains("新版本"));
        // The update dialog must name the server's newer version and build.
        assertTrue(message().contains("2.3.0(8)"));
    }

    @Test
    public void aPayerWhoPickedTheAccountCanGoBackToTheCard() {
        logInAsZhangsan();
        FeeTarget target = new FeeTarget();
        target.feeId = FeeType.FEE_WALLET.code;
        target.setUserId(CARD1);
        assertTrue(FeeService.Holder.getInstance().prepare(target));
        // applyElectricWallet returns 1 when a 100-fen top-up is accepted for the prepared target.
        assertEquals(1, FeeService.Holder.getInstance().applyElectricWallet(100));
        PayAccounts pay = PayAccounts.InstanceHolder.getInstance();
        // payFee is set to the full amount before getPayDisplay picks the default channel, which
        // here is the card account.
        pay.payFee = pay.context.amount;
        pay.getPayDisplay();
        assertEquals(PayChannel.PAY_CARD_ACCOUNT, pay.payMethod);
        // Selecting the user's account first is what the tap on the card row below has to undo.
        pay.selectRegAccount(0);
        assertTrue(pay.selectCardAccount(0));  // the one-card row's tap
        assertEquals(PayChannel.PAY_CARD_ACCOUNT, pay.payMethod);
    }

    /**
     * Starts the app and logs in as the test user with the shared password, leaving the index
     * screen in front.
     */
    private IndexActivity logInAsZhangsan() {
        IndexActivity index = startApp();
        logIn(index, "zhangsan", "111111");
        return index;
    }

    /** A wallet top-up paid from the user's account, as the wallet and pay screens drive FeeService and PayAccounts. */
    private static void payWalletTopUp(String card, long fen) {
        FeeTarget target = new FeeTarget();
        target.feeId = FeeType.FEE_WALLET.code;
        target.setUserId(card);
        // prepare must accept a wallet fee for the card before any amount is applied.
        assertTrue(FeeService.Holder.getInstance().prepare(target));
        assertEquals(1, FeeService.Holder.getInstance().applyElectricWallet(fen));
        PayAccounts pay = PayAccounts.InstanceHolder.getInstance();
        // Account index 0 is the user's own account, and payFee takes the whole amount so nothing
        // is left for another channel.
        pay.selectRegAccount(0);
        pay.payFee = pay.context.amount;
        // The payment password is encrypted by NfcCardReader before payWithPassword, which returns
        // 1 on success.
        assertEquals(1, pay.payWithPassword(NfcCardReader.Holder.getInstance().encryptPassword("222222")));
    }

    /**
     * Scrolling only asks for the row; its view holder exists after layout, so the wait lasts
     * until the adapter position has one.
     */
    private static View card(Activity index, int position) {
        RecyclerView cards = index.findViewById(R.id.lyt_cards);
        cards.scrollToPosition(position);
        waitUntil("card " + position, () -> cards.findViewHolderForAdapterPosition(position) != null);
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String cardNo(Activity index, int position) {
        // The card number is shown with spaces; removing them lets tests compare it with the plain
        // number.
        return text(card(index, position), R.id.tv_card_sno).replace(" ", "");
    }

    /**
     * Waits until the adapter holds more than one row, then builds row 0 afresh through getView
     * instead of reading an on-screen child.
     */
    private static View firstRow(Activity history) {
        ListView list = history.findViewById(R.id.lv_content);
        waitUntil("the rows", () -> list.getAdapter().getCount() > 1);
        return list.getAdapter().getView(0, null, list);
    }

    private static void click(MenuRowLayout row) {
        row.findViewById(R.id.lyt_row).performClick();
    }

    private static void type(int id, String text) {
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).setText(text);
    }

    /**
     * Idling the main looper after the click runs the work the button posted before the next step
     * looks.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Returns "" when no dialog exists or the latest one is closed, so contains checks in
        // waitUntil simply stay false until one shows.
        return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static String text(Activity activity, int id) {
        // Searching from the decor view finds ids anywhere in the window.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String yuan(long fen) {
        // Converts fen to a two-decimal amount: 12345 gives "123.45".
        return String.format("%.2f", fen / 100.0);
    }
}
