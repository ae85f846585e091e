/*
 * Drives the card-check step of the security flow. The host calls init with a VerifyCode record, a
 * card number and the button labels. The next button sends that card number, the typed card
 * password and, when that row is shown, an ID number to SecurityManager.verifyMainCard on a
 * background AsyncTask. Result 1 reports "ok" to the host through dispatchMessage, 0 shows the
 * manager's message, and any other value, including -1 after an exception, only dismisses the
 * waiting dialog. The prev button just dispatches "prev".
 */
package cn.net.allario.android.activity.safe.frag;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.SecurityManager;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;
import cn.net.allario.android.model.verify.VerifyCode;

public class CheckCardFrag extends BaseFragment {
    @Override
    protected final int getLayoutId() {
        return R.layout.frag_safe_check_card;
    }


    @BindView(R.id.et_check_id) public EditFormatText etCheckId;
    @BindView(R.id.et_check_pwd) public EditFormatText etCheckPwd;
    @BindView(R.id.et_person_id) public EditFormatText etPersonId;
    @BindView(R.id.lyt_person_id) public LinearLayout lytPersonId;
    @BindView(R.id.btn_prev) public Button btnPrev;
    @BindView(R.id.btn_next) public Button btnNext;

    /**
     * Only init sets these two fields, and the next request reads them, so init must run before
     * next is clicked.
     */
    public VerifyCode codeInfo;
    public String cardNo;

    @Override
    protected final void initViews() {
        //init text
        etCheckId.setInputMode("card_no", 0, 0);
        // The card number field only displays the number; the request sends the cardNo field, not
        // this field's text.
        etCheckId.setReadOnly(true);
        etCheckPwd.setInputMode("card_pwd", 0, 0);
        etPersonId.setInputMode("person_id", 0, 0);
        etCheckId.setText("");
        etCheckPwd.setText("");
        // Hidden until init gets a locked record; while hidden, "0" is sent.
        lytPersonId.setVisibility(View.GONE);

        //init click
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dispatchMessage("prev", null);
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    baseActivity.hideSoftInput();
                    // Only an empty password is rejected here; the request runs only when it is
                    // non-empty.
                    final String cardPasswd = etCheckPwd.getValue();
                    if (StringUtils.isEmpty(cardPasswd)) {
                        baseActivity.showToast("请正确输入卡密码!");
                        return;
                    }
                    String personId = "0";
                    if (lytPersonId.getVisibility() == View.VISIBLE) {
                        personId = etPersonId.getValue();
                        if (StringUtils.isEmpty(personId)) {
                            baseActivity.showToast("请正确输入身份证号!");
                            return;
                        }
                    }
                    // A never-reassigned copy, because the anonymous AsyncTask can only capture
                    // effectively final variables.
                    final String finalPersonId = personId;
                    // Without a passing network check, neither the dialog nor the request starts.
                    if (baseActivity.checkNetwork(false)) {
                        showWaitingDialog("请稍候...");
                        new AsyncTask<Void, Void, Integer>() {
                            @Override
                            protected final Integer doInBackground(Void... params) {
                                return verifyCard();
                            }

                            private Integer verifyCard() {
                                // Left at -1 if verifyMainCard throws, which onPostExecute treats
                                // as neither 1 nor 0.
                                Integer result = -1;
                                try {
                                    SecurityManager manager = SecurityManager.InstanceHolder.getInstance();
                                    result = manager.verifyMainCard(codeInfo, cardNo, cardPasswd, finalPersonId);
                                } catch (Exception ignore) {
                                }
                                return result;
                            }

                            @Override
                            protected final void onPostExecute(Integer result) {
                                dismissWaitingDialog();
                                // 1 hands off to the host with "ok"; 0 shows the text the manager
                                // singleton holds in message.
                                if (result == 1) {
                                    dispatchMessage("ok", null);
                                } else if (result == 0) {
                                    baseActivity.showToast(SecurityManager.InstanceHolder.getInstance().message);
                                }
                            }
                        }.execute();
                    }
                } catch (Exception e) {
                }
            }
        });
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

    @Override
    protected final void releaseResources() {
    }

    /**
     * Sets the record and card number used by next, shows the card number and clears the
     * password; the ID field shows for a locked record. An empty previous hides the prev button;
     * an empty next falls back to the default label.
     */
    public final void init(VerifyCode code, String cardNo, String previous, String next) {
        // code must not be null, since its locked flag is read below.
        codeInfo = code;
        this.cardNo = cardNo;
        etCheckId.setText(cardNo);
        etCheckPwd.setText("");
        // A locked record (account security on) also needs the ID number, as in CheckBindFrag.
        lytPersonId.setVisibility(code.locked ? View.VISIBLE : View.GONE);
        // The ID field is cleared on every init, visible or not, so a new record starts with an
        // empty ID.
        etPersonId.setText("");
        if (StringUtils.isEmpty(previous)) {
            btnPrev.setText("");
            btnPrev.setVisibility(View.GONE);
        } else {
            btnPrev.setText(previous);
            btnPrev.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isEmpty(next)) {
            btnNext.setText("下一步");
        } else {
            btnNext.setText(next);
        }
        // Next is made visible on every init, whatever label it gets.
        btnNext.setVisibility(View.VISIBLE);
    }
}
