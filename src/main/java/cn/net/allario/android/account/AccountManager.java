/*
 * Keeps the app's single login state and wraps each account request to the server: login, session
 * checks, frequent payment items, bound cards, bank cards, profile updates, real-name
 * authentication and logout. Every request goes through ApiClient with a command code and a path,
 * and a reply result of 1 means success. Any other outcome becomes a text in resultMessage, whose
 * empty value is read as success both by callers and by the internal chain of calls. loginSession
 * holds the current UserInfo, CardInfo or AttachInfo, and its type string decides which steps
 * apply; many methods first check isLoggedIn or isUserLogin. A login runs resetSession, the
 * request, applyLoginResult and then onLoginSuccess, which pulls frequent items, bound cards and,
 * for user logins, the profile and bank cards. List replies arrive as delimited rows split by
 * position, and DbManager caches are kept in step through checksum values the server returns.
 */
package cn.net.allario.android.account;

import cn.net.allario.android.app.JftApp;
import cn.net.allario.android.appsdk.open.entity.FepRecvData;
import cn.net.allario.android.appsdk.open.utils.JsonUtils;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.constant.FeeType;
import cn.net.allario.android.database.DbManager;
import cn.net.allario.android.db.dao.CardDao;
import cn.net.allario.android.db.dao.UserFeesDao;
import cn.net.allario.android.fee.model.ContactInfo;
import cn.net.allario.android.fee.model.FeeTarget;
import cn.net.allario.android.result.StateValue;
import cn.net.allario.android.model.sms.RealNameInfo;
import cn.net.allario.android.model.sms.SmsCodeState;
import cn.net.allario.android.model.sms.TradeRecord;
import cn.net.allario.android.c.g.account.AccountInfo;
import cn.net.allario.android.result.account.AccountBase;
import cn.net.allario.android.result.account.AttachInfo;
import cn.net.allario.android.result.account.CardInfo;
import cn.net.allario.android.result.account.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 登录账号管理类
 */
public final class AccountManager {

    /**
     * Selects the bound-card query in refreshBindCards. A value of 0 takes the older endpoint and
     * looks up real-name data card by card through queryRealNameInfo. Any other value takes the
     * newer endpoint, whose rows carry the real-name flags themselves. It starts at 1 here.
     */
    private static int bindCardVersion = 1;
    protected String logTag = StringUtils.makeLogTag("", getClass());
    /**
     * 实名认证申请信息
     */
    public SmsCodeState authInfo = new SmsCodeState();

    /**
     * 用户登录时间
     */
    private Date loginTime = null;

    /**
     * 银行卡查询时间
     */
    private Date bankCardQueryTime = null;

    /**
     * 最后操作结果消息
     */
    public StateValue resultMessage = new StateValue("");

    /**
     * 当前登录会话
     */
    public AccountBase loginSession = null;

    /**
     * 当前账号交易记录
     */
    public ArrayList<TradeRecord> tradeDetails;

    /**
     * 单例模式
     */

    private static final class SingletonHolder {

        /**
         * Created when SingletonHolder is first touched, which happens on the first getInstance
         * call. The JVM runs class initialization once and under a lock, so concurrent first calls
         * still see one instance.
         */
        private static AccountManager instance = new AccountManager();
    }

    /**
     * Returns the one AccountManager. The private constructor is only called from SingletonHolder,
     * so this object and SingletonHolder.instance, which several methods below use directly, are
     * the same.
     */
    public static AccountManager getInstance() {
        return SingletonHolder.instance;
    }

    // 构造方法
    private AccountManager() {
    }

    /**
     * 重置登录会话信息
     *
     */
    public final void resetSession() {
        // Dropping the session makes every isLoggedIn check fail until a new login result is
        // applied. The fresh SmsCodeState discards any pending real-name application, including
        // the serial that sendAuthPhoneCode and confirmAuthPhoneCode send.
        loginSession = null;
        loginTime = null;
        authInfo = new SmsCodeState();
        // Reloads the stored fee items through DbManager. bankCardQueryTime and tradeDetails are
        // not touched here; onLoginSuccess forces a bank-card reload anyway.
        DbManager.getInstance().loadUserFees();
    }

    /**
     * 根据帐号字符串判断帐号类型
     *
     * @param account 帐号字符串
     * @return 帐号类型
     */
    public static int getAccountType(String account) {
        // Starts at 20, which is the value a numeric string keeps unless it is an 11-digit number
        // beginning with 1. Worked cases: empty gives 0, 13800000000 gives 21, 12345 gives 20 and
        // alice gives 11. A string with an @ that StringUtils.isEmail accepts gives 31; one it
        // rejects gives 30.
        int accountType = 20;
        if (!StringUtils.isNotEmpty(account)) {
            accountType = 0;
        } else if (StringUtils.isNumber(account)) {
            // The length and leading-digit test runs only on all-digit strings, so 12 digits or a
            // leading 2 fall through with 20.
            if (account.length() == 11 && account.charAt(0) == '1') {
                accountType = 21;// Phone
            }
        } else if (account.indexOf('@') == -1) {
            // Reached only by non-numeric strings without an @, which are taken as user names.
            accountType = 11;// UserName
        } else if (StringUtils.isEmail(account)) {
            accountType = 31;// Email
        } else {
            accountType = 30;// Invalid email
        }
        return accountType;
    }

    /**
     * 判断用户是否已登录
     *
     * @return true表示登录
     */
    public final boolean isLoggedIn() {
        // A session object alone is not enough: its type string must also be non-empty. The three
        // checks below then compare that string with user, card and attach.
        return (loginSession != null && StringUtils.isNotEmpty(loginSession.type));
    }

    /**
     * 判断是否用户登录方式
     *
     * @return true表示是
     */
    public final boolean isUserLogin() {
        return (isLoggedIn() && "user".equals(loginSession.type));
    }

    /**
     * 判断是否记名卡登录方式
     *
     * @return true表示是
     */
    private boolean isCardLogin() {
        return (isLoggedIn() && "card".equals(loginSession.type));
    }

    /**
     * 判断是否绑定卡登录方式
     *
     * @return true表示是
     */
    public final boolean isAttachLogin() {
        return (isLoggedIn() && "attach".equals(loginSession.type));
    }

    /**
     * 返回当前的帐号ID
     */
    public final String getLoginId() {
        // Returns an empty string when nobody is logged in. User sessions answer with their
        // userId. Card and attach sessions answer with the account id of currentCard.
        String accountId = "";
        if (isLoggedIn()) {
            if (isUserLogin()) {
                accountId = ((UserInfo) loginSession).userId;
            } else {
                // Every non-user session reaches this line, so card and attach logins need
                // currentCard to be non-null here or the call throws. refreshBindCards assigns
                // currentCard when a verified card is returned.
                accountId = loginSession.currentCard.accountId;
            }
        }
        return accountId;
    }

    /**
     * 成功登录后获取输出状态
     *
     * @param resultData 返回数据
     * @return 成功返回true
     */
    private boolean applyLoginResult(String account, String userCode, int userId, FepRecvData resultData) throws JSONException {
        // Products listed in productOff are flagged before the mode is read, so they are flagged
        // even when the mode turns out to be unknown. A missing productOff falls back to an empty
        // string and flags nothing.
        applyProductOffList(JsonUtils.getString(resultData.getBase(), "productOff", ""));
        boolean success = false;
        // org.json getString throws JSONException when loginMode is absent. The method declares
        // that exception, so the callers' catch blocks write their own error text. Modes 1, 2 and
        // 3 map to user, card and attach sessions.
        switch (resultData.getBase().getString("loginMode")) {
            case "1":
                UserInfo userSession = null;
                // An existing session of the same kind is reused and re-parsed; otherwise a new
                // one is built. The new one replaces loginSession before parsing, so loginSession
                // has already switched even if parsing then reports an error. login and
                // refreshLoginInfo call resetSession first, so they always take the new-object
                // path.
                if (!isUserLogin()) {
                    userSession = new UserInfo();
                    userSession.initAuth(account, userCode, userId);
                    loginSession = userSession;
                } else {
                    userSession = (UserInfo) loginSession;
                }
                // parseData returns an error text. An empty text marks the parse as good and is
                // the only way success becomes true in this branch.
                resultMessage.setValue(userSession.parseData(resultData));
                if (resultMessage.empty) {
                    success = true;
                }
                break;
            case "2":
                CardInfo cardSession = null;
                // Same reuse-or-create rule as the user branch, applied to card sessions.
                if (!isCardLogin()) {
                    cardSession = new CardInfo();
                    cardSession.initAuth(account, userCode, userId);
                    loginSession = cardSession;
                } else {
                    cardSession = (CardInfo) loginSession;
                }
                resultMessage.setValue(cardSession.parseData(resultData));
                if (resultMessage.empty) {
                    success = true;
                }
                break;
            case "3":
                AttachInfo attachSession = null;
                // Same reuse-or-create rule, applied to attach sessions.
                if (!isAttachLogin()) {
                    attachSession = new AttachInfo();
                    attachSession.initAuth(account, userCode, userId);
                    loginSession = attachSession;
                } else {
                    attachSession = (AttachInfo) loginSession;
                }
                resultMessage.setValue(attachSession.parseData(resultData));
                if (resultMessage.empty) {
                    success = true;
                }
                break;
            // An unknown mode leaves loginSession as it was and returns false with a fixed
            // message.
            default:
                // 无法识别的登录方式，直接返回出错
                resultMessage.setValue("登录信息不规范!");
        }
        return success;
    }

    /**
     * 登录账号后处理
     *
     */
    private boolean onLoginSuccess() {
        // The result depends only on a session being in place after applyLoginResult. The
        // follow-up refreshes below do not change the return value.
        boolean success = false;
        if (isLoggedIn()) {
            success = true;
            // 登录成功
            loginTime = new Date();
            // With refresh false, frequent items are fetched only when the server checksum in
            // loginSession.itemMac differs from the one stored locally.
            syncFrequentItems(false);
            // Bound cards are fetched for every login kind. For card and attach sessions this is
            // the step that assigns currentCard from the verified row.
            refreshBindCards();
            // The profile and bank-card queries require a user login, so they run only here.
            // refreshBankCards gets true so an earlier cache time cannot skip the reload.
            if (isUserLogin()) {
                refreshUserInfo();
                refreshBankCards(true);
            }
            // Clears any error text left by the refresh calls above, so a login that succeeded
            // reports an empty message even if one of those calls failed.
            resultMessage.setValue("");
        }
        return success;
    }

    /**
     * 设置缴费商品关闭列表.
     *
     * @param s 商品ID列表.
     */
    private static void applyProductOffList(String s) {
        // Codes are separated by a vertical bar, and the limit of -1 keeps trailing empty pieces,
        // which then fail to parse and are skipped. Example: 12|x|7| flags the fee types for 12
        // and 7 if FeeType knows them, and ignores x and the empty last piece. This method only
        // sets flags to true.
        if (StringUtils.isNotEmpty(s)) {
            for (String feeCode : s.split("\\|", -1)) {
                try {
                    // Unknown codes give null from fromCode and are passed over. The catch also
                    // swallows NumberFormatException, so one bad piece does not stop the rest.
                    FeeType type = FeeType.fromCode(Integer.parseInt(feeCode));
                    if (type != null) {
                        type.selected = true;
                    }
                } catch (Exception e) {
                    // 忽略错误
                }
            }
        }
    }

    /**
     * 登录账号，密码加密后提交
     *
     * @return 成功返回true
     */
    public final boolean login(String loginMode, String account, int userCode, String password) {
        // Flow: clear the old session, send the encrypted password with loginMode and account,
        // apply the reply, then run the post-login refreshes. Returns true only when both
        // applyLoginResult and onLoginSuccess succeed; otherwise resultMessage holds the reason.
        boolean success = false;
        try {
            // 重置登录信息
            resetSession();
            // 获取编码密码
            password = NfcCardReader.Holder.getInstance().encryptPassword(password);
            // 创建请求对象
            String cmd = "2.1.10";
            String mFuncId = "/open/userLogin";
            // The request body is a query string built by concatenation. loginType and randCode
            // are fixed values sent with every login.
            String args = "loginMode=" + loginMode + "&userName=" + account + "&userLoginPwd=" + password
                    + "&loginType=2&randCode=FFFF";
            FepRecvData resultData = ApiClient.InstanceHolder.getInstance().requestWithToken(cmd, mFuncId, args);
            // A null reply is reported as a failed call, separately from a reply that carries an
            // error code.
            if (resultData == null) {
                resultMessage.setValue("执行\"登录\"失败!");
            } else if (resultData.getResult() == 1) {
                // 获取输出状态
                if (applyLoginResult("1", account, userCode, resultData)) {
                    // onLoginSuccess runs only after the reply has parsed cleanly into a session.
                    success = onLoginSuccess();
                }
                // Covers the case where parsing succeeded but onLoginSuccess found no session
                // type, which sets no text of its own. Without this the method would return false
                // with an empty message.
                if (!success && resultMessage.empty) {
                    resultMessage.setValue("登录信息出错!");
                }
            } else {
                // 出错后设置消息
                resultMessage.setValueAndState(resultData.getInfo(),
                        resultData.getInfoDispMode());
            }
        } catch (Exception ex) {
            // Any exception ends here with false, including a missing JSON key or a failure while
            // encrypting the password.
            resultMessage.setValue("执行" + '"' + "登录" + '"' + "出错!");
        }
        return success;
    }

    /**
     * 刷新当前登录账号信息
     *
     */
    public final boolean refreshLoginInfo() {
        // Rebuilds the session from the server's view of the current token instead of from
        // credentials. The old session is cleared first, so a failed call leaves the app logged
        // out.
        boolean success = false;
        try {
            // 重置登录信息
            resetSession();
            // 创建请求对象
            FepRecvData resultData = ApiClient.InstanceHolder.getInstance().querySafeMessage();
            if (resultData == null) {
                resultMessage.setValue("执行" + '"' + "查询登录信息" + '"' + "失败!");
            } else if (resultData.getResult() == 1) {
                resultMessage.setValue("登录信息出错!");
                // 获取输出状态
                if (applyLoginResult("2", "", -1, resultData)) {
                    success = onLoginSuccess();
                }
            } else {
                // 出错后设置消息
                resultMessage.setValueAndState(resultData.getInfo(),
                        resultData.getInfoDispMode());
            }
        } catch (Exception ex) {
            resultMessage.setValue("执行" + '"' + "查询登录信息" + '"' + "出错!");
        }
        return success;
    }

    /**
     * 验证当前登录账号的状态，非法账号不允许操作
     *
     * @return 成功返回true
     */
    public final boolean verifyLoginInfo() {
        // Checks that the server still sees the same identity as loginSession, without clearing
        // the session. The reply is re-parsed into the existing session only when that identity
        // matches.
        boolean success = false;
        if (!isLoggedIn()) {
            resultMessage.setValue("请先登录!");
        } else {
            try {
                // 创建请求对象
                FepRecvData resultData = ApiClient.InstanceHolder.getInstance().querySafeMessage();
                if (resultData == null) {
                    resultMessage.setValue("执行" + '"' + "查询登录信息" + '"' + "失败!");
                } else if (resultData.getResult() == 1) {
                    // Preset failure text. It stays when the reply's mode does not match the local
                    // session kind, or the identity differs, because those paths set nothing else
                    // and success stays false.
                    resultMessage.setValue("登录信息出错!");
                    applyProductOffList(JsonUtils
                            .getString(resultData.getBase(), "productOff", ""));
                    // 获取输出状态
                    switch (resultData.getBase().getString("loginMode")) {
                        case "1":
                            if (isUserLogin()) {
                                UserInfo session = (UserInfo) this.loginSession;
                                // The server's uId must equal the local userId; a reply for
                                // another user leaves the session untouched.
                                if (resultData.getBase().getString("uId").equals(session.userId)) {
                                    resultMessage.setValue(session.parseData(resultData));
                                    if (resultMessage.empty) {
                                        success = true;
                                    }
                                }
                            }
                            break;
                        case "2":
                            if (isCardLogin()) {
                                CardInfo session = (CardInfo) this.loginSession;
                                // Card sessions are matched by comparing cardSeriNo with the
                                // account id of currentCard. A null currentCard throws and lands
                                // in the catch.
                                if (resultData.getBase().getString("cardSeriNo")
                                        .equals(session.currentCard.accountId)) {
                                    resultMessage.setValue(session.parseData(resultData));
                                    if (resultMessage.empty) {
                                        success = true;
                                    }
                                }
                            }
                            break;
                        case "3":
                            if (isAttachLogin()) {
                                AttachInfo session = (AttachInfo) this.loginSession;
                                // Attach sessions use the same cardSeriNo comparison as card
                                // sessions.
                                if (resultData.getBase().getString("cardSeriNo")
                                        .equals(session.currentCard.accountId)) {
                                    resultMessage.setValue(session.parseData(resultData));
                                    if (resultMessage.empty) {
                                        success = true;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // 出错后设置消息
                    resultMessage.setValueAndState(resultData.getInfo(),
                            resultData.getInfoDispMode());
                }
            } catch (Exception ex) {
                resultMessage.setValue("执行" + '"' + "查询登录信息" + '"' + "出错!");
            }
        }
        return success;
    }

    /**
     * 同步常用缴费项目
     *
     * @param refresh 刷新标记
     * @return 成功返回1
     */
    public final int syncFrequentItems(boolean refresh) {
        // Returns 1 when the local item list is current, either loaded from the cache or rebuilt
        // from the server, and 0 otherwise. With refresh false, the locally stored checksum
        // decides whether a server call is needed.
        int success = 0;
        if (!isLoggedIn()) {
            resultMessage.setValue("请先登录!");
        } else {
            try {
                String userId = getLoginId();
                // 判断本地缓存的常用项目校验码是否与服务端一致
                if (!refresh) {
                    DbManager dbManager = DbManager.getInstance();
                    // The checksum store is loaded lazily. The lookup below reads the entry whose
                    // name is the login id and takes its phone as the saved checksum, which
                    // matches the pair saveCardReal writes after a refresh.
                    if (dbManager.cardReals == null) {
                        dbManager.loadCardReals();
                    }
                    String lastCardReal = null;
                    if (dbManager.cardReals != null) {
                        for (ContactInfo cardReal : dbManager.cardReals) {
                            if (cardReal.name.equals(userId)) {
                                lastCardReal = cardReal.phone;
                                break;
                            }
                        }
                    }
                    // No saved entry counts as an empty checksum, so a user with an empty server
                    // checksum needs no request.
                    if (lastCardReal == null) {
                        lastCardReal = "";
                    }
                    // Equal checksums load the cache. A different checksum with an empty server
                    // value deletes the local items for this id and then loads the cache. Any
                    // other difference forces a request. Example: saved A1 and server B2 trigger
                    // the request.
                    if (!lastCardReal.equals(loginSession.itemMac)) {
                        if (StringUtils.isEmpty(loginSession.itemMac)) {
                            // 清空本地存储的常用项目
                            DbManager.getInstance().deleteUserFee(userId);
                        } else {
                            refresh = true;
                        }
                    }
                }
                if (refresh) {
                    // 创建请求对象
                    String cmd = "2.1.24";
                    String mFuncId = "/account/getMyItems";
                    String args = "getType=" + "1";
                    FepRecvData resultData = ApiClient.InstanceHolder.getInstance().requestWithToken(cmd, mFuncId, args);
                    if (resultData == null) {
                        resultMessage.setValue("执行" + '"' + "查询常用缴费项目" + '"' + "失败!");
                        success = 0;
                    } else if (resultData.getResult() == 1) {
                        for (int i = 0; i < resultData.getrCount(); i++) {
                            // Each row is comma separated by position: 0 serial, 1 fee code, 2
                            // payee user id, 3 area code, 4 sub code where 0 means none, 5
                            // optional name. Fields 0 to 4 are read unconditionally, so a shorter
                            // row throws and aborts the sync before the checksum is saved.
                            String[] fields = resultData.getData().getString(i).split(",", -1);
                            // 设置账户
                            int feeId = Integer.parseInt(fields[1]);
                            // Rows whose fee code FeeType does not know are skipped without being
                            // stored.
                            if (FeeType.fromCode(feeId) != null) {
                                FeeTarget recentPayment = new FeeTarget();
                                recentPayment.setUid(userId);
                                recentPayment.setLsh(fields[0]);
                                recentPayment.feeId = feeId;
                                if (FeeType.fromCode(feeId) == FeeType.FEE_OILCARD) {
                                    // A nine-character oil-card id gets the fixed ten-character
                                    // prefix, giving a 19-character id; other lengths are kept as
                                    // sent.
                                    if (fields[2].length() == 9) {
                                        recentPayment.setUserId("1000113600" + fields[2]);
                                    } else {
                                        recentPayment.setUserId(fields[2]);
                                    }
                                } else {
                                    recentPayment.setUserId(fields[2]);
                                }
                                recentPayment.setAreaCode(fields[3]);
                                if (!"0".equals(fields[4])) {
                                    recentPayment.setFeeSubCode(fields[4]);
                                }
                                // Field 5 is used only when it is present, non-empty and not 0.
                                // For oil cards it may hold name|phone, and only an exact two-part
                                // split is used, so a|b|c sets nothing. A value without a bar is
                                // the name alone, and other fee types store it as the user name.
                                if (fields.length >= 6 && StringUtils.isNotEmpty(fields[5]) && !"0".equals(fields[5])) {
                                    if (FeeType.fromCode(feeId) == FeeType.FEE_OILCARD) {
                                        if (fields[5].contains("|")) {
                                            String[] extras = fields[5].split("\\|", -1);
                                            if (extras.length == 2) {
                                                recentPayment.inputUserName = extras[0];
                                                recentPayment.setPhone(extras[1]);
                                            }
                                        } else {
                                            recentPayment.inputUserName = fields[5];
                                        }
                                    } else {
                                        recentPayment.setUserName(fields[5]);
                                    }
                                }
                                // Each stored item is stamped with the current time as its token.
                                recentPayment.setToken(StringUtils.getCurrDateTime());
                                DbManager.getInstance().markUserFee(recentPayment);
                            }
                        }
                        // 保存常用项目校验码
                        loginSession.itemMac = resultData.getBase().getString("itemMac");
                        DbManager.getInstance().saveCardReal(userId, loginSession.itemMac);
                        DbManager.getInstance().commitUserFees();
                        resultMessage.setValue("");
                        success = 1;
                    } else {
                        // 初始化输出状态信息
                        resultMessage.setValueAndState(resultData.getInfo(),
                                resultData.getInfoDispMode());
                        success = 0;
                    }
                } else {
                    // 加载缓存数据
                    DbManager.getInstance().loadUserFees();
                    // The cache path counts as success without any network call.
                    success = 1;
                }
            } catch (Exception ex) {
                resultMessage.setValue("执行" + '"' + "查询常用缴费项目" + '"' + "出错!");
                success = 0;
            }
        }
        return success;
    }

    /**
     * 删除常用项目
     *
     * @param feeItem 要删除的项目
     * @return 成功返回1
     */
    public final int deleteFrequentItem(FeeTarget feeItem) {
        // Deletes one frequent item, or all of the user's items when its serial lsh is 0, first on
        // the server and then locally. The server's new itemMac is saved both locally and in the
        // session, which keeps syncFrequentItems from refetching after a local delete.
        int success = 0;
        // SingletonHolder.instance is this same object, so this is the ordinary login check.
        if (!SingletonHolder.instance.isLoggedIn()) {
            resultMessage.setValue("请先登录!");
        } else {
            try {
                // 创建请求对象
                String cmd = "2.1.25";
                String mFuncId = "/account/deleteMyItems";
                // The server identifies the item by its serial number, while the local delete
                // below uses the kind field.
                String args = "serialNum=" + feeItem.lsh;
                FepRecvData resultData = ApiClient.InstanceHolder.getInstance().requestWithToken(cmd, mFuncId, args);
                if (resultData == null) {
                    resultMessage.setValue("执行" + '"' + "删除常用项" + '"' + "失败!");
                    success = 0;
                } else if (resultData.getResult() == 1) {
                    String cardReal = resultData.getBase().getString("itemMac");
                    String userId = SingletonHolder.instance.getLoginId();
                    // 删除本地记录
                    if ("0".equals(feeItem.lsh)) {
                        // 清除当前UID的常用项目
                        DbManager.getInstance().deleteUserFee(userId);
                    } else {
                        // 删除单个的缴费项目
                        DbManager dbManager = DbManager.getInstance();
                        // The local row is removed by kind through UserFeesDao. The in-memory list
                        // is then reloaded so it matches the database.
                        int itemId = feeItem.kind;
                        new UserFeesDao(dbManager.database).deleteFee(itemId);
                        dbManager.loadUserFees();
                    }
                    // 更新持卡号的ItemMac标识
                    DbManager.getInstance().saveCardReal(userId, cardReal);
                    SingletonHolder.instance.loginSession.itemMac = cardReal;
                    success = 1;
                    // 重置状态消息
                    resultMessage.setValue("");
                } else {
                    // 初始化输出状态信息
                    resultMessage.setValueAndState(resultData.getInfo(),
                            resultData.getInfoDispMode());
                    success = 0;
                }
            } catch (Exception ex) {
                resultMessage.setValue("执行" + '"' + "删除常用项" + '"' + "出错!");
                success = 0;
            }
        }
        return success;
    }

    /**
     * 查询当前登录用户的基本信息
     *
     * @return 执行结果信息
     */
    public final int refreshUserInfo() {
        // Returns the server's result code rather than a plain flag, so other values than 0 and 1
        // pass through. The not-logged-in and null-reply paths return 0. After an exception, the
        // code already read is returned along with an error message.
        int success = 0;
        if (!isUserLogin()) {
            resultMessage.setValue("请先用户登录!");
        } else {
            try {
                // 创建请求对象
                String cmd = "2.1.16";
                String mFuncId = "/account/getUserBaseMessage";
                String args = "";
                FepRecvData resultData = ApiClient.InstanceHolder.getInstance().requestWithToken(cmd, mFuncId, args);
                if (resultData == null) {
                    resultMessage.setValue("执行" + '"' + "查询用户信息" + '"' + "失败!");
                } else {
                    success = resultData.getResult();
                    if (success == 1) {
                        // 更新实名认证信息
                        RealNameInfo authInfo = ((UserInfo) loginSession).accountSecurity;
                        authInfo.authState = 1;
                        authInfo.verified = "1".equals(JsonUtils.getString(resultData.getBase(), "isReal", "0"));
                        authInfo.realName = resultData.getBase().getString("uRealName");
                        // The certificate number and type are copied only for credential type 01;
                        // for other types, certCode and idType keep their earlier values.
                        if ("01".equals(resultData.getBase().getString("uCredentialsType"))) {
                            authInfo.certCode = resultData.getBase().getString("uCredentialsID");
                            authInfo.idType = "居民身份证";
                        }
                        authInfo.postCode = resultData.getBase().getString("uPostCode");
                        authInfo.address = resultData.getBase().getString("uAddr");
                        resultMessage.setValue("");
                    } else {
                        // 出错后设置消息
                        resultMessage.setValueAndState(resultData.getInfo(),
                                resultData.getInfoDispMode());
                    }
                }
            } catch (Exception ex) {
                resultMessage.setValue("执行" + '"' + "查询用户信息" + '"' + "出错!");
            }
        }
        return success;
    }

    /**
     * 查询记名卡实名认证信息，本地没有时向服务端查询
     */
    private static RealNameInfo queryRealNameInfo(String cardId) {
        // Checks the local cache first. An authState of -1 from CardDao means nothing is stored
        // for the card, and only then is the server asked.
        RealNameInfo authInfo = new CardDao(DbManager.getInstance().database).queryCard(cardId);
        if (authInfo.authState == -1) {
            FepRecvData recvData = ApiClient.InstanceHolder
                    .getInstance()
                    .requestWithToken("2.1.95", "/account/queryRealMessByCard",
                            "cardSerino=" + cardId);
            // Only a successful reply with isReal equal to 1 fills the object. Otherwise the local
            // result with authState -1 is returned unchanged, and the next call asks the server
            // again.
            if (recvData != null && recvData.getResult() == 1
                    && JsonUtils.getInt(recvData.getBase(), "isReal", 0) == 1) {
                authInfo.certCode = JsonUtils.getString(recvData.getBase(),
                        "certCode", "");
                authInfo.realName = JsonUtils.getString(recvData.getBase(),
                        "naturalName", "");
                // idType falls back to the resident-ID label when the reply lacks it.
                authInfo.idType = JsonUtils.getString(recvData.getBase(),
                        "idType", "居民身份证");
                authInfo.verified = true;
                authInfo.authState = 1;
                DbManager dbManager = DbManager.getInstance();
                if (authInfo.authState == 1) {
                    // An empty idType is stored with saveCard; otherwise saveCardWithType also
                    // keeps the type. Either way, later calls find the card locally.
                    if (StringUtils.isEmpty(authInfo.idType)) {
                        new CardDao(dbManager.database).saveCard(cardId, authInfo.realName, authInfo.certCode);
                    } else {
                        new CardDao(dbManager.database).saveCardWithType(cardId, authInfo.realName, authInfo.certCode,
                                authInfo.idType);
                    }
                }
            }
        }
        return authInfo;
    }

    /**
     * 查询绑定的缴费通卡
     *
     * @return 成功返回1
     */
    public final int refreshBindCards() {
        // Rebuilds bound-card data on the current session and returns 1 on a good reply, 0
        // otherwise. For a user login, it splits the rows into the verified card and a sorted list
        // of the rest. For card and attach logins, it only looks for the verified card to use as
        // currentCard.
        int success = 0;
        if (!isLoggedIn()) {
            resultMessage.setValue("请先登录!");
        } else {
            try {
                // 创建请求对象
                FepRecvData resultData;
                // Both endpoints reply with dash-separated rows that share the first six
                // positions. The newer one adds real-name flags at positions 7 and 8.
                if (bindCardVersion == 0) {
                    // 旧版接口
                    String cmd = "2.1.26";
                    String mFuncId = "/account/getMyBindCard";
                    String args = "getType=" + "1";
                    resultData = ApiClient.InstanceHolder.getInstance().requestWithToken(cmd, mFuncId, args);
                } else {
                    String cmd = "2.1.107";
                    String mFuncId = "/account/getMyBindCard2";
                    String args = "getType=" + "3";
                    resultData = ApiClient.InstanceHolder.getInstance().requestWithToken(cmd, mFuncId, args);
                }
                if (resultData == null) {
                    resultMessage.setValue("执行" + '"' + "查询缴费通卡" + '"' + "失败!");
                    success = 0;
                } else if (resultData.getResult() == 1) {
                    if (isUserLogin()) {
                        UserInfo session = (UserInfo) loginSession;
                        // An empty list clears the current card, the other cards and the count.
                        if (resultData.getrCount() == 0) {
                            session.cardNum = 0;
                            session.currentCard = null;
                            session.cards = null;
                        } else {
                            ArrayList<AccountInfo> bindCards = new ArrayList<>();
                            for (int i = 0; i < resultData.getrCount(); i++) {
                                // Row fields: 0 account id, 1 name, 2 balance, 3 verified flag, 4
                                // card number, 5 frozen amount, and optionally 6 credit amount, 7
                                // authInfo.verified and 8 authInfo.flagged. The -1 limit keeps
                                // empty trailing fields, and rows with fewer than six fields are
                                // skipped.
                                String[] fields = resultData.getData().getString(i)
                                        .split("-", -1);
                                if (fields.length >= 6) {
                                    AccountInfo card = new AccountInfo();
                                    card.accountId = fields[0];
                                    card.name = fields[1];
                                    card.setBalance(fields[2]);
                                    card.verified = "1".equals(fields[3]);
                                    card.setCardNo(fields[4]);
                                    card.setFrozenAmount(fields[5]);
                                    if (fields.length >= 7) {
                                        card.setCreditAmount(fields[6]);
                                    }
                                    if (bindCardVersion == 0) {
                                        card.authInfo = queryRealNameInfo(card.accountId);
                                    } else {
                                        RealNameInfo authInfo = new RealNameInfo();
                                        // In the user branch, authState becomes 1 only when the
                                        // row has field 7; shorter rows keep the default of a new
                                        // RealNameInfo.
                                        if (fields.length >= 8) {
                                            if ("1".equals(fields[7])) {
                                                authInfo.verified = true;
                                            }
                                            if (fields.length >= 9 && "1".equals(fields[8])) {
                                                authInfo.flagged = true;
                                            }
                                            authInfo.authState = 1;
                                        }
                                        card.authInfo = authInfo;
                                    }
                                    // The row with verified flag 1 becomes currentCard, and if
                                    // several rows have it, the last one wins. If none has it,
                                    // currentCard keeps its earlier value.
                                    if (card.verified) {
                                        session.currentCard = card;
                                    } else {
                                        bindCards.add(card);
                                    }
                                }
                            }
                            if (bindCards.size() > 0) {
                                // 根据卡号对缴费通卡列表排序
                                Collections.sort(bindCards, new Comparator() {

                                    @Override
                                    public int compare(Object o1, Object o2) {
                                        // Orders by accountId as text, so 100 sorts before 99. The
                                        // list holds only the unverified cards.
                                        AccountInfo c1 = (AccountInfo) o1;
                                        AccountInfo c2 = (AccountInfo) o2;
                                        return c1.accountId.compareTo(c2.accountId);
                                    }
                                });
                                session.cards = bindCards;
                            } else {
                                session.cards = null;
                            }
                            // Counts all bound cards: the verified one plus the rest. Example: one
                            // verified row and two others give 1 + 2 = 3.
                            session.cardNum = (session.currentCard != null ? 1 : 0)
                                    + (session.cards != null ? session.cards.size() : 0);
                        }
                    } else {
                        // Card and attach sessions have no card list, so an empty reply only
                        // clears currentCard.
                        if (resultData.getrCount() == 0) {
                            loginSession.currentCard = null;
                        } else {
                            for (int i = 0; i < resultData.getrCount(); i++) {
                                String[] fields = resultData.getData().getString(i)
                                        .split("-", -1);
                                if (fields.length >= 6) {
                                    AccountInfo card = new AccountInfo();
                                    card.accountId = fields[0];
                                    card.name = fields[1];
                                    card.setBalance(fields[2]);
                                    card.verified = "1".equals(fields[3]);
                                    card.setCardNo(fields[4]);
                                    card.setFrozenAmount(fields[5]);
                                    if (fields.length >= 7) {
                                        card.setCreditAmount(fields[6]);
                                    }
                                    if (bindCardVersion == 0) {
                                        card.authInfo = queryRealNameInfo(card.accountId);
                                    } else {
                                        RealNameInfo authInfo = new RealNameInfo();
                                        if (fields.length >= 8) {
                                            if ("1".equals(fields[7])) {
                                                authInfo.verified = true;
                                            }
                                            if (fields.length >= 9 && "1".equals(fields[8])) {
                                                authInfo.flagged = true;
                                            }
                                        }
                                        // Unlike the user branch, authState is set to 1 here even
                                        // for rows without field 7.
                                        authInfo.authState = 1;
                                        card.authInfo = authInfo;
                                    }
                                    // The first verified row wins and stops the scan; with none,
                                    // currentCard stays as it was.
                                    if (card.verified) {
                                        loginSession.currentCard = card;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    resultMessage.setValue("");
                    success = 1;
                } else {
                    // 初始化输出状态信息
                    resultMessage.setValueAndState(resultData.getInfo(),
                            resultData.getInfoDispMode());
                    success = 0;
                }
            } catch (Exception ex) {
                ex.getLocalizedMessage();
                resultMessage.setValue("执行" + '"' + "查询缴费通卡" + '"' + "出错!");
                success = 0;
            }
        }
        return success;
    }

    /**
     * 绑定的附属卡
     *
     * @param cardId  绑定的卡号
     * @param cardPwd 绑定卡密码
     * @return 成功返回true
     */
    public final boolean bindSubCard(String cardId, String cardPwd) {
        // Binds another card to the user account with its encrypted password, then re-checks the
        // login and reloads the card list. The return value reflects only the bind request:
        // success is true and the message is cleared even if the follow-up refresh fails.
        boolean success = false;
        if (!isUserLogin()) {
            resultMessage.setValue("请先用户登录!");
        } else {
            try {
                // 创建请求对象
                String cmd = "2.1.46";
                String mFuncId = "/account/bindSubCard";
                // 获取编码密码
                cardPwd = NfcCardReader.Holder.getInstance().encryptPassword(cardPwd);
                String args = "cardNo=" + cardId + "&cardPwd=" + cardPwd;
                FepRecvData resultData = ApiClient.InstanceHolder.getInstance().requestWithToken(cmd, mFuncId, args);
                if (resultData == null) {
                    resultMessage.setValue("执行" + '"' + "绑卡" + '"' + "失败!");
                } else if (resultData.getResult() == 1) {
                    // verifyLoginInfo first re-parses the session from the server, and the card
                    // list is reloaded only if the identity still matches.
                    if (verifyLoginInfo()) {
                        // 刷新绑定卡列表
                        refreshBindCards();
                    }
                    resultMessage.setValue("");
                    success = true;
                } else {
                    // 出错后设置消息
                    resultMessage.setValueAndState(resultData.getInfo(),
                            resultData.getInfoDispMode());
                }
            } catch (Exception ex) {
                resultMessage.setValue("执行" + '"' + "绑卡" + '"' + "出错!");
            }
        }
        return success;
    }

    /**
     * 设置主绑定卡
     *
     * @param cardId 指定的绑定卡号
     * @return 成功返回true
     */
    public final boolean setMainCard(String cardId) {
        boolean success = false;
        if (!isUserLogin()) {
            resultMessage.setValue("请先用户登录!");
        } else {
            try {
                // 创建请求对象
                String cmd = "2.1.48";
                String mFuncId = "/account/upGradeMCard";
                // This request sends a fixed password of 0 rather than a user entry.
                String args = "cardNo=" + cardId + "&cardPwd=0";
                FepRecvData resultData = ApiClient.InstanceHolder.getInstance().requestWithToken(cmd, mFuncId, args);
                if (resultData == null) {
                    resultMessage.setValue("执行" + '"' + "设定主卡" + '"' + "失败!");
                } else if (resultData.getResult() == 1) {
                    // Same refresh sequence as bindSubCard, so the session and card list reflect
                    // the change.
                    if (verifyLoginInfo()) {
                        // 刷新绑定卡列表
                        refreshBindCards();
                    }
                    resultMessage.setValue("");
                    success = true;
                } else {
                    // 出错后设置消息
                    resultMessage.setValueAndState(resultData.getInfo(),
                            resultData.getInfoDispMode());
                }
            } catch (Exception ex) {
                resultMessage.setValue("执行" + '"' + "设定主卡" + '"' + "出错!");
            }
        }
        return success;
    }

    /**
     * 解除已绑定的卡
     *
     * @param cardId 要解除绑定的卡号
     * @return 成功返回true
     */
    public final boolean unbindSubCard(String cardId) {
        // Follows the bindSubCard pattern: the server request alone decides the result, and the
        // session and card list are refreshed afterwards when the login still verifies.
        boolean success = false;
        if (!isUserLogin()) {
            resultMessage.setValue("请先用户登录!");
        } else {
            try {
                // 创建请求对象
                String cmd = "2.1.47";
                String mFuncId = "/account/cancleSubCard";
                String args = "cardNo=" + cardId;
                FepRecvData resultData = ApiClient.InstanceHolder.getInstance().requestWithToken(cmd, mFuncId, args);
                if (resultData == null) {
                    resultMessage.setValue("执行" + '"' + "解除卡绑定" + '"' + "失败!");
                } else if (resultData.getResult() == 1) {
                    if (verifyLoginInfo()) {
                        // 刷新绑定卡列表
                        refreshBindCards();
                    }
                    resultMessage.setValue("");
                    success = true;
                } else {
                    // 出错后设置消息
                    resultMessage.setValueAndState(resultData.getInfo(),
                            resultData.getInfoDispMode());
                }
            } catch (Exception ex) {
                resultMessage.setValue("执行" + '"' + "解除卡绑定" + '"' + "出错!");
            }
        }
        return success;
    }

    /**
     * 判断银行卡列表是否过期
     */
    public final boolean isBankCardCacheExpired() {
        // Expired when never queried or after more than 300 seconds. Integer division truncates,
        // so 300.9 seconds counts as 300 and is still fresh, while 301 seconds is expired.
        return bankCardQueryTime == null
                || ((new Date()).getTime() - bankCardQueryTime.getTime()) / 1000 > 300;// 大于5分钟
    }

    /**
     * 同步银行卡
     *
     * @param reload 是否重新获取
     * @return 成功返回1
     */
    public final int refreshBankCards(boolean reload) {
        // With reload false, the request is skipped while the five-minute cache is fresh, and 1 is
        // returned at once.
        int success = 0;
        if (!isUserLogin()) {
            resultMessage.setValue("请先用户登录!");
        } else {
            reload = (reload ? reload : isBankCardCacheExpired());
            try {
                // 创建请求对象
                if (reload) {
                    FepRecvData resultData = null;
                    ApiClient client = ApiClient.InstanceHolder.getInstance();
                    // A request is sent only when the app's bank tunnel is 2. For any other
                    // tunnel, resultData stays null and the call reports failure.
                    if ("2".equals(JftApp.getInstance().getBankTunnel())) {
                        String cmd = "2.1.109";
                        String mFuncId = "/account/qa_BankCard_query_new";
                        String args = "getType=1";
                        resultData = client.requestWithToken(cmd, mFuncId, args);
                    }
                    if (resultData == null) {
                        resultMessage.setValue("执行" + '"' + "查询用户银行卡" + '"' + "失败!");
                        success = 0;
                    } else if (resultData.getResult() == 1) {
                        // The cache time is set only on a good reply, so after a failure
                        // isBankCardCacheExpired keeps returning true.
                        bankCardQueryTime = new Date();
                        UserInfo session = (UserInfo) loginSession;
                        if (resultData.getrCount() == 0) {
                            session.newBankCardNum = 0;
                            session.bankCards = null;
                        } else {
                            List<cn.net.allario.android.c.g.account.CardInfo> bankCards = new ArrayList<>();
                            for (int i = 0; i < resultData.getrCount(); i++) {
                                // Dash-separated rows: 0 bank code, 1 card id (also stored as the
                                // tail), 2 card type, 3 bank name. Single limit, daily limit and
                                // balance are read only when all seven fields are present. Rows
                                // with fewer than four fields are dropped and not counted.
                                String[] fields = resultData.getData().getString(i)
                                        .split("-", -1);
                                if (fields.length >= 4) {
                                    cn.net.allario.android.c.g.account.CardInfo card = new cn.net.allario.android.c.g.account.CardInfo();
                                    card.bankCode = fields[0];
                                    card.bankId = fields[1];
                                    card.cardTail = fields[1];
                                    card.cardType = fields[2];
                                    card.bankName = fields[3];
                                    if (fields.length >= 7) {
                                        card.singleLimit = fields[4];
                                        card.dailyLimit = fields[5];
                                        card.balance = fields[6];
                                    }
                                    bankCards.add(card);
                                }
                            }
                            // An empty list is stored as null. newBankCardNum counts only the kept
                            // rows; for example, three rows of which one is short give 2.
                            if (bankCards.size() > 0) {
                                session.bankCards = bankCards;
                            } else {
                                session.bankCards = null;
                            }
                            session.newBankCardNum = bankCards.size();
                        }
                        // 重置状态消息
                        resultMessage.setValue("");
                        success = 1;
                    } else {
                        // 初始化输出状态信息
                        resultMessage.setValueAndState(resultData.getInfo(),
                                resultData.getInfoDispMode());
                        success = 0;
                    }
                } else {
                    success = 1;
                }
            } catch (Exception ex) {
                resultMessage.setValue("执行" + '"' + "查询用户银行卡" + '"' + "出错!");
                success = 0;
            }
        }
        return success;
    }

    /**
     * 解除银行卡绑定
     *
     * @param bankId   银行卡ID
     * @param password 支付密码
     * @return 成功返回1
     */
    public final int unbindBankCard(String bankId, String password) {
        // Removes a bank card using the payment password, then reloads the bank cards. If that
        // reload succeeds and getCardLimit reports 0, the bound cards are reloaded too.
        int success = 0;
        if (!isUserLogin()) {
            resultMessage.setValue("请先用户登录!");
        } else {
            try {
                // 创建请求对象
                FepRecvData resultData = null;
                ApiClient client = ApiClient.InstanceHolder.getInstance();
                // As with the query, only tunnel 2 sends a request; otherwise the null reply
                // reports failure.
                if ("2".equals(JftApp.getInstance().getBankTunnel())) {
                    String cmd = "2.1.110";
                    String mFuncId = "/account/qa_bankCard_cancle_new";
                    String args = "bankCardId=" + bankId + "&alipayPwd=" + password;
                    resultData = client.requestWithToken(cmd, mFuncId, args);
                }
                if (resultData == null) {
                    resultMessage.setValue("执行" + '"' + "解除银行卡" + '"' + "失败!");
                    success = 0;
                } else if (resultData.getResult() == 1) {
                    // The value compared is the success flag of refreshBankCards, which is 1 or 0.
                    int bankCurrNum = SingletonHolder.instance.refreshBankCards(true);
                    if (bankCurrNum == 1) {
                        int cardCurrNum = SingletonHolder.instance.loginSession.getCardLimit();
                        if (cardCurrNum == 0) {
                            SingletonHolder.instance.refreshBindCards();
                        }
                    }
                    // The result reflects the unbind request alone, and resultMessage is left as
                    // the refresh calls set it.
                    success = 1;
                } else {
                    // 初始化输出状态信息
                    resultMessage.setValueAndState(resultData.getInfo(),
                            resultData.getInfoDispMode());
                    success = 0;
                }
            } catch (Exception ex) {
                resultMessage.setValue("执行" + '"' + "解除银行卡" + '"' + "出错!");
                success = 0;
            }
        }
        return success;
    }

    /**
     * 更新用户名称
     *
     * @param userName 用户名称
     * @return 成功返回1
     */
    public final int updateUserName(String userName) {
        // Profile updates send a map: its type entry lists the field codes, and the entries keyed
        // by those codes carry the values. Here code 0 carries the user name.
        int success = 0;
        if (!isUserLogin()) {
            resultMessage.setValue("请先用户登录!");
        } else {
            try {
                HashMap<String, String> updateArgs = new HashMap<>();
                updateArgs.put("type", "0");
                updateArgs.put("0", userName);
                FepRecvData resultData = ApiClient.InstanceHolder.getInstance().updateBaseInfo(updateArgs);
                if (resultData == null) {
                    resultMessage.setValue("执行" + '"' + "更新用户名" + '"' + "失败!");
                    success = 0;
                } else if (resultData.getResult() == 1) {
                    ((UserInfo) loginSession).userName = userName;
                    // The session copy changes only after the server accepts. This path does not
                    // clear resultMessage, so any earlier text remains.
                    success = 1;
                } else {
                    // 初始化输出状态信息
                    resultMessage.setValueAndState(resultData.getInfo(),
                            resultData.getInfoDispMode());
                    success = 0;
                }
            } catch (Exception ex) {
                resultMessage.setValue("执行" + '"' + "更新用户名" + '"' + "出错!");
                success = 0;
            }
        }
        return success;
    }

    /**
     * 更新实名信息
     *
     * @param realName 真实姓名
     * @return 成功返回1
     */
    public final int updateRealName(String realName) {
        int success = 0;
        if (!isUserLogin()) {
            resultMessage.setValue("请先用户登录!");
        } else {
            try {
                HashMap<String, String> updateArgs = new HashMap<>();
                // Code 1 carries the real name, which is copied into accountSecurity on success.
                updateArgs.put("type", "1");
                updateArgs.put("1", realName);
                FepRecvData resultData = ApiClient.InstanceHolder.getInstance().updateBaseInfo(updateArgs);
                if (resultData == null) {
                    resultMessage.setValue("执行" + '"' + "更新用户实名" + '"' + "失败!");
                    success = 0;
                } else if (resultData.getResult() == 1) {
                    ((UserInfo) loginSession).accountSecurity.realName = realName;
                    success = 1;
                } else {
                    // 初始化输出状态信息
                    resultMessage.setValueAndState(resultData.getInfo(),
                            resultData.getInfoDispMode());
                    success = 0;
                }
            } catch (Exception ex) {
                resultMessage.setValue("执行" + '"' + "更新用户实名" + '"' + "出错!");
                success = 0;
            }
        }
        return success;
    }

    /**
     * 更新身份证号
     *
     * @param idCard 客户身份证号
     * @return 成功返回1
     */
    public final int updateIdCard(String idCard) {
        int success = 0;
        if (!isUserLogin()) {
            resultMessage.setValue("请先用户登录!");
        } else {
            try {
                HashMap<String, String> updateArgs = new HashMap<>();
                // Two codes go in one request: 2 carries the credential type 01 and 3 carries the
                // number. The session stores only the number.
                updateArgs.put("type", "2,3");
                updateArgs.put("2", "01");
                updateArgs.put("3", idCard);
                FepRecvData resultData = ApiClient.InstanceHolder.getInstance().updateBaseInfo(updateArgs);
                if (resultData == null) {
                    resultMessage.setValue("执行" + '"' + "更新用户身份证" + '"' + "失败!");
                    success = 0;
                } else if (resultData.getResult() == 1) {
                    ((UserInfo) loginSession).accountSecurity.certCode = idCard;
                    success = 1;
                } else {
                    // 初始化输出状态信息
                    resultMessage.setValueAndState(resultData.getInfo(),
                            resultData.getInfoDispMode());
                    success = 0;
                }
            } catch (Exception ex) {
                resultMessage.setValue("执行" + '"' + "更新用户身份证" + '"' + "出错!");
                success = 0;
            }
        }
        return success;
    }

    /**
     * 更新地址
     *
     * @param address 客户居住地址
     * @return 成功返回1
     */
    public final int updateAddress(String address) {
        int success = 0;
        if (!isUserLogin()) {
            resultMessage.setValue("请先用户登录!");
        } else {
            try {
                HashMap<String, String> updateArgs = new HashMap<>();
                // Code 6 carries the address.
                updateArgs.put("type", "6");
                updateArgs.put("6", address);
                FepRecvData resultData = ApiClient.InstanceHolder.getInstance().updateBaseInfo(updateArgs);
                if (resultData == null) {
                    resultMessage.setValue("执行" + '"' + "更新用户地址" + '"' + "失败!");
                    success = 0;
                } else if (resultData.getResult() == 1) {
                    ((UserInfo) loginSession).accountSecurity.address = address;
                    success = 1;
                } else {
                    // 初始化输出状态信息
                    resultMessage.setValueAndState(resultData.getInfo(),
                            resultData.getInfoDispMode());
                    success = 0;
                }
            } catch (Exception ex) {
                resultMessage.setValue("执行" + '"' + "更新用户地址" + '"' + "出错!");
                success = 0;
            }
        }
        return success;
    }

    /**
     * 更新邮政编码
     *
     * @param postCode 客户邮政编码
     * @return 成功返回1
     */
    public final int updatePostCode(String postCode) {
        int success = 0;
        if (!isUserLogin()) {
            resultMessage.setValue("请先用户登录!");
        } else {
            try {
                HashMap<String, String> updateArgs = new HashMap<>();
                // Code 5 carries the post code.
                updateArgs.put("type", "5");
                updateArgs.put("5", postCode);
                FepRecvData resultData = ApiClient.InstanceHolder.getInstance().updateBaseInfo(updateArgs);
                if (resultData == null) {
                    resultMessage.setValue("执行" + '"' + "更新邮政编码" + '"' + "失败!");
                    success = 0;
                } else if (resultData.getResult() == 1) {
                    ((UserInfo) loginSession).accountSecurity.postCode = postCode;
                    success = 1;
                } else {
                    // 初始化输出状态信息
                    resultMessage.setValueAndState(resultData.getInfo(),
                            resultData.getInfoDispMode());
                    success = 0;
                }
            } catch (Exception ex) {
                resultMessage.setValue("执行" + '"' + "更新邮政编码" + '"' + "出错!");
                success = 0;
            }
        }
        return success;
    }

    /**
     * 确认已阅读用户实名信息提示
     */
    public final boolean replyRealNameTip() {
        // Acknowledges the real-name tip only when the session has both a tip id and tip text.
        // Otherwise nothing is sent, and false is returned with an explanatory message.
        boolean success = false;
        if (!isLoggedIn()) {
            resultMessage.setValue("没有登录,不需要回复!");
        } else {
            String tipId = "";
            if (StringUtils.isNotEmpty(loginSession.realNameId)
                    && StringUtils.isNotEmpty(loginSession.realNameTip)) {
                tipId = loginSession.realNameId;
            }
            if (StringUtils.isEmpty(tipId)) {
                resultMessage.setValue("没有提示,不需要回复!");
            } else {
                try {
                    // 创建请求对象
                    String cmd = "2.1.94";
                    String mFuncId = "/account/tipCheck";
                    // switchType is fixed at 0 for this acknowledgement.
                    String args = "tipId=" + tipId + "&switchType=0";
                    FepRecvData resultData = ApiClient.InstanceHolder.getInstance().requestWithToken(cmd, mFuncId, args);
                    if (resultData == null) {
                        resultMessage.setValue("执行" + '"' + "回复实名认证提示" + '"' + "失败!");
                        success = false;
                    } else if (resultData.getResult() == 1) {
                        resultMessage.setValue("");
                        success = true;
                    } else {
                        // 初始化输出状态信息
                        resultMessage.setValueAndState(resultData.getInfo(),
                                resultData.getInfoDispMode());
                        success = false;
                    }
                } catch (Exception ex) {
                    resultMessage.setValue("执行" + '"' + "回复实名认证提示" + '"' + "出错!");
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * 检查用户登录信息之安全问题
     *
     * @return 0表示不需要校验，1或2表示需要校验
     */
    public final int checkSecurityQuestion() {
        // Returns 0 when no check is needed, 1 when the session's safeQuestion is 0, and 2 when
        // another question is set and a tip text exists. For 1 and 2, the tip is placed in
        // resultMessage for display. Example: hasSafeQuestion true, safeQuestion 3 and a non-empty
        // safeQuesTip give 2.
        int success = 0;
        if (!isUserLogin()) {
            resultMessage.setValue("非用户登录,不需要进行校验!");
        } else {
            UserInfo loginId = (UserInfo) loginSession;
            if (!loginId.hasSafeQuestion) {
                resultMessage.setValue("没有启用安全问题,不需要校验!");
            } else if ("0".equals(loginId.safeQuestion)) {
                resultMessage.setValue(loginId.safeQuesTip);
                success = 1;
            } else if (StringUtils.isNotEmpty(loginId.safeQuesTip)) {
                resultMessage.setValue(loginId.safeQuesTip);
                success = 2;
            } else {
                resultMessage.setValue("不需要校验安全问题!");
                success = 0;
            }
        }
        return success;
    }

    /**
     * 获取交易详情
     *
     * @param queryType 查询类型
     * @return 服务端返回的结果码
     */
    public final int queryTradeDetails(String queryType) {
        int success = 0;
        if (!SingletonHolder.instance.isLoggedIn()) {
            resultMessage.setValue("请先登录!");
        } else {
            try {
                // 创建请求对象
                String cmd = "2.1.36";
                String mFuncId = "/account/getTradeDetail";
                // Queries trade records of the given business type, with both the start and end
                // day sent as 0.
                String args = "bussinessType=" + queryType;
                String dateArgs = "";
                if (StringUtils.isEmpty(dateArgs)) {
                    // 未指定日期范围
                    args += "&startDay=0&endDay=0&getType=1";
                } else {
                    // 日期范围以逗号分隔
                    String[] dates = dateArgs.split(",", -1);
                    args += "&startDay=" + dates[1] + "&endDay=" + dates[0] + "&getType=1";
                }
                FepRecvData resultData = ApiClient.InstanceHolder.getInstance().requestWithToken(cmd, mFuncId, args);
                if (resultData == null) {
                    resultMessage.setValue("执行" + '"' + "交易查询" + '"' + "失败!");
                    success = 0;
                } else {
                    // Returns the server result code. tradeDetails is replaced only on success,
                    // and records with fewer than 7 fields are skipped.
                    success = resultData.getResult();
                    if (success == 1) {
                        // The list is replaced before parsing, so a row whose type field is not
                        // numeric throws midway. That leaves the records parsed so far and an
                        // error message, while the result code already read is returned.
                        tradeDetails = new ArrayList<>();
                        for (int i = 0; i < resultData.getrCount(); i++) {
                            String[] fields = resultData.getData().getString(i).split(",", -1);
                            if (fields.length >= 7) {
                                TradeRecord trade = new TradeRecord();
                                // Fields by position: 0 trade number, 1 numeric type, 2 time, 3
                                // account, 4 amount, 5 state, 6 remark.
                                trade.tradeNo = fields[0];
                                trade.tradeType = Integer.parseInt(fields[1]);
                                trade.tradeTime = fields[2];
                                trade.account = fields[3];
                                trade.amount = fields[4];
                                trade.state = fields[5];
                                trade.remark = fields[6];
                                tradeDetails.add(trade);
                            }
                        }
                    } else {
                        // 出错后设置消息
                        resultMessage.setValueAndState(resultData.getInfo(),
                                resultData.getInfoDispMode());
                    }
                }
            } catch (Exception ex) {
                resultMessage.setValue("执行" + '"' + "交易查询" + '"' + "出错!");
            }
        }
        return success;
    }

    /**
     * 检查用户的认证状态
     */
    public final int checkAuthState() {
        // Returns the server's returnState, or -1 when the call fails before that value is read.
        // State 1 loads a pending application into authInfo, state 2 refreshes the profile, and
        // other states change nothing locally.
        int state = -1;
        try {
            FepRecvData resultData = ApiClient.InstanceHolder.getInstance()
                    .requestWithToken("2.1.106", "/userAuth/checkAuthStateByLsh",
                            "lsh=" + "");
            if (resultData == null) {
                resultMessage.setValue("执行" + '"' + "查询认证申请状态" + '"' + "失败!");
            } else if (resultData.getResult() == 1) {
                state = Integer.parseInt(resultData.getBase().getString("returnState"));
                switch (state) {
                    case 1:
                        authInfo.phone = resultData.getBase().getString("seriNo");
                        // A 19-character serial without masking stars must match a card of the
                        // session. If findCard returns null, the method returns 1 at once with an
                        // error message, and only authInfo.phone has been updated. loginSession is
                        // not checked first, so without a login this throws into the catch.
                        if (!authInfo.phone.contains("*") && authInfo.phone.length() == 19
                                && loginSession.findCard(authInfo.phone) == null) {
                            resultMessage.setValue("申请认证的记名卡已经解除绑定，不能认证!");
                            return state;
                        }
                        // The authInfo fields are reused: tip holds the application serial that
                        // sendAuthPhoneCode and confirmAuthPhoneCode send, and sendText holds the
                        // card's phone.
                        authInfo.tip = resultData.getBase().getString("applyLsh");
                        authInfo.sendText = resultData.getBase().getString("cardPhone");
                        // Without a remaining validity time, reset is called. Otherwise onSent
                        // resumes with the remaining send and validity times from the reply, both
                        // parsed as integers.
                        if (StringUtils.isEmpty(JsonUtils.getString(resultData.getBase(),
                                "surplusValidTime", ""))) {
                            authInfo.reset();
                        } else {
                            authInfo.onSent(
                                    Integer.parseInt(resultData.getBase().getString("surplusSendTime")),
                                    Integer.parseInt(resultData.getBase().getString("surplusValidTime")));
                        }
                        // lastCode records the stage reached: this method sets 1,
                        // applyRealNameAuth sets 0 and confirmAuthPhoneCode sets 2.
                        authInfo.lastCode = "1";
                        break;
                    case 2:
                        // State 2 reloads the profile so accountSecurity picks up the server's
                        // real-name data; the message that call leaves is cleared just below.
                        refreshUserInfo();
                        break;
                    default:
                        break;
                }
                resultMessage.setValue("");
            } else {
                resultMessage.setValueAndState(
                        resultData.getInfo(),
                        resultData.getInfoDispMode());
            }
        } catch (Exception ex) {
            resultMessage.setValue("执行" + '"' + "查询认证申请状态" + '"' + "出错!");
        }
        return state;
    }

    /**
     * 申请实名认证
     *
     * @param cardId   卡号
     * @param realName 真实姓名
     * @param certCode 证件号码
     * @param mobile   手机号码
     */
    public final boolean applyRealNameAuth(String cardId, String realName,
                                           String certCode, String mobile) {
        // Starts a real-name application for a card. The serial returned as applyLsh is kept in
        // authInfo.tip, which the phone-code steps need, so the order is apply (or
        // checkAuthState), then sendAuthPhoneCode, then confirmAuthPhoneCode.
        boolean success = false;
        try {
            // Clearing tip first means a failed application leaves no earlier serial for the later
            // steps to send.
            authInfo.tip = "";
            FepRecvData resultData = ApiClient.InstanceHolder.getInstance()
                    .requestWithToken("2.1.103", "/userAuth/seniorAutonymReq",
                            "seriNo=" + cardId + "&realName=" + realName + "&idCardNo=" + certCode
                                    + "&userPhone=" + mobile);
            if (resultData == null) {
                resultMessage.setValue("执行" + '"' + "申请实名认证" + '"' + "失败!");
            } else if (resultData.getResult() == 1) {
                // The submitted values go into the reused authInfo fields: phone holds the card
                // id, channel the name, code the certificate number and sendText the mobile.
                authInfo.phone = cardId;
                authInfo.channel = realName;
                authInfo.code = certCode;
                authInfo.sendText = mobile;
                authInfo.tip = resultData.getBase().getString("applyLsh");
                authInfo.lastCode = "0";
                // reset is called because no code has yet been sent for this application.
                authInfo.reset();
                resultMessage.setValue("");
                success = true;
            } else {
                // 初始化输出状态信息
                resultMessage.setValueAndState(resultData.getInfo(),
                        resultData.getInfoDispMode());
            }
        } catch (Exception ex) {
            resultMessage.setValue("执行" + '"' + "申请实名认证" + '"' + "出错!");
        }
        return success;
    }

    /**
     * 申请实名认证手机校验
     */
    public final boolean sendAuthPhoneCode() {
        // Asks the server to send a code for the application in authInfo.tip. On success, onSent
        // receives the reply's remaining send and validity times, both parsed as integers, so a
        // non-numeric value ends in the catch.
        boolean success = false;
        try {
            FepRecvData resultData = ApiClient.InstanceHolder.getInstance()
                    .requestWithToken("2.1.104", "/userAuth/sendPhoneByUserAuth", "lsh=" + authInfo.tip);
            if (resultData == null) {
                resultMessage.setValue("执行" + '"' + "申请实名认证手机校验" + '"' + "失败!");
            } else if (resultData.getResult() == 1) {
                authInfo.onSent(Integer.parseInt(resultData.getBase().getString("surplusSendTime")),
                        Integer.parseInt(resultData.getBase().getString("surplusValidTime")));
                resultMessage.setValue("");
                success = true;
            } else {
                // 初始化输出状态信息
                resultMessage.setValueAndState(resultData.getInfo(),
                        resultData.getInfoDispMode());
            }
        } catch (Exception ex) {
            resultMessage.setValue("执行" + '"' + "申请实名认证手机校验" + '"' + "出错!");
        }
        return success;
    }

    /**
     * 确认实名认证手机校验
     *
     * @param smsCode 手机校验码
     */
    public final boolean confirmAuthPhoneCode(String smsCode) {
        boolean success = false;
        try {
            // Confirms the code for the application in authInfo.tip and, on success, marks the
            // user's accountSecurity as verified with the returned name and certificate number.
            // loginSession is cast to UserInfo, so a card, attach or missing session throws into
            // the catch.
            FepRecvData resultData = ApiClient.InstanceHolder.getInstance()
                    .requestWithToken("2.1.105", "/userAuth/comfirmAuth",
                            "lsh=" + authInfo.tip + "&phoneCode=" + smsCode);
            if (resultData == null) {
                resultMessage.setValue("执行" + '"' + "实名认证手机校验" + '"' + "失败!");
            } else if (resultData.getResult() == 1) {
                ((UserInfo) loginSession).accountSecurity.verified = true;
                ((UserInfo) loginSession).accountSecurity.realName = resultData.getBase()
                        .getString("realName");
                ((UserInfo) loginSession).accountSecurity.certCode = resultData.getBase()
                        .getString("certCode");
                ((UserInfo) loginSession).accountSecurity.authState = 1;
                authInfo.lastCode = "2";
                resultMessage.setValue("");
                success = true;
            } else {
                // 初始化输出状态信息
                resultMessage.setValueAndState(resultData.getInfo(),
                        resultData.getInfoDispMode());
            }
        } catch (Exception ex) {
            resultMessage.setValue("执行" + '"' + "实名认证手机校验" + '"' + "出错!");
        }
        return success;
    }

    /**
     * 退出登录
     */
    public final boolean logout() {
        // The local session is cleared only after the server confirms. On a null reply, an error
        // code or an exception, the app stays logged in locally.
        boolean success = false;
        try {
            FepRecvData resultData = ApiClient.InstanceHolder.getInstance()
                    .requestWithToken("2.1.44", "/account/userLoginOut",
                            "bussinessType=" + "1");
            if (resultData == null) {
                resultMessage.setValue("执行" + '"' + "退出登录" + '"' + "失败!");
            } else if (resultData.getResult() == 1) {
                // resetSession also reloads the stored fee items, so the local lists match the
                // logged-out state.
                resetSession();
                resultMessage.setValue("");
                success = true;
            } else {
                // 初始化输出状态信息
                resultMessage.setValueAndState(resultData.getInfo(),
                        resultData.getInfoDispMode());
            }
        } catch (Exception ex) {
            resultMessage.setValue("执行" + '"' + "退出登录" + '"' + "出错!");
        }
        return success;
    }
}
