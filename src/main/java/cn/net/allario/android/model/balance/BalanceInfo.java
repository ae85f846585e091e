/*
 * Describes one account for display: amounts are whole cents in longs with -1 meaning unknown, and
 * the text getters turn them into two-decimal strings, giving "" for unknown values. The account
 * type decides whether it counts as a main account, and enabling it stamps the update time.
 */
package cn.net.allario.android.model.balance;

import cn.net.allario.android.appsdk.open.utils.StringUtils;

//帐户信息
public final class BalanceInfo {
	//金额(1分为单位)
	public long balance, available;
	/**
	 * Set only by setEnabled, and only when the account is being enabled; disabling leaves the
	 * last stamp in place.
	 */
	private String updateTime;
	public boolean enabled;
	//帐户信息
	public String bankName = "", cardNo = "";
	public String accountName = "", subject = "";
	public String accountType;
	//子帐户信息
	public String minimum, maximum;
	//发卡行信息
	public String channel;
	//子帐户信息
	public long count, income, expense;
	//其他信息
	public String remark = "";
	public long sequence;
	//冻结金额
	public String frozen;
	//发卡行扩展
	public String lastUpdate = StringUtils.getCurrDateTime();

	public BalanceInfo() {
		super();
		accountName = "";
		lastUpdate = StringUtils.getCurrDateTime();
		remark = "";
		//信息
		bankName = "";
		cardNo = "";
		subject = "";
		//金额
		balance = -1;
		available = -1;
		accountType = "";
		frozen = "";
		minimum = "";
		maximum = "";
		//收支情况
		income = -1;
		expense = -1;
		//其他属性
		channel = "";
		count = 0;
		enabled = false;
		sequence = 0;
	}

	/**
	 * Converts cents to a two-decimal string, e.g. 12345 becomes "123.45"; any negative value,
	 * including the -1 default, gives "".
	 */
	public final String getBalanceText() {
		return balance < 0 ? "" : StringUtils.formatNumber(((double) balance) / 100, "0.00");
	}

	public final String getAvailableText() {
		return available < 0 ? "" : StringUtils.formatNumber(((double) available) / 100, "0.00");
	}

	public final String getIncomeText() {
		return income < 0 ? "" : StringUtils.formatNumber(((double) income) / 100, "0.00");
	}

	public final String getExpenseText() {
		return expense < 0 ? "" : StringUtils.formatNumber(((double) expense) / 100, "0.00");
	}

	/**
	 * Works on raw cents, so with the -1 defaults for both income and expense it returns 0.
	 */
	public final long getDifference() {
		return income - expense;
	}

	public final boolean isPositiveDifference() {
		return (income - expense) > 0;
	}

	public final void setEnabled(boolean value) {
		this.enabled = value;
		if (this.enabled) updateTime = StringUtils.getCurrDateTime();
	}

	/**
	 * True only for the three types "main", "attach" and "user0"; a null or empty type gives
	 * false.
	 */
	public final boolean isMainAccount() {
		return "main".equals(accountType) ||
			"attach".equals(accountType) ||
			"user0".equals(accountType);
	}
}
