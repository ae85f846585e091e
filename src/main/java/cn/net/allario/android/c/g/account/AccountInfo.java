/*
 * Holds one account's money amounts in cents, its card number and its real-name verification data.
 * The setters parse whole-cent strings, and the text getters turn cents into yuan with two
 * decimals. The quota and limit methods derive the remaining headroom from balance and authInfo.
 * Two instances are equal only when their accountId values match.
 */
package cn.net.allario.android.c.g.account;

import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.model.sms.RealNameInfo;

import java.io.Serializable;

public final class AccountInfo implements Serializable {
	
	// 账户信息
	public long   balance         =  0;      //  当前余额(单位：分)
	public long   frozenAmount    =  0;      //  冻结金额(单位：分)
	public long   creditAmount    =  0;      //  信用账户额(单位：分)
	public String accountId       = "";      //  账户识别码
	public String name            = "";      //  账户对应的用户名
	public String cardNo          = "";      //  交易卡号

	// 实名认证信息
	public boolean      verified  = false;
	public RealNameInfo authInfo;

	/**
	 * Repeats the field defaults; accountId, name and cardNo keep "".
	 */
	public AccountInfo() {
		balance         =  0;
		frozenAmount    =  0;
		creditAmount    =  0;
		verified        = false;
		authInfo        = null;
	}

	// 只接受 8 位卡号，或以 33000020 开头的 16 位卡号(取后 8 位)
	public final void setCardNo(String num) {
		// Other lengths, or 16 digits with another prefix, leave cardNo unchanged; for example,
		// "3300002012345678" stores "12345678".
		if (StringUtils.isNotEmpty(num)) {
			if (num.length() == 8) {
				cardNo = num;
			} else if (num.length() == 16 && num.substring(0, 8).equals("33000020")) {
				cardNo = num.substring(8);
			}
		}
	}

	// 设置可用余额
	public final void setBalance(String amount) {
		// Long.parseLong throws NumberFormatException on null, empty or decimal text such as
		// "12.50", so amounts must arrive as whole cents.
		balance = Long.parseLong(amount);
	}
	
	// 获得可用余额显示
	public final String getBalanceText() {
		// Divides cents by 100 before formatting, so 12345 becomes 123.45.
		return StringUtils.formatNumber((double)balance / 100, "0.00");
	}

	// 设置冻结金额
	public final void setFrozenAmount(String amount) {
		frozenAmount = Long.parseLong(amount);
	}	
	
	// 获得冻结金额显示
	public final String getFrozenText() {
		return StringUtils.formatNumber((double)frozenAmount / 100, "0.00");
	}
	
	// 设置信用额度
	public final void setCreditAmount(String amount) {
		creditAmount =  Long.parseLong(amount);
	}
	
	// 判断个人信用账户是否开通
	public final boolean isCreditEnabled() {
		// A null authInfo means the credit account is not open.
		return authInfo != null && authInfo.verified;
	}
	
	// 判断个人信用账户是否升级
	public final boolean isUpgraded() {
		return authInfo != null && authInfo.verified && authInfo.flagged;
	}
	
	// 获得个人账户可用额度
	public final long getAvailableQuota() {
		long avl = 0;
		// The cap is 500000 cents for upgraded accounts and 100000 otherwise, less the current
		// balance.
		if (isUpgraded()) {
			avl = 500000 - balance;
		} else {
			avl = 100000 - balance;
		}
		// Negative headroom is clamped: a balance of 120000 without an upgrade gives -20000, which
		// becomes 0.
		return avl > 0 ? avl : 0;
	}
	
	// 获得个人账户可用限额
	public final long getAvailableLimit() {
		long avl = 0;
		if (isCreditEnabled()) {
			// Unlike the quota, this higher cap depends only on authInfo.verified, not on flagged.
			avl = 500000 - balance;
		} else {
			avl = 100000 - balance;
		}
		return avl > 0 ? avl : 0;
	}
	
	// equals 判定
	public final boolean equals(Object obj) {
		if (obj instanceof AccountInfo) {
			AccountInfo other = (AccountInfo)obj;
			// Only accountId decides equality; amounts and verification data are ignored.
			return accountId.equals(other.accountId);
		}
		return false;
	}
	
};
