/*
 * Shows a real-name application form: the user picks one of the account's usable cards, enters
 * name, ID number and phone, ticks the protocol box, then submits. Tapping the card row opens a
 * popup of cards that writes the choice into selectedCard and redraws the row through
 * refreshCardView. Ticking the checkbox enables the next button and saves the agreement to JftApp
 * and the settings database. Submitting checks the inputs in order and may dispatch "real_check"
 * straight away when they equal the stored authInfo values. Otherwise it runs
 * AccountManager.applyRealNameAuth on a WeakAsyncTask and dispatches the same message on success.
 */
package cn.net.allario.android.activity.user.frag;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.activity.base.WeakAsyncTask;
import cn.net.allario.android.activity.user.JftRealProtocolActivity;
import cn.net.allario.android.app.JftApp;
import cn.net.allario.android.appsdk.open.entity.PopupMenuItem;
import cn.net.allario.android.appsdk.open.iface.OnPopupMenuItemClickListener;
import cn.net.allario.android.appsdk.open.utils.ImageUtils;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;
import cn.net.allario.android.appsdk.open.view.PopupMenu;
import cn.net.allario.android.constant.ConfigKey;
import cn.net.allario.android.database.DbManager;
import cn.net.allario.android.result.account.UserInfo;
import cn.net.allario.android.c.g.account.AccountInfo;

import java.util.List;

public class UserRealDetailFrag extends  BaseFragment{
    /**
     * Holds the account id of the chosen card, and "" when none is chosen. The popup listener
     * writes it, and refreshCardView resets it to "" when the id is no longer found in the login
     * session.
     */
    public String selectedCard = "";

    @BindView(R.id.lyt_real_card) LinearLayout lytRealCard;
    @BindView(R.id.tv_real_title) TextView tvRealTitle;
    @BindView(R.id.tv_real_content) TextView tvRealContent;
    @BindView(R.id.v_real_selector) View vRealSelector;

    @BindView(R.id.et_name) public EditFormatText etName;
    @BindView(R.id.et_person_id) public EditFormatText etPersonId;
    @BindView(R.id.et_phone) public EditFormatText etPhone;
    @BindView(R.id.cb_protocol_real) public CheckBox cbProtocol;
    @BindView(R.id.tv_protocol_real) TextView tvProtocol;

    @BindView(R.id.btn_next) Button btnNext;

    @Override
    protected final int getLayoutId() {
        return R.layout.frag_real_detail;
    }

    /**
     * Set from the inputs during submit and read by the background task, so they hold the values
     * that were checked, not the live field text.
     */
    String personName, personId, phone;
    @Override
    protected final void initViews() {
        lytRealCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                baseActivity.hideSoftInput();
                // The card picker opens only when authInfo.tip is empty and a user is logged in.
                // With a tip present, tapping the row only hides the keyboard.
                if (!StringUtils.isNotEmpty(AccountManager.getInstance().authInfo.tip) && AccountManager.getInstance().isUserLogin()) {
                    // Casts the login session to UserInfo to reach getUsableCards; the login check
                    // just before is the only guard on that cast.
                    List<AccountInfo> cards = ((UserInfo) AccountManager.getInstance().loginSession).getUsableCards();
                    // With one card or none there is nothing to choose, so no menu is built.
                    if (cards.size() > 1) {
                        PopupMenu menu = new PopupMenu(baseActivity, "选择认证记名卡");
                        for (int i = 0; i < cards.size(); i++){
                            AccountInfo card = cards.get(i);
                            // Each menu item's id is its list index and its label is the account
                            // id. The third argument is true only for the card that is already
                            // selected.
                            PopupMenuItem item = menu.add(i, card.accountId, card.accountId.equals(selectedCard));
                            if (card.verified) {
                                item.setIcon(ImageUtils.getDrawable(baseActivity, R.drawable.kahao));
                            }
                            else {
                                item.setIcon(ImageUtils.getDrawable(baseActivity, R.drawable.myjftcard));
                            }
                            // The item's value is the account id, which the selection listener
                            // below copies into selectedCard.
                            item.setValue(card.accountId);
                        }
                        menu.setOnPopupMenuItemSelectedListener(new OnPopupMenuItemClickListener() {
                            @Override
                            public final int onPopupMenuItemClick(PopupMenuItem item) {
                                selectedCard = item.getValue();
                                refreshCardView();
                                return 1;
                            }
                        });
                        menu.show();
                    }
                }
            }
        });

        // Each field gets an input mode and two numeric limits; the ID field is given 18 for both
        // limits.
        etName.setInputMode("", 2, 20);
        etPersonId.setInputMode("person_id", 18, 18);
        etPhone.setInputMode("mobile_no", 0, 0);

        cbProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The next button stays usable only while the box is ticked. The agreement is kept
                // as the string "true" or "false", both in JftApp and in the settings store.
                btnNext.setEnabled(isChecked);
                JftApp app = JftApp.getInstance();
                if (isChecked) {
                    app.agreeRealProtocol = "true";
                }
                else {
                    app.agreeRealProtocol = "false";
                }
                DbManager.getInstance().saveSetting(ConfigKey.AgreeRealProtocol.keyId, app.agreeRealProtocol);
            }
        });

        tvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                openActivity(JftRealProtocolActivity.class);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    baseActivity.hideSoftInput();

                    // Checks run in the order card, name, ID, phone. The first failure shows a
                    // toast, focuses that field where there is one, and stops without any network
                    // call.
                    if (StringUtils.isEmpty(selectedCard)) {
                        baseActivity.showToast("请选择绑定的记名卡");
                        return;
                    }

                    // An empty getValue() with non-empty raw text means the entry was rejected.
                    // That case gets the "enter correctly" toast; truly empty text gets the
                    // "please enter" toast. The same pattern repeats for ID and phone.
                    personName = etName.getValue();
                    if (StringUtils.isEmpty(personName)) {
                        if (StringUtils.isEmpty(etName.getText().toString())) {
                            baseActivity.showToast("请输入持卡人真实姓名!");
                        }
                        else {
                            baseActivity.showToast("请正确输入持卡人真实姓名!");
                        }
                        etName.requestFocus();
                        return;
                    }

                    personId = etPersonId.getValue();
                    if (StringUtils.isEmpty(personId)) {
                        if (StringUtils.isEmpty(etPersonId.getText().toString())) {
                            baseActivity.showToast("请输入持卡人身份证号码!");
                        }
                        else {
                            baseActivity.showToast("请正确输入持卡人身份证号码!");
                        }
                        etPersonId.requestFocus();
                        return;
                    }

                    phone = etPhone.getValue();
                    if (StringUtils.isEmpty(phone)) {
                        if (StringUtils.isEmpty(etPhone.getText().toString())) {
                            baseActivity.showToast("请输入在缴费通预留手机号!");
                        }
                        else {
                            baseActivity.showToast("请正确输入在缴费通预留手机号!");
                        }
                        etPhone.requestFocus();
                        return;
                    }

                    // Details match the stored application: skip resubmitting
                    if (StringUtils.isNotEmpty(AccountManager.getInstance().authInfo.tip) && "0".equals(AccountManager.getInstance().authInfo.lastCode) &&
                            selectedCard.equals(AccountManager.getInstance().authInfo.phone) && personName.equals(AccountManager.getInstance().authInfo.channel) &&
                            personId.equals(AccountManager.getInstance().authInfo.code) && phone.equals(AccountManager.getInstance().authInfo.sendText)) {
                        // Reached only when tip is non-empty, lastCode is "0" and all four inputs
                        // match. The pairs are selectedCard with authInfo.phone, name with
                        // channel, ID with code and phone with sendText. It dispatches the same
                        // message as a successful submission.
                        dispatchMessage("real_check", null);
                        return;
                    }

                    // Without network the method returns quietly before the waiting dialog is
                    // shown, so no dialog is left open.
                    if (!baseActivity.checkNetwork(false)) {
                        return;
                    }

                    // onTaskResult dismisses this dialog on every outcome.
                    showWaitingDialog("请稍候...");

                    // The task is handed the activity as its target; a null target in either
                    // callback means the activity is no longer available.
                    new WeakAsyncTask<Void, Void, Integer, BaseActivity>(baseActivity) {
                        @Override
                        protected final Integer runInBackground(BaseActivity target) {
                            // The result codes are 1 when the application succeeds and 0 when it
                            // is refused or the target is gone. They are -1 when applyRealNameAuth
                            // throws.
                            int ret = 0;
                            if (target != null) {
                                try {
                                    if (AccountManager.getInstance().applyRealNameAuth(selectedCard, personName, personId, phone)) {
                                        ret = 1;
                                    }
                                }
                                catch (Exception e) {
                                    ret = -1;
                                }
                            }
                            return ret;
                        }

                        @Override
                        protected final void onTaskResult(BaseActivity target, Integer ret) {
                            // The dialog is dismissed before the target is checked, so it closes
                            // on every path.
                            dismissWaitingDialog();
                            if (target != null) {
                                switch (ret) {
                                    case 1:
                                        dispatchMessage("real_check", null);
                                        break;
                                    case 0:
                                        // On 0 the message is read from
                                        // AccountManager.resultMessage instead of a fixed text.
                                        baseActivity.showPayResultTip(AccountManager.getInstance().resultMessage);
                                        break;
                                    // Covers -1, the exception case, with a generic "failed"
                                    // toast.
                                    default:
                                        baseActivity.showToast("执行失败");
                                        break;
                                }
                            }
                            else {
                                baseActivity.finish();
                            }
                        }
                    }.execute();
                }
                catch (Exception e) {
                }
            }
        });
    }

    /**
     * Redraws the card row from selectedCard. When nothing is chosen, or the id is not found in
     * the session (then selectedCard is cleared), it shows the "bind a new card" prompt with the
     * selector visible. Otherwise the title is "主卡" for a verified card and "副卡" for an unverified
     * one, and the content is the account id.
     */
    public final void refreshCardView() {
        if (StringUtils.isEmpty(selectedCard)) {
            tvRealTitle.setText("");
            tvRealContent.setText("绑定新的记名卡");
            vRealSelector.setVisibility(View.VISIBLE);
        }
        else {
            AccountInfo card = AccountManager.getInstance().loginSession.findCard(selectedCard);
            if (card == null) {
                selectedCard = "";
                tvRealTitle.setText("");
                tvRealContent.setText("绑定新的记名卡");
                vRealSelector.setVisibility(View.VISIBLE);
            }
            else {
                if (card.verified) {
                    tvRealTitle.setText("主卡");
                }
                else {
                    tvRealTitle.setText("副卡");
                }
                tvRealContent.setText(card.accountId);
                // The selector is shown only when more than one usable card exists, the same
                // threshold the click handler uses to open the popup.
                if (((UserInfo) AccountManager.getInstance().loginSession).getUsableCards().size() > 1) {
                    vRealSelector.setVisibility(View.VISIBLE);
                }
                else {
                    vRealSelector.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * These BaseFragment hooks are overridden with empty bodies; the fragment keeps no resources
     * and loads nothing on show.
     */
    @Override
    protected final void releaseResources(){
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
}
