/*
 * Lets a user set security questions after login, using two fragments, set and result. onCreate
 * adds both and wires set to SetSafeQuesFragCallback. onStart starts setup and shows it while no
 * fragment is current, and the callback moves to result once answers are saved. Back on the set
 * step asks whether to continue or defer. From result, back finishes, first posting an
 * IndexActivityEvent when an event_type extra was given. A "logout" LoginEvent also closes it.
 */
package cn.net.allario.android.activity.safe.ques;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.safe.frag.SafeQuesSetFrag;
import cn.net.allario.android.activity.safe.frag.SafeResultFrag;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.iface.OnToolbarNavListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.event.IndexActivityEvent;
import cn.net.allario.android.event.LoginEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SetSafeQuesWhenLoginActivity extends BaseActivity {
  @BindView(R.id.tv_hint)
  TextView tvHint;
  private SafeQuesSetFrag setFrag;
  SafeResultFrag resultFrag;
  /**
   * From the "event_type" intent extra; only a non-empty value leads to the IndexActivityEvent
   * posted when leaving from the result step.
   */
  private String eventType;

  @Override
  public void onBackPressed() {
    if (currentFragmentTag.equals("set")) {
      // The continue listener is empty, so the dialog just closes; deferring finishes without
      // posting the event, unlike leaving from the result step.
      CommonDialog.showCheckDlg(this, "提示", "继续设置安全问题还是以后设置?", "继续", "以后设置", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
      }, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          finish();
        }
      });
    } else {
      if (StringUtils.isNotEmpty(eventType)) {
        EventBus.getDefault().post(new IndexActivityEvent(eventType, "finish"));
      }
      finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_frag_frame, "安全问题设置", "");
    setToolBarNav(new OnToolbarNavListener() {
      @Override
      public void onNavButtonClick() {
        onBackPressed();
      }
    });
    eventType = getIntent().getStringExtra("event_type");
    setFrag = new SafeQuesSetFrag();
    setFrag.callback = new SetSafeQuesFragCallback(this);
    if (addFragmentByTag(setFrag, "set", true)) {
      resultFrag = new SafeResultFrag();
      addFragmentByTag(resultFrag, "result", true);
      checkNetwork(false);
    } else {
      finish();
    }
  }

  @Override
  protected final int fragmentContainerId() {
    return R.id.frag_framecontent;
  }

  @Override
  protected final boolean needsEventBus() {
    return true;
  }

  @Subscribe
  public void onEventMainThread(LoginEvent event) {
    if (StringUtils.isNotEmpty(event.getEventType())) {
      switch (event.getEventType()) {
        case "logout":
          finish();
          break;
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Guarded by an empty currentFragmentTag, so setup starts once rather than on each return to
    // the foreground.
    if (StringUtils.isEmpty(currentFragmentTag)) {
      try {
        setFrag.startSetup("1");
        if (switchFragmentByTag("set")) {
          setToolBarSubTitle("安全问题设置");
          invalidateOptionsMenu();
        }
      } catch (Exception e) {
      }
    }
  }

  @Override
  protected void onNetworkOK() {
    tvHint.setVisibility(View.GONE);
  }

  @Override
  protected void onNetworkFail() {
    tvHint.setText("网络连接不可用！");
    tvHint.setVisibility(View.VISIBLE);
  }

  /**
   * Switches to the result fragment and sets its subtitle; SetSafeQuesFragCallback calls it after
   * filling in the results.
   */
  static void showResultSubTitle(SetSafeQuesWhenLoginActivity context) {
    try {
      if (context.switchFragmentByTag("result")) {
        context.setToolBarSubTitle("安全问题设置结果");
        context.invalidateOptionsMenu();
      }
    } catch (Exception e) {
    }
  }

}
