/*
 * Moves money from a prepaid card into a receiving account in several steps. The user enters a
 * card number and password, can check the card's balance with QueryCardTask, picks a receiver, and
 * enters an amount or ticks "all"; after confirming, TransferTask runs. The receiver is kept in
 * TransferManager.Holder.getInstance().transfer: remark holds its type ("main", "attach" or
 * "card") and subject holds its account id. loadDefaultCard resets that shared state and picks a
 * receiver; initViews ends by calling it with an empty id. validateSrcInput must succeed before
 * either task starts, because it stores the card number and password that the tasks use.
 */
package cn.net.allario.android.activity.transfer;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.TransferManager;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.entity.PopupMenuItem;
import cn.net.allario.android.appsdk.open.iface.OnFormatTextChangedListener;
import cn.net.allario.android.appsdk.open.iface.OnPopupMenuItemClickListener;
import cn.net.allario.android.appsdk.open.utils.ImageUtils;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;
import cn.net.allario.android.appsdk.open.view.PopupMenu;
import cn.net.allario.android.c.g.account.AccountInfo;

import java.util.List;

/**
 * Moves money from a card, identified by number and password, into a receiving account. The
 * receiving account is kept in the shared TransferManager instance, and transfer.remark stays empty
 * until one is chosen.
 */
public class TransferInFrag extends BaseFragment {

	/**
	 * TransferInFrag_ViewBinding sets each bound view field from the inflated layout, and its
	 * unbind sets them back to null.
	 */
	@BindView(R.id.et_src_id)         EditFormatText etSrcId;       // 转入卡号
	@BindView(R.id.iv_query_src_card) ImageView ivQuerySrcCard;     // 查询转入卡
	@BindView(R.id.et_src_pwd)        EditFormatText etSrcPwd;      // 卡密码
	@BindView(R.id.lyt_randcode)      LinearLayout lytRandcode;     // 验证码布局
	@BindView(R.id.tv_src_hint)       TextView tvSrcHint;           // 提示

	@BindView(R.id.lyt_dest)          LinearLayout lytDest;         // 转入账号布局
	@BindView(R.id.tv_dest_title)     TextView tvDestTitle;         // 转入账号标题
	@BindView(R.id.tv_dest_content)   TextView tvDestContent;       // 转入账号内容
	@BindView(R.id.v_dest_selector)   View vDestSelector;           // 转入账号选择标识
	@BindView(R.id.tv_dest_hint)      TextView tvDestHint;          // 提示

	@BindView(R.id.et_transfer_money) EditFormatText etTransferMoney;  // 转出金额
	@BindView(R.id.cb_transfer_all)   CheckBox cbTransferAll;          // 转出金额全部
	@BindView(R.id.btn_transfer)      Button btnTransfer;              // 转出按钮

	// 转入卡卡号、密码
	String srcCardNo;
	/**
	 * Both this and srcCardNo are written only by validateSrcInput. QueryCardTask receives copies
	 * as arguments, but TransferTask reads these fields from the fragment when it runs, so they
	 * hold whatever was last validated.
	 */
	String srcCardPwd;

	@Override protected final int getLayoutId() {
		return R.layout.frag_transfer_in;
	}

	@Override protected final void releaseResources() {}

	/**
	 * Wires every listener and hides the verification-code row. It finishes by loading the default
	 * receiver, so the inputs and the shared transfer start from a reset state.
	 */
	@Override protected final void initViews() {
		// 转入卡卡号
		etSrcId.setInputMode("group_no", 12, 14);
		// Editing the number or password hides the balance hint, because the hint described the
		// card that was last checked. The transfer button applies its upper-bound check only while
		// this hint is visible.
		etSrcId.setFormatTextChangedListener(new OnFormatTextChangedListener() {
			@Override public void onChanged(CharSequence formatText) {
				clearSrcHint();
			}
		});
		// 转入卡密码
		etSrcPwd.setInputMode("number", 6, 8);
		etSrcPwd.setFormatTextChangedListener(new OnFormatTextChangedListener() {
			@Override public void onChanged(CharSequence formatText) {
				clearSrcHint();
			}
		});
		// 查询转入卡按钮
		ivQuerySrcCard.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				try {
					// When the checks pass, validateSrcInput has just stored srcCardNo and
					// srcCardPwd, and those are the values handed to the task.
					if (baseActivity.checkNetwork(false) && validateSrcInput()) {
						if (baseActivity.checkNetwork(false)) {
							clearSrcHint();
							showWaitingDialog("请稍候");
							// QueryCardTask.onPostExecute dismisses the waiting dialog opened
							// here.
							new QueryCardTask(TransferInFrag.this, srcCardNo, srcCardPwd).execute();
						}
					}
				} catch (Exception e) {
				}
			}
		});
		lytRandcode.setVisibility(View.GONE);

		// 转入帐号布局
		lytDest.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Without a login, loadDefaultCard has already fixed the receiver to the login
				// card, and this click never changes it.
				if (!AccountManager.getInstance().isUserLogin()) {
					return;
				}
				// 有多张卡可供选择
				if (AccountManager.getInstance().loginSession.getCardNum() > 1) {
					baseActivity.hideSoftInput();
					final PopupMenu menu = new PopupMenu(baseActivity, "选择接收账号");
					List<AccountInfo> accounts = AccountManager.getInstance().loginSession.getAllCards();
					for (int i = 0; i < accounts.size(); i++) {
						AccountInfo account = accounts.get(i);
						// The menu marks the card that is currently the receiver
						// (transfer.subject) as selected.
						boolean selected = account.accountId.equals(TransferManager.Holder.getInstance().transfer.subject);
						PopupMenuItem item = menu.add(i, account.accountId, "余额：" + account.getBalanceText(), selected);
						if (account.verified) {
							item.setIcon(ImageUtils.getDrawable(baseActivity, R.drawable.kahao));
						} else {
							item.setIcon(ImageUtils.getDrawable(baseActivity, R.drawable.myjftcard));
						}
						// The item value carries the account id, which the click handler uses to
						// look the card up again in the session.
						item.setValue(account.accountId);
						// Cards with no available quota still appear in the list but are disabled;
						// picking one shows the "limit reached" toast.
						item.setEnable(account.getAvailableQuota() > 0);
					}
					menu.setOnPopupMenuItemSelectedListener(new OnPopupMenuItemClickListener() {
						// Returns 1 when the receiver changed. Returns 0 for a disabled item or an
						// account that findCard no longer returns.
						@Override public int onPopupMenuItemClick(PopupMenuItem item) {
							if (item.isEnable()) {
								// The card is fetched again from the session by id, so balance and
								// frozen amount come from the session and not from the menu item.
								// Verified cards become "main" receivers and all others become
								// "attach".
								AccountInfo account = AccountManager.getInstance().loginSession.findCard(item.getValue());
								if (account != null) {
									if (account.verified) {
										TransferManager.Holder.getInstance().setAccountInfo(
												"main",
												account.accountId,
												account.balance,
												account.frozenAmount);
									} else {
										TransferManager.Holder.getInstance().setAccountInfo(
												"attach",
												account.accountId,
												account.balance,
												account.frozenAmount);
									}
									// Refreshes the title, the account id and the balance line
									// from the shared transfer that was just set.
									updateDestInfo();
									return 1;
								}
							} else {
								baseActivity.showToast("该卡余额已达上限，请选择其它卡!");
							}
							return 0;
						}
					});
					menu.show();
				}
			}
		});

		// 转入金额
		etTransferMoney.setInputMode("money", 0, 0);
		// 转入金额全部
		cbTransferAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Ticking clears the amount field and makes it read-only. The transfer button then
				// sends 0, which its confirmation text presents as the whole balance.
				updateMoneyInput(isChecked);
			}
		});
		// 转入按钮
		btnTransfer.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The button runs the same source checks as the query button, so a transfer can go
				// ahead without a prior balance query.
				if (baseActivity.checkNetwork(false) && validateSrcInput()) {
					// An empty remark means loadDefaultCard found no receiver.
					if (StringUtils.isEmpty(TransferManager.Holder.getInstance().transfer.remark)) {
						baseActivity.showToast("请选择接受账号!");
						return;
					}
					// This stays 0 when "all" is ticked, and 0 is the whole-balance amount.
					long finalTransferFen = 0;
					if (!cbTransferAll.isChecked()) {
						String temp = etTransferMoney.getValue();
						if (!StringUtils.isNotEmpty(temp)) {
							baseActivity.showToast("请输入转储金额!");
							return;
						}
						try {
							// If toMoneyFen or either check below throws, the catch shows the same
							// toast as a zero amount and no transfer starts.
							finalTransferFen = StringUtils.toMoneyFen(temp);
							// A typed 0 would read as the whole balance.
							if (finalTransferFen == 0) {
								baseActivity.showToast("请正确输入转储金额!");
								return;
							}
							// 判断转入金额是否大于转入卡可转金额额
							if (tvSrcHint.getVisibility() == View.VISIBLE && finalTransferFen > TransferManager.Holder.getInstance().transfer.getDifference()) {
								baseActivity.showToast("转储金额超出了转入卡的可转金额!");
								return;
							}
						} catch (Exception e) {
							baseActivity.showToast("请正确输入转储金额!");
							return;
						}
					}

					// The amount is copied into a final local so the confirm listener can capture
					// it.
					final long finalCardMoney = finalTransferFen;
					String message = "确定向缴费通卡\n" + TransferManager.Holder.getInstance().transfer.subject + "\n转储";
					// The amount is shown in yuan, e.g. 1250 fen gives "12.50". 0 gets the
					// all-balance wording.
					if (finalCardMoney == 0) {
						message += "全部余额?";
					} else {
						message += StringUtils.formatNumber(finalCardMoney/100.0, "0.00") + "元?";
					}
					// Confirming starts TransferTask, whose onPostExecute dismisses the waiting
					// dialog. The cancel listener does nothing.
					CommonDialog.showCheckDlg(baseActivity, "提示",
							message,
							"确定",
							"取消",
							new DialogInterface.OnClickListener() {
								@Override public void onClick(DialogInterface dialog, int which) {
									try {
										if (baseActivity.checkNetwork(false)) {
											showWaitingDialog("请稍候");
											new TransferTask(TransferInFrag.this, finalCardMoney).execute();
										}
									} catch (Exception e) {
									}
								}
							},
							new DialogInterface.OnClickListener() {
								@Override public void onClick(DialogInterface dialog, int which) {
								}
							}
					);
				}
			}
		});

		// 获得默认转入卡
		loadDefaultCard("");
	}

	/**
	 * Clears the source inputs and the hint, then chooses a receiver. A logged-in user with one
	 * card gets that card. With several cards, the card named by accountId is used if it has limit
	 * left; otherwise the first card with limit left. Without a login, the current card is used.
	 * When no card qualifies, it dispatches a message and returns early, leaving remark empty and
	 * the destination views as they were.
	 */
	protected final void loadDefaultCard(String accountId) {
		// 重置刷新
		TransferManager.Holder.getInstance().reset();
		etSrcId.setText("");
		etSrcPwd.setText("");
		clearSrcHint();
		// The selector mark reappears only in the several-card branch.
		vDestSelector.setVisibility(View.GONE);

		if (AccountManager.getInstance().isUserLogin()) {
			// 如果只有一张卡直接使用该卡
			if (AccountManager.getInstance().loginSession.getCardNum() == 1) {
				AccountInfo account = AccountManager.getInstance().loginSession.currentCard;
				// 判断是否超过上限
				if (account.getAvailableLimit() <= 0) {
					dispatchMessage("没有可接收转入的卡");
					return;
				}
				// 设置转入卡账户信息
				TransferManager.Holder.getInstance().setAccountInfo("main",
						account.accountId,
						account.balance,
						account.frozenAmount);
			} else {
				vDestSelector.setVisibility(View.VISIBLE);

				// 指定的转入卡
				if (StringUtils.isNotEmpty(accountId)) {
					// A named card that is missing or has no limit left is skipped without notice,
					// leaving remark empty so the loop below picks a fallback.
					AccountInfo account = AccountManager.getInstance().loginSession.findCard(accountId);
					if (account != null) {
						if (accountId.equals(account.accountId)) {
							if (account.verified) {
								// 判断是否超过上限
								if (account.getAvailableLimit() > 0) {
									// 设置转入卡账户信息
									TransferManager.Holder.getInstance().setAccountInfo("main",
											account.accountId,
											account.balance,
											account.frozenAmount);
								}
							} else {
								// 判断是否超过上限
								if (account.getAvailableLimit() > 0) {
									// 设置转入卡账户信息
									TransferManager.Holder.getInstance().setAccountInfo("attach",
											account.accountId,
											account.balance,
											account.frozenAmount);
								}
							}
						}
					}
				}
				// 如果指定的转入卡无效
				if (StringUtils.isEmpty(TransferManager.Holder.getInstance().transfer.remark)) {
					// 使用第一张能接受转入的卡作为默认
					List<AccountInfo> accounts = AccountManager.getInstance().loginSession.getAllCards();
					// Example: with cards [X with limit 0, Y unverified with limit 300, Z
					// verified], X is skipped and Y becomes an "attach" receiver. The break stops
					// at the first card that qualifies, so Z is never considered.
					for (int i = 0; i < accounts.size(); i++) {
						AccountInfo account = accounts.get(i);
						// 判断是否超过上限
						if (account.getAvailableLimit() <= 0) {
							continue;
						}
						if (account.verified) {
							// 设置转入卡账户信息
							TransferManager.Holder.getInstance().setAccountInfo("main",
									account.accountId,
									account.balance,
									account.frozenAmount);
						} else {
							// 设置转入卡账户信息
							TransferManager.Holder.getInstance().setAccountInfo("attach",
									account.accountId,
									account.balance,
									account.frozenAmount);
						}
						break;
					}
					// 没有可接受转入的卡
					if (StringUtils.isEmpty(TransferManager.Holder.getInstance().transfer.remark)) {
						dispatchMessage("没有可接收转入的卡");
						return;
					}
				}
			}
		} else { // 重置默认转入卡账户信息
			// Without a login, loginSession.currentCard is still used, typed as "card".
			AccountInfo account = AccountManager.getInstance().loginSession.currentCard;
			// 判断是否超过上限
			if (account.getAvailableLimit() <= 0) {
				dispatchMessage("没有可接收转入的卡");
				return;
			}
			// 设置转入卡账户信息
			TransferManager.Holder.getInstance().setAccountInfo("card",
					account.accountId,
					account.balance,
					account.frozenAmount);
		}
		// 更新转入账户信息
		updateDestInfo();
		// 重置转入金额时先取消全部
		if (cbTransferAll.isChecked()) {
			cbTransferAll.setChecked(false);
		} else {
			updateMoneyInput(false);
		}
	}

	/**
	 * Hiding the hint also switches off the amount-versus-difference check in the transfer button.
	 */
	private void clearSrcHint() {
		tvSrcHint.setText("");
		tvSrcHint.setVisibility(View.GONE);
	}

	/**
	 * Returns true only for a 10-character number with an 8-character password, or a 12-character
	 * number with a 6-character password. For example, a 12-character number with an 8-character
	 * password gets the 6-character toast. srcCardNo is always stored; srcCardPwd is stored once
	 * the number length passes. Any exception gives false.
	 */
	private boolean validateSrcInput() {
		boolean isValid = false;
		try {
			baseActivity.hideSoftInput();
			srcCardNo = etSrcId.getValue();
			if (StringUtils.isEmpty(srcCardNo)) {
				baseActivity.showToast("请输入转入卡卡号!");
			} else if (srcCardNo.length() != 10 && srcCardNo.length() != 12) {
				baseActivity.showToast("刮刮卡卡号长度应为12位,磁条卡卡号长度应为10位!");
			} else {
				srcCardPwd = etSrcPwd.getValue();
				if (StringUtils.isEmpty(srcCardPwd)) {
					baseActivity.showToast("请输入转入卡密码!");
				} else if (srcCardNo.length() == 10 && srcCardPwd.length() != 8) {
					baseActivity.showToast("卡密码长度应为8位!");
				} else if (srcCardNo.length() == 12 && srcCardPwd.length() != 6) {
					baseActivity.showToast("卡密码长度应为6位!");
				} else {
					isValid = true;
				}
			}
		} catch (Exception e) {
		}
		return isValid;
	}

	/**
	 * The title follows transfer.remark, and an unknown type leaves it blank. The guarantee is
	 * appended only when it is positive.
	 */
	private void updateDestInfo() {
		tvDestTitle.setText("");
		tvDestContent.setText("");
		// With no receiver, the title stays blank and the content says no card can receive.
		if (StringUtils.isEmpty(TransferManager.Holder.getInstance().transfer.remark)) {
			tvDestHint.setText("");
			tvDestContent.setText("没有可接受卡");
		} else {
			switch (TransferManager.Holder.getInstance().transfer.remark) {
				case "main":
					tvDestTitle.setText("主卡");
					break;
				case "attach":
					tvDestTitle.setText("副卡");
					break;
				case "card":
					tvDestTitle.setText("登录卡");
					break;
			}
			tvDestContent.setText(TransferManager.Holder.getInstance().transfer.subject);
			String hint = "余额：" + TransferManager.Holder.getInstance().transfer.getBalanceText() + "元";
			if (TransferManager.Holder.getInstance().transfer.available > 0) {
				hint += "(保证金" + TransferManager.Holder.getInstance().transfer.getAvailableText() + "元)";
			}
			tvDestHint.setText(hint);
		}
	}

	/**
	 * Always clears the entered text. When select is true, the field becomes read-only with no
	 * hint, and the transfer button never reads it in that state.
	 */
	private void updateMoneyInput(boolean select) {
		try {
			etTransferMoney.setReadOnly(select);
			etTransferMoney.setText("");
			if (select) {
				etTransferMoney.setHint("");
			} else {
				etTransferMoney.setHint("请输入转储金额");
			}
		} catch (Exception e) {
		}
	}

	@Override protected final void loadData() {

	}
	@Override protected final void onShow() {}
	@Override protected final void onHide() {}

}
