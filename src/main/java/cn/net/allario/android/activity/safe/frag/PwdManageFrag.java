package cn.net.allario.android.activity.safe.frag;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Switch;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.SecurityManager;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.activity.base.StringCallback;
import cn.net.allario.android.appsdk.open.iface.OnMenuRowClickListener;
import cn.net.allario.android.appsdk.open.view.MenuRowLayout;
import cn.net.allario.android.result.account.UserInfo;

import java.util.HashMap;

/**
 * 安全中心－密码设置：登录密码、支付密码及支付密码开关
 */
public class PwdManageFrag extends BaseFragment {

	@BindView(R.id.cr_login_pwd)
	MenuRowLayout crLoginPwd;
	@BindView(R.id.cr_pay_pwd)
	MenuRowLayout crPayPwd;
	@BindView(R.id.sw_pay_pwd)
	Switch swPayPwd;

	@Override
	protected int getLayoutId() {
		return R.layout.frag_safe_pwd_manage;
	}

	@Override
	protected void releaseResources() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void initViews() {
		// Each row sends its own message key with the page title: "login_pwd" or "pay_pwd".
		crLoginPwd.setSimpleFormat("登录密码", "", true);
		crLoginPwd.setMenuRowClickListener(new OnMenuRowClickListener() {
			@Override
			public void onRowClick(View view) {
				HashMap<String, Object> params = new HashMap<>();
				params.put("title", "登录密码");
				dispatchMessage("login_pwd", params);
			}
		});
		crPayPwd.setSimpleFormat("支付密码", "", true);
		crPayPwd.setMenuRowClickListener(new OnMenuRowClickListener() {
			@Override
			public void onRowClick(View view) {
				HashMap<String, Object> params = new HashMap<>();
				params.put("title", "支付密码");
				dispatchMessage("pay_pwd", params);
			}
		});

		swPayPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The click has already flipped the switch. It is put back, and refreshState shows
				// the new state once the server has accepted it.
				final boolean enable = swPayPwd.isChecked();
				swPayPwd.setChecked(!enable);
				if (!baseActivity.checkNetwork(false)) {
					return;
				}
				if (enable) {
					switchPayPwd(true, "");
				} else {
					// Turning the pay password off needs the current pay password.
					baseActivity.showPayPasswordDialog(new StringCallback() {
						@Override
						public void onResult(String password) {
							switchPayPwd(false, password);
						}
					});
				}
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
	 * 按登录用户信息刷新密码设置状态及支付密码开关
	 */
	public final void refreshState() {
		if (AccountManager.getInstance().isUserLogin()) {
			UserInfo userInfo = (UserInfo) AccountManager.getInstance().loginSession;
			crLoginPwd.setRightText(userInfo.loginPwdSet ? "已设置" : "未设置");
			// alipayBound serves as the "pay password set" flag.
			crPayPwd.setRightText(userInfo.alipayBound ? "已设置" : "未设置");
			swPayPwd.setChecked(userInfo.alipaySwitchOn);
		}
	}

	/**
	 * 启用或停用支付密码
	 *
	 * @param enable true 启用，false 停用
	 * @param password 停用时的现支付密码
	 */
	private void switchPayPwd(final boolean enable, final String password) {
		showWaitingDialog("请稍候...");
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return requestSwitch();
			}

			private Integer requestSwitch() {
				// -1 is what an exception leaves behind, and it shows nothing.
				Integer result = -1;
				try {
					if (enable) {
						result = SecurityManager.InstanceHolder.getInstance().enablePayPassword();
					} else {
						result = SecurityManager.InstanceHolder.getInstance().disablePayPassword(password);
					}
				} catch (Exception e) {
					result = -1;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Integer result) {
				dismissWaitingDialog();
				try {
					if (result == 1) {
						refreshState();
					} else if (result >= 0) {
						baseActivity.showToast(SecurityManager.InstanceHolder.getInstance().message);
					}
				} catch (Exception e) {
				}
			}
		}.execute();
	}
}
