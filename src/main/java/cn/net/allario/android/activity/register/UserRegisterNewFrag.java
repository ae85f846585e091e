/*
 * Runs the first step of account registration: it collects a phone number, a login password and a
 * picture code, and checks them when Next is tapped. After the user confirms the number in a
 * dialog, the phone number and password are written to the shared AccountRegistration instance.
 * PhoneCodeTask then asks that instance, in the background, to request an SMS code using the
 * picture code. The outcome goes back through dispatchMessage: "ok" on success, otherwise the
 * registration's messenger text. The Next button is enabled only while the protocol checkbox is
 * ticked. resetForm clears both the shared registration state and the form.
 */
package cn.net.allario.android.activity.register;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.account.AccountRegistration;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

public class UserRegisterNewFrag extends BaseFragment {
	@BindView(R.id.et_phone_id)
	EditFormatText etPhoneId;
	@BindView(R.id.et_login_pwd)
	EditFormatText etLoginPwd;
	@BindView(R.id.et_randcode)
	EditFormatText etRandcode;

	@BindView(R.id.pb_http)
	ProgressBar pbHttp;

	@BindView(R.id.iv_randcode)
	ImageView ivRandcode;

	@BindView(R.id.cb_protocol)
	CheckBox cbProtocol;
	@BindView(R.id.tv_protocol)
	TextView tvProtocol;

	@BindView(R.id.btn_next)
	Button btnNext;

	/**
	 * The request starts only when the network check passes, and the waiting dialog shown here is
	 * dismissed in PhoneCodeTask.onPostExecute.
	 */
	private void sendPhoneCode(String randCode) {
		if (baseActivity.checkNetwork(false)) {
			showWaitingDialog("请稍候");
			new PhoneCodeTask(this, randCode).execute(new Void[0]);
		}
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.frag_register_new;
	}

	@Override
	protected final void initViews() {
		// The click handler below treats an empty getValue() with non-empty raw text as input that
		// does not fit these modes, and shows a "please enter correctly" toast for it.
		etPhoneId.setInputMode("mobile_no", 0, 0);
		etLoginPwd.setInputMode("user_pwd", 8, 20);
		etRandcode.setInputMode("english_number", 4, 4);

		// The host activity must be a UserRegisterActivity, or this cast throws; tapping the image
		// asks it for a fresh picture code.
		ivRandcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				((UserRegisterActivity) baseActivity).refreshRandCode(true);
			}
		});

		cbProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				btnNext.setEnabled(isChecked);
			}
		});
		tvProtocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				openActivity(JftRegisterProtocolActivity.class);
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// Fields are checked in order: phone, then password, then picture code, and the
				// first failure shows a toast and stops. A password must mix character kinds:
				// "12345678" is rejected by isNumber, and "abc def gh" by isAlphaSpace.
				try {
					baseActivity.hideSoftInput();

					if (baseActivity.checkNetwork(false)) {
						final String phoneNumber = etPhoneId.getValue();
						if (StringUtils.isEmpty(phoneNumber)) {
							if (StringUtils.isEmpty(etPhoneId.getText().toString())) {
								baseActivity.showToast("请输入注册手机号码!");
							} else {
								baseActivity.showToast("请正确输入注册手机号码!");
							}
							return;
						}

						final String password = etLoginPwd.getValue();
						if (StringUtils.isEmpty(password)) {
							if (StringUtils.isEmpty(etLoginPwd.getText().toString())) {
								baseActivity.showToast("请输入登录密码!");
							} else {
								baseActivity.showToast("请正确输入登录密码!");
							}
						} else if (StringUtils.isNumber(password)) {
							baseActivity.showToast("登录密码不能全由数字组成!");
						} else if (StringUtils.isAlphaSpace(password)) {
							baseActivity.showToast("登录密码不能全由英文字母或空格组成!");
						} else {
							final String randCode = etRandcode.getValue();
							if (StringUtils.isEmpty(randCode)) {
								if (StringUtils.isEmpty(etRandcode.getText().toString())) {
									baseActivity.showToast("请输入验证码!");
								} else {
									baseActivity.showToast("请正确输入验证码!");
								}

							} else {
								// Phone and password reach the shared registration only when the
								// user confirms, so cancelling leaves that state untouched.
								CommonDialog.showCheckDlg(baseActivity,
										"确认手机号",
										"将发送手机校验码短信到这个号码：\n" + phoneNumber,
										"确定",
										"取消",
										new DialogInterface.OnClickListener() {
											@Override
											public final void onClick(DialogInterface dialog, int which) {
												try {
													AccountRegistration.AccountRegistrationHolder.getInstance().phoneNumber = phoneNumber;
													AccountRegistration.AccountRegistrationHolder.getInstance().loginPassword = password;

													sendPhoneCode(randCode);
												} catch (Exception e) {
												}
											}
										},
										new DialogInterface.OnClickListener() {
											// Cancel leaves the form and the registration state as
											// they are.
											@Override
											public final void onClick(DialogInterface dialog, int which) {
											}
										});
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Starts a fresh registration by stamping a new start time and blanking every stored field.
	 * resetRandCode is passed on to the host's refreshRandCode.
	 */
	protected final void resetForm(boolean resetRandCode) {
		AccountRegistration registration = AccountRegistration.AccountRegistrationHolder.getInstance();
		registration.registerStart = StringUtils.getCurrDateTime();
		registration.messenger.setValue("");
		registration.requestSerial = "";
		registration.phoneNumber = "";
		registration.loginPassword = "";
		registration.smsCode = "";
		registration.smsSendTime = 0L;
		registration.smsSerial = "";
		registration.cardId = "";
		registration.cardPassword = "";
		registration.registered = false;
		etPhoneId.setText("");
		etLoginPwd.setText("");
		((UserRegisterActivity) baseActivity).refreshRandCode(resetRandCode);

		// setChecked(false) on an already unchecked box does not fire the listener, so in that
		// case the button has to be disabled directly.
		if (cbProtocol.isChecked()) {
			cbProtocol.setChecked(false);
		} else {
			btnNext.setEnabled(false);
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
	 * Holds a reference to the fragment so the UI-thread callback can dismiss the dialog and
	 * dispatch the result; the request itself runs in doInBackground off the UI thread.
	 */
	static final class PhoneCodeTask extends AsyncTask {
		final UserRegisterNewFrag frag;
		final String randCode;

		PhoneCodeTask(UserRegisterNewFrag fragment, String code) {
			super();
			frag = fragment;
			randCode = code;
		}

		@Override
		protected final Object doInBackground(Object params[]) {
			return requestCode();
		}

		@Override
		protected final void onPostExecute(Object obj) {
			Boolean codeSent = (Boolean) obj;
			frag.dismissWaitingDialog();
			try {
				if (codeSent.booleanValue()) {
					frag.dispatchMessage("ok", null);
				} else {
					// On failure the text held in the shared registration's messenger is forwarded
					// as the message.
					frag.dispatchMessage(AccountRegistration.AccountRegistrationHolder.getInstance().messenger.value);
				}
			} catch (Exception e) {

			}
		}

		/**
		 * An exception during the request is reported as false, the same as a refused request.
		 */
		private Boolean requestCode() {
			Boolean success = Boolean.valueOf(false);
			try {
				success = AccountRegistration.AccountRegistrationHolder.getInstance().requestPhoneCode(randCode);
			} catch (Exception e) {
			}
			return success;
		}
	}
}
