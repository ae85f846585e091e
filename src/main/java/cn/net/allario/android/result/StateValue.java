/*
 * Holds a string value, a cached emptiness flag and a state of either "t" or "d"; setValue always
 * resets the state to "t", and isValid is true only while the state is "t".
 */
package cn.net.allario.android.result;

import cn.net.allario.android.appsdk.open.utils.StringUtils;

public final class StateValue
{
	// value
	public String value;
	// 是否为空
	public boolean empty;
	// 状态
	private String state;
	
	public StateValue(String initVal)
	{
		value = initVal;
		empty = StringUtils.isEmpty(initVal);
		state = "t";
	}
	
	public final void setValue(String valStr)
	{
		value = valStr;
		empty = StringUtils.isEmpty(value);
		state = "t";
	}
	
	public final void setValueAndState(String valStr, String newState)
	{
		value = valStr;
		empty = StringUtils.isEmpty(value);
		
		// Any other state, null included, falls back to "t", so the stored state is always one of
		// the two.
		if (!"t".equals(newState) && !"d".equals(newState))
			newState = "t";
		
		state = newState;
	}
	
	public final boolean isValid()
	{
		return "t".equals(state);
	}
}
