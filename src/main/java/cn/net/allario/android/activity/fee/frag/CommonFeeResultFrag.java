/*
 * Shows the fee query result for the bill held in the FeeService singleton and starts payment for
 * it. showFeeInfo and showQueryResult each clear lytInfoContent and rebuild its rows from payState
 * cast to FeeOrder. showQueryResult also sets up the pay section from the bill's limit, multiplier
 * and feeMoney. The pay button checks the entered amount, normalizes it, and then checks the
 * network and the login state. It then calls submitPayment, which hands the bill to PayAccounts
 * and fetches the pay modes off the UI thread. Any exception while rendering is caught and
 * reported through dispatchMessage instead of leaving a half-built screen.
 */
package cn.net.allario.android.activity.fee.frag;

import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.FeeService;
import cn.net.allario.android.account.PayAccounts;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.activity.login.LoginActivity;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;
import cn.net.allario.android.appsdk.open.view.ListItemR1C2View;
import cn.net.allario.android.constant.FeeType;
import cn.net.allario.android.model.bill.FeeOrder;

public class CommonFeeResultFrag extends BaseFragment {


    /**
     * Holds the rows for the bill info. Both show methods empty it first, so repeated calls do not
     * stack duplicate rows.
     */
    @BindView(R.id.lyt_info_content)
    LinearLayout lytInfoContent;


    @BindView(R.id.et_pay_money) EditFormatText etPayMoney;
    @BindView(R.id.btn_go_pay) Button btnGoPay;

    /**
     * Wraps the whole pay section. Hiding it also hides the input row, the hint and the pay
     * button.
     */
    @BindView(R.id.lyt_paymoney) LinearLayout lytPaymoney;

    @BindView(R.id.lyt_input_money) LinearLayout lytInputMoney;
    @BindView(R.id.tv_pay_title) TextView tvPayTitle;
    @BindView(R.id.tv_pay_hint) TextView tvPayHint;


    @Override
    protected final int getLayoutId() {
        return R.layout.frag_fee_result;
    }

    @Override
    protected final void initViews() {
        etPayMoney.setInputMode("money", 0, 0);
        // Tapping the hint refills the amount only in the pay-off-only state that showQueryResult
        // sets. It restores the due amount after the user has edited it.
        tvPayHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    if("仅缴清应缴费".equals(tvPayHint.getText())){
                        // feeMoney is divided by 100 and formatted with two decimals, so a
                        // feeMoney of 12345 becomes 123.45. Any failure, such as an unset
                        // payState, is ignored.
                        etPayMoney.setText(StringUtils.formatNumber(FeeService.Holder.getInstance().payState.config.feeMoney / 100.0, "0.00"));
                        etPayMoney.setSelection(etPayMoney.length());
                    }

                }catch (Exception e){}
            }
        });
        btnGoPay.setOnClickListener(onPayClickListener);

    }


    /**
     * If normalization changes the entered value, this tap only writes the adjusted amount back
     * and shows a notice. The user must tap again with the adjusted value before a payment is
     * submitted.
     */
    private View.OnClickListener onPayClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            try {

                baseActivity.hideSoftInput();
                String payMoney = etPayMoney.getValue();
                if(StringUtils.isEmpty(payMoney)){
                    baseActivity.showToast("请输入缴纳金额!");
                }else{
                    // The normalized string replaces the field text before the comparison, so a
                    // second tap compares the value against itself and passes.
                    String normalizeAmount = FeeService.Holder.getInstance().normalizeAmount(payMoney);
                    etPayMoney.setText(normalizeAmount);
                    etPayMoney.setSelection(etPayMoney.length());
                    // Compared as doubles, so "100" and "100.00" count as equal. Input that does
                    // not parse throws and the catch below shows an error toast.
                    if(Double.parseDouble(payMoney) != Double.parseDouble(normalizeAmount)){
                        baseActivity.showToast("缴纳金额按规则做了调整,请再次确认,谢谢!");
                    }else {
                        // The network check comes before the login check, so an offline user is
                        // not sent to the login screen.
                        if(baseActivity.checkNetwork(false)){
                            if(AccountManager.getInstance().isLoggedIn()){//如果已登录
                                submitPayment();
                            }else {
                                openActivityWithExtra(LoginActivity.class, "req", "common_fee_payreq");
                            }
                        }
                    }
                }

            }catch (Exception e){
                baseActivity.showToast("请输入正确的缴纳金额!");
            }
        }
    };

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

    public final void showFeeInfo(){
        try {
            lytInfoContent.removeAllViews();
            // The cast fails if payState is not a FeeOrder. The catch then reports an error, and
            // the pay section keeps whatever visibility it had before.
            FeeOrder feeOrder = (FeeOrder) FeeService.Holder.getInstance().payState;

            String txtTitle = "用户号";
            if(FeeService.Holder.getInstance().project.product == FeeType.FEE_CATV){
                txtTitle = "智能卡号";
            }

            // When a project option is selected, its row goes first and gets the true first flag.
            // The user row then gets false for that flag. Without an option, the user row takes
            // the first position and gets true.
            if(!FeeService.Holder.getInstance().project.selectedOptionCode.isEmpty()){

                lytInfoContent.addView(new ListItemR1C2View(baseActivity, "项目",FeeService.Holder.getInstance().project.selectedOptionCode, true, true).getViewGroup());
                lytInfoContent.addView(new ListItemR1C2View(baseActivity, txtTitle,FeeService.Holder.getInstance().payState.config.target.userId+"  "+feeOrder.config.target.feeSubCode, false, true).getViewGroup());
            }else {
                lytInfoContent.addView(new ListItemR1C2View(baseActivity, txtTitle,FeeService.Holder.getInstance().payState.config.target.userId+"  "+feeOrder.config.target.feeSubCode, true, true).getViewGroup());
            }
            // This summary view never offers payment, so the pay section is always hidden here.
            lytPaymoney.setVisibility(View.GONE);


        }catch (Exception e){
            dispatchMessage("查询数据有错误!");
        }
    }

    public final void showQueryResult(){
        try {
            lytInfoContent.removeAllViews();
            FeeOrder feeOrder = (FeeOrder) FeeService.Holder.getInstance().payState;

            String txtTitle = "用户号";
            if(FeeService.Holder.getInstance().project.product == FeeType.FEE_CATV){
                txtTitle = "智能卡号";
            }

            if(!FeeService.Holder.getInstance().project.selectedOptionCode.isEmpty()){

                lytInfoContent.addView(new ListItemR1C2View(baseActivity, "项目",FeeService.Holder.getInstance().project.selectedOptionCode, true, true).getViewGroup());
                lytInfoContent.addView(new ListItemR1C2View(baseActivity, txtTitle,FeeService.Holder.getInstance().payState.config.target.userId+"  "+feeOrder.config.target.feeSubCode, false, true).getViewGroup());
            }else {
                lytInfoContent.addView(new ListItemR1C2View(baseActivity, txtTitle,FeeService.Holder.getInstance().payState.config.target.userId+"  "+feeOrder.config.target.feeSubCode, true, true).getViewGroup());
            }

            if(StringUtils.isNotEmpty(feeOrder.config.target.userName)){
                lytInfoContent.addView(new ListItemR1C2View(baseActivity,  "用户名", feeOrder.config.target.userName,false, true).getViewGroup());
            }

            if(StringUtils.isNotEmpty(feeOrder.config.target.addr)){
                lytInfoContent.addView(new ListItemR1C2View(baseActivity,  "地址", feeOrder.config.target.addr,false, true).getViewGroup());
            }

            if(StringUtils.isNotEmpty(feeOrder.config.balanceMoney)){//余额
                lytInfoContent.addView(new ListItemR1C2View(baseActivity,  "账户余额", feeOrder.config.balanceMoney+"元",false, true).getViewGroup());
            }

            // The due-amount row uses the six-argument constructor, unlike the other rows added
            // here.
            ListItemR1C2View lvMoney = new ListItemR1C2View(baseActivity, "应缴费", feeOrder.config.getFeeMoneyText()+"元", false, true , true);
            lytInfoContent.addView(lvMoney.getViewGroup());


            // Each detail group is a SparseArray whose keys must run 1 to size() without gaps.
            // Each value must contain a comma, or indexing chargeItems[1] throws and the catch
            // reports an error.
            if(feeOrder.details != null && feeOrder.details.size() > 0){
                int arrMapCount = feeOrder.details.size();
                for(int i=0; i< arrMapCount; i++){
                    SparseArray<String> areaCount = feeOrder.details.get(i);
                    if(areaCount.size() == 1) {
                        // A limit of -1 keeps trailing empty fields. So "Water," splits to
                        // {"Water", ""} and still has a second element.
                        String[] chargeItems = areaCount.get(1).split(",",-1);
                        addItemToDetailList(chargeItems[0],chargeItems[1],true, true);
                    }else {
                        // For a group of 3 entries, keys 1 and 2 get false as the last flag and
                        // key 3 gets true.
                        for(int j=1;j <= areaCount.size(); j++){
                            String[] chargeItems = areaCount.get(j).split(",",-1);
                            if(j == areaCount.size()){//最后一项
                                addItemToDetailList(chargeItems[0],chargeItems[1],true, true);
                            }else { //非最后一项
                                addItemToDetailList(chargeItems[0],chargeItems[1],true, false);
                            }

                        }

                    }
                }
            }

            // A limit of 0 hides the whole pay section.
            if(feeOrder.limit == 0){//无金额,不显示
                lytPaymoney.setVisibility(View.GONE);
            }else {//显示可输入缴费金额
                lytPaymoney.setVisibility(View.VISIBLE);

                lytInputMoney.setVisibility(View.VISIBLE);
                btnGoPay.setVisibility(View.VISIBLE);

                tvPayTitle.setText("缴纳金额：");
                etPayMoney.setHint("请输入缴纳金额");
                // When limit equals multiplier, the due amount is prefilled and cannot be
                // edited.
                if(feeOrder.limit == feeOrder.multiplier){//必须缴清
                    tvPayHint.setText("需缴清");
                    tvPayHint.setVisibility(View.VISIBLE);
                    etPayMoney.setText(feeOrder.config.getFeeMoneyText());
                    etPayMoney.setEnabled(false);
                }else {
                    // This is re-enabled because an earlier call on the same fragment may have
                    // disabled the field in the must-pay branch.
                    etPayMoney.setEnabled(true);
                    //0金额时,为预存款,提示
                    if(feeOrder.config.feeMoney == 0){//预存款

                        tvPayTitle.setText("预存金额：");
                        etPayMoney.setHint("请输入预存金额");

                        tvPayHint.setText("不欠费,可预存");
                        tvPayHint.setVisibility(View.VISIBLE);
                        etPayMoney.setText("");//清金额为空值
                    }else {//只缴清应缴部分
                        // This hint text is what the initViews listener compares against to decide
                        // whether a tap refills the due amount.
                        tvPayHint.setText("仅缴清应缴费");
                        tvPayHint.setVisibility(View.VISIBLE);
                        etPayMoney.setText(feeOrder.config.getFeeMoneyText());
                    }
                }

                // This moves the cursor to the end of any prefilled amount.
                etPayMoney.setSelection(etPayMoney.length());

            }


        }catch (Exception e){
            dispatchMessage("查询结果数据有错误!");
        }
    }

    /**
     * isLastLine is passed both as the fourth and as the sixth argument of the row constructor.
     */
    private void addItemToDetailList(String title, String content, boolean hasHorizLine,boolean isLastLine){
        ListItemR1C2View lvAccount = new ListItemR1C2View(baseActivity, title, content, hasHorizLine, isLastLine, isLastLine);
        lytInfoContent.addView(lvAccount.getViewGroup());
    }

    public final void submitPayment() {
        showWaitingDialog("申请支付");
        // The bill is stored in PayAccounts before the task starts, so fetchPayModes on the
        // background thread works on this bill.
        PayAccounts.InstanceHolder.getInstance().setBill(FeeService.Holder.getInstance().payState);

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return requestPayment();
            }

            @Override
            protected void onPostExecute(Object o) {
                // requestPayment always returns a boxed int, so this unboxing never meets null.
                Integer result = (Integer) o;
                // The dialog is dismissed before any branch, so it closes for every result code.
                dismissWaitingDialog();

                // Code 1 reports success to the host, code 2 shows the hint from PayAccounts, code
                // 3 asks the user to log in, and any other code shows a failure toast.
                switch (result){
                    case 1://成功
                        dispatchMessage("ok", null);
                        break;
                    case 2:
                        baseActivity.showPayResultTip(PayAccounts.InstanceHolder.getInstance().hint);
                        break;
                    case 3:
                        openActivityWithExtra(LoginActivity.class, "req", "common_fee_payreq");
                        break;
                    default:
                        baseActivity.showToast("申请失败！");
                }
            }

            private Integer requestPayment(){
                int result = -1;
                try {
                    // An exception leaves result at -1, which onPostExecute handles as a plain
                    // failure.
                    result = PayAccounts.InstanceHolder.getInstance().fetchPayModes();
                }catch (Exception e){
                }
                return result;
            }
        }.execute(new Void[0]);

    }

}
