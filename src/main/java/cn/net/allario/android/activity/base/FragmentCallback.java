/*
 * Receives action messages a BaseFragment sends through dispatchMessage, with or without
 * arguments.
 */
package cn.net.allario.android.activity.base;

import java.util.HashMap;

public interface FragmentCallback {
	void onMessage(String action);
	void onMessage(String action, HashMap<String, Object> args);
}
