/*
 * Hosts a login form and a login-history list as two fragments in one frame, tagged "login" and
 * "his", and moves between them as each fragment sends messages back through its FragmentCallback.
 * Picking a history entry fills the form and shows it again. A successful login posts a LoginEvent
 * carrying the "req" intent extra, may show a real-name tip dialog, then runs the
 * security-question check. The activity finishes in every path after a login attempt. The back key
 * goes to the fragment that is showing.
 */
package cn.net.allario.android.activity.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.base.FragmentCallback;
import cn.net.allario.android.activity.base.StringCallback;
import cn.net.allario.android.activity.base.WeakAsyncTask;
import cn.net.allario.android.activity.login.frag.LoginFrag;
import cn.net.allario.android.activity.login.frag.LoginHistoryFrag;
import cn.net.allario.android.activity.register.UserRegisterActivity;
import cn.net.allario.android.activity.safe.pwd.ForgetLoginPwdActivity;
import cn.net.allario.android.activity.safe.ques.CheckSafeQuesWhenLoginActivity;
import cn.net.allario.android.activity.safe.ques.SetSafeQuesWhenLoginActivity;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.event.LoginEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {
	LoginFrag loginFrag;
	private LoginHistoryFrag historyFrag;
	
	@BindView(R.id.tv_hint)
	TextView tvHint;
	
	/**
	 * Taken from the "req" intent extra, possibly null, and handed back unchanged in the
	 * LoginEvent posted on a successful login.
	 */
	String request;
	
	@Override
	public void onBackPressed() {
		// The visible fragment gets an empty message and handles back itself; any other tag closes
		// the activity.
		switch (currentFragmentTag) {
		case "login":
			loginFrag.dispatchMessage("");
			break;
		case "his":
			historyFrag.dispatchMessage("");
			break;
		default:
			finish();
		} // end of switch
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_frag_frame, "", "");
		setToolBarVisible(false);
		
		request = getIntent().getStringExtra("req");
		
		loginFrag = new LoginFrag();
		// Routes the login form's messages: switching to history, registration, password reset and
		// login success.
		loginFrag.callback = new FragmentCallback() {
			
			@Override
			public void onMessage(String msg) {
				LoginActivity.this.showToast(msg);
				LoginActivity.this.finish();
			}
			
			@Override
			public void onMessage(String msg, HashMap<String, Object> params) {
				switch (msg) {
				case "login_history":
					if (params != null) {
						// params must hold an Integer under "mode", which picks how the history
						// list is shown.
						final int type = (Integer) params.get("mode");
						LoginActivity.this.setHistoryMode(type);
					}
					break;
				case "register":
					LoginActivity.this.startActivity(new Intent(LoginActivity.this, UserRegisterActivity.class));
					// The login screen closes once registration starts, so leaving registration
					// does not come back here.
					LoginActivity.this.finish();
					break;
				case "forget_login_pwd":
					if (params != null) {
						String checkId = (String) params.get("check_id");
						String userMobile = (String) params.get("disp_id");
						Intent it = new Intent(LoginActivity.this, ForgetLoginPwdActivity.class);
						it.putExtra("checkId", checkId);
						it.putExtra("dispId", userMobile);
						LoginActivity.this.startActivity(it);
						LoginActivity.this.finish();
					}
					break;
				case "login_ok":
					// The event is posted before the session check, so subscribers see "ok" even
					// when the else branch only finishes.
					EventBus.getDefault().post(new LoginEvent("ok", request));
					if (AccountManager.getInstance().isLoggedIn()) {
						String re = AccountManager.getInstance().loginSession.getRealNameTip();
						if (StringUtils.isNotEmpty(re)) {
							// Two buttons: the first tells the server not to show this tip again
							// before the security-question check; the second only runs the check.
							CommonDialog.showCheckDlg(LoginActivity.this, "温馨提示", re, "我已知,不需再提示", "我知道了", 
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Without network, neither the server reply nor the
										// security-question check runs.
										if (LoginActivity.this.checkNetwork(false)) {
											new WeakAsyncTask<Void, Void, Integer, LoginActivity>(LoginActivity.this) {

						                        @Override
						                        protected Integer runInBackground(LoginActivity object) {
						                            // Set to 1 when the server accepts the reply and
						                            // left at 0 on false or on an exception;
						                            // onTaskResult does not read it.
						                            int loginType = 0;
						                            try {
						                            	if (AccountManager.getInstance().replyRealNameTip()) {
						                            		loginType = 1;
						                            	}
						                            } catch (Exception e) {
						                            }
					                            	return loginType;
						                        }

						                        @Override
						                        protected void onTaskResult(LoginActivity object, Integer loginType) {
						                            final LoginActivity activity = object;
						                            // The follow-up check runs only when the task hands
						                            // back a non-null activity.
						                            if (activity != null) {
						                            	LoginActivity.this.checkSafeQuestion();
						                            }
						                        } // end of onPostExecute
						            		}.execute();
										}
									}
								}, new DialogInterface.OnClickListener() {
								
									@Override
									public void onClick(DialogInterface dialog, int which) {
										LoginActivity.this.checkSafeQuestion();
									}
								});
						} else {
							checkSafeQuestion();
						}
					} else {
						LoginActivity.this.finish();
					}
					break;
				} // end of switch
			}
		}; // end of callback
		// The history fragment is created and added only if the login form was added; otherwise
		// the activity closes.
		if (this.addFragmentByTag(loginFrag, "login", true) ) {
			historyFrag = new LoginHistoryFrag();
			historyFrag.callback = new FragmentCallback() {
				
				@Override
				public void onMessage(String msg) {
					LoginActivity.this.showToast(msg);
					LoginActivity.this.showLoginFrag();
				}
				
				@Override
				public void onMessage(String msg, HashMap<String, Object> params) {
					switch (msg){
					case "ok":
						if (params != null) {
							try {
								String id = (String) params.get("loginId");
								String name = (String) params.get("dispId");
								int type = (Integer) params.get("type");
								boolean deleted = (Boolean) params.get("deleted");
								// Copies the chosen entry into the form and shows it; a missing
								// key or wrong type throws, and the catch leaves the form
								// unchanged.
								loginFrag.setFromHistory(id, name, type, deleted);
								LoginActivity.this.showLoginFrag();
							} catch (Exception e) {
							}
						}
						break;
						
					case "clear_curr_edit":
						if (params != null) {
							try {
								String id = (String) params.get("loginId");
								// Passes the removed entry's id to the form, which decides whether
								// its current input is affected.
								loginFrag.clearEdit(id);
							} catch (Exception e) {
							}
						}
						break;
					} // end of switch
				}
			}; // end of callback
			this.addFragmentByTag(historyFrag, "his", true);
			checkNetwork(false);
		} else {
			finish();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Before any fragment has been shown, the login form comes first.
		if (StringUtils.isEmpty(currentFragmentTag)) {
			this.showLoginFrag();
		}
	}
	
	protected final void showLoginFrag() {
		try {
			this.switchFragmentByTag("login");
		} catch (Exception e) {
		}
	}
	
	protected final void setHistoryMode(final int type) {
		try {
			// The mode is set only when the history fragment could be shown.
			if (this.showFragmentByTag("his")) {
				historyFrag.setMode(type);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * A positive state from checkSecurityQuestion shows the server's resultMessage through
	 * handlePayResult; its callback opens the set-question screen for 1 and the check-question
	 * screen for any other positive value, e.g. 2. finish runs on every path, right after
	 * handlePayResult returns and not after onResult.
	 */
	final void checkSafeQuestion() {
		if (AccountManager.getInstance().isUserLogin()) {
			final int questionState = AccountManager.getInstance().checkSecurityQuestion();
			if (questionState > 0) {
				this.handlePayResult(AccountManager.getInstance().resultMessage, new StringCallback() {
					@Override
					public void onResult(String phone) {
						if (questionState == 1) {
							Intent intent = new Intent(LoginActivity.this,SetSafeQuesWhenLoginActivity.class);
							LoginActivity.this.startActivity(intent);
						} else {
							Intent intent = new Intent(LoginActivity.this,CheckSafeQuesWhenLoginActivity.class);
							LoginActivity.this.startActivity(intent);
						}
					}
				});
			}
		}
		finish();
	}
	
	@Override
	protected final int fragmentContainerId() {
		return R.id.frag_framecontent;
	}
	
	@Override
	protected final boolean needsEventBus() {
		return false;
	}
	
	@Override
	protected void onNetworkOK() {
		// The hint bar shows only while the network is unavailable.
		tvHint.setVisibility(View.GONE);
	}
	
	@Override
	protected void onNetworkFail() {
		tvHint.setText("网络连接不可用!");
		tvHint.setVisibility(View.VISIBLE);
	}
	
}
