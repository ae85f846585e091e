/*
 * Builds a list of menu items and shows them in a list dialog whose rows are drawn by an inner
 * adapter, while subclasses supply the row layout and bind its views into a ViewHolder. Subclasses
 * call the add methods to append items to mItems, then call show. show checks whether any item is
 * checked, wraps mItems in MenuAdapter and hands it to DialogUtils.showListDialog with the theme
 * and title. Clicks go to mListener, and its result decides what happens to the dialog. The
 * adapter and the click handler share mItems and bReserveCheck with the outer class.
 */
package cn.net.allario.android.appsdk.input;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.allario.android.appsdk.R;
import cn.net.allario.android.appsdk.dialog.DialogUtils;
import cn.net.allario.android.appsdk.open.entity.PopupMenuItem;
import cn.net.allario.android.appsdk.open.iface.OnPopupMenuItemClickListener;
import cn.net.allario.android.appsdk.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePopupMenu {

    protected Context mContext;
    private int themeResId;
    private LayoutInflater mInflater;
    private List<PopupMenuItem> mItems;
    private String mTitle = "";
    /**
     * Becomes true in show when any item is checked; getView then hides the check marks of
     * unchecked rows as INVISIBLE, so they keep the column's width, rather than GONE.
     */
    private boolean bReserveCheck = false;

    /**
     * Receives item clicks, and its int result picks what show does with the dialog; when it is
     * null, clicks change nothing here.
     */
    protected OnPopupMenuItemClickListener mListener = null;

    /**
     * Layout inflated for each new row; it must contain the views that initViewHolder stores in
     * the holder.
     */
    protected abstract int getViewLayoutId();

    /**
     * Must set every holder field (icon, checkMark, divider, title, desc) from view, because
     * getView calls methods on all five for each row.
     */
    protected abstract void initViewHolder(final View view, final ViewHolder holder);

    public BasePopupMenu(Context context, int themeResId, String title) {
        mContext = context;
        this.themeResId = themeResId;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItems = new ArrayList<>();
        mTitle = title;
    }

    protected int getItemCount() {
        return mItems.size();
    }

    /**
     * Returns null instead of throwing when index is at or past the end of the list.
     */
    protected PopupMenuItem getItem(int index) {
        return mItems.size() > index ? mItems.get(index) : null;
    }

    /**
     * Resolves the title string from resources at add time; items appear in the dialog in the
     * order they are added.
     */
    protected PopupMenuItem add(int itemId, int titleResId, boolean bChecked) {
        final PopupMenuItem item = new PopupMenuItem();
        item.setItemId(itemId);
        item.setTitle(mContext.getString(titleResId));
        item.setChecked(bChecked);
        mItems.add(item);
        return item;
    }

    protected PopupMenuItem add(int itemId, String text, boolean bChecked) {
        final PopupMenuItem item = new PopupMenuItem();
        item.setItemId(itemId);
        item.setTitle(text);
        item.setChecked(bChecked);
        mItems.add(item);
        return item;
    }

    /**
     * Marks the item as having a description even when desc is null or empty; getView then shows
     * the description view with empty text.
     */
    protected PopupMenuItem add(int itemId, String text, String desc, boolean bChecked) {
        final PopupMenuItem item = new PopupMenuItem();
        item.setItemId(itemId);
        item.setTitle(text);
        item.setDesc(desc);
        item.setHaveDesc(true);
        item.setChecked(bChecked);
        mItems.add(item);
        return item;
    }

    /**
     * A null div turns the separator off; any drawable turns it on and becomes the divider image,
     * though getView still hides it on the last row.
     */
    protected PopupMenuItem add(int itemId, String text, boolean bChecked, Drawable div) {
        PopupMenuItem item = add(itemId, text, bChecked);
        if (div == null) {
            item.setDiv(false);
        }
        else {
            item.setDiv(true);
            item.setDivBg(div);
        }
        return item;
    }

    protected PopupMenuItem add(int itemId, String text, String desc, boolean bChecked, Drawable div) {
        PopupMenuItem item = add(itemId, text, desc, bChecked);
        if (div == null) {
            item.setDiv(false);
        }
        else {
            item.setDiv(true);
            item.setDivBg(div);
        }
        return item;
    }

    /**
     * Call after adding the items, since the adapter is built over mItems here; each call builds a
     * new adapter and dialog.
     */
    protected void show() {
        // Stops at the first checked item, since one is enough for every row to reserve check-mark
        // space.
        for (int i=0; i<mItems.size(); i++) {
            if (mItems.get(i).isChecked()) {
                bReserveCheck = true;
                break;
            }
        }
        MenuAdapter adapter = new MenuAdapter(mContext, mItems);
        DialogUtils.showListDialog(mContext, themeResId, mTitle, adapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            // which is the clicked row's position, and it matches the index in
                            // mItems because the adapter is built over that list. Result 1 runs
                            // DialogUtils.setDialogShowing and then dismisses, 0 leaves the dialog
                            // as it is, and any other value goes to DialogUtils.setDialogHidden.
                            switch (mListener.onPopupMenuItemClick(mItems.get(which))) {
                                case 0:
                                    break;
                                case 1:
                                    DialogUtils.setDialogShowing(dialog);
                                    dialog.dismiss();
                                    break;
                                default:
                                    DialogUtils.setDialogHidden(dialog);
                            }
                        }
                    }
                }
        );
    }

    private final class MenuAdapter extends ArrayAdapter<PopupMenuItem> {

        MenuAdapter(Context context, List<PopupMenuItem> items) {
            // Resource id 0 is never inflated, because getView inflates the subclass layout
            // itself.
            super(context, 0, items);
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View currView = convertView;
            ViewHolder holder;
            // A null convertView means there is no row to recycle, so inflate, bind a new holder
            // and store it as the tag. A recycled view brings back its holder from the tag, so
            // every view from this adapter must carry one.
            if (null == currView) {
                currView = mInflater.inflate(getViewLayoutId(), null);
                holder = new ViewHolder();
                initViewHolder(currView, holder);
                currView.setTag(holder);
            }
            else {
                holder = (ViewHolder) currView.getTag();
            }
            // ArrayAdapter's getItem, not the outer one, resolves here; the position lies within
            // the list, so the item is non-null.
            final PopupMenuItem item = getItem(position);
            //noinspection ConstantConditions
            assert item != null;
            if (item.getIcon() != null) {
                holder.icon.setImageDrawable(item.getIcon());
                holder.icon.setVisibility(View.VISIBLE);
            }
            else {
                holder.icon.setVisibility(View.GONE);
            }
            holder.title.setText(item.getTitle());
            // Disabled items stay in the list and only switch to the black_text color.
            if (item.isEnable()) {
                holder.title.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            }
            else {
                holder.title.setTextColor(ContextCompat.getColor(mContext, R.color.black_text));
            }
            if (item.isHaveDesc()) {
                if (CommonUtils.notEmpty(item.getDesc())) {
                    holder.desc.setText(item.getDesc());
                }
                else {
                    holder.desc.setText("");
                }
                holder.desc.setVisibility(View.VISIBLE);
            }
            else {
                holder.desc.setVisibility(View.GONE);
            }
            // There are three states. A checked item shows the mark. An unchecked one hides it but
            // keeps its space when any item was checked at show time. Otherwise the mark takes no
            // space.
            if (item.isChecked()) {
                holder.checkMark.setVisibility(View.VISIBLE);
            }
            else if (bReserveCheck) {
                holder.checkMark.setVisibility(View.INVISIBLE);
            }
            else {
                holder.checkMark.setVisibility(View.GONE);
            }
            if (item.isDiv()) {
                // The last row never shows a divider: with 3 items, position 2 gives 3 < 3, which
                // is false, so it is GONE.
                if ((position + 1) < getCount() ) {
                    holder.divider.setVisibility(View.VISIBLE);
                    // With no drawable set, the divider keeps the image it already has from the
                    // layout or the recycled row.
                    if (item.getDivBg() != null) {
                        holder.divider.setImageDrawable(item.getDivBg());
                    }
                } else {
                    holder.divider.setVisibility(View.GONE);
                }
            }
            else {
                holder.divider.setVisibility(View.GONE);
            }

            return currView;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static final class ViewHolder {
        public ImageView icon;
        public ImageView checkMark;
        public ImageView divider;
        public TextView title;
        public TextView desc;

        protected ViewHolder() {
        }
    }
}
