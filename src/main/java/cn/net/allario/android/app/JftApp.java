/*
 * Process-wide application object that other classes reach through the static getInstance, which
 * returns null until onCreate runs. onCreate resets AppConfig, initialises FileHelper, reads the
 * APK SHA and device id, and builds the sessionBasic string from them. Most flags are cached as
 * "true"/"false" strings: a getter uses the cached field, else reads DbManager, else saves a
 * default; setters update the field and save to DbManager. The device id and APK SHA are kept in
 * SpUtils preferences instead.
 */
package cn.net.allario.android.app;

import android.app.Application;

import cn.net.allario.android.appsdk.open.helper.FileHelper;
import cn.net.allario.android.appsdk.open.utils.DeviceUtils;
import cn.net.allario.android.appsdk.open.utils.SpUtils;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.constant.AppConfig;
import cn.net.allario.android.constant.ConfigKey;
import cn.net.allario.android.constant.PrefKey;
import cn.net.allario.android.database.DbManager;

/**
 * ClassName: JftApp<br/>
 * Function: 常规会话缓存<br/>
 */
public class JftApp extends Application {

	private String logTag = StringUtils.makeLogTag("", this.getClass());
	/**
	 * Set only in onCreate; CrashHandler's catch covers the case where it is still null.
	 */
	private static JftApp instance = null;

	public static JftApp getInstance() {
		return instance;
	}

	public String apkSha = null;
	private String deviceId = null;
	private String token = null;
	public String wifiAutoDownload = null;
	private String dispMyMoney = null;
	private String bankTunnel = null;
	public String quitRecvNotify = null;
	private String usingSafeQuestion = null;

	public String unusedInfo = null;
	public String pendingValue = null;
	private String unusedTag = null;
	// 是否有新版本
	public String haveNewVer = null;

	public int notifyState = 0;

	public int retryCount = 0;

	public int sessionState = 0;

	// 由/getToken返回的时长(分钟)
	public int tokenLayTime = 0;
	public int sessionLayTime = 0;
	public int loginLayTime = 0;
	public int randCodeExpireMinutes = 0;

	// 是否同意实名认证协议
	public String agreeRealProtocol = null;
	// 是否同意快捷支付协议
	public String bankProtocolAgreed = null;

	/**
	 * Built once in onCreate and returned unchanged by getAppInfo; it is null before onCreate.
	 */
	private String sessionBasic = null;

	@Override
	public void onCreate() {

		super.onCreate();
		// Assigned right after super.onCreate so that the calls below, and anything they trigger,
		// can already reach getInstance.
		instance = this;
		AppConfig.resetDefaults();
		FileHelper.Init(this);
		loadApkSha();
		getAppDeviceId();
		// loadApkSha and getAppDeviceId must run first, or this string would hold the text "null".
		// With label "A1.2(5)" the result is "A1.2(5),<sha>,<id>".
		sessionBasic = getVersionLabel() + "," + this.apkSha + "," + this.deviceId;
	}

	/**
	 * getAppDeviceId:(获取设备id，有则读取，无则生成，并永久保留).<br/>
	 */
	public final String getAppDeviceId() {
		// Three levels: the cached field, then the preference under PrefKey.DeviceID, then a new
		// id from DeviceUtils.getDevID that is saved at once. The id therefore stays the same
		// across launches while the preferences survive.
		if (StringUtils.isEmpty(deviceId)) {
			SpUtils sp = new SpUtils(this, AppConfig.spPrefix);
			String _deviceId = sp.getString(PrefKey.DeviceID.key, "");
			if (StringUtils.isEmpty(_deviceId)) {
				_deviceId = DeviceUtils.getDevID(this);
				sp.setString(PrefKey.DeviceID.key, _deviceId);
			}
			this.deviceId = _deviceId;
		}
		return deviceId;
	}

	/**
	 * getAppInfo:(获取版本标签、APK的SHA码和设备id).<br/>
	 */
	public final String getAppInfo() {
		return sessionBasic;
	}

	/**
	 * getPushId:(获取消息推送的设备id).<br/>
	 */
	public final String getPushId() {
		// The push id is the device id itself, with the same lazy load.
		return getAppDeviceId();
	}

	/**
	 * getVersionLabel:(获取版本标签).<br/>
	 */
	public static String getVersionLabel() {
		// Concatenation with no separators: appType "A", versionName "1.2" and versionCode 5 give
		// "A1.2(5)".
		return AppConfig.appType + AppConfig.versionName + "(" + AppConfig.versionCode + ")";
	}

	/**
	 * getPushWsUri:(获取消息推送服务地址).<br/>
	 */
	public static String getPushWsUri() {
		// An empty setting falls back to a built-in default URI, which is not saved back.
		String wsUri = DbManager.getInstance().getSetting(ConfigKey.PushWsUri.keyId);
		if (StringUtils.isEmpty(wsUri)) {
			wsUri = "ws://203.0.113.10:38080/PushServer/push";
		}
		return wsUri;
	}

	/**
	 * setWifiAutoDownload:(设置wifi自动下载状态).<br/>
	 */
	public final void setWifiAutoDownload(boolean _wifiAuto) {
		// Setters store the exact strings "true"/"false" that the readers compare against.
		if (_wifiAuto) {
			wifiAutoDownload = "true";
		} else {
			wifiAutoDownload = "false";
		}
		DbManager.getInstance().saveSetting(ConfigKey.WifiAutoDownload.keyId, wifiAutoDownload);
	}

	/**
	 * isQuitRecvNotify:(退出后是否接收通知).<br/>
	 */
	public final boolean isQuitRecvNotify() {
		// A missing DB value is saved as "false", so later reads find it. Only the exact string
		// "true" yields true.
		if (StringUtils.isEmpty(quitRecvNotify)) {
			quitRecvNotify = DbManager.getInstance().getSetting(ConfigKey.QuitRecvNotify.keyId);
			if (StringUtils.isEmpty(quitRecvNotify)) {
				quitRecvNotify = "false";
				DbManager.getInstance().saveSetting(ConfigKey.QuitRecvNotify.keyId, quitRecvNotify);
			}
		}
		return "true".equals(quitRecvNotify);
	}

	/**
	 * isDispMyMoney:(是否显示我的资产).<br/>
	 */
	public final boolean isDispMyMoney() {
		// Same lazy pattern as isQuitRecvNotify, but here the default is "true", so the assets
		// display is on unless switched off.
		if (StringUtils.isEmpty(dispMyMoney)) {
			dispMyMoney = DbManager.getInstance().getSetting(ConfigKey.DispMyMoney.keyId);
			if (StringUtils.isEmpty(dispMyMoney)) {
				dispMyMoney = "true";
				DbManager.getInstance().saveSetting(ConfigKey.DispMyMoney.keyId, dispMyMoney);
			}
		}
		return "true".equals(dispMyMoney);
	}

	/**
	 * setDispMyMoney:(设置是否显示我的资产状态).<br/>
	 */
	public final void setDispMyMoney(boolean _dispMyMoney) {
		if (_dispMyMoney) {
			dispMyMoney = "true";
		} else {
			dispMyMoney = "false";
		}
		DbManager.getInstance().saveSetting(ConfigKey.DispMyMoney.keyId, dispMyMoney);
	}

	/**
	 * isBankTunnelEnabled:(网银通道值是否为2).<br/>
	 */
	public final boolean isBankTunnelEnabled() {
		// Only the value "2" enables the tunnel; the default "0" written by getBankTunnel yields
		// false.
		if (StringUtils.isEmpty(bankTunnel)) {
			bankTunnel = getBankTunnel();
		}
		return "2".equals(bankTunnel);
	}

	/**
	 * getBankTunnel:(取得网银通道，未设置时默认为0).<br/>
	 */
	public final String getBankTunnel() {
		if (StringUtils.isEmpty(bankTunnel)) {
			bankTunnel = DbManager.getInstance().getSetting(ConfigKey.BankTunnel.keyId);
			if (StringUtils.isEmpty(bankTunnel)) {
				// setBankTunnel both caches and saves "0", so the DB holds a value after the first
				// read.
				this.setBankTunnel("0");
			}
		}
		return bankTunnel;
	}

	/**
	 * setBankTunnel:(设置网银通道).<br/>
	 */
	public final void setBankTunnel(String _bankTunnel) {
		bankTunnel = _bankTunnel;
		DbManager.getInstance().saveSetting(ConfigKey.BankTunnel.keyId, bankTunnel);
	}

	/**
	 * isUsingSafeQuestion:(是否使用安全问题).<br/>
	 */
	public final boolean isUsingSafeQuestion() {
		// Defaults to "false" and saves it when the DB has no value.
		if (StringUtils.isEmpty(usingSafeQuestion)) {
			usingSafeQuestion = DbManager.getInstance().getSetting(ConfigKey.UsingSafeQuestion.keyId);
			if (StringUtils.isEmpty(usingSafeQuestion)) {
				usingSafeQuestion = "false";
				DbManager.getInstance().saveSetting(ConfigKey.UsingSafeQuestion.keyId, usingSafeQuestion);
			}
		}
		return "true".equals(usingSafeQuestion);
	}

	/**
	 * setUsingSafeQuestion:(设置是否使用安全问题).<br/>
	 */
	public final void setUsingSafeQuestion(boolean _usingSafeQuestion) {
		if (_usingSafeQuestion) {
			usingSafeQuestion = "true";
		} else {
			usingSafeQuestion = "false";
		}
		DbManager.getInstance().saveSetting(ConfigKey.UsingSafeQuestion.keyId, usingSafeQuestion);
	}

	/**
	 * setHaveNewVer:(设置是否有新版本).<br/>
	 */
	public final void setHaveNewVer(boolean _haveNewVer) {
		if (_haveNewVer) {
			haveNewVer = "true";
		} else {
			haveNewVer = "false";
		}
		DbManager.getInstance().saveSetting(ConfigKey.HaveNewVer.keyId, haveNewVer);
	}

	/**
	 * loadApkSha:(取得APK的SHA码).<br/>
	 */
	public final void loadApkSha() {
		SpUtils settings = new SpUtils(this, AppConfig.spPrefix);
		// Recomputed on every call and written to preferences under PrefKey.ApkSHA; this class
		// never reads that preference back.
		String _apkSha = DeviceUtils.getApkSha(this);
		this.apkSha = _apkSha;
		settings.setString(PrefKey.ApkSHA.key, _apkSha);
	}

	/**
	 * setToken:(设置Token).<br/>
	 */
	public final void setToken(String _token) {
		token = _token;
		DbManager.getInstance().saveSetting(ConfigKey.TOKEN.keyId, token);
	}

	/**
	 * getToken:(获取Token).<br/>
	 */
	public final String getToken() {
		// The check is for null, not empty: after a miss the token becomes "" and the DB is not
		// read again until setToken replaces both the cache and the DB.
		if (token == null) {
			token = DbManager.getInstance().getSetting(ConfigKey.TOKEN.keyId);
			if (StringUtils.isEmpty(token)) {
				token = "";
			}
		}
		return token;
	}

}
