/*
 * Base for a bill: a title key, a remark, a timestamp taken at creation and an amount in cents,
 * with subclasses supplying the description and bank name text.
 */
package cn.net.allario.android.model.bill;

import cn.net.allario.android.appsdk.open.utils.StringUtils;

public abstract class Bill {
	//基本信息
	public String title, remark = "";
	private String token;
	public String dateTime = StringUtils.getCurrDateTime();
	//金额信息(1分为单位)
	public long amount;

	public Bill(String key) {
		title = key;
		amount = 0;
		token = "";
	}

	/**
	 * Divides cents by 100, so 150 becomes "1.50".
	 */
	public final String getAmountText() {
		return StringUtils.formatNumber(((double) amount) / 100, "0.00");
	}

	public abstract String getDescription();

	public abstract String getBankName();
}
