/*
 * Holds one shared payment session for a bill: the pay modes and account groups the server offers,
 * the card or balance account the user picked, any discount amounts, and the outcome of paying. A
 * caller first calls setBill to reset state. fetchPayModes then asks the server for mode groups
 * and account names and hands off to loadAccounts, which parses them into card and balance account
 * lists filtered by the bill amount. getPayDisplay keeps the current selection or picks one
 * automatically. payWithPassword builds the payMode string, posts it to the endpoint for the
 * bill's fee type and, on success, records the order and refreshes the login session. All callers
 * share the single instance from InstanceHolder, and hint carries the user-facing message left by
 * each step.
 */
package cn.net.allario.android.account;

import android.util.SparseArray;

import cn.net.allario.android.appsdk.open.entity.FepRecvData;
import cn.net.allario.android.appsdk.open.utils.JsonUtils;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.constant.FeeType;
import cn.net.allario.android.constant.PayChannel;
import cn.net.allario.android.database.DbManager;
import cn.net.allario.android.result.StateValue;
import cn.net.allario.android.model.bill.Bill;
import cn.net.allario.android.model.bill.FeeBill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付账户数据
 */
public final class PayAccounts {

    protected String logTag = StringUtils.makeLogTag("", this.getClass());

    private PayAccounts() {
    }

    // 支付账户信息单例
    public static final class InstanceHolder {
        /**
         * Created eagerly when the holder class loads, so every caller shares one mutable session
         * and must call setBill before reusing it for another bill.
         */
        private static PayAccounts instance = new PayAccounts();

        public static PayAccounts getInstance() {
            return instance;
        }
    }

    // 支付账户信息
    public Bill context = null;                             // 账单对象
    public PayChannel payMethod = null;                     // 支付方式
    /**
     * Cleared on success and set to a readable message by loadAccounts, fetchPayModes and
     * payWithPassword on failure, so the UI can show it after any of those calls.
     */
    public StateValue hint = new StateValue("");            // 提示

    public boolean paid = false;                            // 是否已支付
    /**
     * getPayDisplay compares balances against this value and payWithPassword sends it. setBill
     * resets it to 0, at which point every listed account counts as sufficient.
     */
    public long payFee;                                     // 支付金额(分)
    /**
     * Maps a pay-mode code to its account group string, "type-id-balance|type-id-balance…", with
     * balances in fen, as parsed by loadAccounts.
     */
    private HashMap<String, String> payModeAccounts = new HashMap<>();               // 支付方式对应的账户
    /**
     * Keyed by the account type, the first field of each group entry, and used as the display name
     * of the account.
     */
    private HashMap<String, String> accountNames = new HashMap<>();                  // 账户名称

    /**
     * Each entry has the keys id, balance (fen as a decimal string), name and desc, as built in
     * loadAccounts.
     */
    public List<Map<String, String>> cardAccounts = new ArrayList<>();               // 卡账户列表
    public String cardAccountId;                  // 卡账户id
    public List<Map<String, String>> regAccounts = new ArrayList<>();                // 余额账号列表
    public String regAccountId;                   // 余额账户id

    /**
     * Any value above 0 makes payWithPassword append couponId to the pay modes.
     */
    public int couponCount;                                 // 可用优惠券数量
    private String couponId;                      // 选用优惠券id
    public int redPacketAmount;                             // 可用红包金额
    /**
     * pointsCount decides whether points are sent, and the value sent is pointsAmount.
     */
    public int pointsCount;                                 // 可用积分数量
    public int pointsAmount;                                // 可用积分金额

    private HashMap<String, String> payParams = new HashMap<>();                     // 支付参数
    public HashMap<String, String> extraInfo = new HashMap<>();                      // 额外信息

    /**
     * 当前账单
     *
     * @param bill 账单
     */
    public final void setBill(Bill bill) {
        // 账单相关
        context = bill;

        // 支付账户相关
        payModeAccounts.clear();
        // Mode groups and names are cleared so getAccountsByMode returns null until fetchPayModes
        // runs again.
        accountNames.clear();

        // 支付参数
        payParams.clear();
        extraInfo.clear();
        payFee = 0;
        couponCount = 0;
        redPacketAmount = 0;
        pointsCount = 0;
        pointsAmount = 0;
        couponId = "";

        // The account lists are not cleared here; loadAccounts clears them before rebuilding them.
        regAccountId = "";
        cardAccountId = "";

        // A null method makes getPayDisplay fall through to automatic selection.
        payMethod = null;
        hint.setValue("");
        paid = false;
    }

    /**
     * 保存支付方式账户
     *
     * @param m 支付方式代码
     * @param s 账户组
     */
    public final void putPayModeAccount(String m, String s) {
        payModeAccounts.put(m, s);
    }

    /**
     * 保存账户名称
     *
     * @param k 账户类型
     * @param v 账户名称
     */
    public final void putAccountName(String k, String v) {
        accountNames.put(k, v);
    }

    /**
     * 卡账户数量
     */
    public final int getCardAccountCount() {
        return cardAccounts.size();
    }

    /**
     * 余额账户数量
     */
    public final int getRegAccountCount() {
        return regAccounts.size();
    }

    /**
     * 选择卡账户
     *
     * @param index 列表位置
     * @return 选择是否变化
     */
    public final boolean selectCardAccount(int index) {
        // Returns true when either the id or the pay method changes, so switching from a balance
        // account to a card with a previously stored id still counts as a change.
        boolean result = false;

        // index must be valid for cardAccounts, or get throws; loadAccounts gives every entry an
        // id.
        String accountId = cardAccounts.get(index).get("id");
        // When this id is already selected under this pay method, nothing changes and false is
        // returned.
        if (!accountId.equals(cardAccountId) || payMethod != PayChannel.PAY_CARD_ACCOUNT) {
            // regAccountId keeps its old value; payWithPassword only reads the id that matches
            // payMethod.
            payMethod = PayChannel.PAY_CARD_ACCOUNT;
            cardAccountId = accountId;

            result = true;
        }
        return result;
    }

    /**
     * 选择余额账户
     *
     * @param index 列表位置
     * @return 选择是否变化
     */
    public final boolean selectRegAccount(int index) {
        boolean result = false;

        // Mirrors selectCardAccount for the balance account list, with the same index
        // precondition.
        String accountId = regAccounts.get(index).get("id");
        if (!accountId.equals(regAccountId) || payMethod != PayChannel.PAY_REG_ACCOUNT) {
            payMethod = PayChannel.PAY_REG_ACCOUNT;
            regAccountId = accountId;

            result = true;
        }
        return result;
    }

    /**
     * 获取支付账户信息组，支持提取账户数量
     */
    public final String getAccountsByMode(PayChannel payChannel) {
        // Returns null when no groups are loaded. A null channel returns the group count as text
        // (three modes give "3"); otherwise it returns the raw group string, or null when the
        // server sent none for that code.
        String accounts = null;
        if (payModeAccounts != null && payModeAccounts.size() != 0) {
            if (payChannel == null) {
                accounts = "" + payModeAccounts.size();
            } else {
                accounts = payModeAccounts.get(payChannel.code);
            }
        }
        return accounts;
    }

    /**
     * 从账户组筛选提取账户
     *
     * @return 0: 无支付方式, 1: 有可用账户, 2: 余额不足
     */
    public final int loadAccounts() {
        // Clearing first keeps repeated calls from duplicating entries.
        cardAccounts.clear();
        regAccounts.clear();

        int result = 0;
        // With no groups the result stays 0 and hint is left untouched.
        if (payModeAccounts.size() > 0) {
            // card account
            String data = payModeAccounts.get(PayChannel.PAY_CARD_ACCOUNT.code);
            if (data != null) {
                // The -1 limit keeps empty items; an empty item fails on svs[2] and is skipped by
                // the catch. With "A-1001-5000|B-1002-300" and a bill amount of 1000, only 1001 is
                // kept, with desc showing 50.00.
                String[] items = data.split("\\|", -1);
                for (String sv : items) {
                    try {
                        String[] svs = sv.split("-", -1);
                        long balance = Long.parseLong(svs[2]);
                        // Only accounts whose balance covers the whole bill amount are listed;
                        // context must have been set by setBill.
                        if (balance >= context.amount) {
                            Map<String, String> account = new HashMap<>();
                            account.put("id", svs[1]);
                            account.put("balance", String.valueOf(balance));
                            // The name is null when the type is missing from accountNames.
                            account.put("name", accountNames.get(svs[0]));
                            account.put("desc", "可用余额" + StringUtils.formatNumber(balance / 100D, "0.00") + "元");
                            cardAccounts.add(account);
                        }
                    } catch (Exception ex) {
                    }
                }
            }
            // reg account
            data = payModeAccounts.get(PayChannel.PAY_REG_ACCOUNT.code);
            if (data != null) {
                String datas[] = data.split("\\|", -1);
                for (String rv : datas) {
                    try {
                        String[] rvs = rv.split("-", -1);
                        long balance = Long.parseLong(rvs[2]);
                        if (balance >= context.amount) {
                            Map<String, String> rmap = new HashMap<>();
                            rmap.put("id", rvs[1]);
                            rmap.put("balance", String.valueOf(balance));
                            rmap.put("name", accountNames.get(rvs[0]));
                            rmap.put("desc", "可用余额" + StringUtils.formatNumber(balance / 100D, "0.00") + "元");
                            regAccounts.add(rmap);
                        }
                    } catch (Exception ex) {
                    }
                }
            }

            // Returns 1 if any account of either kind qualifies, otherwise 2 with the
            // insufficient-balance hint.
            if (regAccounts.size() > 0 || cardAccounts.size() > 0) {
                hint.setValue("");
                result = 1;
            } else {
                hint.setValue("可支付的余额不足!请先充值或调整余额!");
                result = 2;
            }
        }
        return result;
    }

    /**
     * 获取支付方式列表
     *
     * @return 0: 异常或无支付方式, 1: 有可用账户, 2: 失败或余额不足, 3: 服务端返回状态3
     */
    public final int fetchPayModes() {
        int result = 0;
        try {
            // 获取支付方式列表
            final FepRecvData rtData = ApiClient.InstanceHolder.getInstance().requestWithToken(
                    "2.1.15",
                    "/account/getPayMode",
                    "lsh=" + context.remark +
                            "&payFee=" + context.amount);
            // Null or -1 gives 2 with a network hint; any other non-1 status shows the server's
            // message and returns 2, except status 3, which returns 3.
            if (rtData == null || rtData.getResult() != 1) {
                result = 2;
                if (rtData == null || rtData.getResult() == -1) {
                    hint.setValue("申请支付失败！请检查网络！");
                } else {
                    hint.setValueAndState(rtData.getInfo(), rtData.getInfoDispMode());
                    if (rtData.getResult() == 3) {
                        result = 3;
                    }
                }
            } else {
                // 记录支付方式
                final JSONObject fb = rtData.getBase();
                payModeAccounts.clear();
                // base holds rCount plus keys "1" through rCount, each "code,accountGroup". A JSON
                // or split error here goes to the outer catch and returns 0, possibly leaving
                // payModeAccounts partly filled.
                for (int i = 1, iMax = fb.getInt("rCount"); i <= iMax; i++) {
                    String[] data = fb.getString(String.valueOf(i)).split(",", -1);
                    payModeAccounts.put(data[0], data[1]);
                }
                // 记录账户名称
                try {
                    // Names come from the data array as "type,name" pairs. The old names are
                    // replaced only when aCount is above 0, and parse errors are ignored, so a
                    // partial set may remain.
                    final int aCount = rtData.getrCount();
                    if (aCount > 0) {
                        accountNames.clear();
                        for (int index = 0; index < aCount; index++) {
                            String[] data = rtData.getData().getString(index).split(",", -1);
                            accountNames.put(data[0], data[1]);
                        }
                    }
                } catch (Exception ex) {
                }

                // 提取可用账户列表
                result = loadAccounts();
            }
        } catch (Exception ex) {
            hint.setValue("申请支付执行失败！");
        }
        return result;
    }

    /**
     * 获取界面显示值
     *
     * @return 0: 卡账户余额, 1: 余额账户余额, 2: 余额账户名称
     */
    public final SparseArray<String> getPayDisplay() {
        // Every slot starts as "", so callers never get null for an unused slot.
        SparseArray<String> display = new SparseArray<>(3);
        display.put(0, "");
        display.put(1, "");
        display.put(2, "");

        // First phase: the current selection survives only if its id is still listed and its
        // balance covers payFee.
        if (payMethod != null) {
            Map<String, String> m;
            // 判断卡账户是否可用
            if (cardAccounts.size() > 0 && payMethod == PayChannel.PAY_CARD_ACCOUNT) {
                for (int i = 0; i < cardAccounts.size(); i++) {
                    m = cardAccounts.get(i);
                    // Balances were stored as strings by loadAccounts; a parse error here is not
                    // caught.
                    long bal = Long.parseLong(m.get("balance"));
                    if (cardAccountId.equals(m.get("id")) && bal >= payFee) {
                        display.put(0, StringUtils.formatNumber(bal / 100D, "0.00"));
                        break;
                    }
                }
            }
            // 判断帐户余额是否足够
            if (regAccounts.size() > 0 && payMethod == PayChannel.PAY_REG_ACCOUNT) {
                for (int i = 0; i < regAccounts.size(); i++) {
                    m = regAccounts.get(i);
                    long bal = Long.parseLong(m.get("balance"));
                    if (regAccountId.equals(m.get("id")) && bal >= payFee) {
                        display.put(1, StringUtils.formatNumber(bal / 100D, "0.00"));
                        display.put(2, m.get("name"));
                        break;
                    }
                }
            }

            // 判断是否需重选支付方式
            if (StringUtils.isEmpty(display.get(0)) && StringUtils.isEmpty(display.get(1))) {
                payMethod = null;
            }
        }

        if (payMethod == null) {
            // 默认优先卡账户
            if (cardAccounts.size() > 0) {
                // Picks the first card covering payFee. With payFee 2000 and balances 1500 and
                // 3000, index 1 is chosen and slot 0 shows "30.00". selectCardAccount sets
                // payMethod, so the balance phase below is skipped.
                for (int i = 0; i < cardAccounts.size(); i++) {
                    Map<String, String> m = cardAccounts.get(i);
                    long bal = Long.parseLong(m.get("balance"));
                    if (bal >= payFee) {
                        selectCardAccount(i);
                        display.put(0, StringUtils.formatNumber(bal / 100D, "0.00"));
                        break;
                    }
                }
            }
        }

        // Reached only when no card account covers payFee.
        if (payMethod == null) {
            // 而后为余额账户
            if (regAccounts.size() > 0) {
                for (int i = 0; i < regAccounts.size(); i++) {
                    Map<String, String> m = regAccounts.get(i);
                    long bal = Long.parseLong(m.get("balance"));
                    if (bal >= payFee) {
                        selectRegAccount(i);
                        display.put(1, StringUtils.formatNumber(bal / 100D, "0.00"));
                        display.put(2, m.get("name"));
                        break;
                    }
                }
            }
        }

        return display;
    }

    /**
     * 执行支付
     *
     * @param password 支付密码
     * @return 服务端返回状态, 0: 失败
     */
    public final int payWithPassword(String password) {
        int result = 0;
        try {
            // 生成支付方式
            String payModes = "";
            payParams.clear();
            // With no method selected, payModes stays empty and the request is still sent.
            if (payMethod != null) {
                // reg account
                if (payMethod == PayChannel.PAY_REG_ACCOUNT) {
                    payParams.put(PayChannel.PAY_REG_ACCOUNT.code, regAccountId + "-" + payFee);
                    payModes = PayChannel.PAY_REG_ACCOUNT.code + "-" + regAccountId + "-" + payFee;
                }
                // card account
                if (payMethod == PayChannel.PAY_CARD_ACCOUNT) {
                    payParams.put(PayChannel.PAY_CARD_ACCOUNT.code, cardAccountId + "-" + payFee);
                    payModes = PayChannel.PAY_CARD_ACCOUNT.code + "-" + cardAccountId + "-" + payFee;
                }
                // coupon
                if (couponCount > 0) {
                    payParams.put(PayChannel.PAY_COUPON.code, couponId);
                    payModes += "|" + PayChannel.PAY_COUPON.code + "-" + couponId;
                }
                // red packet
                if (redPacketAmount > 0) {
                    payParams.put(PayChannel.PAY_REDPACKET.code, "" + redPacketAmount);
                    payModes += "|" + PayChannel.PAY_REDPACKET.code + "-" + redPacketAmount;
                }
                // points
                if (pointsCount > 0) {
                    payParams.put(PayChannel.PAY_POINTS.code, "" + pointsAmount);
                    payModes += "|" + PayChannel.PAY_POINTS.code + "-" + pointsAmount;
                }
            }

            FepRecvData rtData = null;
            ApiClient apiClient = ApiClient.InstanceHolder.getInstance();
            // context must be a FeeBill; a failed cast is caught below and gives 0 with the error
            // hint.
            FeeType feeType = FeeType.fromCode(((FeeBill) context).config.target.feeId);
            String version = "";
            String url = "";
            String lsh = context.remark;
            long payfee = payFee;
            // Each fee type maps to its own API version and path; unlisted types leave url empty.
            switch (feeType) {
                case FEE_MOBILE:
                    version = "2.1.11";
                    url = "/account/payPhone";
                    break;
                case FEE_WATER:
                    version = "2.1.39";
                    url = "/account/payWater";
                    break;
                case FEE_ELECTRIC:
                    version = "2.1.40";
                    url = "/account/payElectric";
                    break;
                case FEE_GAS:
                    version = "2.1.41";
                    url = "/account/payGas";
                    break;
                case FEE_PHONE:
                    version = "2.1.42";
                    url = "/account/payFixedTel";
                    break;
                case FEE_INTERNET:
                    version = "2.1.43";
                    url = "/account/payBroadband";
                    break;
                case FEE_CATV:
                    version = "2.1.97";
                    url = "/account/payCableTV";
                    break;
                case FEE_OILCARD:
                    version = "2.1.19";
                    url = "/account/rechargeOil";
                    break;
                case FEE_WALLET:
                    version = "2.1.23";
                    url = "/account/rechargeElecWallet";
                    break;
                case FEE_MOBILE_RECHARGE:
                    version = "2.1.101";
                    url = "/account/ComfirmRechargeMoney";
                    break;
            }
            // An empty url sends nothing, so rtData stays null and the payment reports failure
            // with result 0.
            if (!url.isEmpty()) {
                // The amount sent is payFee, not context.amount, and lsh is taken from
                // context.remark.
                rtData = apiClient.requestWithToken(
                        version,
                        url,
                        "payFee=" + payfee +
                                "&lsh=" + lsh +
                                "&alipayPwd=" + password +
                                "&payMode=" + payModes);
            }

            if (rtData == null) {
                result = 0;
                hint.setValue("支付执行失败！");
            } else {
                // The server status is returned as-is; only 1 is treated as paid, and other values
                // show the server's message.
                result = rtData.getResult();
                if (result == 1) {
                    // On success the pay modes, amount, raw response, time and "ok" are copied
                    // into the bill config and saved locally before any response extras are
                    // parsed.
                    paid = true;

                    ((FeeBill) context).config.setPayMode(payModes);                       // 支付条件
                    ((FeeBill) context).config.payMoney = payFee;                          // 支付金额
                    ((FeeBill) context).config.setPayResult(rtData.getJsonString());       // 结果记录
                    ((FeeBill) context).config.setPayTime(StringUtils.getCurrDateTime());  // 支付时间
                    ((FeeBill) context).config.setPayStatus("ok");                         // 支付状态

                    // 本地保存支付信息
                    DbManager.getInstance().saveFeeOrder(((FeeBill) context).config);

                    final JSONObject base = rtData.getBase();

                    // Uses the same "key,value" layout as fetchPayModes; a parse error leaves
                    // extraInfo partial and does not undo the successful payment.
                    try {
                        extraInfo.clear();
                        for (int i = 1, iMax = base.getInt("rCount"); i <= iMax; i++) {
                            String[] data = base.getString(String.valueOf(i)).split(",", -1);
                            extraInfo.put(data[0], data[1]);
                        }
                    } catch (Exception ex) {
                    }

                    // 校验itemMac
                    String itemMac = JsonUtils.getString(base, "itemMac", null);
                    // When the server's itemMac differs from the session's, the fee item is synced
                    // to the local database if addCommonType is "1", then the new value is stored
                    // so a later payment with the same value skips the sync.
                    if (StringUtils.isNotEmpty(itemMac)) {
                        if (!itemMac.equals(AccountManager.getInstance().loginSession.itemMac)) {
                            // 如果是添加常用缴费项目则添加到本地数据库
                            if ("1".equals(JsonUtils.getString(base, "addCommonType", ""))) {
                                DbManager.getInstance().syncUserFee(((FeeBill) context).config.target);
                            }

                            AccountManager.getInstance().loginSession.itemMac = itemMac;
                        }
                    }

                    // 重新获取登录信息
                    AccountManager.getInstance().verifyLoginInfo();
                    // 同步常用项目
                    AccountManager.getInstance().syncFrequentItems(false);
                    // 同步绑定银行卡
                    AccountManager.getInstance().refreshBindCards();

                    hint.setValue("");
                } else {
                    hint.setValueAndState(rtData.getInfo(), rtData.getInfoDispMode());
                }
            }
        } catch (Exception ex) {
            // Any exception sets the error hint; result keeps whatever value it had reached.
            hint.setValue("支付执行出错！");
        }

        return result;
    }
}
