/*
 * A fee bill that keeps charge entries as int-keyed string arrays plus a label, both private and
 * starting empty.
 */
package cn.net.allario.android.model.bill;

import android.util.SparseArray;

import cn.net.allario.android.fee.model.FeeTarget;

import java.util.ArrayList;
import java.util.List;

public final class FeeSummary extends FeeBill {
	//收费条目
	private List<SparseArray<String>> entries = new ArrayList<>();
	//收费标签
	private String label = "";

	public FeeSummary(FeeTarget target) {
		super(target);
		entries.clear();
	}
}
