/*
 * Numeric keys for locally stored configuration values, each with an id and a Chinese description.
 * toString gives only the id as text, so string use of a constant yields its number. Ids 100, 200
 * and 300 are described as the start points where default area codes, user ids and card ids are
 * saved.
 */
package cn.net.allario.android.constant;

/**
 * 本地系统配置参数Key枚举值 定义
 *
 */
public enum ConfigKey 
{
	/** 1:代缴费城市信息版本 **/
	FeeAddrVer(1, "代缴费城市信息版本"),
	
	/** 2:登录用户数 **/
	LoginUserNums(2, "登录用户数"),
	
	/** 3:登录卡数 **/
	LoginCardNums(3, "登录卡数"),
	
	/** 4:安全问题版本 **/
	SafeQuesVer(4, "安全问题版本"),
	
	/** 6:网银通道 **/
	BankTunnel(6, "网银通道"), 
	
	/** 7:是否有新版本 **/
	HaveNewVer(7, "是否有新版本"),
	
	/** 8:wifi下自动下载软件 **/
	WifiAutoDownload(8, "Wifi下自动下载软件"),
	
	/** 9:自动下载时检测时间 **/
	AutoDownloadCheckTime(9, "自动下载时检测时间"), 
	
	/** 10:是否同意快捷支付协议 **/
	AgreeBankProtocol(10, "是否同意快捷支付协议"),
	
	/** 11:是否系统启用安全问题 **/
	UsingSafeQuestion(11, "是否系统启用安全问题"),
	
	/** 12:连接后台服务器的地址编号 **/
	ServerID(12, "连接后台服务器的地址编号"), 
	
	/** 13:资产中是否显示金额 **/
	DispMyMoney(13, "资产中是否显示金额"), 
	
	/** 14:服务器token **/
	TOKEN(14, "服务器token"), 
	
	/** 15:是否同意实名认证协议 **/
	AgreeRealProtocol(15, "是否同意实名认证协议"), 
	
	//------------------------------------------------------------------------------
	/** 100:代缴费查询默认城市代码的保存起始点 **/
	FeeQueryDefAreaCodeSaveBase(100, "代缴费查询默认城市代码的保存起始点"), 
	
	/** 102:代缴费参数最近更新日期 **/
	FeeAreaUpdateDate(102, "代缴费参数最近更新日期"), 
	
	/** 200:登录用户ID的保存起始点 **/
	LoginUserSaveBase(200, "登录用户ID的保存起始点"), 
	
	/** 300:登录卡ID的保存起始点 **/
	LoginCardSaveBase(300, "登录卡ID的保存起始点"), 
	
	/**400:是否在退出APP后仍然接受消息通知**/
	QuitRecvNotify(400, "是否在退出APP后仍然接受消息通知"), 
	
	/**401:推送服务uri**/
	PushWsUri(401, "推送服务uri"), 
	
	/**9999:最大值 */
	MAX(9999, "最大值"),
	;
	
	public int keyId;
	
	private String description;
	
	/**
	 * 重写toString
	 */
	 @Override
    public final String toString()	{
		// Returns the id, not the constant name, e.g. ServerID becomes "12" and TOKEN "14"; name()
		// still gives the constant name.
		return String.valueOf(keyId);
	}
	
	
	private ConfigKey(int keyId, String descript) 
	{
		this.keyId = keyId;
		this.description = descript;
	}
}
