/*
 * Lets a user pick a saved phone number or type one, choose a recharge product from a three-column
 * grid, and submit the recharge. initViews sets up the number selector from stored fee orders and
 * sets up the grid; both the grid's span lookup and its product clicks index the shared items list
 * of the FeeService singleton. refreshData copies the current project's period text and target
 * number from that singleton into the views. onProductSelected writes the chosen number and item
 * back into its pay state, then either opens login or calls submitRecharge, which runs
 * applyRecharge off the main thread and routes on its return code.
 */
package cn.net.allario.android.activity.fee.frag;

import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.constant.FeeType;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.activity.fee.FeeRecyclerAdapter;
import cn.net.allario.android.activity.login.LoginActivity;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.FeeService;
import cn.net.allario.android.appsdk.open.entity.PopupMenuItem;
import cn.net.allario.android.appsdk.open.iface.OnPopupMenuItemClickListener;
import cn.net.allario.android.appsdk.open.utils.ImageUtils;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;
import cn.net.allario.android.appsdk.open.view.PopupMenu;
import cn.net.allario.android.database.DbManager;
import cn.net.allario.android.result.fee.FeeQueryResult;
import cn.net.allario.android.result.fee.PriceItem;
import cn.net.allario.android.model.bill.FeeCharge;

import java.util.List;

public class MobileRechargeFrag extends BaseFragment
{
    @BindView(R.id.et_recharge_phone)
    EditFormatText etRecargePhone;

    @BindView(R.id.v_address_selector)
    View vAddressSelector;

    @BindView(R.id.tv_time)
    TextView tvTime;

    @BindView(R.id.lyt_products)
    RecyclerView lytProducts;

    @Override
    protected final int getLayoutId()
    {
        return R.layout.frag_mobile_recharge_query;
    }

    @Override
    protected final void initViews()
    {
        this.etRecargePhone.setInputMode("mobile_no", 0, 0);
        // phoneItems is loaded once here. The selector is shown only when at least one saved order
        // exists, and the click handler checks the list again because it may be null or empty.
        this.phoneItems = DbManager.getInstance().getUserFeeOrders(FeeType.FEE_MOBILE.code);
        if(this.phoneItems!=null && this.phoneItems.size()>0)
            this.vAddressSelector.setVisibility(View.VISIBLE);
        else
            this.vAddressSelector.setVisibility(View.GONE);

        this.vAddressSelector.setOnClickListener(new View.OnClickListener()
        {
            public final void onClick(View v)
            {
                if(MobileRechargeFrag.this.phoneItems!=null && MobileRechargeFrag.this.phoneItems.size()>0)
                {
                    int completeCount = MobileRechargeFrag.this.phoneItems.size();
                    // A single saved number is filled in directly. With two or more, a popup menu
                    // opens whose items carry the number as their value, so the selection listener
                    // reads it back with getValue.
                    if(completeCount == 1)
                        MobileRechargeFrag.this.etRecargePhone.setText(MobileRechargeFrag.this.phoneItems.get(0).request.userId);
                    else
                    {
                        PopupMenu menu = new PopupMenu(MobileRechargeFrag.this.baseActivity, "选择待充值手机");
                        for(int index = 0; index<completeCount; ++index)
                        {
                            FeeQueryResult p = MobileRechargeFrag.this.phoneItems.get(index);
                            String title = p.request.userId + p.request.formatUserName();
                            PopupMenuItem item = menu.add(index, title, p.code + " " + p.desc, false);
                            item.setIcon(ImageUtils.getDrawable(baseActivity, R.drawable.sel_shouji));
                            item.setValue(p.request.userId);
                        }

                        menu.setOnPopupMenuItemSelectedListener(new OnPopupMenuItemClickListener()
                        {
                            @Override
                            public int onPopupMenuItemClick(PopupMenuItem item)
                            {
                                MobileRechargeFrag.this.etRecargePhone.setText(item.getValue());
                                return 1;
                            }
                        });
                        menu.show();
                    }
                }
            }
        });

        // The span count of 3 must stay in step with the 3 returned by getSpanSize below; changing
        // one without the other breaks the full-row layout of type-0 items.
        this.layoutManager = new GridLayoutManager(this.baseActivity, 3);
        this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // Items of type 0 take the whole row, others one of three columns
                int spanSize = 0;
                // position is used directly as an index into FeeService items, so the adapter must
                // list the same items in the same order. If the service has no items, every item
                // gets span 0.
                if(FeeService.Holder.getInstance().hasItems())
                    spanSize = (FeeService.Holder.getInstance().items.get(position).type == 0) ? 3:1;
                return spanSize;
            }
        });

        this.lytProducts.setLayoutManager(this.layoutManager);
        this.productAdapter = new FeeRecyclerAdapter(this.baseActivity);
        this.lytProducts.setAdapter(this.productAdapter);
        // Clicks pass the adapter position, which onProductSelected uses as an index into
        // FeeService items, so the adapter order must match that list.
        this.productAdapter.itemClickListener = new FeeRecyclerAdapter.ItemClickListener()
        {
            public final void onItemClick(int position)
            {
                MobileRechargeFrag.this.onProductSelected(position);
            }
        };
    }

    @Override
    protected final void loadData()
    {

    }

    /**
     * Saved mobile fee orders, null until initViews runs; each entry's request.userId is the
     * number the selector offers.
     */
    private List<FeeQueryResult> phoneItems = null;
    private GridLayoutManager layoutManager;
    private FeeRecyclerAdapter productAdapter;


    @Override
    protected final void onShow()
    {

    }

    @Override
    protected final void onHide()
    {

    }

    @Override
    protected final void releaseResources()
    {

    }

    /**
     * With no fee type set, this only posts a message. Otherwise any exception while reading the
     * FeeService project or pay state, for example a null target, is turned into one message
     * instead of propagating.
     */
    public final void refreshData()
    {
    	if(FeeService.Holder.getInstance().getFeeType() == null)
    		this.dispatchMessage("没有指定缴费项目!");
    	else
    	{
	    	try
	        {
	            String time = FeeService.Holder.getInstance().project.periodDesc;
	            // tvTime's visibility also acts as a gate: onProductSelected ignores taps while it
	            // is visible, so a non-null period description blocks product selection.
	            if(time!=null)
	            {
	            	this.tvTime.setText(time);
	            	this.tvTime.setVisibility(View.VISIBLE);
	            }
	            else
	            	this.tvTime.setVisibility(View.GONE);
	
	            // Redraws the grid from the current items, then fills the number field from the
	            // pay-state target.
	            this.productAdapter.notifyDataSetChanged();
	            this.etRecargePhone.setText(FeeService.Holder.getInstance().payState.config.target.userId);
	        }
	    	catch(Exception e)
	    	{
	    		this.dispatchMessage("项目数据不规范");
	    	}
    	}
    }

    /**
     * @param position
     */
    public final void onProductSelected(int position)
    {
        // Hides the keyboard first, then acts only when no period text is shown and the tapped
        // item's type is not 0. Type-0 items are the full-row entries, so tapping them does
        // nothing.
        this.baseActivity.hideSoftInput();
        if(this.tvTime.getVisibility() != View.VISIBLE)
        {
            PriceItem priceItem = FeeService.Holder.getInstance().items.get(position);
            if(priceItem.type != 0)
            {
                String rechargePhone = this.etRecargePhone.getValue();
                if(!StringUtils.isEmpty(rechargePhone))
                {
                	// The number and chosen item are stored in the shared pay state before the
                	// login check, so they are set whichever of the login screen or submitRecharge
                	// follows.
                	FeeService.Holder.getInstance().payState.config.target.setUserId(rechargePhone);
                    ((FeeCharge)FeeService.Holder.getInstance().payState).feeItem = priceItem;
                    // Login is demanded only when the fee type is enabled and no account is logged
                    // in.
                    if(FeeService.Holder.getInstance().getFeeType().enabled && !AccountManager.getInstance().isLoggedIn())
                        this.openActivityWithExtra(LoginActivity.class, "req", "mobile_recharge_fee_query");
                    else
                        this.submitRecharge();
                }
                else
                {
                    // If getValue gave an empty result but the raw text is not empty, something
                    // was typed that yields no value, and the second toast is shown instead of the
                    // first.
                    if(StringUtils.isEmpty(this.etRecargePhone.getText().toString()))
                        this.baseActivity.showToast("请输入充值手机号！");
                    else
                        this.baseActivity.showToast("请正确输入充值手机号！");
                }
            }
        }
    }

    public final void submitRecharge()
    {
        // Without a network the method returns without showing the dialog or starting the request.
        if(this.baseActivity.checkNetwork(false))
        {
            this.showWaitingDialog("充值申请...");
            new AsyncTask()
            {
                @Override
                protected final Object doInBackground(Object[] params)
                {
                    return this.requestRecharge();
                }

                @Override
                protected final void onPostExecute(Object result)
                {
                    // The dialog is dismissed before branching, so it closes in every case. A code
                    // of 1 posts "ok", 3 opens login, and any other code, including -1 from a
                    // thrown exception, shows the pay info tip from the pay state.
                    int rc = ((Integer)result).intValue();
                    MobileRechargeFrag.this.dismissWaitingDialog();
                    switch(rc)
                    {
                        case 1:
                            MobileRechargeFrag.this.dispatchMessage("ok", null);
                            break;
                        case 3:
                            MobileRechargeFrag.this.openActivityWithExtra(LoginActivity.class, "req", "mobile_recharge_fee_query");
                            break;
                        default:
                            MobileRechargeFrag.this.baseActivity.showPayResultTip(FeeService.Holder.getInstance().payState.payInfo);
                            break;
                    }
                }

                private final Integer requestRecharge()
                {
                    // -1 is the fallback when applyRecharge throws, and it lands in the default
                    // branch of onPostExecute.
                    int rc = -1;
                    try
                    {
                    	rc = FeeService.Holder.getInstance().applyRecharge();
                    }
                    catch(Exception e)
                    {

                    }
                    return rc;
                }
            }.execute(new Void[0]);
        }
    }

}
