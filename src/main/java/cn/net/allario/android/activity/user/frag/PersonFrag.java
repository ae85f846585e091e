/*
 * Shows the signed-in user's personal details (login name, real name, ID number, mailing address,
 * postcode) as tappable rows, and lets each one be edited through an InputOneDialog. initViews
 * wires the rows, the pull-to-refresh layout and the real-name button. refreshInfo copies the
 * session's UserInfo from AccountManager into the userInfo field and fills the rows. Each dialog's
 * yes-handler starts one save task in this package, and that task later redraws its row through
 * setRowText. Pull-to-refresh runs QueryUserInfoTask, which calls refreshInfo(false) on success;
 * the real-name button goes through startRealName, which may start QueryRealNameStatusTask.
 */
package cn.net.allario.android.activity.user.frag;

import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.appsdk.open.dialog.InputOneDialog;
import cn.net.allario.android.appsdk.open.iface.OnMenuRowClickListener;
import cn.net.allario.android.appsdk.open.iface.inputone.OnYesButtonClickListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;
import cn.net.allario.android.appsdk.open.view.MenuRowLayout;
import cn.net.allario.android.model.sms.RealNameInfo;
import cn.net.allario.android.result.account.UserInfo;

/**
 * 个人信息界面
 */
public class PersonFrag extends BaseFragment {


    /**
     * Package-private rather than private because PersonFrag_ViewBinding assigns these fields
     * directly; they are null before binding and again after unbind.
     */
    @BindView(R.id.cr_account_lname)
    MenuRowLayout crAccountLname;
    @BindView(R.id.cr_account_uname)
    MenuRowLayout crAccountUname;
    @BindView(R.id.cr_account_credentials_id)
    MenuRowLayout crAccountCredentialsId;
    @BindView(R.id.cr_account_addr)
    MenuRowLayout crAccountAddr;
    @BindView(R.id.cr_account_postcode)
    MenuRowLayout crAccountPostcode;
    @BindView(R.id.lyt_refresh)
    SwipeRefreshLayout lytRefresh;
    @BindView(R.id.btn_real)
    Button btnReal;
    @BindView(R.id.tv_tip)
    TextView tvTip;

    /**
     * Set from AccountManager's loginSession in refreshInfo and read by the row click handlers and
     * the save tasks, so refreshInfo must have run before a row is tapped or those reads throw
     * NullPointerException.
     */
    UserInfo userInfo;

    @Override
    protected final void releaseResources() {
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.frag_user_person;
    }

    @Override
    protected final void loadData() {

    }

    @Override
    protected final void onShow() {

    }

    @Override
    protected final void onHide() {

    }

    /**
     * Touches every bound view, so binding must be done first; it attaches styling and listeners
     * but fills no row values, which stay blank until refreshInfo runs.
     */
    @Override
    protected final void initViews() {
        lytRefresh.setColorSchemeResources(R.color.white, R.color.black_text, R.color.black);
        // Pull distance in pixels the user must drag before onRefresh fires.
        lytRefresh.setDistanceToTriggerSync(200);
        lytRefresh.setProgressBackgroundColorSchemeResource(R.color.green);
        lytRefresh.setSize(SwipeRefreshLayout.LARGE);
        lytRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned off by QueryUserInfoTask once its result arrives, or here
                // at once when no task starts.
                if (baseActivity.checkNetwork(false)) {
                    new QueryUserInfoTask(PersonFrag.this, PersonFrag.this.baseActivity).execute();
                } else {
                    lytRefresh.setRefreshing(false);
                }
            }
        });

        //用户登录名
        crAccountLname.setSimpleFormat("用户名", "", true);
        crAccountLname.setMenuRowClickListener(new OnMenuRowClickListener() {
            @Override
            public void onRowClick(View view) {
                InputOneDialog oneDialog = new InputOneDialog(baseActivity, "输入用户登录名：");
                oneDialog.setLable("");
                // Mode english_number with bounds 6 and 20, matching the hint's 6–20
                // letters-and-digits rule, prefilled with the current userName.
                oneDialog.setEditMode("english_number", 6, 20, "6-20个英文字母和数字的组合", userInfo.userName);
                oneDialog.setOnYesListener(new OnYesButtonClickListener() {
                    @Override
                    public boolean onClick(EditFormatText editFormatText, TextView lableError) {
                        // stop is what the dialog gets back: false for rejected input (empty, all
                        // digits, or an exception during the checks), true once the value has
                        // passed validation.
                        boolean stop = false;
                        try {
                            // Clears any inline error left from an earlier attempt before the new
                            // value is checked.
                            lableError.setVisibility(View.INVISIBLE);
                            String value = editFormatText.getValue();
                            if (StringUtils.isEmpty(value)) {
                                baseActivity.showToast("请正确输入用户名！");
                            } else {
                                // All-digit names are refused with an inline error; for example
                                // "123456" is rejected while "abc123" goes on to be saved.
                                if (StringUtils.isNumber(value)) {
                                    lableError.setText("用户名不能全部由数字组成");
                                    lableError.setVisibility(View.VISIBLE);
                                } else {
                                    if (baseActivity.checkNetwork(false)) {
                                        new SaveLoginNameTask(PersonFrag.this, value).execute();
                                    }
                                    // Set even when checkNetwork fails, so valid input returns
                                    // true whether or not SaveLoginNameTask started.
                                    stop = true;
                                }
                            }
                        } catch (Exception ex) {

                        }

                        return stop;
                    }
                });
                oneDialog.show();
            }
        });

        //真实姓名
        crAccountUname.setSimpleFormat("真实姓名", "", true);
        crAccountUname.setMenuRowClickListener(new OnMenuRowClickListener() {
            @Override
            public void onRowClick(View view) {
                // A positive newBankCardNum locks the real name, and below the ID number, showing
                // the toast "bank card already bound, cannot modify" instead of a dialog.
                if (userInfo.newBankCardNum > 0) {
                    baseActivity.showToast("已经绑定了银行卡，不能修改");
                } else {
                    InputOneDialog oneDialog = new InputOneDialog(baseActivity, "输入用户姓名：");
                    oneDialog.setLable("");
                    // No mode, a limit of 20 and no prefill; the handler does no emptiness check,
                    // so whatever is entered, even nothing, is passed to SaveUserNameTask.
                    oneDialog.setEditMode("", 0, 20, "", "");
                    oneDialog.setOnYesListener(new OnYesButtonClickListener() {
                        @Override
                        public boolean onClick(EditFormatText editFormatText, TextView lableError) {
                            String value = editFormatText.getValue();
                            if (baseActivity.checkNetwork(false)) {
                                new SaveUserNameTask(PersonFrag.this, value).execute();
                            }
                            return true;
                        }
                    });
                    oneDialog.show();
                }
            }
        });

        //身份证
        crAccountCredentialsId.setSimpleFormat("身份证", "", true);
        crAccountCredentialsId.setMenuRowClickListener(new OnMenuRowClickListener() {
            @Override
            public void onRowClick(View view) {
                if (userInfo.newBankCardNum > 0) {
                    baseActivity.showToast("已经绑定了银行卡，不能修改");
                } else {
                    InputOneDialog oneDialog = new InputOneDialog(baseActivity, "输入身份证号：");
                    oneDialog.setLable("");
                    // Uses the person_id mode with both bounds 0; only emptiness is checked here
                    // before SaveIdCardTask runs.
                    oneDialog.setEditMode("person_id", 0, 0, "", "");
                    oneDialog.setOnYesListener(new OnYesButtonClickListener() {
                        @Override
                        public boolean onClick(EditFormatText editFormatText, TextView lableError) {
                            boolean stop = false;
                            try {
                                String value = editFormatText.getValue();
                                if (StringUtils.isEmpty(value)) {
                                    baseActivity.showToast("请正确输入身份证号！");
                                } else {
                                    if (baseActivity.checkNetwork(false)) {
                                        new SaveIdCardTask(PersonFrag.this, value).execute();
                                    }
                                    stop = true;
                                }
                            } catch (Exception ex) {

                            }
                            return stop;
                        }
                    });
                    oneDialog.show();
                }
            }
        });

        //寄送地址
        crAccountAddr.setSimpleFormat("寄送地址", "", true);
        crAccountAddr.setMenuRowClickListener(new OnMenuRowClickListener() {
            @Override
            public void onRowClick(View view) {
                InputOneDialog oneDialog = new InputOneDialog(baseActivity, "输入寄送地址：");
                oneDialog.setLable("");
                // Limit 50, prefilled from accountSecurity.address; any value is submitted and the
                // handler returns true in every case.
                oneDialog.setEditMode("", 0, 50, "", userInfo.accountSecurity.address);
                oneDialog.setOnYesListener(new OnYesButtonClickListener() {
                    @Override
                    public boolean onClick(EditFormatText editFormatText, TextView lableError) {
                        try {
                            String value = editFormatText.getValue();
                            if (baseActivity.checkNetwork(false)) {
                                new SaveAddressTask(PersonFrag.this, value).execute();
                            }
                        } catch (Exception ex) {

                        }
                        return true;
                    }
                });
                oneDialog.show();
            }
        });

        //邮政编码
        crAccountPostcode.setSimpleFormat("邮政编码", "", true);
        crAccountPostcode.setMenuRowClickListener(new OnMenuRowClickListener() {
            @Override
            public void onRowClick(View view) {
                InputOneDialog oneDialog = new InputOneDialog(baseActivity, "输入邮政编码：");
                oneDialog.setLable("");
                // Mode number with both bounds 6, matching the "6 digits" hint, prefilled with the
                // current postCode.
                oneDialog.setEditMode("number", 6, 6, "6位数字", userInfo.accountSecurity.postCode);
                oneDialog.setOnYesListener(new OnYesButtonClickListener() {
                    @Override
                    public boolean onClick(EditFormatText editFormatText, TextView lableError) {
                        try {
                            String value = editFormatText.getValue();
                            if (baseActivity.checkNetwork(false)) {
                                new SavePostcodeTask(PersonFrag.this, value).execute();
                            }
                        } catch (Exception ex) {

                        }
                        return true;
                    }
                });
                oneDialog.show();
            }
        });

        btnReal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow refreshInfo starts when an unverified account is refreshed with
                // refresh set to true.
                startRealName();
            }
        });
    }

    /**
     * 刷新用户信息
     */
    public final void refreshInfo(boolean refresh) {
        try {
            if (AccountManager.getInstance().isUserLogin()) {
                // Keeps a reference to the session object; the save tasks later redraw their rows
                // from this field.
                this.userInfo = (UserInfo) AccountManager.getInstance().loginSession;
                // Rows are filled only when accountSecurity.authState is 1. Any other state shows
                // the no-info tip instead.
                if (this.userInfo.accountSecurity.authState == 1) {
                    this.setRowText(this.crAccountLname, this.userInfo.userName);
                    RealNameInfo security = this.userInfo.accountSecurity;
                    // 姓名只显示第一个字，其余用*代替
                    String realNameShow;
                    // Examples: a three-character name shows as its first character plus "**", a
                    // one-character name as "*", a name already containing * unchanged, and an
                    // empty name as 未设置 through setRowText.
                    if (StringUtils.isNotEmpty(security.realName)) {
                        if (security.realName.contains("*")) {
                            realNameShow = security.realName;
                        } else if (security.realName.length() > 1) {
                            realNameShow = security.realName.substring(0, 1)
                                    + StringUtils.repeat("*", security.realName.length() - 1);
                        } else {
                            realNameShow = "*";
                        }
                    } else {
                        realNameShow = "";
                    }
                    this.setRowText(this.crAccountUname, realNameShow);
                    // Verified accounts lose the right-side image on the name row; the click
                    // listener stays attached.
                    if (this.userInfo.accountSecurity.verified) {
                        this.crAccountUname.setImageRightVisibility(View.GONE);
                    }
                    // 18位身份证号只显示首尾各一位
                    String idCardShow = StringUtils.isNotEmpty(security.certCode)
                            ? security.certCode.length() == 18
                            ? security.certCode.substring(0, 1) + "****************" + security.certCode.substring(17)
                            : security.certCode : "";
                    // An 18-character certCode keeps only its first character and its last
                    // (substring(17)) with 16 asterisks between; any other length is shown as
                    // stored, and an empty one shows 未设置.
                    this.setRowText(this.crAccountCredentialsId, idCardShow);
                    if (this.userInfo.accountSecurity.verified) {
                        this.crAccountCredentialsId.setImageRightVisibility(View.GONE);
                    }
                    this.setRowText(this.crAccountAddr, this.userInfo.accountSecurity.address);
                    this.setRowText(this.crAccountPostcode, this.userInfo.accountSecurity.postCode);

                    // Unverified accounts see the button and tip; with refresh true the real-name
                    // flow starts at once, while QueryUserInfoTask passes false so a
                    // pull-to-refresh does not open it.
                    if (this.userInfo.accountSecurity.verified) {
                        this.btnReal.setVisibility(View.GONE);
                        this.tvTip.setVisibility(View.GONE);
                    } else {
                        this.btnReal.setVisibility(View.VISIBLE);
                        this.tvTip.setVisibility(View.VISIBLE);
                        if (refresh) {
                            this.startRealName();
                        }
                    }
                } else {
                    // Reached when authState is not 1; the rows keep whatever they showed before.
                    this.dispatchMessage("没有用户信息");
                }
            } else {
                this.dispatchMessage("请先用户登录!");
            }
        } catch (Exception ex) {
            // Any exception above, for example from a null accountSecurity or an unbound view, is
            // reported as a data error instead of propagating.
            this.dispatchMessage("数据有误!");
        }
    }

    /**
     * 设置行的值
     */
    void setRowText(MenuRowLayout rowLayout, String value) {
        // An empty value is replaced by 未设置 in the hint_bg colour and anything else is shown in
        // black_text; the save tasks call this to redraw a single row, and any exception is
        // silently dropped.
        try {
            if (StringUtils.isEmpty(value)) {
                value = "未设置";
                rowLayout.setRightTextColor(ContextCompat.getColor(baseActivity, R.color.hint_bg));
            } else {
                rowLayout.setRightTextColor(ContextCompat.getColor(baseActivity, R.color.black_text));
            }
            rowLayout.setRightText(value);
        } catch (Exception ex) {

        }
    }

    /**
     * Checks run in order: login, at least one usable card, then authInfo.tip. With an empty tip
     * the status is fetched by QueryRealNameStatusTask; otherwise lastCode "1" dispatches
     * real_check and any other code real_detail, the same messages that task sends for results 1
     * and 0.
     */
    private void startRealName() {
        if (AccountManager.getInstance().isUserLogin()) {//先登录

            // getUsableCards() must be non-empty; otherwise the user is told to bind a registered
            // card first.
            if (((UserInfo) AccountManager.getInstance().loginSession).getUsableCards().size() > 0) {//绑卡
                if (StringUtils.isEmpty(AccountManager.getInstance().authInfo.tip)) {
                    //查询实名状态
                    if (baseActivity.checkNetwork(false)) {
                        new QueryRealNameStatusTask(this, this.baseActivity).execute();
                    }
                } else if ("1".equals(AccountManager.getInstance().authInfo.lastCode)) {//实名认证中
                    this.dispatchMessage("real_check", null);
                } else {//实名详情
                    this.dispatchMessage("real_detail", null);
                }
            } else {
                baseActivity.showToast("您需要先绑定记名卡");
            }
        } else {
            baseActivity.showToast("需要用户登录");
        }
    }

}
