/*
 * Shows a bill-query form for the current fee type, next to a list of frequently used numbers that
 * the inherited initList and loadFreqList manage. All form state lives in the shared
 * FeeService.Holder instance. The area and type pickers change the project's selected group and
 * option, the number and name fields are copied into payState.config.target, and queryBill runs on
 * a background thread. initFeeForm must run after a fee type has been set: it sets up the input
 * for that type, refreshes the views and then loads the frequent list. A verification code is
 * asked for only when the user is not logged in.
 */
package cn.net.allario.android.activity.fee.frag;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.FeeService;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;
import cn.net.allario.android.result.fee.FeeQueryResult;

/**
 * 公共缴费查询 - 带常用号码
 */
public class CommonFeeQueryWithFreqFrag extends BaseFreqFrag {

    /**
     * ButterKnife fills these fields from the layout's ids, and they stay null until the views are
     * bound.
     */
    @BindView(R.id.tv_area_content)
    TextView tvAreaContent;
    @BindView(R.id.v_area_selector)
    View vAreaSelector;
    @BindView(R.id.lyt_area)
    LinearLayout lytArea;
    @BindView(R.id.tv_type_title)
    TextView tvTypeTile;
    @BindView(R.id.tv_type_content)
    TextView tvTypeContent;
    @BindView(R.id.v_type_selector)
    View vTypeSelector;
    @BindView(R.id.lyt_type)
    LinearLayout lytType;
    @BindView(R.id.et_userno)
    EditFormatText etUserno;
    @BindView(R.id.et_username)
    EditFormatText etUsername;
    @BindView(R.id.iv_randcode)
    ImageView ivRandcode;
    @BindView(R.id.lyt_randcode)
    LinearLayout lytRandcode;
    @BindView(R.id.btn_query)
    Button btnQuery;
    @BindView(R.id.pb_http)
    ProgressBar pbHttp;
    @BindView(R.id.lyt_username)
    LinearLayout lytUsername;
    @BindView(R.id.et_randcode)
    EditFormatText etRandcode;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.lv_freq)
    ListView lvFreq;
    @BindView(R.id.iv_common_delete)
    ImageView ivCommonDelete;
    @BindView(R.id.lyt_freq)
    LinearLayout lytFreq;

    /**
     * Set for each fee type in initFeeForm. Until then it is empty, so a query started earlier
     * would show an empty toast.
     */
    private String queryHint = ""; //查询提示

    @Override
    protected int getLayoutId() {
        return R.layout.frag_fee_query_withfreq;
    }

    @Override
    protected void initViews() {
        lytArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The area dialog opens only when there is more than one group. With one group the
                // row ignores taps.
                if (FeeService.Holder.getInstance().project.groupCount() > 1) {
                    final int areaIndex = FeeService.Holder.getInstance().project.selectedGroupIndex;
                    String title = "请选择地区：";

                    CommonDialog.showSelectOneDlg(baseActivity, title,
                            FeeService.Holder.getInstance().project.groupNames(), areaIndex,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Picking the current entry changes nothing. Otherwise
                                    // selectGroup receives the current option index along with the
                                    // new group, and the form is refreshed.
                                    if (which != areaIndex) {
                                        FeeService.Holder.getInstance().project.selectGroup(which,
                                                FeeService.Holder.getInstance().project.selectedOptionIndex);
                                        updateViews();
                                    }
                                    dialog.dismiss();
                                }
                            });
                }
            }
        });

        lytType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the area picker. The title is built from the fee type's
                // unitLabel, for example "请选择" + label + "：".
                if (FeeService.Holder.getInstance().project.optionCount() > 1) {
                    final int typeIndex = FeeService.Holder.getInstance().project.selectedOptionIndex;
                    String title = "请选择" + FeeService.Holder.getInstance().getFeeType().unitLabel + "：";

                    CommonDialog.showSelectOneDlg(baseActivity, title,
                            FeeService.Holder.getInstance().project.optionNames(), typeIndex,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Only a different option is applied and redrawn, and the
                                    // dialog is dismissed in both cases.
                                    if (which != typeIndex) {
                                        FeeService.Holder.getInstance().project.selectOption(which);
                                        updateViews();
                                    }
                                    dialog.dismiss();
                                }
                            });
                }
            }
        });

        ivRandcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.refreshRandCode(etRandcode, pbHttp, ivRandcode, true);

            }
        });

        // initList runs before the query button is wired.
        initList();

        btnQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception thrown by query on the main thread, for example from missing
                // FeeService data, is shown as a failure toast.
                try {
                    query();
                } catch (Exception e) {
                    baseActivity.showToast("查询失败！");
                }
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onShow() {
        // Hides the code row if the user has logged in while the fragment was hidden. It never
        // shows the row again here.
        if (lytRandcode.getVisibility() == View.VISIBLE && AccountManager.getInstance().isLoggedIn()) {
            lytRandcode.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onHide() {

    }

    @Override
    protected void releaseResources() {

    }

    // 刷新界面视图
    private void updateViews() {
        // The area text is always refreshed, but the selector arrow appears only when more than
        // one group can be chosen.
        tvAreaContent.setText(FeeService.Holder.getInstance().project.selectedGroupCode);
        if (FeeService.Holder.getInstance().project.groupCount() > 1) {
            vAreaSelector.setVisibility(View.VISIBLE);
        } else {
            vAreaSelector.setVisibility(View.GONE);
        }

        int typeCount = FeeService.Holder.getInstance().project.optionCount();
        // With 0 options the type row is hidden, with 1 it shows the value without an arrow, and
        // with more it shows the arrow.
        if (typeCount == 0) {
            lytType.setVisibility(View.GONE);
        } else {
            tvTypeContent.setText(FeeService.Holder.getInstance().project.selectedOptionCode);
            lytType.setVisibility(View.VISIBLE);
            if (typeCount == 1) {
                vTypeSelector.setVisibility(View.GONE);
            } else {
                vTypeSelector.setVisibility(View.VISIBLE);
            }
        }

        // Users who are not logged in get a fresh code image on every refresh.
        if (!AccountManager.getInstance().isLoggedIn()) {
            baseActivity.refreshRandCode(etRandcode, pbHttp, ivRandcode, false);
        }

        // When periodDesc is non-null, its text is shown and querying is disabled. When it is
        // null, the text is hidden and querying is enabled.
        String servTime = FeeService.Holder.getInstance().project.periodDesc;
        if (servTime != null) {
            tvTime.setText(servTime);
            tvTime.setVisibility(View.VISIBLE);
            btnQuery.setEnabled(false);
        } else {
            tvTime.setVisibility(View.GONE);
            btnQuery.setEnabled(true);
        }
    }

    /**
     * Stays "0" when no code row is visible. It is written on the main thread before the
     * background task reads it.
     */
    String randomCode = "0";

    public void initFeeForm() {
        // Without a fee type nothing is set up, not even the frequent list.
        if (FeeService.Holder.getInstance().getFeeType() == null) {
            dispatchMessage("没有指定缴费项目!");
            return;
        }

        tvTypeTile.setText(FeeService.Holder.getInstance().getFeeType().unitLabel);

        if (AccountManager.getInstance().isLoggedIn()) {
            lytRandcode.setVisibility(View.GONE);
        } else {
            lytRandcode.setVisibility(View.VISIBLE);
        }

        if (AccountManager.getInstance().isLoggedIn()) {
            lytUsername.setVisibility(View.GONE);
        } else {
            FeeService feeService = FeeService.Holder.getInstance();
            // The name row appears only for users who are not logged in, and only when the project
            // is ready and its product has a bill.
            if (feeService.project.isReady() && feeService.project.product.hasBill) {
                lytUsername.setVisibility(View.VISIBLE);
            } else {
                lytUsername.setVisibility(View.GONE);
            }
        }

        // Stays true only for the fee types listed in the cases below. Any other type ends in the
        // unsupported-item message.
        boolean isValid = true;
        switch (FeeService.Holder.getInstance().getFeeType()) {
            case FEE_ELECTRIC: { // 电费
                etUserno.setHint("请输入电费户号");
                etUserno.setInputType(InputType.TYPE_CLASS_NUMBER);
                etUserno.setFilters(new InputFilter[]{new LengthFilter(20)}); // 最大输入长度

                queryHint = "请输入要查询的电费户号！";
                break;
            }
            case FEE_INTERNET: { // 宽带
                etUserno.setHint("请输入宽带账号");
                etUserno.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                etUserno.setFilters(new InputFilter[]{new LengthFilter(20)}); // 最大输入长度

                queryHint = "请输入要查询的宽带账号！";
                break;
            }
            case FEE_MOBILE: { // 移动
                etUserno.setHint("请输入手机号");
                // Mobile numbers use the field's own input mode rather than an input type and a
                // length filter.
                etUserno.setInputMode("mobile_no", 0, 0);

                queryHint = "请输入有效的手机号码！";
                break;
            }
            case FEE_PHONE: { // 固话
                etUserno.setHint("请输入电话号码");
                etUserno.setInputType(InputType.TYPE_CLASS_NUMBER);
                etUserno.setFilters(new InputFilter[]{new LengthFilter(10)}); // 最大输入长度

                queryHint = "请输入要查询的电话号码！";
                break;
            }
            case FEE_WATER: { // 水费
                etUserno.setHint("请输入水费户号");
                etUserno.setInputType(InputType.TYPE_CLASS_NUMBER);
                etUserno.setFilters(new InputFilter[]{new LengthFilter(20)}); // 最大输入长度

                queryHint = "请输入要查询的水费户号！";
                break;
            }
            case FEE_GAS: { // 燃气
                etUserno.setHint("请输入燃气费户号");
                etUserno.setInputType(InputType.TYPE_CLASS_NUMBER);
                etUserno.setFilters(new InputFilter[]{new LengthFilter(20)}); // 最大输入长度

                queryHint = "请输入要查询的燃气费户号！";
                break;
            }
            case FEE_CATV: { // 有线电视
                etUserno.setHint("请输入有线电视智能卡号");
                etUserno.setInputType(InputType.TYPE_CLASS_NUMBER);
                etUserno.setFilters(new InputFilter[]{new LengthFilter(20)}); // 最大输入长度

                queryHint = "请输入要查询的有线电视智能卡号！";
                break;
            }
            default: {
                isValid = false;
                break;
            }
        }

        if (isValid) {
            // An exception from updateViews or from reading payState data shows the data-format
            // message and leaves the fields unfilled.
            try {
                updateViews();

                // 同步表单数据
                etUserno.setText(FeeService.Holder.getInstance().payState.config.target.userId);
                etUsername.setText(FeeService.Holder.getInstance().payState.config.target.inputUserName);
            } catch (Exception e) {
                dispatchMessage("项目数据不规范");
            }
        } else {
            dispatchMessage("不支持的缴费项目!");
        }

        // Runs for both supported and unsupported types, but not when the fee type is null,
        // because that case returned early.
        loadFreqList();
    }

    /**
     * The order is: hide the keyboard, check the number, write the target, check the code, check
     * the network, then query in the background. Any failed step returns after a toast.
     */
    public void query() {
        baseActivity.hideSoftInput();

        String userNo = etUserno.getValue();
        if (StringUtils.isEmpty(userNo)) {
            baseActivity.showToast(queryHint);
            return;
        }

        // The target is updated before the code check, so a rejected code still leaves the new
        // number and name in the shared state.
        FeeService.Holder.getInstance().payState.config.target.setUserId(userNo);
        FeeService.Holder.getInstance().payState.config.target.inputUserName = etUsername.getValue();
        randomCode = "0";
        if (lytRandcode.getVisibility() == View.VISIBLE) {
            randomCode = etRandcode.getValue();
            // The code must be exactly 4 characters, for example "12ab". A 3-character code is
            // rejected before any network check.
            if (StringUtils.isEmpty(randomCode) || randomCode.length() != 4) {
                baseActivity.showToast("请输入4位验证码！");
                return;
            }
        }

        if (!baseActivity.checkNetwork(false)) {
            return;
        }

        showWaitingDialog("查询中...");

        // Results map as follows: 1 means success and sends "ok" on, -1 means an exception and
        // shows a toast, and any other value shows the pay-result tip.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... data) {
                return doQuery();
            }

            @Override
            protected void onPostExecute(Integer result) {
                dismissWaitingDialog();
                if (result == 1) {
                    dispatchMessage("ok", null);
                } else if (result == -1) {
                    baseActivity.showToast("查询失败！");
                } else {
                    // After a failed query, a user who is not logged in gets a new code image, and
                    // the code row is forced visible for the next try.
                    if (!AccountManager.getInstance().isLoggedIn()) {
                        baseActivity.refreshRandCode(etRandcode, pbHttp, ivRandcode, true);
                        if (lytRandcode.getVisibility() != View.VISIBLE) {
                            lytRandcode.setVisibility(View.VISIBLE);
                        }
                    }

                    baseActivity.showPayResultTip(FeeService.Holder.getInstance().payState.payInfo);
                }
            }

            // 执行查询
            private Integer doQuery() {
                // Any exception from queryBill becomes -1, the same value the failure toast
                // handles.
                try {
                    return FeeService.Holder.getInstance().queryBill(randomCode);
                } catch (Exception e) {
                }
                return -1;
            }
        }.execute();
    }

    /**
     * When prepare rejects the stored request, nothing happens. When it accepts, the form is
     * refreshed, filled from the prepared target and queried at once.
     */
    @Override
    protected void onFreqItemSelected(FeeQueryResult item) {
        if (FeeService.Holder.getInstance().prepare(item.request)) {
            updateViews();
            etUserno.setText(FeeService.Holder.getInstance().payState.config.target.userId);
            etUsername.setText(FeeService.Holder.getInstance().payState.config.target.inputUserName);
            query();
        }
    }

    /**
     * These hooks give the base class this layout's frequent-list container, list view and delete
     * icon.
     */
    @Override
    protected LinearLayout getFreqLayout() {
        return lytFreq;
    }

    @Override
    protected ListView getFreqListView() {
        return lvFreq;
    }

    @Override
    protected ImageView getDeleteIcon() {
        return ivCommonDelete;
    }
}
