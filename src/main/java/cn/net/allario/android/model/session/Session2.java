/*
 * Base session named by a key: setting a token stamps the start time and setting the result "OK"
 * stamps the finish time, so both dates follow those calls. The amount is whole cents, and the
 * date getters give "yyyy-MM-dd HH:mm:ss" or "" when unset.
 */
package cn.net.allario.android.model.session;

import cn.net.allario.android.appsdk.open.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Session2 {
	protected String key, token = "";
	//开始时间，完成时间
	protected Date startedAt, finishedAt;
	//金额(1分为单位)
	protected long amount;
	//结果信息
	protected String result;

	public Session2(String key) {
		this.key = key;
		startedAt = null;
		finishedAt = null;
		amount = 0;
		result = "";
	}

	public final String getToken() {
		return token;
	}

	public final void setToken(String token) {
		// Each call restarts the clock, even with the same token, and BankSession.reset measures
		// its 10 minute limit from it.
		startedAt = new Date();
		this.token = token;
	}

	public final String getStartedAt() {
		return startedAt == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(startedAt);
	}

	public final String getFinishedAt() {
		return finishedAt == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(finishedAt);
	}

	public final long getAmount() {
		return amount;
	}

	public final String getAmountText() {
		return StringUtils.formatNumber(((double) amount) / 100, "0.00");
	}

	public final void setAmount(long amount) {
		this.amount = amount;
	}

	public final String getResult() {
		return result;
	}

	public final void setResult(String text) {
		result = text;
		// Only the exact text "OK" sets finishedAt; any other result leaves the earlier value.
		if ("OK".equals(text)) finishedAt = new Date();
	}
}
