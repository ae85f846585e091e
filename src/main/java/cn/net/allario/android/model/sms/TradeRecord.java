/*
 * One transaction entry that can be serialized. Only tradeType is numeric, and the other fields
 * start as empty strings.
 */
package cn.net.allario.android.model.sms;

import java.io.Serializable;

//交易记录
public final class TradeRecord implements Serializable {
	public String tradeNo = "";
	public int tradeType = 0;
	public String tradeTime = "";
	public String account = "";
	public String amount = "";
	public String state = "";
	public String remark = "";
}
