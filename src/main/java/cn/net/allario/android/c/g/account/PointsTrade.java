/*
 * One points-history entry that can be serialized. Every field is a string that starts empty
 * rather than null.
 */
package cn.net.allario.android.c.g.account;

import java.io.Serializable;

// 积分明细记录
public final class PointsTrade implements Serializable {
	public String tradeTime = "";
	public String remark = "";
	public String tradeType = "";
	public String tradeStatus = "";
	public String points = "";
}
