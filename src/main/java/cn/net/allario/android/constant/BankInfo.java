/*
 * Maps each supported bank to an asset icon file name, a display name and an integer color, and
 * finds a bank by its exact display name. Every lookup scans values() in declaration order and
 * stops at the first match. getIcon and getBankIcon both load "bank_icon/" plus the icon file name
 * from the app assets through DeviceUtils. Both fall back to the unionpay_76_48 drawable when
 * there is no file name or the image does not load.
 */
package cn.net.allario.android.constant;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.utils.DeviceUtils;
import cn.net.allario.android.appsdk.open.utils.StringUtils;

/**
 * 银行信息枚举: 图标文件、银行名称、颜色
 */
public enum BankInfo 
{
	/**
	 * Each constant passes iconFile, bankName and color to the private constructor in that order;
	 * name lookups take the first equal bankName, so a repeated name would hide the later
	 * constant.
	 */
	BANK_ICBC("ICBC.png", "\u4e2d\u56fd\u5de5\u5546\u94f6\u884c", -2858655), 
	BANK_ABC("ABC.png", "\u4e2d\u56fd\u519c\u4e1a\u94f6\u884c", -9918307), 
	BANK_BOC("BOC.png", "\u4e2d\u56fd\u94f6\u884c", -4825763), 
	BANK_CCB("CCB.png", "\u4e2d\u56fd\u5efa\u8bbe\u94f6\u884c", -10786141), 
	BANK_BCM("BCM.png", "\u4ea4\u901a\u94f6\u884c", -10984568), 
	BANK_PSBC("PSBC.png", "\u4e2d\u56fd\u90ae\u653f\u50a8\u84c4\u94f6\u884c", -10583441), 
	BANK_CEB("CEB.png", "\u4e2d\u56fd\u5149\u5927\u94f6\u884c", -1848711), 
	BANK_ECITIC("ECITIC.png", "\u4e2d\u4fe1\u94f6\u884c", -2462360), 
	BANK_SPDB("SPDB.png", "\u4e0a\u6d77\u6d66\u4e1c\u53d1\u5c55\u94f6\u884c", -10984571), 
	BANK_CIB("CIB.png", "\u5174\u4e1a\u94f6\u884c", -10523499), 
	BANK_SHCCB("SHBANK.png", "\u4e0a\u6d77\u94f6\u884c", -13187), 
	BANK_PAB("PAB.png", "\u5e73\u5b89\u94f6\u884c", -208446), 
	BANK_JXRCU("JXRCU.png", "\u6c5f\u897f\u7701\u519c\u6751\u4fe1\u7528\u793e", -10916000), 
	BANK_JXCCB("JXBANK.png", "\u6c5f\u897f\u94f6\u884c", -9984862), 
	BANK_SRCCB("SRBANK.png", "\u4e0a\u9976\u94f6\u884c", -606600), 
	BANK_JJCCB("JJBANK.png", "\u4e5d\u6c5f\u94f6\u884c", -3577750), 
	BANK_GZCCB("GZBANK.png", "\u8d63\u5dde\u94f6\u884c", -1940635), 
	;
	
	/**
	 * 银行图标文件名
	 */
	private String iconFile;
	
	/**
	 * 银行名称
	 */
	public String bankName;
	
	/**
	 * 银行颜色
	 */
	public int color;		

	/**
	 * 根据银行名称得到银行枚举值
	 */
	public static BankInfo fromBankName(String bankName)
	{
		for (BankInfo bi : BankInfo.values())
		{
			// The match is exact and case-sensitive; a null argument matches no name, so the
			// method then returns null.
			if (bi.bankName.equals(bankName))
				return bi;
		}
		
		// Unknown names give null, so callers must check before reading fields or loading an icon.
		return null;
	}
	
	
	/**
	 * 根据资源文件名, 加载银行图标
	 * @return	返回银行图标, 如果没有返回默认图标
	 */
	public final Drawable getIcon(Context ctx)
	{
		Drawable icon = null;	
		
		if (StringUtils.isNotEmpty(iconFile))
		{
			// The path is relative to the assets root, e.g. iconFile "CCB.png" is read from
			// "bank_icon/CCB.png".
			Bitmap bm = DeviceUtils.getImageFromAssetsFile(ctx, 
					"bank_icon/" + iconFile);
			if (bm != null)
				icon = new BitmapDrawable(ctx.getResources(), bm);
		}
		
		// One fallback covers both cases: no file name to load, and an asset that could not be
		// read as a bitmap.
		if (StringUtils.isEmpty(iconFile) || icon == null)
		{
			icon = ContextCompat.getDrawable(ctx, R.drawable.unionpay_76_48); 
		}
		
		return icon;
	}

	
	/**
	 * 根据给定的银行名称, 取得其对应的图片Bitmap
	 * @param ctx		the context
	 * @param bankName	the bank name
	 * @return	返回图片对象Bitmap, 如果没有返回默认图标
	 */
	public static Bitmap getBankIcon(Context ctx, String bankName)
	{
		String iconFile = null;
		// Same first-match scan as fromBankName, but only the icon file name is kept; an unknown
		// or null bankName leaves iconFile null.
		for (BankInfo bi : BankInfo.values()) 
		{
			if (bi.bankName.equals(bankName)) 
			{
				iconFile = bi.iconFile;
				break;
			}
		}
		
		Bitmap btimap = null;
		if (iconFile != null)
		{
			iconFile = "bank_icon/" + iconFile;
			btimap = DeviceUtils.getImageFromAssetsFile(ctx, iconFile);
		}
		// Without a name match or a readable asset, the bitmap comes from the unionpay_76_48
		// drawable resource instead.
		if (iconFile == null || btimap == null)
		{
			BitmapDrawable dw = ((BitmapDrawable) ContextCompat.getDrawable(ctx, R.drawable.unionpay_76_48));
			btimap = dw.getBitmap();
		}
		
		return btimap;
}
	

	/**
	 * @param iconFile	银行小图标图片文件名
	 * @param bankName	银行名称
	 * @param color		银行颜色
	 */
	private BankInfo(String iconFile, String bankName, int color)
	{
		this.iconFile = iconFile;
		this.bankName = bankName; 
		this.color = color;
	}
}
