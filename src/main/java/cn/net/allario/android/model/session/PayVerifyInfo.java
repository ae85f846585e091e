/*
 * Serializable payment verification state: card and ID, display texts, phone and code, status and
 * error fields, plus a send time and retry count that feed a resend timer.
 */
package cn.net.allario.android.model.session;

import java.io.Serializable;
import java.util.Date;

//发卡行支付鉴权信息
public final class PayVerifyInfo implements Serializable {
	//卡信息
	public String idNo, cardNo;
	//支付渠道
	public String nameText = "";
	public String bankText = "";
	public String typeText = "";
	//手机信息
	public String code, phone, mobile;
	//流程信息
	public String token, status, message, errorCode, errorMessage;
	public Date sentAt = null;
	public int retries = 0;
	public boolean verified = false;

	/**
	 * Returns the time left in a 60 second window after sentAt, e.g. 40000 when sent 20 s ago; 0
	 * when retries is 0 or sentAt is null.
	 */
	public final long getRemainingMillis() {
		long millis = 0;
		if (retries != 0 && sentAt != null) {
			long time = new Date().getTime();
			if ((time - sentAt.getTime()) / 1000 < 60) millis = 60000 - (time - sentAt.getTime());
		}
		return millis;
	}

	/**
	 * Statuses "1" and "3" both count as paid.
	 */
	public final boolean isPaid() {
		return "1".equals(status) || "3".equals(status);
	}
}
