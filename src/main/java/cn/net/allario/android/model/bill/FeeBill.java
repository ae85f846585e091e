/*
 * Base for fee payment bills: each wraps a FeeOrder config given a fresh random id and the
 * caller's target, plus a StateValue that collects pay state and message. The description and bank
 * name are looked up from the target's fee id, area code and sub code, so the target must be set
 * before they are called.
 */
package cn.net.allario.android.model.bill;

import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.constant.FeeType;
import cn.net.allario.android.database.DbManager;
import cn.net.allario.android.fee.model.FeeOrder;
import cn.net.allario.android.fee.model.FeeTarget;
import cn.net.allario.android.result.StateValue;

import java.util.UUID;

public abstract class FeeBill extends Bill {
	public FeeOrder config = new FeeOrder();
	public StateValue payInfo;
	//过程控制
	public long multiplier, limit;

	public FeeBill(FeeTarget target) {
		super("fee");
		config.setId(UUID.randomUUID().toString());
		config.target = target;
		multiplier = 1;
		limit = 50000 * 10;
		payInfo = new StateValue("");
	}

	public final void addEntry(String state, String message) {
		// Argument order matters: state comes first, then message.
		payInfo.setValueAndState(state, message);
	}

	@Override
	public String getDescription() {
		// Builds the parameter name, then a space and the sub name when that lookup is not empty,
		// then a newline and the user id; with config null the result stays empty.
		String result = "";
		if (config != null) {
			result = DbManager.getInstance().getSysParam(config.target.feeId, config.target.areaCode);
			String text = DbManager.getInstance().getFeeSubName(config.target.feeId, config.target.feeSubCode);
			if (StringUtils.isNotEmpty(text)) result += " " + text;
			result += "\n" + config.target.userId;
		}
		return result;
	}

	@Override
	public final String getBankName() {
		return config != null ? FeeType.getNameByCode(config.target.feeId) : "";
	}
}
