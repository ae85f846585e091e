/*
 * A fee bill that also carries one price item for the charge; everything else comes from FeeBill.
 */
package cn.net.allario.android.model.bill;

import cn.net.allario.android.fee.model.FeeTarget;
import cn.net.allario.android.result.fee.PriceItem;

public final class FeeCharge extends FeeBill {
	public PriceItem feeItem;

	public FeeCharge(FeeTarget target) {
		super(target);
	}
}
