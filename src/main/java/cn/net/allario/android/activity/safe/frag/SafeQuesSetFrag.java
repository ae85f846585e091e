/*
 * Drives a three-step setup in which the user picks three different security questions from the
 * stored list, answers each, and submits them for the account named by userName. The private step
 * field (1 to 3) tracks the question being edited, and each question's score in the base class
 * records the step it was assigned to, which links steps to questions. startSetup must run first:
 * step stays 0 until then, and both switch statements ignore 0. On the last step the answers are
 * sent from a background task, and success is reported with an "ok" message carrying them as sq1,
 * sq2 and sq3.
 */
package cn.net.allario.android.activity.safe.frag;

import android.os.AsyncTask;

import cn.net.allario.android.account.SecurityManager;
import cn.net.allario.android.activity.safe.frag.base.SafeQuesFrag;

import java.util.HashMap;

/**
 * 安全问题设置
 */
public final class SafeQuesSetFrag extends SafeQuesFrag {

    String userName;

    /**
     * 开始安全问题设置
     */
    public final void startSetup(String userName) {
        // Kept for the submit call in saveInBackground; startSetMode then shows the first question
        // with only a "下一题" button.
        this.userName = userName;

        startSetMode();
        step = 1;
        setTitle("问题一:");
    }

    @Override
    public final void onPrevious() {
        // Going back does not record the step being left; it only reselects the question already
        // tagged with the earlier step, found by its score, and nothing changes if no question
        // holds that state.
        int index;
        switch (step) {
            case 1:
                break;
            case 2:
                index = findIndexByState(1);
                if (index >= 0) {
                    selectQuestion(index);
                    step = 1;
                    setTitle("问题一:");
                    updateButtons("", "下一题");
                }
                break;
            case 3:
                index = findIndexByState(2);
                if (index >= 0) {
                    selectQuestion(index);
                    step = 2;
                    setTitle("问题二:");
                    updateButtons("上一题", "下一题");
                }
                break;
        }
    }

    @Override
    public final void onNext() {
        switch (step) {
            case 1:
                // setCurrentState tags the shown question with this step and clears the tag from
                // any other question, so re-answering after going back moves the tag instead of
                // duplicating it.
                if (setCurrentState(step)) {
                    step = 2;
                    setTitle("问题二:");
                    // -1 picks the first question whose score is still 0, so the next step opens
                    // on an unused question; e.g. with A tagged 1, B is shown.
                    selectQuestion(-1);
                    updateButtons("上一题", "下一题");
                }
                break;
            case 2:
                if (setCurrentState(step)) {
                    step = 3;
                    setTitle("问题三:");
                    selectQuestion(-1);
                    updateButtons("上一题", "提交");
                }
                break;
            case 3:
                // The third question is tagged before the network check, so a failed check still
                // leaves it tagged 3 and the user can simply press again.
                if (setCurrentState(step) && baseActivity.checkNetwork(false)) {
                    // 保存问题
                    showWaitingDialog("请稍候...");
                    (new AsyncTask() {
                        @Override
                        protected final Object doInBackground(Object[] args) {
                            return saveInBackground();
                        }

                        @Override
                        protected final void onPostExecute(Object result) {
                            Integer result2 = (Integer) result; // result==0,保存失败; result==1,保存成功
                            dismissWaitingDialog();
                            // A -1 result, left when the call threw, only closes the dialog, with
                            // no toast and no message.
                            if (result2 == 1) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("sq1", findByState(1));
                                map.put("sq2", findByState(2));
                                map.put("sq3", findByState(3));
                                dispatchMessage("ok", map);
                            } else if (result2 == 0)
                                baseActivity.showToast(SecurityManager.InstanceHolder.getInstance().message);
                        }

                        private Integer saveInBackground() {
                            // Stays -1 when setSecurityQuestions throws, which keeps that case
                            // apart from the 0 and 1 results.
                            Integer errorCode = -1;
                            try {
                                errorCode = SecurityManager.InstanceHolder.getInstance().setSecurityQuestions(findByState(1), findByState(2), findByState(3), userName);
                            } catch (Exception e) {
                            }
                            return errorCode;
                        }
                    }).execute();
                }
                break;
        }
    }

    /**
     * 步骤, 1:问题一; 2:问题二; 3:问题三
     */
    private int step;

}
