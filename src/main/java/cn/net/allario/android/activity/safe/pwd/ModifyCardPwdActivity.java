/*
 * Lets a logged-in user change a card password on two pages hosted in one container: the
 * "modify_card" form and a "result" summary. The card number from the intent prefills the form.
 * When the form reports "ok" with card_no, old_pwd and new_pwd, the activity stores them and fills
 * the result page. A message from the result page returns to the form and resets it with the
 * current card number. Back is routed by page tag, and a logout event closes the activity.
 */
package cn.net.allario.android.activity.safe.pwd;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.base.FragmentCallback;
import cn.net.allario.android.activity.safe.frag.ModifyCardPwdFrag;
import cn.net.allario.android.activity.safe.frag.SafeResultFrag;
import cn.net.allario.android.appsdk.open.iface.OnToolbarNavListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.event.LoginEvent;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;

public class ModifyCardPwdActivity extends BaseActivity {

    @BindView(R.id.tv_hint)
    TextView tvHint;
    ModifyCardPwdFrag modifyFrag;
    SafeResultFrag resultFrag;
    String cardNo, oldPwd, newPwd;

    @Override
    public void onBackPressed() {
        hideSoftInput();
        // Back goes to the visible page's handler with an empty message; any other tag closes the
        // activity.
        switch (currentFragmentTag) {
            case "modify_card": modifyFrag.dispatchMessage(""); break;
            case "result": resultFrag.dispatchMessage(""); break;
            default: finish(); break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the password reset, this change requires a signed-in user and closes otherwise.
        if (!AccountManager.getInstance().isLoggedIn()) finish();
        else {
            //初始化标题及工具条
            setContentView(R.layout.activity_frag_frame,
                "修改卡密码", "");
            setToolBarNav(new OnToolbarNavListener() {
                @Override
                public void onNavButtonClick() {
                    onBackPressed();
                }
            });
            //获得上版页面参数并初始化状态控制变量
            cardNo = getIntent().getStringExtra("card_no");
            //初始化各个Fragment的回调处理逻辑
            modifyFrag = new ModifyCardPwdFrag();
            modifyFrag.callback = new FragmentCallback() {
                @Override
                public void onMessage(String message) {
                    // A plain message from the form shows a toast and ends the activity.
                    showToast(message);
                    finish();
                }
                @Override
                public void onMessage(String type, HashMap<String, Object> data) {
                    if ("ok".equals(type)) {
                        // The submitted card number replaces the intent value, so a later reset of
                        // the form prefills what the user entered.
                        cardNo = (String)data.get("card_no");
                        oldPwd = (String)data.get("old_pwd");
                        newPwd = (String)data.get("new_pwd");
                        //切换至修改结果页，并初始化修改结果页的显示信息
                        try {
                            if (switchFragmentByTag("result")) {
                                setToolBarSubTitle("密码修改结果");
                                //显示用于强制刷新ToolBar的按钮
                                invalidateOptionsMenu();
                                resultFrag.resetResult();
                                resultFrag.setResult("修改卡密码成功");
                                resultFrag.addSafeItem("卡号", cardNo);
                                resultFrag.addPlainSafeItem("原密码", oldPwd);
                                resultFrag.addSafeItemWithFlag("新密码", newPwd);
                            }
                        } catch (Exception ex) { /* Ignore */ }
                    }
                }
            };
            //依次添加已经初始化的Fragment实例
            if (addFragmentByTag(modifyFrag, "modify_card", true)) {
                resultFrag = new SafeResultFrag();
                resultFrag.callback = new FragmentCallback() {
                    @Override
                    public void onMessage(String message) {
                        showToast(message);
                        // The form is switched back first and then reset with the latest card
                        // number, so it reopens clean after a change.
                        showModifyStep();
                        modifyFrag.resetForm(cardNo);
                    }
                    @Override
                    public void onMessage(String type, HashMap<String, Object> data) {
                    }
                };
                addFragmentByTag(resultFrag, "result", true);
                checkNetwork(true);
            }
            else finish();
        }
    }

    @Subscribe
    public void onEventMainThread(LoginEvent event) {
        if (StringUtils.isNotEmpty(event.getEventType())) {
            switch (event.getEventType()) {
                case "logout":
                    finish(); //结束当前有关账户安全功能的子活动
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //显示卡密码修改页
        if (StringUtils.isEmpty(currentFragmentTag)) {
            showModifyStep();
            //重置修改会话表单状态
            modifyFrag.resetForm(cardNo);
        }
    }

    final void showModifyStep() {
        //切换至卡密码修改页
        try {
            if (switchFragmentByTag("modify_card")) {
                // The form page clears the subtitle that the result page sets.
                setToolBarSubTitle("");
                //显示用于强制刷新ToolBar的按钮
                invalidateOptionsMenu();
            }
        } catch (Exception ex) { /* Ignore */ }
    }

    @Override
    protected final boolean needsEventBus() { return true; }

    @Override
    protected final int fragmentContainerId() { return R.id.frag_framecontent; }

    @Override
    protected void onNetworkOK() { tvHint.setVisibility(View.GONE); }

    @Override
    protected void onNetworkFail() {
        // The same hint view is hidden again by onNetworkOK.
        tvHint.setText("网络连接不可用!");
        tvHint.setVisibility(View.VISIBLE);
    }
}
