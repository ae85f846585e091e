/*
 * Fills a RecyclerView from the item list held by FeeService.Holder.getInstance(), choosing each
 * row's layout from the item's type. Type 0 gives a title row, and any other value gives a card
 * showing the item's description and price text. The count, the types and the row text are all
 * read from that shared list when RecyclerView asks for them, so any change to the list must be
 * followed by the adapter's notify calls. A card click reports the bound position to
 * itemClickListener.
 */
package cn.net.allario.android.activity.fee;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.FeeService;

/**
 * 缴费Recycler适配器
 */
public final class FeeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Read while each card is bound, so it must be assigned before rows are bound for their cards
     * to respond.
     */
    public ItemClickListener itemClickListener;
    private Context context;

    /**
     * 项目点击监听器
     */
    public interface ItemClickListener {
        /**
         * The index is the adapter position, which is also the index into the FeeService item
         * list.
         */
        void onItemClick(int index);
    }

    public FeeRecyclerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;

        // Only 0 selects the title layout; every other view type, including unexpected ones,
        // inflates the card layout.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.view_recycler_item_title, parent, false);
            holder = new TitleViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.view_recycler_item_fee_mobile_recharge, parent, false);
            holder = new ProductViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The type is read again from the list by position, so it matches the holder that
        // onCreateViewHolder built for the same type.
        switch (getItemViewType(position)) {
            case 0: {
                TitleViewHolder titleHolder = (TitleViewHolder) holder;
                titleHolder.titleView.setText(FeeService.Holder.getInstance().items.get(position).description);
                break;
            }
            case 1:
            case 2: {
                final ProductViewHolder productHolder = (ProductViewHolder) holder;
                productHolder.titleView.setText(FeeService.Holder.getInstance().items.get(position).description);
                productHolder.descView.setText(FeeService.Holder.getInstance().items.get(position).priceText());
                // The click handler is attached only if a listener exists at bind time, so
                // assigning one later affects only rows bound after that.
                if (null != itemClickListener)
                    productHolder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reports the position captured at bind time, which matches the list
                            // index as long as rows are rebound after the list changes.
                            itemClickListener.onItemClick(position);
                        }
                    });
                break;
            }
            default:
                break;
        }
    }

    /**
     * 项目类型
     */
    @Override
    public int getItemViewType(int position) {
        // Each item's type must be 0, 1 or 2 for the row to be filled. Other values get a card
        // that is never bound.
        return FeeService.Holder.getInstance().items.get(position).type;
    }

    /**
     * 项目数量
     */
    @Override
    public int getItemCount() {
        // The row count is the size of the shared list, so an empty list shows no rows.
        return FeeService.Holder.getInstance().items.size();
    }

    /**
     * 项目ViewHolder - card
     */
    final class ProductViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView titleView;
        TextView descView;

        public ProductViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once for each inflated card and reused each time the holder is
            // rebound.
            cardView = (CardView) itemView.findViewById(R.id.cv_product);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }

    /**
     * 项目ViewHolder - title
     */
    final class TitleViewHolder extends RecyclerView.ViewHolder {
        LinearLayout titleLayout;
        TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.lyt_title);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
