/*
 * Connects each view field of a WalletLoadFrag to its view in the inflated layout and later
 * releases them. The constructor looks up each id inside source and assigns the view to the
 * matching field. unbind sets the same fields back to null so the fragment holds no views once its
 * layout is gone. A binding is used once: unbind clears target, and a second call throws.
 */
package cn.net.allario.android.activity.fee.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

public class WalletLoadFrag_ViewBinding<T extends WalletLoadFrag> implements Unbinder {
    /**
     * Becomes null after unbind; whether it is null shows whether the bindings are still live.
     */
    protected T target;

    /**
     * Each lookup throws when the id is absent from source or the view has a different type, with
     * a message built from its description string. A layout mismatch therefore fails here rather
     * than at first use.
     */
    @UiThread
    public WalletLoadFrag_ViewBinding(T target, View source) {
        this.target = target;

        target.lytCardNo = Utils.findRequiredViewAsType(source, R.id.lyt_card_no, "field 'lytCardNo'", LinearLayout.class);
        target.tvCardTailer = Utils.findRequiredViewAsType(source, R.id.tv_card_tailer, "field 'tvCardTailer'", TextView.class);
        target.lytCardFunction = Utils.findRequiredViewAsType(source, R.id.lyt_card_function, "field 'lytCardFunction'", LinearLayout.class);
        target.btnGoRecharge = Utils.findRequiredViewAsType(source, R.id.btn_go_recharge, "field 'btnGoRecharge'", Button.class);
        target.btnLoad = Utils.findRequiredViewAsType(source, R.id.btn_load, "field 'btnLoad'", Button.class);
        target.lytCardInfo = Utils.findRequiredViewAsType(source, R.id.lyt_card_info, "field 'lytCardInfo'", LinearLayout.class);
        target.tvWalletName = Utils.findRequiredViewAsType(source, R.id.tv_wallet_name, "field 'tvWalletName'", TextView.class);
        target.lytLoad1 = Utils.findRequiredViewAsType(source, R.id.lyt_load1, "field 'lytLoad1'", LinearLayout.class);
        target.tvWalletLoad1 = Utils.findRequiredViewAsType(source, R.id.tv_wallet_load1, "field 'tvWalletLoad1'", TextView.class);
        target.tvWalletLoad2 = Utils.findRequiredViewAsType(source, R.id.tv_wallet_load2, "field 'tvWalletLoad2'", TextView.class);
        target.lytLoad2 = Utils.findRequiredViewAsType(source, R.id.lyt_load2, "field 'lytLoad2'", LinearLayout.class);
        target.tvWalletBalance = Utils.findRequiredViewAsType(source, R.id.tv_wallet_balance, "field 'tvWalletBalance'", TextView.class);
        target.lytRecord = Utils.findRequiredViewAsType(source, R.id.lyt_record, "field 'lytRecord'", LinearLayout.class);
        target.tvRecordNums = Utils.findRequiredViewAsType(source, R.id.tv_record_nums, "field 'tvRecordNums'", TextView.class);
        // vRecordSelector is declared as a plain View, so it needs no type check.
        target.vRecordSelector = Utils.findRequiredView(source, R.id.v_record_selector, "field 'vRecordSelector'");
        target.lytRecordContent = Utils.findRequiredViewAsType(source, R.id.lyt_record_content, "field 'lytRecordContent'", LinearLayout.class);
        target.lytCheck = Utils.findRequiredViewAsType(source, R.id.lyt_check, "field 'lytCheck'", LinearLayout.class);
        target.ivGreencardCheck = Utils.findRequiredViewAsType(source, R.id.iv_greencard_check, "field 'ivGreencardCheck'", ImageView.class);
        target.tvGreencardCheck = Utils.findRequiredViewAsType(source, R.id.tv_greencard_check, "field 'tvGreencardCheck'", TextView.class);
    }

    /**
     * Call this once, on the UI thread, when the fragment's views are destroyed. Subclasses that
     * override it must call this version.
     */
    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second call finds target null and throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.lytCardNo = null;
        target.tvCardTailer = null;
        target.lytCardFunction = null;
        target.btnGoRecharge = null;
        target.btnLoad = null;
        target.lytCardInfo = null;
        target.tvWalletName = null;
        target.lytLoad1 = null;
        target.tvWalletLoad1 = null;
        target.tvWalletLoad2 = null;
        target.lytLoad2 = null;
        target.tvWalletBalance = null;
        target.lytRecord = null;
        target.tvRecordNums = null;
        target.vRecordSelector = null;
        target.lytRecordContent = null;
        target.lytCheck = null;
        target.ivGreencardCheck = null;
        target.tvGreencardCheck = null;

        // Clearing target last makes the check above catch any later call.
        this.target = null;
    }
}
