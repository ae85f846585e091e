/*
 * Changes the login password or the pay password of the logged-in user when the old password is
 * known. setMode chooses which one through pwdType, shows or hides the tip and clears the three
 * fields. The button click checks the input on the UI thread. An AsyncTask then calls
 * SecurityManager in the background and reports back on the UI thread. Result 1 sends "ok" with
 * the new password to the parent, any other result of 0 or more shows the manager's message, and a
 * negative result shows nothing. setMode must run before a submit, because until then pwdType is
 * empty and the click stops at the first toast.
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

import java.util.HashMap;

/**
 * 记得原密码时修改登录密码或支付密码
 */
public class ModifyUserPwdFrag extends BaseFragment {

	@BindView(R.id.tv_tip)
	TextView tvTip;

	@BindView(R.id.lyt_pwd_old)
	LinearLayout lytPwdOld;
	@BindView(R.id.et_pwd_old)
	EditFormatText etPwdOld;
	@BindView(R.id.et_pwd_new1)
	EditFormatText etPwdNew1;
	@BindView(R.id.et_pwd_new2)
	EditFormatText etPwdNew2;

	@BindView(R.id.btn_update_pwd)
	Button btnUpdatePwd;

	String pwdType;//修改的密码类别: "login" 为登录密码，其它为支付密码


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

		// Both new-password fields get identical settings. The old-password field differs only in
		// its first number, 6 instead of 8.
		etPwdOld.setInputMode("user_pwd", 6, 20);
		etPwdNew1.setInputMode("user_pwd", 8, 20);
		etPwdNew2.setInputMode("user_pwd", 8, 20);

		btnUpdatePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The keyboard is hidden before any check, so it closes even when a check ends the
				// click.
				baseActivity.hideSoftInput();
				// A failed network check ends the click without a toast from here and without a
				// request.
				if(!baseActivity.checkNetwork(false)) {
					return;
				}
				// pwdType is only set by setMode, so this catches a submit made before the mode
				// was chosen.
				if (StringUtils.isEmpty(pwdType)) {
					baseActivity.showToast("请指定修改密码类别!");
					return;
				}
				try {
					// Each check returns at the first rule that fails, so one click shows at most
					// one message.
					final String oldPwd = etPwdOld.getValue();
					if (StringUtils.isEmpty(oldPwd)) {
						baseActivity.showToast("请正确输入原密码!");
						return;
					}
					final String newPwd1 = etPwdNew1.getValue();
					if (StringUtils.isEmpty(newPwd1)) {
						baseActivity.showToast("请正确输入新密码!");
						return;
					}
					// The two checks together require a mix. For example, "12345678" stops here
					// and "abcdefgh" stops at the next check, while "abc12345" passes both.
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
					// Only the two new entries are compared. The old password is checked by the
					// server call, not here.
					if (!newPwd1.equals(newPwd2)) {
						baseActivity.showToast("第二次输入的密码与第一次输入的不相同,请再次正确输入新密码!");
						return;
					}
					// The dialog is dismissed in onPostExecute whatever the result, so every path
					// after execute closes it.
					showWaitingDialog("请稍候...");
					(new AsyncTask<Void, Void, Integer>() {
						@Override
						protected Integer doInBackground(Void[] params) {
							// This runs off the UI thread. Only onPostExecute touches views.
							return modifyPwd();
						}
						@Override
						protected void onPostExecute(Integer result) {
							dismissWaitingDialog();
							//返回 1:表示成功；-1:出错不提示；其它:提示管理类的消息
							if (result == 1) {
								HashMap<String, Object> params = new HashMap<>();
								params.put("new_pwd", newPwd1);//把新密码告诉父页面
								dispatchMessage("ok", params);
							} else if (result >= 0) {
								// For example, a result of 0 shows the manager's message here,
								// while -1 skips both branches and shows nothing.
								baseActivity.showToast(SecurityManager.InstanceHolder.getInstance().message);
							}
						}
						private Integer modifyPwd() {
							// -1 is the default and the value after an exception, so a crash in
							// the call ends silently.
							Integer result = -1;
							try {
								// Only exactly "login" changes the login password. Every other
								// non-empty value changes the pay password.
								if ("login".equals(pwdType)) {
									result = SecurityManager.InstanceHolder.getInstance().changeLoginPassword(oldPwd, newPwd1);
								} else {
									result = SecurityManager.InstanceHolder.getInstance().changePayPassword(oldPwd, newPwd1);
								}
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
	 * 设置修改的密码类别及提示，并清空输入
	 *
	 * @param mode "login" 登录密码，"pay" 支付密码
	 * @param tip 提示，为空时不显示
	 */
	public final void setMode(String mode, String tip) {
		// The mode is stored as given. The check at submit time only rejects an empty value.
		pwdType = mode;

		if (StringUtils.isEmpty(tip)) {
			tvTip.setVisibility(View.GONE);
		} else {
			tvTip.setText(tip);
			tvTip.setVisibility(View.VISIBLE);
		}
		// The old-password row is made visible on every call, whatever it showed before.
		lytPwdOld.setVisibility(View.VISIBLE);
		// All three fields are cleared, so an entry made under one mode never carries over to the
		// next.
		etPwdOld.setText("");
		etPwdNew1.setText("");
		etPwdNew2.setText("");
	}
}
