/*
 * Tracks one SMS code send: onSent records the wait and validity period and builds the user
 * message, getRemainingMillis counts down the validity period, and reset returns the send controls
 * to idle while keeping phone, code and ticket.
 */
package cn.net.allario.android.model.sms;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

//短信缓存
public final class SmsCodeState {
	//发送结果
	public String phone = "";
	public String channel = "";
	public String code = "";
	public String sendText = "";
	public String tip = "";
	public String message = "";
	public String ticket = "";
	//发送控制
	private Date sentAt = null;
	public int state = 0;
	private int codeLifetime = 0;
	public int waitSeconds = 0;
	public String lastCode = "0";

	/**
	 * A seconds value of 0 resets everything; otherwise state becomes 1 and the message shows now
	 * plus seconds as the deadline. A period of 0 leaves no countdown.
	 */
	public final void onSent(int period, int seconds) {
		if (seconds == 0) {
			reset();
		} else {
			state = 1;
			this.waitSeconds = seconds;
			long time = System.currentTimeMillis() + this.waitSeconds * 1000;
			//短信模板
			message = "已经发送校验码\n有效截止时间" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
			if (period == 0) {
				sentAt = null;
			} else {
				sentAt = new Date();
				codeLifetime = period;
			}
		}
	}

	public final long getRemainingMillis() {
		long millis = 0;
		if (sentAt != null) {
			long time = new Date().getTime();
			// With period 120 and a send 30 s ago this gives 90000; once the period has passed it
			// gives 0.
			if ((time - sentAt.getTime()) / 1000 < codeLifetime) millis = codeLifetime * 1000 - (time - sentAt.getTime());
		}
		return millis;
	}

	public final void reset() {
		sentAt = null;
		codeLifetime = 0;
		waitSeconds = 0;
		state = 0;
		message = "";
	}
}
