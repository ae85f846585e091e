/*
 * Runs a balance transfer between cards as a series of synchronous server calls that all read and
 * fill the one BalanceInfo held in transfer. The record list is cached in records. reset must run
 * before the setters or any verify step, because they write into transfer without creating it.
 * verifyReceiveAccount stores the server's serial number in transfer.accountName and the receiving
 * card serial in transfer.subject. verifyTransferSource and transferMoney send or compare these
 * values, so they rely on it running first. Each call returns a result and leaves a user-facing
 * message in notifier, which is empty on success.
 */
package cn.net.allario.android.account;

import cn.net.allario.android.appsdk.open.entity.FepRecvData;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.result.StateValue;
import cn.net.allario.android.model.balance.BalanceDiff;
import cn.net.allario.android.model.balance.BalanceInfo;
import cn.net.allario.android.c.g.account.AccountInfo;

import java.util.ArrayList;

/*
    账户转储管理器

    各操作为同步调用，结果通过返回值和notifier提供。
 */
public final class TransferManager {

    /**
     * The instance is created when Holder is first loaded, so all callers share one manager and
     * one transfer state.
     */
    public static final class Holder {
        private static TransferManager instance = new TransferManager();
        public static TransferManager getInstance(){return instance;}
    }

    protected String logTag = StringUtils.makeLogTag("",this.getClass());

    private TransferManager() {}

    ///////////////////////////////////////////////////////////////////////////////////////////////

    public ArrayList<BalanceDiff> records = null;

    ///////////////////////////////////////////////////////////////////////////////////////////////

    public BalanceInfo transfer = null;

    /**
     * Discards any earlier transfer state. Every later step writes into this object.
     */
    public final void reset() {
        transfer = new BalanceInfo();
    }

    /**
     * Copies the arguments into transfer exactly as written: the account name goes to remark, the
     * bank name to subject, the card number to balance and the subject to available. transfer must
     * be non-null here.
     */
    public final void setAccountInfo(String accountName, String bankName, long cardNo, long subject) {
        transfer.remark = accountName;
        transfer.subject = bankName;
        transfer.balance = cardNo;
        transfer.available = subject;
    }

    /**
     * The six arguments go, in order, into accountType, frozen, maximum, minimum, income and
     * expense of transfer.
     */
    public final void setCardInfo(String maxBalance, String minBalance, String dayLimit, String monthLimit, long cardEditTime, long publishTime) {
        transfer.accountType = maxBalance;
        transfer.frozen = minBalance;
        transfer.maximum = dayLimit;
        transfer.minimum = monthLimit;
        transfer.income = cardEditTime;
        transfer.expense = publishTime;
    }

    /**
     * Needs a logged-in account. The card password is encrypted by the NFC reader before it is
     * sent. On success the card id, card serial, card money and caution money are stored in
     * frozen, minimum, income and expense.
     */
    public final boolean verifyCard(String cardId, String cardPwd) {

        // 检查登录状态
        if (!AccountManager.getInstance().isLoggedIn()) {
            notifier.setValue("请先登录!"); return false;
        }

        try {
            // 加密输入的卡密码
            String transPwd = NfcCardReader.Holder.getInstance().encryptPassword(cardPwd);
            // 构建请求参数
            String params = "cardId="+cardId+"&cardPwd="+transPwd+"&randCode=FFFF";
            // 发起请求调用，校验缴费通卡
            FepRecvData data = ApiClient.InstanceHolder.getInstance().requestWithToken("2.1.77","/open/queryCardMoney", params);
            if (data == null) {
                notifier.setValue("执行\"校验缴费通卡\"失败!"); return false;
            }
            // 判上送结果
            if (data.getResult() == 1) { // 结果，成功
                transfer.frozen = cardId;
                transfer.minimum = data.getBase().getString("return_cardSeriNo");
                transfer.income = data.getBase().getLong("return_cardMoney");
                transfer.expense = data.getBase().getLong("return_cautionMoney");

                // 计算转储类型
                String type = "other";
                // For a logged-in user, the card serial is looked up among the session's cards: a
                // verified card gives "main", an unverified one gives "attach", and no match stays
                // "other". Otherwise the card counts as "card" only when its serial equals the
                // current card's account id.
                if (AccountManager.getInstance().isUserLogin()) {
                    AccountInfo ai = AccountManager.getInstance().loginSession.findCard(transfer.minimum);
                    if (ai != null) {
                        if (ai.verified) type = "main"; else type = "attach";
                    }
                } else {
                    if (transfer.minimum.equals(AccountManager.getInstance().loginSession.currentCard.accountId)) type = "card";
                }
                // The plain password is kept only for "other" cards, so that verifyTransferSource
                // can encrypt and send it later. Every other type stores "0", which
                // verifyTransferSource sends without encryption.
                if ("other".equals(type)) transfer.maximum = cardPwd; else transfer.maximum = "0";
                transfer.accountType = type;

                notifier.setValue(""); return true;

            } else {
                // A non-success reply passes the server's message and its display mode to
                // notifier.
                notifier.setValueAndState(data.getInfo(), data.getInfoDispMode()); return false;
            }
        } catch (Exception e) {
            notifier.setValue("执行\"校验缴费通卡\"出错!"); return false;
        }
    }

    /**
     * Checks the receiving account and opens the transfer on the server side. Its reply supplies
     * the serial number that the later steps send as lsh.
     */
    public final boolean verifyReceiveAccount(String bankNo) {

        boolean ret = false;

        try {
            // 复位流水号和状态
            transfer.accountName = ""; transfer.setEnabled(false);
            // 构建请求参数
            String params = "uId="+bankNo+"&bussinessType=2";
            // 发起请求调用，校验接收账号
            FepRecvData data = ApiClient.InstanceHolder.getInstance().requestWithToken("2.1.62","/open/balance_checkUMessage", params);
            if (data == null) {
                notifier.setValue("执行\"校验接受账号\"失败!"); return ret;
            }
            // 判上送结果
            if (data.getResult() == 1) { // 结果，成功
                // subject receives the receiving card serial, which verifyTransferSource compares
                // against the source card. Balance and available are set to -1 because this reply
                // does not carry them.
                transfer.bankName = bankNo;
                transfer.subject = data.getBase().getString("return_uMCardSeriNo");  // 解析并填充标识
                transfer.cardNo = data.getBase().getString("return_uId"); // 解析并填充标识
                transfer.balance = -1; transfer.available = -1; // 无法获取
                transfer.accountName = data.getBase().getString("lsh"); // 流水号
                ret = true;
                notifier.setValue("");
            } else {
                notifier.setValueAndState(data.getInfo(), data.getInfoDispMode());
            }
        } catch (Exception e) {
            notifier.setValue("执行\"校验接受账号\"出错!");
        }

        return ret;
    }


    /**
     * objName is used only to build the messages shown to the user.
     */
    public final boolean verifyTransferSource(String objName) {

        boolean ret = false;

        try {
            // 转储类型
            String srcType;
            // Only accountType "user0" gives source type "1". The four types that verifyCard
            // assigns all give "0".
            if ("user0".equals(transfer.accountType)) srcType = "1";
            else srcType = "0";

            // 构建请求参数
            String transPwd;
            // The password is encrypted only when maximum is non-empty and not "0". For example, a
            // main card stored as "0" by verifyCard is sent as "0", while the plain password kept
            // for an "other" card is encrypted here.
            if (!StringUtils.isEmpty(transfer.maximum) && !"0".equals(transfer.maximum)) { // 不是0时，才需要计算加密密码
                transPwd = NfcCardReader.Holder.getInstance().encryptPassword(transfer.maximum);
            } else {
                transPwd = transfer.maximum;
            }
            String params = "lsh="+transfer.accountName+"&cardId="+transfer.frozen+"&cardPwd="+transPwd+"&randCode=FFFF"+"&transferType="+srcType;
            // 发起请求调用，校验转账源
            FepRecvData data = ApiClient.InstanceHolder.getInstance().requestWithToken("2.1.63","/open/balance_checkSrcCard", params);
            if (data == null) {
                notifier.setValue("执行\"校验"+objName+"\"失败!"); return ret;
            }
            // 判上送结果
            if (data.getResult() == 1) { // 结果，成功
                // 按转储类型取得校验结果的信息
                if ("0".equals(srcType)) {
                    // The source serial returned by the server is compared with the receiving
                    // serial stored by verifyReceiveAccount; equal serials mean a transfer onto
                    // itself, which is refused. If subject was never filled, the equals call
                    // throws and the catch reports an error.
                    transfer.minimum = data.getBase().getString("cardSeriNo");
                    if (transfer.subject.equals(transfer.minimum)) {
                        notifier.setValue(objName+"与接受账号相同,不能转储!"); return ret;
                    }
                    transfer.income = data.getBase().getLong("cardMoney");
                    transfer.expense = data.getBase().getLong("cardCautionMoney");
                } else {
                    // Account sources only report a money amount, so expense keeps whatever it
                    // held before.
                    transfer.income = data.getBase().getLong("accountMoney");
                }
                // 判断是否有可转余额
                if (!transfer.isPositiveDifference()) {
                    notifier.setValue(objName+"没有可转余额!"); return ret;
                }
                ret = true;
            } else {
                notifier.setValueAndState(data.getInfo(), data.getInfoDispMode());
            }
        } catch (Exception e) {
            notifier.setValue("执行\"校验"+objName+"\"出错!");
        }

        return ret;
    }


    /**
     * Sends the amount and the channel together with the lsh from verifyReceiveAccount.
     */
    public final boolean transferMoney(String channel, long count) {
        boolean ret = false;

        try {
            transfer.count = count;
            transfer.channel = channel;

            // 构建请求参数
            String params = "lsh="+transfer.accountName+"&moveMoney="+transfer.count+"&alipayPwd="+transfer.channel;
            // 发起请求调用，转储
            FepRecvData data = ApiClient.InstanceHolder.getInstance().requestWithToken("2.1.64","/open/balance_move", params);
            if (data == null) {
                notifier.setValue("执行\"转储\"失败!"); return ret;
            }
            // 判上送结果
            if (data.getResult() == 1) { // 结果，成功
                // Stores the amount actually moved and sets the enabled flag again, which
                // verifyReceiveAccount cleared. The login and bound-card refreshes below run
                // synchronously. If either throws, the catch reports an error and the method
                // returns false even though the server accepted the transfer.
                transfer.sequence = data.getBase().getLong("realMoveMoney"); // 实际转储金额
                transfer.setEnabled(true); // 归位，整个转储业务流程结束
                // 更新登录信息
                AccountManager.getInstance().verifyLoginInfo();
                // 更新绑卡信息
                AccountManager.getInstance().refreshBindCards();
                notifier.setValue(""); return true;
            } else {
                notifier.setValueAndState(data.getInfo(), data.getInfoDispMode());
            }
        } catch (Exception e) {
            notifier.setValue("执行\"转储\"出错!");
        }

        return ret;
    }

    /**
     * Shared status holder. Each public call overwrites its value, and an empty string means the
     * last call succeeded.
     */
    public StateValue notifier = new StateValue("");

    /**
     * 查询转储记录，记录数据在成功后会存储，可以用来进行UI更新
     * （耗时操作）：需放在异步进程执行
     *
     * @param isFresh 是否强制刷新
     * @return 0-未执行或出错，1-执行成功，3-用户未登录，其他-服务端返回的结果
     */
    public final int queryTransferRecords(boolean isFresh) {
        // Starts at 0, so a null reply or an exception returns 0.
        int ret = 0; // 未执行

        // 检查登录状态
        if (!AccountManager.getInstance().isLoggedIn()) {
            notifier.setValue("请先登录!"); return 3;
        }

        // Uses the network only when nothing is cached or a refresh is forced. Otherwise it
        // returns 1 and keeps the cached list.
        if ((records == null || records.size() == 0) || isFresh) {
            // 执行查询，并保存结果
            try {
                String queryType = "0";
                // 封装请求参数
                String params = "startDay=0&endDay=0"+"&bussinessType="+queryType+"&getType=1";
                // 执行
                FepRecvData data = ApiClient.InstanceHolder.getInstance().requestWithToken("2.1.37","/account/getBalanceDetail", params);
                if (null != data) {
                    // Any server result other than 1 is returned unchanged, and the old list is
                    // left as it was.
                    ret = data.getResult();
                    if (ret != 1) {
                        notifier.setValueAndState(data.getInfo(), data.getInfoDispMode());
                    } else {
                        // allocate
                        records = new ArrayList<BalanceDiff>();
                        // load data
                        for (int i = 0; i < data.getrCount(); i++) {
                            // Each row is a comma-separated string. The limit -1 keeps trailing
                            // empty fields: "a,b,c,d,e,f,g," yields 8 fields and is kept, where
                            // the default split would give 7 and the row would be dropped. Rows
                            // without exactly 8 fields are skipped without a message. A successful
                            // reply always replaces the old list with a new one, even if it ends
                            // up empty.
                            String[] fields = data.getData().getString(i).split(",", -1);
                            if (fields.length == 8) {
                                BalanceDiff record = new BalanceDiff();
                                record.accountName = fields[0];
                                record.bankName = fields[1];
                                record.subject = fields[2];
                                record.amount = fields[3];
                                record.available = fields[4];
                                record.cardNo = fields[5];
                                record.holder = fields[6];
                                record.balance = fields[7];
                                // add data
                                records.add(record);
                            }
                        }
                        notifier.setValue("");// 成功
                    }
                } else {
                    notifier.setValue("执行\"查询转储记录\"失败!");
                }
            } catch (Exception e) {
                notifier.setValue("执行\"查询转储记录\"出错!");
            }
        } else {
            ret = 1; // not refresh
        }

        return ret;
    }
}
