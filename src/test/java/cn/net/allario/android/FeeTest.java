package cn.net.allario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.net.allario.activity.R;
import cn.net.allario.android.activity.IndexActivity;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.login.LoginActivity;
import cn.net.allario.android.appsdk.open.entity.PopupMenuItem;
import cn.net.allario.android.constant.FeeType;

/** Bills and top-ups from the main screen's fee grid through the query, pay and result screens. */
public class FeeTest extends AppTestBase {

    @Test
    public void paysAnElectricityBillFromTheRegisteredAccount() {
        // Stays logged out, so tapping the fee type opens the login screen instead of the fee
        // screen; the cast depends on that.
        IndexActivity index = startApp();
        LoginActivity login = (LoginActivity) openFee(index, FeeType.FEE_ELECTRIC);
        // Fills in the login form by hand because the login screen came from the fee grid. Once it
        // finishes, the fee screen is the next activity the main screen starts.
        login.findViewById(R.id.rb_user_login).performClick();
        ((EditText) login.findViewById(R.id.et_login_user_id)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_login_user_pwd)).setText("111111");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("the login", login::isFinishing);
        Activity fee = front(index);
        queryBill(fee, "1000000002");
        waitUntil("the bill", () -> shown(fee, "query_result"));
        // `texts` joins labels with "|", so the label and the amount must sit in adjacent text
        // views.
        assertTrue(texts(view(fee, "query_result", R.id.lyt_info_content)).contains("应缴费|43.00元"));
        click(fee, "query_result", R.id.btn_go_pay);
        waitUntil("the pay modes", () -> shown(fee, "pay"));
        click(fee, "pay", R.id.lyt_pay_reg_account);
        // Choosing the registered account shows the full 43.00 still to pay.
        assertEquals("还需支付43.00元", text(fee, "pay", R.id.tv_pay_remainder));
        pay(fee);
        waitUntil("the result", () -> shown(fee, "pay_result"));
        assertEquals("支付成功", text(fee, "pay_result", R.id.tv_result));
        assertTrue(texts(view(fee, "pay_result", R.id.lyt_pay_info)).contains("订单金额|43.00"));
        assertEquals("继续缴费", text(fee, "pay_result", R.id.btn_next));
        // The pay fragment stays in the fragment manager after the result shows, so its balance
        // label can still be read. 50.00 minus 43.00 leaves 7.00.
        assertEquals("账户余额7.00元", text(fee, "pay", R.id.tv_reg_account_balance));
        assertEquals(700, api.accountBalance("zhangsan"));
        // The bill's due drops to zero once it is paid.
        assertEquals(0, api.billDue(0, "1000000002"));
    }

    @Test
    public void aBillQueryForAnUnknownAccountShowsTheServersMessage() {
        Activity fee = openFee(loggedIn(), FeeType.FEE_WATER);
        queryBill(fee, "3999999999");
        // The refusal comes only as a toast, and the query form stays current.
        waitUntil("the refusal", () -> "没有查询到该户号的缴费信息".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(fee, "query"));
    }

    @Test
    public void paysALandlineBillTypedIntoItsTenDigitForm() {
        Activity fee = openFee(loggedIn(), FeeType.FEE_PHONE);
        queryBill(fee, "0791860001");
        waitUntil("the bill", () -> shown(fee, "query_result"));
        click(fee, "query_result", R.id.btn_go_pay);
        waitUntil("the pay modes", () -> shown(fee, "pay"));
        pay(fee);
        waitUntil("the result", () -> shown(fee, "pay_result"));
        assertEquals(0, api.billDue(3, "0791860001"));
    }

    @Test
    public void anOilCardTopUpOutsideItsBoundsIsStoppedByTheFormThenPaid() {
        Activity fee = openFee(loggedIn(), FeeType.FEE_OILCARD);
        // This form needs no bill query. Each missing or out-of-range field stops it before any
        // request is sent.
        type(fee, "query", R.id.et_oilcard_no, "1234567");
        view(fee, "query", R.id.cb_realname).performClick();
        assertEquals("不记名", text(fee, "query", R.id.et_oilcard_name));
        type(fee, "query", R.id.et_contact_phone, "13800000001");
        click(fee, "query", R.id.btn_query);
        // With no amount, the form only shows a toast and leaves the field empty.
        assertEquals("请输入充值金额！", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(fee, "query", R.id.et_pay_money));
        type(fee, "query", R.id.et_pay_money, "5");
        click(fee, "query", R.id.btn_query);
        assertEquals("充值金额按规则做了调整,请再次确认,谢谢!", ShadowToast.getTextOfLatestToast());
        // 5 is raised to 10 in the field, and the user must press query again.
        assertEquals("10", text(fee, "query", R.id.et_pay_money));
        type(fee, "query", R.id.et_pay_money, "20");
        click(fee, "query", R.id.btn_query);
        waitUntil("the pay modes", () -> shown(fee, "pay"));
        pay(fee);
        waitUntil("the result", () -> shown(fee, "pay_result"));
        assertEquals(2000, api.oilBalance("1000113600001234567"));
    }

    @Test
    public void aMobileTopUpReachesItsResultPage() {
        Activity fee = openFee(loggedIn(), FeeType.FEE_MOBILE_RECHARGE);
        RecyclerView products = (RecyclerView) view(fee, "query", R.id.lyt_products);
        // The product list loads asynchronously, so position 1 must be bound before its view can
        // be read.
        waitUntil("the products", () -> products.findViewHolderForAdapterPosition(1) != null);
        type(fee, "query", R.id.et_recharge_phone, "13800000001");
        View airtime = products.findViewHolderForAdapterPosition(1).itemView;
        // The tile shows the face value and the sale price, and 9.98 is what the order later
        // charges.
        assertEquals("10元|售价9.98元|", texts(airtime));
        airtime.findViewById(R.id.cv_product).performClick();
        waitUntil("the pay modes", () -> shown(fee, "pay"));
        pay(fee);
        waitUntil("the result", () -> shown(fee, "pay_result"));
        assertTrue(texts(view(fee, "pay_result", R.id.lyt_pay_info)).contains("订单金额|9.98"));
    }

    @Test
    public void aWalletTopUpForOneOfTheUsersCardsWaitsForTheNfcLoad() {
        Activity fee = openFee(loggedIn(), FeeType.FEE_WALLET);
        click(fee, "query", R.id.iv_select_dest_card);
        // The card picker is a popup of the user's cards, and the form keeps only the last ten
        // digits of the picked number.
        pick("8661080310000000002");
        assertEquals("0000000002", text(fee, "query", R.id.et_card_no));
        type(fee, "query", R.id.et_pay_money, "30");
        click(fee, "query", R.id.btn_go_pay);
        waitUntil("the pay modes", () -> shown(fee, "pay"));
        pay(fee);
        waitUntil("the result", () -> shown(fee, "pay_result"));
        // The 30.00 top-up waits as a pending NFC load of 3000 rather than as a balance.
        assertEquals(3000, api.pendingLoad("8661080310000000002"));
    }

    @Test
    public void addsAFrequentItemAndDeletesIt() {
        IndexActivity index = loggedIn();
        index.findViewById(R.id.lyt_user_fees).performClick();
        Activity favorites = front(index);
        menu(favorites, R.id.menu_fee_favorite_add);
        pick(FeeType.FEE_ELECTRIC.name);
        // The fee screen is started by the favorites screen here, not by the main screen.
        Activity fee = front(favorites);
        queryBill(fee, "1000000002");
        waitUntil("the bill", () -> shown(fee, "query_result"));
        menu(fee, R.id.menu_fee_add_user);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the item added", () -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));

        index.findViewById(R.id.lyt_user_fees).performClick();
        // Opening the list again starts a new activity from the main screen. The favorites screen
        // from before is not reused.
        Activity list = front(index);
        ListView items = list.findViewById(R.id.lv_content);
        waitUntil("the item listed", () -> items.getChildCount() == 1);
        // The middle part matches whatever date the item was added on.
        assertTrue(texts(items.getChildAt(0)).matches("电费\\|1\\|南昌市\\|\\d{4}年\\d{2}月\\d{2}日加入\\|1000000002.*"));
        items.performItemClick(items.getChildAt(0), 0, 0);
        // Tapping a saved item skips the form and queries its bill directly.
        Activity direct = front(list);
        waitUntil("the direct query", () -> texts(view(direct, "query_result", R.id.lyt_info_content)).contains("应缴费|43.00元"));

        menu(list, R.id.menu_fee_favorite_delete);
        // The delete menu only switches the rows into a mode that shows a delete icon.
        waitUntil("the delete icon", () -> items.getChildAt(0).findViewById(R.id.iv_delete).isShown());
        items.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the empty list", () -> list.findViewById(R.id.tv_no_item).isShown());
        pull(list);
        assertTrue(list.findViewById(R.id.tv_no_item).isShown());
        // Without network no query starts; the pull still ends.
        ((BaseActivity) list).setNetworkMode(0);
        // `pull` waits until refreshing stops, so this ends only if the app clears the refresh
        // state without making a request.
        pull(list);
    }

    @Test
    public void aPaidOrderAppearsInTheHistoryAndCanBeDeleted() {
        Activity fee = openFee(loggedIn(), FeeType.FEE_ELECTRIC);
        queryBill(fee, "1000000002");
        waitUntil("the bill", () -> shown(fee, "query_result"));
        click(fee, "query_result", R.id.btn_go_pay);
        waitUntil("the pay modes", () -> shown(fee, "pay"));
        pay(fee);
        waitUntil("the result", () -> shown(fee, "pay_result"));
        // Leaves the result page so that the history menu is reached from the form.
        click(fee, "pay_result", R.id.btn_next);

        menu(fee, R.id.menu_fee_go_his);
        RecyclerView orders = (RecyclerView) view(fee, "his", R.id.lyt_orders);
        waitUntil("the order", () -> orders.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, orders.getAdapter().getItemCount());
        View order = orders.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(texts(order).contains("支付金额|43.00"));
        order.findViewById(R.id.lyt_order).performClick();
        // Tapping an order brings back the query form, filled with that order's account.
        waitUntil("the form again", () -> shown(fee, "query"));
        assertEquals("1000000002", text(fee, "query", R.id.et_userno));

        // Goes back to the history, since tapping the order switched the activity to the form.
        menu(fee, R.id.menu_fee_go_his);
        menu(fee, R.id.menu_fee_his_delete);
        waitUntil("the delete icon", () -> orders.findViewHolderForAdapterPosition(0) != null
                && orders.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).isShown());
        orders.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the empty history", () -> view(fee, "his", R.id.lyt_no_item).isShown());
        assertEquals(0, orders.getAdapter().getItemCount());
    }

    private IndexActivity loggedIn() {
        // After this login, `openFee` goes straight to the fee screen.
        IndexActivity index = startApp();
        logIn(index, "zhangsan", "111111");
        return index;
    }

    /** Taps the fee type in the main screen's grid and returns the screen it opens. */
    private static Activity openFee(IndexActivity index, FeeType type) {
        GridView grid = index.findViewById(R.id.gv_fee);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each grid item is a map whose "menu" entry is compared to the fee type by identity.
            if (((HashMap<?, ?>) grid.getAdapter().getItem(i)).get("menu") == type) {
                // Passes a fresh item view from the adapter. If no item matches, nothing is
                // clicked and `front` finds no started activity.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        return front(index);
    }

    private static void queryBill(Activity fee, String account) {
        type(fee, "query", R.id.et_userno, account);
        click(fee, "query", R.id.btn_query);
    }

    /** 支付 on the pay screen, with the pay password asked of zhangsan. */
    private static void pay(Activity fee) {
        click(fee, "pay", R.id.btn_pay);
        // Relies on the pay button showing the password dialog at once, so the latest dialog is
        // that prompt.
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) password.findViewById(cn.net.allario.android.appsdk.R.id.et_content)).setText("222222");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Picks the row with this title in the popup menu shown last. */
    private static void pick(String title) {
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < popup.getListView().getAdapter().getCount(); i++) {
            if (title.equals(((PopupMenuItem) popup.getListView().getAdapter().getItem(i)).getTitle())) {
                // Clicks by position in the popup's adapter, so the title must match a row
                // exactly.
                shadowOf(popup).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no " + title + " in the popup");
    }

    /** What a pull on the list does: the refresh layout calls its listener; waits until it stops. */
    private static void pull(Activity activity) {
        SwipeRefreshLayout refresh = activity.findViewById(R.id.lyt_refresh);
        try {
            // The refresh layout has no getter for its listener, so the private field is read to
            // call it as a real pull would.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // Sets the spinner first, so the wait below ends only when the app's refresh code
            // turns it off.
            refresh.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        waitUntil("the sync", () -> !refresh.isRefreshing());
    }

    private static void menu(Activity activity, int id) {
        // Calls the activity's handler directly rather than tapping the toolbar.
        activity.onOptionsItemSelected(menuItem(activity, id));
    }

    private static android.view.MenuItem menuItem(Activity activity, int id) {
        // Runs queued main-looper tasks first, so menu changes they post reach the toolbar before
        // the id is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar_common)).getMenu().findItem(id);
    }

    private static View view(Activity activity, String tag, int id) {
        // Looks the id up only inside the tagged fragment's view. A missing tag or a fragment
        // without a view throws.
        return activity.getFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    private static boolean shown(Activity activity, String tag) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        // Requires both that the activity's current tag is this one and that the fragment is
        // visible. A fragment that is merely present does not count.
        return tag.equals(((BaseActivity) activity).currentFragmentTag) && fragment.isVisible();
    }

    private static void type(Activity activity, String tag, int id, String text) {
        ((EditText) view(activity, tag, id)).setText(text);
    }

    private static void click(Activity activity, String tag, int id) {
        view(activity, tag, id).performClick();
    }

    private static String text(Activity activity, String tag, int id) {
        return ((TextView) view(activity, tag, id)).getText().toString();
    }

    /** The texts of the view's text views, each followed by "|" (line breaks as "/"). */
    private static String texts(View v) {
        if (v instanceof TextView) {
            // For example, a layout holding "应缴费" and "43.00元" yields "应缴费|43.00元|". A label
            // containing a line break yields "a/b|".
            return ((TextView) v).getText().toString().replace("\n", "/") + "|";
        }
        StringBuilder sb = new StringBuilder();
        // Views that are neither text views nor groups add nothing.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
