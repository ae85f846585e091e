/*
 * Tracks one verification code session for a phone: start records the channel and validity,
 * canResend decides whether another send is allowed, and markSubmitted counts submits. Equality
 * uses a random id made per instance, so two objects with the same phone are still different
 * sessions.
 */
package cn.net.allario.android.model.verify;

import cn.net.allario.android.appsdk.open.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

//短信领取器
public final class VerifyCode {
	//验证信息
	public String phone, type;
	public boolean verified;
	//发送信息
	public String status, channel, sendId;
	//会话信息
	public boolean sent;
	private UUID sessionId = UUID.randomUUID();
	//有效时长(秒)与截止时间(毫秒)
	private long sentAt, expireAt;
	public String expireText;
	//锁信息
	public boolean locked;
	//重试信息
	public long retryAt;
	private int errors;
	private boolean submitted;
	public int attempts;

	public VerifyCode(String phone, String type, String status) {
		this.phone = phone;
		this.type = type;
		this.status = status;
		sent = false;
		verified = false;
		channel = "";
		sentAt = 0;
		locked = false;
		sendId = "";
		expireAt = 0;
		retryAt = 0;
		errors = 0;
		submitted = false;
	}

	//开始会话
	public final void start(String channel, String secondText) {
		this.channel = channel;
		// A non-numeric text throws NumberFormatException after channel is set but before any
		// other field changes.
		long seconds = Long.parseLong(secondText);
		if (seconds > 0) {
			// sentAt holds the validity length in seconds, not a time; expireAt is the deadline in
			// ms and retryAt falls two minutes after start.
			sentAt = seconds;
			expireAt = System.currentTimeMillis() + 1000 * sentAt;
			retryAt = System.currentTimeMillis() + 2 * 60 * 1000;
			expireText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(this.expireAt));
		} else {
			sentAt = 0;
			expireAt = 0;
			retryAt = 0;
			expireText = "";
		}
		// Starting again clears the error count, which lets resends happen again.
		errors = 0;
	}

	//重发代码
	public final boolean canResend() {
		// After start with "300", resend stays allowed until 30 s before the 300 s deadline, as
		// long as status is not "0", no submit succeeded and fewer than 3 submits were counted.
		return !"0".equals(status) && StringUtils.isNotEmpty(channel) && sentAt > 0 && !submitted && errors < 3
			&& System.currentTimeMillis() + 30 * 1000 < expireAt;
	}

	//提交代码
	public final void markSubmitted(boolean succeeded) {
		// Every call adds one to errors whether or not it succeeded; a successful call also blocks
		// further resends.
		submitted = succeeded;
		errors += 1;
	}

	//判断相等
	@Override
	public final boolean equals(Object another) {
		return another instanceof VerifyCode ? ((VerifyCode) another).sessionId.equals(sessionId) : super.equals(another);
	}
}
