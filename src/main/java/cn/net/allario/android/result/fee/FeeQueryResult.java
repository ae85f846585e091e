/*
 * Resolves a fee target into its product, area text and sub-item name through the database.
 * request is set only when the product is known and both lookups finish without an exception.
 * Otherwise product is null and request stays null.
 */
package cn.net.allario.android.result.fee;

import cn.net.allario.android.constant.FeeType;
import cn.net.allario.android.database.DbManager;
import cn.net.allario.android.fee.model.FeeTarget;

/**
 * <p>费用请求对象</p>
 */
public final class FeeQueryResult
{
	public String name = "";
	public String desc = "";
	public String code = "";
	public FeeType product = null;
	public FeeTarget request;
	
	public FeeQueryResult(FeeTarget target)
	{
		product = FeeType.fromCode(target.feeId);
		
		if (product != null)
		{
			try
			{
				name = product.name;
				code = DbManager.getInstance().getSysParam(target.feeId, target.areaCode);
				desc = DbManager.getInstance().getFeeSubName(target.feeId, target.feeSubCode);
				// A sub-item with no stored name gets an empty description.
				if (desc == null)
					desc = "";
			}
			catch (Exception e)
			{
				product = null;
			}
		}
		
		if (product != null)
			request = target;
	}
}
