/*
 * A fee bill with an extra free-text note, empty by default.
 */
package cn.net.allario.android.model.bill;

import cn.net.allario.android.fee.model.FeeTarget;

public final class FeeTransfer extends FeeBill {
	public String note = "";

	public FeeTransfer(FeeTarget target) {
		super(target);
	}
}
