/*
 * Each test writes through DbManager, or through the PushMsgDao and CardDao built on its database,
 * and then asserts on what the app's screens would read back. The manager is reached through
 * DbManager.getInstance(). Setting DbManager.instance to null before a read makes the next
 * getInstance() build a new manager, so that read does not go through the instance that did the
 * writes. Frequent items are kept per user id, so the tests for them log in first through logIn.
 * The helpers target and order build the rows the tests save, all of the water fee type.
 */
package cn.net.allario.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import cn.net.allario.android.AppTestBase;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.app.JftApp;
import cn.net.allario.android.constant.ConfigKey;
import cn.net.allario.android.constant.FeeType;
import cn.net.allario.android.db.dao.CardDao;
import cn.net.allario.android.db.dao.PushMsgDao;
import cn.net.allario.android.fee.model.ContactInfo;
import cn.net.allario.android.fee.model.FeeOrder;
import cn.net.allario.android.fee.model.FeeTarget;
import cn.net.allario.android.model.sms.RealNameInfo;
import cn.net.allario.android.result.account.CardInfo;
import cn.net.allario.android.result.account.UserInfo;
import cn.net.allario.android.result.fee.FeeQueryResult;

/**
 * The app's database as the managers and screens use it through DbManager, each table DbHelper
 * creates written and read back; "a restart" drops DbManager as the app's process end does.
 */
public class DbManagerTest extends AppTestBase {

    /**
     * Every FeeTarget built by target() carries this fee code, and each history or frequent-item
     * query below asks for the same code.
     */
    private static final int WATER = FeeType.FEE_WATER.code;

    @Test
    public void aSettingOutlivesARestartWithTheLastValueSaved() {
        // The same key is saved twice, and the read after the restart must give "1", not "0", so
        // the second save has to replace the first.
        DbManager.getInstance().saveSetting(ConfigKey.AgreeBankProtocol.keyId, "0");
        DbManager.getInstance().saveSetting(ConfigKey.AgreeBankProtocol.keyId, "1");
        // With the singleton dropped, getInstance() creates a new DbManager, so the value is read
        // through a fresh instance, as after the app's process ends.
        DbManager.instance = null;
        assertEquals("1", DbManager.getInstance().getSetting(ConfigKey.AgreeBankProtocol.keyId));
    }

    @Test
    public void theLoginHistoryKeepsCardAndUserLoginsApartOneRowEach() {
        // each login records its id and type as the session's initAuth does
        new CardInfo().initAuth("1", "3300002010000001", 0);
        new UserInfo().initAuth("1", "zhangsan", 1);
        // The same user login a second time: the assertion below expects one "zhangsan" row, so a
        // repeated login must not add a row.
        new UserInfo().initAuth("1", "zhangsan", 1);
        List<String> cards = new ArrayList<>(), users = new ArrayList<>();
        // The card login was recorded with type 0 and the user logins with type 1. The lists are
        // read with 0 and -1, and each must hold only its own id.
        DbManager.getInstance().getFeeAreas(0).forEach(login -> cards.add(login.text));
        DbManager.getInstance().getFeeAreas(-1).forEach(login -> users.add(login.text));
        assertEquals(List.of("3300002010000001"), cards);
        assertEquals(List.of("zhangsan"), users);
    }

    @Test
    public void theFeeHistoryListsTheUsersAndTheGuestsOrdersNewestFirstWithThePayment() {
        DbManager db = DbManager.getInstance();
        FeeOrder paid = order("zhangsan", "Q1", "2024-05-02 10:00:00");
        db.saveFeeOrder(paid);  // the bill as queried
        // The same order is saved again with its payment filled in. The history below expects two
        // orders, not three, and carries the paid fields, so the second save must update the first
        // row.
        paid.payMoney = 5000;
        paid.setPayTime("2024-05-02 10:01:00");
        paid.setPayStatus("ok");
        db.saveFeeOrder(paid);  // and as paid
        // A guest's order (empty uid) is listed with the user's orders. lisi's order Q3 is the
        // newest by time but belongs to another uid, so it must be left out.
        db.saveFeeOrder(order("", "Q2", "2024-05-01 09:00:00"));
        db.saveFeeOrder(order("lisi", "Q3", "2024-05-03 08:00:00"));
        List<FeeOrder> history = db.queryFeeOrders("zhangsan", WATER, 0);
        assertEquals(2, history.size());
        // The orders are newest first by queryTime: Q1 (2024-05-02 10:00) comes before Q2
        // (2024-05-01 09:00).
        assertEquals(paid.id, history.get(0).id);
        assertEquals("ok", history.get(0).payStatus);
        assertEquals(5000, history.get(0).payMoney);
        // The account comes from the target that order() gave the row, read back as part of the
        // stored order.
        assertEquals("2000000001", history.get(0).target.userId);
        assertEquals("Q2", history.get(1).queryLsh);
        assertEquals(1, db.queryFeeOrders("zhangsan", WATER, 1).size());  // the next page
    }

    @Test
    public void aPaidAccountIsOneFrequentItemThatOutlivesARestart() {
        String uid = logIn();
        DbManager.getInstance().syncUserFee(target(uid, "L1", "2000000001", "张三"));
        // Both items share the fee type, area and account 2000000001 and differ only in serial and
        // name. The list must therefore hold one item, the one saved last.
        DbManager.getInstance().syncUserFee(target(uid, "L2", "2000000001", "张三丰"));  // paid again, new item serial
        DbManager.instance = null;
        List<FeeQueryResult> items = DbManager.getInstance().getUserFeeOrders(WATER);
        assertEquals(1, items.size());
        assertEquals("L2", items.get(0).request.lsh);
        assertEquals("张三丰", items.get(0).request.userName);
    }

    @Test
    public void theServersItemListReplacesTheLocalOneAndItsCheckCodeIsKept() {
        String uid = logIn();
        DbManager db = DbManager.getInstance();
        db.saveCardReal(uid, "mac1");  // as an item added from a bill is kept
        db.syncUserFee(target(uid, "L1", "2000000001", ""));
        db.syncUserFee(target(uid, "L2", "2000000002", ""));
        // Between loadUserFees and commitUserFees the test marks only L1 and L3. The assertion
        // after the restart expects exactly those two, in that order, so the unmarked L2 must be
        // dropped.
        db.loadUserFees();
        // as AccountManager.syncFrequentItems applies the server's list: L1 still there, L3 new, L2 gone
        db.markUserFee(target(uid, "L1", "2000000001", ""));
        db.markUserFee(target(uid, "L3", "2000000003", ""));
        // A second saveCardReal for the same uid during the replacement. The check read back must
        // be the later "mac2", with the uid in name and the code in phone.
        db.saveCardReal(uid, "mac2");
        db.commitUserFees();
        DbManager.instance = null;
        List<String> serials = new ArrayList<>();
        DbManager.getInstance().getUserFeeOrders(WATER).forEach(item -> serials.add(item.request.lsh));
        assertEquals(List.of("L1", "L3"), serials);
        // loadCardReals is called on the fresh instance before its cardReals list is read.
        DbManager.getInstance().loadCardReals();
        ContactInfo check = DbManager.getInstance().cardReals.get(0);
        assertEquals(uid + "/mac2", check.name + "/" + check.phone);
    }

    @Test
    public void theUnreadCountTakesTheUsersTheDevicesAndPublicMessagesUntilRead() {
        DbManager db = DbManager.getInstance();
        PushMsgDao inbox = new PushMsgDao(db.database);  // as the push client stores what arrives
        // Four messages are stored: to the user, to this device's push id, to no one (public) and
        // to another user. The count for zhangsan expects 3, which leaves out lisi's.
        String mine = inbox.insertMessage("zhangsan", "2024-05-01 08:00:00", "t", "账单", "{}", "1");
        inbox.insertMessage(JftApp.getInstance().getPushId(), "2024-05-01 08:00:00", "t", "设备", "{}", "1");
        inbox.insertMessage("", "2024-05-01 08:00:00", "t", "公告", "{}", "1");
        inbox.insertMessage("lisi", "2024-05-01 08:00:00", "t", "别人的", "{}", "1");
        assertEquals(3, db.countFeeOrders("zhangsan"));
        // The id that insertMessage returned marks the message as read, so one fewer is counted.
        db.deleteFeeOrder(mine);  // opened from the list
        assertEquals(2, db.countFeeOrders("zhangsan"));
    }

    @Test
    public void aCardsRealNameOnceKnownIsReadBackLocally() {
        CardDao cards = new CardDao(DbManager.getInstance().database);
        // A card that has never been saved reads back as an object with authState -1, not as null.
        assertEquals(-1, cards.queryCard("8661080310000000001").authState);
        cards.saveCardWithType("8661080310000000001", "张三", "36010219900101123X", "居民身份证");
        RealNameInfo known = cards.queryCard("8661080310000000001");
        // After saveCardWithType, the same card number gives authState 1 and the stored name and
        // certificate number.
        assertEquals(1, known.authState);
        assertEquals("张三/36010219900101123X", known.realName + "/" + known.certCode);
    }

    /** A logged-in user as the login screen leaves it; the frequent items are kept per user id. */
    private static String logIn() {
        // A user login (type 1) with the password "111111". The assertion makes a failed login
        // stop the test here, not at its item checks.
        assertTrue(AccountManager.getInstance().login("1", "zhangsan", 1, "111111"));
        // This id is what target() stores as each frequent item's uid.
        return AccountManager.getInstance().getLoginId();
    }

    /**
     * Builds a water target in area 360100 for the given account. lsh is the item serial that the
     * frequent-item tests compare.
     */
    private static FeeTarget target(String uid, String lsh, String account, String name) {
        FeeTarget target = new FeeTarget();
        target.setUid(uid);
        target.setLsh(lsh);
        target.feeId = WATER;
        target.setAreaCode("360100");
        target.setUserId(account);
        target.setUserName(name);
        return target;
    }

    private static FeeOrder order(String uid, String queryLsh, String queryTime) {
        FeeOrder order = new FeeOrder();
        // The order id is derived from the query serial, so "Q1" gives "Q1-id". Every order
        // targets account 2000000001, which the history test reads back.
        order.setId(queryLsh + "-id");
        order.target = target(uid, "", "2000000001", "");
        order.queryLsh = queryLsh;
        order.queryTime = queryTime;
        return order;
    }
}
