/*
 * Second step of adding a bank card: shows the card number from shared RechargeManager state as
 * read-only, then collects the holder's name, ID number and bank-reserved phone and submits them.
 * setMode must run after the views are bound. It picks the shared state to use, rechargeState for
 * mode 0 and bindState for mode 1, and prefills the form from it. The Next handler checks the
 * three fields, may skip the request when nothing changed, stores a pay password or "0" in the
 * state, and then calls verifyBankCard. verifyBankCard submits on a WeakAsyncTask and routes the
 * outcome through dispatchMessage.
 */
package cn.net.allario.android.activity.recharge.bankcard;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.RechargeManager;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.activity.base.StringCallback;
import cn.net.allario.android.activity.base.WeakAsyncTask;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;
import cn.net.allario.android.model.session.PayVerifyInfo;
import cn.net.allario.android.result.account.UserInfo;

public class NewBankCardDetailFrag extends BaseFragment {
	/**
	 * Set only by setMode: 0 selects rechargeState, 1 selects bindState, and any other value leads
	 * to the unsupported-mode message.
	 */
	private int mode;
	/**
	 * These three are filled by the Next handler once validation passes, and the background task
	 * in verifyBankCard reads them, so they must be set before it runs.
	 */
	private String idCardNo;
	private String holderName;
	private String phoneNo;

	@BindView(R.id.tv_dest)
	TextView tvDest;
	@BindView(R.id.et_bank_no)
	EditFormatText etBankNo;
	@BindView(R.id.tv_bank_type)
	TextView tvBankType;
	@BindView(R.id.et_bank_v1)
	EditFormatText etBankV1;
	@BindView(R.id.et_bank_v2)
	EditFormatText etBankV2;
	@BindView(R.id.et_bank_phone)
	EditFormatText etBankPhone;
	@BindView(R.id.btn_recharge1)
	Button btnPrev;
	@BindView(R.id.btn_recharge2)
	Button btnNext;

	@Override
	protected int getLayoutId() {
		return R.layout.frag_recharge_src_new_detail;
	}

	@Override
	protected void initViews() {
		this.tvDest.setVisibility(View.GONE);
		this.etBankNo.setInputMode("bank_no", 0, 0);
		// The card number is never typed here; setMode fills it from the state chosen in the
		// previous step.
		this.etBankNo.setReadOnly(true);
		this.etBankV1.setInputMode("person_id", 18, 18);
		this.etBankV2.setInputMode("", 2, 20);
		this.etBankPhone.setInputMode("mobile_no", 0, 0);
		
		this.btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					NewBankCardDetailFrag.this.dispatchMessage("");
				} catch (Exception e) {}
			}
		});
		
		this.btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					baseActivity.hideSoftInput();
					
					// getValue yields empty when the text does not fit the field's input mode, so
					// the raw text is checked next to tell a missing value from a malformed one,
					// which get different toasts.
					holderName = etBankV2.getValue();
					
					// Fields are checked in the order name, ID number, phone. The first one that
					// fails gets the toast and the focus, and the later fields are not read.
					if (StringUtils.isEmpty(holderName)) {
						if (StringUtils.isEmpty(etBankV2.getText().toString())) {
							baseActivity.showToast("请输入持卡人真实姓名!");
						} else {
							baseActivity.showToast("请正确输入持卡人真实姓名!");
						}
						etBankV2.requestFocus();
					} else {
						idCardNo = etBankV1.getValue();
						
						if (StringUtils.isEmpty(idCardNo)) {
							if (StringUtils.isEmpty(etBankV1.getText().toString())) {
								baseActivity.showToast("请输入持卡人身份证号码!");
							} else {
								baseActivity.showToast("请正确输入持卡人身份证号码!");
							}
							etBankV1.requestFocus();
						} else {
							phoneNo = etBankPhone.getValue();
							
							if (StringUtils.isEmpty(phoneNo)) {
								if (StringUtils.isEmpty(etBankPhone.getText().toString())) {
									baseActivity.showToast("请输入银行预留手机号!");
								} else {
									baseActivity.showToast("请正确输入银行预留手机号!");
								}
								etBankPhone.requestFocus();
							} else {
								switch (mode) {
								case 0:
									// Mode 0 sends no request when rechargeState.idNumber is
									// non-empty and all three inputs still equal name2, orderTime
									// and pageUrl, the fields setMode prefilled from; it
									// dispatches bank_card_check straight away.
									if (StringUtils.isNotEmpty(RechargeManager.RechargeManagerHolder.getInstance().rechargeState.idNumber)
											&& holderName.equals(RechargeManager.RechargeManagerHolder.getInstance().rechargeState.name2)
											&& idCardNo.equals(RechargeManager.RechargeManagerHolder.getInstance().rechargeState.orderTime)
											&& phoneNo.equals(RechargeManager.RechargeManagerHolder.getInstance().rechargeState.pageUrl)) {
										dispatchMessage("bank_card_check", null);
									} else {
										// The pay password is asked for only when isWaitingKind holds;
										// otherwise "0" is stored in its place before verifying.
										if (RechargeManager.RechargeManagerHolder.getInstance().rechargeState.isWaitingKind()) {
											// verifyBankCard runs only after the dialog returns a
											// password, which is written to rechargeState.ticket
											// first.
											baseActivity.showPayPasswordDialog(new StringCallback() {
												@Override
												public void onResult(String password) {
													try {
														RechargeManager.RechargeManagerHolder.getInstance().rechargeState.ticket = password;
														NewBankCardDetailFrag.this.verifyBankCard();
													} catch (Exception e) {}
												}
											});
										} else {
											RechargeManager.RechargeManagerHolder.getInstance().rechargeState.ticket = "0";
											NewBankCardDetailFrag.this.verifyBankCard();
										}
									}
									break;
								case 1:
									// Mode 1 uses the same shortcut, with bindState.bankText as
									// the guard and token, phone and message as the compared
									// values; it dispatches bank_bind_check instead.
									if (StringUtils.isNotEmpty(RechargeManager.RechargeManagerHolder.getInstance().bindState.bankText)
											&& holderName.equals(RechargeManager.RechargeManagerHolder.getInstance().bindState.token)
											&& idCardNo.equals(RechargeManager.RechargeManagerHolder.getInstance().bindState.phone)
											&& phoneNo.equals(RechargeManager.RechargeManagerHolder.getInstance().bindState.message)) {
										dispatchMessage("bank_bind_check", null);
									} else {
										PayVerifyInfo bindInfo = RechargeManager.RechargeManagerHolder.getInstance().bindState;
										// For bindState the choice to ask for a pay password
										// depends on status being "2" or "3", and the answer is
										// kept in errorMessage instead of ticket.
										if ("2".equals(bindInfo.status) || "3".equals(bindInfo.status)) {
											baseActivity.showPayPasswordDialog(new StringCallback() {
												@Override
												public void onResult(String password) {
													try {
														RechargeManager.RechargeManagerHolder.getInstance().bindState.errorMessage = password;
														NewBankCardDetailFrag.this.verifyBankCard();
													} catch (Exception e) {}
												}
											});
										} else {
											RechargeManager.RechargeManagerHolder.getInstance().bindState.errorMessage = "0";
											NewBankCardDetailFrag.this.verifyBankCard();
										}
									}
									break;
								default:
									NewBankCardDetailFrag.this.dispatchMessage("不支持的模式");
									break;
								}
							}
						}
					}
				} catch (Exception e) {}
			}
		});
	}

	@Override
	protected void loadData() {

	}

	/**
	 * Records the mode and prefills the form from the matching state. For example, in mode 0 with
	 * rechargeState.cardHolder "1", tvBankType shows branchName and the debit-card label on two
	 * lines; any other cardHolder value gives the credit-card label.
	 */
	public void setMode(int mode) {
		this.mode = mode;

		UserInfo userInfo = (UserInfo)AccountManager.getInstance().loginSession;

		switch (mode) {
		case 0:
			this.etBankNo.setText(RechargeManager.RechargeManagerHolder.getInstance().rechargeState.cardType);
			this.tvBankType.setText(RechargeManager.RechargeManagerHolder.getInstance().rechargeState.branchName + "\n\r" + ("1".equals(RechargeManager.RechargeManagerHolder.getInstance().rechargeState.cardHolder) ? "储蓄卡" : "信用卡"));
			this.etBankV2.setText(RechargeManager.RechargeManagerHolder.getInstance().rechargeState.name2);
			this.etBankV1.setText(RechargeManager.RechargeManagerHolder.getInstance().rechargeState.orderTime);
			this.etBankPhone.setText(RechargeManager.RechargeManagerHolder.getInstance().rechargeState.pageUrl);

			// While the state reports remaining time above zero, the name, ID and phone inputs are
			// locked. At zero or below they are editable.
			if (RechargeManager.RechargeManagerHolder.getInstance().rechargeState.getRemainingMillis() > 0) {
				this.etBankV1.setReadOnly(true);
				this.etBankV2.setReadOnly(true);
				this.etBankPhone.setReadOnly(true);
			} else {
				this.etBankV1.setReadOnly(false);
				this.etBankV2.setReadOnly(false);
				this.etBankPhone.setReadOnly(false);
			}
			break;
		case 1:
			this.etBankNo.setText(RechargeManager.RechargeManagerHolder.getInstance().bindState.idNo);
			this.tvBankType.setText(RechargeManager.RechargeManagerHolder.getInstance().bindState.mobile + "\n\r" + ("1".equals(RechargeManager.RechargeManagerHolder.getInstance().bindState.code) ? "储蓄卡" : "信用卡"));
			this.etBankV2.setText(RechargeManager.RechargeManagerHolder.getInstance().bindState.token);
			this.etBankV1.setText(RechargeManager.RechargeManagerHolder.getInstance().bindState.phone);
			this.etBankPhone.setText(RechargeManager.RechargeManagerHolder.getInstance().bindState.message);

			if (RechargeManager.RechargeManagerHolder.getInstance().bindState.getRemainingMillis() > 0) {
				this.etBankV1.setReadOnly(true);
				this.etBankV2.setReadOnly(true);
				this.etBankPhone.setReadOnly(true);
			} else {
				this.etBankV1.setReadOnly(false);
				this.etBankV2.setReadOnly(false);
				this.etBankPhone.setReadOnly(false);
			}
			break;
		default:
			this.dispatchMessage("不支持的模式");
			break;
		}
		
		// Runs after the switch, so it overrides the mode's prefilled name. A user with at least
		// one new card, or with a verified account, gets the account's real name, locked.
		if (userInfo.newBankCardNum > 0 || userInfo.accountSecurity.verified) {
			this.etBankV2.setText(userInfo.accountSecurity.realName);
			this.etBankV2.setReadOnly(true);
		}
	}

	@Override
	protected void releaseResources() {

	}

	@Override
	protected void onHide() {

	}

	@Override
	protected void onShow() {

	}
	
	/**
	 * Does nothing if checkNetwork(false) fails. Otherwise it shows a waiting dialog and hands the
	 * activity to a WeakAsyncTask, which submits in runInBackground and handles the outcome in
	 * onTaskResult.
	 */
	final void verifyBankCard() {
		if (this.baseActivity.checkNetwork(false)) {
			this.showWaitingDialog("请稍候...");
			
			new WeakAsyncTask(this.baseActivity) {
				@Override
				protected Object runInBackground(Object object) {
					return this.submitBankCard((BaseActivity)object);
				}

				@Override
				protected void onTaskResult(Object object, Object param) {
					BaseActivity context = (BaseActivity)object;
					Integer ret = (Integer)param;
					
					// The dialog is dismissed before branching, so it closes for every outcome,
					// including a missing context.
					NewBankCardDetailFrag.this.dismissWaitingDialog();

					if (context != null) {
						// A result of 1 dispatches request_check_ok. A result of 0 shows the
						// manager's messenger through showPayResultTip. Anything else, here -1,
						// shows a failure toast.
						switch (ret) {
						case 1:
							NewBankCardDetailFrag.this.dispatchMessage("request_check_ok", null);
							break;
						case 0:
							NewBankCardDetailFrag.this.baseActivity.showPayResultTip(RechargeManager.RechargeManagerHolder.getInstance().messenger);
							break;
						default:
							NewBankCardDetailFrag.this.baseActivity.showToast("执行失败");
							break;
						}
					} else {
						NewBankCardDetailFrag.this.baseActivity.finish();
					}
				}

				// Returns 1 when the mode's submit call returns true, -1 when it throws, and 0
				// when it returns false, when context is null or when the mode is unknown.
				// Arguments go in the order ID number, holder name, phone.
				private Integer submitBankCard(BaseActivity context) {
					int result = 0;

					if (context != null) {
						try {
							switch (NewBankCardDetailFrag.this.mode) {
							case 0:
								result = RechargeManager.RechargeManagerHolder.getInstance().submitNewBankCardRecharge(
										NewBankCardDetailFrag.this.idCardNo, NewBankCardDetailFrag.this.holderName, NewBankCardDetailFrag.this.phoneNo) ? 1 : 0;
								break;
							case 1:
								result = RechargeManager.RechargeManagerHolder.getInstance().submitBindBankCard(
										NewBankCardDetailFrag.this.idCardNo, NewBankCardDetailFrag.this.holderName, NewBankCardDetailFrag.this.phoneNo) ? 1 : 0;
								break;
							default:
								break;
							}
						} catch (Exception e) {
							result = -1;
						}
					}
					return result;
				}
			}.execute();
		}
	}
}
