/*
 * Supplies the rows of the login-history list from the public items field, which the caller sets
 * directly. Each row shows an entry's masked text and label, an icon chosen by its maskType, and a
 * delete icon. Tapping that icon passes the row position to onDeleteListener, which the caller
 * also sets, so removing the entry is left to the caller.
 */
package cn.net.allario.android.activity.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.allario.activity.R;
import cn.net.allario.android.fee.model.MaskedText;

import java.util.List;

public final class LoginHistoryAdapter extends BaseAdapter {
	public List<MaskedText> items = null;
	private LayoutInflater inflater;
	public OnDeleteListener onDeleteListener;
	
	private static final class ViewHolder {
		ImageView headIcon;
		TextView middleText;
		TextView bottomText;
		ImageView tailIcon;
	}
	
	@Override
	public final int getCount() {
		// With items still null the list simply has no rows.
		return items == null ? 0 : items.size();
	}
	
	public LoginHistoryAdapter(Context context) {
		super();
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public final Object getItem(int position) {
		// Called only for positions below getCount, so items is non-null here.
		return items.get(position);
	}
	
	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Recycled rows keep their ViewHolder in the view tag, so the four findViewById lookups
		// run once per inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_list_item_two_iv_tv, null);
			viewHolder = new ViewHolder();
			
			viewHolder.headIcon = (ImageView) convertView.findViewById(R.id.iv_head);
			viewHolder.middleText = (TextView) convertView.findViewById(R.id.tv_middle);
			viewHolder.bottomText = (TextView) convertView.findViewById(R.id.tv_bottom);
			viewHolder.tailIcon = (ImageView) convertView.findViewById(R.id.iv_tail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final MaskedText item = items.get(position);
		
		viewHolder.middleText.setText(item.getMaskedText());
		viewHolder.bottomText.setText(item.label);
		
		// maskType 0 shows the card icon, and any other value shows the user icon.
		if (item.maskType == 0) {
			viewHolder.headIcon.setImageResource(R.drawable.login_card);
		} else {
			viewHolder.headIcon.setImageResource(R.drawable.login_user);
		}
		
		viewHolder.tailIcon.setImageResource(R.drawable.icon_delete_n);
		
		AdapterView divider = (AdapterView) parent;
		
		// The listener is set again on every bind, so a recycled row reports its current position
		// rather than the one it was first made for; with no listener set, the tap does nothing.
		viewHolder.tailIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
				if (onDeleteListener != null) {
					onDeleteListener.onDelete(position);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Receives a position, not an entry, so the caller maps it back into items.
	 */
	public static interface OnDeleteListener {
		public void onDelete(int position);
	}
	
}
