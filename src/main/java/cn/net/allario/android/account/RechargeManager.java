/*
 * Keeps the state of two card flows in shared fields and walks each through ordered server calls.
 * For a recharge, applyRecharge stores a serial token in rechargeState; a new card is then checked
 * and submitted, or a bound card is submitted directly; when the session needs an SMS code,
 * requestBankCardSmsCode and verifyBankCardSms finish it. For binding, checkBindBankCard stores a
 * serial in bindState, submitBindBankCard sends the holder details, and requestBindSmsCode and
 * verifyBindSmsCode complete it when a code is required. Each step checks a field set by the step
 * before and refuses with a message when it is empty; failures return false and leave the reason
 * in messenger.
 */
package cn.net.allario.android.account;

import cn.net.allario.android.app.JftApp;
import cn.net.allario.android.appsdk.open.entity.FepRecvData;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.result.StateValue;
import cn.net.allario.android.c.g.account.AccountInfo;
import cn.net.allario.android.model.session.BankCardInfo;
import cn.net.allario.android.model.session.BankSession;
import cn.net.allario.android.model.session.PayVerifyInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class RechargeManager {

	/**
	 * 当前充值状态提示
	 */
	public StateValue messenger;

	// 最近一次充值申请的用户ID
	public String lastUserId;

	/**
	 * 充值过程状态!
	 */
	public BankSession rechargeState;

	/**
	 * 银行卡充值记录!
	 */
	public ArrayList<BankCardInfo> rechargeRecords = null;

	/**
	 * 银行卡绑定过程状态
	 */
	public PayVerifyInfo bindState = new PayVerifyInfo();

	protected String logTag = StringUtils.makeLogTag("", this.getClass());

	/**
	 * Private so the holder's instance is the only one; reset builds rechargeState and messenger
	 * before any call.
	 */
	private RechargeManager() {
		reset();
	}

	/**
	 * 重置充值状态!
	 */
	public final void reset() {
		// Replaces the whole recharge session, dropping any token from an earlier recharge;
		// bindState and rechargeRecords are left as they are.
		rechargeState = new BankSession();
		lastUserId = null;
		// A new StateValue is created, so code holding the previous messenger object sees no later
		// messages.
		messenger = new StateValue("");
	}

	/**
	 * Must run before applyRecharge: bankCode gates that call and bankInfo.accountId is sent as
	 * the user id.
	 */
	public final void setBankCard(String bcId, AccountInfo info) {
		rechargeState.bankCode = bcId;
		rechargeState.bankInfo = info;
	}

	public final int queryRechargeRecords(boolean refreshData) {
		// Return codes: 3 when not logged in, 1 for a cached or fresh success, 0 when no reply
		// arrives or the call throws before a result is read, otherwise the server's own result
		// code.
		if (!AccountManager.getInstance().isLoggedIn()) {
			messenger.setValue("请先登录!");
			return 3;
		}

		// A non-empty cached list is reused unless refreshData is true; an empty list always
		// triggers a new query.
		if (rechargeRecords != null && rechargeRecords.size() != 0 && !refreshData) {
			return 1;
		}

		int result = 0;
		try {
			FepRecvData recvData = ApiClient.InstanceHolder.getInstance().requestWithToken("2.1.111", "/account/getRechargeDetail", "startDay=0&endDay=0");
			if (recvData == null) {
				messenger.setValue("执行\"查询充值记录\"失败!");
				return result;
			}
			result = recvData.getResult();
			if (result != 1) {
				messenger.setValueAndState(recvData.getInfo(), recvData.getInfoDispMode());
				return result;
			}

			// The list is replaced before parsing, so a throw inside the loop leaves a partial
			// list while the method still returns 1.
			rechargeRecords = new ArrayList<BankCardInfo>();
			BankCardInfo newInfo;
			String[] cardInfo;
			for (int idx = 0; idx < recvData.getrCount(); idx++) {
				// The -1 limit keeps trailing empty fields, so a row ending in empty values still
				// yields 10 entries; rows with fewer are skipped and fields past the tenth are
				// ignored.
				cardInfo = recvData.getData().getString(idx).split(",", -1);
				if (cardInfo.length < 10) {
					continue;
				}
				newInfo = new BankCardInfo();
				newInfo.bankCode = cardInfo[0];
				newInfo.bankName = cardInfo[1];
				newInfo.cardType = cardInfo[2];
				newInfo.branchName = cardInfo[3];
				newInfo.mobile = cardInfo[4];
				newInfo.cardNo = cardInfo[5];
				newInfo.holderName = cardInfo[6];
				newInfo.idNo = cardInfo[7];
				newInfo.province = cardInfo[8];
				newInfo.city = cardInfo[9];
				rechargeRecords.add(newInfo);
			}// for

			messenger.setValue("");
		} catch (Exception fe) {
			messenger.setValue("执行\"查询充值记录\"出错!");
		}

		return result;

	}

	/**
	 * 申请缴费通卡充值, 成功后内部保存充值交易流水号等信息!
	 */
	public final boolean applyRecharge(long amount) {
		boolean result = false;
		// bankCode comes from setBankCard; without it no request is made.
		if (StringUtils.isEmpty(rechargeState.bankCode)) {
			messenger.setValue("请先指定待充值缴费通卡!");
			return result;
		}

		try {
			rechargeState.reset(true);

			FepRecvData recvData = null;
			ApiClient client = ApiClient.InstanceHolder.getInstance();
			String userId = rechargeState.bankInfo.accountId;

			String channel = JftApp.getInstance().getBankTunnel();
			// The request is only sent when the bank tunnel is "2"; for any other value recvData
			// stays null and the failure message is set.
			if ("2".equals(channel)) {
				recvData = client.requestWithToken("2.1.81", "/account/qa_apply", "uId=" + userId + "&applyMoney=" + amount);
			}
			if (recvData == null) {
				messenger.setValue("执行\"充值申请\"失败!");
			} else if (recvData.getResult() == 1) {
				// The returned lsh becomes the token that every later recharge step checks or
				// sends.
				rechargeState.setToken(recvData.getBase().getString("lsh"));
				rechargeState.setAmount(amount);
				// Updated only on success, so it names the account of the last accepted
				// application.
				lastUserId = rechargeState.bankInfo.accountId;
				rechargeState.cardNumber = recvData.getBase().getString("return_uId");
				rechargeState.bankName = recvData.getBase().getString("return_uMCardSeriNo");
				rechargeState.kind = recvData.getBase().getString("return_verifyType");
				rechargeState.setResult("jft_card");
				messenger.setValue("");
				result = true;
			} else {
				messenger.setValueAndState(recvData.getInfo(), recvData.getInfoDispMode());
			}

		} catch (Exception fe) {
			messenger.setValue("执行\"充值申请\"出错!");
		}

		return result;
	}

	// 新银行卡充值校验银行卡号
	public final boolean checkQuickBankCard(String uBankCard) {
		boolean result = false;
		if (StringUtils.isEmpty(rechargeState.getToken())) {
			messenger.setValue("请先申请充值!");
			return result;
		}

		try {
			FepRecvData recvData = ApiClient.InstanceHolder.getInstance().checkBankCard(rechargeState.getToken(), uBankCard, "2");
			if (recvData == null) {
				messenger.setValue("执行\"新银行卡号校验\"失败!");
				return result;
			}

			if (recvData.getResult() != 1) {
				messenger.setValueAndState(recvData.getInfo(), recvData.getInfoDispMode());
				return result;
			}

			// Two gates in order: quick pay must be "1", then cardType must be "1"; any other
			// value, null included, stops here with its own message.
			String quickPay = recvData.getBase().getString("isQuickAlipay");
			if (!"1".equals(quickPay)) {
				messenger.setValue("抱歉，该银行卡快捷支付功能不支持!");
				return result;
			}

			String cardType = recvData.getBase().getString("cardType");
			if (!"1".equals(cardType)) {
				messenger.setValue("抱歉，不支持信用卡充值!");
				return result;
			}

			// 初始化新银行卡充值信息
			rechargeState.name = rechargeState.getToken();
			// 卡类型变化时清除已校验的银行卡信息!
			if (StringUtils.isEmpty(rechargeState.cardHolder) || !rechargeState.cardHolder.equals(cardType)) {
				rechargeState.cardType = "";
				rechargeState.branchName = "";
				rechargeState.cardHolder = "";
				rechargeState.orderTime = "";
				rechargeState.name2 = "";
				rechargeState.pageUrl = "";
			}
			// cardType keeps the entered card number and cardHolder the returned card type, which
			// the next check compares against.
			rechargeState.cardType = uBankCard;
			rechargeState.cardHolder = cardType;
			rechargeState.branchName = recvData.getBase().getString("bankName");
			rechargeState.idNumber = "";
			rechargeState.mobile = "";
			rechargeState.setResult("new_bank_card");

			messenger.setValue("");
			result = true;
		} catch (Exception fe) {
			messenger.setValue("执行\"新银行卡号校验\"出错!");
		}

		return result;
	}

	// 新银行卡充值信息提交
	public final boolean submitNewBankCardRecharge(String uId, String uName, String uSMSCode) {
		boolean result = false;
		if (StringUtils.isEmpty(rechargeState.getToken())) {
			messenger.setValue("请先申请充值!");
			return result;
		}
		if (StringUtils.isEmpty(rechargeState.name)) {
			messenger.setValue("请先校验银行卡号!");
			return result;
		}

		try {
			// The third argument goes out as the phone parameter and is later kept in pageUrl;
			// randCode is always the fixed value FFFF.
			FepRecvData recvData = ApiClient.InstanceHolder.getInstance().requestWithToken("2.1.85", "/account/qa_bankCard_alipay_request",
					"lsh=" + rechargeState.getToken() + "&v1=" + uId + "&v2=" + uName + "&phone=" + uSMSCode + "&randCode=" + "FFFF" + "&alipayPwd=" + rechargeState.ticket);
			if (recvData == null) {
				messenger.setValue("执行\"新银行卡充值提交\"失败!");
				return result;
			}

			if (recvData.getResult() != 1) {
				messenger.setValueAndState(recvData.getInfo(), recvData.getInfoDispMode());
				return result;
			}

			// idNumber set to the token marks the payment as submitted; requestBankCardSmsCode
			// refuses to run while it is empty.
			rechargeState.idNumber = rechargeState.getToken();
			rechargeState.orderTime = uId;
			rechargeState.name2 = uName;
			rechargeState.pageUrl = uSMSCode;

			// isCodeKind picks the path: when true the flow waits for an SMS step and the returned
			// sendPhone is kept in orderNo for the status text; otherwise the recharge ends here.
			if (rechargeState.isCodeKind()) {
				// 需短信验证, 保留返回的绑定手机号!
				rechargeState.clearSend();
				rechargeState.orderNo = recvData.getBase().getString("sendPhone");
				rechargeState.setResult("new_bank_card_pay");
			} else {
				// 充值申请成功, 无需短信确认!
				rechargeState.setResult("OK");

				// 稍候再刷新银行卡信息
				try {
					// Blocks the calling thread for 2000 ms before the card list is refreshed.
					Thread.sleep(2000);
				} catch (Exception e) {
					// NOP
				}
				AccountManager.getInstance().refreshBankCards(true);

				// Bound cards are refreshed only when the login info check passes.
				if (AccountManager.getInstance().verifyLoginInfo()) {
					AccountManager.getInstance().refreshBindCards();
				}
			}

			messenger.setValue("");
			result = true;
		} catch (Exception fe) {
			messenger.setValue("执行\"新银行卡充值提交\"出错!");
		}

		return result;
	}

	/**
	 * 已绑定银行卡充值提交
	 */
	public final boolean submitBankCardRecharge() {
		boolean result = false;
		if (StringUtils.isEmpty(rechargeState.getToken())) {
			messenger.setValue("请先申请充值!");
			return result;
		}

		try {
			// The bound card id comes from rechargeState.cardInfo; if cardInfo is null the call
			// throws and ends in the catch with the error message.
			FepRecvData recvData = ApiClient.InstanceHolder.getInstance().requestWithToken("2.1.83", "/account/qa_bdCard_request", "lsh=" + rechargeState.getToken() + "&bankCardId=" + rechargeState.cardInfo.bankCode
					+ "&alipayPwd=" + rechargeState.ticket);
			if (recvData == null) {
				messenger.setValue("执行\"银行卡充值提交\"失败!");
				return result;
			}

			if (recvData.getResult() != 1) {
				messenger.setValueAndState(recvData.getInfo(), recvData.getInfoDispMode());
				return result;
			}

			rechargeState.idNumber = rechargeState.getToken();

			if (rechargeState.isCodeKind()) {
				// 需短信验证, 保留返回的绑定手机号!
				rechargeState.clearSend();
				rechargeState.orderNo = recvData.getBase().getString("sendPhone");
				rechargeState.setResult("bind_bank_pay");
			} else {
				// 充值申请成功, 无需短信确认!
				rechargeState.setResult("OK");

				// 稍候再刷新银行卡信息
				try {
					Thread.sleep(2000);
				} catch (Exception e) {
					// NOP
				}
				AccountManager.getInstance().refreshBankCards(true);

				if (AccountManager.getInstance().verifyLoginInfo()) {
					AccountManager.getInstance().refreshBindCards();
				}
			}

			messenger.setValue("");
			result = true;
		} catch (Exception fe) {
			messenger.setValue("执行\"银行卡充值提交\"出错!");
		}

		return result;
	}

	public final boolean requestBankCardSmsCode() {
		boolean result = false;
		// A non-empty idNumber shows a payment was submitted first.
		if (StringUtils.isEmpty(rechargeState.idNumber)) {
			messenger.setValue("请先提交充值!");
			return result;
		}

		try {
			FepRecvData recvData = ApiClient.InstanceHolder.getInstance().sendQaCode(rechargeState.getToken(), "2");
			if (recvData == null) {
				messenger.setValue("执行\"银行卡充值获取手机校验码\"失败!");
				return result;
			}

			if (recvData.getResult() != 1) {
				messenger.setValueAndState(recvData.getInfo(), recvData.getInfoDispMode());
				return result;
			}

			// Success needs both result 1 and a non-empty sendPhone; a missing phone gives a
			// separate failure message.
			if (StringUtils.isNotEmpty(recvData.getBase().getString("sendPhone"))) {
				// mobile set to the token is the marker verifyBankCardSms checks.
				rechargeState.mobile = rechargeState.getToken();
				rechargeState.sentAt = new Date();
				rechargeState.sendCount++;

				// The deadline is fixed at 180000 ms, three minutes after the send, rather than
				// taken from the server; the text names the phone kept in orderNo.
				long validUntil = System.currentTimeMillis() + 180000;
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				rechargeState.state = "已经向" + rechargeState.orderNo + "发送校验码\n有效截止时间" + dateFormat.format(new Date(validUntil));

				messenger.setValue("");
				result = true;
			} else {
				messenger.setValue("申请\"银行卡充值获取手机校验码\"失败!");
			}
		} catch (Exception fe) {
			messenger.setValue("执行\"银行卡充值获取手机校验码\"出错!");
		}

		return result;
	}

	public final boolean verifyBankCardSms(String uSMSCode) {
		boolean result = false;
		if (StringUtils.isEmpty(rechargeState.mobile)) {
			messenger.setValue("请先提交手机校验申请!");
			return result;
		}

		try {
			// Confirms with the session token and the entered code, passing "2" as in the recharge
			// sendQaCode call, while the bind flow passes "1".
			FepRecvData recvData = ApiClient.InstanceHolder.getInstance().confirmQaBind(rechargeState.getToken(), uSMSCode, "2");
			if (recvData == null) {
				messenger.setValue("执行\"银行卡充值短信验证\"失败!");
				return result;
			}

			if (recvData.getResult() != 1) {
				messenger.setValueAndState(recvData.getInfo(), recvData.getInfoDispMode());
				return result;
			}

			// 充值申请成功!
			rechargeState.setResult("OK");

			// 稍候再刷新银行卡信息
			try {
				Thread.sleep(2000);
			} catch (Exception e) {
				// NOP
			}
			AccountManager.getInstance().refreshBankCards(true);

			if (AccountManager.getInstance().verifyLoginInfo()) {
				AccountManager.getInstance().refreshBindCards();
			}

			messenger.setValue("");
			result = true;
		} catch (Exception fe) {
			messenger.setValue("执行\"银行卡充值短信验证\"出错!");
		}

		return result;
	}

	public final boolean checkBindBankCard(String cardNo) {
		boolean result = false;

		try {
			// Checks a card outside any recharge session, passing "0" as the serial and "1" as the
			// type, unlike checkQuickBankCard.
			FepRecvData recvData = ApiClient.InstanceHolder.getInstance().checkBankCard("0", cardNo, "1");
			if (recvData == null) {
				messenger.setValue("执行\"新银行卡号校验\"失败!");
				return result;
			}

			if (recvData.getResult() != 1) {
				messenger.setValueAndState(recvData.getInfo(), recvData.getInfoDispMode());
				return result;
			}

			String quickPay = recvData.getBase().getString("isQuickAlipay");
			if (!"1".equals(quickPay)) {
				messenger.setValue("抱歉，该银行卡快捷支付功能不支持!");
				return result;
			}

			String cardType = recvData.getBase().getString("cardType");
			if (!"1".equals(cardType)) {
				messenger.setValue("抱歉，不支持信用卡绑定!");
				return result;
			}

			// 初始化新银行卡绑定信息
			bindState.nameText = recvData.getBase().getString("lsh");
			bindState.status =  recvData.getBase().getString("return_verifyType");
			// code holds the card type of the previous check; the stored bind details are cleared
			// when it is empty or differs.
			if (StringUtils.isEmpty(bindState.code) || !bindState.code.equals(cardType)) {
				bindState.idNo = "";
				bindState.mobile = "";
				bindState.code = "";
				bindState.phone = "";
				bindState.token = "";
				bindState.message = "";
			}
			// idNo keeps the entered card number and mobile the returned bank name.
			bindState.idNo = cardNo;
			bindState.mobile = recvData.getBase().getString("bankName");
			bindState.code = cardType;

			messenger.setValue("");
			result = true;
		} catch (Exception fe) {
			messenger.setValue("执行\"新银行卡号校验\"出错!");
		} 

		return result;
	}
	
	
	// 新银行卡绑定信息提交
	public final boolean submitBindBankCard(String bindName, String cardNo, String mobile) {
		boolean result = false;
		if (StringUtils.isEmpty(bindState.nameText)) {
			messenger.setValue("请先校验银行卡号!");
			return result;
		}

		try {
			FepRecvData recvData = ApiClient.InstanceHolder.getInstance().requestWithToken("2.1.88", "/account/qa_bankCard_bind_request",
					"lsh=" + bindState.nameText + "&v1=" + bindName + "&v2=" + cardNo + "&phone=" + mobile + "&alipayPwd=" + bindState.errorMessage);
			if (recvData == null) {
				messenger.setValue("执行\"新银行卡绑定信息提交\"失败!");
				return result;
			}

			if (recvData.getResult() != 1) {
				messenger.setValueAndState(recvData.getInfo(), recvData.getInfoDispMode());
				return result;
			}

			// bankText copies the serial and marks the details as submitted for
			// requestBindSmsCode.
			bindState.bankText = bindState.nameText;
			bindState.phone = bindName;
			bindState.token = cardNo;
			bindState.message = mobile;

			// isPaid picks the SMS path; the send state is cleared so a new code request starts
			// from zero retries, and sendPhone is kept in errorCode for the status text.
			if (bindState.isPaid()) {
				// 需短信验证, 保留返回的绑定手机号!
				bindState.typeText = "";
				bindState.sentAt = null;
				bindState.retries = 0;
				bindState.cardNo = "";

				bindState.errorCode = recvData.getBase().getString("sendPhone");
			} else {
				// 绑定成功, 无需短信确认!
				bindState.verified = true;

				// Bind cards are refreshed only when the card refresh returns 1 and the login
				// session's card limit is 1. Unlike the recharge paths, there is no pause first.
				if (AccountManager.getInstance().refreshBankCards(true) == 1) {
					if (AccountManager.getInstance().loginSession.getCardLimit() == 1) {
						AccountManager.getInstance().refreshBindCards();
					}
				}
			}

			messenger.setValue("");
			result = true;
		} catch (Exception fe) {
			messenger.setValue("执行\"新银行卡绑定信息提交\"出错!");
		}

		return result;
	}

	// 新银行卡绑定申请手机验证码
	public final boolean requestBindSmsCode() {
		boolean result = false;
		// The check serial is tested before the submission marker, so the message names the first
		// missing step.
		if (StringUtils.isEmpty(bindState.nameText)) {
			messenger.setValue("请先校验新银行卡号!");
			return result;
		}

		if (StringUtils.isEmpty(bindState.bankText)) {
			messenger.setValue("请先提交新银行卡绑定信息!");
			return result;
		}

		try {
			FepRecvData recvData = ApiClient.InstanceHolder.getInstance().sendQaCode(bindState.bankText, "1");
			if (recvData == null) {
				messenger.setValue("执行\"新银行卡绑定获取手机校验码\"失败!");
				return result;
			}

			if (recvData.getResult() != 1) {
				messenger.setValueAndState(recvData.getInfo(), recvData.getInfoDispMode());
				return result;
			}

			if (StringUtils.isNotEmpty(recvData.getBase().getString("sendPhone"))) {
				// typeText set to the serial is what verifyBindSmsCode requires; cardNo receives
				// the status text with a deadline 180000 ms ahead.
				bindState.typeText = bindState.bankText;
				bindState.sentAt = new Date();
				bindState.retries++;

				long validUntil = System.currentTimeMillis() + 180000;
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				bindState.cardNo = "已经向" + bindState.errorCode + "发送校验码\n有效截止时间" + dateFormat.format(new Date(validUntil));

				messenger.setValue("");
				result = true;
			} else {
				messenger.setValue("申请\"新银行卡绑定获取手机校验码\"失败!");
			}
		} catch (Exception fe) {
			messenger.setValue("执行\"新银行卡绑定获取手机校验码\"出错!");
		}

		return result;
	}

	public final boolean verifyBindSmsCode(String smsCode) {
		boolean result = false;
		if (StringUtils.isEmpty(bindState.typeText)) {
			messenger.setValue("请先申请新银行卡绑定获取手机校验码!");
			return result;
		}

		try {
			// Confirms with the serial stored in typeText and the entered code.
			FepRecvData recvData = ApiClient.InstanceHolder.getInstance().confirmQaBind(bindState.typeText, smsCode, "1");
			if (recvData == null) {
				messenger.setValue("执行\"新银行卡绑定手机短信验证\"失败!");
				return result;
			}

			if (recvData.getResult() != 1) {
				messenger.setValueAndState(recvData.getInfo(), recvData.getInfoDispMode());
				return result;
			}

			// 绑定成功!
			bindState.verified = true;

			// Same refresh rule as the bind path that needs no SMS code.
			if (AccountManager.getInstance().refreshBankCards(true) == 1) {
				if (AccountManager.getInstance().loginSession.getCardLimit() == 1) {
					AccountManager.getInstance().refreshBindCards();
				}
			}

			messenger.setValue("");
			result = true;
		} catch (Exception fe) {
			messenger.setValue("执行\"新银行卡绑定手机短信验证\"出错!");
		}

		return result;
	}

	/*
	 * 定义一个懒惰初始化的InstanceHolder 
	 */
	public static final class RechargeManagerHolder {
		/**
		 * Built when the holder class is initialized; every caller shares this instance with its
		 * rechargeState and bindState.
		 */
		private static RechargeManager instance = new RechargeManager();
		
		public static RechargeManager getInstance(){
			return instance;
		}
	}

}
