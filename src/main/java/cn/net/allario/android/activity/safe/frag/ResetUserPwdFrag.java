/*
 * Lets the user pick a new password after an earlier verification step, then submits it together
 * with the stored VerifyCode. The host must call setUserInfo first, which supplies the
 * verification data and hides the old-password row. The button handler checks both new-password
 * fields on the UI thread. It then runs SecurityManager.resetPassword on a background AsyncTask
 * behind a waiting dialog. On success it hands the new password to the parent through
 * dispatchMessage("ok", ...).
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
import cn.net.allario.android.model.verify.VerifyCode;

import java.util.HashMap;

/**
 * 手机、邮箱或主卡密码方式验证后修改密码
 */
public class ResetUserPwdFrag extends BaseFragment {

	@BindView(R.id.tv_tip)
	TextView tvTip;

	@BindView(R.id.lyt_pwd_old)
	LinearLayout lytPwdOld;
	@BindView(R.id.et_pwd_old)
	EditFormatText etPwtOld;
	@BindView(R.id.et_pwd_new1)
	EditFormatText etPwdNew1;
	@BindView(R.id.et_pwd_new2)
	EditFormatText etPwdNew2;

	@BindView(R.id.btn_update_pwd)
	Button btnUpdatePwd;

	/**
	 * Verification data from the previous step; it is assigned only in setUserInfo and passed
	 * unchanged to resetPassword.
	 */
	VerifyCode userInfo;


	@Override
	protected int getLayoutId() {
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

		// The old-password field is set to card_pwd mode with 6 to 20 characters, while both
		// new-password fields use user_pwd mode with 8 to 20.
		etPwtOld.setInputMode("card_pwd", 6, 20);
		etPwdNew1.setInputMode("user_pwd", 8, 20);
		etPwdNew2.setInputMode("user_pwd", 8, 20);

		btnUpdatePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				baseActivity.hideSoftInput();
				// Stops here whenever checkNetwork returns false; this handler shows no message of
				// its own in that case.
				if(!baseActivity.checkNetwork(false)) {
					return;
				}
				try {
					final String newPwd1 = etPwdNew1.getValue();
					if (StringUtils.isEmpty(newPwd1)) {
						baseActivity.showToast("请正确输入新密码!");
						return;
					}
					// Each rule is checked in turn, and the first one that fails shows its toast
					// and returns: empty, then all digits, then all letters or spaces. So 12345678
					// stops at the digit check, abcd efgh stops at the letter check, and abc12345
					// passes both.
					if (StringUtils.isNumber(newPwd1)) {
						baseActivity.showToast("密码不能全由数字组成!");
						return;
					}
					if (StringUtils.isAlphaSpace(newPwd1)) {
						baseActivity.showToast("密码不能全由英文字母或空格组成!");
						return;
					}
					String newPwd2 = etPwdNew2.getValue();
					if (StringUtils.isEmpty(newPwd2)) {
						baseActivity.showToast("请再次正确输入新密码!");
						return;
					}
					// The content rules are applied only to the first entry; the second just has
					// to be non-empty and equal to it, so a match also satisfies those rules.
					if (!newPwd1.equals(newPwd2)) {
						baseActivity.showToast("第二次输入的密码与第一次输入的不相同,请再次正确输入新密码!");
						return;
					}
					// Connectivity is checked again right before the request starts, after all the
					// validation toasts.
					if(!baseActivity.checkNetwork(false)) {
						return;
					}
					showWaitingDialog("请稍候...");
					(new AsyncTask<Void, Void, Integer>() {
						@Override
						protected Integer doInBackground(Void[] params) {
							// Runs off the UI thread, so it must not touch views; newPwd1 is final
							// so the anonymous task can capture it.
							return modifyPwd();
						}
						@Override
						protected void onPostExecute(Integer result) {
							// The dialog is dismissed for every result. A result of 1 reports the
							// new password to the parent, 0 shows the message held by
							// SecurityManager, and any other value closes silently.
							dismissWaitingDialog();
							//返回 1:表示成功；0:失败并提示；其它:不提示
							if (result == 1) {
								//提交修改结果
								HashMap<String, Object> params = new HashMap<>();
								params.put("new_pwd", newPwd1);//把新密码告诉父页面
								dispatchMessage("ok", params);
							} else if ( result == 0){
								baseActivity.showToast(SecurityManager.InstanceHolder.getInstance().message);
							}
						}
						private Integer modifyPwd() {
							// Starts at -1, so a thrown exception maps to the silent branch in
							// onPostExecute rather than to the toast for 0.
							Integer result = -1;
							try {
								result = SecurityManager.InstanceHolder.getInstance().resetPassword(userInfo, newPwd1);
							} catch (Exception e) {
								result = -1;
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

	/**
	 * 传入校验信息，并隐藏原密码输入、清空新密码
	 *
	 * @param userInfo 校验信息
	 */
	public final void setUserInfo(VerifyCode userInfo) {
		// Touches bound views, so calling it before the view bindings exist would throw a
		// NullPointerException.
		this.userInfo = userInfo;

		tvTip.setVisibility(View.GONE);
		lytPwdOld.setVisibility(View.GONE);
		// Clearing both entries means a reused fragment does not carry over a password typed in an
		// earlier attempt.
		etPwdNew1.setText("");
		etPwdNew2.setText("");
	}
}
