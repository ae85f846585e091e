/*
 * Login screen that signs the user in either with a user id, bound phone or bound email plus a
 * password, or with a card number plus a card password. onStart reads the saved login history from
 * DbManager, prefills the most recent entry and checks the matching radio button. That radio
 * button's listener sets loginType and swaps which inputs are shown. The login button runs
 * checkLoginInput, which fills loginId, accountType and password, and then startLogin calls
 * AccountManager.login on a background task and reports the outcome through dispatchMessage. The
 * public setFromHistory and clearEdit apply a history choice or a deletion to the same shared
 * loginId, dispId and history lists.
 */
package cn.net.allario.android.activity.login.frag;

import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;
import cn.net.allario.android.database.DbManager;
import cn.net.allario.android.fee.model.MaskedText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户登陆界面
 */

public class LoginFrag extends BaseFragment
{
    /**
     * Root layout of the screen; its touch listener feeds every touch to mGestureDetector so a
     * horizontal swipe can switch the login mode.
     */
    @BindView(R.id.lyt_login)
    RelativeLayout lytLogin;
    /** 登陆方式 */
    @BindView(R.id.rg_login)
    RadioGroup rgLogin;
    /** 图标 */
    @BindView(R.id.iv_login_user_id)
    ImageView ivLoginUserId;
    /** 输入的用户id/绑定的手机号/绑定的email */
    @BindView(R.id.et_login_user_id)
    public EditFormatText etLoginUserId;
    /** 输入的密码 */
    @BindView(R.id.et_login_user_pwd)
    public EditFormatText etLoginUserPwd;
    /** 图标 */
    @BindView(R.id.iv_login_card_id)
    ImageView ivLoginCardId;
    /** 输入的卡号 */
    @BindView(R.id.et_login_card_id)
    public EditFormatText etLoginCardId;
    /** 输入的密码 */
    @BindView(R.id.et_login_card_pwd)
    public EditFormatText etLoginCardPwd;
    /** 登陆历史  */
    @BindView(R.id.iv_login_his_id)
    public ImageView ivLoginHisId;
    /** 显示\隐藏密码 */
    @BindView(R.id.iv_login_pwd_visiable)
    ImageView ivLoginPwdVisiable;
    @BindView(R.id.btn_login)
    Button btnLogin;
    /** 忘记用户登陆密码 */
    @BindView(R.id.tv_reset_loginpwd)
    TextView tvResetLoginpwd;
    /** 注册 */
    @BindView(R.id.tv_register)
    TextView tvRegister;

    /** 左右滑动切换登录方式 */
    private GestureDetector mGestureDetector;

    @Override
    protected int getLayoutId()
    {
        return R.layout.frag_login;
    }

    @Override
    protected void releaseResources()
    {
    }

    @Override
    protected void loadData()
    {
    }

    /** 显示 */
    @Override
    protected void onShow()
    {}

    /** 隐藏 */
    @Override
    protected void onHide()
    {}


    /** 登陆类型状态：-1 用户登陆，0 卡号登录 */
    public int loginType;
    /** 登陆界面的显示密码状态 */
    private boolean pwdVisible = false;
    /** 登陆账号id: 用户id/绑定的手机号/绑定的email/卡号 */
    public String loginId = "";
    /** 显示的账号id */
    public String dispId = "";
    /** 登录账号类型 */
    public int accountType;
    /** 登录密码 */
    String password = "";
    /** 用户登陆输入的历史记录 */
    public List<MaskedText> userHistory;
    /** 卡号登陆输入的历史记录 */
    public List<MaskedText> cardHistory;

    /**
     * Wires every listener on the bound views. updateLoginView reads userHistory and cardHistory,
     * which onStart fills, so those lists must exist before the radio selection changes.
     */
    @Override
    protected void initViews()
    {
        // 用户登录或卡号登录切换
        rgLogin.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                try {
                    // Any other id leaves loginType unchanged; both views below still refresh.
                    switch (checkedId)
                    {
                    case R.id.rb_user_login: // 选中用户登陆
                        loginType = -1;
                        break;

                    case R.id.rb_card_login: // 选中卡号登录
                        loginType = 0;
                        break;
                    }
                    // Refreshing both views on every change keeps field visibility, the history
                    // arrow and the password state in step with the new mode.
                    updateLoginView();
                    updatePwdVisibility();
                } catch (Exception e) {
                }
            }
        });
        
        // 注册：
        tvRegister.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try {
                    // Register, forgot-password and login all check the network before doing
                    // anything.
                    if (baseActivity.checkNetwork(false))
                    {
                        dispatchMessage("register", null);
                    }
                } catch (Exception e) {
                }
            }
        });

        // 忘记用户登陆密码：
        tvResetLoginpwd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try {
                    if (baseActivity.checkNetwork(false))
                    {
                        HashMap<String, Object> map = new HashMap<>();
                        // check_id is whatever the user id field currently holds, which may be the
                        // masked text of a history entry; disp_id is the masked form from the last
                        // loaded or chosen history entry.
                        map.put("check_id", etLoginUserId.getValue());
                        map.put("disp_id", dispId);
                        dispatchMessage("forget_login_pwd", map);
                    }
                } catch (Exception e) {
                }
            }
        });

        // 登陆输入初始化
        etLoginUserId.setInputMode("login_id", 3, 30);
        etLoginUserPwd.setInputMode("user_pwd", 6, 20);
        etLoginCardId.setInputMode("card_no", 0, 0);
        etLoginCardPwd.setInputMode("card_pwd", 0, 0);

        // 登录历史
        ivLoginHisId.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try {
                    HashMap<String, Object> map = new HashMap<>();
                    // Passes the current mode, -1 for user or 0 for card, which is the same pair
                    // of values LoginHistoryFrag.setMode accepts.
                    map.put("mode", loginType);
                    dispatchMessage("login_history", map);
                    // The arrow points up while history is open; setFromHistory turns it back
                    // down.
                    ivLoginHisId.setImageResource(R.drawable.up);
                } catch (Exception e) {
                }
            }
        });

        // 密码显示：
        ivLoginPwdVisiable.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try {
                    // A single flag drives both password fields, so the chosen visibility carries
                    // over when the mode is switched.
                    pwdVisible = !pwdVisible;
                    updatePwdVisibility();
                } catch (Exception e) {
                }
            }
        });

        // 登陆：
        btnLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try {
                    // Because && short-circuits, input is validated only after the network check
                    // passes. Validation also sets loginId, accountType and password, which
                    // startLogin reads.
                    if (baseActivity.checkNetwork(false) && checkLoginInput())
                    {
                        // startLogin takes "1" for user login and "2" for card login.
                        if (loginType == -1)
                        { // 用户登录
                            startLogin("1");
                        }
                        else
                        { // 卡号登录
                            startLogin("2");
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        // 滑动切换登录时使用
        mGestureDetector = new GestureDetector(baseActivity, new GestureDetector.OnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e)
            {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                try {
                    // A fling counts as a swipe only when horizontal travel between the down and
                    // up events exceeds 110 pixels. For example, a down at x=400 and an up at
                    // x=250 gives 150, which is a left swipe. Shorter or mostly vertical flings do
                    // nothing.
                    if (e1.getX() - e2.getX() > 110.0f)
                    { // 左滑
                        if (loginType == -1)
                        { // 当前是 用户登录， 需要切换到 卡号登录
                            // Switching through rgLogin.check goes through the checked-change
                            // listener, so a swipe updates loginType and the views exactly as a
                            // tap would.
                            rgLogin.check(R.id.rb_card_login);
                        }
                    }
                    else if (e2.getX() - e1.getX() > 110.0f)
                    { // 右滑
                        if (loginType == 0)
                        { // 当前为卡号登陆，需要切换到用户登录。
                            rgLogin.check(R.id.rb_user_login);
                        }
                    }
                } catch (Exception e) {
                }
                return false;
            }
        });
        lytLogin.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                mGestureDetector.onTouchEvent(event);
                // Returning true consumes every touch on the layout, so the move and up events
                // keep arriving and the detector can recognise a fling; the detector's own result
                // is ignored.
                return true;
            }
        });
    }

    /** 更换登陆方式的相关视图 */
    private void updateLoginView()
    {
        // The inactive input pair is set to GONE so it takes no space. The history arrow uses
        // INVISIBLE instead, keeping its place in the layout when the mode has no history.
        if (loginType == -1)
        { // 用户登录
            tvResetLoginpwd.setVisibility(View.VISIBLE);
            ivLoginUserId.setVisibility(View.VISIBLE);
            etLoginUserId.setVisibility(View.VISIBLE);
            etLoginUserPwd.setVisibility(View.VISIBLE);
            // Puts the cursor after any prefilled id.
            etLoginUserId.setSelection(etLoginUserId.length());

            ivLoginCardId.setVisibility(View.GONE);
            etLoginCardId.setVisibility(View.GONE);
            etLoginCardPwd.setVisibility(View.GONE);
            // The arrow is shown only when the current mode's own history list has entries.
            if (userHistory.size() == 0)
            { // 历史记录为空时
                ivLoginHisId.setVisibility(View.INVISIBLE);
            }else
            { // 不为空时，历史记录正常显示
                ivLoginHisId.setVisibility(View.VISIBLE);
            }
        }
        else
        { // 卡号登录
            tvResetLoginpwd.setVisibility(View.GONE);
            ivLoginCardId.setVisibility(View.VISIBLE);
            etLoginCardId.setVisibility(View.VISIBLE);
            etLoginCardPwd.setVisibility(View.VISIBLE);
            etLoginCardId.setSelection(etLoginCardId.length());

            ivLoginUserId.setVisibility(View.GONE);
            etLoginUserId.setVisibility(View.GONE);
            etLoginUserPwd.setVisibility(View.GONE);
            if (cardHistory.size() == 0)
            { // 历史记录为空时
                ivLoginHisId.setVisibility(View.INVISIBLE);
            }else
            { // 不为空时，历史记录正常显示
                ivLoginHisId.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /** 输入密码时的显示或隐藏 */
    private void updatePwdVisibility()
    {
        // Both password fields are updated even though only one pair is visible, so switching
        // modes needs no extra step.
        etLoginUserPwd.setPwdVisiable(pwdVisible);
        etLoginCardPwd.setPwdVisiable(pwdVisible);
        if(pwdVisible){
            ivLoginPwdVisiable.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.pwd_visiable));
        }else{
            ivLoginPwdVisiable.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.pwd_invisiable));
        }
    }
    
    /**
     * 检查输入的登陆id与密码<br>
     * 
     * @return 当输入正确时，返回true
     */
    private boolean checkLoginInput()
    {
        // Validates the active mode's fields. On success it leaves loginId, accountType and
        // password set for startLogin; every failure shows a toast and returns false.
        baseActivity.hideSoftInput();
        if (loginType == -1)
        { // 用户登陆时， 用户id/
            String value = etLoginUserId.getValue();
            if (!StringUtils.isEmpty(value))
            { // 用户id/绑定的手机号与邮箱
                boolean found = false;
                for (int i = 0; i < userHistory.size(); i++)
                { // 从记录信息表中查找
                    MaskedText mt = userHistory.get(i);
                    // An entry matches by its raw text or by its masked display form, because
                    // prefilled fields show the masked form. A match takes the stored raw id and
                    // its maskType, so the masked text itself is never used as the login id.
                    if (mt.text.equals(value) || mt.getMaskedText().equals(value))
                    {
                        loginId = mt.text;
                        accountType = mt.maskType;
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    // Input containing * that matches no history entry is rejected.
                    if (value.contains("*"))
                    {
                        baseActivity.showToast("不能输入*字符!");
                        return false;
                    }
                    // 检查输入的用户id/绑定的手机号与邮箱是否有效
                    int ft = AccountManager.getInstance().getAccountType(value);
                    // The ones digit of ft is the validity flag, where 1 means valid, and the tens
                    // digit becomes accountType. For example, 21 passes with accountType 2, while
                    // 30 fails and shows the Email hint.
                    if (ft % 10 != 1)
                    { // 无效
                        // Only tens digits 2 and 3 get a specific hint; any other invalid value
                        // returns false without a message.
                        switch (ft / 10)
                        {
                        case 2:
                            baseActivity.showToast("如果您想输入用户绑定的手机号，请正确输入!");
                            break;
                        case 3:
                            baseActivity.showToast("如果您想输入用户绑定的Email，请正确输入!");
                            break;
                        }
                        return false;
                    }
                    // 输入的用户id/绑定的手机号/绑定的email正确
                    loginId = value;
                    accountType = ft / 10;
                }

                // 登陆密码不为空
                password = etLoginUserPwd.getValue();
                // Only emptiness is checked here; length rules are left to the field's input mode.
                if (StringUtils.isEmpty(password))
                {
                    baseActivity.showToast("请正确输入用户登录密码！");
                    return false;
                }
            } else
            {
                baseActivity.showToast("请输入用户名/绑定的手机号/绑定的邮箱!");
                return false;
            }
        } else
        {   // 卡号登录
            String value = etLoginCardId.getValue();
            // value is compared with the raw history text and text, the trimmed display string,
            // with the masked form; both must be non-empty to continue.
            String text = etLoginCardId.getText().toString().trim();
            if (!StringUtils.isEmpty(value) && !StringUtils.isEmpty(text))
            {   // 输入的卡号不为空
                // Card logins always use accountType 0, the same maskType that onStart treats as a
                // card entry.
                accountType = 0;
                boolean found = false;
                for (int i = 0; i < cardHistory.size(); i++)
                { // 查找历史记录中的卡号
                    MaskedText mt = cardHistory.get(i);
                    // Matching works as in user mode, except that the displayed text rather than
                    // value is compared with the masked form.
                    if (mt.text.equals(value) || mt.getMaskedText().equals(text))
                    {
                        loginId = mt.text;
                        found = true;
                        break;
                    }
                }
                if (!found)
                { // 当输入的卡号不是历史记录中的
                    if (value.contains("*"))
                    {
                        baseActivity.showToast("不能输入*字符!");
                        return false;
                    }
                    loginId = value;
                }

                // 登陆密码不为空
                password = etLoginCardPwd.getValue();
                if (StringUtils.isEmpty(password))
                {
                    baseActivity.showToast("请正确输入缴费通卡密码！");
                    return false;
                }
            }else
            {
                baseActivity.showToast("请输入缴费通卡12位卡号!");
                return false;
            }
        }
        return true;
    }

    @Override
    public void onStart()
    {
        // Runs on every start, so history is reread and the fields are refilled with the latest
        // login each time.
        super.onStart();
        // 从数据库中获取登录历史
        DbManager dm = DbManager.getInstance();
        // The history cache is loaded only when absent; LoginHistoryFrag reloads it after a
        // deletion.
        if (dm.feeAreas == null)
        {
            dm.loadFeeAreas();
        }

        // 获取最近登陆成功的用户访问信息
        MaskedText at = null;
        if (dm.feeAreas != null && dm.feeAreas.size() > 0)
        {
            // The first entry is treated as the most recent successful login.
            at = dm.feeAreas.get(0);
        }
        // With no usable history both lists are empty rather than null, so updateLoginView can
        // call size(), and user login is the default.
        if (at == null || StringUtils.isEmpty(at.text))
        {   // 登录历史记录为空时
            cardHistory = new ArrayList<>();
            userHistory = new ArrayList<>();
            rgLogin.check(R.id.rb_user_login);
        } else
        {   // 登陆成功后的历史记录
            // Mode 0 fetches card history and -1 fetches user history, the same values the radio
            // listener stores in loginType.
            cardHistory = DbManager.getInstance().getFeeAreas(0);
            userHistory = DbManager.getInstance().getFeeAreas(-1);
            loginId = at.text;
            dispId = at.getMaskedText();
            accountType = at.maskType;
            if (at.maskType == 0)
            {   // 历史记录中最近一次为卡号登录
                // The field shows the masked dispId; checkLoginInput maps it back to the raw id by
                // matching the history entry.
                etLoginCardId.setText(dispId);    // 恢复卡号登陆时的控件显示
                rgLogin.check(R.id.rb_card_login); // 恢复控件切换
            } else
            {   // 历史记录中最近一次为用户登录
                etLoginUserId.setText(dispId);    // 恢复用户登陆时的控件显示
                rgLogin.check(R.id.rb_user_login); // 恢复控件切换
            }
        }
    }

    /**
     * 开始登陆<br>
     * loginMode 登录模式1：用户登陆/2：卡号登录 <br>
     */
    private void startLogin(final String loginMode)
    {
        if(baseActivity.checkNetwork(false))
        {
            showWaitingDialog("登录中...");
            // Login runs in doInBackground, off the UI thread, while the dialog and toasts are
            // handled in onPostExecute on the UI thread.
            new AsyncTask<Void, Void, Boolean>()
            {
                @Override
                protected Boolean doInBackground(Void... params)
                {
                    Boolean b = false;
                    try
                    {
                        // Any exception from the login call leaves b false, which takes the
                        // failure branch below.
                        b = AccountManager.getInstance().login(loginMode, loginId, accountType, password);
                    } catch (Exception e) {
                    }
                    return b;
                }
                
                @Override
                protected void onPostExecute(Boolean result)
                {
                    dismissWaitingDialog();
                    if(result){
                        baseActivity.showToast("登录成功！");
                        dispatchMessage("login_ok", null);
                    }else{
                        // The failure text is read from AccountManager after the call, so it
                        // reflects this attempt.
                        baseActivity.showPayResultTip(AccountManager.getInstance().resultMessage);
                    }
                }
            }.execute();
        }
    }

    /**
     * 登录历史选择返回<br>
     * loginId:登录id, dispId:显示id, type: 0 卡号, -1 未选择, 其他 用户id/绑定的手机号/绑定的email,
     * deleted: 历史记录中是否有删除
     */
    public final void setFromHistory(String loginId, String dispId, int type, boolean deleted)
    {
        // The parameters match the loginId, dispId, type and deleted keys that
        // LoginHistoryFrag.reportSelection sends.
        ivLoginHisId.setImageResource(R.drawable.down);
        // 有删除时重新获取登录历史
        if (deleted)
        {
            // After a deletion both lists are refetched, so matching in checkLoginInput and the
            // arrow visibility use the current data.
            cardHistory = DbManager.getInstance().getFeeAreas(0);
            userHistory = DbManager.getInstance().getFeeAreas(-1);
        }
        // A type of -1 means nothing was chosen, so the current fields and ids are kept.
        if (type != -1)
        {
            this.loginId = loginId;
            this.dispId = dispId;
            accountType = type;
            if (type == 0)
            {   // 卡号登录
                etLoginCardId.setText(dispId);
                rgLogin.check(R.id.rb_card_login);
            } else
            {   // 用户登录
                etLoginUserId.setText(dispId);
                rgLogin.check(R.id.rb_user_login);
            }
        }
        // Runs unconditionally because rgLogin.check fires no listener when that button is already
        // checked, and a deletion may have emptied the current list.
        updateLoginView();
    }

    /**
     * 清除当前控件的输入<br>
     * 删除的登录历史正是当前输入的登录id时
     */
    public final void clearEdit(String loginId)
    {
        // Clears only when the deleted id equals the current loginId; accountType selects which
        // field pair is blanked.
        if (StringUtils.isNotEmpty(loginId) && loginId.equals(this.loginId))
        {
            if (accountType == 0)
            {
                etLoginCardId.setText("");
                etLoginCardPwd.setText("");
            } else
            {
                etLoginUserId.setText("");
                etLoginUserPwd.setText("");
            }
            this.loginId = "";
            this.dispId = "";
        }
    }
}
