/*
 * A priced choice whose price is stored as text in yuan, with helpers that convert it to fen and
 * build display strings.
 */
package cn.net.allario.android.result.fee;

import cn.net.allario.android.appsdk.open.utils.StringUtils;

/**
 * <p>选择项</p>
 */
public final class PriceItem
{
	
	public int type = 0;
	public String name = "";
	public String description = "";
	/**
	 * 价格，单位：元
	 */
	public String price = "";
	
	public PriceItem(int type)
	{
		this.type = type;
	}
	
	public final long priceFen()
	{
		// Empty text, or text that toMoneyFen cannot convert, yields 0 instead of an exception.
		long priceFen = 0;
		
		if (StringUtils.isNotEmpty(price))
		{
			try
			{
				priceFen = StringUtils.toMoneyFen(price);
			}
			catch (Exception ignored)
			{
			}
		}
		
		return priceFen;
	}
	
	public final String priceText()
	{
		return "售价" + price + "元";
	}
	
	public final String summary()
	{
		// Only types 1 and 2 give a summary, labelled data or call credit respectively. Any other
		// type gives an empty string.
		if (type == 1 || type == 2)
			return (type == 1 ? "流量" : "话费") + description + "," + priceText();
		else
			return "";
	}
}
