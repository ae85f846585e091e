/*
 * Lists the balance-transfer records of the logged-in account and turns taps into navigation
 * messages sent through dispatchMessage with the keys "in", "out", "self" or "logout". initViews
 * wires the three shortcut panels, the swipe refresh, the list with its footer and adapter, and
 * the ACache, and it reads the bound view fields, so it relies on the binding class having filled
 * them first. queryTransfers runs TransferManager's query on a WeakAsyncTask and, on success,
 * passes the manager's records to showTransfers, which updates the adapter and caches a non-empty
 * list under the login id. The item click listener matches a record's holder and subject against
 * the session's cards to choose which transfer screen to open and which card ids to prefill.
 */
package cn.net.allario.android.activity.transfer;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.TransferManager;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.activity.base.WeakAsyncTask;
import cn.net.allario.android.appsdk.open.utils.ACache;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.ExSwipeRefreshLayout;
import cn.net.allario.android.result.account.UserInfo;
import cn.net.allario.android.model.balance.BalanceDiff;
import cn.net.allario.android.c.g.account.AccountInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 转账查询页面
 */
public class TransferQueryFrag extends BaseFragment {

    /**
     * The layout's view ids must match the ones the binding class looks up, or binding fails.
     */
    @Override
    protected final int getLayoutId() {

        return R.layout.frag_transfer_query;
    }

    /**
     * Created in initViews; showTransfers writes to it for a non-empty list, so that call must not
     * come before initViews.
     */
    ACache cache;

    @Override
    protected final void initViews() {

        // The shortcut panels send a null condition, so the target screen opens with no card ids
        // prefilled, unlike a tap on a record.
        lytTransferIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dispatchMessage("in",null);
            }
        });

        lytTransferOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dispatchMessage("out",null);
            }
        });

        lytTransferSelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dispatchMessage("self",null);
            }
        });

        lytRefresh.setColorSchemeResources(R.color.white,R.color.black_text,R.color.blue);
        // A larger pull distance than the default is needed before a refresh starts.
        lytRefresh.setDistanceToTriggerSync(150);
        lytRefresh.setProgressBackgroundColorSchemeResource(R.color.green);
        lytRefresh.setSize(SwipeRefreshLayout.LARGE);
        lytRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A pull passes isRefresh true, so the result handler stops the swipe spinner and
                // pbQuery stays hidden; forceQuery is true here.
                queryTransfers(true,true);
            }
        });


        // addFooterView runs before setAdapter, which older platform versions require; the footer
        // row gives no record when tapped.
        View footer= LayoutInflater.from(baseActivity).inflate(R.layout.view_list_footer_trade_info,null,false);
        lvContent.addFooterView(footer);
        adapter=new TransferInfoAdapter(baseActivity);
        lvContent.setOnItemClickListener(itemClickListener);
        lvContent.setAdapter(adapter);
        lvContent.setDividerHeight(0);


        cache = ACache.get(baseActivity);
    }

    /**
     * Nothing starts a query when the page is shown or loaded; records appear after queryTransfers
     * runs, from the pull gesture or from another caller in the package.
     */
    @Override
    protected final void onShow() {

    }

    @Override
    protected final void loadData() {

    }

    @Override
    protected final void onHide() {

    }

    @Override
    protected final void releaseResources() {

    }


    /**
     * isRefresh picks the indicator: the swipe spinner when true, pbQuery otherwise. The result
     * handler clears the same one. forceQuery is passed unchanged to queryTransferRecords. When
     * checkNetwork(false) returns false nothing is queried and only the swipe spinner is stopped.
     */
    final void queryTransfers(final boolean isRefresh ,final boolean forceQuery){

        if(baseActivity.checkNetwork(false))
        {

            // Only a non-refresh query shows pbQuery, since a refresh already shows the swipe
            // spinner.
            if(!isRefresh)
                pbQuery.setVisibility(View.VISIBLE);


              // The task holds the activity only weakly. runInBackground returns -1 when the
              // activity is gone or the query throws, so -1 is a local failure and not a returned
              // code.
              WeakAsyncTask<Void,Void,Integer, BaseActivity> task=new WeakAsyncTask<Void, Void, Integer, BaseActivity>(baseActivity) {
                  @Override
                  protected Integer runInBackground(BaseActivity weakReferenceTarget) {


                      if(weakReferenceTarget!=null)
                      {
                          try
                          {
                              // The returned code drives onTaskResult: 1 is success, 3 means the
                              // user must log in again, and any other value is shown as a tip from
                              // the manager's notifier.
                              return TransferManager.Holder.getInstance().queryTransferRecords(forceQuery);
                          }
                          catch (Exception e)
                          {
                              // 查询异常时按失败处理
                          }

                      }

                      return -1;
                  }

                  @Override
                  protected void onTaskResult (BaseActivity weakReferenceTarget, Integer result){


                      try
                      {
                          // If the activity is already gone, neither indicator is cleared and no
                          // result is shown.
                          if(weakReferenceTarget!=null) {

                              // The same isRefresh flag that started the indicator decides which
                              // one is cleared.
                              if(isRefresh)
                                 lytRefresh.setRefreshing(false);
                              else
                                 pbQuery.setVisibility(View.GONE);

                              // For example, 1 shows the manager's records, -1 only shows a toast,
                              // 2 only shows the notifier tip, and 3 shows the tip and then sends
                              // "logout".
                              if (result == 1) {//成功

                                  showTransfers(TransferManager.Holder.getInstance().records);

                              } else {

                                  if(result==-1)
                                  {
                                      baseActivity.showToast("查询执行失败!");
                                  }
                                  else
                                  {
                                      baseActivity.showPayResultTip(TransferManager.Holder.getInstance().notifier);
                                  }


                                  // The tip is shown before logging out, so the user sees the
                                  // reason first.
                                  if (result == 3) {//需要重新登录
                                      dispatchMessage("logout", null);
                                  }

                              }

                          }
                      }
                      catch (Exception e)
                      {
                          // 页面已销毁时忽略
                      }
                  }
              };

            // Returns at once; the result arrives later in onTaskResult.
            task.execute();
        } else if (isRefresh) {
            lytRefresh.setRefreshing(false);
        }
    }


    /**
     * A null or empty list hides the list view, shows tvNoItem and skips the cache write, so an
     * earlier list cached for the same login id is kept.
     */
    final void showTransfers(ArrayList<BalanceDiff> tis)
    {
        if(tis==null||tis.size()==0)
        {
             lvContent.setVisibility(View.GONE);
             tvNoItem.setVisibility(View.VISIBLE);
        }
        else
        {
            // The key joins "transfer_his_" with the login id, giving each account its own cached
            // history.
            cache.put("transfer_his_"+AccountManager.getInstance().getLoginId(),tis);

            tvNoItem.setVisibility(View.GONE);
            lvContent.setVisibility(View.VISIBLE);

        }



           // The adapter gets this same list reference, including null or empty, and
           // notifyDataSetChanged redraws the rows from it.
           adapter.items=tis;
          adapter.notifyDataSetChanged();

    }




    /**
     * Created in initViews; showTransfers needs it set first.
     */
    private TransferInfoAdapter adapter;

    private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Without a network, taps are ignored with no message.
            if(!baseActivity.checkNetwork(false))
                return;


            // The footer row yields null here, so the null check below ignores taps on it.
            BalanceDiff balanceDiff = (BalanceDiff) parent.getItemAtPosition(position);
            if (balanceDiff != null) {

                // bankName acts as the record type, and a record whose holder equals its subject
                // is not acted on.
                if(StringUtils.isEmpty(balanceDiff.bankName)||balanceDiff.holder.equals(balanceDiff.subject))//没有业务类型或源与目标相同
                     return;


                // sourceSno and targetSno stay empty unless the card belongs to the session.
                // canTransferOut is true only when the source card's balance is strictly above
                // frozenAmount.
                List<AccountInfo> cards=AccountManager.getInstance().loginSession.getAllCards();
                boolean canTransferOut = false;
                String sourceSno="";
                String targetSno="";

                // The loop has no break, so every card is checked and a later card with the same
                // id overwrites canTransferOut. Example: cards A (balance 500, frozen 200) and B,
                // record holder A and subject B give sourceSno A, targetSno B and canTransferOut
                // true, which leads to a "self" message.
                for(int i=0;i<cards.size();i++)
                {
                    AccountInfo c=cards.get(i);

                    if(balanceDiff.holder.equals(c.accountId))//此卡是源卡
                    {
                        sourceSno=balanceDiff.holder;
                        canTransferOut=c.balance>c.frozenAmount;
                    }

                    if(balanceDiff.subject.equals(c.accountId))//此卡是目标卡
                        targetSno=balanceDiff.subject;
                }

                // Both ends owned gives "self", only the target owned gives "in", and only the
                // source owned with spare balance gives "out"; canTransferOut can only be true
                // once sourceSno is set.
                if("卡间转储".equals(balanceDiff.bankName))//查询的记录来自：卡间转储记录
                {
                    if(StringUtils.isNotEmpty(sourceSno)&&StringUtils.isNotEmpty(targetSno))//卡间转储
                    {
                        if(canTransferOut)
                        {
                            HashMap<String,Object> condition=new HashMap<>();
                            condition.put("src_id",sourceSno);
                            condition.put("dest_sno",targetSno);
                            dispatchMessage("self",condition);
                        }
                    }
                    else if (StringUtils.isNotEmpty(targetSno))//转入
                    {
                        HashMap<String,Object> condition=new HashMap<>();
                        condition.put("dest_sno",targetSno);
                        dispatchMessage("in",condition);
                    }
                    else if(canTransferOut)
                    {
                        HashMap<String,Object> condition=new HashMap<>();
                        // The "out" message names its source key src_sno, while the "self"
                        // messages use src_id.
                        condition.put("src_sno",sourceSno);
                        condition.put("dest_sno",balanceDiff.subject);
                        dispatchMessage("out",condition);
                    }

                }
                else if ("账户转卡".equals(balanceDiff.bankName))
                {
                    // loginSession is cast to UserInfo only after isUserLogin succeeds.
                    if(AccountManager.getInstance().isUserLogin())
                    {
                        UserInfo user=(UserInfo)AccountManager.getInstance().loginSession;

                        // The holder must be the logged-in user name, the target one of the
                        // session's cards, and accountMoney above zero.
                        if(balanceDiff.holder.equals(user.userName)&& StringUtils.isNotEmpty(targetSno)&&user.accountMoney>0L)
                        {
                            HashMap<String,Object> condition=new HashMap<>();
                            // "user0" is the same value TransferResultFrag's switch shows as the
                            // registered-account label.
                            condition.put("src_id","user0");
                            condition.put("dest_sno",targetSno);
                            dispatchMessage("self",condition);
                        }
                    }
                }
                else if ("单位划拨".equals(balanceDiff.bankName))
                {
                    // For this type, only an owned target card leads anywhere; any other bankName
                    // value leads to no message.
                    if(StringUtils.isNotEmpty(targetSno))//转入
                    {
                        HashMap<String,Object> condition=new HashMap<>();
                        condition.put("dest_sno",targetSno);
                        dispatchMessage("in",condition);
                    }
                }

            }
        }
    };


    /**
     * The fields are package-private so the binding class can assign them directly.
     */
    @BindView(R.id.lyt_transfer_in)
    LinearLayout lytTransferIn;
    @BindView(R.id.lyt_transfer_out)
    LinearLayout lytTransferOut;
    @BindView(R.id.lyt_transfer_self)
    LinearLayout lytTransferSelf;

    @BindView(R.id.pb_query)
    ProgressBar pbQuery;

    @BindView(R.id.lyt_refresh)
    ExSwipeRefreshLayout lytRefresh;
    @BindView(R.id.lv_content)
    ListView lvContent;

    @BindView(R.id.tv_no_item)
    TextView tvNoItem;



}
