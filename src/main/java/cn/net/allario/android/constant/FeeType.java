/*
 * Fee kinds that the app can pay or top up. Each constant has a numeric code, a display name, a
 * bill flag, a category letter (M or N), the Activity class to open, a unit label and a sort
 * order. All fields but sortOrder are public and mutable, so selected and enabled are state shared
 * by the whole process. clearSelection resets selected. getSortedCodes lists codes by sort order,
 * and the lookup methods scan values() in declaration order.
 */
package cn.net.allario.android.constant;

import cn.net.allario.activity.R;
import cn.net.allario.android.activity.fee.MobileRechargeActivity;
import cn.net.allario.android.activity.fee.OilCardActivity;
import cn.net.allario.android.activity.fee.OpenCommonFeeActivity;
import cn.net.allario.android.activity.fee.WalletActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 承载费种类型
 */
public enum FeeType 
{
	// --------------------------------------------------------------
	/**
	 * 费种: 电费
	 */
	FEE_ELECTRIC(0, "电费", true, "M", OpenCommonFeeActivity.class, "缴费单位", 3),
	
	/**
	 * 费种: 宽带费
	 */
	FEE_INTERNET(1, "宽带费", false, "M", OpenCommonFeeActivity.class, "类别", 6),
	
	/**
	 * 费种: 手机费
	 */
	FEE_MOBILE(2, "手机费", false, "M", OpenCommonFeeActivity.class, "缴费单位", 1),
	
	/**
	 * 费种: 固定电话费
	 */
	FEE_PHONE(3, "固定电话费", false, "M", OpenCommonFeeActivity.class, "缴费单位", 5),
	
	/**
	 * 费种: 水费
	 */
	FEE_WATER(4, "水费", true, "M", OpenCommonFeeActivity.class, "缴费单位", 2),
	
	/**
	 * 费种: 燃气费
	 */
	FEE_GAS(5, "燃气费", true, "M", OpenCommonFeeActivity.class, "缴费单位", 4),
	
	/**
	 * 费种: 有线电视费
	 */
	FEE_CATV(9, "有线电视费", false, "M", OpenCommonFeeActivity.class, "缴费单位", 7),
	
	// --------------------------------------------------------------
	/**
	 * 费种: 石化油卡充值
	 */
	FEE_OILCARD(101, "石化油卡充值", false, "N", OilCardActivity.class, "充值单位", 8),
	
	/**
	 * 费种: 绿卡钱包
	 */
	FEE_WALLET(102, "绿卡钱包", false, "N", WalletActivity.class, "充值单位", 9),
	
	// --------------------------------------------------------------
	/**
	 * 费种: 手机充值
	 */
	FEE_MOBILE_RECHARGE(103, "手机充值", false, "M", MobileRechargeActivity.class, "", 10),
	;
	
	public int code;
	
	public String name;
	
	public boolean selected;
	
	public boolean hasBill;  //账单标记
	
	public boolean enabled;	//是否允许操作, 默认为true
	
	public String category;  //种类: M 或 N
	
	public Class<?> targetActivity;		//跳转的Activity
	
	public String unitLabel;	//收费单位标签
	
	private int sortOrder;		//排序编号, 从1开始
	
	
	/**
	 * Every constant starts with selected false and enabled true; only the other values come from
	 * the constant's arguments.
	 */
	private FeeType(int code, String name, boolean hasBill, String category, 
			Class<?> targetActivity, String unitLabel, int sortOrder)
	{
		this.code = code;
		this.name = name;
		this.selected = false;
		this.hasBill = hasBill;
		this.enabled = true;		
		this.category = category;
		this.targetActivity = targetActivity;
		this.unitLabel = unitLabel;
		this.sortOrder = sortOrder;
	}
	
	
	/**
	 * 重写toString方法
	 */
	 @Override
    public final String toString()	{
		// Gives the code, a comma and the display name, e.g. FEE_WATER becomes "4," followed by
		// its name.
		return String.valueOf(code) + "," + name;
	}

	
	/**
	 * 根据枚举的sortOrder字段, 对枚举做排序
	 * @return 返回排序后类型代码List
	 */
	public static List<Integer> getSortedCodes()
	{
		// Sort orders are collected first and sorted ascending, then mapped back to codes below.
		List<Integer> orderList = new ArrayList<Integer>();
		
		for (FeeType ft : FeeType.values())
		{
			orderList.add(ft.sortOrder);
		}
		
		Collections.sort(orderList);
		
		//根据sort order编号, 返回类型代码
		List<Integer> retList = new ArrayList<Integer>();		
		// For each sorted order the code of the first constant with that order is added. With
		// orders 1 to 10 as declared, the result is [2, 4, 0, 5, 3, 1, 9, 101, 102, 103]. If two
		// constants shared an order, the first would be added twice and the second never.
		for (int i = 0; i < orderList.size(); i++) {
			
			for (FeeType ft : FeeType.values())
			{
				// The Integer from the list is unboxed, so the values are compared as numbers and
				// not as object references.
				if (ft.sortOrder == orderList.get(i))
				{
					retList.add(ft.code);
					break;
				}
			}
		}
		
		return retList;
	}
	
	/**
	 * 根据费用代码得到费用名称
	 * @param code	费用代码
	 * @return		返回费用名称
	 */
	public static String getNameByCode(int code)
	{
		for (FeeType ft : values()) 
		{
			if (ft.code == code)
				return ft.name;
		}
		
		// An unknown code gives an empty string rather than null.
		return "";
	}
	
	/**
	 * 根据费用代码得到费种类型
	 */
	public static FeeType fromCode(int code)
	{
		for (FeeType feeType : values())
		{
			if (feeType.code == code)
				return feeType;
		}
		
		// An unknown code gives null, unlike getNameByCode.
		return null;
	}
	
	/**
	 * 清空所有选择项目
	 */
	public static void clearSelection()
	{
		for (FeeType feeType : values())
		{
			// Selection lives on the enum constants themselves, so it stays set across screens
			// until this clears it.
			feeType.selected = false;
		}
	}

	/**
	 * 根据费种的类型匹配图标资源ID
	 */
	public static int getIconRes(FeeType feeType)
	{
		// button_account is the result for null and for any constant not named in the switch.
		int ctrlId = R.drawable.button_account;
		
		if (feeType != null)
		{
			// A switch on a null enum throws NullPointerException, which is why the null check
			// comes first.
			switch (feeType) 
			{
			case FEE_ELECTRIC: ctrlId = R.drawable.sel_dian; break;
			case FEE_WATER:	   ctrlId = R.drawable.sel_shui; break; 
			case FEE_GAS:	   ctrlId = R.drawable.sel_ranqi; break; 
			case FEE_MOBILE:   ctrlId = R.drawable.sel_shouji; break; 
			case FEE_PHONE:	   ctrlId = R.drawable.sel_dianhua; break; 
			case FEE_INTERNET: ctrlId = R.drawable.sel_kuandai; break; 
			case FEE_CATV:	   ctrlId = R.drawable.sel_catv; break; 
			case FEE_OILCARD:  ctrlId = R.drawable.sel_jiayou; break;
			case FEE_WALLET:   ctrlId = R.drawable.sel_ewallet; break;
			case FEE_MOBILE_RECHARGE: ctrlId = R.drawable.sel_mobile_recharge; break;
			default:
				break;
			}
		}
		
		return ctrlId;
	}
}
