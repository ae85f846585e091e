package cn.net.allario.android.appsdk.mail;

/**
 * Plain holder read by MailSender. Port stays a string and defaults to "25".
 */
public final class MailConfig {

	public String host;              // SMTP服务器地址
	public String port = "25";       // SMTP服务器端口号
	public boolean authEnabled = true;   // 是否需要用户授权身份验证
	public String username;          // 用户名
	public String password;          // 密码
	public String from;              // 发件人email地址
	public String to;                // 收件人email地址
	public String subject;           // 邮件标题
	public String body;              // 邮件内容

}
