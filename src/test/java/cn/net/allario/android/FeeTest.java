package cn.net.allario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.net.allario.activity.R;
import cn.net.allario.android.activity.IndexActivity;
import cn.net.allario.android.appsdk.open.view.EditFormatText;
import cn.net.allario.android.constant.FeeType;

public class FeeTest extends AppTestBase {

    @Test
    public void paysAnElectricityBillFromTheAccount() {
        IndexActivity index = startApp();
        logIn(index, "zhangsan", "111111");
        Activity fee = openFee(index, FeeType.FEE_ELECTRIC);
        System.out.println("ACT " + fee + " fin " + fee.isFinishing() + " toast " + ShadowToast.getTextOfLatestToast() + " frags " + fee.getFragmentManager().getFragments());
        ((EditFormatText) view(fee, "query", R.id.et_userno)).setText("1000000002");
        view(fee, "query", R.id.btn_query).performClick();
        try { waitUntil("the bill", () -> shown(fee, "query_result")); } catch (AssertionError e) { dump(fee); throw e; }
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        view(fee, "query_result", R.id.btn_go_pay).performClick();
        waitUntil("the pay modes", () -> shown(fee, "pay"));
        view(fee, "pay", R.id.lyt_pay_reg_account).performClick();
        view(fee, "pay", R.id.btn_pay).performClick();
        AlertDialog pwd = ShadowAlertDialog.getLatestAlertDialog();
        ((EditFormatText) pwd.findViewById(cn.net.allario.android.appsdk.R.id.et_content)).setText("222222");
        pwd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the result", () -> shown(fee, "pay_result"));
        System.out.println("RESULT " + ((TextView) view(fee, "pay_result", R.id.tv_result)).getText());
        System.out.println("BAL " + ((TextView) view(fee, "pay", R.id.tv_reg_account_balance)).getText());
        System.out.println("acct " + api.accountBalance("20000001") + " due " + api.billDue(0, "1000000002") + " rows " + texts(view(fee, "pay_result", R.id.lyt_pay_info)) + " next " + texts(view(fee, "pay_result", R.id.btn_next)) + " remainder " + texts(view(fee, "pay", R.id.tv_pay_remainder)));
    }

    @Test
    public void oil() {
        IndexActivity index = startApp();
        logIn(index, "zhangsan", "111111");
        Activity fee = openFee(index, FeeType.FEE_OILCARD);
        System.out.println("OIL ACT " + fee + " " + ((cn.net.allario.android.activity.base.BaseActivity) fee).currentFragmentTag);
        ((EditFormatText) view(fee, "query", R.id.et_oilcard_no)).setText("1234567");
        ((EditFormatText) view(fee, "query", R.id.et_oilcard_name)).setText("张三");
        ((EditFormatText) view(fee, "query", R.id.et_contact_phone)).setText("13800000001");
        ((EditFormatText) view(fee, "query", R.id.et_pay_money)).setText("5");
        view(fee, "query", R.id.btn_query).performClick();
        System.out.println("OIL bounds toast " + ShadowToast.getTextOfLatestToast() + " field " + ((EditFormatText) view(fee, "query", R.id.et_pay_money)).getText());
        ((EditFormatText) view(fee, "query", R.id.et_pay_money)).setText("20");
        view(fee, "query", R.id.btn_query).performClick();
        try { waitUntil("oil pay", () -> shown(fee, "pay")); } catch (AssertionError e) { dump(fee); throw e; }
        pay(fee);
        try { waitUntil("oil result", () -> shown(fee, "pay_result")); } catch (AssertionError e) { dump(fee); throw e; }
        System.out.println("OIL RESULT " + texts(view(fee, "pay_result", R.id.lyt_pay_info)) + " oil " + api.oilBalance("1000113600001234567"));
    }

    @Test
    public void mobile() {
        IndexActivity index = startApp();
        logIn(index, "zhangsan", "111111");
        Activity fee = openFee(index, FeeType.FEE_MOBILE_RECHARGE);
        try { waitUntil("products", () -> cn.net.allario.android.account.FeeService.Holder.getInstance().hasItems()); } catch (AssertionError e) { dump(fee); throw e; }
        ((EditFormatText) view(fee, "query", R.id.et_recharge_phone)).setText("13800000001");
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) view(fee, "query", R.id.lyt_products);
        waitUntil("product cards", () -> rv.findViewHolderForAdapterPosition(1) != null);
        System.out.println("MOB grid " + texts(rv));
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cv_product).performClick();
        try { waitUntil("mob pay", () -> shown(fee, "pay")); } catch (AssertionError e) { dump(fee); throw e; }
        System.out.println("MOB order " + texts(view(fee, "pay", R.id.lyt_order_info)));
        pay(fee);
        try { waitUntil("mob result", () -> shown(fee, "pay_result")); } catch (AssertionError e) { dump(fee); throw e; }
        System.out.println("MOB RESULT " + texts(view(fee, "pay_result", R.id.lyt_pay_info)));
    }

    @Test
    public void wallet() {
        IndexActivity index = startApp();
        logIn(index, "zhangsan", "111111");
        Activity fee = openFee(index, FeeType.FEE_WALLET);
        System.out.println("WAL ACT " + fee + " " + ((cn.net.allario.android.activity.base.BaseActivity) fee).currentFragmentTag + " fin " + fee.isFinishing());
        ((EditFormatText) view(fee, "query", R.id.et_card_no)).setText("0000000002");
        ((EditFormatText) view(fee, "query", R.id.et_pay_money)).setText("30");
        view(fee, "query", R.id.btn_go_pay).performClick();
        try { waitUntil("wal pay", () -> shown(fee, "pay")); } catch (AssertionError e) { dump(fee); throw e; }
        System.out.println("WAL order " + texts(view(fee, "pay", R.id.lyt_order_info)));
        pay(fee);
        try { waitUntil("wal result", () -> shown(fee, "pay_result")); } catch (AssertionError e) { dump(fee); throw e; }
        System.out.println("WAL RESULT " + texts(view(fee, "pay_result", R.id.lyt_pay_info)) + " pending " + api.pendingLoad("8661080310000000002"));
    }

    @Test
    public void history() {
        IndexActivity index = startApp();
        logIn(index, "zhangsan", "111111");
        Activity fee = openFee(index, FeeType.FEE_ELECTRIC);
        ((EditFormatText) view(fee, "query", R.id.et_userno)).setText("1000000002");
        view(fee, "query", R.id.btn_query).performClick();
        waitUntil("the bill", () -> shown(fee, "query_result"));
        view(fee, "query_result", R.id.btn_go_pay).performClick();
        waitUntil("the pay modes", () -> shown(fee, "pay"));
        System.out.println("HIS pay view " + texts(view(fee, "pay", R.id.lyt_pay)));
        pay(fee);
        waitUntil("the result", () -> shown(fee, "pay_result"));
        view(fee, "pay_result", R.id.btn_next).performClick();
        System.out.println("HIS after next " + ((cn.net.allario.android.activity.base.BaseActivity) fee).currentFragmentTag);
        fee.onOptionsItemSelected(menuItem(fee, R.id.menu_fee_go_his));
        System.out.println("HIS tag " + ((cn.net.allario.android.activity.base.BaseActivity) fee).currentFragmentTag);
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) view(fee, "his", R.id.lyt_orders);
        waitUntil("rows", () -> rv.findViewHolderForAdapterPosition(0) != null);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lyt_order);
        System.out.println("HIS rows " + rv.getAdapter().getItemCount() + " " + texts(rv.findViewHolderForAdapterPosition(0).itemView));
        fee.onOptionsItemSelected(menuItem(fee, R.id.menu_fee_his_delete));
        waitUntil("rows", () -> rv.findViewHolderForAdapterPosition(0) != null && rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).isShown());
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("HIS after delete " + rv.getAdapter().getItemCount() + " noitem " + view(fee, "his", R.id.lyt_no_item).getVisibility());
    }

    @Test
    public void freq() {
        IndexActivity index = startApp();
        logIn(index, "zhangsan", "111111");
        index.findViewById(R.id.lyt_user_fees).performClick();
        Activity fees = front(index);
        System.out.println("FREQ act " + fees + " noitem " + fees.findViewById(R.id.tv_no_item).getVisibility());
        fees.onOptionsItemSelected(menuItem(fees, R.id.menu_fee_favorite_add));
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < popup.getListView().getAdapter().getCount(); i++) {
            if (FeeType.FEE_ELECTRIC.name.equals(((cn.net.allario.android.appsdk.open.entity.PopupMenuItem) popup.getListView().getAdapter().getItem(i)).getTitle())) {
                org.robolectric.Shadows.shadowOf(popup).clickOnItem(i);
            }
        }
        Activity fee = front(fees);
        System.out.println("FREQ fee " + fee);
        ((EditFormatText) view(fee, "query", R.id.et_userno)).setText("1000000002");
        view(fee, "query", R.id.btn_query).performClick();
        waitUntil("the bill", () -> shown(fee, "query_result"));
        fee.onOptionsItemSelected(menuItem(fee, R.id.menu_fee_add_user));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        try { waitUntil("added", () -> "加入成功".equals(ShadowToast.getTextOfLatestToast())); } catch (AssertionError e) { dump(fee); throw e; }
        fee.onBackPressed();
        fee.onBackPressed();
        System.out.println("FREQ fee finishing " + fee.isFinishing());
        index.findViewById(R.id.lyt_user_fees).performClick();
        Activity fees2 = front(index);
        android.widget.ListView lv = fees2.findViewById(R.id.lv_content);
        waitUntil("rows", () -> lv.getChildCount() > 0);
        System.out.println("FREQ rows " + lv.getCount() + " " + texts(lv.getChildAt(0)));
        pull(fees2);
        waitUntil("synced", () -> !((android.support.v4.widget.SwipeRefreshLayout) fees2.findViewById(R.id.lyt_refresh)).isRefreshing());
        System.out.println("FREQ after sync rows " + lv.getCount() + " " + texts(lv.getChildAt(0)) + " lsh " + cn.net.allario.android.database.DbManager.getInstance().userFees.get(0).lsh);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Activity direct = front(fees2);
        try { waitUntil("direct", () -> shown(direct, "query_result") && cn.net.allario.android.account.FeeService.Holder.getInstance().hasOrder()); } catch (AssertionError e) { dump(direct); throw e; }
        System.out.println("FREQ direct " + texts(view(direct, "query_result", R.id.lyt_info_content)));
        fees2.onOptionsItemSelected(menuItem(fees2, R.id.menu_fee_favorite_delete));
        waitUntil("rows", () -> lv.getChildCount() > 0 && lv.getChildAt(0).findViewById(R.id.iv_delete).isShown());
        lv.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        try { waitUntil("deleted", () -> fees2.findViewById(R.id.tv_no_item).isShown()); } catch (AssertionError e) { dump(fees2); throw e; }
        System.out.println("FREQ deleted");
    }

    private static android.view.MenuItem menuItem(Activity activity, int id) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.MenuItem item = ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar_common)).getMenu().findItem(id);
        System.out.println("MENU " + id + " visible " + item.isVisible());
        return item;
    }

    static void pull(Activity a) {
        try {
            java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((android.support.v4.widget.SwipeRefreshLayout) a.findViewById(R.id.lyt_refresh)).setRefreshing(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.lyt_refresh))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    void pay(Activity fee) {
        view(fee, "pay", R.id.btn_pay).performClick();
        AlertDialog pwd = ShadowAlertDialog.getLatestAlertDialog();
        ((EditFormatText) pwd.findViewById(cn.net.allario.android.appsdk.R.id.et_content)).setText("222222");
        pwd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString().replace("\n", "/") + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** Taps the fee type in the main screen's grid and returns the screen it opens. */
    private static Activity openFee(IndexActivity index, FeeType type) {
        GridView grid = index.findViewById(R.id.gv_fee);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((HashMap<?, ?>) grid.getAdapter().getItem(i)).get("menu") == type) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        return front(index);
    }

    static void dump(Activity a) {
        System.out.println("DUMP acct msg=" + cn.net.allario.android.account.AccountManager.getInstance().resultMessage.value);
        System.out.println("DUMP tag=" + ((cn.net.allario.android.activity.base.BaseActivity) a).currentFragmentTag + " toast=" + ShadowToast.getTextOfLatestToast());
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DUMP dialog=" + d + (d instanceof AlertDialog ? " msg=" + org.robolectric.Shadows.shadowOf((AlertDialog) d).getMessage() + " title=" + org.robolectric.Shadows.shadowOf((AlertDialog) d).getTitle() : "") + " showing=" + (d != null && d.isShowing()));
        cn.net.allario.android.account.FeeService fs = cn.net.allario.android.account.FeeService.Holder.getInstance();
        System.out.println("DUMP payInfo=" + (fs.payState == null ? null : fs.payState.payInfo.value) + " toaster=" + fs.toaster.value + " hint=" + cn.net.allario.android.account.PayAccounts.InstanceHolder.getInstance().hint.value);
    }

    private static View view(Activity activity, String tag, int id) {
        return activity.getFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    private static boolean shown(Activity activity, String tag) {
        Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible();
    }
}
