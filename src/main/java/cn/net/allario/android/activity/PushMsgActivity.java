/*
 * Shows the push messages stored in the local database for the current login id and push id, and
 * lets the user read, mark, delete and clear them. loadMessages queries PushMsgDao and builds a
 * list adapter over the same messages list the activity keeps, so the adapter and the activity
 * share one list. editMode is mirrored into the adapter's selectMode to show a delete icon on each
 * row. Each menu and row action that changes the list or editMode is followed by
 * invalidateOptionsMenu, because onMenuChanged chooses which toolbar items are visible from those
 * two fields. A JftPushEvent reloads both the list and the menu.
 */
package cn.net.allario.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.app.JftApp;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.iface.OnToolbarMenuListener;
import cn.net.allario.android.appsdk.open.iface.OnToolbarNavListener;
import cn.net.allario.android.constant.AppConfig;
import cn.net.allario.android.constant.ConfigKey;
import cn.net.allario.android.database.DbManager;
import cn.net.allario.android.db.dao.PushMsgDao;
import cn.net.allario.android.fee.model.PushMessage;
import cn.net.allario.android.event.JftPushEvent;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PushMsgActivity extends BaseActivity
{
    /**
     * Replaced by a new instance on each load that finds messages; it wraps the same list object
     * held in messages.
     */
    PushMsgAdapter adapter;
    /**
     * Holds the latest query result; when it is null or empty, onMenuChanged hides the four
     * edit-related items.
     */
    List<PushMessage> messages = null;

    @BindView(R.id.lv_content) ListView lvContent;
    @BindView(R.id.pb_http) ProgressBar pb;
    @BindView(R.id.tv_info) TextView tvInfo;
    @BindView(R.id.lyt_waitting) LinearLayout lytWaitting;
    /**
     * True while the row delete icons are shown; copied into each new adapter so that a reload
     * keeps the mode.
     */
    private boolean editMode = false;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Tapping a row shows its title in a tip dialog, with the content, a blank line and
            // the time as the body.
            final PushMessage message = (PushMessage)parent.getItemAtPosition(position);
            CommonDialog.showTipDlg(PushMsgActivity.this, message.title, message.content + "\n\n" + message.time, "知道了", new DialogInterface.OnClickListener()
            {
                @Override
                public final void onClick(DialogInterface dialog, int which)
                {
                    // Status "1" is the one the adapter draws with the new-message icon. On
                    // confirm, such a message's id is passed to deleteFeeOrder and its status is
                    // set to "0" in memory, so notifyDataSetChanged redraws the row with the read
                    // icon without a new query.
                    if ("1".equals(message.status))
                    {
                        DbManager.getInstance().deleteFeeOrder(message.id);
                        message.status = "0";
                        PushMsgActivity.this.adapter.notifyDataSetChanged();
                    }
                    dialog.dismiss();
                }
            });
        }
    };

    @Override
    protected final boolean needsEventBus()
    {
        return true;
    }

    @Override
    protected final int fragmentContainerId()
    {
        return 0;
    }

    @Override
    protected void onNetworkOK() {}

    @Override
    protected void onNetworkFail() {}

    /**
     * ThreadMode.MAIN makes EventBus deliver this on the main thread, so the handler can touch
     * views; each push event re-queries the database and refreshes the menu.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JftPushEvent event)
    {
        loadMessages();
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pushmsg, "消息管理", null);
        setToolBarNav(new OnToolbarNavListener()
        {
            @Override
            public final void onNavButtonClick()
            {
                PushMsgActivity.this.onBackPressed();
            }
        });
        setToolBarMenu(R.menu.menu_pushmsg, new OnToolbarMenuListener()
        {
            @Override
            public final void onMenuSelected(MenuItem item)
            {
                JftApp app;
                // Each case returns on its own. The delete case breaks instead, which also ends
                // the method because nothing follows the switch.
                switch (item.getItemId())
                {
                default:
                    return;
                case R.id.menu_pushmsg_read:
                    // After the confirm, all messages are marked read in the database and the list
                    // is reloaded rather than patched, so the icons reflect the stored status.
                    CommonDialog.showCheckDlg(PushMsgActivity.this, "缴费通", "确定将全部消息置为已读？", "确定", "取消", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            DbManager dbManager = DbManager.getInstance();
                            String loginId = AccountManager.getInstance().getLoginId();
                            new PushMsgDao(dbManager.database).markAllRead(loginId, JftApp.getInstance().getPushId());
                            PushMsgActivity.this.loadMessages();
                            PushMsgActivity.this.invalidateOptionsMenu();
                        }
                    }
                    , new DialogInterface.OnClickListener()
                    {
                        @Override
                        public final void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });
                    return;
                case R.id.menu_pushmsg_delete:
                    // The first press enters edit mode. A press while already in edit mode does
                    // nothing, and onMenuChanged hides this item in edit mode whenever messages
                    // exist.
                    if (!PushMsgActivity.this.editMode)
                    {
                        PushMsgActivity.this.editMode = true;
                        PushMsgActivity.this.adapter.selectMode = true;
                        PushMsgActivity.this.adapter.notifyDataSetChanged();
                        PushMsgActivity.this.invalidateOptionsMenu();
                        return;
                    }
                    break;
                case R.id.menu_pushmsg_clear:
                    // Clearing acts only in edit mode and does nothing outside it. On confirm, all
                    // messages for this login id and push id are deleted, and the reload then
                    // shows the empty notice.
                    if (PushMsgActivity.this.editMode)
                        CommonDialog.showCheckDlg(PushMsgActivity.this, "缴费通", "确定清除全部消息？", "确定", "取消", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dialog, int which)
                            {
                                DbManager dbManager = DbManager.getInstance();
                                String loginId = AccountManager.getInstance().getLoginId();
                                new PushMsgDao(dbManager.database).deleteMessages(loginId, JftApp.getInstance().getPushId());
                                PushMsgActivity.this.loadMessages();
                                PushMsgActivity.this.invalidateOptionsMenu();
                            }
                        }
                        , new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dialog, int which)
                            {
                            }
                        });
                    return;
                case R.id.menu_pushmsg_return:
                    // Leaves edit mode and hides the row delete icons; the list itself is not
                    // reloaded.
                    PushMsgActivity.this.editMode = false;
                    PushMsgActivity.this.adapter.selectMode = false;
                    PushMsgActivity.this.adapter.notifyDataSetChanged();
                    PushMsgActivity.this.invalidateOptionsMenu();
                    return;
                case R.id.menu_pushmsg_noreceive_whenquit:
                    // flip the "stop receiving after quit" setting and persist it
                    app = JftApp.getInstance();
                    if (!JftApp.getInstance().isQuitRecvNotify())
                        app.quitRecvNotify = "true";
                    else
                        app.quitRecvNotify = "false";
                    // Saves the string just set, "true" or "false", under the QuitRecvNotify key.
                    DbManager.getInstance().saveSetting(ConfigKey.QuitRecvNotify.keyId, app.quitRecvNotify);
                    PushMsgActivity.this.invalidateOptionsMenu();
                    return;
                case R.id.menu_pushmsg_show_id:
                    CommonDialog.showTipDlg(PushMsgActivity.this, "缴费通", "推送ID为" + JftApp.getInstance().getPushId(), "知道了", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public final void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });
                    return;
                }
            }

            @Override
            public final void onMenuChanged(Menu menu)
            {
                // Example: with three messages and editMode true, read and delete are hidden while
                // clear and return are shown. With no messages, all four are hidden whatever
                // editMode is.
                boolean showId = false;
                if ((PushMsgActivity.this.messages != null) && (!PushMsgActivity.this.messages.isEmpty()))
                {
                    menu.findItem(R.id.menu_pushmsg_read).setVisible(!PushMsgActivity.this.editMode);
                    menu.findItem(R.id.menu_pushmsg_delete).setVisible(!PushMsgActivity.this.editMode);
                    menu.findItem(R.id.menu_pushmsg_clear).setVisible(PushMsgActivity.this.editMode);
                    menu.findItem(R.id.menu_pushmsg_return).setVisible(PushMsgActivity.this.editMode);
                }
                else
                {
                    menu.findItem(R.id.menu_pushmsg_read).setVisible(false);
                    menu.findItem(R.id.menu_pushmsg_delete).setVisible(false);
                    menu.findItem(R.id.menu_pushmsg_clear).setVisible(false);
                    menu.findItem(R.id.menu_pushmsg_return).setVisible(false);
                }
                // This item is checked when isQuitRecvNotify is false, so its tick is the opposite
                // of the stored quit flag.
                menu.findItem(R.id.menu_pushmsg_noreceive_whenquit).setChecked(!JftApp.getInstance().isQuitRecvNotify());
                // Only the checked state depends on appType: the item is ticked unless appType is
                // "A", and its visibility is not changed here.
                if (!"A".equals(AppConfig.appType))
                    showId = true;
                menu.findItem(R.id.menu_pushmsg_show_id).setChecked(showId);
            }
        });
        // Before the first query the progress bar is shown and the info text hidden; loadMessages
        // hides the whole waiting layout once it finds messages.
        tvInfo.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);
        loadMessages();
    }

    final void loadMessages()
    {
        // The list is hidden and the waiting layout shown up front, so an empty result leaves the
        // waiting layout up to hold the notice text.
        lvContent.setVisibility(View.GONE);
        lytWaitting.setVisibility(View.VISIBLE);
        DbManager dbManager = DbManager.getInstance();
        String loginId = AccountManager.getInstance().getLoginId();
        // The query is scoped to both the login id and the push id taken from JftApp.
        messages = new PushMsgDao(dbManager.database).loadMessages(loginId, JftApp.getInstance().getPushId());
        if ((messages == null) || (messages.size() == 0))
        {
            tvInfo.setText("没有通知!");
            tvInfo.setVisibility(View.VISIBLE);
            pb.setVisibility(View.GONE);
        }
        else
        {
            lytWaitting.setVisibility(View.GONE);
            if ((messages != null) && (messages.size() > 0))
            {
                // A fresh adapter is built each time over this same list object, so the
                // messages.remove call in the row delete handler changes the adapter's items
                // directly.
                adapter = new PushMsgAdapter(this, messages);
                adapter.selectMode = editMode;
                lvContent.setAdapter(adapter);
                lvContent.setOnItemClickListener(itemClickListener);
                lvContent.setVisibility(View.VISIBLE);
            }
            else
            {
                Toast.makeText(this, "没有通知信息！", 0).show();
            }
        }
    }

    final class PushMsgAdapter extends BaseAdapter
    {
        /**
         * Set by the activity before notifyDataSetChanged and read in getView to show or hide each
         * row's delete icon.
         */
        boolean selectMode = false;
        private LayoutInflater inflater;
        private int layoutRes;
        private List<PushMessage> items;

        @Override
        public final Object getItem(int position)
        {
            return items.get(position);
        }

        PushMsgAdapter(Context context, List<PushMessage> items)
        {
            inflater = LayoutInflater.from(context);
            layoutRes = R.layout.view_list_item_pushmsg;
            this.items = items;
        }

        @Override
        public final int getCount()
        {
            return items.size();
        }

        @Override
        public final long getItemId(int position)
        {
            // The position doubles as the id, so ids shift after any removal.
            return position;
        }

        @Override
        public final View getView(final int location, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Rows are recycled. A new row is inflated and its child views are cached in a
            // ViewHolder tag only when no old row is passed in; otherwise the cached views are
            // reused.
            if (convertView == null)
            {
                // The row is inflated without a parent, so the item layout's root layout params
                // are not resolved against the ListView.
                convertView = inflater.inflate(layoutRes, null);
                holder = new ViewHolder();
                holder.titleText = ((TextView)convertView.findViewById(R.id.title_text));
                holder.contentText = ((TextView)convertView.findViewById(R.id.content_text));
                holder.timeText = ((TextView)convertView.findViewById(R.id.time_text));
                holder.imageView = ((ImageView)convertView.findViewById(R.id.iv_image));
                holder.deleteView = ((ImageView)convertView.findViewById(R.id.iv_delete));
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            final PushMessage message = items.get(location);
            holder.titleText.setText(message.title);
            holder.contentText.setText(message.content);
            holder.timeText.setText(message.time);
            if (message.status.equals("1"))
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(PushMsgActivity.this, R.drawable.message_new_48));
            else
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(PushMsgActivity.this, R.drawable.already_message_read_48));
            if (selectMode == true)
                holder.deleteView.setVisibility(View.VISIBLE);
            else
                holder.deleteView.setVisibility(View.GONE);
            // A new listener is set on every bind, capturing this call's location and message, so
            // a recycled row never deletes the message it showed before.
            holder.deleteView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View v)
                {
                    CommonDialog.showCheckDlg(PushMsgActivity.this, "缴费通", "确定删除该消息？", "确定", "取消", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            DbManager dbManager = DbManager.getInstance();
                            String messageId = message.id;
                            // After the database delete, the item is removed from the shared list
                            // by position. If that empties the list, loadMessages shows the empty
                            // notice; otherwise the rows just redraw. Example: deleting position 1
                            // of three leaves two rows, with the old third message now at position
                            // 1.
                            new PushMsgDao(dbManager.database).deleteMessage(messageId);
                            messages.remove(location);
                            if (messages.isEmpty())
                                loadMessages();
                            else
                                adapter.notifyDataSetChanged();
                            invalidateOptionsMenu();
                        }
                    }
                    , new DialogInterface.OnClickListener()
                    {
                        @Override
                        public final void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });
                }
            });
            return convertView;
        }
    }

    /**
     * Caches one row's child views so getView can skip findViewById when a row is reused.
     */
    private static final class ViewHolder
    {
        ImageView deleteView;
        ImageView imageView;
        TextView timeText;
        TextView titleText;
        TextView contentText;

        private ViewHolder()
        {
        }
    }
}
