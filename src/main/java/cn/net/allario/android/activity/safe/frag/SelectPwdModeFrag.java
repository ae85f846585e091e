/*
 * Offers four ways to change the password as menu rows and tells the parent which one was chosen.
 * Each row's click sends a different message (modify, sms, email or card) with no parameters,
 * leaving all navigation to the receiver. The fragment loads nothing itself. Its only other work
 * is reading the login session into pwdMode when initViews runs.
 */
package cn.net.allario.android.activity.safe.frag;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.appsdk.open.iface.OnMenuRowClickListener;
import cn.net.allario.android.appsdk.open.view.MenuRowLayout;
import cn.net.allario.android.result.account.UserInfo;

/**
 * 安全中心－密码修改－选择密码重置方式
 */
public class SelectPwdModeFrag extends BaseFragment {

	@BindView(R.id.cr_modify_pwd)
	public MenuRowLayout crModifyPwd;

	@BindView(R.id.tv_pwd_tip)
	public TextView tvPwdTip;

	@BindView(R.id.cr_check_sms)
	public MenuRowLayout crCheckSms;

	@BindView(R.id.cr_check_email)
	public MenuRowLayout crCheckEmail;

	@BindView(R.id.cr_check_card)
	public MenuRowLayout crCheckCard;

	/**
	 * Holds the session as a UserInfo only if a user is logged in when initViews runs; otherwise
	 * it keeps its prior value, which is null by default.
	 */
	public UserInfo pwdMode;

	@Override
	protected int getLayoutId() {
		return R.layout.frag_safe_pwd_reset_mode;
	}

	@Override
	protected void releaseResources() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void initViews() {
		if (AccountManager.getInstance().isUserLogin()) {
			// The cast requires the session object to be a UserInfo; any other type throws a
			// ClassCastException here.
			pwdMode = (UserInfo) AccountManager.getInstance().loginSession;
		}

		// Every row gets the same format call, with a label, an empty second string and true; only
		// the label and the dispatched message differ from row to row.
		crModifyPwd.setSimpleFormat("我记得原密码", "", true);
		crModifyPwd.setMenuRowClickListener(new OnMenuRowClickListener() {
			@Override
			public void onRowClick(View view) {
				dispatchMessage("modify", null);
			}
		});
		crCheckSms.setSimpleFormat("手机短信校验", "", true);
		crCheckSms.setMenuRowClickListener(new OnMenuRowClickListener() {
			@Override
			public void onRowClick(View view) {
				dispatchMessage("sms", null);
			}
		});
		crCheckEmail.setSimpleFormat("电子邮件校验", "", true);
		crCheckEmail.setMenuRowClickListener(new OnMenuRowClickListener() {
			@Override
			public void onRowClick(View view) {
				dispatchMessage("email", null);
			}
		});
		crCheckCard.setSimpleFormat("主卡密码校验", "", true);
		crCheckCard.setMenuRowClickListener(new OnMenuRowClickListener() {
			@Override
			public void onRowClick(View view) {
				dispatchMessage("card", null);
			}
		});
	}

	@Override
	protected void onShow() {

	}

	@Override
	protected void onHide() {

	}
}
