/*
 * A selectable fee sub-item with its list index, labels and payment window.
 */
package cn.net.allario.android.result.fee;

/**
 * <p>费用选项对象</p>
 */
public final class FeeOption
{
	int index = 0;
	public String name = "";
	String code = "";
	
	String startTime = "";
	String endTime = "";
}
