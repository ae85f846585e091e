/*
 * Holds a balance snapshot as decimal strings with a transaction amount and account details, and
 * works out what balance and available funds remain once that amount is taken off; "-1" marks an
 * unknown figure.
 */
package cn.net.allario.android.model.balance;

import cn.net.allario.android.appsdk.open.utils.StringUtils;

import java.io.Serializable;

//diff info
public final class BalanceDiff implements Serializable {
	public String balance = "-1", available = "-1";
	public String accountName = "", bankName = "";
	public String amount = "", cardNo = "", holder = "", subject = "";

	public BalanceDiff() {
		balance = "-1";
		available = "-1";
	}

	/**
	 * Subtracts amount from balance, e.g. "100.00" minus "30.5" gives "69.50"; returns "-1" when
	 * balance starts with "-" or either string fails to parse.
	 */
	public final String getBalanceDiff() {
		if (!balance.startsWith("-")) {
			try {
				double result = Double.parseDouble(balance) - Double.parseDouble(amount);
				return StringUtils.formatNumber(result, "0.00");
			} catch (Exception ignored) {
			}
		}
		return "-1";
	}

	public final String getAvailableDiff() {
		if (!available.startsWith("-")) {
			try {
				double result = Double.parseDouble(available) - Double.parseDouble(amount);
				return StringUtils.formatNumber(result, "0.00");
			} catch (Exception ignored) {
			}
		}
		return "-1";
	}
}
