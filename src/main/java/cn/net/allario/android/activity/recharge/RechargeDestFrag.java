/*
 * Screen where the user picks which card to recharge, enters an amount and submits. Tapping the
 * destination row opens a popup of the logged-in user's cards. Choosing a usable card stores it in
 * the shared recharge state from RechargeManagerHolder and redraws the destination text and amount
 * field. The submit button checks the card and the amount in fen against the card's quota and
 * resets the recharge state. It then either confirms in a dialog and runs applyRecharge in a
 * WeakAsyncTask, or skips both when a pending token matches the card and amount. The next step is
 * chosen from the card limit and retryCount and sent with dispatchMessage as "new_bank_card" or
 * "select_bank_card".
 */
package cn.net.allario.android.activity.recharge;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.RechargeManager;
import cn.net.allario.android.account.RechargeManager.RechargeManagerHolder;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.activity.base.WeakAsyncTask;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.entity.PopupMenuItem;
import cn.net.allario.android.appsdk.open.iface.OnPopupMenuItemClickListener;
import cn.net.allario.android.appsdk.open.utils.ImageUtils;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;
import cn.net.allario.android.appsdk.open.view.PopupMenu;
import cn.net.allario.android.c.g.account.AccountInfo;

import java.util.List;

/**
 * 类说明： 充值目标Frag
 *
 */
public class RechargeDestFrag extends BaseFragment {

	@BindView(R.id.lyt_dest)
	LinearLayout lytDest;
	@BindView(R.id.tv_dest_title)
	TextView tvDestTitle;
	@BindView(R.id.tv_dest_content)
	TextView tvDestContent;
	@BindView(R.id.v_dest_selector)
	View vDestSelector;
	@BindView(R.id.tv_dest_hint)
	TextView tvDestHint;
	@BindView(R.id.et_recharge_money)
	EditFormatText etRechargeMoney;
	@BindView(R.id.cb_recharge_full)
	CheckBox cbRechargeFull;
	@BindView(R.id.btn_recharge2)
	Button btnNext;

	@Override
	protected int getLayoutId() {
		return R.layout.frag_recharge_dest;
	}

	@Override
	protected void releaseResources() {

	}

	@Override
	protected void initViews() {
		// The popup opens only for a logged-in user with more than one card; otherwise a tap just
		// hides the keyboard.
		lytDest.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				RechargeDestFrag.this.baseActivity.hideSoftInput();
				if (AccountManager.getInstance().isUserLogin() && AccountManager.getInstance().loginSession.getCardNum() > 1) {
					PopupMenu menu = new PopupMenu(RechargeDestFrag.this.baseActivity, "选择待充值卡");
					List<AccountInfo> cards = AccountManager.getInstance().loginSession.getAllCards();
					for (int i = 0; i < cards.size(); i++) {
						AccountInfo p = cards.get(i);
						// Item id is the list index and the title is the account id. The last
						// argument is true only for the card the recharge state currently holds.
						PopupMenuItem item = menu.add(i, p.accountId, "余额：" + p.getBalanceText(), p.accountId.equals(RechargeManagerHolder.getInstance().rechargeState.bankInfo.accountId));
						// The verified flag picks the icon here, and in the listener it picks
						// whether the card is stored as "main" or "attach".
						if (p.verified)
							item.setIcon(ImageUtils.getDrawable(RechargeDestFrag.this.baseActivity, R.drawable.kahao));
						else
							item.setIcon(ImageUtils.getDrawable(RechargeDestFrag.this.baseActivity, R.drawable.myjftcard));
						// The account id is stored as the item value so the listener can fetch the
						// card again through findCard.
						item.setValue(p.accountId);
						// Cards with no quota left are disabled; the listener answers a disabled
						// item with a toast instead of selecting it.
						item.setEnable(p.getAvailableQuota() > 0L);
					}
					menu.setOnPopupMenuItemSelectedListener(new OnPopupMenuItemClickListener() {
						public final int onPopupMenuItemClick(PopupMenuItem item) {
							if (item.isEnable()) {
								AccountInfo p = AccountManager.getInstance().loginSession.findCard(item.getValue());
								// If the card is no longer in the session, nothing changes and the
								// listener returns 0.
								if (p != null) {
									if (p.verified)
										RechargeManagerHolder.getInstance().setBankCard("main", p);
									else
										RechargeManagerHolder.getInstance().setBankCard("attach", p);
									// The view must be refreshed before the amount field, and both
									// read the card just stored in the recharge state.
									updateDestView();
									updateMoneyInput();
									return 1;
								}
							} else {
								RechargeDestFrag.this.baseActivity.showToast("该卡余额已达上限，请选择其它卡!");
							}
							return 0;
						}
					});
					menu.show();
				}
			}
		});

		etRechargeMoney.setInputMode("money", 0, 0);
		cbRechargeFull.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Toggling "full amount" rebuilds the amount field, either filling it with the
				// whole quota or making it editable again.
				updateMoneyInput();
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				RechargeDestFrag.this.baseActivity.hideSoftInput();
				if (baseActivity.checkNetwork(false)) {
					// An empty bankCode means no destination card has been chosen yet.
					if (StringUtils.isEmpty(RechargeManagerHolder.getInstance().rechargeState.bankCode)) {
						baseActivity.showToast("请选择待充值的缴费通卡!");
					} else {
						// An empty value and a zero amount both get the same "enter an amount"
						// toast below.
						final String rechargeMoney = etRechargeMoney.getValue();
						if (!StringUtils.isNotEmpty(rechargeMoney)) {
							baseActivity.showToast("请输入充值金额!");
						} else {
							long amountFen;
							try {
								// The amount is in fen, the unit the quota uses; the dialog
								// divides by 100 to show yuan. For example, 1234 fen appears as
								// 12.34.
								amountFen = StringUtils.toMoneyFen(rechargeMoney);
								// The quota check runs before the zero check. A value toMoneyFen
								// cannot parse throws into the catch and shows the "enter
								// correctly" toast.
								if (amountFen > RechargeManagerHolder.getInstance().rechargeState.bankInfo.getAvailableQuota()) {
									baseActivity.showToast("充值金额超出了待充值卡的可充金额!");
									return;
								}
								if (amountFen == 0L) {
									baseActivity.showToast("请输入充值金额!");
									return;
								}
							} catch (Exception e) {
								baseActivity.showToast("请正确输入充值金额!");
								return;
							}
							// Clear an expired session before a new submission starts.
							RechargeManagerHolder.getInstance().rechargeState.reset(false);

							RechargeManager manager = RechargeManagerHolder.getInstance();
							// The skip needs all four checks: a non-empty token, a non-empty
							// lastUserId, lastUserId equal to the chosen card's id, and the
							// state's amount equal to amountFen.
							boolean confirmed = false;

							// Same card and amount as the pending order: skip the confirmation dialog
							if (StringUtils.isNotEmpty(manager.rechargeState.getToken()) && StringUtils.isNotEmpty(manager.lastUserId) && manager.rechargeState.bankInfo.accountId.equals(manager.lastUserId) && manager.rechargeState.getAmount() == amountFen) {
								confirmed = true;
							}

							if (!confirmed) {
								String text = "确定向缴费通卡\n" + RechargeManagerHolder.getInstance().rechargeState.bankInfo.accountId + "\n充值";
								// Formatted to two decimals, so 150050 fen reads "1500.50".
								text = text + StringUtils.formatNumber(amountFen / 100.0d, "0.00") + "元?";
								CommonDialog.showCheckDlg(baseActivity, "提示", text, "确定", "取消", new DialogInterface.OnClickListener() {
									public final void onClick(DialogInterface dialog, int which) {
										try {
											if (baseActivity.checkNetwork(false)) {
												showWaitingDialog("请稍候...");
												// The task passes the activity as target, and both
												// callbacks handle a null target.
												new WeakAsyncTask(baseActivity) {
													@Override
													protected Object runInBackground(Object target) {
														return executeRecharge((BaseActivity) target);
													}

													private Integer executeRecharge(BaseActivity target) {
														// Result codes: 1 when applyRecharge returns true, 0
														// when it returns false or the target is null, and
														// -1 when it throws.
														int code = 0;
														if (target != null)
															try {
																if (RechargeManagerHolder.getInstance().applyRecharge(amountFen))
																	code = 1;
															} catch (Exception e) {
																code = -1;
															}
														return code;
													}

													@Override
													protected void onTaskResult(Object target, Object result) {
														BaseActivity activity = (BaseActivity) target;
														Integer code = (Integer) result;
														// The waiting dialog is dismissed before any branch,
														// so every outcome closes it, including a null
														// activity.
														RechargeDestFrag.this.dismissWaitingDialog();
														if (activity != null) {
															switch (code) {
																case 1:
																	// With a card limit of 0, retryCount is pinned to -1
																	// and the flow always goes to adding a new bank
																	// card.
																	if (AccountManager.getInstance().loginSession.getCardLimit() == 0) {
																		RechargeManagerHolder.getInstance().rechargeState.retryCount = -1;
																		dispatchMessage("new_bank_card", null);
																	} else {
																		// A retryCount of -1 keeps the new-card route and 1
																		// goes to card selection. Any other value is set to
																		// 1 first, so the next run takes case 1 directly.
																		switch (RechargeManagerHolder.getInstance().rechargeState.retryCount) {
																			case -1:
																				dispatchMessage("new_bank_card", null);
																				break;
																			case 1:
																				dispatchMessage("select_bank_card", null);
																				break;
																			default:
																				RechargeManagerHolder.getInstance().rechargeState.retryCount = 1;
																				dispatchMessage("select_bank_card", null);
																				break;
																		}
																	}
																	break;
																case 0:
																	// A false result from applyRecharge shows the
																	// manager's messenger as a result tip.
																	baseActivity.showPayResultTip(RechargeManagerHolder.getInstance().messenger);
																	break;
																case -1:
																default:
																	baseActivity.showToast("执行失败");
																	break;
															}
														} else {
															// With no activity left, an empty message is
															// dispatched in place of any routing.
															dispatchMessage("");
														}
													}
												}.execute();
											}
										} catch (Exception e) {
										}
									}
								}, new DialogInterface.OnClickListener() {
									// Cancel does nothing. The session reset above stays in
									// effect.
									public final void onClick(DialogInterface dialog, int which) {
									}
								});
							} else if (AccountManager.getInstance().loginSession.getCardLimit() == 0) {
								// Same routing as a successful applyRecharge in the dialog path,
								// but reached without calling applyRecharge again.
								RechargeManagerHolder.getInstance().rechargeState.retryCount = -1;
								dispatchMessage("new_bank_card", null);
							} else {
								switch (RechargeManagerHolder.getInstance().rechargeState.retryCount) {
									case -1:
										dispatchMessage("new_bank_card", null);
										break;
									case 1:
										dispatchMessage("select_bank_card", null);
										break;
									default:
										RechargeManagerHolder.getInstance().rechargeState.retryCount = 1;
										dispatchMessage("select_bank_card", null);
										break;
								}
							}
						}
					}
				}
			}
		});
	}

	@Override
	protected void loadData() {

	}

	/**
	 * Title and content are cleared first, so a bankCode outside the three cases leaves the title
	 * blank.
	 */
	final void updateDestView() {
		tvDestTitle.setText("");
		tvDestContent.setText("");
		// With no card chosen, the hint is cleared and the content shows "no usable card".
		if (StringUtils.isEmpty(RechargeManagerHolder.getInstance().rechargeState.bankCode)) {
			tvDestHint.setText("");
			tvDestContent.setText("没有可接受卡");
		} else {
			switch (RechargeManagerHolder.getInstance().rechargeState.bankCode) {
				case "card":
					tvDestTitle.setText("登录卡");
					break;
				case "attach":
					tvDestTitle.setText("副卡");
					break;
				case "main":
					tvDestTitle.setText("主卡");
					break;
			}

			tvDestContent.setText(RechargeManagerHolder.getInstance().rechargeState.bankInfo.accountId);

			String hint = "余额：" + RechargeManagerHolder.getInstance().rechargeState.bankInfo.getBalanceText() + "元";
			// The deposit part of the hint is added only when the frozen amount is positive.
			if (RechargeManagerHolder.getInstance().rechargeState.bankInfo.frozenAmount > 0L)
				hint = hint + "(保证金" + RechargeManagerHolder.getInstance().rechargeState.bankInfo.getFrozenText() + "元)";
			tvDestHint.setText(hint);
		}
	}

	/**
	 * With a card chosen and "full" checked, the field is read-only and holds the whole quota, so
	 * 50000 fen shows "500.00". Unchecked, the field is editable and shows the state's stored
	 * amount when positive, or else the current text re-formatted. Any exception is swallowed and
	 * leaves the field as it was.
	 */
	final void updateMoneyInput() {
		try {
			if (StringUtils.isNotEmpty(RechargeManagerHolder.getInstance().rechargeState.bankCode)) {
				if (cbRechargeFull.isChecked()) {
					etRechargeMoney.setReadOnly(true);
					etRechargeMoney.setText(StringUtils.formatNumber(RechargeManagerHolder.getInstance().rechargeState.bankInfo.getAvailableQuota() / 100.0d, "0.00"));
				} else {
					etRechargeMoney.setReadOnly(false);
					if (RechargeManagerHolder.getInstance().rechargeState.getAmount() > 0L) {
						etRechargeMoney.setText(RechargeManagerHolder.getInstance().rechargeState.getAmountText());
					} else {
						// Re-formatting turns typed "5" into 500 fen and back to "5.00"; text that
						// cannot be parsed throws into the empty catch.
						String money = etRechargeMoney.getValue();
						if (StringUtils.isNotEmpty(money))
							etRechargeMoney.setText(StringUtils.formatNumber(StringUtils.toMoneyFen(money) / 100.0d, "0.00"));
						else
							etRechargeMoney.setText("");
					}
				}
			} else {
				// With no card, the field is cleared and made editable.
				etRechargeMoney.setReadOnly(false);
				etRechargeMoney.setText("");
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onShow() {

	}

	@Override
	protected void onHide() {

	}

}
