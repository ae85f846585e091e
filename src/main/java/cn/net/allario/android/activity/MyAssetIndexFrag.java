/*
 * Renders the signed-in user's asset summary: display name, verification badge, masked or visible
 * totals, bound-card count, points and bank-card count. It also lists the bound cards in a
 * RecyclerView. initViews wires every click handler once; showLoginInfo reads AccountManager's
 * loginSession and JftApp's display flags and pushes them into the header views and into
 * CardAdapter. Each card action (bind, unbind, set main card, refresh) runs its network call off
 * the UI thread, then calls showLoginInfo on success so the header and list are rebuilt from the
 * updated session. CardAdapter also decides when the floating add-card button and the trailing
 * add-card row appear.
 */
package cn.net.allario.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.FeeService;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.activity.base.WeakAsyncTask;
import cn.net.allario.android.activity.recharge.RechargeActivity;
import cn.net.allario.android.activity.recharge.bankcard.UserBankCardsActivity;
import cn.net.allario.android.activity.safe.pwd.ModifyCardPwdActivity;
import cn.net.allario.android.activity.transfer.TransferActivity;
import cn.net.allario.android.activity.user.PointsInfoActivity;
import cn.net.allario.android.activity.user.UserActivity;
import cn.net.allario.android.app.JftApp;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.dialog.InputTwoDialog;
import cn.net.allario.android.appsdk.open.entity.PopupMenuItem;
import cn.net.allario.android.appsdk.open.iface.OnPopupMenuItemClickListener;
import cn.net.allario.android.appsdk.open.iface.inputwo.OnYesButtonClickListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;
import cn.net.allario.android.appsdk.open.view.PopupMenu;
import cn.net.allario.android.result.account.UserInfo;
import cn.net.allario.android.c.g.account.AccountInfo;
import cn.net.allario.android.constant.FeeType;
import cn.net.allario.android.fee.model.FeeTarget;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 主页‘我的资产’标签页
 * 
 */
public class MyAssetIndexFrag extends BaseFragment {

	/**
	 * Public no-argument constructor, which Android needs in order to recreate the fragment after
	 * a configuration change or process restart.
	 */
	public MyAssetIndexFrag() {
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.frag_index_myasset;
	}
	
	/**
	 * Runs once per view creation. It clears the header texts, attaches every click listener, and
	 * sizes and attaches the card grid. Real values only appear after showLoginInfo is called.
	 */
	@Override
	protected void initViews() {
		
		// Starts blank so no stale name shows before showLoginInfo fills it in.
		tvLogin.setText("");
		tvUserReal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap before sign-in does nothing, because the session cast below would have no
				// user data to read.
				if (!AccountManager.getInstance().isUserLogin()) return;
				
				UserInfo userInfo = (UserInfo) AccountManager.getInstance().loginSession;
				// Three outcomes: a verified user opens UserActivity with "direct"="person"; an
				// unverified user who has usable cards opens it with "person_real"; an unverified
				// user with no usable cards is asked to bind a card first.
				if (userInfo.accountSecurity.verified)
					openActivityWithExtra(UserActivity.class, "direct", "person");
				else {
					if (userInfo.getUsableCards().size() > 0) {
						openActivityWithExtra(UserActivity.class, "direct", "person_real");
					} else {
						// The confirm button of this prompt opens the same two-field bind dialog
						// that the floating button and the add-card row open.
						CommonDialog.showCheckDlg(baseActivity, "提示", "您需要先绑定同人的记名卡后，才能认证实名用户",
								"绑定记名卡", "取消", new DialogInterface.OnClickListener() {
							
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Both the network and the sign-in state are checked again
										// here, because either may have changed while the prompt
										// was open.
										if (baseActivity.checkNetwork(false)) {//验证网络
											if (!AccountManager.getInstance().isUserLogin()) return;
											
											//绑定缴费通卡
											InputTwoDialog dlg = new InputTwoDialog(baseActivity, "绑定缴费通卡");
											// First field takes the card number and second field
											// the card password. Their values are read back below
											// as password and card_pwd.
											dlg.setLable("卡　号　", "卡密码　");
											dlg.setEditOneMode("card_no", 0, 0, "请输入12位缴费通卡号", "");
											dlg.setEditTwoMode("card_pwd", 0, 0, "请输入6位缴费通卡密码", "");
											dlg.setOnYesListener(new OnYesButtonClickListener() {
												
												@Override
												public boolean onClick(EditFormatText editText1, EditFormatText editText2,
														TextView warningView) {
													
													// Hides the keyboard before any toast or waiting
													// dialog appears over the form.
													baseActivity.hideSoftInput();
													String password = editText1.getValue();
													String card_pwd = editText2.getValue();
													
													//检测新卡合法性
													if (StringUtils.isEmpty(password) || StringUtils.isEmpty(card_pwd)) {
														// Returns false without contacting the server when
														// either field is empty.
														baseActivity.showToast("请输入卡号和密码！");
														return false;
													}
													
													//确认没有重复绑定
													boolean repeat = false;
													// Duplicate check: the first field's value is
													// compared with the current card's name first, then
													// with each entry in the session's cards list. Any
													// match stops the bind.
													UserInfo userInfo = (UserInfo) AccountManager.getInstance().loginSession;
													if (userInfo.currentCard!=null
															&& password.equals(userInfo.currentCard.name))
														repeat=true;
													else {
														if (userInfo.cards!=null) {
															for (AccountInfo account : userInfo.cards) {
																if (password.equals(account.name)) {
																	repeat = true;
																	break;
																}
															}
														}
													}
													// A duplicate returns false before any request is
													// sent.
													if (repeat) {//该卡已经绑定了
														baseActivity.showToast("该卡已经绑定!");
														return false;
													}
													
													// If the network check fails here, nothing is sent,
													// yet the method still reaches the final return
													// true.
													if (baseActivity.checkNetwork(false)) {//验证网络
														
														// The waiting dialog is dismissed in onPostExecute
														// on every outcome, including an exception.
														showWaitingDialog("绑定中，请稍候...");//显示等待框

														// bindSubCard makes a blocking call, so it runs in
														// doInBackground; onPostExecute then updates views
														// on the UI thread.
														new AsyncTask<Void, Void, Integer>() {//开线程
															
															@Override
															protected Integer doInBackground(Void... params) {
																
																return bindCard();
															}
															
															/**
															 * 绑定副卡
															 */
															private Integer bindCard() {
																// Result codes: 1 means the server accepted, 2 means
																// it refused (details in
																// AccountManager.resultMessage), and -1 means an
																// exception was thrown. Any other value falls to the
																// default branch.
																int resultCode;
																try {
																	boolean result = AccountManager.getInstance().bindSubCard(password, card_pwd);

																	if (result)
																		resultCode = 1;
																	else
																		resultCode = 2;
																} catch (Exception e) {
																	resultCode = -1;
																}
																return resultCode;
															}
															
															@Override
															protected void onPostExecute(Integer result) {
																
																dismissWaitingDialog();//隐藏等待框
																
																// On success, showLoginInfo rebuilds the header and
																// card list from the session. Code 2 shows the
																// server's message, and anything else shows a
																// generic failure toast.
																switch (result) {
																case 1:
																	showLoginInfo();//更新界面
																	break;
																case 2:
																	baseActivity.showPayResultTip(
																				AccountManager.getInstance().resultMessage);
																	break;
																default:
																	baseActivity.showToast("绑定失败!");
																	break;
																}
															}
															
														}.execute();
													} 
													
													// true is returned once the request has been
													// started, or when the network check failed. Both
													// early exits above return false.
													return true;
												}
											});
											dlg.show();
										}
									}
								}, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
					}
				}
			}
		});
		
		// Exceptions from opening the user screen are swallowed, so a failed launch leaves the
		// fragment as it was.
		ivUserInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					openActivity(UserActivity.class);
				} catch (Exception e) {
				}
			}
		});
		
		tvTotalBalance.setText("");
		// Flips the app-wide show-money flag and its eye icon, then calls showLoginInfo. Every
		// amount in the header and on the cards is then redrawn either as a value or as asterisks.
		ivBalanceVisiable.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try { 
					if (JftApp.getInstance().isDispMyMoney()) {
						JftApp.getInstance().setDispMyMoney(false);
						ivBalanceVisiable.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.yincang));
					} else {
						JftApp.getInstance().setDispMyMoney(true);
						ivBalanceVisiable.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.xianshi));
					}
					showLoginInfo();
				} catch (Exception e) {
				}
			}
		});
		
		// The pending-amount row starts hidden. showLoginInfo shows tvRegBalance only when
		// accountMoney is positive and amounts are visible.
		tvRegBalance.setText("");
		tvRegBalance.setVisibility(View.INVISIBLE);
		lytRegBalance.setVisibility(View.GONE);
		
		viewSpaceRegbalance.setVisibility(View.GONE);
		
		// Base label for the card count. showLoginInfo later appends the count and the unit.
		tvRegCardNums.setText("缴费通卡");
		tvRegCardBalance.setText("");
		
		// Tapping the card-count row refreshes bound-card data from the server, at most once every
		// 60 seconds.
		lytRegCardNums.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				if (baseActivity.checkNetwork(false)) {//验证网络

					// Elapsed seconds come from integer division of milliseconds. For example,
					// 59,900 ms gives 59, which is below 60, so the tap is ignored. Until the
					// first successful refresh, lastQueryDate is null and no limit applies.
					if (lastQueryDate != null) {//已经刷新过的，限定数据刷新时间间隔为60秒
						Date now = new Date();
						long seconds = (now.getTime() - lastQueryDate.getTime())/1000;
						if (seconds < 60) return;
					}
					
					// Dismissed in onTaskResult whatever the outcome.
					showWaitingDialog("请稍候...");

					// WeakAsyncTask hands the activity into runInBackground and onTaskResult. The
					// null checks below cover an activity that is no longer available.
					new WeakAsyncTask(baseActivity) {
						
						@Override
						protected Object runInBackground(Object activity) {
							
							return queryLoginState((BaseActivity)activity);
						}
						
						private Integer queryLoginState(BaseActivity activity) {
							// Stays -1 when no activity is passed or when an exception is thrown.
							// It becomes 0 when the login check fails, and otherwise takes
							// whatever refreshBindCards returns.
							int resultCode = -1;
							if (activity != null) {
								try {
									if (AccountManager.getInstance().verifyLoginInfo()) {//验证是否已登录
										
										//刷新绑定卡信息
										resultCode = AccountManager.getInstance().refreshBindCards();
									} else {
										resultCode = 0;
									}
								} catch (Exception e) {
									resultCode = -1;
								}
							}
							// Boxed so it can travel through WeakAsyncTask's Object result and be
							// cast back in onTaskResult.
							return Integer.valueOf(resultCode);
						}
						
						@Override
						protected void onTaskResult(Object activity, Object result) {
							
							BaseActivity act = (BaseActivity) activity;
							Integer resultCode = (Integer) result;

							// Dismissed before the activity null check, so the dialog closes even
							// when the result is then ignored.
							dismissWaitingDialog();//隐藏等待框
							
							if(act != null) {
								
								switch (resultCode) {
								// Only a result of 1 stores lastQueryDate, so failed refreshes do
								// not start the 60-second wait.
								case 1:
									//刷新成功后，记录刷新时间，并重置界面
									lastQueryDate = new Date();
									showLoginInfo();
									break;
		
								// A failed login check shows AccountManager.resultMessage. Every
								// other code, including -1, falls through to the generic toast.
								case 0:
									baseActivity.showPayResultTip(
											AccountManager.getInstance().resultMessage);
									break;
		
								default:
									baseActivity.showToast("查询失败!");
									break;
								}
							}
						}
					}.execute();
				}
			}
		});
		
		tvRegPoints.setText("");
		// Opens the points screen directly, with no login or network check in this handler.
		lytRegPoints.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openActivity(PointsInfoActivity.class);
			}
		});
		
		tvBankCardNums.setText("");
		// Opens the bank-card list. showLoginInfo shows this row only when the bank tunnel is
		// enabled.
		lytBankCardNums.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openActivity(UserBankCardsActivity.class);
			}
		});
		
		// Floating bind button. It runs the same validation, duplicate check and bind request as
		// the tvUserReal path, wrapped in a try that swallows any exception.
		fabAddCard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					if (baseActivity.checkNetwork(false)) {//验证网络
						if (!AccountManager.getInstance().isUserLogin()) return;

						//绑定缴费通卡
						InputTwoDialog dlg = new InputTwoDialog(baseActivity, "绑定缴费通卡");
						dlg.setLable("卡　号　", "卡密码　");
						dlg.setEditOneMode("card_no", 0, 0, "请输入12位缴费通卡号", "");
						dlg.setEditTwoMode("card_pwd", 0, 0, "请输入6位缴费通卡密码", "");
						dlg.setOnYesListener(new OnYesButtonClickListener() {
							
							@Override
							public boolean onClick(EditFormatText editText1, EditFormatText editText2,
									TextView warningView) {
								
								baseActivity.hideSoftInput();
								String password = editText1.getValue();
								String card_pwd = editText2.getValue();
								
								//检测新卡合法性
								if (StringUtils.isEmpty(password) || StringUtils.isEmpty(card_pwd)) {
									baseActivity.showToast("请输入卡号和密码！");
									return false;
								}
								
								//确认没有重复绑定
								boolean repeat = false;
								UserInfo userInfo = (UserInfo) AccountManager.getInstance().loginSession;
								if (userInfo.currentCard!=null
										&& password.equals(userInfo.currentCard.name))
									repeat=true;
								else {
									if (userInfo.cards!=null) {
										for (AccountInfo account : userInfo.cards) {
											if (password.equals(account.name)) {
												repeat = true;
												break;
											}
										}
									}
								}
								if (repeat) {//该卡已经绑定了
									baseActivity.showToast("该卡已经绑定!");
									return false;
								}
								
								// Same outcome codes as the other bind paths: 1 refreshes the
								// view, 2 shows the server message, and -1 shows a failure toast.
								if (baseActivity.checkNetwork(false)) {//验证网络
									
									showWaitingDialog("绑定中，请稍候...");//显示等待框

									new AsyncTask<Void, Void, Integer>() {//开线程
										
										@Override
										protected Integer doInBackground(Void... params) {
											
											return bindCard();
										}
										
										/**
										 * 绑定副卡
										 */
										private Integer bindCard() {
											int resultCode;
											try {
												boolean result = AccountManager.getInstance().bindSubCard(password, card_pwd);

												if (result)
													resultCode = 1;
												else
													resultCode = 2;
											} catch (Exception e) {
												resultCode = -1;
											}
											return resultCode;
										}
										
										@Override
										protected void onPostExecute(Integer result) {
											
											dismissWaitingDialog();//隐藏等待框
											
											switch (result) {
											case 1:
												showLoginInfo();//更新界面
												break;
											case 2:
												baseActivity.showPayResultTip(
															AccountManager.getInstance().resultMessage);
												break;
											default:
												baseActivity.showToast("绑定失败!");
												break;
											}
										}
										
									}.execute();
								} 
								
								return true;
							}
						});
						dlg.show();
					}
				} catch (Exception e) {
				}
			}
		});
		
		// Column count from screen width in dp, one column per full 360 dp. For example, 1080 px
		// at density 3 gives 360 dp, then 360.5, cast to 360, divided by 360 gives 1. A width of
		// 1600 px at density 2 gives 800 dp and 2 columns.
		int numberOfColumns = 1;
		try {
			DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
			int width = displayMetrics.widthPixels;
			float density = displayMetrics.density;
		    float dpwidth = width / density;
		    
		    numberOfColumns = (int)(dpwidth + 0.5f) / 360;
		} catch (Exception ex) {
			ex.getMessage();
		}
		// Narrow screens, such as 720 px at density 2.5 (288 dp), divide to 0. A failed metrics
		// read also leaves the value unchanged, so it is clamped to one column.
		if (numberOfColumns <= 0)
			numberOfColumns = 1;
		
		// A staggered vertical grid lets front and back card faces of different heights sit side
		// by side without forcing equal row heights.
		StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(numberOfColumns, StaggeredGridLayoutManager.VERTICAL);
		lytCards.setLayoutManager(gridLayoutManager);
		// Declares that item changes do not resize the RecyclerView itself. Content updates go
		// through notifyDataSetChanged in showLoginInfo.
		lytCards.setHasFixedSize(true);
		// The adapter is created with no list. getItemCount reports 0 until the first setCards
		// call.
		adapter = new CardAdapter();
		lytCards.setAdapter(adapter);
	}

	/**
	 * Empty. Data reaches the views only through showLoginInfo, which the card actions call after
	 * they succeed and which the owner can call from outside.
	 */
	@Override
	protected void loadData() {
		
	}

	@Override
	protected void onShow() {
		
	}

	@Override
	protected void onHide() {
		
	}

	@Override
	protected void releaseResources() {
		
	}
	
	/**
	 * 标题栏登陆信息展示
	 */
	public void showLoginInfo() {
		// Any exception while rendering is logged at 585 and leaves the views as they were.
		try {
			if (AccountManager.getInstance().isUserLogin()) {
				
				UserInfo userInfo = (UserInfo) AccountManager.getInstance().loginSession;
				// Display name fallback chain: userName, then mobile, then email, then userId. The
				// first non-empty value wins.
				tvLogin.setText(StringUtils.isNotEmpty(userInfo.userName)?userInfo.userName
						:(StringUtils.isNotEmpty(userInfo.mobile)?userInfo.mobile
								:(StringUtils.isNotEmpty(userInfo.email)?userInfo.email:userInfo.userId)));
				
				// The badge text follows the account-level verified flag. The per-card flag is
				// handled separately in onBindViewHolder.
				if (userInfo.accountSecurity.verified) {
					tvUserReal.setText(" 已实名 ");
				} else {
					tvUserReal.setText(" 未实名 ");
				}
				tvUserReal.setVisibility(View.VISIBLE);
				lytUserBalance.setVisibility(View.VISIBLE);
				lytUserBelong.setVisibility(View.VISIBLE);
				// Shown here, but setCards at 562 sets the button's visibility again from the card
				// count, so its final state depends on the list.
				fabAddCard.setVisibility(View.VISIBLE);
				
				// Amounts are stored as integer hundredths. For example, sumMoney 12345 is divided
				// by 100 and formatted "0.00" as "123.45". When money is hidden, the total becomes
				// "****".
				if (JftApp.getInstance().isDispMyMoney()) {
					ivBalanceVisiable.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.xianshi));
					tvTotalBalance.setText(StringUtils.formatNumber((double)userInfo.sumMoney/100, "0.00"));
				} else {
					ivBalanceVisiable.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.yincang));
					tvTotalBalance.setText("****");
				}
				
				// Rebuilt from the base label on every call so appends do not pile up. For
				// example, cardNum 3 gives the label plus "3" plus the unit.
				tvRegCardNums.setText("缴费通卡");
				tvRegCardNums.append(String.valueOf(userInfo.cardNum));
				tvRegCardNums.append("张");
				if (JftApp.getInstance().isDispMyMoney()) {
					tvRegCardBalance.setText(StringUtils.formatNumber((double)userInfo.sumCardMoney/100, "0.00"));
				} else {
					tvRegCardBalance.setText("***");
				}
				
				// The bank-card row and its separator appear only when the bank tunnel flag is on.
				// The count text is set only in that branch.
				if (JftApp.getInstance().isBankTunnelEnabled()) {
					tvBankCardNums.setText(userInfo.newBankCardNum + "张");
					viewSpacePoints.setVisibility(View.VISIBLE);
					lytBankCardNums.setVisibility(View.VISIBLE);
				} else {
					viewSpacePoints.setVisibility(View.GONE);
					lytBankCardNums.setVisibility(View.GONE);
				}
				
				if (JftApp.getInstance().isDispMyMoney()) {
					// Points are also divided by 100 and shown with two decimals, and they follow
					// the same show-money flag.
					tvRegPoints.setText(StringUtils.formatNumber((double)userInfo.point/100, "0.00"));
				} else {
					tvRegPoints.setText("***");
				}
				
				// A positive pending amount shows "(待入账：x.xx)" only while money is visible. A zero
				// or negative amount hides the text, its row, the secondary text and the spacer.
				if (userInfo.accountMoney > 0) {
					if (JftApp.getInstance().isDispMyMoney()) {
						tvRegBalance.setVisibility(View.VISIBLE);
						tvRegBalance.setText("(待入账：" + (StringUtils.formatNumber((double)userInfo.accountMoney/100, "0.00")) + ")");
					} else {
						tvRegBalance.setVisibility(View.INVISIBLE);
					}
				} else {
					tvRegBalance.setVisibility(View.INVISIBLE);
					lytRegBalance.setVisibility(View.GONE);
					tvRegBalance1.setText("");
					viewSpaceRegbalance.setVisibility(View.GONE);
				}
				
				// The adapter gets the session's full card list, and its balance flag mirrors the
				// header's show-money setting.
				List<AccountInfo> cards = AccountManager.getInstance().loginSession.getAllCards();
				adapter.setCards(cards);
				adapter.showBalance = JftApp.getInstance().isDispMyMoney();
				adapter.notifyDataSetChanged();
			} else {
				// The signed-out branch hides the badge, the balance rows, the ownership row and
				// the floating button.
				tvUserReal.setVisibility(View.GONE);
				lytUserBalance.setVisibility(View.GONE);
				lytUserBelong.setVisibility(View.GONE);
				fabAddCard.setVisibility(View.GONE);
				
				tvLogin.setText("");
				
				// isLoggedIn is checked separately from isUserLogin. When it holds, the session's
				// cards are still listed with balances always shown. Otherwise the list is
				// emptied.
				if (AccountManager.getInstance().isLoggedIn()) {
					
					List<AccountInfo> cards = AccountManager.getInstance().loginSession.getAllCards();
					adapter.setCards(cards);
					adapter.showBalance = true;
					adapter.notifyDataSetChanged();
				} else {
					// Passing null clears the adapter's list. setCards then adds no add-card row,
					// because isUserLogin is false in this branch.
					adapter.setCards((List<AccountInfo>)null);
					adapter.notifyDataSetChanged();
				}
			}
		} catch (Exception ex) {
			// Logs the message and stack trace under the class name; nothing is shown to the user.
			Log.e("MyAssetIndexFrag", new StringBuilder().append("showLoginInfo:").append(ex.getLocalizedMessage()).toString(), ex);
		}
	}
	
	
	/**
	 * View fields bound by ButterKnife from their R.id values. They are used both by initViews
	 * handlers and by showLoginInfo.
	 */
	@BindView(R.id.tv_login)
	TextView tvLogin;
	@BindView(R.id.tv_user_real)
	TextView tvUserReal;
	@BindView(R.id.iv_user_info)
	ImageView ivUserInfo;
	@BindView(R.id.tv_total_balance)
	TextView tvTotalBalance;
	@BindView(R.id.iv_balance_visiable)
	ImageView ivBalanceVisiable;
	@BindView(R.id.tv_reg_balance)
	TextView tvRegBalance;
	@BindView(R.id.tv_reg_balance1)
	TextView tvRegBalance1;
	@BindView(R.id.tv_reg_card_nums)
	TextView tvRegCardNums;
	@BindView(R.id.tv_reg_card_balance)
	TextView tvRegCardBalance;
	@BindView(R.id.tv_reg_points)
	TextView tvRegPoints;
	@BindView(R.id.tv_bank_card_nums)
	TextView tvBankCardNums;

	@BindView(R.id.view_space_points)
	View viewSpacePoints;
	@BindView(R.id.view_space_regbalance)
	View viewSpaceRegbalance;
	
	@BindView(R.id.lyt_reg_card_nums)
	RelativeLayout lytRegCardNums;
	@BindView(R.id.lyt_reg_balance)
	RelativeLayout lytRegBalance;
	@BindView(R.id.lyt_reg_points)
	RelativeLayout lytRegPoints;
	@BindView(R.id.lyt_bank_card_nums)
	RelativeLayout lytBankCardNums;
	@BindView(R.id.lyt_user_balance)
	RelativeLayout lytUserBalance;
	@BindView(R.id.lyt_user_belong)
	LinearLayout lytUserBelong;
	
	@BindView(R.id.fab_add_card)
	FloatingActionButton fabAddCard;
	
	@BindView(R.id.pb_query)
	ProgressBar pbQuery;
	
	/**
	 * Grid of bound cards, filled by CardAdapter.
	 */
	@BindView(R.id.lyt_cards)
	RecyclerView lytCards;
	private CardAdapter adapter;
	
	/**
	 * Time of the last successful card refresh. It drives the 60-second limit on the card-count
	 * row and is reset only on success.
	 */
	Date lastQueryDate = null;
	
	/**
	 * 活卡适配器
	 *
	 */
	private final class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		
		/**
		 * Copied from the show-money flag in showLoginInfo. When false, card faces leave the
		 * balance blank and hide the deposit line.
		 */
		boolean showBalance = true;
		
		/**
		 * View types chosen per row in getItemViewType. onCreateViewHolder returns null for any
		 * other value, such as the 0 returned when there is no list.
		 */
		private static final int CARD_TYPE = 1;
		private static final int GREEN_CARD_TYPE = 2;
		private static final int ADD_CARD_TYPE = 3;
		
		@Override
		public int getItemViewType(int position) {
			// A non-empty cardNo makes a green card. Otherwise an empty accountId marks the
			// add-card row, and everything else is a plain card. The cardNo test runs first, so it
			// wins when both fields are set.
			if (cards != null) {
				if (cards.size() > 0) {
					AccountInfo account = cards.get(position);
					if (StringUtils.isNotEmpty(account.cardNo))
						return GREEN_CARD_TYPE;
					else if (StringUtils.isEmpty(account.accountId))
						return ADD_CARD_TYPE;
					return CARD_TYPE;
				}
			} 
			return 0;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			
			// Stays null for a view type outside the three constants. onBindViewHolder checks for
			// a null holder before using it.
			RecyclerView.ViewHolder holder = null;
			if (viewType == CARD_TYPE) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_recycler_item_card, parent, false);
				holder = new CardHolder(view);
			} else if (viewType == GREEN_CARD_TYPE) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_recycler_item_greencard, parent, false);
				holder = new GreenCardHolder(view);
			} else if (viewType == ADD_CARD_TYPE) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_recycler_item_card_add, parent, false);
				holder = new AddCardHolder(view);
			}
			return holder;
		}
		
		/**
		 * Adapter-owned copy of the cards plus an optional trailing add-card entry. It is filled
		 * only through setCards, which reuses the same ArrayList after first use.
		 */
		private List<AccountInfo> cards;

		/**
		 * 设置活卡显示列表
		 * @param cards
		 */
		public void setCards(List<AccountInfo> cards) {
			
			// Clears and refills the internal list rather than keeping the caller's list, so later
			// changes to the session list do not reach the adapter until setCards is called again.
			if (this.cards == null) {
				this.cards = new ArrayList<AccountInfo>();
			} else
				this.cards.clear();
			
			if (cards != null && cards.size() > 0) {
				this.cards.addAll(cards);
			}
			
			// For a signed-in user with fewer than 30 entries, a blank AccountInfo is appended as
			// the add-card row. The floating button shows only when there were 2 to 29 cards. For
			// example, 1 card gives [card, add row] with no button; 5 cards give 6 rows with the
			// button; 30 cards give no add row and no button.
			if (AccountManager.getInstance().isUserLogin()) {
				if (this.cards.size() < 30) {
					if (this.cards.size() < 2) {
						fabAddCard.setVisibility(View.GONE);
					} else {
						fabAddCard.setVisibility(View.VISIBLE);
					}
					// Appended after the floating button decision, so the size checks above count
					// only real cards.
					AccountInfo accountInfo = new AccountInfo();
					this.cards.add(accountInfo);
				} else {
					fabAddCard.setVisibility(View.GONE);
				}
			} else {
				fabAddCard.setVisibility(View.GONE);
			}
		}
		
		/**
		 * 格式化卡号
		 * @param accountId
		 * @return
		 */
		private static String formatCardNo(String accountId) {

			// Splits the text into groups of four separated by spaces, then trims the trailing
			// space. For example, "123456789012" becomes "1234 5678 9012" and "1234567890" becomes
			// "1234 5678 90". The input must not be null.
			String gn = "";
			for (int i=0; i<accountId.length(); i++) {
				gn += accountId.charAt(i);
				if (((i+1)%4) == 0) {
					gn += " ";
				}
			}

			return gn.trim();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

			// Guards against the null holder that onCreateViewHolder can return and against an
			// empty list.
			if (holder == null) return;
			if (cards == null || cards.size() <= 0) return;
			
			// The add-card row opens the same bind dialog as the floating button. Its listener is
			// attached again on every bind.
			if (holder instanceof AddCardHolder) {
				((AddCardHolder)holder).addLayout.setOnClickListener(new View.OnClickListener() {//无卡，提示加卡
					
					@Override
					public void onClick(View v) {
						if (baseActivity.checkNetwork(false)) {//验证网络
							if (!AccountManager.getInstance().isUserLogin()) return;

							//绑定缴费通卡
							InputTwoDialog dlg = new InputTwoDialog(baseActivity, "绑定缴费通卡");
							dlg.setLable("卡　号　", "卡密码　");
							dlg.setEditOneMode("card_no", 0, 0, "请输入12位缴费通卡号", "");
							dlg.setEditTwoMode("card_pwd", 0, 0, "请输入6位缴费通卡密码", "");
							dlg.setOnYesListener(new OnYesButtonClickListener() {
								
								@Override
								public boolean onClick(EditFormatText editText1, EditFormatText editText2,
										TextView warningView) {
									
									baseActivity.hideSoftInput();
									String password = editText1.getValue();
									String card_pwd = editText2.getValue();
									
									//检测新卡合法性
									if (StringUtils.isEmpty(password) || StringUtils.isEmpty(card_pwd)) {
										baseActivity.showToast("请输入卡号和密码！");
										return false;
									}
									
									//确认没有重复绑定
									boolean repeat = false;
									UserInfo userInfo = (UserInfo) AccountManager.getInstance().loginSession;
									if (userInfo.currentCard!=null
											&& password.equals(userInfo.currentCard.name))
										repeat=true;
									else {
										if (userInfo.cards!=null) {
											for (AccountInfo account : userInfo.cards) {
												if (password.equals(account.name)) {
													repeat = true;
													break;
												}
											}
										}
									}
									if (repeat) {//该卡已经绑定了
										baseActivity.showToast("该卡已经绑定!");
										return false;
									}
									
									if (baseActivity.checkNetwork(false)) {//验证网络
										
										showWaitingDialog("绑定中，请稍候...");//显示等待框

										new AsyncTask<Void, Void, Integer>() {//开线程
											
											@Override
											protected Integer doInBackground(Void... params) {
												
												return bindCard();
											}
											
											/**
											 * 绑定副卡
											 */
											private Integer bindCard() {
												int resultCode;
												try {
													boolean result = AccountManager.getInstance().bindSubCard(password, card_pwd);

													if (result)
														resultCode = 1;
													else
														resultCode = 2;
												} catch (Exception e) {
													resultCode = -1;
												}
												return resultCode;
											}
											
											@Override
											protected void onPostExecute(Integer result) {
												
												dismissWaitingDialog();//隐藏等待框
												
												switch (result) {
												case 1:
													showLoginInfo();//更新界面
													break;
												case 2:
													baseActivity.showPayResultTip(
																AccountManager.getInstance().resultMessage);
													break;
												default:
													baseActivity.showToast("绑定失败!");
													break;
												}
											}
											
										}.execute();
									} 
									
									return true;
								}
							});
							dlg.show();
						}
					}
				});
			} else {
				// The account is captured as final so the click listeners below act on the card at
				// this position when it was bound.
				final AccountInfo account = cards.get(position);
				// GreenCardHolder extends CardHolder, so this cast covers both plain and green
				// rows. Green-specific views are handled further down.
				CardHolder cardHolder = (CardHolder)holder;

				// The verified flag on a card shows only while a user is signed in.
				if (AccountManager.getInstance().isUserLogin() && account.verified)
					cardHolder.flagLayout.setVisibility(View.VISIBLE);
				else
					cardHolder.flagLayout.setVisibility(View.GONE);
				// Upgraded cards show a label. Its icon and text colour switch between two styles
				// depending on isCreditEnabled.
				if (account.isUpgraded()) {
					cardHolder.realLayout.setVisibility(View.VISIBLE);
					if (account.isCreditEnabled()) {
						cardHolder.realFlagIcon.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.label_circle_64));
						cardHolder.realFlagText.setTextColor(ContextCompat.getColor(baseActivity, R.color.black));
					} else {
						cardHolder.realFlagIcon.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.label_circle_64_g));
						cardHolder.realFlagText.setTextColor(ContextCompat.getColor(baseActivity, R.color.white));
					}
				} else {
					cardHolder.realLayout.setVisibility(View.GONE);
				}
				// The front shows accountId grouped in fours, and the back shows name grouped the
				// same way.
				cardHolder.snoText.setText(formatCardNo(account.accountId));
				
				// The balance is blanked rather than masked when money is hidden.
				if (showBalance) {
					cardHolder.balanceText.setText("￥" + (account.getBalanceText()));
				} else {
					cardHolder.balanceText.setText("");
				}

				cardHolder.cardNoText.setText(formatCardNo(account.name));

				// The deposit line needs both visible money and a positive frozen amount.
				if (showBalance && account.frozenAmount > 0) {
					cardHolder.depositText.setText("保证金￥" + account.getFrozenText());
					cardHolder.depositText.setVisibility(View.VISIBLE);
				} else {
					cardHolder.depositText.setVisibility(View.GONE);
				}

				// Restores whichever face the holder was last showing. side belongs to the holder,
				// not to the account, so the face stays with the view when it is rebound to
				// another card.
				if ("front".equals(cardHolder.side)) {
					cardHolder.frontLayout.setVisibility(View.VISIBLE);
					cardHolder.backLayout.setVisibility(View.GONE);
				} else {
					cardHolder.frontLayout.setVisibility(View.GONE);
					cardHolder.backLayout.setVisibility(View.VISIBLE);
				}

				// The transfer button is always visible on a card. Its menu below lists only the
				// directions that currently apply.
				cardHolder.frontBtn1.setText("转储");
				cardHolder.frontBtn1.setVisibility(View.VISIBLE);
				cardHolder.frontBtn1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						PopupMenu subMenu = new PopupMenu(baseActivity, "选择转储方式");
						// Two-character flag string. The first character is '1' when the available
						// limit is positive (allowing transfer in). The second is '1' when balance
						// exceeds frozen amount. For example, balance 5000 with frozen 2000 leaves
						// 3000 transferable, giving '1'; balance 1000 with frozen 1000 leaves 0,
						// giving '0'.
						String feature = (account.getAvailableLimit()>0 ? "1" : "0");
						long myTransferAmount = (account.balance>account.frozenAmount ? account.balance - account.frozenAmount : 0);
						feature += (myTransferAmount>0 ? "1" : "0");
						if (feature.charAt(0) == '1') {
							PopupMenuItem menuItem = subMenu.add(1, "转入", false);
							menuItem.setValue("in");
							menuItem.setIcon(ContextCompat.getDrawable(baseActivity, R.drawable.transfer_in));
						}
						if (feature.charAt(1) == '1') {
							PopupMenuItem menuItem = subMenu.add(2, "转出", false);
							menuItem.setValue("out");
							menuItem.setIcon(ContextCompat.getDrawable(baseActivity, R.drawable.transfer_out));
						}
						// The own-transfer entry needs a logged-in user. It then needs either a
						// pending account amount, or more than one card together with a
						// positive session balance.
						if (getItemCount() > 0 && AccountManager.getInstance().isUserLogin())//未登录不可使用‘我的互转’
						{
							if (((UserInfo) AccountManager.getInstance().loginSession).accountMoney > 0) {
								PopupMenuItem menuItem = subMenu.add(2, "我的互转", false);
								// A card with zero balance becomes the destination of the
								// own-transfer ("self0"). Otherwise it becomes the source
								// ("self1"). The other side is left empty for TransferActivity to
								// fill.
								if (account.balance == 0)
									menuItem.setValue("self0");
								else
									menuItem.setValue("self1");
								menuItem.setIcon(ContextCompat.getDrawable(baseActivity, R.drawable.transfer_self));
							} else if (getCardCount() > 1 && AccountManager.getInstance().loginSession.getBalance() > 0) {
								PopupMenuItem menuItem = subMenu.add(2, "我的互转", false);
								if (account.balance == 0)
									menuItem.setValue("self0");
								else
									menuItem.setValue("self1");
								menuItem.setIcon(ContextCompat.getDrawable(baseActivity, R.drawable.transfer_self));
							}
						}
						// Each menu value maps to a TransferActivity intent with a "mode" extra
						// and this card's accountId in "src" or "dest". Any launch exception is
						// swallowed.
						subMenu.setOnPopupMenuItemSelectedListener(
								new OnPopupMenuItemClickListener() {
									
									@Override
									public int onPopupMenuItemClick(PopupMenuItem selectedItem) {
										
										try {
											Intent intent = new Intent(baseActivity, TransferActivity.class);
											switch (selectedItem.getValue()) {
												case "in":
													intent.putExtra("mode", "in");
													intent.putExtra("dest", account.accountId);
													startActivity(intent);	//跳转
													break;
												case "out":
													intent.putExtra("mode", "out");
													intent.putExtra("src", account.accountId);
													intent.putExtra("dest", "");
													startActivity(intent);	//跳转
													break;
												case "self0":
													intent.putExtra("mode", "self");
													intent.putExtra("src", "");
													intent.putExtra("dest", account.accountId);
													startActivity(intent);	//跳转
													break;
												case "self1":
													intent.putExtra("mode", "self");
													intent.putExtra("src", account.accountId);
													intent.putExtra("dest", "");
													startActivity(intent);	//跳转
													break;
											}
										} catch (Exception ex) {
										}
										
										return 1;
									}
								});
						subMenu.show();
					}
				});
				// The second front button is first reset on every bind: visible only with the bank
				// tunnel, listener removed, text grey. A recycled holder would otherwise keep a
				// clickable listener from the card it showed before.
				if (JftApp.getInstance().isBankTunnelEnabled())
					cardHolder.frontBtn2.setVisibility(View.VISIBLE);
				else
					cardHolder.frontBtn2.setVisibility(View.INVISIBLE);
				cardHolder.frontBtn2.setOnClickListener(null);
				cardHolder.frontBtn2.setTextColor(ContextCompat.getColor(baseActivity, R.color.gray_shadow_text));
				
				// The third front button is never shown in either card type.
				cardHolder.frontBtn3.setVisibility(View.INVISIBLE);

				// Green cards get wallet-related actions on the second button. Plain cards only
				// get quick recharge.
				if (holder instanceof GreenCardHolder) {
					GreenCardHolder greenCardHolder = (GreenCardHolder)cardHolder;
					
					if (StringUtils.isNotEmpty(account.cardNo)) {
						greenCardHolder.greenId.setText(account.cardNo);
						
						// When the wallet fee type's selected flag is false, the button is black
						// and clickable. With quota, login and bank tunnel it opens a two-item
						// menu (quick recharge or wallet top-up); without them it goes straight to
						// the wallet top-up.
						if (!FeeType.FEE_WALLET.selected) {
							greenCardHolder.frontBtn2.setVisibility(View.VISIBLE);
							greenCardHolder.frontBtn2.setTextColor(ContextCompat.getColor(baseActivity, R.color.black));
							if (AccountManager.getInstance().isUserLogin() && account.getAvailableQuota() > 0 && JftApp.getInstance().isBankTunnelEnabled()) {
								
								greenCardHolder.frontBtn2.setText("充值");
								greenCardHolder.frontBtn2.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										
										PopupMenu btnPupMenu = new PopupMenu(baseActivity, "选择充值业务");
										PopupMenuItem menuItem = btnPupMenu.add(1, "快捷充值", false);
										menuItem.setValue("recharge");
										menuItem.setIcon(ContextCompat.getDrawable(baseActivity, R.drawable.transfer128));
										menuItem = btnPupMenu.add(2, "钱包充值", false);
										menuItem.setValue("ewallet");
										menuItem.setIcon(ContextCompat.getDrawable(baseActivity, R.drawable.sel_ewallet));
										btnPupMenu.setOnPopupMenuItemSelectedListener(new OnPopupMenuItemClickListener() {
											
											@Override
											public int onPopupMenuItemClick(PopupMenuItem selectedItem) {
												try {
													Intent intent;
													switch (selectedItem.getValue()) {
													case "recharge":
														intent = new Intent(baseActivity, RechargeActivity.class);
														intent.putExtra("mode", "bank");
														intent.putExtra("dest", account.accountId);
														startActivity(intent);	//跳转
														break;
													case "ewallet":
														// The wallet path builds a FeeTarget with the wallet
														// fee code, a fixed area code and this card's
														// accountId. It opens the wallet screen only if
														// FeeService.prepare accepts the target.
														FeeTarget feeTarget = new FeeTarget();
														feeTarget.feeId = FeeType.FEE_WALLET.code;
														feeTarget.setAreaCode("0791");
														feeTarget.setUserId(account.accountId);
														if (FeeService.Holder.getInstance().prepare(feeTarget)) {
															intent = new Intent(baseActivity, FeeType.FEE_WALLET.targetActivity);
															intent.putExtra("direct_query", 1);
															startActivity(intent);
														}
														break;
													}
												} catch (Exception e) {
												}
												return 1;
											}
										});
										btnPupMenu.show();
									}
								});

							} else {
								
								greenCardHolder.frontBtn2.setText("钱包充值");
								greenCardHolder.frontBtn2.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
									
										FeeTarget feeTarget = new FeeTarget();
										feeTarget.feeId = FeeType.FEE_WALLET.code;
										feeTarget.setAreaCode("0791");
										feeTarget.setUserId(account.accountId);
										if (FeeService.Holder.getInstance().prepare(feeTarget)) {
											Intent intent = new Intent(baseActivity, FeeType.FEE_WALLET.targetActivity);
											intent.putExtra("direct_query", 1);
											startActivity(intent);
										}
									
									}
								});
							}
						} else {
							
							// When the selected flag is true, the card art switches and the button
							// reads "快捷充值". It stays grey with no listener unless login, positive
							// quota and bank tunnel all hold.
							greenCardHolder.frontIcon.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.card_green_shadow0));
							greenCardHolder.frontBtn2.setText("快捷充值");
							if (AccountManager.getInstance().isUserLogin() && account.getAvailableQuota() > 0 && JftApp.getInstance().isBankTunnelEnabled()) {
								greenCardHolder.frontBtn2.setTextColor(ContextCompat.getColor(baseActivity, R.color.black));
								greenCardHolder.frontBtn2.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(baseActivity, RechargeActivity.class);
										intent.putExtra("mode", "bank");
										intent.putExtra("dest", account.accountId);
										startActivity(intent);	//跳转
									}
								});
							}
						}
					} else {
						// A GreenCardHolder whose account has no cardNo hides the green id and the
						// second button.
						greenCardHolder.greenId.setVisibility(View.GONE);
						greenCardHolder.frontBtn2.setVisibility(View.INVISIBLE);
					}
				} else {
					
					cardHolder.frontBtn2.setText("快捷充值");
					// Plain cards keep the grey, listener-free button from the reset above unless
					// the user is signed in, the bank tunnel is on and quota is positive.
					if (AccountManager.getInstance().isUserLogin() && JftApp.getInstance().isBankTunnelEnabled())
						if (account.getAvailableQuota() > 0) {
							cardHolder.frontBtn2.setTextColor(ContextCompat.getColor(baseActivity, R.color.black));
							cardHolder.frontBtn2.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(baseActivity, RechargeActivity.class);
									intent.putExtra("mode", "bank");
									intent.putExtra("dest", account.accountId);
									startActivity(intent);	//跳转
								}
							});
						}
				}

				// Password change is always offered on the back face and passes the card's name as
				// "card_no".
				cardHolder.backBtn1.setText("修改密码");
				cardHolder.backBtn1.setVisibility(View.VISIBLE);
				cardHolder.backBtn1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(baseActivity, ModifyCardPwdActivity.class);
						intent.putExtra("card_no", account.name);
						startActivity(intent);	//跳转
					}
				});
				cardHolder.backBtn2.setText("解除绑定");
				// The listener is cleared before the checks, so a recycled holder does not keep an
				// unbind action from another card.
				cardHolder.backBtn2.setOnClickListener(null);
				if (AccountManager.getInstance().isUserLogin()) {
					// Unbinding is offered only for non-verified cards and when the list does not
					// hold exactly one card. Otherwise the button stays grey with no listener.
					if (!account.verified && getCardCount() != 1) {
						cardHolder.backBtn2.setTextColor(ContextCompat.getColor(baseActivity, R.color.black));
						cardHolder.backBtn2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {

								// Confirmation names the accountId. Only the confirm button starts
								// the unbind request.
								CommonDialog.showCheckDlg(baseActivity, "提示",
										"确定解除\n" + account.accountId + "\n的绑定？",
										"确定", "取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												if (baseActivity.checkNetwork(false)) {//验证网络

													showWaitingDialog("解除中，请稍候...");//显示等待框

													new AsyncTask<Void, Void, Integer>() {//开线程
														
														@Override
														protected Integer doInBackground(Void... params) {
															
															return unbindCard();
														}
														
														private Integer unbindCard() {
															int resultCode;
															try {
																// Same result codes as binding: 1 refreshes through
																// showLoginInfo, 2 shows resultMessage, and -1 shows
																// a failure toast.
																boolean result = AccountManager.getInstance().unbindSubCard(account.accountId);

																if (result)
																	resultCode = 1;
																else
																	resultCode = 2;
															} catch (Exception e) {
																resultCode = -1;
															}
															return resultCode;
														}
														
														@Override
														protected void onPostExecute(Integer result) {
															
															dismissWaitingDialog();//隐藏等待框
															
															switch (result) {
															case 1:
																showLoginInfo();
																break;
															case 2:
																baseActivity.showPayResultTip(
																			AccountManager.getInstance().resultMessage);
																break;
															default:
																baseActivity.showToast("解绑失败!");
																break;
															}
														}
														
													}.execute();
												} 
											}
										}, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										});
							}
						});
					} else {
						cardHolder.backBtn2.setTextColor(ContextCompat.getColor(baseActivity, R.color.gray_shadow_text));
					}
					// The button is visible for any signed-in user, even when it is grey and
					// inert, and invisible otherwise.
					cardHolder.backBtn2.setVisibility(View.VISIBLE);
				} else
					cardHolder.backBtn2.setVisibility(View.INVISIBLE);

				// "Set as main card" follows the same reset, enable and grey rules as the unbind
				// button.
				cardHolder.backBtn3.setText("设为主卡");
				cardHolder.backBtn3.setOnClickListener(null);
				if (AccountManager.getInstance().isUserLogin()) {
					cardHolder.backBtn3.setVisibility(View.VISIBLE);
					
					// The same rule as unbinding: not verified and not exactly one card. With a
					// single real card, neither action is offered.
					if (!account.verified && getCardCount() != 1) {
						cardHolder.backBtn3.setTextColor(ContextCompat.getColor(baseActivity, R.color.black));
						cardHolder.backBtn3.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								
								CommonDialog.showCheckDlg(baseActivity, "提示",
										"确定设置\n" + account.accountId + "\n为主卡？",
										"确定", "取消",
										new DialogInterface.OnClickListener() {
									
											@Override
											public void onClick(DialogInterface dialog, int which) {
												if (baseActivity.checkNetwork(false)) {//验证网络

													showWaitingDialog("设置中，请稍候...");//显示等待框

													new AsyncTask<Void, Void, Integer>() {//开线程
														
														@Override
														protected Integer doInBackground(Void... params) {
															
															return updateMainCard();
														}
														
														/**
														 * 设置主卡
														 */
														private Integer updateMainCard() {
															int resultCode;
															try {
																// A result of 1 re-renders the list from the session
																// after the server change.
																boolean result = AccountManager.getInstance().setMainCard(account.accountId);

																if (result)
																	resultCode = 1;
																else
																	resultCode = 2;
															} catch (Exception e) {
																resultCode = -1;
															}
															return resultCode;
														}
														
														@Override
														protected void onPostExecute(Integer result) {
															
															dismissWaitingDialog();//隐藏等待框
															
															switch (result) {
															case 1:
																showLoginInfo();//更新界面
																break;
															case 2:
																baseActivity.showPayResultTip(
																		AccountManager.getInstance().resultMessage);
																break;
															default:
																baseActivity.showToast("设置主卡失败！");
																break;
															}
														}
														
													}.execute();
												} 
											}
										}, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										});
							}
						});
					} else {
						cardHolder.backBtn3.setTextColor(ContextCompat.getColor(baseActivity, R.color.gray_shadow_text));
					}
				} else
					cardHolder.backBtn3.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Counts rows whose type is not ADD_CARD_TYPE, so the trailing add-card row is excluded.
		 * For example, [card, card, add] gives 2.
		 */
		private int getCardCount() {
			int count = 0;
			for (int i = 0; i < getItemCount(); i++) {
				if (getItemViewType(i) != ADD_CARD_TYPE)
					count++;
			}
			return count;
		}

		@Override
		public int getItemCount() {
			// A null list counts as empty, which keeps getCardCount and the transfer menu check at
			// zero before setCards runs.
			return cards == null ? 0 : cards.size();
		}
		
	}
	
	/**
	 * Holds both faces of a card. frontToBackIcon and backToFrontIcon toggle visibility between
	 * them, and side records which face is showing so onBindViewHolder can restore it.
	 */
	public class CardHolder extends RecyclerView.ViewHolder {
		
		RelativeLayout flagLayout;
		RelativeLayout realLayout;
		ImageView realFlagIcon;
		TextView realFlagText;

		RelativeLayout frontLayout;
		ImageView frontIcon;
		ImageView frontToBackIcon;
		TextView snoText;
		TextView balanceText;
		TextView frontBtn1;
		TextView frontBtn2;
		TextView frontBtn3;

		RelativeLayout backLayout;
		ImageView backIcon;
		ImageView backToFrontIcon;
		TextView cardNoText;
		TextView depositText;
		TextView backBtn1;
		TextView backBtn2;
		TextView backBtn3;
		
		/**
		 * Either "front" or "back". It starts as "front" and is changed only by the two flip
		 * icons.
		 */
		String side;
		
		CardHolder(View view) {
			super(view);

			flagLayout = (RelativeLayout)view.findViewById(R.id.lyt_card_flag);
			realLayout = (RelativeLayout)view.findViewById(R.id.lyt_card_real);
			realFlagIcon = (ImageView)view.findViewById(R.id.iv_card_real_flag);
			realFlagText = (TextView)view.findViewById(R.id.tv_card_real_flag);
			
			frontLayout = (RelativeLayout) view.findViewById(R.id.lyt_card_front);
			frontIcon = (ImageView) view.findViewById(R.id.iv_card_front);
			frontToBackIcon = (ImageView) view.findViewById(R.id.iv_front_to_back);
			snoText = (TextView) view.findViewById(R.id.tv_card_sno);
			balanceText = (TextView) view.findViewById(R.id.tv_card_balance);
			frontBtn1 = (TextView) view.findViewById(R.id.tv_btn_front1);
			frontBtn2 = (TextView) view.findViewById(R.id.tv_btn_front2);
			frontBtn3 = (TextView) view.findViewById(R.id.tv_btn_front3);

			backLayout = (RelativeLayout) view.findViewById(R.id.lyt_card_back);
			backIcon = (ImageView) view.findViewById(R.id.iv_card_back);
			backToFrontIcon = (ImageView) view.findViewById(R.id.iv_back_to_front);
			cardNoText = (TextView) view.findViewById(R.id.tv_card_no);
			depositText = (TextView) view.findViewById(R.id.tv_card_deposit);
			backBtn1 = (TextView) view.findViewById(R.id.tv_btn_back1);
			backBtn2 = (TextView) view.findViewById(R.id.tv_btn_back2);
			backBtn3 = (TextView) view.findViewById(R.id.tv_btn_back3);

			// Flipping only toggles the two layouts and records the side; no data is reloaded.
			frontToBackIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					frontLayout.setVisibility(View.GONE);
					backLayout.setVisibility(View.VISIBLE);
					side = "back";
				}
			});
			backToFrontIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					backLayout.setVisibility(View.GONE);
					frontLayout.setVisibility(View.VISIBLE);
					side = "front";
				}
			});
			// Each new holder starts on the front face.
			side = "front";
		}
		
	}
	
	/**
	 * Adds the green id text to the plain card layout. onBindViewHolder handles its
	 * wallet-specific second button.
	 */
	public final class GreenCardHolder extends CardHolder {
		
		TextView greenId;
		
		GreenCardHolder(View view) {
			super(view);
			
			greenId = (TextView) view.findViewById(R.id.tv_green_id);
		}
	}
	
	/**
	 * Holder for the trailing add-card row. onBindViewHolder attaches the bind-card listener to
	 * addLayout.
	 */
	public final class AddCardHolder extends RecyclerView.ViewHolder {
		
		RelativeLayout addLayout;
		
		public AddCardHolder(View view) {
			super(view);
			addLayout = (RelativeLayout)view.findViewById(R.id.lyt_add);
		}
		
	}
}
