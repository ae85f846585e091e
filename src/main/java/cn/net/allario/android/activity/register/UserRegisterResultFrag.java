/*
 * Shows the finished registration read from the shared AccountRegistration and lets the user log
 * in with it. showRegisterResult rebuilds two layouts: one with serial, times, phone and a
 * password that can be revealed, the other with the card row. The login button runs LoginTask in
 * the background with the stored phone and password. LoginTask dispatches "ok" on success,
 * otherwise it shows AccountManager's resultMessage.
 */
package cn.net.allario.android.activity.register;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.AccountRegistration;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.ListItemR1C2View;

public class UserRegisterResultFrag extends BaseFragment {
	@BindView(R.id.lyt_register_info)
	LinearLayout lytRegisterInfo;
	@BindView(R.id.lyt_register_card)
	LinearLayout lytRegisterCard;

	@BindView(R.id.btn_login)
	Button btnLogin;

	/**
	 * True while the masked text is on screen, false while the plain password is shown.
	 */
	private boolean passwordVisible;
	/**
	 * One "*" per password character, so a 10-character password gives ten stars.
	 */
	private String maskedPassword;

	private void login(String phoneNumber, String password) {
		if (baseActivity.checkNetwork(false)) {
			showWaitingDialog("登录中...");
			new LoginTask(this, phoneNumber, password).execute(new Void[0]);
		}
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.frag_register_result;
	}

	@Override
	protected final void initViews() {
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// The tap does nothing until registration is marked complete.
				if (AccountRegistration.AccountRegistrationHolder.getInstance().registered) {
					login(AccountRegistration.AccountRegistrationHolder.getInstance().phoneNumber,
							AccountRegistration.AccountRegistrationHolder.getInstance().loginPassword);
				}
			}
		});
	}

	protected final void showRegisterResult() {
		if (AccountRegistration.AccountRegistrationHolder.getInstance().registered) {
			final ListItemR1C2View phoneItem;

			// Clearing first keeps repeated calls from stacking duplicate rows.
			lytRegisterInfo.removeAllViews();
			lytRegisterInfo.addView((new ListItemR1C2View(baseActivity, "业务流水", AccountRegistration.AccountRegistrationHolder.getInstance().requestSerial, 160, true, true)).getViewGroup());
			lytRegisterInfo.addView((new ListItemR1C2View(baseActivity, "业务开始", AccountRegistration.AccountRegistrationHolder.getInstance().registerStart, 160, false, false)).getViewGroup());
			lytRegisterInfo.addView((new ListItemR1C2View(baseActivity, "业务结束", AccountRegistration.AccountRegistrationHolder.getInstance().registerDate, 160, false, true, true)).getViewGroup());
			phoneItem = new ListItemR1C2View(baseActivity, "注册手机", AccountRegistration.AccountRegistrationHolder.getInstance().phoneNumber, 160, true, true);
			lytRegisterInfo.addView(phoneItem.getViewGroup());

			// The password row always starts masked after a rebuild.
			passwordVisible = true;
			maskedPassword = StringUtils.repeat("*", AccountRegistration.AccountRegistrationHolder.getInstance().loginPassword.length());
			final ListItemR1C2View passwordItem = new ListItemR1C2View(baseActivity, "登录密码", maskedPassword, 160, false, true, true);
			// Toggles between the masked and the plain password.
			passwordItem.showArrow(true, new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					if (passwordVisible) {
						passwordItem.setContent(AccountRegistration.AccountRegistrationHolder.getInstance().loginPassword);
						passwordVisible = false;
					} else {
						passwordItem.setContent(maskedPassword);
						passwordVisible = true;
					}
				}
			});
			lytRegisterInfo.addView(passwordItem.getViewGroup());

			lytRegisterCard.removeAllViews();
			// With no card id a placeholder row is shown instead of a card number.
			if (StringUtils.isEmpty(AccountRegistration.AccountRegistrationHolder.getInstance().cardId)) {
				lytRegisterCard.addView(new ListItemR1C2View(baseActivity, "", "没有绑定\n可在登录后再绑定", 160, true, true, true).getViewGroup());
			} else {
				lytRegisterCard.addView((new ListItemR1C2View(baseActivity, "卡号", AccountRegistration.AccountRegistrationHolder.getInstance().cardId, 160, true, true, true)).getViewGroup());
			}
		} else {
			// Not registered yet, so no rows are built and the user is told to verify the phone
			// first.
			dispatchMessage("请先校验手机!");
		}
	}

	@Override
	protected final void releaseResources() {
	}

	@Override
	protected final void loadData() {
	}

	@Override
	protected final void onShow() {
	}

	@Override
	protected final void onHide() {
	}

	/**
	 * Runs the login off the UI thread and, in onPostExecute, dismisses the waiting dialog shown
	 * by login().
	 */
	static final class LoginTask extends AsyncTask {
		final String phoneNumber;
		final String password;
		final UserRegisterResultFrag frag;

		LoginTask(UserRegisterResultFrag fragment, String phone, String pwd) {
			super();
			frag = fragment;
			phoneNumber = phone;
			password = pwd;
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			return login();
		}

		@Override
		protected final void onPostExecute(Object obj) {
			Boolean loginSucceeded = (Boolean) obj;
			frag.dismissWaitingDialog();
			if (loginSucceeded.booleanValue()) {
				frag.dispatchMessage("ok", null);
			} else {
				frag.baseActivity.showPayResultTip(AccountManager.getInstance().resultMessage);
			}
		}

		/**
		 * An exception during login is reported as false, which leads to the result-message tip.
		 */
		private Boolean login() {
			Boolean success = Boolean.valueOf(false);
			try {
				success = AccountManager.getInstance().login("1", phoneNumber, 2, password);
			} catch (Exception e) {
			}
			return success;
		}
	}
}
