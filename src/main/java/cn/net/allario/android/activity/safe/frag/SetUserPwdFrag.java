/*
 * Sets a new login or payment password, chosen by pwdType, without asking for the old one. The
 * click handler checks the network and pwdType, then validates the two entries on the UI thread.
 * It then calls setLoginPassword or setPayPassword on a background AsyncTask behind a waiting
 * dialog. Success sends "ok" to the parent with no parameters; failure shows the message held by
 * SecurityManager.
 */
package cn.net.allario.android.activity.safe.frag;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.SecurityManager;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

/**
 * 设置登录密码或支付密码
 */
public class SetUserPwdFrag extends BaseFragment {

	@BindView(R.id.tv_tip)
	TextView tvTip;

	@BindView(R.id.lyt_pwd_old)
	LinearLayout lytPwdOld;
	@BindView(R.id.et_pwd_new1)
	EditFormatText etPwdNew1;
	@BindView(R.id.et_pwd_new2)
	EditFormatText etPwdNew2;

	@BindView(R.id.btn_update_pwd)
	Button btnUpdatePwd;

	/**
	 * Must be non-empty before the button is pressed, or the handler stops with a toast; equals is
	 * case-sensitive, so "Login" would select the payment password.
	 */
	String pwdType;//设置的密码类别: "login" 为登录密码，其它为支付密码


	@Override
	protected int getLayoutId() {
		// Shares its layout with ResetUserPwdFrag, which is why an old-password row exists here
		// and has to be hidden.
		return R.layout.frag_safe_pwd_modify_user;
	}


	@Override
	protected void releaseResources() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void initViews() {

		// Hidden from the start, since neither service call takes an old password.
		lytPwdOld.setVisibility(View.GONE);

		// Both entries accept 8 to 20 characters in user_pwd mode.
		etPwdNew1.setInputMode("user_pwd", 8, 20);
		etPwdNew2.setInputMode("user_pwd", 8, 20);

		btnUpdatePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!baseActivity.checkNetwork(false)) {
					return;
				}
				if (StringUtils.isEmpty(pwdType)) {
					baseActivity.showToast("请指定设置密码类别!");
					return;
				}
				try {
					final String newPwd1 = etPwdNew1.getValue();
					if (StringUtils.isEmpty(newPwd1)) {
						baseActivity.showToast("请正确输入新密码!");
						return;
					}
					// The first failing rule wins: 12345678 stops at the all-digits check,
					// abcdefgh at the letters-or-spaces check, and abc12345 passes both.
					if (StringUtils.isNumber(newPwd1)) {
						baseActivity.showToast("密码不能全由数字组成!");
						return;
					}
					if (StringUtils.isAlphaSpace(newPwd1)) {
						baseActivity.showToast("密码不能全由英文字母或空格组成!");
						return;
					}
					final String newPwd2 = etPwdNew2.getValue();
					if (StringUtils.isEmpty(newPwd2)) {
						baseActivity.showToast("请再次正确输入新密码!");
						return;
					}
					// The second entry only has to be non-empty and equal to the first.
					if (!newPwd1.equals(newPwd2)){
						baseActivity.showToast("第二次输入的密码与第一次输入的不相同,请再次正确输入新密码!");
						return;
					}
					if(!baseActivity.checkNetwork(false)) {
						return;
					}
					showWaitingDialog("请稍候...");
					(new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Void[] params) {
							return verifyPwd();
						}
						@Override
						protected void onPostExecute(Boolean success) {
							dismissWaitingDialog();
							try {
								// Only true dispatches ok; false, which also covers an exception
								// inside verifyPwd, shows SecurityManager's message.
								if (success) {
									dispatchMessage("ok", null);
								} else {
									baseActivity.showToast(SecurityManager.InstanceHolder.getInstance().message);
								}
							} catch (Exception e) {
							}
						}
						// Submits the new password through setLoginPassword or setPayPassword and
						// turns any exception into false.
						private Boolean verifyPwd() {
							boolean result = false;
							try {
								// Putting the constant first means a null pwdType selects the
								// payment branch instead of throwing.
								if ("login".equals(pwdType)) {
									result = SecurityManager.InstanceHolder.getInstance().setLoginPassword(newPwd1);
								} else {
									result = SecurityManager.InstanceHolder.getInstance().setPayPassword(newPwd1);
								}
							} catch (Exception e) {
								result = false;
							}
							return result;
						}
					}).execute();
				} catch (Exception e) {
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
}
