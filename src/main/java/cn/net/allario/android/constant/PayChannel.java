/*
 * Payment channels, each with a three-digit code string and a label. fromCode returns the first
 * channel whose code equals the argument, or null. toString joins code and label with no
 * separator, e.g. "001" followed by the label.
 */
package cn.net.allario.android.constant;

/**
 * 支付通道枚举
 */
public enum PayChannel 
{
	PAY_REG_ACCOUNT("001", "账户"),
	PAY_CARD_ACCOUNT("002", "卡"),
	PAY_REDPACKET("003", "红包"),
	PAY_COUPON("004", "优惠券"),
	PAY_POINTS("005", "积分"),
	;
	
	/**
	 * 通道代码
	 */
	public String code;
	
	/**
	 * 通道标签
	 */
	public String label;
	
	/**
	 * 重写toString方法
	 */
	@Override
	public final String toString()
	{
		return code + label;
	}
	
	/**
	 * 根据“代码”, 返回当前通道枚举值
	 * @param code	给定的代码
	 * @return	返回枚举值
	 */
	public static PayChannel fromCode(String code)
	{
		for (PayChannel channel : values()) 
		{
			// A null code equals no channel code, so fromCode returns null for it.
			if (channel.code.equals(code))
				return channel;
		}		
		return null;
	}
	
	/**
	 * 构造枚举对象
	 */
	private PayChannel(String code, String label)
	{
		this.code = code;
		this.label = label;
	}
}
