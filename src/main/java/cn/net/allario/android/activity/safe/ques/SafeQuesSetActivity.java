/*
 * Hosts the security-question settings flow for a logged-in user in five tagged fragments: manage,
 * check, sms, set and result. onCreate adds them all, each with its own callback, and onStart
 * shows manage while no fragment is current. The callbacks move between steps through the static
 * show helpers, which switch fragment, update the toolbar and start the step. They share state
 * through package-private fields: title and bussMode chosen in manage, questionSet prepared for
 * reset, and userId from the login session. Back presses go to the current fragment.
 */
package cn.net.allario.android.activity.safe.ques;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.safe.frag.CheckBindFrag;
import cn.net.allario.android.activity.safe.frag.QuesManageFrag;
import cn.net.allario.android.activity.safe.frag.SafeQuesSetFrag;
import cn.net.allario.android.activity.safe.frag.SafeQuesVerifyFrag;
import cn.net.allario.android.activity.safe.frag.SafeResultFrag;
import cn.net.allario.android.app.JftApp;
import cn.net.allario.android.appsdk.open.iface.OnToolbarNavListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.event.LoginEvent;
import cn.net.allario.android.model.verify.VerifyCode;
import cn.net.allario.android.result.account.UserInfo;

import org.greenrobot.eventbus.Subscribe;

public class SafeQuesSetActivity extends BaseActivity {
  @BindView(R.id.tv_hint)
  TextView tvHint;
  /**
   * Set by QuesManageFragCallback; showCheckFrag picks its verify mode from it, and
   * QuesCheckFragCallback uses it to choose the step after a passed check.
   */
  String bussMode;
  SafeQuesVerifyFrag checkFrag;
  CheckBindFrag checkBindFrag;
  SafeQuesSetFrag setFrag;
  SafeResultFrag resultFrag;
  String userId;
  /**
   * Toolbar title for the check step, taken from the manage fragment's params or set to a fixed
   * text when closing.
   */
  String title;
  /**
   * Record from SecurityManager.prepareVerifyRecord, made only on the reset path and handed to the
   * SMS check fragment.
   */
  VerifyCode questionSet;
  QuesManageFrag quesManageFrag;

  static void showSmsCheck(SafeQuesSetActivity activity, boolean checked)
  {
    try
    {
      // The record is handed over before the switch; checked is true after the questions were
      // verified and false when manage went straight to SMS.
      activity.checkBindFrag.showCheckResult(checked, activity.questionSet, "上一步", "下一步");
      if (activity.switchFragmentByTag("sms"))
      {
        activity.setToolBarSubTitle("验证短信校验码");
        activity.invalidateOptionsMenu();
      }
    }
    catch (Exception e) {}
  }

  static void showCheckFrag(SafeQuesSetActivity activity)
  {
    try
    {
      if (activity.switchFragmentByTag("check"))
      {
        activity.setToolBarTitle(activity.title);
        activity.setToolBarSubTitle("校验安全问题");
        activity.invalidateOptionsMenu();
        // Reset verifies with mode "2", and every other mode, such as "close", verifies with "6";
        // userId was read in onCreate.
        if ("reset".equals(activity.bussMode)) {
          activity.checkFrag.startVerify(activity.userId, "2", "FFFF", "上一步", "下一步");
        } else {
          activity.checkFrag.startVerify(activity.userId, "6", "FFFF", "上一步", "下一步");
        }
      }
    }
    catch (Exception e) {}
  }

  static void showSetFrag(SafeQuesSetActivity activity)
  {
    try
    {
      if (activity.switchFragmentByTag("set"))
      {
        activity.setToolBarSubTitle("重置安全问题");
        activity.invalidateOptionsMenu();
        activity.setFrag.startSetup("2");
      }
    }
    catch (Exception e) {}
  }

  static void showResultFrag(SafeQuesSetActivity activity)
  {
    try
    {
      if (activity.switchFragmentByTag("result"))
      {
        activity.setToolBarSubTitle("安全问题重置结果");
        activity.invalidateOptionsMenu();
      }
    }
    catch (Exception e) {}
  }
  
  @Override
  public void onBackPressed()
  {
    // Each known tag forwards an empty message to that fragment's dispatchMessage, so back is
    // handled per step; only an unrecognised tag closes the activity.
    switch (currentFragmentTag)
    {
    case "manage":
      quesManageFrag.dispatchMessage("");
      break;
    case "check":
      checkFrag.dispatchMessage("");
      break;
    case "sms":
      checkBindFrag.dispatchMessage("");
      break;
    case "set":
      setFrag.dispatchMessage("");
      break;
    case "result":
      resultFrag.dispatchMessage("");
      break;
    default:
      finish();
      break;
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Without a logged-in user there is no session to read userId from below, so the activity
    // closes and returns early.
    if (!AccountManager.getInstance().isUserLogin()) {
      finish();
      return;
    }
    if (!JftApp.getInstance().isUsingSafeQuestion()) {
      finish();
    }
    setContentView(R.layout.activity_frag_frame, "安全设置", "");
    setToolBarNav(new OnToolbarNavListener()
    {
      @Override
      public void onNavButtonClick()
      {
        onBackPressed();
      }
    });
    UserInfo userInfo = (UserInfo)AccountManager.getInstance().loginSession;
    userId = userInfo.userId;
    quesManageFrag = new QuesManageFrag();
    quesManageFrag.callback = new QuesManageFragCallback(this);
    // If the manage fragment cannot be added, none of the other steps are set up and the activity
    // closes.
    if (!addFragmentByTag(quesManageFrag, "manage", true)) {
      finish();
    }
    else
    {
      if (checkFrag == null)
      {
        checkFrag = new SafeQuesVerifyFrag();
        checkFrag.callback = new QuesCheckFragCallback(this);
        addFragmentByTag(checkFrag, "check", true);
      }
      checkBindFrag = new CheckBindFrag();
      checkBindFrag.callback = new CheckBindFragCallback(this);
      addFragmentByTag(checkBindFrag, "sms", true);
      if (setFrag == null)
      {
        setFrag = new SafeQuesSetFrag();
        setFrag.callback = new QuesSetFragCallback(this);
        addFragmentByTag(setFrag, "set", true);
      }
      if (resultFrag == null)
      {
        resultFrag = new SafeResultFrag();
        resultFrag.callback = new SafeResultFragCallback(this);
        addFragmentByTag(resultFrag, "result", true);
      }
      checkNetwork(false);
    }
  }
  
  @Override
  protected final int fragmentContainerId()
  {
    return R.id.frag_framecontent;
  }
  
  @Override
  protected final boolean needsEventBus()
  {
    return true;
  }
  
  @Subscribe
  public void onEventMainThread(LoginEvent event)
  {
    if (StringUtils.isNotEmpty(event.getEventType())) {
      switch (event.getEventType())
      {
      case "logout": 
        finish();
        break;
      default:
        break;
      }
    }
  }
  
  @Override
  protected void onNetworkFail()
  {
    tvHint.setText("网络连接不可用！");
    tvHint.setVisibility(View.VISIBLE);
  }
  
  @Override
  protected void onNetworkOK()
  {
    tvHint.setVisibility(View.GONE);
  }
  
  @Override
  protected void onStart()
  {
    super.onStart();
    // Runs only while no fragment is current, so coming back to the activity keeps whichever step
    // was showing.
    if (StringUtils.isEmpty(currentFragmentTag)) {
      showManageFrag();
    }
  }
  
  /**
   * Restores the fixed title and empty subtitle that the check step changed, then refreshes the
   * manage fragment, for example after the close path turned its switch off.
   */
  final void showManageFrag()
  {
    try
    {
      if (switchFragmentByTag("manage"))
      {
        setToolBarTitle("安全设置");
        setToolBarSubTitle("");
        invalidateOptionsMenu();
        quesManageFrag.refreshState();
      }
    }
    catch (Exception e) {}
  }
}
