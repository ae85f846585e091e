/*
 * A fee area group built by FeeManager, with its index, labels, payment window and optional list
 * of options.
 */
package cn.net.allario.android.result.fee;

import java.util.List;

/**
 * <p>费用组对象</p>
 */
public final class FeeGroup
{
	public int index = 0;
	public String name = "";
	public String code = "";
	String period = "";
	
	// 组内的选项表
	public List<FeeOption> items;
	// 开始和结束时间
	String beginTime = "";
	String endTime = "";
	
	public final boolean hasItems()
	{
		// A null or empty option list means the group carries only its own payment window.
		return items != null && items.size() > 0;
	}
}
