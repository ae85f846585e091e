/*
 * Lists the saved login history for one mode and reports the user's choice with
 * dispatchMessage("ok", ...). setMode stores the mode, and refreshHistory loads the matching
 * records from DbManager into the adapter. An empty list, or a tap on the surrounding layout,
 * reports an empty selection with type -1. A delete request from the adapter asks for
 * confirmation, dispatches clear_curr_edit with the id, deletes the record, reloads history and
 * sets deleted so that every later report carries it.
 */
package cn.net.allario.android.activity.login.frag;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.activity.login.LoginHistoryAdapter;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.database.DbManager;
import cn.net.allario.android.db.dao.LoginDao;
import cn.net.allario.android.fee.model.MaskedText;

import java.util.HashMap;
import java.util.List;

/**
 * 登陆界面历史记录显示<br>
 * 
 * 根据登陆类型显示历史记录。<br>
 * 历史记录为空或点击列表外区域时，返回空选择。<br>
 */

public class LoginHistoryFrag extends BaseFragment
{
    @BindView(R.id.lyt_login_history)
    RelativeLayout lytLoginHistory;
    @BindView(R.id.lv_content)
    ListView lvContent;

    private LoginHistoryAdapter adapter;
    /**
     * Same list object as adapter.items, so adapter positions index into it directly.
     */
    private List<MaskedText> records = null;
    /**
     * Nothing in this class resets it once it is set to true.
     */
    boolean deleted = false;
    public int loginType = 0;

    @Override
    protected int getLayoutId()
    {
        return R.layout.frag_login_history;
    }

    @Override
    protected void releaseResources()
    {}

    @Override
    protected void loadData()
    {}

    @Override
    protected void onShow()
    {}

    @Override
    protected void onHide()
    {}

    @Override
    protected void initViews()
    {
        // A tap outside the list reports the empty selection.
        lytLoginHistory.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                reportSelection("", "", -1);
            }
        });
        adapter = new LoginHistoryAdapter(baseActivity);
        adapter.onDeleteListener = deleteListener;
        lvContent.setOnItemClickListener(itemClickListener);
        lvContent.setOnItemLongClickListener(null);
        lvContent.setAdapter(adapter);
    }

    /** 登陆历史记录删除时<br> */
    private LoginHistoryAdapter.OnDeleteListener deleteListener = new LoginHistoryAdapter.OnDeleteListener()
    {
        @Override
        public void onDelete(int position)
        {
            showDeleteDialog(position);
        }
    };

    /** 显示删除对话框 */
    private void showDeleteDialog(int position)
    {
        // position comes from the adapter, whose items are this same records list.
        final MaskedText item = records.get(position);
        String text = "确定删除该记录?\n" + item.getMaskedText();
        CommonDialog.showCheckDlg(baseActivity, "提示", text, "确定", "取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                try {
                    HashMap<String, Object> hm = new HashMap<>();
                    hm.put("loginId", item.text);
                    // 清除当前控件的输入
                    dispatchMessage("clear_curr_edit", hm);
                    // 清除存储中的历史记录
                    DbManager dm = DbManager.getInstance();
                    // The record is deleted by its raw id, not the masked display text.
                    new LoginDao(dm.database).deleteLogin(item.text);
                    // 重新加载历史记录
                    dm.loadFeeAreas();
                    deleted = true;
                    refreshHistory();
                } catch (Exception e) {
                }
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // 取消时：不进行任何操作
            }
        });
    }

    /** 历史记录项点击时 */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> p,View v,int position,long id)
        {
            try {
                MaskedText item = (MaskedText)p.getItemAtPosition(position);
                reportSelection(item.text, item.getMaskedText(), item.maskType);
            } catch (Exception e) {
            }
        }
    };

    /**
     * 设置显示的历史记录类型并刷新<br>
     * mode: 0 卡号登录历史, -1 用户登录历史
     */
    public final void setMode(int mode)
    {
        loginType = mode;
        refreshHistory();
    }

    /**
     * 刷新界面<br>
     * 每次更新历史记录后，需要更新本界面中
     */
    public void refreshHistory()
    {
        try {
            // Missing or empty history reports the empty selection instead of showing an empty
            // list.
            records = DbManager.getInstance().getFeeAreas(loginType);
            if (records == null || records.size() == 0)
            {
                reportSelection("", "", -1);
            } else
            {
                adapter.items = records;
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 汇报选择数据<br>
     * loginId:登录id <br>
     * dispId:显示id <br>
     * type:类型： 0：卡号；-1：未选择；其他：用户id/绑定的手机号/绑定的email <br>
     * deleted: 是否有删除动作 <br>
     */
    private void reportSelection(String loginId, String dispId, int type)
    {
        HashMap<String, Object> hm = new HashMap<>();
        hm.put("loginId", loginId);
        hm.put("dispId", dispId);
        hm.put("type", type);
        // deleted goes out with every report so the receiver knows whether to refetch its history
        // lists.
        hm.put("deleted", deleted);
        dispatchMessage("ok", hm);
    }
}
