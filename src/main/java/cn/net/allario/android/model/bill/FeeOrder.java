/*
 * A fee bill with a list of detail rows, each an int-keyed array of strings, whose description
 * also shows the user's name.
 */
package cn.net.allario.android.model.bill;

import android.util.SparseArray;

import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.fee.model.FeeTarget;

import java.util.ArrayList;
import java.util.List;

public final class FeeOrder extends FeeBill {
	public List<SparseArray<String>> details = new ArrayList<>();

	public FeeOrder(FeeTarget target) {
		super(target);
	}

	@Override
	public final String getDescription() {
		// Appends the user name in full-width brackets after the user id line of the base
		// description, and leaves the text as it is when the name is empty.
		String text = super.getDescription();
		String userName = config.target.userName;
		if (!StringUtils.isEmpty(userName)) text += "（" + userName + "）";
		return text;
	}
}
