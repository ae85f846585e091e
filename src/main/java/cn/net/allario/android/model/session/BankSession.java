/*
 * Session state for a card issuer flow keyed "bank": it builds on Session2's token, start time and
 * result, adding card, identity, SMS send and payment fields. reset clears the flow when forced or
 * stale, getRemainingMillis drives a 60 second resend countdown, and the kind code decides whether
 * the flow waits and whether it needs a code.
 */
package cn.net.allario.android.model.session;

import cn.net.allario.android.c.g.account.AccountInfo;
import cn.net.allario.android.c.g.account.CardInfo;

import java.util.Date;

//发卡行系统会话
public final class BankSession extends Session2 {
	//生成参数
	public String kind, ticket;
	//缴费参数
	public String bankCode;
	public String cardNumber, cardType;
	public String bankName, branchName, cardHolder;
	//手机信息
	public String name = "";
	public String idNumber = "";
	public String mobile = "";
	//验证信息
	public int retryCount = 0;
	public CardInfo cardInfo;
	public String state;
	//参数信息
	public AccountInfo bankInfo;
	//发卡行短信
	public int sendCount = 0;
	public Date sentAt = null;
	//支付控制
	public String name2, pageUrl, orderNo, orderTime;

	public BankSession() {
		super("bank");
	}

	/**
	 * With confirm false, clears only when nothing has started or it started at least 10 minutes
	 * ago; a start 9 min 59 s ago divides down to 9 and nothing is cleared. Card, bank and order
	 * fields survive either way.
	 */
	public final void reset(boolean confirm) {
		boolean restore = confirm;
		if (!restore) {
			if (startedAt == null) {
				restore = true;
			} else {
				long time = new Date().getTime();
				if ((time - startedAt.getTime()) / 60000 >= 10) restore = true;
			}
		}
		if (restore) {
			token = "";
			startedAt = null;
			finishedAt = null;
			name = "";
			idNumber = "";
			mobile = "";
			retryCount = 0;
			cardInfo = null;
			state = "";
			sendCount = 0;
			sentAt = null;
			kind = null;
			ticket = null;
			result = "";
		}
	}

	/**
	 * Counts down 60 seconds from sentAt once a send was counted; sent 15 s ago gives 45000, and
	 * after 60 s or with sendCount 0 it gives 0.
	 */
	public final long getRemainingMillis() {
		long millis = 0;
		if (sendCount != 0 && sentAt != null) {
			long time = new Date().getTime();
			if ((time - sentAt.getTime()) / 1000 < 60) millis = 60000 - (time - sentAt.getTime());
		}
		return millis;
	}

	/**
	 * Kinds "2" and "3" wait, while "1" and "3" need a code, so "3" does both.
	 */
	public final boolean isWaitingKind() {
		return "2".equals(kind) || "3".equals(kind);
	}

	//验证信息
	public final boolean isCodeKind() {
		return "1".equals(kind) || "3".equals(kind);
	}

	/**
	 * Clears only the send timer, mobile and state, keeping the token and the rest of the session,
	 * unlike reset.
	 */
	public final void clearSend() {
		sentAt = null;
		sendCount = 0;
		mobile = "";
		state = "";
	}
}
