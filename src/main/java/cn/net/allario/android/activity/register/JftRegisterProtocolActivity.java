/*
 * Shows the service agreement screen of user registration in a fixed layout with a back button on
 * the toolbar, and closes itself when a logout event arrives on the event bus. It subscribes to
 * the event bus, has no fragment container (0), and does nothing when the network state changes.
 */
package cn.net.allario.android.activity.register;

import android.os.Bundle;

import cn.net.allario.activity.R;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.appsdk.open.iface.OnToolbarNavListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.event.LoginEvent;

import org.greenrobot.eventbus.Subscribe;

/**
 * 服务协议。
 */
public class JftRegisterProtocolActivity extends BaseActivity
{
	@Override
	protected final boolean needsEventBus()
	{
		return true;
	}
	
	@Override
	protected final int fragmentContainerId()
	{
		return 0;
	}
	
	@Override
	protected void onNetworkOK()
	{
	}

	@Override
	protected void onNetworkFail()
	{
	}
	
	@Override
	public void onBackPressed()
	{
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_protocol, "用户注册", "服务协议");
		setToolBarNav(new OnToolbarNavListener(){
			public void onNavButtonClick() {onBackPressed();}
		});
	}
	
	@Subscribe
	public void onEventMainThread(LoginEvent event) 
	{
		String eventType = event.getEventType();
		// Events with an empty type are ignored, and of the non-empty types only "logout" closes
		// the screen.
		if(StringUtils.isNotEmpty(eventType))
		{
			switch(eventType)
			{
			case "logout":
				finish();
				break;
			}
		}
	}
}
