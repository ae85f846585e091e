/*
 * Shows the safety-question switch and the reset row, both driven by the hasSafeQuestion flag of
 * the logged-in user. The click handlers only send messages to the parent, "close" from the switch
 * and "ques" from the row. The parent then calls toggleSwitch, which writes the new flag into the
 * session UserInfo and calls refreshState to redraw. refreshState is also the only place that sets
 * the switch and the row visibility.
 */
package cn.net.allario.android.activity.safe.frag;

import android.view.View;
import android.widget.Switch;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.appsdk.open.iface.OnMenuRowClickListener;
import cn.net.allario.android.appsdk.open.view.MenuRowLayout;
import cn.net.allario.android.result.account.UserInfo;

import java.util.HashMap;

/**
 * 安全中心－安全问题管理：安全问题开关及重置安全问题
 */
public class QuesManageFrag extends BaseFragment {

	@BindView(R.id.sw_safe_ques)
	Switch swSafeQues;
	@BindView(R.id.cr_ques_reset)
	MenuRowLayout crQuesReset;

	@Override
	protected int getLayoutId() {
		return R.layout.frag_safe_ques_manage;
	}

	@Override
	protected void releaseResources() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void initViews() {
		swSafeQues.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The click has already turned the switch off. It is put back until the questions
				// have been verified, and toggleSwitch then turns it off.
				swSafeQues.setChecked(true);
				// The message carries no parameters. The parent decides what happens next.
				dispatchMessage("close", null);
			}
		});

		crQuesReset.setSimpleFormat("重置安全问题", "", true);
		crQuesReset.setMenuRowClickListener(new OnMenuRowClickListener() {
			@Override
			public void onRowClick(View view) {
				HashMap<String, Object> params = new HashMap<>();
				params.put("title", "重置安全问题");
				// buss_mode "reset" tells the receiver which flow to run, next to the page title.
				params.put("buss_mode", "reset");
				dispatchMessage("ques", params);
			}
		});
	}

	@Override
	protected void onShow() {

	}

	@Override
	protected void onHide() {

	}

	/**
	 * 按登录用户信息刷新安全问题开关。开关只能在启用时关闭。
	 */
	public final void refreshState() {
		// When no user is logged in, the result is false: the switch is off and disabled, and the
		// reset row is hidden.
		boolean enabled = false;
		if (AccountManager.getInstance().isUserLogin()) {
			enabled = ((UserInfo) AccountManager.getInstance().loginSession).hasSafeQuestion;
		}
		swSafeQues.setChecked(enabled);
		// The switch is enabled only while it is on, so this page can turn it off but never turn
		// it on.
		swSafeQues.setEnabled(enabled);
		crQuesReset.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/**
	 * 安全问题校验通过后切换开关并更新本地用户信息。停用后以消息结束本页面。
	 */
	public final void toggleSwitch(boolean enabled) {
		if (AccountManager.getInstance().isUserLogin()) {
			UserInfo userInfo = (UserInfo) AccountManager.getInstance().loginSession;
			// The session's UserInfo object is changed in place, so other code reading
			// loginSession sees the new flag.
			userInfo.hasSafeQuestion = enabled;
			if (!enabled) {
				// When the questions are disabled, the stored question and tip are also emptied.
				userInfo.safeQuestion = "";
				userInfo.safeQuesTip = "";
			}
		}
		refreshState();
		if (!enabled) {
			// The closing message is sent only on disabling, and only after the views have been
			// refreshed.
			dispatchMessage("安全问题已停用");
		}
	}
}
