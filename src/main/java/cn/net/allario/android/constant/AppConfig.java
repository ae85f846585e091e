package cn.net.allario.android.constant;

/**
 * 定义APP全局性的参数配置项
 */
public final class AppConfig 
{
	/**
	 * 服务器Url地址配置
	 */
	public final static class ServerUrls {
		
		/**推送服务 url集**/
		public final static String[] pushWsUrls = new String[] {
			"ws://192.168.1.122:8081/PushServer/push",   //local lan
			"ws://192.168.1.109:8080/PushServer/push",	//office lan
			"ws://203.0.113.106:38080/PushServer/push",	//office
		};
		
		/**网络名称, 与上面推送url的顺序对应**/
		public final static String[] networkNames = new String[] {
			"local lan",
			"office lan",
			"office",
		};
		
		/**API 接口集**/
		public static String[] apiUrls;
		
		/**app version 版本查询接口集**/
		public static String[] versionQueryUrls;
		
	}
	
	/**APP package name**/
	public static String packageName = "cn.net.allario.activity";
	
	/**APP id**/
	public static String appId = "YOUR_APP_ID";
	
	/**APP type**/
	public static String appType = "A";
	
	/**debug 模式**/
	public static boolean debugMode = false;
	
	/**应用间共享配置文件 前缀**/
	public static String spPrefix = "MyJftSp_" + appType;
	
	/**version code**/
	public static int versionCode;
	
	/**version name**/
	public static String versionName;
	
	/**version**/
	public static String fullVersion;
	
	/**
	 * 判断完整版本号, 是否与当前类型、版本名和版本号相符
	 * @return	如果是返回true, 否则返回false
	 */
	public static boolean isCurrentVersion()
	{
		// fullVersion must be set before this call, or this throws NullPointerException. The
		// format is type + name + "(code)", e.g. "A2.2.2(7)".
		return fullVersion.equals(AppConfig.appType + AppConfig.versionName 
				+ "(" + AppConfig.versionCode + ")");
	}
	
	/**
	 * 恢复默认配置
	 */
	public static void resetDefaults()
	{
		// spPrefix was built from appType when the class was loaded. Changing appType later does
		// not change spPrefix.
		appType = "A";
		versionCode = 7;
		versionName = "2.2.2";
		// With the values above this gives "A2.2.2(7)", the same format isCurrentVersion compares
		// against.
		fullVersion = appType + versionName + "(" + versionCode + ")";
		debugMode = false;
		ServerUrls.apiUrls = new String[] 
		{
			"https://api.payapp.example:4439/appfep",
		};
		
		ServerUrls.versionQueryUrls = new String[]
		{
			"https://api.payapp.example:4439/appfep/appSet/queryAppVer",
		};
	}
}
