package cn.net.allario.android.activity.recharge.bankcard;

import cn.net.allario.android.account.RechargeManager;
import cn.net.allario.android.activity.base.StringCallback;

/**
 * Pay-password callback: stores the entered password as checkResult, then submits the selected
 * card.
 */
final class SelectBankCardFrag$5 implements StringCallback {
    final SelectBankCardFrag frag;

    SelectBankCardFrag$5(SelectBankCardFrag frag) { this.frag = frag; }

    @Override public final void onResult(String password) {
        RechargeManager.Holder.getInstance().rechargeState.checkResult = password;
        this.frag.submitBankCard();
    }
}
