package cn.net.allario.android.activity.recharge.bankcard;

import cn.net.allario.android.account.RechargeManager;
import cn.net.allario.android.activity.base.FragmentCallback;
import cn.net.allario.android.model.session.PayVerifyInfo;

import java.util.HashMap;

/**
 * Detail callback. Unknown results are ignored. A plain message is shown as a toast and goes back
 * to the new-card step.
 */
final class UserBankCardsActivity$5 implements FragmentCallback {
    final UserBankCardsActivity activity;

    UserBankCardsActivity$5(UserBankCardsActivity activity) { this.activity = activity; }

    @Override public final void onMessage(String result, HashMap<String, Object> param) {
        switch (result) {
            case "bank_bind_check":
                activity.showBankCardCheck();
                break;
            case "request_check_ok":
                // An already verified bind state is reset to a fresh PayVerifyInfo so the next
                // binding starts clean, then the list is reloaded.
                if (RechargeManager.RechargeManagerHolder.getInstance().bindState.verified) {
                    RechargeManager.RechargeManagerHolder.getInstance().bindState = new PayVerifyInfo();
                    activity.refreshCardList();
                } else {
                    activity.showBankCardCheck();
                }
                break;
        }
    }

    @Override public final void onMessage(String result) {
        activity.showToast(result);
        activity.showNewBankCard();
    }
}
