/*
 * Runs the account screen: it shows who is signed in and sends menu rows to the contact binding,
 * password and security-question screens. initViews wires every row and the exit button once.
 * refreshUserInfo later fills the header and shows or hides rows according to the kind of login
 * AccountManager reports, so the click handlers depend on that state. The header reacts only after
 * refreshUserInfo has made vPersonSelector visible. Logout is confirmed in a dialog, posted as a
 * LoginEvent on the default EventBus, and the host activity is then finished.
 */
package cn.net.allario.android.activity.user.frag;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.activity.safe.bind.BindActivity;
import cn.net.allario.android.activity.safe.pwd.ModifyCardPwdActivity;
import cn.net.allario.android.activity.safe.pwd.UserPwdSetActivity;
import cn.net.allario.android.activity.safe.ques.SafeQuesSetActivity;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.iface.OnMenuRowClickListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.MenuRowLayout;
import cn.net.allario.android.event.LoginEvent;
import cn.net.allario.android.result.account.AttachInfo;
import cn.net.allario.android.result.account.UserInfo;
import cn.net.allario.android.model.sms.RealNameInfo;

import org.greenrobot.eventbus.EventBus;

public class UserIndexFrag extends BaseFragment {
    /**
     * Avatar choices computed in refreshUserInfo. UNKNOW selects the default avatar. The gender
     * string "1" maps to PERSON_SEX_MAN (0) and "0" maps to PERSON_SEX_WOMAN (1), so these values
     * are not the same as the gender digits.
     */
    private static final int PERSON_SEX_UNKNOW = -1;
    private static final int PERSON_SEX_MAN = 0;
    private static final int PERSON_SEX_WOMAN = 1;

    @BindView(R.id.iv_person)
    ImageView ivPerson;
    @BindView(R.id.tv_person_name)
    TextView tvPersonName;
    @BindView(R.id.tv_person_real)
    TextView tvPersonReal;
    @BindView(R.id.v_person_selector)
    View vPersonSelector;
    @BindView(R.id.lyt_person)
    LinearLayout lytPerson;
    @BindView(R.id.cr_account_phone)
    MenuRowLayout crAccountPhone;
    @BindView(R.id.cr_account_email)
    MenuRowLayout crAccountEmail;
    @BindView(R.id.cr_user_pwd)
    MenuRowLayout crUserPwd;
    @BindView(R.id.cr_card_pwd)
    MenuRowLayout crCardPwd;
    @BindView(R.id.cr_safe)
    MenuRowLayout crSafe;
    @BindView(R.id.btn_exit)
    Button btnExit;
    @BindView(R.id.tv_tip)
    TextView tvTip;

    @Override
    protected final int getLayoutId() {
        return R.layout.frag_user_index;
    }

    @Override
    protected final void initViews() {
        // The header acts as a button only while vPersonSelector is visible. refreshUserInfo makes
        // it visible only for a full user login, so for an attach login or an unregistered state a
        // click is ignored.
        lytPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vPersonSelector.getVisibility() == View.VISIBLE) {
                    dispatchMessage("person", null);
                }
            }
        });
        crAccountPhone.setSimpleFormat("手机", "", false);
        // Binding a phone needs a network and a login. The "mode" extra "mobile" tells
        // BindActivity what to bind, and the email row below sends "email" to the same activity.
        // Any exception inside the handler is caught and dropped, so a failing click does nothing.
        crAccountPhone.setMenuRowClickListener(new OnMenuRowClickListener() {
            @Override
            public void onRowClick(View rowView) {
                try {
                    if (baseActivity.checkNetwork(false)) {
                        if (AccountManager.getInstance().isLoggedIn()) {
                            Intent intent = new Intent(baseActivity, BindActivity.class);
                            intent.putExtra("mode", "mobile");
                            startActivity(intent);
                        } else {
                            baseActivity.showToast("请先登录!");
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        crAccountEmail.setSimpleFormat("电子邮箱", "", false);
        crAccountEmail.setMenuRowClickListener(new OnMenuRowClickListener() {
            @Override
            public void onRowClick(View rowView) {
                try {
                    if (baseActivity.checkNetwork(false)) {
                        if (AccountManager.getInstance().isLoggedIn()) {
                            Intent intent = new Intent(baseActivity, BindActivity.class);
                            intent.putExtra("mode", "email");
                            startActivity(intent);
                        } else {
                            baseActivity.showToast("请先登录!");
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        crUserPwd.setSimpleFormat("用户密码设置", "", true);
        // Unlike the two binding rows, the password and security rows check only the network, not
        // the login state, before opening their screen.
        crUserPwd.setMenuRowClickListener(new OnMenuRowClickListener() {
            @Override
            public void onRowClick(View rowView) {
                try {
                    if (baseActivity.checkNetwork(false)) {
                        openActivity(UserPwdSetActivity.class);
                    }
                } catch (Exception e) {
                }
            }
        });
        crCardPwd.setSimpleFormat("卡密码修改", "", true);
        crCardPwd.setMenuRowClickListener(new OnMenuRowClickListener() {
            @Override
            public void onRowClick(View rowView) {
                try {
                    if (baseActivity.checkNetwork(false)) {
                        openActivity(ModifyCardPwdActivity.class);
                    }
                } catch (Exception e) {
                }
            }
        });
        crSafe.setSimpleFormat("安全设置", "", true);
        crSafe.setMenuRowClickListener(new OnMenuRowClickListener() {
            @Override
            public void onRowClick(View rowView) {
                try {
                    if (baseActivity.checkNetwork(false)) {
                        openActivity(SafeQuesSetActivity.class);
                    }
                } catch (Exception e) {
                }
            }
        });
        // The confirm callback posts the logout event first and then finishes baseActivity. The
        // cancel callback only cancels the dialog and leaves the account as it was.
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog.showCheckDlg(baseActivity, "提示", "确定要退出当前账号?", "退出登录", "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EventBus.getDefault().post(new LoginEvent("logout"));
                                baseActivity.finish();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
            }
        });
    }

    /**
     * The four lifecycle hooks are empty: this fragment loads nothing itself, and its header and
     * rows change only through refreshUserInfo.
     */
    @Override
    protected final void releaseResources() {
        // Do Nothing
    }

    @Override
    protected final void loadData() {
        // Do Nothing
    }

    @Override
    protected final void onShow() {
        // Do Nothing
    }

    @Override
    protected final void onHide() {
        // Do Nothing
    }

    /***
     * 更新界面显示
     */
    public final void refreshUserInfo() {
        // Chooses one of four states. A full user login fills the header and rows from UserInfo.
        // An attach login shows the name marked 副卡 and hides every row. Any other logged-in state
        // shows the card image, 未注册 and the tip. With no login it only dispatches a message. Any
        // exception, such as a session of the wrong class for the cast, is reported as 数据有误! and
        // not passed on.
        try {
            if (AccountManager.getInstance().isLoggedIn()) {
                if (AccountManager.getInstance().isUserLogin()) {
                    // 用户登录
                    UserInfo loginInfo = (UserInfo) AccountManager.getInstance().loginSession;
                    // 更新用户性别
                    String gender = "";
                    // Gender is derived only for a verified 居民身份证 with an 18-character number;
                    // otherwise gender stays empty and the default avatar is used. A null
                    // accountSecurity throws here and ends in the outer catch.
                    RealNameInfo realName = loginInfo.accountSecurity;
                    if (realName.verified && StringUtils.isNotEmpty(realName.certCode) &&
                            "居民身份证".equals(realName.idType) && realName.certCode.length() == 18) {
                        // 居民二代身份证 性别 男：1、 3、 5、 7、 9 女：零、2、4、6、8
                        gender = realName.certCode.substring(16, 17);
                        // substring(16, 17) takes the 17th character, the one before the last.
                        // Example: a 7 there gives "1", then PERSON_SEX_MAN and user_man_64. A 4
                        // gives "0", PERSON_SEX_WOMAN and user_woman_64. A letter gives "" and the
                        // default avatar.
                        if ("1".equals(gender) || "3".equals(gender) || "5".equals(gender) || "7".equals(gender) || "9".equals(gender)) {
                            gender = "1";
                        } else if ("0".equals(gender) || "2".equals(gender) || "4".equals(gender) || "6".equals(gender) || "8".equals(gender)) {
                            gender = "0";
                        } else {
                            gender = "";
                        }
                    }
                    int sex = PERSON_SEX_UNKNOW;
                    // A switch on a String needs a non-null value; gender starts as "" so it is
                    // never null here. Any value other than "1" or "0" leaves sex at
                    // PERSON_SEX_UNKNOW.
                    switch (gender) {
                        case "1":
                            sex = PERSON_SEX_MAN;
                            break;
                        case "0":
                            sex = PERSON_SEX_WOMAN;
                            break;
                    }
                    switch (sex) {
                        case PERSON_SEX_MAN:
                            ivPerson.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.user_man_64));
                            break;
                        case PERSON_SEX_WOMAN:
                            ivPerson.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.user_woman_64));
                            break;
                        default:
                            ivPerson.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.touxiang));
                            break;
                    }
                    tvPersonName.setText(loginInfo.userName);
                    // The verified flag drives the status text even when no gender was derived.
                    // For example, a verified id of another idType shows 已实名认证 with the default
                    // avatar.
                    if (loginInfo.accountSecurity.verified) {
                        tvPersonReal.setText("已实名认证");
                    } else {
                        tvPersonReal.setText("未实名认证");
                    }
                    vPersonSelector.setVisibility(View.VISIBLE);
                    crAccountPhone.setContent(loginInfo.mobile, true, true, "未设置");
                    crAccountEmail.setContent(loginInfo.email, true, true, "未设置");
                    crUserPwd.setVisibility(View.VISIBLE);
                    crCardPwd.setVisibility(View.VISIBLE);
                    // The security row appears only if the user already has a security question,
                    // so SafeQuesSetActivity can be reached only then.
                    if (loginInfo.hasSafeQuestion) {
                        crSafe.setVisibility(View.VISIBLE);
                    } else {
                        crSafe.setVisibility(View.GONE);
                    }
                    tvTip.setVisibility(View.GONE);
                } else if (AccountManager.getInstance().isAttachLogin()) {
                    // 副卡登录
                    ivPerson.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.touxiang));
                    // loginSession is cast to AttachInfo, so it must match the login kind
                    // AccountManager reports. A mismatch throws ClassCastException and ends in the
                    // outer catch.
                    AttachInfo loginInfo = (AttachInfo) AccountManager.getInstance().loginSession;
                    tvPersonName.setText(loginInfo.userName);
                    tvPersonReal.setText("副卡");
                    // Hiding vPersonSelector also turns off the header click set up in initViews.
                    vPersonSelector.setVisibility(View.GONE);
                    crAccountPhone.setVisibility(View.GONE);
                    crAccountEmail.setVisibility(View.GONE);
                    crUserPwd.setVisibility(View.GONE);
                    crCardPwd.setVisibility(View.GONE);
                    crSafe.setVisibility(View.GONE);
                    tvTip.setVisibility(View.GONE);
                } else {
                    // Logged in but neither a user nor an attach login: only the card image, the
                    // 未注册 label and the tip are shown.
                    ivPerson.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.jftcard));
                    tvPersonName.setText("");
                    tvPersonReal.setText("未注册");
                    vPersonSelector.setVisibility(View.GONE);
                    crAccountPhone.setVisibility(View.GONE);
                    crAccountEmail.setVisibility(View.GONE);
                    crUserPwd.setVisibility(View.GONE);
                    crCardPwd.setVisibility(View.GONE);
                    crSafe.setVisibility(View.GONE);
                    tvTip.setVisibility(View.VISIBLE);
                }
            } else {
                // Not logged in: no view is changed, so the screen keeps whatever the previous
                // call set.
                dispatchMessage("请先登录!");
            }
        } catch (Exception e) {
            dispatchMessage("数据有误!");
        }
    }
}
