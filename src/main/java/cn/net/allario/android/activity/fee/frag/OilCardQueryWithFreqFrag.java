/*
 * Collects an oil-card recharge: the 7 trailing card digits, the holder's name or an anonymous
 * choice, a contact phone and an amount, plus an area picker and a list of frequent entries
 * handled with BaseFreqFrag. The inputs live in the FeeService singleton's project and pay-state
 * target; loadOilCardData and onFreqItemSelected copy them into the views, and submitQuery copies
 * them back. submitQuery validates the inputs in order and adjusts the amount, then opens login,
 * stops with a toast for the user to confirm, or calls submitPayment. submitPayment runs
 * paySubscribe off the main thread and routes on its return code. A shown period description
 * disables the query button.
 */
package cn.net.allario.android.activity.fee.frag;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.FeeService;
import cn.net.allario.android.activity.login.LoginActivity;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;
import cn.net.allario.android.result.fee.FeeQueryResult;

public class OilCardQueryWithFreqFrag extends BaseFreqFrag
{
    @BindView(R.id.tv_area_content)
    TextView tvAreaContent;

    @BindView(R.id.v_area_selector)
    View vAreaSelector;

    @BindView(R.id.lyt_area)
    LinearLayout lytArea;

    @BindView(R.id.tv_time)
    TextView tvTime;

    @BindView(R.id.et_oilcard_no)
    EditFormatText etOilcardNo;

    @BindView(R.id.et_oilcard_name)
    EditFormatText etOilcardName;

    @BindView(R.id.cb_realname)
    CheckBox cbRealName;

    @BindView(R.id.et_contact_phone)
    EditFormatText etContactPhone;

    @BindView(R.id.et_pay_money)
    EditFormatText etPayMoney;

    @BindView(R.id.btn_query)
    Button btnQuery;

    @BindView(R.id.lv_freq)
    ListView lvFreq;

    @BindView(R.id.lyt_freq)
    LinearLayout lytFreq;

    @BindView(R.id.iv_common_delete)
    ImageView ivCommonDelete;

    @Override
    protected final int getLayoutId()
    {
        return R.layout.frag_oilcard_query_withfreq;
    }

    @Override
    protected final void initViews()
    {
        // submitQuery separately requires the entered suffix to be exactly 7 characters long.
        this.etOilcardNo.setInputMode("number", 7, 7);
        this.cbRealName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Checking the box clears the name for typing; unchecking it fills in the
                // anonymous marker, which setCardName makes read-only. setCardName re-syncs the
                // box only when its state differs, so this listener is not fired again in a loop.
                if(isChecked)
                    OilCardQueryWithFreqFrag.this.setCardName("");
                else
                    OilCardQueryWithFreqFrag.this.setCardName("不记名");
            }
        });

        this.etContactPhone.setInputMode("mobile_no", 0, 0);
        this.etPayMoney.setInputMode("number", 2, 10);
        this.btnQuery.setOnClickListener(new View.OnClickListener()
        {
            public final void onClick(View v)
            {
                // Any exception from submitQuery shows a toast, so a tap never propagates it.
                try
                {
                    OilCardQueryWithFreqFrag.this.submitQuery();
                }
                catch(Exception e)
                {
                    OilCardQueryWithFreqFrag.this.baseActivity.showToast("查询失败！");
                }
            }
        });

        // With exactly one group, the whole selector is hidden and no listener is attached. Any
        // other count, including zero, makes the area row open the picker.
        int areaCount = FeeService.Holder.getInstance().project.groupCount();
        if(areaCount == 1)
            this.vAreaSelector.setVisibility(View.GONE);
        else
            this.lytArea.setOnClickListener(this.areaClickListener);

        this.initList();
    }

    @Override
    protected final void loadData()
    {

    }

    /**
     * Shows a single-choice dialog of group names with the current index preselected. Choosing a
     * different index calls selectGroup(which, -1) and refreshes the area text, period and button
     * state; choosing the same one only closes the dialog. selectedArea is captured when the
     * dialog opens.
     */
    private View.OnClickListener areaClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View v)
        {
            final int selectedArea = FeeService.Holder.getInstance().project.selectedGroupIndex;
            CommonDialog.showSelectOneDlg(OilCardQueryWithFreqFrag.this.baseActivity, "请选择地区：", FeeService.Holder.getInstance().project.groupNames(), selectedArea, new DialogInterface.OnClickListener()
            {
                public final void onClick(DialogInterface dialog, int which)
                {
                    if(which != selectedArea)
                    {
                    	FeeService.Holder.getInstance().project.selectGroup(which, -1);
                        OilCardQueryWithFreqFrag.this.refreshAreaView();
                    }
                    dialog.dismiss();
                }
            });
        }
    };

    @Override
    protected final void onShow()
    {

    }

    @Override
    protected final void onHide()
    {

    }

    /**
     * With no fee type, this only posts a message. Otherwise it copies the pay-state target into
     * the form, and any exception along the way becomes a single message.
     */
    public final void loadOilCardData()
    {
    	if(FeeService.Holder.getInstance().getFeeType() == null)
    		this.dispatchMessage("没有指定缴费项目!");
    	else
    	{
			try
			{
				this.refreshAreaView();
				// Only the part after the 12-digit prefix is entered by the user
				if(FeeService.Holder.getInstance().payState.config.target.userId.length() > 12)
					this.etOilcardNo.setText(FeeService.Holder.getInstance().payState.config.target.userId.substring(12));
				else
					this.etOilcardNo.setText("");
				// The stored name goes through setCardName so the checkbox and read-only state
				// follow it; the anonymous marker unchecks the box.
				this.setCardName(FeeService.Holder.getInstance().payState.config.target.inputUserName);
				this.etContactPhone.setText(FeeService.Holder.getInstance().payState.config.target.phone);
				FeeService.Holder.getInstance();
				// The amount is always cleared, so each load requires a fresh entry.
				this.etPayMoney.setText("");
				this.loadFreqList();
			}
			catch(Exception e)
			{
				this.dispatchMessage("项目数据不规范");
			}
    	}
    }

    /**
     * @param name
     */
    private void setCardName(String name)
    {
        try
        {
            // Only the exact anonymous marker makes the name read-only. Any other value, including
            // empty or null, makes it editable and checks the box.
            if("不记名".equals(name))
            {
                this.etOilcardName.setReadOnly(true);
                if(this.cbRealName.isChecked())
                    this.cbRealName.setChecked(false);
            }
            else
            {
                this.etOilcardName.setReadOnly(false);
                if(!this.cbRealName.isChecked())
                    this.cbRealName.setChecked(true);
            }
            this.etOilcardName.setText(name);
        }
        catch(Exception e)
        {

        }
    }

    private void refreshAreaView()
    {
    	// The query button is disabled whenever a period description exists. submitQuery checks
    	// isEnabled, so this also blocks submission.
    	this.tvAreaContent.setText(FeeService.Holder.getInstance().project.selectedGroupCode);
		String time = FeeService.Holder.getInstance().project.periodDesc;
		if(time!=null)
		{
			this.tvTime.setText(time);
			this.tvTime.setVisibility(View.VISIBLE);
			this.btnQuery.setEnabled(false);
		}
		else
		{
			this.tvTime.setVisibility(View.GONE);
			this.btnQuery.setEnabled(true);
		}
    }

    @Override
    protected final void releaseResources()
    {

    }

    public final void submitQuery()
    {
        this.baseActivity.hideSoftInput();
        // With the button disabled, the method does nothing beyond hiding the keyboard.
        if(this.btnQuery.isEnabled())
        {
            String cardNoSuffix = this.etOilcardNo.getValue();
            // Validation runs in order: card suffix, name, phone, then amount. The first failure
            // shows its toast and stops.
            if(!StringUtils.isEmpty(cardNoSuffix) && cardNoSuffix.length()==7)
            {
                // Full card number is a fixed prefix followed by the 7 entered digits
                String cardNo = "100011360000" + cardNoSuffix;
                String ownerName = this.etOilcardName.getValue();
                if(!StringUtils.isEmpty(ownerName))
                {
                    String linkPhone = this.etContactPhone.getValue();
                    if(!StringUtils.isEmpty(linkPhone))
                    {
                    	// The stored number is 19 characters, 12 of prefix plus 7 typed, which is
                    	// why the loaders refill the field with substring(12). Number, name and
                    	// phone are written before the amount is checked, so they persist even
                    	// when amount validation fails.
                    	FeeService.Holder.getInstance().payState.config.target.setUserId(cardNo);
                    	FeeService.Holder.getInstance().payState.config.target.inputUserName = (ownerName);
                    	FeeService.Holder.getInstance().payState.config.target.setPhone(linkPhone);
                        if(StringUtils.isEmpty(this.etPayMoney.getText().toString()))
                        {
                            this.baseActivity.showToast("请输入充值金额！");
                            return;
                        }

                        // clampToYuan receives the bounds 1000 and 500000 and the entered text; a
                        // result of 0 is treated as invalid input.
                        this.payAmount = FeeService.Holder.getInstance().clampToYuan(1000L, 500000L, this.etPayMoney.getValue());
                        if(this.payAmount == 0)
                            this.baseActivity.showToast("请正确输入充值金额！");
                        else
                        {
                            // rightAmt stays 0 if parsing throws. Example: for a payAmount of
                            // 50000 the field is rewritten as 500. A parsed entry of 50000
                            // proceeds, while any other value stops with the adjustment toast, and
                            // the next tap on the rewritten text then passes.
                            long rightAmt = 0;
                            try
                            {
                                rightAmt = StringUtils.toMoneyFen(this.etPayMoney.getValue());
                            }
                            catch(Exception e)
                            {

                            }

                            this.etPayMoney.setText(String.valueOf(this.payAmount/100));
                            if(rightAmt != this.payAmount)
                            {
                                this.baseActivity.showToast("充值金额按规则做了调整,请再次确认,谢谢!");
                            }
                            else if(FeeService.Holder.getInstance().getFeeType().enabled && !AccountManager.getInstance().isLoggedIn())
                            {
                                this.openActivityWithExtra(LoginActivity.class, "req", "oilcard_fee_query");
                            }
                            else
                            {
                                this.submitPayment();
                            }
                        }
                    }
                    else
                    {
                        if(StringUtils.isEmpty(this.etContactPhone.getText().toString()))
                            this.baseActivity.showToast("请输入联系手机号！");
                        else
                            this.baseActivity.showToast("请正确输入联系手机号！");
                    }
                }
                else
                {
                    this.baseActivity.showToast("请输入持卡人姓名！");
                }
            }
            else
            {
                if(StringUtils.isEmpty(this.etOilcardNo.getText().toString()))
                    this.baseActivity.showToast("请输入油卡卡号！");
                else
                    this.baseActivity.showToast("请正确输入油卡卡号！");
            }
        }
    }

    @Override
    protected final void onFreqItemSelected(FeeQueryResult item)
    {
    	// The form is refilled only when prepare accepts the item's request; a false result leaves
    	// the form untouched. The amount is always cleared, hence the closing prompt.
    	if(FeeService.Holder.getInstance().prepare(item.request))
    	{
			this.refreshAreaView();
			if(FeeService.Holder.getInstance().payState.config.target.userId.length() > 12)
				this.etOilcardNo.setText(FeeService.Holder.getInstance().payState.config.target.userId.substring(12));
			else
				this.etOilcardNo.setText("");
			this.setCardName(FeeService.Holder.getInstance().payState.config.target.inputUserName);
			this.etContactPhone.setText(FeeService.Holder.getInstance().payState.config.target.phone);
			this.etPayMoney.setText("");
    		this.baseActivity.showToast("请输入充值金额！");
    	}
    }

    /**
     * Set by submitQuery and read by the background task in submitPayment, which sends whatever
     * the last submitQuery stored, or 0 if none ran.
     */
    private long payAmount;

    public final void submitPayment()
    {
        // Without a network the method returns without showing the dialog or starting the request.
        if(this.baseActivity.checkNetwork(false))
        {
            this.showWaitingDialog("预约查询中...");
            new AsyncTask()
            {
                @Override
                protected final Object doInBackground(Object[] params)
                {
                    return this.querySubscribe();
                }

                @Override
                protected final void onPostExecute(Object result)
                {
                    // The dialog closes before branching. A code of 1 posts "ok", 3 opens login
                    // with the oil-card request key, and any other code, including -1, shows the
                    // pay info tip.
                    int retCode = ((Integer)result).intValue();
                    OilCardQueryWithFreqFrag.this.dismissWaitingDialog();
                    switch(retCode)
                    {
                        case 1:
                            OilCardQueryWithFreqFrag.this.dispatchMessage("ok", null);
                            break;
                        case 3:
                            OilCardQueryWithFreqFrag.this.openActivityWithExtra(LoginActivity.class, "req", "oilcard_fee_query");
                            break;
                        default:
                            OilCardQueryWithFreqFrag.this.baseActivity.showPayResultTip(FeeService.Holder.getInstance().payState.payInfo);
                            break;
                    }
                }

                private final Integer querySubscribe()
                {
                    // -1 is the fallback when paySubscribe throws, and it lands in the default
                    // branch above.
                    int retCode = -1;
                    try
                    {
                    	retCode = FeeService.Holder.getInstance().paySubscribe(OilCardQueryWithFreqFrag.this.payAmount);
                    }
                    catch(Exception e)
                    {

                    }
                    return retCode;
                }
            }.execute(new Void[0]);
        }
    }

    /**
     * This and the next two overrides supply BaseFreqFrag with the frequent-list container, its
     * list view and the delete icon.
     */
    @Override
    protected final LinearLayout getFreqLayout()
    {
        return this.lytFreq;
    }

    @Override
    protected final ListView getFreqListView()
    {
        return this.lvFreq;
    }

    @Override
    protected final ImageView getDeleteIcon()
    {
        return this.ivCommonDelete;
    }
}
