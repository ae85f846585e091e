/*
 * Checks the user's answer to one chosen security question with the server, optionally preceded by
 * an identity check. startVerify stores account, identity and verifyCode and sets needVerify, so
 * the next submission first calls requestQuestionVerify; startCheck clears the flag and goes
 * straight to verifySecurityQuestion. Both put the base class into check mode with caller-supplied
 * button labels. onNext runs the calls on a background task and reports "ok" on success, while
 * onPrevious just forwards "prev".
 */
package cn.net.allario.android.activity.safe.frag;

import android.os.AsyncTask;

import cn.net.allario.android.account.SecurityManager;
import cn.net.allario.android.activity.safe.frag.base.SafeQuesFrag;

/**
 * 用户安全问题验证
 */
public final class SafeQuesVerifyFrag extends SafeQuesFrag {

    String account;
    String identity;
    String verifyCode;
    boolean needVerify = false;

    /**
     * 开始安全问题验证（先进行身份校验）
     */
    public final void startVerify(String account, String identity, String verifyCode, String prevText, String nextText) {
        this.account = account;
        this.identity = identity;
        this.verifyCode = verifyCode;
        needVerify = true;

        setTitle("问题:");
        startCheckMode(prevText, nextText);
    }

    /**
     * 仅做本地安全问题验证
     */
    public final void startCheck(String prevText, String nextText) {
        needVerify = false;

        setTitle("问题:");
        startCheckMode(prevText, nextText);
    }

    /**
     * SafeQuesFrag消息派发
     */
    @Override
    public final void onPrevious() {
        dispatchMessage("prev", null);
    }

    @Override
    public final void onNext() {
        // Without a network nothing happens; the answer already stored on currentQuestion stays
        // for the next press.
        if (baseActivity.checkNetwork(false)) {
            showWaitingDialog("请稍候...");
            (new AsyncTask() {
                @Override
                protected final Object doInBackground(Object[] args) {
                    return verifyInBackground();
                }

                @Override
                protected final void onPostExecute(Object result) {
                    Integer result2 = (Integer) result; // result==0,验证失败; result==1,验证成功
                    dismissWaitingDialog();
                    // A -1 result, left when a call threw, only closes the dialog.
                    if (result2 == 1)
                        dispatchMessage("ok", null);
                    else if (result2 == 0)
                        baseActivity.showToast(SecurityManager.InstanceHolder.getInstance().message);
                }

                // 执行安全验证
                private Integer verifyInBackground() {
                    Integer errorCode = -1;
                    try {
                        // A successful identity check clears the flag, so a retry after a wrong
                        // answer only repeats the question check; a failed identity check sets 0,
                        // which skips the question check.
                        if (needVerify) {
                            if (1 == SecurityManager.InstanceHolder.getInstance().requestQuestionVerify(account, identity, verifyCode))
                                needVerify = false;
                            else
                                errorCode = 0;
                        }

                        if (errorCode == -1) {
                            errorCode = SecurityManager.InstanceHolder.getInstance().verifySecurityQuestion(currentQuestion);
                        }
                    } catch (Exception e) {
                    }
                    return errorCode;
                }
            }).execute();
        }
    }
}
