/*
 * Changes a numeric card password. The form checks the card number and both password entries
 * locally, then calls SecurityManager.updateCardPassword on an AsyncTask background thread. On
 * success it dispatches "ok" with card_no, old_pwd and new_pwd. A result of 3 shows the message,
 * opens LoginActivity and dispatches "重新登录". resetForm pre-fills the card number and clears the
 * three password fields.
 */
package cn.net.allario.android.activity.safe.frag;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.SecurityManager;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.activity.login.LoginActivity;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改卡密码
 */
public class ModifyCardPwdFrag extends BaseFragment {
    @BindView(R.id.et_card_no)
    EditFormatText etCardNo;
    @BindView(R.id.et_pwd_old)
    EditFormatText etPwdOld;
    @BindView(R.id.et_pwd_new1)
    EditFormatText etPwdNew1;
    @BindView(R.id.et_pwd_new2)
    EditFormatText etPwdNew2;
    @BindView(R.id.btn_update_pwd)
    Button btnUpdatePwd;

    @Override
    protected final int getLayoutId() {
        return R.layout.frag_safe_pwd_modify_card;
    }

    @Override
    protected final void initViews() {
        etCardNo.setInputMode("group_no", 12, 14);
        etPwdOld.setInputMode("number", 6, 8);
        etPwdNew1.setInputMode("number", 6, 8);
        etPwdNew2.setInputMode("number", 6, 8);

        btnUpdatePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // When the network check fails the click does nothing further; updateCardPwd
                // repeats the check before sending.
                if (baseActivity.checkNetwork(false)) {
                    try {
                        String cardNo = etCardNo.getValue();
                        if (StringUtils.isEmpty(cardNo) || !StringUtils.isNumber(cardNo)) {
                            baseActivity.showToast("请正确输入卡号!");
                            return;
                        }
                        // Only 10- or 12-digit card numbers are accepted.
                        if (cardNo.length() != 10 && cardNo.length() != 12) {
                            baseActivity.showToast("卡号长度不正确!");
                            return;
                        }

                        String oldPwd = etPwdOld.getValue();
                        if (StringUtils.isEmpty(oldPwd) || !StringUtils.isNumber(oldPwd)) {
                            baseActivity.showToast("请正确输入原密码!");
                            return;
                        }
                        // The card number and password together must be 18 digits: a 10-digit card
                        // needs an 8-digit password and a 12-digit card a 6-digit one. For
                        // example, card length 12 with password length 8 gives 20 and is rejected.
                        if (cardNo.length() + oldPwd.length() != 18) {
                            baseActivity.showToast("原密码长度不正确!");
                            return;
                        }

                        String newPwd1 = etPwdNew1.getValue();
                        if (StringUtils.isEmpty(newPwd1) || !StringUtils.isNumber(newPwd1)) {
                            baseActivity.showToast("请正确输入新密码!");
                            return;
                        }
                        if (cardNo.length() + newPwd1.length() != 18) {
                            baseActivity.showToast("新密码长度不正确!");
                            return;
                        }
                        // A new password identical to the old one is refused before the
                        // confirmation is read.
                        if (newPwd1.equals(oldPwd)) {
                            baseActivity.showToast("与原密码相同，不需要修改!");
                            return;
                        }

                        String newPwd2 = etPwdNew2.getValue();
                        // The confirmation is only checked for emptiness; the equality test below
                        // also makes it numeric and of the right length.
                        if (StringUtils.isEmpty(newPwd2)) {
                            baseActivity.showToast("请再次正确输入新密码!");
                            return;
                        }
                        if (!newPwd1.equals(newPwd2)) {
                            baseActivity.showToast("第二次输入的密码与第一次输入的不相同,请再次正确输入新密码!");
                            return;
                        }

                        updateCardPwd(cardNo, oldPwd, newPwd1);
                    } catch (Exception ex) {
                    }
                }
            }
        });
    }

    private void updateCardPwd(final String cardNo, final String oldPwd, final String newPwd) {
        if (baseActivity.checkNetwork(false)) {
            showWaitingDialog("请稍候...");
            new AsyncTask() {
                @Override
                protected final Object doInBackground(Object[] params) {
                    return requestChangePwd();
                }

                @Override
                protected final void onPostExecute(Object result) {
                    Integer nRet = (Integer) result;
                    dismissWaitingDialog();
                    try {
                        // 1 is success. Any other non-negative code shows the manager's message,
                        // and 3 also sends the user to log in again. A negative result, such as
                        // the -1 left by a caught exception, closes the dialog silently.
                        if (nRet == 1) {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("card_no", cardNo);
                            params.put("old_pwd", oldPwd);
                            params.put("new_pwd", newPwd);
                            // The host receives the card number and both passwords only after the
                            // server accepted the change.
                            dispatchMessage("ok", params);
                        } else if (nRet >= 0) {
                            baseActivity.showToast(SecurityManager.InstanceHolder.getInstance().message);
                            if (nRet == 3) {
                                openActivity(LoginActivity.class);
                                dispatchMessage("重新登录");
                            }
                        }
                    } catch (Exception ex) {
                    }
                }

                private Integer requestChangePwd() {
                    Integer nRet = -1;
                    try {
                        // "FFFF" is passed as the fourth argument; the form has no captcha of its
                        // own.
                        nRet = SecurityManager.InstanceHolder.getInstance().updateCardPassword(cardNo, oldPwd, newPwd, "FFFF");
                    } catch (Exception ex) {
                    }
                    return nRet;
                }
            }.execute();
        }
    }

    @Override
    protected final void loadData() {

    }

    /**
     * A null or empty cardNo clears the card field. The password fields are always cleared.
     */
    public final void resetForm(String cardNo) {
        if (StringUtils.isNotEmpty(cardNo)) {
            etCardNo.setText(cardNo);
        } else {
            etCardNo.setText("");
        }
        etPwdOld.setText("");
        etPwdNew1.setText("");
        etPwdNew2.setText("");
    }

    @Override
    protected final void onShow() {

    }

    @Override
    protected final void onHide() {

    }

    @Override
    protected final void releaseResources() {

    }

}
