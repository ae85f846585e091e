/*
 * Drives user registration as three fragment steps tagged "new", "check" and "result" in one
 * container, moving between them through fragment callbacks, the toolbar and the back key.
 * Progress is read from the shared registration holder: a non-empty request serial gates the check
 * step, and the registered flag gates the result step. Each show-step method switches by tag, and
 * only when the switch reports success does it update the subtitle, the menu and the form.
 * onCreate finishes the activity if the first add fails, and onStart opens the first step when no
 * step is current.
 */
package cn.net.allario.android.activity.register;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import java.util.HashMap;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountRegistration;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.base.FragmentCallback;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.dialog.MessageDialog;
import cn.net.allario.android.appsdk.open.iface.OnToolbarMenuListener;
import cn.net.allario.android.appsdk.open.iface.OnToolbarNavListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.event.IndexActivityEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户注册页面。
 */
public class UserRegisterActivity extends BaseActivity  
{
	private UserRegisterNewFrag newFrag;
	private UserRegisterCheckFrag checkFrag;
	private UserRegisterResultFrag resultFrag;
	
	@BindView(R.id.tv_hint)					TextView tvHint;
	
	@Override
	protected final boolean needsEventBus()
	{
		return false;
	}
	
	@Override
	protected final int fragmentContainerId()
	{
		return R.id.frag_framecontent;
	}
	
	@Override
	protected void onNetworkOK()
	{
		tvHint.setVisibility(View.GONE);
	}

	@Override
	protected void onNetworkFail()
	{
		tvHint.setText("网络连接不可用！");
		tvHint.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onBackPressed()
	{
		switch(currentFragmentTag)
		{
		case "new":
			finish();
			break;
			
		case "check":
			// Once a request serial exists, leaving has to be confirmed in a dialog whose cancel
			// button does nothing. Without a serial, back returns to the new step with false, so
			// that form is not reset.
			if(StringUtils.isNotEmpty(AccountRegistration.AccountRegistrationHolder.getInstance().requestSerial))
			{
				CommonDialog.showCheckDlg(this, 
					"提示", "是否退出注册?", "退出", "取消", 
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {finish();}
					}, 
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {}
					});
			}
			else
			{
				showNewStep(false);
			}
			break;
			
		case "result":
			finish();
			break;
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frag_frame, "", "");
		setToolBarTitle("用户注册");
		setToolBarNav(new OnToolbarNavListener(){
			public void onNavButtonClick() 
			{
				hideSoftInput();
				onBackPressed();
			}
		});
		setToolBarMenu(R.menu.menu_register, new OnToolbarMenuListener(){
			public void onMenuChanged(Menu menu) 
			{
				// The restart item shows only on the result step, while help is shown on every
				// step.
				if("result".equals(currentFragmentTag))
				{
					menu.findItem(R.id.menu_register_restart)
						.setVisible(true);
				}
				else
				{
					menu.findItem(R.id.menu_register_restart)
						.setVisible(false);
				}
				menu.findItem(R.id.menu_register_help)
					.setVisible(true);
			}
			public void onMenuSelected(MenuItem item)
			{
				switch(item.getItemId())
				{
				case R.id.menu_register_restart:
					showNewStep(true);
					break;

				case R.id.menu_register_help:
					String title = "用户注册说明";
					String text1 = "1、一个手机只能注册一个用户。用户绑定的手机可用于重置登录密码和支付密码。";
					String text2 = "2、一个用户可以绑定多张缴费通卡。可指定其中一张为主卡，在操作中代表用户名、绑定的手机和邮箱的默认卡。";
					String text3 = "3、一张缴费通卡只能绑定一个用户。";
					String text4 = "4、为了安全，建议在注册成功登录后设置并启用网络支付密码。";
					
					MessageDialog dlg = new MessageDialog(
						UserRegisterActivity.this, title, "知道了");
					dlg.clear()
						.appendFormatLine(text1, "1、")
						.appendFormatLine(text2, "1、")
						.appendFormatLine(text3, "1、")
						.appendFormatLine(text4, "1、")
						.show();
					break;
				}
			}
		});
		 
		newFrag = new UserRegisterNewFrag();
		// A one-argument message from the new step is shown as a toast, and refreshRandCode(true)
		// runs on the new step's fields. An "ok" moves on to the check step, which stays shut
		// without a request serial.
		newFrag.callback = new FragmentCallback(){
			public void onMessage(String tag) 
			{
				showToast(tag);
				refreshRandCode(true);
			}
			
			public void onMessage(String tag, HashMap<String, Object> options)
			{
				if("ok".equals(tag))
				{
					showCheckStep();
				}
			}
		};
		// The check and result steps are built only when this add returns true; otherwise the
		// activity finishes.
		boolean restored = addFragmentByTag(newFrag, "new", true);
		if(restored)
		{
			resultFrag = new UserRegisterResultFrag();
			// On "ok" the result step counts as logged in: an IndexActivityEvent("login") is
			// posted and registration closes. Any plain message is shown as a toast and returns to
			// the check step.
			resultFrag.callback = new FragmentCallback(){
				public void onMessage(String tag) 
				{
					showToast(tag);
					showCheckStep();
				}
				
				public void onMessage(String tag, HashMap<String, Object> options)
				{
					if("ok".equals(tag))
					{
						showToast("登录成功！");
						EventBus.getDefault().post(new IndexActivityEvent("login"));
						finish();
					}
				}
			};
			addFragmentByTag(resultFrag, "result", true);

			checkFrag = new UserRegisterCheckFrag();
			// Plain messages from the check step are shown as a toast and restart the new step
			// with a reset, while "ok" advances to the result step.
			checkFrag.callback = new FragmentCallback(){
				public void onMessage(String tag) 
				{
					showToast(tag);
					showNewStep(true);
				}
				
				public void onMessage(String tag, HashMap<String, Object> options)
				{
					if("ok".equals(tag))
					{
						showResultStep();
					}
				}
			};
			addFragmentByTag(checkFrag, "check", true);
			
			checkNetwork(true);
		}
		else
		{
			finish();
		}
	}

	@Override
    protected void onStart()
    {
	    super.onStart();
		// Opens the new step with a reset form only when no step is current, so a later start
		// leaves an already shown step in place.
		if(StringUtils.isEmpty(currentFragmentTag))
		{
			showNewStep(true);
		}
    }
	
	protected final void refreshRandCode(boolean show)
	{
		refreshRandCode(
			newFrag.etRandcode, 
			newFrag.pbHttp, 
			newFrag.ivRandcode,  
			show);
	}
	
	/**
	 * rest is passed to the new form's reset: the back key passes false to keep the entries, while
	 * restart and the callbacks pass true. Exceptions here are swallowed.
	 */
	protected final void showNewStep(boolean rest)
	{
		try
		{
			if(switchFragmentByTag("new"))
			{
				setToolBarSubTitle("申请");
				invalidateOptionsMenu();
				newFrag.resetForm(rest);
			}
		}
		catch(Exception e) {}
	}
	
	protected final void showCheckStep()
	{
		try
		{
			// Without a request serial nothing changes, so callers can invoke this without
			// checking first.
			if(StringUtils.isNotEmpty(
				AccountRegistration.AccountRegistrationHolder.getInstance().requestSerial))
			{
				if(switchFragmentByTag("check"))
				{
					checkFrag.resetForm();
					setToolBarSubTitle("校验手机");
					invalidateOptionsMenu();
				}
			}
		}
		catch(Exception e) {}
	}
	
	protected final void showResultStep()
	{
		try
		{
			// Until the holder is marked registered, the result step is not shown and its result
			// is not loaded.
			if(AccountRegistration.AccountRegistrationHolder.getInstance().registered)
			{
				if(switchFragmentByTag("result"))
				{
					setToolBarSubTitle("注册结果");
					invalidateOptionsMenu();
					resultFrag.showRegisterResult();
				}
			}
		}
		catch(Exception e) {}
	}
}
