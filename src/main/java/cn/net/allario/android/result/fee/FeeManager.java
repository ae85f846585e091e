/*
 * Builds fee area groups, each with optional sub-item options, for one product from database
 * records. It then tracks the selected group and option, plus a message set when payment is
 * outside its window. Construct the manager and check isReady, then call selectGroup. selectGroup
 * sets the group fields and calls selectOption, which calls selectOptionItem to set the option
 * fields and periodDesc. Any exception while building leaves product and groups null, so isReady
 * is false. The selection methods index groups directly and need isReady to be true.
 */
package cn.net.allario.android.result.fee;

import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.constant.ConfigKey;
import cn.net.allario.android.constant.FeeType;
import cn.net.allario.android.database.DbManager;
import cn.net.allario.android.fee.model.FeeRecord;
import cn.net.allario.android.fee.model.FeeSub;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>费用请求管理对象</p>
 */
public final class FeeManager
{
	public FeeType product = null;  // 交费的产品类型
	public List<FeeGroup> groups = null;  // 表与表内项目
	
	// 默认区号
	public String defaultArea = "";
	
	public int selectedGroupIndex = -1;
	public String selectedGroupName = "";
	public String selectedGroupCode = "";
	
	public int selectedOptionIndex = -1;
	public String selectedOptionName = "";
	public String selectedOptionCode = "";
	
	// 如果当前有缴费时段限制，这里指定的是缴费时段限制的描述信息
	public String periodDesc = "";
	
	public FeeManager(int product)
	{
		// When the product code is unknown and fromCode gives null, nothing is loaded and groups
		// stays null.
		this.product = FeeType.fromCode(product);
		
		if (this.product != null)
		{
			try
			{
				// 获取的表的记录信息
				List<FeeRecord> dtosFrm = DbManager.getInstance().getSysParams(product);
				
				// 表与表内项目
				groups = new ArrayList<>();
				
				// 子项的记录
				FeeSub dtoSub = null;
				
				// 组索引
				int i = 0;
				
				for (FeeRecord dtoFrm : dtosFrm)
				{
					// 解析出表的相关信息
					FeeGroup frmInfo = new FeeGroup();
					
					// i increments exactly when a group is added, so index equals the group's
					// position in groups. selectGroup and selectOptionItem rely on this.
					frmInfo.index = i;
					// name comes from areaCode and code from areaName. findGroup matches name
					// against defaultArea, and groupNames lists code.
					frmInfo.name = dtoFrm.areaCode;
					frmInfo.code = dtoFrm.areaName;
					frmInfo.period = dtoFrm.areaHead;
					
					// feeSub has the form "flag,rest". A flag of "0" means rest is a begin-end
					// window, so "0,A-B" gives beginTime A and endTime B. Any other flag means
					// rest is a "|"-separated list of id-start-end entries. A missing part throws,
					// and the catch below drops every group.
					String[] allSts = dtoFrm.feeSub.split(",", -1);
					
					if (allSts[0].equals("0"))
					{
						// 无子项，只记录可缴费时段
						String[] periods = allSts[1].split("-", -1);
						
						frmInfo.items = null;
						
						frmInfo.beginTime = periods[0];
						frmInfo.endTime = periods[1];
						
						groups.add(frmInfo);
						++i;
					}
					else
					{
						List<FeeOption> subItems = new ArrayList<>();
						
						allSts = allSts[1].split("\\|", -1);
						
						if (allSts.length > 0)
						{
							// 组内子项索引
							int p = 0;
							
							for (String allSt : allSts)
							{
								// Each entry looks like "3-A-B": id 3, start A, end B. A
								// non-numeric id throws NumberFormatException and discards the
								// whole manager.
								String[] subInfos = allSt.split("-", -1);
								
								// 插入子项
								dtoSub = DbManager.getInstance().getFeeSub(product, Integer.parseInt(subInfos[0]));
								// Ids with no stored sub-item are skipped and p does not advance,
								// so each option's index stays equal to its list position.
								if (dtoSub != null)
								{
									FeeOption item = new FeeOption();
									
									item.index = p;
									item.name = dtoSub.feeSubCode;
									item.code = dtoSub.feeSubName;
									item.startTime = subInfos[1];
									item.endTime = subInfos[2];
									
									// 这里代表有效，加入列表
									subItems.add(item);
									++p;
								}
							}
							
							// A group is still added when all its ids were skipped. Its list is
							// then empty and hasItems is false.
							frmInfo.items = subItems;
							
							groups.add(frmInfo);
							++i;
						}
					}
					
				}
				
				// The default area comes from a setting whose key is the base key id with the
				// product number appended.
				this.defaultArea = DbManager.getInstance().getSetting(ConfigKey.FeeQueryDefAreaCodeSaveBase.keyId + product);
			}
			catch (Exception e)
			{
				// Both fields are cleared together so that isReady reports false after any
				// failure.
				this.product = null;
				this.groups = null;
			}
		}
	}
	
	public final boolean isReady()
	{
		// At least one group is needed; a product with no records counts as not ready.
		return product != null && groups != null && groups.size() > 0;
	}
	
	public final int groupCount()
	{
		return isReady() ? groups.size() : 0;
	}
	
	public final int optionCount()
	{
		int count = 0;
		
		if (isReady())
		{
			FeeGroup group = currentGroup();
			if (group != null && group.hasItems())
				count = group.items.size();
		}
		
		return count;
	}
	
	public final String[] groupNames()
	{
		String[] names = null;
		
		if (isReady())
		{
			names = new String[groups.size()];
			
			if (groups != null)
			{
				for (int i = 0; i < groups.size(); ++i)
				{
					// Uses code, not name, as the label shown for each group.
					names[i] = groups.get(i).code;
				}
			}
		}
		
		return names;
	}
	
	public final String[] optionNames()
	{
		if (isReady())
		{
			FeeGroup group = currentGroup();
			if (group != null && group.hasItems())
			{
				String[] names = new String[group.items.size()];
				for (int i = 0; i < group.items.size(); ++i)
				{
					// Option labels also use code, matching groupNames.
					names[i] = group.items.get(i).code;
				}
				
				return names;
			}
		}
		
		return null;
	}
	
	/**
	 * select group
	 *
	 * @param selGroupIndex 选择的组号(无效时尝试找到默认区号对应的组)
	 * @param selOptionIdx  选择的组项索引
	 */
	public final void selectGroup(int selGroupIndex, int selOptionIdx)
	{
		// An out-of-range index, such as -1, falls back to the group whose name equals
		// defaultArea. If there is none, it falls back to group 0.
		if (selGroupIndex < 0 || selGroupIndex >= groupCount())
		{
			// 寻找默认的组
			
			FeeGroup defGroup = findGroup(defaultArea);
			
			if (defGroup == null)
				selectedGroupIndex = 0;
			else
				selectedGroupIndex = defGroup.index;
		}
		else
		{
			selectedGroupIndex = selGroupIndex;
		}
		
		// This needs at least one group, because selectedGroupIndex is used directly as a list
		// index.
		selectedGroupName = groups.get(selectedGroupIndex).name;
		selectedGroupCode = groups.get(selectedGroupIndex).code;
		
		selectOption(selOptionIdx);
	}
	
	/**
	 * select option in current selected group
	 *
	 * @param selOptionIdx 选择的组项索引
	 */
	public final void selectOption(int selOptionIdx)
	{
		if (currentGroup() != null)
		{
			FeeGroup group = groups.get(selectedGroupIndex);
			
			FeeOption selItem;
			
			if (group.items == null || group.items.size() <= 0)
				selItem = null;
			else if (selOptionIdx >= group.items.size() || selOptionIdx < 0)
				selItem = group.items.get(0);
			else
				selItem = group.items.get(selOptionIdx);
			
			selectOptionItem(selItem);
		}
	}
	
	private FeeGroup currentGroup()
	{
		// Gives null for -1, the initial value, or any index past the end.
		return (selectedGroupIndex >= 0 && selectedGroupIndex < groups.size()) ? groups.get(selectedGroupIndex) : null;
	}
	
	/**
	 * find group by name
	 *
	 * @param groupName group name
	 *
	 * @return group object or null
	 */
	public final FeeGroup findGroup(String groupName)
	{
		// An empty name or a manager that is not ready returns null. Otherwise the first group
		// whose name matches is returned.
		if (StringUtils.isNotEmpty(groupName) && isReady())
		{
			for (FeeGroup tempGroup : groups)
			{
				if (tempGroup.name.equals(groupName))
					return tempGroup;
			}
		}
		
		return null;
	}
	
	private static String buildPeriodDesc(String beginTime, String endTime)
	{
		if (StringUtils.isNotEmpty(beginTime) && StringUtils.isNotEmpty(endTime))
		{
			// A message is built only when both times are present and compTime returns false.
			// Otherwise the result is null, so periodDesc holds no text.
			if (!StringUtils.compTime(beginTime, endTime))
			{
				return "暂停缴费，每天可缴费时段: " + StringUtils.formatTimeString(beginTime) + "至" + StringUtils.formatTimeString(endTime);
			}
		}
		
		return null;
	}
	
	/**
	 * select option item
	 *
	 * @param selItem option object
	 */
	public final void selectOptionItem(FeeOption selItem)
	{
		// With no option, the option fields are reset to -1 and empty strings, and the window of
		// the selected group is used.
		if (selItem == null)
		{
			selectedOptionIndex = -1;
			
			selectedOptionName = "";
			selectedOptionCode = "";
			
			// select a group, use group's period...
			periodDesc = buildPeriodDesc(groups.get(selectedGroupIndex).beginTime, groups.get(selectedGroupIndex).endTime);
		}
		else
		{
			selectedOptionIndex = selItem.index;
			
			selectedOptionName = selItem.name;
			selectedOptionCode = selItem.code;
			
			// select an option item, use item's period...
			periodDesc = buildPeriodDesc(selItem.startTime, selItem.endTime);
		}
	}
}
