/*
 * Describes one bank card using string fields and builds the texts shown for it. The display name
 * combines the bank, the card type and the card tail. getLimitText joins the single and daily
 * limits. When balance parses as a number, that text shows the balance in place of the daily
 * limit.
 */
package cn.net.allario.android.c.g.account;

import cn.net.allario.android.appsdk.open.utils.StringUtils;

import java.io.Serializable;

// 银行卡信息
public final class CardInfo implements Serializable {

	public String bankCode        = "";//银行代码
	public String bankId          = "";//银行 ID
	public String cardType        = "";//卡类型
	public String bankName        = "";//银行名称
	public String cardTail        = "";//卡号尾号
	public String singleLimit     = "";//单笔限额
	public String dailyLimit      = "";//日累计最高限额
	public String balance         = "";//当前余额

	// 获得卡类型名称
	public final String getCardTypeName() {		
		// Any cardType other than "1", including an empty one, is named as a credit card.
		return "1".equals(cardType) ? "储蓄卡" : "信用卡";
	}
	
	// 获得当前余额数量(分为单位)，无法解析时返回 -1
	public final long getBalanceCents() {
		long cents = -1;
		try {
			// For example, "12.5" gives 1250.0, which rounds to 1250.
			cents = Math.round(Double.parseDouble(balance) * 100);
		} catch(Exception e) {}
		// Stays -1 when balance is empty or not numeric, because the parse exception is swallowed.
		return cents;
	}
	
	// 获得显示用的银行卡名称
	public final String getDisplayName() {
		return (bankName + " " + getCardTypeName() + "(" + cardTail + ")");
	}

	// 获得显示用的限额信息
	public final String getLimitText() {
		String limitText = "";
		// When both limits are empty, the result is "".
		if (StringUtils.isNotEmpty(singleLimit) || StringUtils.isNotEmpty(dailyLimit)) {
			if (StringUtils.isNotEmpty(singleLimit)) limitText = "单笔限额：" + singleLimit;
			if (StringUtils.isNotEmpty(dailyLimit)) {
				if (StringUtils.isNotEmpty(limitText)) {
					limitText += "  ";
				}
				// A parseable balance, even "0", replaces the daily limit in the text.
				if (getBalanceCents() >= 0) {
					limitText += "当日可用余额：" + balance;
				} else {
					limitText += "当日限额：" + dailyLimit;
				}
			}
		}
		return limitText;
	}
}
