/*
 * SharedPreferences key names for app-wide values. toString returns the key text itself, so
 * DeviceID yields "JFT_SP_DeviceID" wherever the constant is used as a string.
 */
package cn.net.allario.android.constant;

/**
 * SharedPreference配置项标识符
 */
public enum PrefKey 
{
	/** 
	 * 设备号
	 */
	DeviceID("JFT_SP_DeviceID"), 
	
	/** 
	 * APK文件的SHA值
	 */
	ApkSHA("JFT_SP_APK_SHA"), 
	
	/** 
	 * 启动时版本类型
	 */
	StartVerType("JFT_SP_Start_VerType"),
	
	/** 
	 * 测试时使用, 当前APP连接的服务Url 
	 */
	DevServerUri("JFT_SP_DEV_Server"),
	
	/** 
	 * APP异常退出标记
	 */
	CrashFlag("JFT_SP_Crash_Flag"),
	;
	
	public String key; 
	
	/**
	 * 重写toString()方法, 把键值返回
	 */
	@Override
	public final String toString() 
	{
		return this.key;
	}
	
	private PrefKey(String key)
	{
		this.key = key;
	}
}
