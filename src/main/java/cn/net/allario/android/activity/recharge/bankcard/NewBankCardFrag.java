/*
 * First step of adding a bank card: reads and checks the card number, asks RechargeManager about
 * it in the background, and dispatches the message that moves to the next step. setMode must run
 * after binding. It restores the stored protocol agreement, prefills the number from rechargeState
 * (mode 0) or bindState (mode 1), and decides whether the number is locked and whether the
 * bank-select link shows. The protocol checkbox gates the Next button and saves the choice in
 * JftApp and DbManager. An info icon lists every BankInfo constant in a popup.
 */
package cn.net.allario.android.activity.recharge.bankcard;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.RechargeManager;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.activity.base.WeakAsyncTask;
import cn.net.allario.android.app.JftApp;
import cn.net.allario.android.appsdk.open.entity.PopupMenuItem;
import cn.net.allario.android.appsdk.open.iface.OnPopupMenuItemClickListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;
import cn.net.allario.android.appsdk.open.view.PopupMenu;
import cn.net.allario.android.constant.BankInfo;
import cn.net.allario.android.constant.ConfigKey;
import cn.net.allario.android.database.DbManager;

public class NewBankCardFrag extends BaseFragment {
	@BindView(R.id.tv_dest)
	TextView tvDest;
	@BindView(R.id.et_bank_no)
	EditFormatText etBankNo;
	@BindView(R.id.tv_select_bank)
	TextView tvSelectBank;

	@BindView(R.id.iv_bank_info)
	ImageView ivBankInfo;
	@BindView(R.id.btn_recharge1)
	Button btnPrev;
	@BindView(R.id.btn_recharge2)
	Button btnNext;
	@BindView(R.id.cb_protocol_bank)
	CheckBox cbProtocol;
	@BindView(R.id.tv_protocol_bank)
	TextView tvProtocol;

	/**
	 * Set by setMode. The Next handler and the background query both read it: 0 uses rechargeState
	 * and checkQuickBankCard, 1 uses bindState and checkBindBankCard.
	 */
	int mode;
	@Override
	protected int getLayoutId() {
		return R.layout.frag_recharge_src_new;
	}

	@Override
	protected void initViews() {
		this.tvDest.setVisibility(View.INVISIBLE);
		this.etBankNo.setInputMode("bank_no", 0, 0);
		// Hidden until setMode decides whether to show it.
		this.tvSelectBank.setVisibility(View.GONE);
		this.tvSelectBank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewBankCardFrag.this.dispatchMessage("select_bank_card", null);
			}
		});
		
		this.ivBankInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu menu = new PopupMenu(NewBankCardFrag.this.baseActivity, "当前支持的银行:");
				// The popup only lists the banks; its listener ignores the chosen item and returns
				// 1.
				menu.setOnPopupMenuItemSelectedListener(new OnPopupMenuItemClickListener() {
					@Override
					public int onPopupMenuItemClick(PopupMenuItem item) {
						return 1;
					}
				});
				
				for (BankInfo bankInfo : BankInfo.values()) {
					menu.add(0, bankInfo.bankName, false).setIcon(bankInfo.getIcon(NewBankCardFrag.this.baseActivity));
				}
				
				menu.show();
			}
		});

		this.btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					NewBankCardFrag.this.dispatchMessage("");
				} catch (Exception e) {}
			}
		});

		this.btnNext.setVisibility(View.VISIBLE);
		this.btnNext.setText("下一步");
		this.btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					baseActivity.hideSoftInput();

					// Declared final because the anonymous task below captures it for
					// queryBankCard.
					final String bankNo = etBankNo.getValue();

					if (StringUtils.isEmpty(bankNo)) {
						if (StringUtils.isEmpty(etBankNo.getText().toString())) {
							baseActivity.showToast("请输入银行卡号!");
						} else {
							baseActivity.showToast("请正确输入银行卡号!");
						}
					} else if (bankNo.length() != 12 && bankNo.length() != 16 && bankNo.length() != 19) {
						baseActivity.showToast("银行卡号长度不正确!");
					} else {
						// Without a network nothing further happens, and no toast is shown here.
						if (baseActivity.checkNetwork(false)) {
							switch (mode) {
							case 0:
								// If this card was already checked (name is set) the flow goes
								// straight on without a new query. Mode 1 uses bindState.nameText
								// the same way.
								if (StringUtils.isNotEmpty(RechargeManager.RechargeManagerHolder.getInstance().rechargeState.name) && bankNo.equals(RechargeManager.RechargeManagerHolder.getInstance().rechargeState.cardType)) {
									NewBankCardFrag.this.dispatchMessage("new_bank_card_pay", null);
									return;
								}
								break;
							case 1:
								if (StringUtils.isNotEmpty(RechargeManager.RechargeManagerHolder.getInstance().bindState.nameText) && bankNo.equals(RechargeManager.RechargeManagerHolder.getInstance().bindState.idNo)) {
									NewBankCardFrag.this.dispatchMessage("new_bank_card_detail", null);
									return;
								}
								break;
							default:
								NewBankCardFrag.this.dispatchMessage("不支持的模式");
								break;
							}

							// Reached when the mode's shortcut did not apply, so a fresh query is
							// made.
							NewBankCardFrag.this.showWaitingDialog("请稍候...");
							new WeakAsyncTask(NewBankCardFrag.this.baseActivity) {
								@Override
								protected Object runInBackground(Object object) {
									return queryBankCard((BaseActivity)object);
								}

								@Override
								protected void onTaskResult(Object object, Object param) {
									BaseActivity context = (BaseActivity)object;
									Integer ret = (Integer)param;
									
									NewBankCardFrag.this.dismissWaitingDialog();

									if (context != null) {
										// A result of 1 moves to new_bank_card_detail in mode 1
										// and to new_bank_card_pay otherwise. A result of 0 shows
										// the manager's messenger, and -1 shows a failure toast.
										switch (ret) {
										case 1:
											if (NewBankCardFrag.this.mode == 1) {
												NewBankCardFrag.this.dispatchMessage("new_bank_card_detail", null);
											} else {
												NewBankCardFrag.this.dispatchMessage("new_bank_card_pay", null);
											}
											break;
										case 0:
											NewBankCardFrag.this.baseActivity.showPayResultTip(RechargeManager.RechargeManagerHolder.getInstance().messenger);
											break;
										default:
											NewBankCardFrag.this.baseActivity.showToast("执行失败");
											break;
										}
									} else {
										// With no activity left, an empty message is dispatched,
										// the same message the Prev button sends.
										NewBankCardFrag.this.dispatchMessage("");
									}
								}

								// Returns 1 when the mode's check returns true, -1 when it throws,
								// and 0 when it returns false, when context is null or when the
								// mode is unknown.
								private Integer queryBankCard(BaseActivity context) {
									int result = 0;

									if (context != null) {
										try {
											switch (mode) {
											case 0:
												result = RechargeManager.RechargeManagerHolder.getInstance().checkQuickBankCard(bankNo) ? 1 : 0;
												break;
											case 1:
												result = RechargeManager.RechargeManagerHolder.getInstance().checkBindBankCard(bankNo) ? 1 : 0;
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
				} catch (Exception e) {}
			}
		});

		this.cbProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Next is usable only while the box is checked. The choice is saved as "true" or
				// "false" under AgreeBankProtocol, where setMode reads it back.
				NewBankCardFrag.this.btnNext.setEnabled(isChecked);
				
				JftApp app = JftApp.getInstance();
				if (isChecked) {
					app.bankProtocolAgreed = "true";
				} else {
					app.bankProtocolAgreed = "false";
				}
				DbManager.getInstance().saveSetting(ConfigKey.AgreeBankProtocol.keyId, app.bankProtocolAgreed);
			}
		});
		
		this.tvProtocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewBankCardFrag.this.openActivity(JftBankProtocolActivity.class);
			}
		});
	}

	/**
	 * Must run after views are bound, because it writes to them and sets the checkbox from the
	 * stored agreement.
	 */
	public void setMode(int mode) {
		this.mode = mode;

		// Load the stored protocol agreement once, defaulting to "false"
		JftApp app = JftApp.getInstance();
		if (StringUtils.isEmpty(app.bankProtocolAgreed)) {
			app.bankProtocolAgreed = DbManager.getInstance().getSetting(ConfigKey.AgreeBankProtocol.keyId);
			if (StringUtils.isEmpty(app.bankProtocolAgreed)) {
				app.bankProtocolAgreed = "false";
				DbManager.getInstance().saveSetting(ConfigKey.AgreeBankProtocol.keyId, app.bankProtocolAgreed);
			}
		}
		// Restores the saved agreement; the checkbox listener then sets the Next button's enabled
		// state when this changes the box.
		this.cbProtocol.setChecked("true".equals(app.bankProtocolAgreed));
		
		switch (mode) {
		case 0:
			// Mode 0 expects a recharge token. Without one it dispatches an error message but
			// still goes on to fill the form.
			if (StringUtils.isEmpty(RechargeManager.RechargeManagerHolder.getInstance().rechargeState.getToken())) {
				this.dispatchMessage("请先充值申请!");
			}

			this.etBankNo.setText(RechargeManager.RechargeManagerHolder.getInstance().rechargeState.cardType);

			int maxBankCardNum = AccountManager.getInstance().loginSession.getCardLimit();

			this.tvSelectBank.setVisibility(View.INVISIBLE);
			// A positive remaining time locks the number and leaves the select link invisible.
			// Otherwise the link shows only when getCardLimit is above zero; for example,
			// remaining 0 and limit 3 leave the number editable and show the link.
			if (RechargeManager.RechargeManagerHolder.getInstance().rechargeState.getRemainingMillis() > 0L) {
				this.etBankNo.setReadOnly(true);
			} else if (maxBankCardNum > 0) {
				this.tvSelectBank.setVisibility(View.VISIBLE);
			}
			
			btnPrev.setVisibility(View.VISIBLE);
			break;
		case 1:
			this.etBankNo.setText(RechargeManager.RechargeManagerHolder.getInstance().bindState.idNo);
			
			if (RechargeManager.RechargeManagerHolder.getInstance().bindState.getRemainingMillis() > 0L) {
				this.etBankNo.setReadOnly(true);
			}
			this.tvSelectBank.setVisibility(View.INVISIBLE);
			// Mode 1 never offers the select link and hides the Prev button entirely.
			btnPrev.setVisibility(View.GONE);
			break;
		default:
			this.dispatchMessage("不支持的模式");
			break;
		}
	}

	@Override
	protected void loadData() {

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
}
